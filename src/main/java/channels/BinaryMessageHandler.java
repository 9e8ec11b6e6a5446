/*
 * Receives one raw binary message and answers through the supplied callback.
 */
package channels;

import binarymessages.ReplyCallback;
import java.nio.ByteBuffer;

public interface BinaryMessageHandler {
    void onMessage(ByteBuffer message, ReplyCallback callback);
}
