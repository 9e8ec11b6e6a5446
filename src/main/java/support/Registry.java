package support;

// Named only as a type; nothing calls a member of it.
public final class Registry {
}
