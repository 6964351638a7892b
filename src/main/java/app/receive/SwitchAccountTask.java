/*
 * Menu action that asks UserInfoDialog to switch account for its page, passing a
 * SwitchAccountCallback that refreshes the page afterward.
 */
package app.receive;

public class SwitchAccountTask implements Runnable {

    public final UserPageFragment page;

    public SwitchAccountTask(UserPageFragment userPageFragment) {
        this.page=userPageFragment;
    }

    @Override
    public void run() {
        UserInfoDialog.INSTANCE.switchAccount(page.fragmentId,page.getHostActivity().getSupportFragmentManager(), new SwitchAccountCallback(this));
    }
}
