package provider

/**
 * Supplies the current configuration of type T each time it is invoked.
 */
typealias ConfigProvider<T> = () -> T
