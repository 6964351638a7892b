/*
 * Handles the result of the account switch that SwitchAccountTask starts. Whatever flag and user
 * info arrive, it posts to the main thread a reload of the task's page user block, followed by a
 * network fetch of that page's membership status.
 */
package app.receive;

import com.elrirel.data.TYUserPublicInfo;
import com.elrirel.utils.ThreadUtils;

import callback.ActionHandler;

public class SwitchAccountCallback implements ActionHandler<Boolean, TYUserPublicInfo> {

    public final SwitchAccountTask task;

    public SwitchAccountCallback(SwitchAccountTask switchAccountTask) {
        this.task=switchAccountTask;
    }

    @Override
    public void handle(Boolean valid, TYUserPublicInfo userPublicInfo) {
        ThreadUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                task.page.refreshUser();
                task.page.refreshVipStatus(true);
            }
        });
    }
}
