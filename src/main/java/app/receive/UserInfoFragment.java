/*
 * Shows the signed-in user's public profile (avatar, nickname, gender, signature and, outside
 * Google Play builds, a QQ group) and lets each row be edited. Tapping a text row opens
 * UserInfoEditFragment with an event name for that row. Tapping the avatar runs the picker, the
 * cropper, decodeImage and then showAvatar, which uploads the cropped file to Qiniu storage using
 * a key and token from the data layer and saves the new image URL through saveUserInfo. A
 * successful save posts UserInfoChangedNotification, which reaches this fragment through
 * UserInfoChangeListener so it reloads userInfo and repaints. onCreateView binds the views before
 * the first refresh and registers the listener; onDetach unregisters it and restores the
 * navigation bar.
 */
package app.receive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cropper.CropImage;
import com.cropper.CropImageView;
import com.elrirel.AppBootstrap;
import com.elrirel.R;
import com.elrirel.data.MyHttpReturnValue;
import com.elrirel.data.TYUserPublicInfo;
import com.elrirel.data.eTYGender;
import com.elrirel.data.maker_entity.ItemIsStringOrVideo;
import com.elrirel.mode.EmojiDataLayer;
import com.elrirel.mode.MyImageManage;
import com.elrirel.network.HttpManage;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.CancelFlag;
import com.elrirel.utils.CircularImage;
import com.elrirel.utils.FileUtils;
import com.elrirel.utils.Md5Utils;
import com.elrirel.utils.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.album.ImagePickerKt;
import app.lorrelin.BitmapPool;
import com.elrirel.utils.DeviceUtils;
import app.lorrelin.EventBus;
import app.lorrelin.MySetting;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UpCompletionHandler;

import org.json.JSONObject;

import callback.ResultCallback;

import com.elrirel.ActivityResultListener;

/**
 * Implements ActivityResultListener so crop results that arrive as activity results (request 203)
 * also reach decodeImage.
 */
public class UserInfoFragment extends Fragment implements ActivityResultListener {

    /**
     * Navigation bar visibility captured in onCreateView before the bar is hidden, so onDetach can
     * put it back as it was.
     */
    public boolean navBarWasVisible = false;
    /**
     * Profile being shown and edited. show3 sets it, otherwise onCreateView loads it from the data
     * layer, and UserInfoChangeListener replaces it after each change event. refreshUserInfo
     * dereferences it, so it must be non-null before the first refresh.
     */
    public TYUserPublicInfo userInfo;
    public CircularImage avatarView;
    public TextView nicknameView;
    public TextView genderView;
    public TextView noticeView;
    public TextView qqGroupView;


    public RelativeLayout avatarLayout;
    public RelativeLayout nicknameLayout;
    public RelativeLayout genderLayout;
    public RelativeLayout signatureLayout;
    public RelativeLayout qqGroupLayout;

    public Uri cropImageUri;

    /**
     * View id of the container this fragment was added to, reused as the host id for the cropper,
     * the picture picker and the field editor.
     */
    public int containerId;
    /**
     * Created along with the instance so that onDetach unregisters the same object that
     * onCreateView registered.
     */
    public EventBus.EventCallback userInfoListener = new UserInfoChangeListener(this);

    private void registerUserInfoObserver() {
        EventBus.register("UserInfoChangedNotification", userInfoListener);
    }

    /**
     * Qiniu object key and upload token from getUploadInfo. They are written in the upload
     * callback and read by UploadManager.put on a background thread.
     */
    public String imageKey = "";
    public String imageToken = "";


    /**
     * Fields are set directly on the new instance before the transaction, so they are in place
     * when onCreateView runs. The fragment is added on top of the container rather than replacing
     * its content, under the back-stack name "userinfo"; popping that entry is what the cancel and
     * home actions do.
     */
    public static void show3(FragmentManager fm, TYUserPublicInfo pInfo, int containerViewId) {
        UserInfoFragment fragment = new UserInfoFragment();

        fragment.userInfo = pInfo;
        fragment.containerId = containerViewId;

        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        ft.add(containerViewId, fragment, "userinfo").addToBackStack("userinfo").commit();
    }

    /**
     * Starts the cropper with guidelines and multi-touch on and PNG output, hosted in the current
     * activity under containerId; the result comes back through callback.
     */
    private void startCrop(Uri data, CropImage.CropResultListener callback) {

        CropImage.activity(data, callback).setGuidelines(CropImageView.Guidelines.ON).setMultiTouchEnabled(true).setOutputCompressFormat(Bitmap.CompressFormat.PNG).start(AppBootstrap.getCurrentActivity(), containerId);
    }

    private void decodeImage(Uri realImgUri) {
        if (realImgUri != null) {
            Bitmap bitmap = null;
            // Any decoding error is swallowed here and surfaces as the toast below through the
            // null check.
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), realImgUri);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (bitmap == null) {
                Toast.makeText(getContext(), "无法剪切选择图片", Toast.LENGTH_SHORT).show();
                return;
            }

            // Large images are shrunk to fit 400x400, and one side over 400 is enough to trigger
            // it: a 1200x900 crop is scaled, while a 400x300 one is used as is.
            if (bitmap.getWidth() > 400 || bitmap.getHeight() > 400) {
                Bitmap tmp = BitmapUtils.scaleBitmap(bitmap, 400, 400);
                // scaleBitmap may hand back the same object. The original goes back to BitmapPool
                // only when a new bitmap replaced it, because otherwise it is the one about to be
                // displayed.
                if (tmp != bitmap) {
                    BitmapPool.addToPool(bitmap);
                    bitmap = tmp;
                }
            }

            // The bitmap only feeds the preview; the upload started by showAvatar reads the file
            // behind realImgUri, not these pixels.
            showAvatar(bitmap, realImgUri);

        } else {
            Toast.makeText(getContext(), "无法剪切选择图片", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static bridge used by the crop listener in pickAvatar to route the cropped image into
     * decodeImage.
     */
    public static void onCropResult(UserInfoFragment fragment, Uri resultUri) {
        fragment.decodeImage(resultUri);
    }

    /**
     * Static bridge used by pickAvatar's picker callback to start the cropper on the chosen file.
     */
    public static void cropImage(UserInfoFragment fragment, Uri imageUri, CropImage.CropResultListener callback) {
        fragment.startCrop(imageUri, callback);
    }

    /**
     * Cancel pops the activity's back stack, which removes this fragment because show3 pushed it
     * as a back-stack entry.
     */
    public void bindCancelButton(View baseView) {
        ImageButton btnCancel = (ImageButton) baseView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Must run before refreshUserInfo and getEditableLayouts, which both read the fields bound
     * here. On Google Play builds the QQ group row is hidden and, through getEditableLayouts, also
     * gets no click handler.
     */
    public void bindViews(View baseView) {
        avatarView = (CircularImage) baseView.findViewById(R.id.userPic_id);
        nicknameView = (TextView) baseView.findViewById(R.id.nickname);
        genderView = (TextView) baseView.findViewById(R.id.usergender);
        noticeView = (TextView) baseView.findViewById(R.id.usernotice);
        qqGroupView = (TextView) baseView.findViewById(R.id.qqgroup);

        avatarLayout = (RelativeLayout) baseView.findViewById(R.id.userPic_ly);
        nicknameLayout = (RelativeLayout) baseView.findViewById(R.id.userNick_ly);
        genderLayout = (RelativeLayout) baseView.findViewById(R.id.userGender_ly);
        signatureLayout = (RelativeLayout) baseView.findViewById(R.id.userSignature_ly);
        qqGroupLayout = (RelativeLayout) baseView.findViewById(R.id.userqqgroup_ly);

        if (MySetting.isGplayBuild()) {
            qqGroupLayout.setVisibility(View.GONE);
        }

        for (RelativeLayout view : getEditableLayouts()) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFieldClick(v);
                }
            });
        }
    }

    /**
     * Rows are told apart by view id. Each text row takes its editor title from the row's first
     * child and its current value from the displayed text, and passes its own event name to the
     * editor. The QQ group row instead uses a string resource as title and the raw userqqgroup
     * value.
     */
    public void onFieldClick(View v) {
        int id = v.getId();
        if (id == R.id.userPic_ly) {
            pickAvatar(getActivity());
        } else if (id == R.id.userNick_ly) {
            TextView title = (TextView) nicknameLayout.getChildAt(0);
            UserInfoEditFragment.showEditor(containerId, title.getText().toString(), nicknameView.getText().toString(), "UPDATENK_CONFIRM_EVENT");
        } else if (id == R.id.userGender_ly) {
            TextView title = (TextView) genderLayout.getChildAt(0);
            UserInfoEditFragment.showEditor(containerId, title.getText().toString(), genderView.getText().toString(), "UPDATEGD_CONFIRM_EVENT");
        } else if (id == R.id.userSignature_ly) {
            TextView title = (TextView) signatureLayout.getChildAt(0);
            UserInfoEditFragment.showEditor(containerId, title.getText().toString(), noticeView.getText().toString(), "UPDATESN_CONFIRM_EVENT");
        } else if (id == R.id.userqqgroup_ly) {
            UserInfoEditFragment.showEditor(containerId, getContext().getString(R.string.modifyqqgroup), userInfo.userqqgroup, "UPDATE_USERGROUP_EVENT");
        }
    }

    /**
     * Only the first selected item is used; a null or empty result, or an item with an empty URL,
     * does nothing. The picked URL is mapped to a local file path so the cropper receives a file
     * URI.
     */
    public void pickAvatar(FragmentActivity fragmentActivity) {
        ImagePickerKt.showPicturePicker(containerId, fragmentActivity, getString(R.string.choosepic), new ResultCallback<List<ItemIsStringOrVideo>>() {
            @Override
            public void onResult(List<ItemIsStringOrVideo> result) {
                if (result != null && result.size() > 0) {
                    ItemIsStringOrVideo resultItem = result.get(0);
                    String url = resultItem.getmUrl();
                    if (!TextUtils.isEmpty(url)) {
                        String localPath = EmojiDataLayer.getInstance().getLocalFilePathFromUrl(url);
                        File file = new File(localPath);
                        AppLog.error("UserInfo", "select image url:" + url + ",localpath:" + localPath);

                        cropImage(UserInfoFragment.this, Uri.fromFile(file), new CropImage.CropResultListener() {
                            @Override
                            public void onCropResult(CropImage.ActivityResult result) {
                                UserInfoFragment.onCropResult(UserInfoFragment.this, result.getUri());
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Sends the profile to the server. On success, listeners are notified on the main thread, and
     * this fragment itself refreshes through its own listener as well as the direct refresh call.
     * On failure the result text is shown as a toast. A null result also lands in this branch and
     * shows the generic failure text instead.
     */
    public void saveUserInfo(final TYUserPublicInfo infoToSave, String machineid) {
        // machineid is passed straight to updateUserInfo; uploadAvatar supplies the device id
        // here.
        HttpManage.getInstance().getUserLogin().updateUserInfo(infoToSave, machineid, new EmojiDataLayer.ResultListener<MyHttpReturnValue<Boolean>>() {

            @Override
            public void onProgress(String key, long fileSize, long uploadedSize, int index) {

            }

            @Override
            public void onFinish(final MyHttpReturnValue<Boolean> result, int getDataSource) {
                if (result != null && result.value) {
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.post("UserInfoChangedNotification", userInfo);
                        }
                    });


                    refreshUserInfo();
                } else {
                    ThreadUtils.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(UserInfoFragment.this.getActivity(), result != null ? result.toString() : getText(R.string.status_faile), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onFailed(HttpManage.eTYNetworkStatus status, Exception exp, int getDataSource) {

            }
        });

    }

    /**
     * Set on the upload thread and read by later callbacks in uploadAvatar: the source path for
     * UploadManager.put, and the public URL saved into userInfo.
     */
    public String localImagePath;
    public String uploadedUrl;

    /**
     * Runs off the main thread because it reads and hashes the whole file. It takes the MD5 of the
     * bytes, asks getUploadInfo for a storage key, token and resulting URL, and then runs
     * UploadManager.put on a background thread. A non-null JSON response stores the new
     * userImageUrl and saves it through saveUserInfo.
     */
    public final void uploadAvatar(Uri resultUri) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                localImagePath = resultUri.getPath();
                byte[] info = FileUtils.readFileSegment(localImagePath, 0, -1);
                // If hashing throws, the empty string is what getUploadInfo receives as the hash.
                String md5 = "";
                try {
                    md5 = Md5Utils.md5OfBytes(info);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                EmojiDataLayer.getInstance().getUploadInfo(md5, "jpg", new EmojiDataLayer.ResultListener<EmojiDataLayer.UploadTokenInfo>() {
                    @Override
                    public void onProgress(String key, long fileSize, long uploadedSize, int index) {

                    }

                    @Override
                    public void onFinish(EmojiDataLayer.UploadTokenInfo result, int getDataSource) {
                        // A null token result ends the flow with no message; only onFailed shows a
                        // toast.
                        if (result != null) {
                            imageKey = result.savedKey;
                            imageToken = result.uploadToken;
                            uploadedUrl = result.dataStoreUrl;
                            Log.d("qiniu", uploadedUrl);
                            ThreadUtils.runOnBackground(new Runnable() {
                                @Override
                                public void run() {
                                    new UploadManager().put(localImagePath, imageKey, imageToken,
                                            new UpCompletionHandler() {
                                                @Override
                                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                                    Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + response);
                                                    // With a null response the profile and its image URL
                                                    // are left unchanged.
                                                    if (response != null) {
                                                        userInfo.userImageUrl = uploadedUrl;

                                                        saveUserInfo(userInfo, DeviceUtils.getDeviceId(getContext()));
                                                    }
                                                }
                                            }, null);
                                }
                            });

                        }


                    }

                    @Override
                    public void onFailed(HttpManage.eTYNetworkStatus status, Exception exp, int getDataSource) {
                        Toast.makeText(getContext(), getText(R.string.status_faile), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 203: crop request, 204: crop error result
        if (requestCode == 203) {
            // Without data there is no CropImage result to read, so the call is ignored.
            if (data != null) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == Activity.RESULT_OK) {
                    Uri resultUri = result.getUri();

                    decodeImage(resultUri);

                } else if (resultCode == 204) {
                    Toast.makeText(getContext(), "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        cropImageUri = Uri.fromFile(new File(AppBootstrap.getCurrentActivity().getCacheDir(), "cropImage.jpeg"));
        super.onAttach(context);
    }

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        navBarWasVisible = AppBootstrap.getCurrentActivity().isNavigationBarVisible();

        if (AppBootstrap.getCurrentActivity() != null) {
            AppBootstrap.getCurrentActivity().showNavigationbar(false);
        }

        View baseView = inflater.inflate(R.layout.userinfo_fragment, container, false);
        setHasOptionsMenu(true);


        bindCancelButton(baseView);


        if (userInfo == null) {
            userInfo = EmojiDataLayer.getInstance().getUserPublicInfo();
        }

        bindViews(baseView);

        refreshUserInfo();
        registerUserInfoObserver();

        return baseView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.unregister(userInfoListener);

        if (AppBootstrap.getCurrentActivity() != null) {
            AppBootstrap.getCurrentActivity().showNavigationbar(navBarWasVisible);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().getSupportFragmentManager().popBackStack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the new bitmap at once, before the upload and save finish; an exception from either
     * step is only printed.
     */
    public final void showAvatar(Bitmap bitmap, Uri uri) {

        try {
            avatarView.setImageBitmap(bitmap);
            uploadAvatar(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The avatar is loaded asynchronously and only when a URL is set, so an empty URL keeps
     * whatever avatar is already shown. Text fields are written inside runOnMainThread because
     * saveUserInfo's network callback also calls this method.
     */
    public void refreshUserInfo() {

        if (!TextUtils.isEmpty(userInfo.userImageUrl)) {
            MyImageManage.getInstance().loadImageWithListener(userInfo.userImageUrl, CancelFlag.DEFAULT, new MyImageManage.ImageLoadListener() {
                @Override
                public void onProgress(String url, float percent) {

                }

                @Override
                public void onFailed(String url, Exception e, Drawable oldImage) {

                }

                @Override
                public void onFinish(String url, String localPath, Drawable drawable) {
                    avatarView.setImageDrawable(drawable);
                }
            });
        }


        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                nicknameView.setText(userInfo.nickName);

                // Only Male and Female set text; any other gender value leaves the previous text
                // in place.
                eTYGender gender = userInfo.gender;
                if (gender == eTYGender.Male) {
                    genderView.setText(R.string.userGenderMale);
                } else if (gender == eTYGender.Female) {
                    genderView.setText(R.string.userGenderFemale);
                }
                noticeView.setText(userInfo.userNotice);

                if (!MySetting.isGplayBuild())
                    qqGroupView.setText(userInfo.userqqgroup);


            }
        });

    }

    /**
     * Builds a new list on each call from the bound row layouts: four rows on Google Play builds
     * and five otherwise, which matches the QQ group row hidden in bindViews.
     */
    public List<RelativeLayout> getEditableLayouts() {
        List<RelativeLayout> editableLayouts = new ArrayList<RelativeLayout>();
        editableLayouts.add(avatarLayout);
        editableLayouts.add(nicknameLayout);
        editableLayouts.add(genderLayout);
        editableLayouts.add(signatureLayout);
        if (!MySetting.isGplayBuild())
            editableLayouts.add(qqGroupLayout);

        return editableLayouts;

    }

}
