/*
 * Holds a callback and a value, and when run hands the value to the callback's success method,
 * which replies through the callback's ImageResizer.
 */
package imagepicker;

import results.ResultCallback;

/**
 * Posted by onResult for code 0.
 */
public final class ResultTask implements Runnable {
    public final int kind;
    public final ResultCallback callback;
    public final Object value;

    public ResultTask(ImageResizer resizer, ResultCallback callback, Object value, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.value = value;
    }

    @Override
    public final void run() {
        callback.success(value);
    }
}
