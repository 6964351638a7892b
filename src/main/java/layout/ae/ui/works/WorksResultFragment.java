/*
 * Shows a finished video in an ExoPlayer-backed PlayerView and offers close, open in an external
 * viewer, delete and remove-watermark actions, plus a banner ad. showIn creates the fragment and
 * adds it to the back stack. onCreateView builds the toolbar, then the player and buttons, then
 * the banner. initViews registers goodsUpdatedListener for "GoodsUpdated" so a purchase can update
 * the watermark button, and onDestroy unregisters it and releases the player.
 */
package layout.ae.ui.works;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.elrirel.R;
import com.elrirel.data.TYUserPublicInfo;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.FileUtils;

import app.receive.BuyVipFragment;
import app.receive.UserInfoDialog;
import receive.VipRepository;

import app.lorrelin.EventBus;
import app.lorrelin.MySetting;

import dialog.DialogUtils;

import files.FileOpener;

import lifecycle.BannerAdHelper;

import com.elrirel.ActivityResultListener;

import callback.ResultCallback;

import java.io.File;

/**
 * 作品结果视图
 */

public class WorksResultFragment extends Fragment implements ActivityResultListener{
    /**
     * Local file path; it is checked for readability and then parsed as a Uri.
     */
    public String videoPath;
    public PlayerView playerView;
    public ExoPlayer player;
    public Button removeWatermarkButton;
    public BannerAdHelper bannerAd;
    public TextView titleView;
    /**
     * Container used both for this fragment and for the VIP screens it opens.
     */
    public int containerId;
    /**
     * Bound to this fragment at construction.
     */
    public EventBus.EventCallback goodsUpdatedListener = new WatermarkStateListener(this);

    /**
     * Adds the fragment with fades under tag "AEFinish" and the same back-stack name, so back or
     * popBackStack removes it. Fields are assigned before commit, so they are set before any
     * lifecycle callback runs.
     */
    public static WorksResultFragment showIn(FragmentActivity activity, String videoPath, int containerId) {
        WorksResultFragment worksResultFragment = new WorksResultFragment();
        worksResultFragment.containerId = containerId;
        worksResultFragment.videoPath = videoPath;
        activity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                .add(containerId, worksResultFragment, "AEFinish")
                .addToBackStack("AEFinish").commit();
        return worksResultFragment;
    }

    public WorksResultFragment() {
    }

    /**
     * Returns after logging if the file is unreadable; player must already exist, which initPlayer
     * ensures before calling.
     */
    public void prepareVideo() {
        if(!FileUtils.isReadableFile(videoPath)) {
            AppLog.e("AEWorksResultFragment", "maker video file not exist,url:" + videoPath);
            return;
        }

        Uri uri = Uri.parse(videoPath);
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(getContext(),
                Util.getUserAgent(getContext(), MySetting.getAppName()), bandwidthMeter);
        ExtractorMediaSource mMediaSource =
                new ExtractorMediaSource.Factory(dataSourceFactory).
                        createMediaSource(uri);
        player.prepare(mMediaSource);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // initViews must run before the player is used, because it assigns playerView and then
        // calls initPlayer.
        View view = inflater.inflate(R.layout.fragment_aeworks_result2, container, false);
        initToolbar(view);
        initViews(view);
        initBanner(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering comes first, so no event reaches views after release. Exceptions are
        // logged so destroy is not interrupted.
        try {
            EventBus.unregister(goodsUpdatedListener);
            if(player != null) {
                player.release();
            }
        } catch (Exception e) {
            AppLog.logException("AEWorksResultFragment", e);
        }
    }

    public void initBanner(View view) {
        FrameLayout bannerContainer = view.findViewById(R.id.bannerContainer);
        bannerAd = new BannerAdHelper();
        bannerAd.attachAdView(getActivity(), bannerContainer);
    }

    /**
     * The listener is added before prepareVideo, so it sees the state changes that preparation
     * triggers. If anything throws, the error is logged and player may stay null, which onDestroy
     * tolerates.
     */
    public void initPlayer() {
        try{
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            TrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(bandwidthMeter);
            TrackSelector trackSelector =
                    new DefaultTrackSelector(videoTrackSelectionFactory);
            LoadControl loadControl = new DefaultLoadControl();
            player = ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector, loadControl);
            playerView.setPlayer(player);
            playerView.setUseController(true);
            //防止控制条或者暂停页面一直显示
            playerView.setControllerAutoShow(false);
            // Shown once at start; afterwards PlayerStateListener and touch hiding control it.
            playerView.showController();
            playerView.setControllerHideOnTouch(true);
            //设置缓冲图标
            playerView.setShowBuffering(true);
            playerView.setClickable(true);
            playerView.setFocusable(true);
            playerView.setFocusableInTouchMode(true);
            player.addListener(new PlayerStateListener(this));
            prepareVideo();
        }catch (Exception e){
            AppLog.logException("AEWorksResultFragment", e);
        }
    }

    public void initToolbar(View view) {
        ImageView btn = view.findViewById(R.id.btn_cancel);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the "AEFinish" entry, removing this fragment.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        titleView = view.findViewById(R.id.worktitle);
        titleView.setText(R.string.videotype);
    }

    public void initViews(View view) {
        playerView = (PlayerView)view.findViewById(R.id.videoplayer);
        initPlayer();

        ImageView btn = view.findViewById(R.id.edittitle);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVideo();
            }
        });

        // Paired with the unregister in onDestroy.
        EventBus.register("GoodsUpdated", goodsUpdatedListener);

        removeWatermarkButton = view.findViewById(R.id.removewatermark);
        // Same membership and build condition as WatermarkStateListener. Here a click first
        // ensures the user is logged in and passes the user info to BuyVipFragment; after a
        // GoodsUpdated event the handler is replaced by a direct showVip.
        if(!VipRepository.hasMembership() && !MySetting.isGplayBuild()) {
            removeWatermarkButton.setVisibility(View.VISIBLE);
            removeWatermarkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserInfoDialog.INSTANCE.ensureLogin(containerId, getActivity().getSupportFragmentManager(), new ResultCallback<TYUserPublicInfo>() {
                        @Override
                        public void onResult(@Nullable TYUserPublicInfo result) {
                            BuyVipFragment.newInstance(getActivity().getSupportFragmentManager(), containerId, result);
                        }
                    });
                }
            });
        } else {
            removeWatermarkButton.setVisibility(View.GONE);
        }

        ImageView deleteButton = view.findViewById(R.id.delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
    }

    /**
     * On confirm, deletes the file and hides the player view; the fragment itself stays open.
     */
    public void confirmDelete() {
        try {
            DialogUtils d = new DialogUtils(getContext(), R.string.confirmdeletevideotitle, R.string.confirmdeletevideocontent);
            d.setConfirmListener(new DialogUtils.ConfirmListener() {
                @Override
                public void onConfirm() {
                    FileUtils.deleteFile(videoPath);
                    playerView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onCancel() {
                }
            });
            d.show();
        } catch (Exception e) {
            AppLog.logException("AEWorksResultFragment", e);
        }
    }

    public void openVideo() {
        if(TextUtils.isEmpty(videoPath)) {return;}
        if(!FileUtils.isReadableFile(videoPath)) {return;}
        FileOpener.openFile(getContext(), new File(videoPath), "video/*", "");
    }
}
