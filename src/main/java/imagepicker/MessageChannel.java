package imagepicker;

import channels.MessageCodec;
import reflection.InstanceFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

/**
 * Two roles share the fields: a named channel with its codec, or the factory of last resort, which
 * keeps the raw class in codec and the type in name.
 */
public final class MessageChannel implements InstanceFactory {
    public final Object name;
    public final Object codec;

    public MessageChannel(String name, MessageCodec codec) {
        this.name = name;
        this.codec = codec;
    }

    /**
     * codec holds the raw class that create allocates; name holds the type and only appears in the
     * error message.
     */
    public MessageChannel(ImageResizer resizer, Class rawType, Type type) {
        this.codec = rawType;
        this.name = type;
    }

    /**
     * Makes an instance without running any constructor; both the JDK and Android have Unsafe.
     */
    @Override
    public final Object create() {
        try {
            Class unsafeClass = Class.forName("sun.misc.Unsafe");
            Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
            // theUnsafe is a private static field, so it is opened first and then read with null.
            theUnsafe.setAccessible(true);
            // allocateInstance skips constructors and field initializers, so ArgumentsOnly.set
            // reads 0, not 1.
            return unsafeClass.getMethod("allocateInstance", Class.class).invoke(theUnsafe.get(null), codec);
        } catch (ReflectiveOperationException e) {
            // An interface or an abstract class has no instance to allocate.
            throw new RuntimeException("Unable to create an instance of " + name, e);
        }
    }
}
