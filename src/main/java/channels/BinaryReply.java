package channels;

import java.nio.ByteBuffer;

/**
 * Sends encoded bytes back to the sender of a message.
 */
public interface BinaryReply {
    /**
     * A null reply is allowed; the tests decode it as null.
     */
    void reply(ByteBuffer reply);
}
