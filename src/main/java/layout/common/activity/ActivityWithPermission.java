/*
 * Base activity that runs a caller's action once media or storage read access is granted.
 * requestStoragePermissions runs the action at once when full access already exists. Otherwise it
 * stores the action, shows the purpose overlay and asks the system for the permissions that fit
 * the SDK level. onRequestPermissionsResult hides the overlay and clears the stored state. It then
 * either runs the action, when at least partial access now exists, or passes the refused names to
 * onPermissionsDenied. requestingStorage and pendingStorageAction allow one request at a time and
 * are cleared in onDestroy.
 */
package layout.common.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import com.elrirel.R;

import java.util.ArrayList;
import java.util.List;

import layout.common.languageSetting.BaseLanguageActivity;

import app.share2.PermissionPurposeOverlay;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import androidx.core.app.ActivityCompat;

public class ActivityWithPermission extends BaseLanguageActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Request code that ties the system result back to requestStoragePermissions.
     */
    private static final int STORAGE_REQUEST = 1000;
    private final PermissionPurposeOverlay permissionPurposeOverlay = new PermissionPurposeOverlay();
    private boolean requestingStorage = false;
    private Runnable pendingStorageAction;

    public void requestStoragePermissions(Runnable action) {
        // While a request is pending, a second call returns at once and its action is not kept.
        if (isFinishing() || isDestroyed() || requestingStorage) {
            return;
        }
        Log.d("MediaPermissions", "request: sdk=" + Build.VERSION.SDK_INT + ", fullAccess=" + hasFullStorageAccess());
        // On SDK 33 and up this needs both image and video access, so partial access on SDK 34
        // still leads to a prompt.
        if (hasFullStorageAccess()) {
            if (action != null) {
                action.run();
            }
            return;
        }
        pendingStorageAction = action;
        requestingStorage = true;
        String[] permissions = storagePermissions();
        showPermissionPurposeOverlay(permissions);
        ActivityCompat.requestPermissions(this, permissions, STORAGE_REQUEST);
    }

    public void dismissPermissionPurposeOverlay() {
        permissionPurposeOverlay.dismiss();
    }

    public void showPermissionPurposeOverlay(String[] permissions) {
        permissionPurposeOverlay.show(this, permissions);
    }

    private String[] storagePermissions() {
        // SDK 34 adds the user-selected permission so the prompt can offer a partial photo and
        // video pick.
        if (Build.VERSION.SDK_INT >= 34) {
            return new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
            };
        }
        if (Build.VERSION.SDK_INT >= 33) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        }
        if (Build.VERSION.SDK_INT >= 30) {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /**
     * Unlike hasFullStorageAccess, this accepts the user-selected grant alone on SDK 34 and up.
     */
    private boolean hasStorageAccess() {
        if (Build.VERSION.SDK_INT >= 33) {
            return EasyPermissions.hasPermissions(this, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
                    || (Build.VERSION.SDK_INT >= 34 && EasyPermissions.hasPermissions(this, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED));
        }
        return EasyPermissions.hasPermissions(this, storagePermissions());
    }

    private boolean hasFullStorageAccess() {
        if (Build.VERSION.SDK_INT >= 33) {
            return EasyPermissions.hasPermissions(this, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        }
        return hasStorageAccess();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        dismissPermissionPurposeOverlay();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A result for another request code, or one arriving after onDestroy has reset
        // requestingStorage, is skipped here.
        if (requestCode == STORAGE_REQUEST && requestingStorage) {
            // State is cleared before the action runs, so the action itself can start a new
            // request.
            Runnable action = pendingStorageAction;
            pendingStorageAction = null;
            requestingStorage = false;
            // An empty result array means the request was interrupted; the stored action is
            // dropped.
            if (grantResults.length == 0 || isFinishing() || isDestroyed()) {
                return;
            }
            // Checks the current grants rather than grantResults, so a partial pick counts as
            // success.
            if (hasStorageAccess()) {
                if (action != null) {
                    action.run();
                }
            } else {
                List<String> denied = new ArrayList<>();
                // Both array lengths bound the loop, so a length mismatch cannot index past either
                // array.
                for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        denied.add(permissions[i]);
                    }
                }
                onPermissionsDenied(requestCode, denied);
            }
        }
    }

    @Override
    public void onDestroy() {
        pendingStorageAction = null;
        requestingStorage = false;
        dismissPermissionPurposeOverlay();
        super.onDestroy();
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only a permanent refusal opens the settings dialog; a plain refusal does nothing, and
        // the caller may ask again.
        if (!perms.isEmpty() && EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setRationale(R.string.gottosettingopenpermission)
                    .setTitle(R.string.storagepermission)
                    .build()
                    .show();
        }
    }
}
