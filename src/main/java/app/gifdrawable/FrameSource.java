package app.gifdrawable;

/**
 * 帧数据源
 */
public interface FrameSource <T> {
}
