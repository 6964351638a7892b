/*
 * Lets the user pick a background image and a foreground image, preview each in its own slot, then
 * hand both to the compositor screen. The static show method adds a fresh instance to a container
 * and puts the analytics data in its arguments; onCreateView wires the views and listeners.
 * Tapping a slot sets layer and opens the picker, whose first result goes to loadImage, which
 * fills the slot that layer names. Once both placeholders are hidden, updateButtons reveals the
 * next button, which opens GifCompositorFragment with the stored paths, label, file name and
 * drawable.
 */
package layout.maker.calverel;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrirel.AppBootstrap;
import com.elrirel.MyBaseActivity;
import com.elrirel.R;
import com.elrirel.data.maker_entity.ItemIsStringOrVideo;
import com.elrirel.mode.EmojiDataLayer;
import com.elrirel.mode.MyImageManage;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.CancelFlag;
import com.elrirel.utils.FileUtils;
import com.elrirel.utils.Md5Utils;

import java.lang.ref.WeakReference;
import java.util.List;

import app.album.ImagePickerKt;

import analytics.GifToolAnalytics;

import callback.ResultCallback;

import lifecycle.BannerAdHelper;

import fragments.ToolFragment;

import pl.droidsonroids.gif.GifImageView;
import layout.maker.gifedit.GifCompositorFragment;

public class AddCompositorImageFragment extends Fragment   implements ToolFragment{
	public final String logTag = "Add_Compositor_Image_Fragment";
	/**
	 * Weak handle to the most recently created instance; getInstance replaces it on every call, so
	 * it never keeps a fragment alive by itself.
	 */
	public static WeakReference<AddCompositorImageFragment> instance;
	public ImageButton cancelButton, helpButton;
	/**
	 * Container view id passed to show; reused for the picker and for the compositor screen opened
	 * from the next button.
	 */
	public int containerId;
	public BannerAdHelper bannerAd;
	public TextView nextButton;
	public RelativeLayout bgLayout;
	public RelativeLayout foregroundLayout;
	public RelativeLayout bgFirstShowLayout;
	public RelativeLayout foregroundFirstShowLayout;
    public GifImageView bgView;
    public GifImageView foregroundView;
	
	/**
	 * Navigation bar visibility captured in onCreateView and restored in onDetach.
	 */
	public boolean navBarWasVisible = false;
	/**
	 * Which slot the next picked image fills, "BG" or "Foreground"; the slot click handlers set it
	 * just before calling pickImage.
	 */
	public String layer = "BG";
	/**
	 * Results of loadImage handed to the compositor: the paths come from the image manager's
	 * finish callback, bgLabel is an MD5 hex of the background content or URL, and bgFileName is
	 * taken from the URL.
	 */
	public String bgPath;
	public String fgPath;
	public String bgLabel;
	public String bgFileName;
	public Drawable bgDrawable;
    public AddCompositorImageFragment() {
		super();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}




	public static void show(int ContainerId, GifToolAnalytics params) {

        // Does nothing when no current activity is available.
        FragmentActivity activity = AppBootstrap.getCurrentActivity();
        if (activity != null) {


            FragmentManager fm = activity.getSupportFragmentManager();

            // getInstance always builds a new fragment, so each call shows a separate screen.
            AddCompositorImageFragment instance = AddCompositorImageFragment.getInstance();
            instance.containerId=ContainerId;
            // Analytics data travels in the arguments bundle, reusing one if it is already set, so
            // the next button can read it back with GifToolAnalytics.fromBundle.
            if (params != null) {
                Bundle prevArgs = instance.getArguments();
                Bundle myArgs = null;
                if (prevArgs == null) {
                    myArgs = new Bundle();
                    instance.setArguments(myArgs);
                } else {
                    myArgs = prevArgs;
                }
                params.writeToBundle(myArgs);
            }
            // Added on top of the container rather than replacing it, and put on the back stack so
            // the cancel button's popBackStack removes it; the four animations are enter, exit,
            // pop enter and pop exit.
            FragmentTransaction ft = fm.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                    .add(ContainerId, instance, "compositorimage")
                    .addToBackStack("compositorimage");
            ft.commit();
        }
    }

      public static AddCompositorImageFragment getInstance() {
		if (instance != null) {
			instance.get();
		}
		AddCompositorImageFragment fragment = new AddCompositorImageFragment();
		instance = new WeakReference<>(fragment);
		return fragment;
	}
    public void updateButtons() {
        // Both placeholders are hidden only after both loadImage finish callbacks have run, so the
        // next button appears once a background and a foreground are loaded; nothing here hides it
        // again.
        if (bgFirstShowLayout.getVisibility() ==RelativeLayout.GONE
                && foregroundFirstShowLayout.getVisibility() == RelativeLayout.GONE
                		) {
            nextButton.setVisibility(View.VISIBLE);
            helpButton.setVisibility(View.GONE);
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MyBaseActivity activity = AppBootstrap.getCurrentActivity();
        if (activity != null) {
            // Hides the navigation bar while this screen is shown and remembers the prior state
            // for onDetach.
            navBarWasVisible = activity.isNavigationBarVisible();
            activity.showNavigationbar(false);
        }
        View contentView = inflater.inflate(R.layout.add_compositor_iamge_fragment, container, false);



        // findViews must run first because setClickListeners dereferences the view fields it
        // assigns.
        findViews(contentView);
        setClickListeners();
        initBannerAd(contentView);
        return contentView;
    }


    @Override
    public void onDetach() {
        super.onDetach();

        MyBaseActivity activity = AppBootstrap.getCurrentActivity();
        if (activity != null) {
            activity.showNavigationbar(navBarWasVisible);
        }
    }

	public void pickImage() {
		ImagePickerKt.showPicturePicker(containerId, getActivity(), getString(R.string.choosepic), new ResultCallback<List<ItemIsStringOrVideo>>() {

			@Override
			public void onResult(List<ItemIsStringOrVideo> result) {
				// Only the first picked item is used; a null or empty list, or an empty URL,
				// leaves both slots unchanged.
				if (result != null) {
					if (result.size() > 0) {
						String url = result.get(0).getmUrl();
						if (!TextUtils.isEmpty(url)) {
							// loadImage reads layer when this callback fires, so the image goes to
							// the slot chosen by the last tap.
							loadImage(url);
						}
					}
				}
			}
		});
	}






	public void initBannerAd(View view) {
		FrameLayout ll_adLayout = (FrameLayout) view.findViewById(R.id.bannerContainer);
		bannerAd = new BannerAdHelper();
		bannerAd.attachAdView(getActivity(), ll_adLayout);
	}
	

	





	public void setClickListeners() {
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentActivity activity = AppBootstrap.getCurrentActivity();
				if (activity != null) {
					activity.getSupportFragmentManager().popBackStack();
				}
			}
		});
		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Hands both paths and the background label, file name and drawable to the
                // compositor in the same container, then gives it the analytics data from this
                // fragment's arguments as its result callback.
                GifCompositorFragment cf = GifCompositorFragment.show6(containerId, fgPath, bgPath, bgFileName, bgLabel, bgDrawable, new GifCompositorFragment.CancelListener() {
                    @Override
                    public void onCancel() {

                    }
                });
                GifToolAnalytics params = GifToolAnalytics.fromBundle(getArguments());
                cf.resultCallback =params;

			}
		});
        bgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddCompositorImageFragment.this.layer = "BG";
                AddCompositorImageFragment.this.pickImage();
            }
        });
        foregroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddCompositorImageFragment.this.layer = "Foreground";
                AddCompositorImageFragment.this.pickImage();
            }
        });
	}

	

	public void findViews(View view) {
		cancelButton=(ImageButton)view.findViewById(R.id.btn_cancel);
		helpButton=(ImageButton)view.findViewById(R.id.btn_help);
        helpButton.setVisibility(View.GONE);
		nextButton= (TextView) view.findViewById(R.id.btn_next);

        bgLayout=(RelativeLayout)view.findViewById(R.id.add_bg);
        foregroundLayout=(RelativeLayout)view.findViewById(R.id.add_foreground);



        bgFirstShowLayout=(RelativeLayout)view.findViewById(R.id.bg_firstShow);
        foregroundFirstShowLayout=(RelativeLayout)view.findViewById(R.id.foreground_firstShow);

        
        bgView=(GifImageView)view.findViewById(R.id.bg_view);
        foregroundView=(GifImageView)view.findViewById(R.id.foreground_view);


	}



    public void loadImage(String url) {

        // Both branches load through MyImageManage. On finish, each shows the drawable, hides that
        // slot's placeholder and brings the view to the front before updateButtons checks both
        // slots.
        if (layer.equals("Foreground")) {
            MyImageManage.getInstance().loadImageWithListener(url, CancelFlag.DEFAULT, new MyImageManage.ImageLoadListener() {
                @Override
                public void onProgress(String url, float progress) {

                }

                @Override
                public void onFinish(String url, String filenameOrUrl, Drawable drawable) {
                    foregroundView.setImageDrawable(drawable);
                    foregroundView.setVisibility(View.VISIBLE);
                    foregroundFirstShowLayout.setVisibility(View.GONE);
                    foregroundView.bringToFront();
                    updateButtons();
                    fgPath = filenameOrUrl;
                }

                @Override
                public void onFailed(String url, Exception reason, Drawable failDrawable) {

                }
            });
        } else if (layer.equals("BG")) {
            // The background label is the MD5 of the downloaded bytes. If that hash is null or
            // empty, or the download throws, it falls back to the MD5 of the URL string, and the
            // exception is logged.
            try {
                byte[] bytes = EmojiDataLayer.getInstance().downloadBytes(url);
                String md5 = Md5Utils.md5OfBytes(bytes);
                if (md5 != null && md5.length() > 0) {
                    bgLabel = md5;
                } else {
                    bgLabel = Md5Utils.md5OfString(url);
                }
            } catch(Exception ex1) {
                bgLabel = Md5Utils.md5OfString(url);
                AppLog.errorWithThrowable(logTag, ex1);
            }
            // File name taken from the URL by FileUtils.getFileNameFromPath.
            bgFileName = FileUtils.getFileNameFromPath(url);

            MyImageManage.getInstance().loadImageWithListener(url, CancelFlag.DEFAULT, new MyImageManage.ImageLoadListener() {
                @Override
                public void onProgress(String url, float progress) {

                }

                @Override
                public void onFinish(String url, String filenameOrUrl, Drawable drawable) {
                    bgView.setImageDrawable(drawable);
                    bgView.setVisibility(View.VISIBLE);
                    bgFirstShowLayout.setVisibility(View.GONE);
                    bgView.bringToFront();
                    updateButtons();
                    // The background drawable is kept as well as its path because show6 takes
                    // both.
                    bgDrawable = drawable;
                    bgPath = filenameOrUrl;
                }

                @Override
                public void onFailed(String url, Exception reason, Drawable failDrawable) {

                }
            });
        }
    }



}
