package app.bundle.message;

/**
 * Typed key: the string used inside a Bundle, plus the class of its value.
 */
public interface BundleKey<T> {

  String getKey();

  Class<T> getType();
}
