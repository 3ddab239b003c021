package app.log;

/**
 * Lower and upper level limits, as boxed integers.
 */
public interface LevelBounds {
    Integer min();

    Integer max();
}
