/*
 * Tests how getFactory makes an instance of each kind of type. A no-argument constructor is used
 * even when it is private, collection and map interfaces get default implementations, and an
 * EnumSet needs its element type. Any other class is allocated without running a constructor, and
 * both construction failures and registered creators surface as exceptions.
 */
package imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.lang.reflect.Type;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;
import org.junit.Test;
import serialization.ConstructionException;
import types.TypeRef;

public class InstanceFactoryTest {
    /**
     * Its only constructor is private and sets set to 1, so a result of 1 proves that the
     * constructor ran.
     */
    static final class PrivateConstructor {
        int set;

        private PrivateConstructor() {
            set = 1;
        }
    }

    /**
     * It has no no-argument constructor, and the field initializer runs inside the constructor, so
     * set stays 0 when no constructor runs.
     */
    static final class ArgumentsOnly {
        int set = 1;

        ArgumentsOnly(int set) {
            this.set = set;
        }
    }

    /**
     * Its constructor always throws, so the test can check that the exception's message survives
     * as the cause.
     */
    static final class Throwing {
        Throwing() {
            throw new IllegalStateException("refused");
        }
    }

    // Fields whose generic types the tests ask for.
    Map<String, Object> byName;
    Map<Integer, Object> byNumber;
    EnumSet<Thread.State> states;

    private final HashMap creators = new HashMap();

    private Object create(Type type) {
        return new ImageResizer(creators).getFactory(new TypeRef(type)).create();
    }

    /**
     * Reads a field's generic type, which keeps type arguments that a class literal cannot
     * express.
     */
    private static Type field(String name) throws NoSuchFieldException {
        return InstanceFactoryTest.class.getDeclaredField(name).getGenericType();
    }

    @Test
    public void noArgumentConstructorComesFirstEvenPrivate() {
        assertEquals(1, ((PrivateConstructor) create(PrivateConstructor.class)).set);
    }

    @Test
    public void collectionsAndMapsGetTheirDefaults() throws NoSuchFieldException {
        Object[][] cases = {
            {List.class, ArrayList.class}, {Set.class, LinkedHashSet.class}, {SortedSet.class, TreeSet.class},
            {Queue.class, ArrayDeque.class}, {field("byName"), LinkedHashMap.class},
            {field("byNumber"), LinkedHashMap.class}, {SortedMap.class, TreeMap.class},
            {ConcurrentMap.class, ConcurrentHashMap.class}, {ConcurrentNavigableMap.class, ConcurrentSkipListMap.class},
        };
        for (Object[] c : cases) {
            assertEquals(c[0].toString(), c[1], create((Type) c[0]).getClass());
        }
    }

    @Test
    public void enumSetNeedsItsElementType() throws NoSuchFieldException {
        EnumSet created = (EnumSet) create(field("states"));
        // The complement equals every Thread.State only if the created set is empty, which proves
        // it was made for that element type.
        assertEquals(EnumSet.allOf(Thread.State.class), EnumSet.complementOf(created));
        assertThrows(ConstructionException.class, () -> create(EnumSet.class));
    }

    @Test
    public void otherClassesAreMadeWithoutAConstructor() {
        // A result of 0 rather than 1 shows the object was allocated without running the
        // constructor or the field initializer.
        assertEquals(0, ((ArgumentsOnly) create(ArgumentsOnly.class)).set);
        assertThrows(RuntimeException.class, () -> create(Runnable.class));
    }

    @Test
    public void failuresAndCreatorsAreReported() {
        RuntimeException e = assertThrows(RuntimeException.class, () -> create(Throwing.class));
        // The constructor's exception is wrapped, and its message is found on the cause.
        assertEquals("refused", e.getCause().getMessage());
        creators.put(List.class, "creator");
        // Any registered creator makes getFactory refuse, even for a type that has a default.
        assertThrows(IllegalStateException.class, () -> create(List.class));
        assertEquals("{interface java.util.List=creator}", new ImageResizer(creators).toString());
    }
}
