/*
 * Fires on the Timer thread after the fragment's delay. It hands the owner, adjust type and target
 * GPU data to an ApplyGpuTask posted to the main thread.
 */
package layout.maker.calverel;

import com.elrirel.data.compositor_entity.ForegroundGPUData;
import com.elrirel.utils.ThreadUtils;

import java.util.TimerTask;

public class GpuAdjustTimerTask extends TimerTask {
    public final CalveRelFragment owner;
    public final int adjustType;
    public final ForegroundGPUData data;
    public GpuAdjustTimerTask(CalveRelFragment owner, int type, ForegroundGPUData data){
        this.owner=owner;
        this.adjustType=type;
        this.data=data;
    }
    @Override
    public void run() {
        ThreadUtils.runOnMainThread(new ApplyGpuTask(this));
    }
}
