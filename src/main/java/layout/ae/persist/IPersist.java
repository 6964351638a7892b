/*
 * Store that reads and writes values of any type, keyed by state id.
 */
package layout.ae.persist;

public interface IPersist {
    // 根据id获取value
    <T> T getValue(long id);
    <T> boolean putValue(long id, T value);
}
