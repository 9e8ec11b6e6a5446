package imagepicker;

import results.ResultCallback;
import settings.ConfigEntry;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The configurations sent and not yet acknowledged.
 */
public final class ConfigQueue {
    /**
     * Concurrent, because acknowledgements arrive on the handler's thread.
     */
    public final ConcurrentLinkedQueue<ConfigEntry> queue = new ConcurrentLinkedQueue<>();
    public ResultCallback callback;
}
