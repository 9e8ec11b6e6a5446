package core;

/**
 * A result and its code; 0 is success.
 */
public final class ResultHolder {
    public final int code;
    /**
     * Any code other than 0 makes onResult post a failure.
     */
    public final Object value;

    public ResultHolder(int code, Object value) {
        this.code = code;
        this.value = value;
    }
}
