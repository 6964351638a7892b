/*
 * Routes one encode's callbacks back into CompressGifActivity. Estimate-only runs turn the output
 * size into compressedSize and delete the file. Real runs continue on the main thread: they update
 * the preset cache and the size text, then either keep the file in tempFiles as a background
 * result or close the progress dialog and open the result. A task whose flag is cancelled stops
 * before touching the caches, the text, tempFiles or the dialog.
 */
package layout.compressimage;

import com.elrirel.data.MyEmojiItem;
import com.elrirel.data.MySize;
import com.elrirel.gifmaker.MyGifMaker;
import com.elrirel.utils.FileUtils;
import com.elrirel.utils.ThreadUtils;

import debug.DebugLog;

import layout.maker.MyGifMakerFragment;

public class MakerListener implements MyGifMaker.GenerateListener {
  public final CompressTask task;
  public MakerListener(CompressTask task) {
    this.task = task;
  }

  /**
   * Estimates are never stopped. A background encode stops while the progress dialog is both
   * present and showing; in every other case the task's own flag decides.
   */
  @Override
  public boolean isCancelled() {

    if (task.estimateOnly ) {
      return false;
    }
    if(task.activity.progressDialog != null){
      if(task.activity.cancelled == true && task.activity.progressDialog.isShowing()){
        DebugLog.log("isBackStage:","isShowing()=" + task.cancelFlag.cancelled);
        return true;
      }
      else{
        DebugLog.log("progressLoadingDialog:","isShowing()=" + task.cancelFlag.cancelled);
      }

    }
    DebugLog.log("cur.isCancel:","" + task.cancelFlag.cancelled);
    return task.cancelFlag.cancelled;
  }

  @Override
  public void onBegin() {


  }

  /**
   * progress is a fraction scaled to the dialog's max of 100, so 0.37 shows 37; background and
   * estimate runs do not touch the dialog.
   */
  @Override
  public void onProgress(float progress) {

    if (task.estimateOnly )
      return ;
    if (task.activity.cancelled )
      return ;
    if (task.activity.progressDialog != null)
      task.activity.progressDialog.setProgress((int) (progress * 100));

  }

  @Override
  public void onFinished(
          boolean success,
          final String filePath,
          final MyGifMaker.eGeneratePictureType type,
          final MySize size
  ) {
    // Turns the estimate encode's size into the base for later estimates: with 20 frames and
    // 100,000 bytes it becomes 20 / 5 * 100,000 = 400,000; up to 5 frames use the size as is, and
    // a single frame multiplies it by 100.
    if (task.estimateOnly) {
      try {
        long fileSize = FileUtils.getFileSizeBytes(filePath);
        if (task.activity.frameCount>1) {
          if (task.activity.frameCount > 5) {
            task.activity.compressedSize = (long) (task.activity.frameCount / 5.0f * fileSize);
          } else {
            task.activity.compressedSize = fileSize;
          }
        }else{
          task.activity.compressedSize = fileSize*100;
        }
        FileUtils.deleteFile(filePath);
      }catch (Exception e){
        e.printStackTrace();
      }
    } else if (!ThreadUtils.isMainThread()) {
      // The result meets OK's progress dialog on the main thread, where OK builds it.
      ThreadUtils.postToMainThread(() -> onFinished(success, filePath, type, size));
    } else {// 真实的结果显示
      try {
        // 更新文件大小缓存
        long fileSize = FileUtils.getFileSizeBytes(filePath);

        // A superseded task stops here, so only the newest encode reports its size.
        if (task.cancelFlag.cancelled) return;
        // compressToTarget sets compressMode and creates the matching cache together, so the cache
        // exists here. Frames kept are truncated, for example 0.5 * 20 gives 10.
        if (task.activity.compressMode == 1){
          task.activity.cacheWeixinPublic.size = new MySize(task.activity.targetSize);
          task.activity.cacheWeixinPublic.frameCount = (int) (task.activity.frameRatio * task.activity.frameCount);
          task.activity.cacheWeixinPublic.fileSize = fileSize;
        }
        if (task.activity.compressMode == 2){
          task.activity.cacheWeixinEmoji.size = new MySize(task.activity.targetSize);
          task.activity.cacheWeixinEmoji.frameCount = (int) (task.activity.frameRatio * task.activity.frameCount);
          task.activity.cacheWeixinEmoji.fileSize = fileSize;
        }

        // 更新显示为实际文件大小
        String displaySize= FileUtils.formatSize(fileSize);
        // Shows the real byte size in place of the estimate text.
        ThreadUtils.postToMainThread(new SetTextTask(this, displaySize ));
      }catch (Exception e){
        e.printStackTrace();
      }

      // A background result replaces the newest temp file, deleting it on disk, and then clears
      // the flag so that the next OK can open this file.
      if (task.activity.cancelled == true){
        task.activity.cancelled = false;// 回复状态

        // 只保留最新的临时文件
        if (task.activity.tempFiles.size()>0){
          FileUtils.deleteFile(task.activity.tempFiles.remove(task.activity.tempFiles.size()-1));
        }

        task.activity.tempFiles.add(filePath);
        return;
      }
      // A dialog that is no longer showing means the user closed it, so the dialog is cleared
      // without showing the result.
      if(task.activity.progressDialog != null) {
        if (task.activity.progressDialog.isShowing() == false) {
          task.activity.okButton.setClickable(true);
          task.activity.progressDialog.dismiss();
          task.activity.progressDialog = null;
          return;
        }
        task.activity.okButton.setClickable(true);
        task.activity.progressDialog.dismiss();
        task.activity.progressDialog = null;
      }

      // A failed encode only reports null, and no result opens.
      if (!success) {
        task.activity.saveResult(null);
        return;
      }
      MyEmojiItem myEmojiItem = MyGifMakerFragment.createEmojiItem(filePath,type,size);
      task.activity.openResultFragment(myEmojiItem);

      // Stored under the same key format that OK builds, so pressing OK again at these positions
      // reopens this file.
      String sizeResult = task.activity.sizeSeekBar.getProgress() + "_" +task.activity.frameSeekBar.getProgress();
      task.activity.cachedResults.put(sizeResult,filePath);

      FileUtils.addToGallery(filePath,task.activity.getApplication());
      task.activity.saveResult(success ? filePath : null);

    }
  }
}
