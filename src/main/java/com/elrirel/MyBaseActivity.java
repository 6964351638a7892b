/*
 * Base screen that joins AppBootstrap's activity stack from onCreate to onDestroy and routes input
 * through pluggable hooks. A key goes first to an optional keyboard handler. Back then goes to a
 * fragment back handler, then to a double-press exit check when no MyFragment is attached, and
 * last to the top fragment. Activity results go to registered listeners, newest first, until one
 * claims them; crop results are handled only when none does. shouldRestoreFragmentState decides
 * whether saved fragments are dropped before restore, and runnables added with addCallOnResume run
 * on each onResume.
 */
package com.elrirel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cropper.CropImage;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.ThreadUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import layout.common.activity.ActivityWithPermission;

import app.editor.BackHandler;
import app.editor.Callback;
import app.editor.EdgeToEdge;

import app.lorrelin.MySetting;

import fragments.MyFragment;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class  MyBaseActivity extends ActivityWithPermission implements EasyPermissions.PermissionCallbacks {


    /**
     * 主界面上一次按下返回键的时间
     */
    protected long mExitTime = 0;
    protected BackHandler onFragmentBackHandler;

    /**
     * Copy-on-write, so listeners can be added or removed while results are being dispatched
     * without ConcurrentModificationException.
     */
    List<ActivityResultListener> onActiveResultListener = new CopyOnWriteArrayList<ActivityResultListener>();

    /**
     * 会在resume时执行
     */
    private List<Runnable> callOnResume = new CopyOnWriteArrayList<Runnable>();

    /**
     * Adding the same runnable again has no effect. The runnable is returned so the caller can
     * keep it for removeCallOnResume.
     */
    public Runnable addCallOnResume(Runnable runnable)
    {
        if(!callOnResume.contains(runnable))
        {
            callOnResume.add(runnable);
        }
        return runnable;
    }

    public void removeCallOnResume(Runnable runnable)
    {
        callOnResume.remove(runnable);
    }

    public void fireOnResume()
    {
        // Iterates a snapshot, so runnables that add or remove entries while running do not change
        // this pass.
        for (Runnable r : callOnResume)
        {
            r.run();
        }
    }

    KeyDownListener onKeyboradHandler;

    /**
     * Returns the previous handler so the caller can restore it when done.
     */
    public KeyDownListener setOnKeyboardHandler(KeyDownListener handler) {
        KeyDownListener old = onKeyboradHandler;
        onKeyboradHandler = handler;
        return old;
    }

    /**
     * Returns the previous handler so the caller can restore it when done.
     */
    public BackHandler setOnFragmentBackHandler(BackHandler handler) {
        BackHandler old = onFragmentBackHandler;
        onFragmentBackHandler = handler;
        return old;
    }

    public boolean isNeedShowStatusBar() {
        return true;
    }

    /**
     * 是否包括底部虚拟按键的高度
     */
    public boolean isNavigationBarVisible()
    {
        return true;
    }

    public void showNavigationbar(boolean showNavigationbar)
    {
    }

    public void adjustWindowToFit()
    {
        EdgeToEdge.setupEdgeToEdge(getWindow());
    }

    /**
     * Fragment state is saved under this key both at the top level of the bundle and inside the
     * saved-state registry bundle, which is why both keys are needed.
     */
    private static final String FRAGMENT_STATE_KEY = "android:support:fragments";
    private static final String SAVED_STATE_REGISTRY_KEY = "androidx.lifecycle.BundlableSavedStateRegistry.key";

    /**
     * 如果界面被销毁或者重建，是不是要恢复之前的碎片
     */
    public boolean shouldRestoreFragmentState()
    {
        return true;
    }
    /**
     * 不恢复碎片时，先把保存的碎片数据抹掉，恢复后当做空来处理
     */
    @Override
    public void onCreate(@Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        // Must run before super.onCreate, so the fragment restore done there finds no saved
        // fragments.
        if(!shouldRestoreFragmentState())
        {//不恢复碎片
            discardSavedFragments(savedInstanceState);
        }
        super.onCreate(savedInstanceState);
        // Pushed only after super.onCreate has succeeded, matching the pop in onDestroy.
        AppBootstrap.pushActivity(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppBootstrap.popActivity(this);
    }

    /**
     * 查看是否有任何的MyFragment碎片
     */
    public boolean hasAnyMyFramgment()
    {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if(fragments != null)
        {
            for(Fragment f:fragments)
            {
                if(f != null && f instanceof MyFragment)
                {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * 获取最顶端的碎片
     */
    public Fragment getTopFragment()
    {
        // The last entry in the fragment manager's list is treated as the top fragment; an empty
        // list gives null.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if(fragments != null && fragments.size() > 0)
        {
            return fragments.get(fragments.size() - 1);
        }
        return null;
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Even when restoring, the top-level fragment entry is removed, leaving only the copy
        // inside the saved-state registry bundle.
        if(shouldRestoreFragmentState())
        {
            outState.remove(FRAGMENT_STATE_KEY);
        }
        else
        {
            discardSavedFragments(outState);
        }
    }

    /**
     * A null bundle, as on a first launch, is ignored.
     */
    private static void discardSavedFragments(@Nullable Bundle bundle) {
        if (bundle != null) {
            bundle.remove(FRAGMENT_STATE_KEY);

            Bundle savedStateRegistryState = bundle.getBundle(SAVED_STATE_REGISTRY_KEY);
            if (savedStateRegistryState != null) {
                savedStateRegistryState.remove(FRAGMENT_STATE_KEY);
            }
        }
    }

    /**
     * 退出程序
     */
    public void onExitApp()
    {
        // State is saved and listeners are notified before the process is killed, since nothing
        // after killProcess can be relied on to run.
        AppBootstrap.cleanup(AppBootstrap.getApplication());
        MySetting.getInstance().notifyListeners();
        moveTaskToBack(true);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);

    }
    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // A keyboard handler that returns true consumes any key before Back handling.
        if (onKeyboradHandler != null && onKeyboradHandler.onKeyDown(keyCode, event))
            return true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            {//先处理Fragment的事件
                // A fragment back handler that returns true consumes Back before the exit check.
                if(onFragmentBackHandler != null && onFragmentBackHandler.test())
                {
                    return true;
                }
            }
            // With no MyFragment attached, Back never falls through. The first press shows a toast
            // and records the time, and a second press within 1500 ms exits. Presses at 1000 and
            // 2400 ms exit (a 1400 ms gap). Presses at 1000 and 2600 ms (a 1600 ms gap) only show
            // the toast again and record the new time.
            if(!hasAnyMyFramgment())
            {//没有任何碎片，就进行退出的提示判断
                {
                    //退出程序
                    if ((mExitTime != 0L) && (System.currentTimeMillis() - mExitTime <= 1500))
                    onExitApp();
                    else {
                        Toast.makeText(this, R.string.twobackexit, Toast.LENGTH_SHORT).show();
                        mExitTime = System.currentTimeMillis();
                    }
                }
                return true;
            }
            // Resetting means a Back press handled by fragments never counts as the first half of
            // a double press.
            mExitTime = 0L;
            Fragment fragment = getTopFragment();
            // The handler's result is returned as is, so false skips super.onKeyDown as well.
            if(fragment != null && fragment instanceof BackHandler)
            {
                BackHandler handler = (BackHandler) fragment;
                return handler.test();
            }
            // A Callback fragment is notified, but Back still falls through to the default
            // handling.
            if(fragment != null && fragment instanceof Callback)
            {
                ((Callback)fragment).invoke();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        fireOnResume();
    }

    /**
     * Main thread only. Duplicates are ignored, and the listener is returned for a later
     * removeOnActiveResultListener.
     */
    public ActivityResultListener addOnActiveResultListener(ActivityResultListener listener)
    {
        ThreadUtils.checkMainThread();
        if(!onActiveResultListener.contains(listener))
        {
            onActiveResultListener.add(listener);
        }
        return listener;

    }
    public void removeOnActiveResultListener(ActivityResultListener listener)
    {
        ThreadUtils.checkMainThread();
        // Removing a listener that was never added is only logged.
        boolean removed = onActiveResultListener.remove(listener);
        if(!removed)
        {
            AppLog.error("baseactivity","failed to remove activie result listner");
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.error("BaseActivity","onActivityResult,%d",requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        if(onActiveResultListener != null)
        {
            // 从最后添加的监听器开始，处理了就返回，否则继续交给下一个
            for(int i = onActiveResultListener.size() - 1;i >= 0;--i)
            {
                ActivityResultListener tmp = onActiveResultListener.get(i);
                // A true return ends the method, so the crop branch below is skipped. Each
                // declining listener is logged.
                if(tmp.handleActivityResult(requestCode, resultCode,  data))
                {
                    return;
                }
                AppLog.error("BaseActivity","should return true on resultlistener:%s",tmp.getClass().toString());
            }
            AppLog.error("baseactivity","no active result handle this request:%d",requestCode);
        }

        //crop: 203 为裁剪请求码，204 为裁剪出错的结果码
        if (requestCode == 203 && data != null) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // Only RESULT_OK loads the cropped image. Codes other than 204, such as a cancel, are
            // ignored.
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
               handleCropResult(resultUri);
            } else if (resultCode == 204) {
                Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
            }
        }
    }
    private void handleCropResult(Uri imageUri) {
        {
            if (imageUri != null) {
                Bitmap bitmap = null;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If decoding throws, bitmap stays null and is still passed on together with the
                // Uri.
                bulidEmojiAndShow(bitmap, imageUri);
            } else {
                Toast.makeText(this, "\u65e0\u6cd5\u526a\u5207\u9009\u62e9\u56fe\u7247", Toast.LENGTH_SHORT).show();
            }
        }
    }
    private void bulidEmojiAndShow(Bitmap bitmap,Uri imageUri)
    {

    }
}
