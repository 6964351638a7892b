package app.receive;

import androidx.fragment.app.FragmentActivity;

/**
 * The buy-VIP screen the Application hands out: BuyVipFragment, after the user has signed in.
 */
public class BuyVipScreenImpl implements BuyVipScreen {
    @Override
    public void show(FragmentActivity activity, int containerId) {
        BuyVipFragment.showVip(activity.getSupportFragmentManager(), containerId);
    }
}
