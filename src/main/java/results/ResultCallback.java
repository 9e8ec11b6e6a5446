package results;

import android.util.Log;
import imagepicker.ImageResizer;

/**
 * Answers the ImageResizer it was made around; a failure is answered with null, so the sender
 * always gets a reply.
 */
public final class ResultCallback {
    public final ImageResizer reply;

    public ResultCallback(ImageResizer reply) {
        this.reply = reply;
    }

    public final void success(Object value) {
        reply.reply(value);
    }

    public final void failure(int code) {
        Log.e("ResultCallback", "Failed with code " + code);
        // A null reply still answers the sender; the code reaches only the log.
        reply.reply(null);
    }
}
