/*
 * Tests an ImageResizer built from a named channel and a MessageHandler. It checks that incoming
 * bytes are decoded with the channel's codec, passed to the handler, and that the handler's reply
 * is encoded and sent back. It also checks that a handler that throws is still answered, with
 * null.
 */
package imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import binarymessages.ReplyCallback;
import channels.MessageCodec;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelMessageTest {
    // The caller's codec: UTF-8 strings.
    private static final MessageCodec UTF8 = new MessageCodec() {
        @Override
        public ByteBuffer encodeMessage(Object message) {
            return StandardCharsets.UTF_8.encode((String) message);
        }

        @Override
        public Object decodeMessage(ByteBuffer message) {
            return StandardCharsets.UTF_8.decode(message).toString();
        }
    };
    private final MessageChannel channel = new MessageChannel("greetings", UTF8);
    private final Object[] replied = {"nothing yet"};
    /**
     * Records the decoded reply, or null if the reply was null; the placeholder shows whether any
     * reply arrived at all.
     */
    private final ReplyCallback callback = reply -> replied[0] = reply == null ? null : UTF8.decodeMessage(reply);

    @Test
    public void handlerReplyIsEncodedAndSentBack() {
        new ImageResizer(channel, (message, reply) -> reply.reply(message + " back"))
                .onMessage(UTF8.encodeMessage("hello"), callback);
        assertEquals("hello back", replied[0]);
    }

    @Test
    public void runtimeFailureIsAnsweredWithNull() {
        new ImageResizer(channel, (message, reply) -> {
            // A runtime exception thrown by the handler must not escape onMessage and must still
            // produce a reply.
            throw new IllegalStateException("broken");
        }).onMessage(UTF8.encodeMessage("hello"), callback);
        assertNull(replied[0]);
    }
}
