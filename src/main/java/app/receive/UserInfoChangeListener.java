/*
 * Listens for user-info change events. On the main thread, because the refresh touches views, it
 * reloads the fragment's profile from the data layer and repaints it. The event's key and values
 * are not read.
 */
package app.receive;

import com.elrirel.mode.EmojiDataLayer;
import com.elrirel.utils.ThreadUtils;

import java.util.Map;

import app.lorrelin.EventBus;

public class UserInfoChangeListener implements EventBus.EventCallback {
    private final UserInfoFragment fragment;

    public UserInfoChangeListener(UserInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEvent(String key, Map<String, Object> values) {
        ThreadUtils.postOnMainThread(() -> {
            fragment.userInfo = EmojiDataLayer.getInstance().getUserPublicInfo();
            fragment.refreshUserInfo();
        });
    }
}
