/*
 * Implements BuyVipScreen by handing the activity's fragment manager and the container id to
 * BuyVipFragment.showVip.
 */
package f4;

import androidx.fragment.app.FragmentActivity;

import app.receive.BuyVipFragment;
import app.receive.BuyVipScreen;

/** Opens the VIP purchase screen in the given container, as the Application hands it out. */
public class BuyVipScreenImpl implements BuyVipScreen {
    @Override
    public void show(FragmentActivity activity, int containerId) {
        BuyVipFragment.showVip(activity.getSupportFragmentManager(), containerId);
    }
}
