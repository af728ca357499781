/*
 * Thread that writes one FLObject as JSON to a file. The per-locale dynamic strings are saved on
 * disk without blocking the code that chose them.
 */
package flipboard.service;

import flipboard.json.JsonUtils;
import flipboard.model.FLObject;
import flipboard.toolbox.CommonUtils;
import flipboard.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

final class FlipboardManager$24$1 extends Thread {
	@Override
	public final void run() {
		FileOutputStream output = null;
		try {
			output = new FileOutputStream(this.file);
			JsonUtils.writeJson(this.object, output);
		} catch (IOException ex) {
			// Write errors are only logged; a failure midway can leave a partly written file
			// behind.
			Log.main.warn("%-e", ex);
		} finally {
			// closeQuietly runs in finally, so the stream is closed whether or not the write
			// fails.
			CommonUtils.closeQuietly(output);
		}
	}

	FlipboardManager$24$1(FlipboardManager$24 parent, String threadName, File dynamicFile, FLObject dynamicString) {
		super(threadName);
		this.parent = parent;
		this.file = dynamicFile;
		this.object = dynamicString;
	}

	final FlipboardManager$24 parent;
	final File file;
	final FLObject object;
}
