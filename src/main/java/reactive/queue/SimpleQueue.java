package reactive.queue;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

/**
 * Minimal queue contract; poll may return null and may throw.
 */
public interface SimpleQueue<T> {
    void clear();

    /**
     * 是否为空
     */
    boolean isEmpty();

    /**
     * 添加一个值到队列中
     *
     * @param item 添加的值
     * @return 是否添加成功
     */
    boolean offer(@NonNull T item);

    /**
     * 从队列中取出一个值
     *
     * @return 队列中的第一个值
     */
    @Nullable
    T poll() throws Exception;
}
