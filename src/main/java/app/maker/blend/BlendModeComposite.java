/*
 * Blends an overlay bitmap onto a crop of a base bitmap with one of a fixed list of two-input
 * blend modes, and shows a picker bar for choosing the mode. setBitmap cuts the base and overlay
 * regions, compositeWithMode blends them on the GPU through GPUImage or, without OpenGL ES 2.0, on
 * a Canvas, and then recycles both; each opTwoBitmap call runs these steps again. Init must come
 * before Show, since the slider and recycler are built with the stored context, and Show must come
 * before SelectMode gets a non-null state, since that uses the adapter. Picks from the mode bar or
 * the mix slider reach the registered ModeChangeListener as ImageEditState objects named after the
 * mode.
 */
package app.maker.blend;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.common.internal.Preconditions;
import com.elrirel.R;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.DeviceUtils2;

import adapters.ThumbnailAdapter;
import app.editor.ItemSelectListener;
import app.editor.SlideAnimations;
import app.lorrelin.BitmapPool;

import com.elrirel.utils.DeviceUtils;

import filters.BlendFilterFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAddBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAlphaBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorDodgeBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDarkenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDifferenceBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDivideBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExclusionBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHardLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLightenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLinearBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLuminosityBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSubtractBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

import layout.maker.gifedit.services.IImageComposite;
import layout.maker.gifedit.services.ImageEditState;

public class BlendModeComposite implements IImageComposite {

    final public String logTag = "ImageComposite";

    public RecyclerView modeRecycler;
    public ThumbnailAdapter modeAdapter;
    public BlendMode[] modes = {
            new BlendMode("Normal", "drawable://" + R.drawable.style_normal, GPUImageNormalBlendFilter.class),
            new BlendMode("Shadow", "drawable://" + R.drawable.style_shadow, GPUImageMultiplyBlendFilter.class),
            new BlendMode("Alpha", "drawable://" + R.drawable.style_alpha, GPUImageAlphaBlendFilter.class),
            new BlendMode("Overlay", "drawable://" + R.drawable.style_overlay, GPUImageOverlayBlendFilter.class),
            new BlendMode("Darken", "drawable://" + R.drawable.style_darken, GPUImageDarkenBlendFilter.class),
            new BlendMode("Lighten", "drawable://" + R.drawable.style_lighten, GPUImageLightenBlendFilter.class),
            new BlendMode("Hue", "drawable://" + R.drawable.style_hue, GPUImageHueBlendFilter.class),
            new BlendMode("Saturation", "drawable://" + R.drawable.style_saturation, GPUImageSaturationBlendFilter.class),
            new BlendMode("Luminosity", "drawable://" + R.drawable.style_luminosity, GPUImageLuminosityBlendFilter.class),
            new BlendMode("Color", "drawable://" + R.drawable.style_color, GPUImageColorBlendFilter.class),
            new BlendMode("LinearBurn", "drawable://" + R.drawable.style_linearburn, GPUImageLinearBurnBlendFilter.class),
            new BlendMode("Burn", "drawable://" + R.drawable.style_burn, GPUImageColorBurnBlendFilter.class),
            new BlendMode("Dodge", "drawable://" + R.drawable.style_dodge, GPUImageColorDodgeBlendFilter.class),
            new BlendMode("Screen", "drawable://" + R.drawable.style_source, GPUImageScreenBlendFilter.class),
            new BlendMode("Exclusion", "drawable://" + R.drawable.style_exclusion, GPUImageExclusionBlendFilter.class),
            new BlendMode("Difference", "drawable://" + R.drawable.style_difference, GPUImageDifferenceBlendFilter.class),
            new BlendMode("Subtract", "drawable://" + R.drawable.style_subtract, GPUImageSubtractBlendFilter.class),
            new BlendMode("HardLight", "drawable://" + R.drawable.style_hardlight, GPUImageHardLightBlendFilter.class),
            new BlendMode("SoftLight", "drawable://" + R.drawable.style_softlight, GPUImageSoftLightBlendFilter.class),
            new BlendMode("Add", "drawable://" + R.drawable.style_add, GPUImageAddBlendFilter.class),
            new BlendMode("Divide", "drawable://" + R.drawable.style_divide, GPUImageDivideBlendFilter.class)
    };

    /**
     * Cell size handed to ThumbnailAdapter for every mode thumbnail.
     */
    public final int thumbWidth = 50;
    public final int thumbHeight = 50;
    /**
     * Receives mode and mix changes; set through setModeChangeListener.
     */
    public ModeChangeListener listener;

    /**
     * reUse is only stored and reported back by canReUse.
     */
    public BlendModeComposite(boolean reUse) {
        mReUse = reUse;
    }

    @Override
    public String[] GetAllCompositeModes() {
        // Names come out in array order, so position i here is mode index i.
        String[] result = new String[modes.length];
        for (int i = 0; i < modes.length; i++) {
            result[i] = modes[i].name;
        }
        return result;
    }

    @Override
    public void Hide(View parent) {
        // Acts only on a visible view: it is set INVISIBLE first, then handed to the slide-out
        // animation.
        if (parent != null && parent.getVisibility() == View.VISIBLE) {
            parent.setVisibility(View.INVISIBLE);
            SlideAnimations.slideOutAndHide(parent);
        }
    }


    public Context context;

    @Override
    public void Init(Context context) {
        // Stores the context for the views built in Show and picks the GPU or canvas path through
        // initGpuImage.
        this.context = context;
        initGpuImage();
    }

    public static class BlendMode {
        public String name;
        public String thumbUrl;
        /**
         * Filter parameters that travel to BlendFilterFactory inside the edit state.
         */
        public HashMap<String, String> parameters = new HashMap<>();

        public Class<? extends GPUImageTwoInputFilter> filterClass;

        public BlendMode(String name, String thumbUrl, Class<? extends GPUImageTwoInputFilter> filterClass) {
            this.name = name;
            this.thumbUrl = thumbUrl;
            this.filterClass = filterClass;
        }

        public ImageEditState toEditState() {
            ImageEditState result = new ImageEditState();
            result.ActionName = name;
            // Shares the mode's own map rather than a copy, so values put into result.parameters,
            // such as the slider's mix, stay on this BlendMode and appear in every later edit
            // state for it.
            result.parameters = parameters;
            result.ComponentId = "ImageEditComponent";
            result.ServiceId = "ITwoImageEffect";

            return result;
        }
    }

    /**
     * Parent that the slider and the mode recycler are added to; set by Show.
     */
    public RelativeLayout container;


    @Override
    public void SelectMode(ImageEditState state) {
        // Matches with TextUtils.equals, so a null ActionName matches nothing; with no match
        // selectedIndex keeps its previous value.
        if (state != null) {
            for (int i = 0; i < modes.length; i++) {
                if (TextUtils.equals(modes[i].name, state.ActionName)) {
                    selectedIndex = i;
                    break;
                }
            }

            modeAdapter.setSelectedIndex(selectedIndex);

            // Scrolls so that two items precede the selected one where possible, e.g. index 5
            // scrolls to position 3, while indexes 0 and 1 scroll to themselves.
            if (selectedIndex >= 2) {
                modeRecycler.scrollToPosition(selectedIndex - 2);
            } else {
                modeRecycler.scrollToPosition(selectedIndex);
            }
        } else {
            // A null state resets the index to the first mode but leaves the adapter's highlighted
            // item unchanged.
            selectedIndex = 0;
        }

        if (modeAdapter != null) {
            modeAdapter.notifyDataSetChanged();
        }


    }

    @Override
    public void Show(RelativeLayout parent) {
        // Stored before initSlider, which adds the slider to this parent.
        container = parent;
        // The slider is added first so that the recycler's BELOW rule on R.id.seek_bar_layout can
        // find it.
        initSlider();
        initModeRecycler(context);

        if (modeRecycler != null) {
            // The recycler is added and slid in only the first time; later calls keep the attached
            // view, and a recycler attached to a different parent is only logged.
            if (modeRecycler.getParent() == null) {
                container.addView(modeRecycler);
                SlideAnimations.slideInFromBottom(parent);

            } else if (modeRecycler.getParent() != parent) {
                AppLog.warn(logTag, "mRecycleView already added to container");
            }
        }
    }


    public void initSlider() {
        // Built once; later calls keep the existing slider and its listener.
        if (sliderLayout == null) {
            sliderLayout = LayoutInflater.from(context).inflate(R.layout.mask_slider_bar, null);
            sliderLayout.setId(R.id.seek_bar_layout);
            valueText = ((TextView) sliderLayout.findViewById(R.id.value));
            seekBar = (SeekBar) sliderLayout.findViewById(R.id.seekBar);
            // Progress 0 to 100 maps to a mix of 0.0 to 1.0.
            seekBar.setMax(100);
            nameText = ((TextView) sliderLayout.findViewById(R.id.name));

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (valueText != null) {
                        valueText.setText(String.format("%d", progress));
                    }

                    // Also fires when updateSliderState calls setProgress with a new value, not
                    // only on drags. The mix lands in the mode's shared parameter map, e.g.
                    // progress 50 gives "0.500000" through %f in the default locale.
                    ImageEditState edit = modes[selectedIndex].toEditState();
                    edit.parameters.put("mix", String.format("%f", seekBar.getProgress() / 100.0f));

                    listener.onStateChanged(edit);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // 44 dp tall and hidden until the Alpha mode is picked.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DeviceUtils.dipToPixels(context, 44.0f));
            sliderLayout.setLayoutParams(layoutParams);
            sliderLayout.setVisibility(View.INVISIBLE);

            container.addView(sliderLayout);
        }
    }

    public TextView valueText, nameText;
    public SeekBar seekBar;
    public View sliderLayout;

    public void updateSliderState(ImageEditState edit) {
        // Modes other than Alpha reset the slider to 100 while it is hidden.
        float mixPercentage = 1.0f;

        // Index 2 is Alpha in the modes array; its slider starts at half, so the bar and label
        // read 50.
        if (selectedIndex == 2) {
            mixPercentage = 0.5f;
            sliderLayout.setVisibility(View.VISIBLE);
            SlideAnimations.slideInFromBottom(sliderLayout);
        } else {
            Hide(sliderLayout);
        }

        nameText.setText(edit.ActionName);
        // setProgress calls onProgressChanged only when the value differs, and that call sends a
        // mix state to the listener.
        seekBar.setProgress((int) (mixPercentage * 100));
        valueText.setText(String.format("%d", ((int) (mixPercentage * 100))));

    }


    /**
     * -1 until a mode is picked or SelectMode runs; indexes the modes array.
     */
    public int selectedIndex = -1;


    /**
     * Needs setBitmap to have filled baseBitmap and overlayBitmap first. Both are recycled and
     * cleared after the draw, so each setBitmap serves only one composite. Returns false when the
     * draw failed.
     */
    public boolean compositeWithMode(Bitmap out, int modeIndex, ImageEditState edit) {
        try {
            if (plainBlend) {
                drawWithoutGpu(out, modes[modeIndex].name);
            } else {
            Preconditions.checkArgument(gpuImage != null, "GPUImage is not initiliazed");

            // The filter is built from the mode index, its BlendMode and the edit's parameters
            // such as mix; the overlay becomes the filter's second input, the base the main image,
            // and the filtered result is drawn at the top-left of out.
            GPUImageTwoInputFilter gpuImageFilter = BlendFilterFactory.createFilter(modeIndex, modes[modeIndex], edit.parameters);
            gpuImage.setFilter(gpuImageFilter);

            gpuImageFilter.setBitmap(overlayBitmap);
            gpuImage.setImage(baseBitmap);

            new Canvas(out).drawBitmap(gpuImage.getBitmapWithFilterApplied(), 0, 0, null);
            }

            return true;
        } catch (Exception exp) {
            // Any failure, including the GPUImage precondition, is logged with the mode name and
            // reported as false instead of thrown.
            AppLog.error(logTag, "Failed to composite with mode:%s", modes[modeIndex].name);
            AppLog.errorWithThrowable(logTag, exp);
            return false;
        } finally {
            // Runs on success and failure alike.
            if (baseBitmap != null) {
                baseBitmap.recycle();
                baseBitmap = null;
            }
            if (overlayBitmap != null) {
                overlayBitmap.recycle();
                overlayBitmap = null;
            }
        }

    }


    public boolean mReUse;

    @Override
    public boolean canReUse() {
        return mReUse;
    }

    /**
     * Exact, case-sensitive name match; an unknown or null name gives -1, which both opTwoBitmap
     * forms treat as nothing to do.
     */
    public int indexOfMode(String actionName) {
        for (int i = 0; i < modes.length; i++) {
            if (modes[i].name.equals(actionName)) {
                return i;
            }
        }

        return -1;
    }

    public GPUImage gpuImage;

    /**
     * True on a host without OpenGL ES 2.0, where GPUImage can't run: the modes are then blended on
     * the canvas by drawWithoutGpu.
     */
    public boolean plainBlend;

    public void initGpuImage() {
        // reqGlEsVersion keeps the major version in the high 16 bits, so 0x20000 is ES 2.0. Below
        // it gpuImage stays null, which makes each opTwoBitmap call run this check again.
        plainBlend = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo().reqGlEsVersion < 0x20000;
        if (!plainBlend) {
            gpuImage = new GPUImage(context);
        }
    }

    /**
     * The two-input filter's blend done on the canvas: the overlay stretched over the base with the
     * Android blend mode of the same name (Shadow multiplies, Burn/Dodge are the colour ones, Add
     * sums); modes Android lacks draw the overlay over the base.
     */
    public void drawWithoutGpu(Bitmap out, String modeName) {
        // Renames the modes whose names differ from Android's, e.g. Shadow becomes Multiply; the
        // loop then compares with underscores removed and case ignored, so HardLight matches
        // HARD_LIGHT.
        String name = modeName.equals("Shadow") ? "Multiply" : modeName.equals("Burn") ? "ColorBurn"
                : modeName.equals("Dodge") ? "ColorDodge" : modeName.equals("Add") ? "Plus" : modeName;
        android.graphics.BlendMode blend = android.graphics.BlendMode.SRC_OVER;
        for (android.graphics.BlendMode m : android.graphics.BlendMode.values()) {
            if (m.name().replace("_", "").equalsIgnoreCase(name)) {
                blend = m;
            }
        }
        Canvas canvas = new Canvas(out);
        // The base is drawn unscaled at the origin, while the overlay is stretched to the base's
        // full size.
        canvas.drawBitmap(baseBitmap, 0, 0, null);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setBlendMode(blend);
        canvas.drawBitmap(overlayBitmap, null, new Rect(0, 0, baseBitmap.getWidth(), baseBitmap.getHeight()), paint);
    }

    /**
     * Built once; later Show calls reuse the same recycler and adapter.
     */
    public void initModeRecycler(Context context) {
        if (modeRecycler == null) {
            modeRecycler = new RecyclerView(context);
            LinearLayoutManager buttonsLayoutManaget = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            modeRecycler.setLayoutManager(buttonsLayoutManaget);

            List<ThumbnailAdapter.ThumbnailItem> modeNames = new ArrayList<>(modes.length);

            for (int i = 0; i < modes.length; i++) {
                modeNames.add(new ThumbnailAdapter.ThumbnailItem(modes[i].thumbUrl, modes[i].name, null));
            }

            modeAdapter = new ThumbnailAdapter(context, modeNames, thumbWidth, thumbHeight);

            modeRecycler.setAdapter(modeAdapter);

            // 70 units converted to pixels, pinned to the container's bottom under the slider.
            int recyclerHeight = DeviceUtils2.toPixels(70, context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, recyclerHeight);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.seek_bar_layout);

            modeRecycler.setLayoutParams(layoutParams);
            modeAdapter.setItemSelectListener(new ItemSelectListener() {
                @Override
                public void accept(int index) {
                    // Stores the pick before the slider update; that update may send a mix state
                    // through onProgressChanged before this plain mode state reaches the listener.
                    selectedIndex = index;

                    ImageEditState editState = modes[index].toEditState();
                    updateSliderState(editState);

                    if (listener != null) {
                        listener.onStateChanged(editState);
                    }
                }
            });
        }
    }

    /**
     * Working copies filled by setBitmap and recycled by compositeWithMode, so both are null
     * between composites.
     */
    public Bitmap baseBitmap;
    public Bitmap overlayBitmap;

    // Pads both bitmaps by one transparent column when their width is odd; returns true if either was padded.
    public boolean padToEvenWidth() {
        // tmp and tmp1 are non-null only when their bitmap was replaced, which decides the return
        // value.
        Bitmap tmp, tmp1 = null;
        // E.g. a 41-pixel-wide base becomes 42 wide with the original at the left and a
        // transparent last column, and the old bitmap is recycled.
        if (baseBitmap.getWidth() % 2 == 1) {
            tmp = Bitmap.createBitmap(baseBitmap.getWidth() + 1, baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            tmp.eraseColor(Color.TRANSPARENT);
            new Canvas(tmp).drawBitmap(baseBitmap, 0, 0, null);
            baseBitmap.recycle();
            baseBitmap = tmp;
        } else {
            tmp = null;
        }

        if (overlayBitmap.getWidth() % 2 == 1) {
            tmp1 = Bitmap.createBitmap(overlayBitmap.getWidth() + 1, overlayBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            tmp1.eraseColor(Color.TRANSPARENT);
            new Canvas(tmp1).drawBitmap(overlayBitmap, 0, 0, null);
            overlayBitmap.recycle();
            overlayBitmap = tmp1;
        }

        if (tmp != null || tmp1 != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public ImageEditState getDefualtMode() {
        // The first entry, Normal, is the default.
        return modes[0].toEditState();
    }

    @Override
    public Bitmap opTwoBitmap(Context context, Bitmap first, Bitmap second, Rect posInFisrt, ImageEditState edit) {
        // Re-stores the context so initGpuImage can run here even without Init.
        this.context = context;

        if (gpuImage == null) {
            initGpuImage();
        }
        int modeIndex = indexOfMode(edit.ActionName);

        if (modeIndex < 0) {
            return null;
        }

        setBitmap(first, second, posInFisrt);
        // Read before padding, since only the base width sets the result size; the overlay's
        // padding needs no undoing.
        boolean needsClip = baseBitmap.getWidth() % 2 == 1;
        padToEvenWidth();

        // Sized from the padded base, so its width is even.
        Bitmap result = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // On failure the result is released and null returned; base and overlay are already
        // recycled by compositeWithMode.
        if (!compositeWithMode(result, modeIndex, edit)) {
            result.recycle();
            return null;
        }

        // Drop the padding column added for an odd width
        if (result != null && needsClip) {
            // Copies all but the last column, e.g. 42 wide back to 41, undoing the base padding.
            int targetWidth = result.getWidth() - 1;
            Bitmap sour = Bitmap.createBitmap(targetWidth, result.getHeight(), Bitmap.Config.ARGB_8888);
            sour.eraseColor(Color.TRANSPARENT);

            new Canvas(sour).drawBitmap(result, new Rect(0, 0, targetWidth, sour.getHeight()),
                    new Rect(0, 0, targetWidth, sour.getHeight()), null);
            result.recycle();
            result = sour;
        }

        return result;

    }

    @Override
    public String serviceID() {
        return "IImageComposite";
    }

    @Override
    public void setBitmap(Bitmap first, Bitmap second, Rect posInFisrt) {
        // Both bitmaps are required, and a posInFisrt outside first fails before anything is
        // allocated.
        Preconditions.checkArgument(first != null && second != null, "first and second must not be null");

        Rect baseBound = new Rect(0, 0, first.getWidth(), first.getHeight());
        // intersect shrinks baseBound in place to the part of posInFisrt inside first and returns
        // false when they don't overlap.
        Preconditions.checkState(baseBound.intersect(posInFisrt), "invalid posInFirst,not in first bitmap");

        // E.g. a 100x80 first and a posInFisrt of (20,10)-(60,50) give a 40x40 base copied from
        // that region.
        Rect baseBoundInter = new Rect(baseBound.left, baseBound.top, baseBound.right, baseBound.bottom);
        baseBitmap = BitmapPool.obtainArgb8888(baseBoundInter.width(), baseBoundInter.height());
        Canvas canvas = new Canvas(baseBitmap);
        // Turns on anti-alias and bitmap filtering for every draw on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        canvas.drawBitmap(first, baseBoundInter, new RectF(0, 0, baseBoundInter.width(), baseBoundInter.height()), BitmapUtils.nearestPaint);

        // Moves the crop into the overlay's coordinates, with second's top-left placed at
        // posInFisrt's top-left; in the example the crop becomes (0,0)-(40,40), and a 30x50 second
        // then yields a 30x40 overlay.
        baseBound.offset(-posInFisrt.left, -posInFisrt.top);
        Rect overlayBoundInter = new Rect(0, 0, second.getWidth(), second.getHeight());
        Preconditions.checkArgument(overlayBoundInter.intersect(baseBound), "invalid posInFirst, not in second bitmap");

        overlayBitmap = Bitmap.createBitmap(overlayBoundInter.width(), overlayBoundInter.height(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(overlayBitmap);
        Paint secondPaint = new Paint();
        secondPaint.setAntiAlias(true);
        secondPaint.setFilterBitmap(true);

        // Only the part of second inside the crop is drawn, at its own scale.
        canvas.drawBitmap(second, overlayBoundInter, new Rect(0, 0, overlayBoundInter.width(), overlayBoundInter.height()), secondPaint);
    }

    @Override
    public void setModeChangeListener(ModeChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void opTwoBitmap(Context context, Bitmap target, Bitmap first, Bitmap second, Rect posInFirst, ImageEditState state) {
        this.context = context;

        if (gpuImage == null) {
            initGpuImage();
        }
        int modeIndex = indexOfMode(state.ActionName);

        if (modeIndex < 0) {
            return;
        }

        setBitmap(first, second, posInFirst);
        // Draws straight into target with no odd-width padding; an unknown mode name returns
        // earlier and leaves target untouched.
        compositeWithMode(target, modeIndex, state);
    }
}
