package settings;

/**
 * One sent configuration, known by its generation.
 */
public final class ConfigEntry {
    public final int generation;

    public ConfigEntry(int generation) {
        // Any int is accepted; no range or uniqueness is checked.
        this.generation = generation;
    }
}
