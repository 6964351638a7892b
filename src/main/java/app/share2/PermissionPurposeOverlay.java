/*
 * Shows a panel pinned to the top of an activity's window that explains why permissions are
 * requested. showWithDescription builds the title from the permissions and adds the view to the
 * decor view, and show passes no description. Each show calls dismiss first, so overlayView tracks
 * the one panel this instance has attached.
 */
package app.share2;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elrirel.R;

import java.util.LinkedHashSet;
import java.util.Set;

public class PermissionPurposeOverlay {
    public View overlayView;

    public void dismiss() {
        if (overlayView == null) {
            return;
        }
        // Parent is null if the view was already detached; the reference is still cleared.
        ViewGroup parent = (ViewGroup) overlayView.getParent();
        if (parent != null) {
            parent.removeView(overlayView);
        }
        overlayView = null;
    }

    public void show(Activity activity, String[] permissions) {
        showWithDescription(activity, permissions, null);
    }

    public void showWithDescription(Activity activity, String[] permissions, String description) {
        // Returns without touching any panel already shown when the activity is going away or
        // there are no permissions.
        if (activity == null || activity.isFinishing() || activity.isDestroyed() || permissions == null || permissions.length == 0) {
            return;
        }
        dismiss();
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // Inflating against decorView without attaching yields parent-typed layout params, which
        // the FrameLayout cast below depends on.
        View view = LayoutInflater.from(activity).inflate(R.layout.view_permission_purpose_overlay, decorView, false);
        TextView title = (TextView) view.findViewById(R.id.permission_purpose_title);
        // Keeps first-seen order and drops duplicates, so COARSE plus FINE location give one
        // location title.
        Set<String> titles = new LinkedHashSet<>();
        for (String permission : permissions) {
            titles.add(activity.getString(titleRes(permission)));
        }
        title.setText(TextUtils.join(" / ", titles));
        TextView desc = (TextView) view.findViewById(R.id.permission_purpose_desc);
        if (description != null) {
            desc.setText(description);
        } else {
            desc.setText(activity.getString(R.string.permission_purpose_storage));
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.gravity = Gravity.TOP;
        decorView.addView(view, params);
        overlayView = view;
    }

    private int titleRes(String permission) {
        if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            return R.string.permission_purpose_phone_title;
        }
        if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission) || Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
            return R.string.permission_purpose_location_title;
        }
        // Any other permission gets the media title on API 33 and above, else the storage title.
        if (Build.VERSION.SDK_INT >= 33) {
            return R.string.permission_purpose_media_title;
        }
        return R.string.permission_purpose_storage_title;
    }
}
