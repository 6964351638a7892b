package app.gifdrawable;

/**
 * 进度监听器
 */
public interface ProgressListener {
    /**
     * 开始
     */
    void onBegin();

    /**
     * 执行回调
     *
     * @param curIndex 第几项
     * @param count    项总数
     */
    void onProgress(long curIndex, long count);

    /**
     * 完成
     */
    void onComplete();

    /**
     * 失败
     * @param errorMsg 错误信息
     */
    void onError(String errorMsg);
}
