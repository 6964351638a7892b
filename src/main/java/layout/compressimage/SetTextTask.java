/*
 * Runnable that MakerListener posts to the main thread to write a size string into the activity's
 * finalSizeText through the listener's task.
 */
package layout.compressimage;

// 在主线程更新文件大小显示
public class SetTextTask implements Runnable {
  public final MakerListener listener;
  public final String text;

  public SetTextTask(MakerListener listener, String text) {

    this.listener = listener;
    this.text = text;
  }

  @Override
  public void run() {
    listener.task.activity.finalSizeText.setText(text);
  }
}
