/*
 * An unchecked exception that carries only a message; the tests expect it for a raw EnumSet.
 */
package serialization;

public final class ConstructionException extends RuntimeException {
    public ConstructionException(String message) {
        super(message);
    }
}
