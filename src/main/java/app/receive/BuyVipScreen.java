/*
 * An entry point that callers use without knowing which screen implements it.
 */
package app.receive;

import androidx.fragment.app.FragmentActivity;

/**
 * Opens the buy-VIP screen into a container of the activity.
 */
public interface BuyVipScreen {
    void show(FragmentActivity activity, int containerId);
}
