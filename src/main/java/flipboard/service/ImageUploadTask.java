/*
 * Uploads raw image bytes to the flap image-upload endpoint as an avatar and reports the outcome
 * to one callback. uploadImage stores the bytes, MIME type and callback and then enqueues the
 * task; perform later posts the bytes and turns the JSON reply, the HTTP status or a thrown
 * exception into exactly one success or failure notification.
 */
package flipboard.service;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.json.JsonUtils;
import flipboard.model.FLObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * A task that uploads an image to the flap service.
 */
final class ImageUploadTask extends FlapRequest {

    final Flap flap;
    private byte[] imageData;
    private String mimeType;
    FlapCallback<FLObject> callback;

    ImageUploadTask(Flap flap, User user) {
        super(user);
        this.flap = flap;
    }

    public final ImageUploadTask uploadImage(byte[] imageData, String mimeType, FlapCallback<FLObject> callback) {
        Flap.log.debug("Upload image with mimetype %s ", mimeType);
        this.imageData = imageData;
        this.mimeType = mimeType;
        this.callback = callback;
        // The fields are set before enqueueing because perform reads them when the queue runs it.
        super.enqueue();
        return this;
    }

    @Override
    protected final void perform() {
        String url = flap.createUrl("/v1/flipboard/uploadImage", user,
                "type", "Avatar");

        Flap.log.debug("upload image: url=%s", url);

        Response response = null;
        try {
            // The request body's content type is the caller's MIME type.
            response = Flap.execute(NetworkManager.instance.newRequestBuilder().url(url).post(RequestBody.create(MediaType.parse(mimeType), imageData)).build());
            int responseCode = response.code();
            if (responseCode == 200) {
                InputStream inputStream = NetworkManager.instance.getResponseStream(response);
                Class<? extends FLObject> responseType = FLObject.class;
                FLObject result = JsonUtils.fromJson(inputStream, responseType);

                if (result != null) {
                    // A 200 reply still fails when its success flag is false; its errormessage
                    // string is then passed to the callback.
                    if (result.getBoolean("success")) {
                        callback.notifySuccess(result);
                    } else {
                        callback.notifyFailure(result.getString("errormessage"));
                    }
                } else {
                    callback.notifyFailure("Unexpected null response from flap");
                }
            } else {
                callback.notifyFailure("Unexpected response from flap: " + response.message());
            }
        } catch (NetworkManager.BaseException e) {
            callback.notifyFailure(e.getMessage());
        } catch (IOException e) {
            Flap.log.error("%-E", e);
            callback.notifyFailure("unexpected exception: " + e);
        } finally {
            // The callback reference is dropped after its single notification, and the response
            // body is closed on every path; an error while closing is only logged.
            callback = null;
            if (response != null && response.body() != null) {
                try {
                    response.body().close();
                } catch (IOException e) {
                    Flap.log.error("%-E", e);
                }
            }
        }
    }
}
