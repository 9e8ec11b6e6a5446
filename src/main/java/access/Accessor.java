package access;

import java.lang.reflect.AccessibleObject;

/**
 * Opens members that reflection may not otherwise reach.
 */
public final class Accessor {
    public static final Accessor DEFAULT = new Accessor();

    /**
     * Any SecurityException or module refusal from setAccessible reaches the caller unchanged.
     */
    public final void makeAccessible(AccessibleObject object) {
        object.setAccessible(true);
    }
}
