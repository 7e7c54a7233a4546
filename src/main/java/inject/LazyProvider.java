package inject;

/**
 * Marks a DI support class whose bindings are reached through its static methods.
 */
public interface LazyProvider {}
