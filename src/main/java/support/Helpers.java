package support;

public final class Helpers {
    /**
     * getFactory has no branch that could use a registered creator, so one is refused rather than
     * silently ignored.
     */
    public static void verify(Object creator) {
        // Null means no creator is registered, and the call passes silently.
        if (creator != null) {
            throw new IllegalStateException("Instance creators are not supported: " + creator);
        }
    }
}
