/*
 * Pairs an immutable cached value with an integer priority.
 */
package app.cache;

public class CacheEntry {
	public final Object value;
	public final int priority;

	public CacheEntry(Object value, int priority) {
		this.value = value;
		this.priority = priority;
	}
}
