package flipboard.app;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

/**
 * The test device's image decoder for a file it is handed open (a content: address, as the app's
 * FileProvider gives out): a device decodes it, but Robolectric's decoder on this SDK decodes
 * streams, bytes and assets only, and has no native graphics for every host; this one reads the
 * open file as a stream.
 */
@Implements(className = "android.graphics.ImageDecoder")
public class FileImageDecoder extends ShadowImageDecoder {
    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source source) {
        return ImageDecoder_nCreateInputStream(new FileInputStream(fd), null, source);
    }
}
