/*
 * Key-value contract for saving and reading back StoredItem records.
 */
package store;

import model.StoredItem;

public interface Store {
    /**
     * 根据指定的key。获取之前存在系统里的数据。
     */
    StoredItem get(String key);

    /**
     * 把数据存到系统里面
     */
    void put(String key, StoredItem data);
}
