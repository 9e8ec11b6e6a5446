/*
 * When run, hands the stored failure code to the callback, which logs the code and answers the
 * sender with null.
 */
package tasks;

import imagepicker.ImageResizer;
import results.ResultCallback;

/**
 * Posted by onResult for any code but 0.
 */
public final class FailureTask implements Runnable {
    public final ResultCallback callback;
    public final int code;

    public FailureTask(ImageResizer resizer, ResultCallback callback, int code) {
        this.callback = callback;
        this.code = code;
    }

    @Override
    public final void run() {
        callback.failure(code);
    }
}
