package binarymessages;

import channels.BinaryReply;

/**
 * The reply that a binary message handler is given; ImageResizer casts it to BinaryReply.
 */
public interface ReplyCallback extends BinaryReply {
}
