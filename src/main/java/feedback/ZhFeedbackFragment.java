/*
 * Chinese-language version of the feedback page, with only cancel, QQ group and email actions plus
 * a banner container. Views are found in onCreateView and all share clickListener, which routes by
 * id. Email feedback shows a loading dialog, then stops logging, zips the logs and reopens logging
 * on a background thread. It then opens a mail composer on the UI thread with the zip path, or
 * null if zipping failed. Opening the QQ group falls back to email when its activity cannot start,
 * and the navigation bar is hidden on create and restored on detach.
 */
package feedback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.global.LogcatHelper;
import com.elrirel.AppBootstrap;
import com.elrirel.R;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.DeviceUtils;
import com.elrirel.utils.FileUtils;
import com.elrirel.utils.ThreadUtils;
import com.elrirel.utils.ZipUtils;

import java.util.ArrayList;
import java.util.List;

import app.lorrelin.MySetting;
import com.elrirel.ActivityResultListener;
import app.dialog.LoadingDialog;
import lifecycle.BannerAdHelper;

public class ZhFeedbackFragment extends Fragment implements ActivityResultListener {

    public ImageButton cancelButton;
    public TextView qqGroupView;
    public TextView emailView;
    public BannerAdHelper bannerHelper;

    public ZhFeedbackFragment() {
        // Required empty public constructor
    }

    /**
     * Every view listed here must be assigned in onCreateView before the listener loop uses this
     * list.
     */
    public List<View> getClickableViews() {
        List<View> result = new ArrayList<View>();
        result.add(cancelButton);
        result.add(qqGroupView);
        result.add(emailView);
        return result;
    }

    public static void showFeedbackFragment(FragmentActivity fragmentActivity, int containerId) {
        if (fragmentActivity != null) {
            FragmentManager fm = fragmentActivity.getSupportFragmentManager();
            Fragment f = new ZhFeedbackFragment();
            // A time-based tag gives each opened page its own back-stack entry for the cancel
            // button to pop.
            String tag = "setting" + System.currentTimeMillis();
            fm.beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).
                    add(containerId, f, tag)
                    .addToBackStack(tag).commit();
        }
    }


    // 发送邮件反馈，
    public void sendFeedbackEmail() {
        // Taken now: the page may be closed before the logs are zipped, and the mail still opens.
        final Context context = getContext();
        // The dialog stays up while the logs are zipped and is dismissed on the UI thread before
        // the mail opens.
        final LoadingDialog loader = new LoadingDialog(context);
        loader.setStyle(LoadingDialog.STYLE_DEFAULT);
        loader.show();
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {

                String logZipFile = null;
                try {
                    // Logging stops during zipping; reopenLog runs afterwards even when zipping
                    // throws.
                    LogcatHelper.getInstance().stopLogging();
                    String logDir = LogcatHelper.logRootDir;
                    String zipPath = FileUtils.getSharedFilePath("sendlogs.vcf");
                    // Clears any earlier zip at the same path before writing.
                    FileUtils.deleteFile(zipPath);
                    AppLog.error("sendemail" , "log dir:%s"  ,logDir);
                    ZipUtils.zipFile(logDir, zipPath, false, null);
                    // Set only on success, so a failed zip passes null as the attachment path.
                    logZipFile = zipPath;
                } catch (Exception e) {
                    AppLog.errorWithThrowable("sendemail" , e);
                }
                LogcatHelper.getInstance().reopenLog();
                AppLog.error("feedback" , "log file:%s" ,logZipFile);
                final String feedLogFile=logZipFile;
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loader.dismiss();
                        String body = String.format("附件是程序运行日志，zip文件格式，可以帮助我们检查app运行错误");
                        DeviceUtils.sendEmail(context.getString(R.string.feedback), body,
                                feedLogFile, context, new DeviceUtils.SendEmailCallback() {
                                    @Override
                                    public void onFailed() {
                                        // A failed mail launch only shows a short toast.
                                        Toast.makeText(context, R.string.email_fail, Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                });
            }
        });
    }


    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            if (vId == R.id.btn_cancel) {
                // Pops the top back-stack entry, this page when opened through
                // showFeedbackFragment.
                getFragmentManager().popBackStack();
            } else if (vId == R.id.qq_group) {
                openQqGroup(MySetting.getInstance().getQqGroupKey());
            } else if (vId == R.id.email) {
                sendFeedbackEmail();
            }
        }
    };


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The navigation bar is hidden here and restored in onDetach.
        AppBootstrap.getCurrentActivity().showNavigationbar(false);
        // Inflate the layout for this fragment
        final View result = inflater.inflate(R.layout.fragment_feedback_zh, container, false);
        setupBanner(result);
        cancelButton = (ImageButton) result.findViewById(R.id.btn_cancel);
        qqGroupView = (TextView) result.findViewById(R.id.qq_group);
        emailView = (TextView) result.findViewById(R.id.email);

        for (View view : getClickableViews()) {
            view.setOnClickListener(clickListener);
        }

        return result;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With no current activity at detach, the bar is left as it is.
        if (AppBootstrap.getCurrentActivity() != null) {
            AppBootstrap.getCurrentActivity().showNavigationbar(true);
        }
    }


    public void setupBanner(View rootView) {
        FrameLayout adContainer = rootView.findViewById(R.id.bannerContainer);
        bannerHelper = new BannerAdHelper();
        // The fragment's activity is set while onCreateView runs, so attachAdView gets a live
        // activity.
        bannerHelper.attachAdView(getActivity(), adContainer);
    }

    /**
     * 加入QQ群，如果可以打开则返回true，否则改为发送邮件反馈
     */
    public boolean openQqGroup(String key) {
        Intent intent = new Intent();
        // The key goes unencoded onto the end of an already URL-encoded link.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"+key));
        try {
            // startActivity throws when no app handles this scheme, which sends control to the
            // email fallback below.
            startActivity(intent);
            return true;
        } catch (Exception e) {

        }
        sendFeedbackEmail();
        return false;
    }

}
