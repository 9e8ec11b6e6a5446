package support;

import reflection.InstanceFactory;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * The default collection or map for a type with no no-argument constructor; kind is the one that
 * getFactory picks.
 */
public final class CollectionFactory implements InstanceFactory {
    /**
     * Not final, so kind may change between calls to create.
     */
    public int kind;

    public CollectionFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object create() {
        switch (kind) {
            case 0:
                // The tests reach this kind through ConcurrentMap.
                return new ConcurrentHashMap();
            case 1:
                return new TreeMap();
            case 4:
                return new TreeSet();
            case 5:
                return new LinkedHashSet();
            case 6:
                return new ArrayDeque();
            case 7:
                return new ArrayList();
            case 8:
                return new ConcurrentSkipListMap();
            // Any other kind, including ones never assigned, also gets a LinkedHashMap rather than
            // an error.
            default:
                // 2 and 3: maps with and without String keys.
                return new LinkedHashMap();
        }
    }
}
