/*
 * Auto-scrolling image banner built on a ViewPager. The caller sets beans and an optional click
 * listener, then calls start. start builds one SafeImageView per bean, with its bitmap loaded in
 * the background through GifFrameCache, plus a matching row of dots, then attaches the page
 * listener and adapter. A scheduler thread advances currentPosition every intervalTime seconds and
 * posts a message to the Handler, which changes the page on the Handler's thread. Manual swipes
 * update currentPosition and the dots through PageChangeListener. Detaching shuts the scheduler
 * down, and reattaching starts it again.
 */
package layout.common.myBanner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.lorrelin.GifFrameCache;

import com.elrirel.R;
import com.elrirel.utils.CancelFlag;
import com.elrirel.utils.DeviceUtils2;

import callback.ImageCallback;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import imagesize.ImageSize;

import layout.common.SafeImageView;

public class BannerM extends RelativeLayout {
    public Context context;
    public ViewPager viewPager;
    public List<BannerBean> beans;
    public List<ImageView> imageViews;
    public OnItemClickListener onItemClickListener;
    public List<View> indicatorViewList;
    /**
     * Page index that auto-play advances from; the scheduler thread and onPageSelected both write
     * it.
     */
    public int currentPosition = 0;
    public BannerPagerAdapter adapter;
    public int defaultResId = R.drawable.qq_large;
    public Drawable defaultDrawable = null;
    /**
     * Used as both the first delay and the period of auto-play.
     */
    public int intervalTime = 5; //units: second
    /**
     * 256 puts the dots in the right-hand stub; any other value, including the default 257, uses
     * the bottom stub.
     */
    public int indexPosition = 257;
    public GradientDrawable normalDot;
    public GradientDrawable selectedDot;
    /**
     * 0 means no colour was set, and red is used instead; a resolved Color.TRANSPARENT is also 0,
     * so it falls back to red too.
     */
    public int selectedDotColor =0;

    /**
     * 预设图片加载尺寸
     */
    public ImageSize imageSize;

    /**
     * 根据 ImageView 找到该view的index
     * @param imageView ImageView
     * @return 该 view 的index
     */
    public final int findImageIndex(ImageView imageView) {
        // Matches by reference, so it finds the exact view instance; returns -1 if the view is not
        // in the list.
        for (int i = 0; i < imageViews.size(); i++) {
            ImageView iv = imageViews.get(i);
            if (imageView == iv) return i;
        }

        return -1;
    }

    public BannerM(Context context) {
        this(context, null);
    }

    public BannerM(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerM(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public final void init(Context context, AttributeSet attrs, int defStyleAttr) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.view_banner_m, this, true);
        viewPager = (ViewPager) view.findViewById(R.id.vp_banner);
        // The defaults of 5 seconds and position 257 apply when the attributes are absent.
        TypedArray typeArray = getContext().obtainStyledAttributes(attrs, R.styleable.bannerM, defStyleAttr, 0);
        if (typeArray != null) {
            defaultDrawable = typeArray.getDrawable(R.styleable.bannerM_defaultImageDrawable);
            intervalTime = typeArray.getInteger(R.styleable.bannerM_intervalTime, 5);
            indexPosition = typeArray.getInteger(R.styleable.bannerM_indexPosition, 257);
            ColorStateList colorStateList = typeArray.getColorStateList(R.styleable.bannerM_indexColor);
            if (colorStateList != null) {
                // Resolves the colour for the current drawable state, giving transparent when no
                // state matches.
                selectedDotColor = colorStateList.getColorForState(getDrawableState(), Color.TRANSPARENT);
            }
            typeArray.recycle();
        }
    }

    public final void createImageViews() {
        if (imageSize == null) {
            // The default load size is 600 by 200 scaled by density; at density 2 that is 1200 by
            // 400.
            imageSize = new ImageSize((int)(DeviceUtils2.getDefaultDensity()*600), (int)(DeviceUtils2.getDefaultDensity()*200));
        }
        // beans must be set and non-empty; start checks this before calling here.
        int length = beans.size();
        imageViews = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            final ImageView imageView = new SafeImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews.add(imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // The index is looked up at click time by searching imageViews for this
                        // view.
                        onItemClickListener.onItemClick(findImageIndex(imageView));
                    }
                }
            });
            String url = beans.get(i).getResId();
            // Each bitmap loads through GifFrameCache in the background and is set on its view in
            // the callback.
            GifFrameCache.getInstance().loadInBackground(url, 0L, imageSize, new ImageCallback<Bitmap>() {
                @Override
                public void accept(Bitmap result) {
                    imageView.setImageBitmap(result);
                }
            }, new CancelFlag());
        }
    }

    /**
     * 创建指示器
     */
    public final void createIndicators() {
        int indicatorSize = 0;
        if (beans != null) {
            indicatorSize = beans.size();
        }
        indicatorViewList = new ArrayList<>(indicatorSize);
        LinearLayout indicator;
        // A ViewStub inflates once and then leaves the tree, so this method is meant to run a
        // single time per banner.
        if (indexPosition == 256) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.vs_index_right);
            viewStub.inflate();
            indicator = (LinearLayout) findViewById(R.id.ll_index_right);
        } else {
            ViewStub viewStub = (ViewStub) findViewById(R.id.vs_index_bottom);
            viewStub.inflate();
            indicator = (LinearLayout) findViewById(R.id.ll_index_bottom);
        }

        normalDot = new GradientDrawable();
        normalDot.setShape(GradientDrawable.OVAL);
        normalDot.setColor(context.getResources().getColor(R.color.blue));
        selectedDot = new GradientDrawable();
        selectedDot.setShape(GradientDrawable.OVAL);
        if (selectedDotColor != 0) {
            selectedDot.setColor(selectedDotColor);
        } else {
            selectedDot.setColor(context.getResources().getColor(R.color.red));
        }
        for (int i = 0; i < indicatorSize; i++) {
            View indicatorView = new View(context);
            // Each dot is 8 dp square with a 4 dp gap on its right.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DeviceUtils2.toPixels(8, context),
                    DeviceUtils2.toPixels(8, context));
            lp.rightMargin = DeviceUtils2.toPixels(4, context);
            indicatorView.setLayoutParams(lp);
            // The first dot starts selected to match page 0.
            if (i == 0) {
                indicatorView.setBackgroundDrawable(selectedDot);
            } else {
                indicatorView.setBackgroundDrawable(normalDot);
            }
            indicatorView.bringToFront();
            indicatorViewList.add(indicatorView);
            indicator.addView(indicatorView);
        }
    }

    /**
     * 设置Banner的数据
     *
     * @param beans 数据集合
     */
    public BannerM setBeans(List<BannerBean> beans) {
        this.beans = beans;
        return this;
    }

    /**
     * 设置每页item点击事件
     *
     * @param onItemClickListener OnItemClickListener
     */
    public BannerM setOnItemClickListener(@Nullable OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    /**
     * 启动动画
     */
    public void start() {
        try {
            // The exception is caught below, so a null or empty list leaves the banner blank
            // without notice.
            if (beans == null || beans.size() == 0) {
                throw new NullPointerException("bannerBeanList == null");
            }
            // Order matters: the adapter count reads indicatorViewList and auto-play reads
            // imageViews, so both lists must exist before setAdapter and startAutoPlay.
            createImageViews();
            createIndicators();
            viewPager.addOnPageChangeListener(new PageChangeListener());
            adapter = new BannerPagerAdapter();
            viewPager.setAdapter(adapter);
            startAutoPlay();
        } catch (Exception e) {
        }
    }

    public ScheduledExecutorService scheduler;
    /**
     * Bound to the thread that built the banner, so page changes posted from the scheduler thread
     * reach the ViewPager on that thread.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    viewPager.setCurrentItem(currentPosition % imageViews.size());
                    break;
                default:
                    break;
            }
        }
    };

    public final void startAutoPlay() {
        // Each call makes a new executor; onAttachedToWindow calls this again only after a detach
        // has shut the old one down.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Wraps past the last page; for example, with 3 images position 2 becomes 0, so
                // the banner loops back to the first page.
                currentPosition = (currentPosition + 1) % (imageViews.size());
                handler.obtainMessage(0).sendToTarget(); // 通过Handler切换图片
            }
        }, intervalTime, intervalTime, TimeUnit.SECONDS);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // scheduler is null until start, so attaching before start does not begin auto-play.
        if (scheduler != null && scheduler.isShutdown()) {
            startAutoPlay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (scheduler != null) {
            // shutdownNow stops the timer thread, so no further page changes are posted while the
            // banner is detached.
            scheduler.shutdownNow();
        }
        // Drops a page switch that is already queued.
        handler.removeMessages(0);
        super.onDetachedFromWindow();
    }

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // A manual swipe moves the auto-play position too, so the next tick goes on from the
            // page shown.
            currentPosition = position;
            for (int i = 0; i < beans.size(); i++) {
                // Dot i is selected when it matches the page number modulo the image count.
                if (position % imageViews.size() == i) {
                    indicatorViewList.get(i).setBackgroundDrawable(selectedDot);
                } else {
                    indicatorViewList.get(i).setBackgroundDrawable(normalDot);
                }
            }
        }

    }

    /**
     * 图片适配器
     */
    public class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The count equals the number of beans, so the pager cannot scroll past the last
            // image; auto-play wraps to the first image instead.
            return indicatorViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void startUpdate(View container) {

        }

        @Override
        public Object instantiateItem(View container, int position) {
            int i = position % imageViews.size();
            // Keeps the index non-negative if the remainder comes out negative.
            if (i < 0) i += imageViews.size();
            ImageView imageView = imageViews.get(i);
            ViewParent parent = imageView.getParent();
            // A view can have only one parent, so a reused image view is detached before it is
            // added again.
            if (parent != null) {
                ((ViewGroup) parent).removeView(imageView);
            }
            ((ViewPager) container).addView(imageView);
            return imageView;
        }

        /**
         * Pages are not removed here; instantiateItem detaches a view from its old parent before
         * adding it again.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {

        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved or restored.
            return null;
        }


    }

}
