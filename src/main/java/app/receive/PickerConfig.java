/*
 * Adds a new ReshareFragment, which also receives containerId, with fade animations under a
 * time-based tag. Repeated openings therefore never share a tag or back-stack entry.
 */
package app.receive;

import androidx.fragment.app.FragmentManager;

/**
 * Opens the screen that sends resources to another device on the local network (ReshareFragment)
 * in the given container, on the back stack.
 */
public class PickerConfig {

    public static ReshareFragment show(FragmentManager fm, int containerId) {
        ReshareFragment fragment = new ReshareFragment(containerId);
        String tag = "Reshare" + System.currentTimeMillis();
        fm.beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .add(containerId, fragment, tag).addToBackStack(tag).commitAllowingStateLoss();
        return fragment;
    }
}
