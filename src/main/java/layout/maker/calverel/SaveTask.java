/*
 * Saves the current row's mask off the main thread, then collects a FrameInfo for each row whose
 * mask rectangle loads: only the current row when currentOnly is set, otherwise every
 * masterToSlaveIndex row. It attaches stored bitmap rectangles and posts the outcome to a
 * SaveResultTask.
 */
package layout.maker.calverel;

import com.elrirel.utils.ThreadUtils;

import java.util.ArrayList;

import app.dialog.LoadingDialog;
import app.mask.FrameInfo;

public class SaveTask implements Runnable {
    public final CalveRelFragment owner;
    public final LoadingDialog dialog;
    public final boolean currentOnly;
    public SaveTask(CalveRelFragment owner, LoadingDialog dialog,boolean currentOnly) {
      this.owner=owner;
        this.dialog=dialog;
        this.currentOnly = currentOnly;
    }

    @Override
    public void run() {
        // Success depends only on this mask save; rows without a loadable rectangle are just left
        // out of the list.
        boolean result = owner.saveCurrentMask(new CancelCheck(this));
        ArrayList<FrameInfo> selectedList=new ArrayList<>();
        if (currentOnly){
            FrameInfo item=owner.regionView.loadMaskRect(owner.getMaskBaseDir(),owner.currentFrame,-1,-1);
        if (item!=null) {
            item.frameIndex=owner.currentFrame;
            selectedList.add(item);
        }
        }else{
            for (int i = 0; i < owner.masterToSlaveIndex.size(); i++) {
                FrameInfo item=owner.regionView.loadMaskRect(owner.getMaskBaseDir(),i,-1,-1);
                if (item!=null) {
                    item.frameIndex=i;
                    selectedList.add(item);
                }
            }
        }
        owner.attachBitmapRects(selectedList);
        ThreadUtils.runOnMainThread(new SaveResultTask(this,result,selectedList));
    }
}
