/*
 * Builds the output settings panel of an image editor, covering the output width and height with
 * an optional locked aspect ratio, preset proportions and a scale-type toggle. It also sets a
 * background made from a solid color, a two-color gradient with an angle, or a stripe image plus a
 * blur amount. The constructor stores the source and starting sizes. setupViews then inflates the
 * layout, initViews wires the buttons and presets, and setupEditListeners wires the two size
 * inputs, in that order, because each step uses views or fields the previous one prepared. The
 * color, gradient and stripes panels are inflated on first request and reused afterwards. User
 * size changes go through the preset buttons, setProportion or applyEditedSize, which share width,
 * height, ratio and the base sizes, and every result is reported through the listener interfaces
 * at the end of the class rather than applied here.
 */
package layout.maker.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.ui.ViewStack;

import app.album.ImagePickerKt;

import app.lorrelin.MySetting;

import callback.ResultCallback;

import com.elrirel.R;
import com.elrirel.data.MySize;
import com.elrirel.data.maker_entity.FontStripesItem;
import com.elrirel.data.maker_entity.ItemIsStringOrVideo;
import com.elrirel.mode.MyImageManage;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.CancelFlag;
import com.elrirel.utils.ColorPickerView;
import com.elrirel.utils.DeviceUtils;
import com.elrirel.utils.DeviceUtils2;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.List;

import layout.common.BackEditText;
import layout.maker.SwatchAdapter;
import layout.maker.ColorPickerSeekBar;
import layout.maker.myseekbar.MySeekBar;
import layout.maker.myseekbar.MySeekBar2;

import model.EditHost;

// 输出图片设置，包括缩放类型， 输出大小， 边缘策略， 模糊等
public class MyEditOutSetLayout extends FrameLayout implements ViewStack.ViewPage {
    /**
     * Supplies the fragment container id and activity for the picture picker opened from the
     * stripes panel.
     */
    public EditHost host;
    /**
     * Starts true to match the lock button, which initViews also marks selected; while true,
     * editing one side derives the other from ratio.
     */
    public boolean lockProportion = true;
    /**
     * Size of the source image; the Original preset restores it and updateProportionSelection
     * compares against it.
     */
    public int originWidth;
    public int originHeight;
    /**
     * Current output size, kept in step with the two edit fields and reported through
     * sizeChangeListener.
     */
    public int width;
    /**
     * Anchor sides for setProportion, which keeps baseWidth when narrowing the ratio and
     * baseHeight when widening it; applyEditedSize and the Original button reset them to the new
     * size.
     */
    public int baseWidth;
    public int height;
    public int baseHeight;
    public float originRatio;
    /**
     * Current width over height, used to pick the highlighted preset and to derive the locked side
     * when one side is edited.
     */
    public float ratio;
    public OnSizeChangeListener sizeChangeListener;
    public OnScaleTypeChangeListener scaleTypeListener;
    public ColorPickerView.ColorChangeListener colorChangeListener;
    public OnGradualChangeListener gradualListener;
    public OnVagueChangeListener vagueListener;
    public View colorLayout;
    public View gradualLayout;
    public View stripesLayout;
    public OnStrawClickListener strawListener;
    public TextStripesAdapter.OnItemClickListener stripesFinishListener;
    /**
     * Last swatch color; it stays 0 until a swatch is picked and is resent whenever solid-color
     * mode is switched on.
     */
    public int selectedColor;
    /**
     * Gap between the root view height and the visible window frame at or below which the soft
     * keyboard counts as closed.
     */
    public int minKeyboardHeight = 100;
    public BackEditText widthEdit;
    public BackEditText heightEdit;
    public TextView proportionOriginal;
    public TextView proportion1to1;
    public TextView proportion2to3;
    public TextView proportion3to2;
    public TextView proportion3to4;
    public TextView proportion4to3;

    /**
     * Preview of the chosen solid color, repainted on each swatch pick.
     */
    public ImageView colorButton;

    /**
     * Gradient end colors in ARGB, opaque white and opaque black by default; the gradient panel's
     * color bar edits whichever end swatch is selected.
     */
    public int startColor = 0xffffffff;
    public int endColor = 0xff000000;
    /**
     * Gradient angle in degrees, from -180 to 180 as set by the rotate bar; 0 matches the bar's
     * centered start.
     */
    public float gradualAngle = 0;
    /**
     * Created by showStripesPanel and null until that panel is first shown, which the stripes tab
     * checks.
     */
    public TextStripesAdapter stripesAdapter;
    /**
     * Blur amount, the stripes panel seek bar progress scaled by vagueMax and truncated.
     */
    public int vagueValue;
    public int vagueMax = 100;

    /**
     * Stores the source size and the starting output size, which also becomes the base for
     * proportion changes, then derives both ratios before building the views so the edit fields
     * show the starting numbers. For a 1200x900 source, originRatio is 1200 / 900 = 1.3333.
     */
    public MyEditOutSetLayout(@NonNull Context context, EditHost host, int width, int height, MySize originSize) {
        super(context);
        originWidth = originSize.width;
        originHeight = originSize.height;
        baseWidth = this.width = width;
        baseHeight = this.height = height;
        this.host = host;
        originRatio = 1.0F * originWidth / originHeight;
        ratio = 1.0F * this.width / this.height;
        setupViews();
    }

    /**
     * Builds the same views without a host or sizes, so the size fields keep their zero defaults
     * and the inputs show 0.
     */
    public MyEditOutSetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public MyEditOutSetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    /**
     * Inflation must come first because initViews looks up the child views, and setupEditListeners
     * needs the edit fields that initViews assigns.
     */
    private void setupViews() {
        View.inflate(getContext(), R.layout.emoji_editor_outsetting_view, this);
        initViews();
        setupEditListeners();
    }

    /**
     * Shows the solid-color panel, inflating it only on the first call; later calls just make the
     * existing panel visible and raise it above the other children so it covers the settings.
     */
    public void showColorPanel() {
        if (colorLayout != null) {
            colorLayout.setVisibility(VISIBLE);
            colorLayout.bringToFront();
            return;
        }
        // Inflated without a parent and then added to this FrameLayout, so the panel is laid over
        // the settings views.
        colorLayout = View.inflate(getContext(), R.layout.output_color_choose_layout, null);
        addView(colorLayout);
        colorLayout.bringToFront();
        ImageView hideButton = colorLayout.findViewById(R.id.hide_bt);
        hideButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                colorLayout.setVisibility(GONE);
            }
        });
        RecyclerView recyclerView = colorLayout.findViewById(R.id.color_recyclerView);
        // Two rows of swatches scrolling sideways, each sized to a seventh of the screen width.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL));
        int shape = DeviceUtils2.toPixels(10,getContext());
        int width = BitmapUtils.getScreenSize(getContext()).width;
        final SwatchAdapter adapter =
                new SwatchAdapter(getContext(), MySetting.getInstance().getColorPalette(getContext()), width / 7,shape, true, false);
        recyclerView.setAdapter(adapter);
        // A swatch pick updates the preview button and sends start, changed and preview to the
        // listener in that order, the same sequence used when solid-color mode is switched on.
        adapter.setClickListener(new SwatchAdapter.OnSwatchClickListener() {
            @Override
            public void onSwatchClicked(int i, int index) {
                // the first swatch is the straw picker
                if (index == 0) {
                    if (strawListener != null) {
                        strawListener.onStrawClick();
                    }
                } else {
                    selectedColor = i;
                    colorButton.setBackgroundColor(selectedColor);
                    if (colorChangeListener != null) {
                        colorChangeListener.onColorStart();
                        colorChangeListener.onColorChanged(selectedColor);
                        colorChangeListener.onColorPreview(selectedColor);
                    }
                }
            }
        });
        ColorPickerSeekBar colorPickerSeekBar = colorLayout.findViewById(R.id.color_bar);
        // The continuous color bar forwards its events straight to colorChangeListener without
        // touching selectedColor or the color button.
        colorPickerSeekBar.setmListener(new ColorPickerView.ColorChangeListener() {
            @Override
            public void onColorStart() {
                if (colorChangeListener != null) {
                    colorChangeListener.onColorStart();
                }
            }

            @Override
            public void onColorPreview(int color) {
                if (colorChangeListener != null) {
                    colorChangeListener.onColorPreview(color);
                }
            }


            @Override
            public void onColorChanged(int color) {
                if (colorChangeListener != null) {
                    colorChangeListener.onColorChanged(color);
                }
            }

        });
    }

    /**
     * Shows the gradient panel, building it on first use; the start swatch begins selected, so
     * color bar changes edit startColor until the end swatch is tapped.
     */
    public void showGradualPanel() {
        if (gradualLayout != null) {
            gradualLayout.setVisibility(VISIBLE);
            gradualLayout.bringToFront();
            return;
        }
        gradualLayout = View.inflate(getContext(), R.layout.output_gradual_layout, null);
        addView(gradualLayout);
        gradualLayout.bringToFront();
        ImageView hideButton = gradualLayout.findViewById(R.id.hide_bt);
        hideButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gradualLayout.setVisibility(GONE);
            }
        });
        final FrameLayout startColorLy = gradualLayout.findViewById(R.id.start_color_ly);
        final FrameLayout endColorLy = gradualLayout.findViewById(R.id.end_color_ly);
        final ImageView startColorView = gradualLayout.findViewById(R.id.start_color);
        final ImageView endColorView = gradualLayout.findViewById(R.id.end_color);
        startColorLy.setSelected(true);
        startColorView.setBackgroundColor(startColor);
        endColorView.setBackgroundColor(endColor);
        // Tapping a swatch only moves the selection frame; the color bar callbacks read that
        // selection to decide which end to change.
        startColorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startColorLy.setSelected(true);
                endColorLy.setSelected(false);
            }
        });
        endColorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startColorLy.setSelected(false);
                endColorLy.setSelected(true);
            }
        });

        MySeekBar2 rotateSeekBar = gradualLayout.findViewById(R.id.rotate_seekbar);
        rotateSeekBar.setBarHeight(1);
        // Centered progress 0.5 gives an angle of (0.5 - 0.5) * 360 = 0, matching the initial
        // gradualAngle.
        rotateSeekBar.setProgress(0.5F, false);
        rotateSeekBar.setListener(new MySeekBar2.SeekBarListener() {
            @Override
            public void onStartTracking() {
            }

            @Override
            public void onStopTracking(float progress) {
                // Maps progress 0..1 onto -180..180 degrees; for example 0.75 gives 0.25 * 360 =
                // 90.
                gradualAngle = (progress - 0.5F) * 360;
                if (gradualListener != null) {
                    gradualListener.onGradualChanged(new int[]{startColor, endColor}, gradualAngle);
                }
            }

            @Override
            public void onProgressChanged(float progress) {
                // Dragging reports each new angle with a fresh array of the current colors, the
                // same as on release.
                gradualAngle = (progress - 0.5F) * 360;
                if (gradualListener != null) {
                    gradualListener.onGradualChanged(new int[]{startColor, endColor}, gradualAngle);
                }
            }
        });


        ColorPickerSeekBar colorPickerSeekBar = gradualLayout.findViewById(R.id.color_bar);
        // Color bar events update whichever end swatch is selected and resend both colors with the
        // current angle to gradualListener, while the start of a drag maps to onGradualStart.
        colorPickerSeekBar.setmListener(new ColorPickerView.ColorChangeListener() {
            @Override
            public void onColorStart() {
                if (gradualListener != null) {
                    gradualListener.onGradualStart();
                }
            }

            @Override
            public void onColorPreview(int color) {
                if (startColorView.isSelected()) {
                    startColor = color;
                    startColorView.setBackgroundColor(color);
                } else if (endColorView.isSelected()) {
                    endColor = color;
                    endColorView.setBackgroundColor(color);

                }
                if (gradualListener != null) {
                    gradualListener.onGradualChanged(new int[]{startColor, endColor}, gradualAngle);
                }
            }

            @Override
            public void onColorChanged(int color) {
                if (startColorView.isSelected()) {
                    startColor = color;
                    startColorView.setBackgroundColor(color);
                } else if (endColorView.isSelected()) {
                    endColor = color;
                    endColorView.setBackgroundColor(color);
                }
                if (gradualListener != null) {
                    gradualListener.onGradualPreview(new int[]{startColor, endColor}, gradualAngle);
                }
            }

        });
    }

    /**
     * Shows the stripes panel, building it on first use with a blur seek bar and a single
     * horizontal row of stripe images taken from MyEditTextLayout's static list.
     */
    public void showStripesPanel() {
        if (stripesLayout != null) {
            stripesLayout.setVisibility(VISIBLE);
            stripesLayout.bringToFront();
            return;
        }
        stripesLayout = View.inflate(getContext(), R.layout.output_stripes_layout, null);
        addView(stripesLayout);
        stripesLayout.bringToFront();
        ImageView hideButton = stripesLayout.findViewById(R.id.hide_bt);
        hideButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stripesLayout.setVisibility(GONE);
            }
        });
        // Shows the current blur number while dragging.
        final TextView seekbarValue = stripesLayout.findViewById(R.id.seekbar_value);

        MySeekBar seekBar = stripesLayout.findViewById(R.id.vague_seekbar);
        seekBar.setLeftColor(Color.WHITE);
        seekBar.setRightColor(Color.GRAY);
        seekBar.setListener(new MySeekBar.ProgressListener() {
            @Override
            public void onStartTracking() {
                if (vagueListener != null) {
                    vagueListener.onVagueStart();
                }
            }

            @Override
            public void onStopTracking(float progress) {
                // Release reports the final blur; for example progress 0.374 with vagueMax 100
                // gives (int) 37.4 = 37.
                int value = (int) (vagueMax * progress);
                vagueValue = value;
                if (vagueListener != null) {
                    vagueListener.onVagueStop(value);
                }
            }

            @Override
            public void onProgressChanged(float progress) {
                // While dragging, the label and vagueValue follow the bar and each step is sent
                // through onVagueChanged.
                int value = (int) (vagueMax * progress);
                seekbarValue.setText(value + "");
                vagueValue = value;
                if (vagueListener != null) {
                    vagueListener.onVagueChanged(vagueValue);
                }
            }
        });

        RecyclerView recyclerView1 = stripesLayout.findViewById(R.id.stripes_body);
        recyclerView1.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        List<FontStripesItem> items = MyEditTextLayout.getStaticStripesList();
        stripesAdapter = new TextStripesAdapter(getContext(), items, false);
        recyclerView1.setAdapter(stripesAdapter);
        // The add entry opens the picture picker in the host's fragment container, and only the
        // first picked item is used.
        stripesAdapter.setAddClickListener(new TextStripesAdapter.OnAddClickListener() {
            @Override
            public void onAddClick() {
                ImagePickerKt.showPicturePicker(host.getFragmentContainerId(), host.getActivity(), getContext().getString(R.string.choosepic), new ResultCallback<List<ItemIsStringOrVideo>>() {
                    @Override
                    public void onResult(List<ItemIsStringOrVideo> paths) {
                        if (paths != null && paths.size() > 0) {
                            String item = paths.get(0).getmUrl();
                            // An empty url is logged and otherwise ignored.
                            if (TextUtils.isEmpty(item)) {
                                AppLog.error("EditoutSetlayout", "url is empyt");
                            } else {
                                // remote images are downloaded to a local file first
                                ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(item);
                                if (scheme == ImageDownloader.Scheme.HTTP || scheme == ImageDownloader.Scheme.HTTPS) {
                                    // The downloaded file path is added once loading finishes, and
                                    // a failed load adds nothing.
                                    MyImageManage.getInstance().loadImageWithListener(item, CancelFlag.DEFAULT, new MyImageManage.ImageLoadListener() {
                                        @Override
                                        public void onProgress(String imageUri, float progress) {
                                        }

                                        @Override
                                        public void onFinish(String imageUri, String targetFile, Drawable drawable) {
                                            addStripeItem(targetFile);
                                        }

                                        @Override
                                        public void onFailed(String imageUri, Exception e, Drawable drawable) {
                                        }
                                    });
                                } else {
                                    // Items that are not HTTP or HTTPS, such as local paths, are
                                    // added as they are.
                                    addStripeItem(item);
                                }
                            }
                        }
                    }
                });
            }
        });

        // The finish listener is copied into the adapter only here, so
        // setOnStripesChooseFinishListener has to be called before this panel is first shown to
        // take effect.
        stripesAdapter.setItemClickListener(stripesFinishListener);

    }

    /**
     * Clears every preset button, then highlights at most one by comparing ratio with each preset
     * within 0.01. Original wins only when the size also equals the source size exactly, and the
     * rest are tried in the order 1:1, 2:3, 3:2, 3:4, 4:3. For example 1066x800 gives 1.3325,
     * within 0.0008 of 4/3, so 4:3 is highlighted; a ratio matching none leaves all unselected.
     */
    public void updateProportionSelection() {
        proportionOriginal.setSelected(false);
        proportion1to1.setSelected(false);
        proportion2to3.setSelected(false);
        proportion3to2.setSelected(false);
        proportion3to4.setSelected(false);
        proportion4to3.setSelected(false);
        if (Math.abs(originRatio - ratio) < 0.01 && width == originWidth && height == originHeight) {
            proportionOriginal.setSelected(true);
        } else if (Math.abs(1 - ratio) < 0.01) {
            proportion1to1.setSelected(true);
        } else if (Math.abs((float) 2 / 3 - ratio) < 0.01) {
            proportion2to3.setSelected(true);
        } else if (Math.abs((float) 3 / 2 - ratio) < 0.01) {
            proportion3to2.setSelected(true);
        } else if (Math.abs((float) 3 / 4 - ratio) < 0.01) {
            proportion3to4.setSelected(true);
        } else if (Math.abs((float) 4 / 3 - ratio) < 0.01) {
            proportion4to3.setSelected(true);
        }
    }

    /**
     * Applies a size set from outside by updating the fields and the highlighted preset, but it
     * leaves the base sizes alone and does not call sizeChangeListener.
     */
    public void setOutSize(int width, int height) {
        this.width = width;
        this.height = height;
        ratio = 1.0F * this.width / this.height;
        widthEdit.setText(this.width + "");
        heightEdit.setText(this.height + "");
        updateProportionSelection();
    }

    /**
     * Reshapes the output to a preset ratio while keeping one base side: narrowing keeps baseWidth
     * and derives the height, widening keeps baseHeight and derives the width, both truncated.
     * From an 800x800 base, 4:3 gives height 800 and width (int) (1.3333334 * 800) = 1066; from an
     * 800x600 base, 1:1 gives 800x800. The preset highlight is left to the calling buttons.
     */
    public void setProportion(final float value) {
        // A ratio already within 0.01 of the request changes nothing and sends no event.
        if (Math.abs(value - ratio) < 0.01) {
            return;
        }
        if (ratio > value) {
            width = baseWidth;
            height = (int) (width / value);
        } else {
            height = baseHeight;
            width = (int) (value * height);
        }
        ratio = value;
        // The result is bounded by BitmapUtils.shrinkSize against 1600x1600 and enlargeSize
        // against 10x10, the same bounds applyEditedSize clamps typed values to; the base sizes
        // are not updated, so repeated preset switches stay anchored to the last typed or original
        // size.
        MySize size = BitmapUtils.shrinkSize(new MySize(width, height), 1600, 1600);
        size = BitmapUtils.enlargeSize(size, 10, 10);
        width = size.width;
        height = size.height;
        widthEdit.setText(width + "");
        heightEdit.setText(height + "");
        if (sizeChangeListener != null) {
            sizeChangeListener.onSizeChanged(width, height);
        }
    }

    /**
     * Looks up the controls and wires the scale toggle, the ratio lock, the background mode tabs
     * and the proportion presets; only one mode tab is selected at a time, and every tap on a tab
     * opens its panel.
     */
    public void initViews() {
        final ImageView scaleButton = findViewById(R.id.full_screen_bt);
        scaleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state before toggling picks the type: an unselected button switches to
                // CENTER_CROP and a selected one back to FIT_CENTER.
                boolean scaleSelected = scaleButton.isSelected();
                scaleButton.setSelected(!scaleSelected);
                ImageView.ScaleType scaleType = scaleSelected ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP;
                if (null != scaleTypeListener) {
                    scaleTypeListener.onScaleTypeChanged(scaleType);
                }
            }
        });
        widthEdit = findViewById(R.id.width_editview);
        heightEdit = findViewById(R.id.height_editview);
        // Shows the constructor's size, which is 0 with the attribute constructors.
        widthEdit.setText(width + "");
        heightEdit.setText(height + "");

        //锁图标
        final ImageView lockButton = findViewById(R.id.proportion_lock_bt);
        lockButton.setSelected(true);
        lockButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flips the flag and keeps the current ratio, so re-locking reuses whatever
                // ratio the last edit left.
                lockProportion = !lockProportion;
                lockButton.setSelected(lockProportion);
            }
        });

        //比例图标
        proportionOriginal = findViewById(R.id.proportion_original);
        proportion1to1 = findViewById(R.id.proportion_1_1);
        proportion2to3 = findViewById(R.id.proportion_2_3);
        proportion3to2 = findViewById(R.id.proportion_3_2);
        proportion3to4 = findViewById(R.id.proportion_3_4);
        proportion4to3 = findViewById(R.id.proportion_4_3);

        final LinearLayout colorLy = findViewById(R.id.color_ly);//常规颜色
        colorButton = findViewById(R.id.color_bt);
        final LinearLayout gradualLy = findViewById(R.id.gradual_ly);//渐变
        final LinearLayout stripesLy = findViewById(R.id.stripes_ly);
        // Each tap shows the panel, but selectedColor is only resent when switching in from
        // another mode, using the same three calls as a swatch pick.
        colorLy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPanel();
                if (!colorLy.isSelected()) {
                    if (colorChangeListener != null) {
                        colorChangeListener.onColorStart();
                        colorChangeListener.onColorChanged(selectedColor);
                        colorChangeListener.onColorPreview(selectedColor);
                    }
                    colorLy.setSelected(true);
                    gradualLy.setSelected(false);
                    stripesLy.setSelected(false);
                }
            }
        });

        // Switching to gradient mode resends the stored colors and angle as start, preview, then
        // changed, so the result matches what the panel shows.
        gradualLy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showGradualPanel();
                if (!gradualLy.isSelected()) {
                    int[] colors = new int[]{startColor, endColor};
                    if (gradualListener != null) {
                        gradualListener.onGradualStart();
                        gradualListener.onGradualPreview(colors, gradualAngle);
                        gradualListener.onGradualChanged(colors, gradualAngle);
                    }
                    colorLy.setSelected(false);
                    gradualLy.setSelected(true);
                    stripesLy.setSelected(false);
                }
            }
        });

        // Unlike the other tabs, this one replays the adapter's selected stripe on every tap once
        // the panel has created the adapter.
        stripesLy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showStripesPanel();
                if (stripesLy != null) {
                    if (stripesAdapter != null) {
                        stripesAdapter.onItemClicked(stripesAdapter.selectedPosition);
                    }
                    colorLy.setSelected(false);
                    gradualLy.setSelected(false);
                    stripesLy.setSelected(true);
                }
            }
        });

        // Restores the source size exactly, without the 10..1600 bounds, makes it the new base for
        // presets and reports it; tapping it while already selected does nothing.
        proportionOriginal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!proportionOriginal.isSelected()) {
                    proportionOriginal.setSelected(true);
                    proportion1to1.setSelected(false);
                    proportion2to3.setSelected(false);
                    proportion3to2.setSelected(false);
                    proportion3to4.setSelected(false);
                    proportion4to3.setSelected(false);
                    ratio = originRatio;
                    width = originWidth;
                    baseWidth = width;
                    height = originHeight;
                    baseHeight = height;

                    widthEdit.setText(width + "");
                    heightEdit.setText(height + "");
                    if (sizeChangeListener != null) {
                        sizeChangeListener.onSizeChanged(width, height);
                    }
                }
            }
        });


        // Each preset ignores a repeat tap, highlights itself, then lets setProportion resize and
        // report.
        proportion1to1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (proportion1to1.isSelected()) {
                    return;
                }
                proportionOriginal.setSelected(false);
                proportion1to1.setSelected(true);
                proportion2to3.setSelected(false);
                proportion3to2.setSelected(false);
                proportion3to4.setSelected(false);
                proportion4to3.setSelected(false);
                setProportion(1F);
            }
        });

        proportion2to3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (proportion2to3.isSelected()) {
                    return;
                }
                proportionOriginal.setSelected(false);
                proportion1to1.setSelected(false);
                proportion2to3.setSelected(true);
                proportion3to2.setSelected(false);
                proportion3to4.setSelected(false);
                proportion4to3.setSelected(false);
                setProportion((float) 2 / 3);
            }
        });

        proportion3to2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (proportion3to2.isSelected()) {
                    return;
                }
                proportionOriginal.setSelected(false);
                proportion1to1.setSelected(false);
                proportion2to3.setSelected(false);
                proportion3to2.setSelected(true);
                proportion3to4.setSelected(false);
                proportion4to3.setSelected(false);
                setProportion((float) 3 / 2);
            }
        });

        proportion3to4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (proportion3to4.isSelected()) {
                    return;
                }
                proportionOriginal.setSelected(false);
                proportion1to1.setSelected(false);
                proportion2to3.setSelected(false);
                proportion3to2.setSelected(false);
                proportion3to4.setSelected(true);
                proportion4to3.setSelected(false);
                setProportion((float) 3 / 4);
            }
        });

        proportion4to3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (proportion4to3.isSelected()) {
                    return;
                }
                proportionOriginal.setSelected(false);
                proportion1to1.setSelected(false);
                proportion2to3.setSelected(false);
                proportion3to2.setSelected(false);
                proportion3to4.setSelected(false);
                proportion4to3.setSelected(true);
                setProportion((float) 4 / 3);
            }
        });

    }

    /**
     * Commits a typed size whenever an edit field loses focus. The done action, the back key and
     * the keyboard closing all clear focus, so each way of leaving an input ends in
     * applyEditedSize.
     */
    public void setupEditListeners() {
        final LinearLayout fragmentLayout = findViewById(R.id.fragment_ly);
        fragmentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // once the soft keyboard is hidden, drop focus from the size inputs
                Rect r = new Rect();
                fragmentLayout.getWindowVisibleDisplayFrame(r);
                // The root view height minus the visible frame height approximates the keyboard
                // height, and a gap at or below minKeyboardHeight counts as closed.
                int heightDiff = fragmentLayout.getRootView().getHeight() - (r.bottom - r.top);
                if (heightDiff <= minKeyboardHeight) {
                    widthEdit.clearFocus();
                    heightEdit.clearFocus();
                }
            }
        });
        widthEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Clearing focus here triggers the focus listener below, which applies the size.
                widthEdit.clearFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && imm.isActive()) {
                    imm.hideSoftInputFromWindow(getWindowToken(), 0);
                }
                return true;
            }
        });
        // Shows a done key so the editor action above fires when the user confirms.
        widthEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The back key clears focus, which commits the value the same way as the done key.
        widthEdit.setBackListener(new BackEditText.BackKeyListener() {
            @Override
            public void onBackKey(TextView editView) {
                widthEdit.clearFocus();
            }
        });
        heightEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                heightEdit.clearFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && imm.isActive()) {
                    imm.hideSoftInputFromWindow(getWindowToken(), 0);
                }
                return true;
            }
        });
        heightEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        heightEdit.setBackListener(new BackEditText.BackKeyListener() {
            @Override
            public void onBackKey(TextView editView) {
                heightEdit.clearFocus();
            }
        });

        widthEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Applies the width on focus loss, then hides the keyboard if the input method is
                // still active.
                if (!hasFocus) {
                    applyEditedSize(widthEdit);
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null && imm.isActive()) {
                        imm.hideSoftInputFromWindow(getWindowToken(), 0);
                    }
                }
            }
        });

        heightEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    applyEditedSize(heightEdit);
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null && imm.isActive()) {
                        imm.hideSoftInputFromWindow(getWindowToken(), 0);
                    }
                }
            }
        });
    }

    /**
     * Normalizes the typed value and, while the ratio is locked, recomputes the other side. Empty
     * text counts as 0, odd values go up by one and the result is clamped to 10..1600, so 5
     * becomes 10 and 1601 becomes 1600 after rounding to 1602. Only the typed side is forced even,
     * while the derived side is rounded to nearest: width 1235 becomes 1236, and with ratio 1.5
     * the height is (int) (824.0 + 0.5) = 824.
     */
    public final void applyEditedSize(TextView editText) {
        String value = editText.getText().toString();
        if (TextUtils.isEmpty(value)) {
            value = "0";
        }
        // keep the size even and within 10..1600
        int sizeValue = DeviceUtils.parseInt(value);
        if (sizeValue % 2 != 0) {
            sizeValue += 1;
        }
        if (sizeValue < 10) {
            sizeValue = 10;
        }
        if (sizeValue > 1600) {
            sizeValue = 1600;
        }
        if (editText.equals(widthEdit)) {
            // An unchanged value just rewrites the field with the normalized number, so typing 799
            // over width 800 shows 800 again, and nothing is reported.
            if (width == sizeValue) {
                widthEdit.setText(width + "");
                return;
            } else {
                width = sizeValue;
                if (lockProportion) {
                    // The derived side can fall outside 10..1600, as width 1600 at ratio 0.5 gives
                    // height 3200, so the size is bounded again below.
                    height = (int) (width / ratio + 0.5);
                }
            }
        } else if (editText.equals(heightEdit)) {
            if (height == sizeValue) {
                heightEdit.setText(height + "");
                return;
            } else {
                height = sizeValue;
                if (lockProportion) {
                    width = (int) (height * ratio + 0.5);
                }
            }
        }
        MySize size = BitmapUtils.shrinkSize(new MySize(width, height), 1600, 1600);
        size = BitmapUtils.enlargeSize(size, 10, 10);
        width = size.width;
        height = size.height;
        // The committed size becomes the new base for later presets.
        baseWidth = width;
        baseHeight = height;
        widthEdit.setText(width + "");
        heightEdit.setText(height + "");
        // With the lock on, ratio is kept so the chosen preset stays highlighted; unlocked edits
        // or the Original preset recompute it and pick the highlight again.
        if (!lockProportion || proportionOriginal.isSelected()) {
            ratio = 1.0F * width / height;
            updateProportionSelection();
        }
        if (sizeChangeListener != null) {
            sizeChangeListener.onSizeChanged(width, height);
        }
    }

    /**
     * Holds one size listener; a later call replaces it, and null silences size reports because
     * every call site checks for null.
     */
    public void setOnSizeChangeListener(OnSizeChangeListener listener) {
        this.sizeChangeListener = listener;
    }

    public void setOnScaleTypeChangeListener(OnScaleTypeChangeListener listener) {
        this.scaleTypeListener = listener;
    }

    public void setOnStripesChooseFinishListener(TextStripesAdapter.OnItemClickListener listener) {
        this.stripesFinishListener = listener;
    }

    /**
     * Called when the first swatch of the color panel is tapped.
     */
    public void setOnClickStrawListener(OnStrawClickListener listener) {
        this.strawListener = listener;
    }

    public void setOnColorChangedListener(ColorPickerView.ColorChangeListener listener) {
        this.colorChangeListener = listener;
    }

    public void setOnGradualChangeListener(OnGradualChangeListener listener) {
        this.gradualListener = listener;
    }

    public void setOnVagueChangeListener(OnVagueChangeListener listener) {
        this.vagueListener = listener;
    }

    /**
     * Puts a picked image into the stripes list and selects it by marking position 2 selected,
     * passing the item to addOrReplaceItem with 0, then calling onItemClicked(2), the same call
     * the stripes tab uses to reapply the current stripe. It relies on showStripesPanel having
     * created stripesAdapter.
     */
    public void addStripeItem(final String filePath) {
        FontStripesItem item = new FontStripesItem(filePath, false);
        stripesAdapter.setSelectedPosition(2);
        stripesAdapter.addOrReplaceItem(item, 0);
        stripesAdapter.onItemClicked(2);
    }

    /**
     * ViewStack page contract: the layout is its own view and identifier and is sized by its
     * content.
     */
    @Override
    public View getView() {
        return this;
    }

    public Object getIdentifier() {
        return this;
    }

    @Override
    public int getViewLayoutHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void setActive(boolean active) {

    }

    /**
     * The page can be popped at any time and does no work on activation, pop or hide.
     */
    @Override
    public boolean canPop() {
        return true;
    }

    @Override
    public void onPop() {

    }

    @Override
    public void onHide() {

    }

    /**
     * Receives FIT_CENTER or CENTER_CROP from the scale toggle.
     */
    public interface OnScaleTypeChangeListener {
        void onScaleTypeChanged(ImageView.ScaleType scaleType);
    }

    /**
     * Receives each committed output size after bounding.
     */
    public interface OnSizeChangeListener {
        void onSizeChanged(int width, int height);
    }

    public interface OnStrawClickListener {
        void onStrawClick();
    }

    /**
     * Gradient events carry a new two-element array of start and end colors and the angle in
     * degrees.
     */
    public interface OnGradualChangeListener {
        void onGradualStart();

        void onGradualPreview(int[] colors, float angle);

        void onGradualChanged(int[] colors, float angle);
    }

    /**
     * Blur events carry the value already scaled by vagueMax.
     */
    public interface OnVagueChangeListener {
        void onVagueStart();

        void onVagueStop(int value);

        void onVagueChanged(int value);
    }
}
