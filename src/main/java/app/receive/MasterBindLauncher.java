/*
 * Fetches the relations of userId through VipRepository. On an ok answer that carries data, it
 * adds MasterProfileFragment into containerId of fm. Every other outcome ends in a short toast of
 * the status on the top activity.
 */
package app.receive;

import androidx.fragment.app.FragmentManager;

import com.elrirel.AppBootstrap;
import com.elrirel.data.MyHttpReturnValue;
import com.elrirel.data.TYJsonStatusRes;
import com.elrirel.data.UserRelationsData;

import app.editor.ToastUtils;
import receive.VipRepository;

/**
 * Opens the user's master (promoter) page: loads the user's relations, then shows them in
 * MasterProfileFragment; a failed load shows the server's status as a toast.
 */
public class MasterBindLauncher {

    public static void show(final FragmentManager fm, final int containerId, String userId) {
        VipRepository.fetchUserRelations(userId, new VipRepository.ResultCallback<MyHttpReturnValue<UserRelationsData>>() {
            @Override
            public void onSuccess(MyHttpReturnValue<UserRelationsData> result) {
                // A null, non-ok or empty answer is routed to onFail, which accepts it as a
                // status; a null result shows as the text "null".
                if (result != null && result.isOk() && result.value != null) {
                    MasterProfileFragment.newInstance(fm, containerId, result.value);
                } else {
                    onFail(result);
                }
            }

            @Override
            public void onFail(TYJsonStatusRes status) {
                ToastUtils.showShortText(AppBootstrap.getTopActivity(), String.valueOf(status));
            }
        });
    }
}
