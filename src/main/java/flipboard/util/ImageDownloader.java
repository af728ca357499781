/*
 * Writes a downloaded image body into the public Downloads directory, registers it with the media
 * store and returns the written File for the next step. The file name comes from the URL's last
 * path segment, with a timestamp added when that name is already taken.
 */
package flipboard.util;

import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.ResponseBody;

import flipboard.app.FlipboardApplication;
import flipboard.gui.section.CoverUtils;
import flipboard.model.FeedItem;

import java.io.File;
import java.io.IOException;

import rx.functions.Func1;

final class ImageDownloader implements Func1 {
  final String url;
  final FeedItem item;

  ImageDownloader(String url, FeedItem item) {
    this.url = url;
    this.item = item;
  }

  @Override
  public final Object call(Object body) {
    return downloadImage((ResponseBody) body);
  }

  private File downloadImage(ResponseBody body) {
    File destinationFile;
    try {
      File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
      downloads.mkdirs();
      HttpUrl httpUrl = HttpUrl.parse(url);
      // The last path segment becomes the file name, so a URL ending in /images/photo.jpg gives
      // photo.jpg.
      String originalName = new File(httpUrl.pathSegments().get(httpUrl.pathSize() - 1)).getName();
      destinationFile = new File(downloads, originalName);
      if (destinationFile.exists()) {
        String newName;
        // append a timestamp so an existing file is not overwritten
        int extensionIndex = originalName.lastIndexOf('.');
        // The timestamp goes before the extension, so photo.jpg becomes photo-<millis>.jpg; a name
        // with no dot, or with its only dot at index 0 such as .hidden, gets the timestamp at the
        // end.
        if (extensionIndex > 0) {
          newName = originalName.substring(0, extensionIndex) + '-' + System.currentTimeMillis() + originalName.substring(extensionIndex);
        } else {
          newName = originalName + '-' + System.currentTimeMillis();
        }
        destinationFile = new File(downloads, newName);
      }
      destinationFile.createNewFile();
      okio.Sink sink = okio.Okio.sink(destinationFile);
      try {
        body.source().readAll(sink);
      } finally {
        // The sink is closed in finally, so the file handle is released even when copying throws.
        sink.close();
      }

      // register the image with the media store
      ContentValues values = new ContentValues();
      values.put(MediaStore.Images.Media.TITLE, CoverUtils.getItemTitle(item));
      values.put(MediaStore.Images.Media.DISPLAY_NAME, CoverUtils.getItemTitle(item));
      values.put(MediaStore.Images.Media.DESCRIPTION, item.description);
      if (body.contentType() != null) {
        values.put(MediaStore.Images.Media.MIME_TYPE, body.contentType().toString());
      }
      File folder = destinationFile.getParentFile();
      String folderPath = folder.getAbsolutePath().toLowerCase();
      String folderName = folder.getName().toLowerCase();
      // The bucket id is the hash of the lowercased folder path, so every image saved into
      // Downloads shares one bucket.
      values.put(MediaStore.Images.ImageColumns.BUCKET_ID, folderPath.hashCode());
      values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, folderName);
      // The size is read after the copy has finished, so it records the full written length.
      values.put("_size", destinationFile.length());
      values.put("_data", destinationFile.getAbsolutePath());
      FlipboardApplication.instance.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      ImageSaver.log.info("Image saved to %s", destinationFile.getAbsoluteFile());
    } catch (IOException e) {
      Log.main.warn("%-e", e);
      // Wrapped as unchecked so the failure can leave call, whose signature declares no checked
      // exceptions.
      throw new RuntimeException(e);
    } finally {
      try {
        // The body is closed on every path, and a failed close is only logged so it neither
        // replaces the result nor masks the original error.
        body.close();
      } catch (Exception e) {
        Log.main.warn("%-e", e);
      }
    }

    return destinationFile;
  }
}
