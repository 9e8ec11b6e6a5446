/*
 * Produces a new object of whatever type the factory was built for.
 */
package reflection;

public interface InstanceFactory {
    Object create();
}
