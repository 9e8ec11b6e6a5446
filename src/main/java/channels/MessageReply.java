/*
 * Sends one reply object back to the sender of a message.
 */
package channels;

public interface MessageReply {
    void reply(Object reply);
}
