/*
 * Runs on the main thread after the slider debounce delay. It turns the adjust slider's 0–100
 * position into one GPU parameter of the task's data and redraws either the whole frame or the
 * selected region. It then refreshes the reset button and cancels and clears the owner's timer, so
 * the next slider move can schedule a new update.
 */
package layout.maker.calverel;

import filter.GpuFilter;
import store.GpuDataStore;

public class ApplyGpuTask implements Runnable {
    public final GpuAdjustTimerTask task;

    public ApplyGpuTask(GpuAdjustTimerTask gpuAdjustTimerTask) {
        task=gpuAdjustTimerTask;
    }

    @Override
    public void run() {
        // Each case centres progress at 50. For example, progress 70 gives light 0.2, contrast or
        // saturation 3.0, and white balance 7000.
        switch (task.adjustType){
            case 1:
                task.data.setLightCount(((task.owner.adjustSeekBar.getProgress()-50)/100.0f));
                break;
            case 2:
                task.data.setContrastCount(((task.owner.adjustSeekBar.getProgress()-50)/10.0f)+1.0f);
                break;
            case 3:
                task.data.setSaturationCount(((task.owner.adjustSeekBar.getProgress()- 50)/10.0f)+1.0f);
                break;
            case 4:
                task.data.setWhiteBalanceCount(((task.owner.adjustSeekBar.getProgress()- 50)*100.0f+5000.0f));
            default:
                break;
        }
        if (task.owner.currentAction.equals("Background_Action")){
            task.owner.displayBitmap= GpuFilter.apply(task.owner.getContext(),task.owner.gpuData,task.owner.originalBitmap);
            task.owner.imageView.setImageBitmap(task.owner.displayBitmap);
        }
        else{
            task.owner.regionView.padToEven(task.adjustType);
        }
        task.owner.updateResetButton();
        GpuDataStore.getMap();
        task.owner.gpuTimer.cancel();
        task.owner.gpuTimer=null;
    }
}
