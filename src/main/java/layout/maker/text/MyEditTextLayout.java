/*
 * Builds the maker's text-editing panel as a FrameLayout. A strip of action icons either opens the
 * text input dialog or shows one of the font, animation, style, color and alignment sub-panels by
 * toggling visibility. The constructors run initViews, which inflates the layout and wires each
 * sub-panel in turn. Shared state such as textColorMode, currentColor, startColor, endColor,
 * yangshiStyle and textAlign sits in public fields that the tab, swatch and callback classes of
 * this package read and write directly. User edits go out through listener fields set by the setOn
 * methods, and refreshFromCurrentText pulls the fragment's current layer back into the controls.
 */
package layout.maker.text;

import functions.Function;
import listeners.OnInputConfirmListener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.album.ImagePickerKt;
import app.animation.TextureAnimation;
import app.editor.InputTextFragment2;
import app.editor.SegmentActionAdapter;
import app.lorrelin.MySetting;
import app.editor.BorderTextAdapter;
import app.graphics.GradientState;
import app.layer.LayerBuilder;
import app.sticker.StickerCategoryAdapter;
import app.ui.ViewStack;
import text.TextLayer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import callback.ResultCallback;

import com.elrirel.R;
import com.elrirel.data.maker_entity.FontAnimationItem;
import com.elrirel.data.maker_entity.FontNameAndPath;
import com.elrirel.data.maker_entity.FontStripesItem;
import com.elrirel.data.maker_entity.ItemIsStringOrVideo;
import com.elrirel.mode.MyImageManage;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.CancelFlag;
import com.elrirel.utils.ColorPickerView;
import com.elrirel.utils.DeviceUtils2;
import com.elrirel.utils.FileUtils;
import com.elrirel.utils.FontManager;
import com.elrirel.utils.FontScanCallback;
import com.elrirel.utils.ListUtils;
import com.elrirel.utils.ui.AutoResizeTextView;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import layout.common.EditorSegmentActionButton;
import layout.maker.MyGifMakerFragment;
import layout.maker.TextViewItem;
import layout.maker.ColorPickerSeekBar;
import layout.maker.ColorTransparentSeekBar;
import layout.maker.myseekbar.MySeekBar;
import layout.maker.myseekbar.MySeekBar2;
import layout.maker.workitems.eTextAnimations;

import model.EditHost;

public class MyEditTextLayout extends FrameLayout implements ViewStack.ViewPage {
    /**
     * Holds the owning fragment weakly. Several methods call fragmentRef.get().currentLayer
     * without checking the result, so they need the fragment to be alive. Only the four-argument
     * constructor sets this field.
     */
    public WeakReference<MyGifMakerFragment> fragmentRef;

    /**
     * Starts in dp and is converted to pixels in initViews. Stroke width is stored as a fraction
     * of it: seek bar value v gives width fontSizeBase * v. If dpToPx turns 20 into 60, progress
     * 0.15 means a 9 px stroke, and a 9 px outline reads back as 0.15.
     */
    public float fontSizeBase = 20.0F;
    /**
     * Converted to pixels like fontSizeBase and used only for the starting stroke progress
     * strokeSizeBase / fontSizeBase. When the conversion scales both values by the same factor,
     * that progress is 3 / 20 = 0.15.
     */
    public float strokeSizeBase = 3.0F;


    public boolean fontSelectFlag = false;

    /**
     * Container shown by the action that reports "text_animation" to featureListener.
     */
    public FrameLayout dongxiaoLayout;
    /*********************************背景**********************************************/
    public RecyclerView stripesRecycler;
    /**
     * Adapter positions are offset from list indices. Position 1 is selected whenever no texture
     * applies, and list index i appears at adapter position i + 2, so a user picture stored at
     * index 0 is position 2.
     */
    public TextStripesAdapter stripesAdapter;


    /**
     * Header whose clicks show or hide chooseTextRecycler, dividingLine and remindLayout together.
     */
    public FrameLayout chooseTextLayout;

    /**
     * Horizontal strip of action icons built by buildActionItems; each cell is one equal share of
     * the screen width.
     */
    public RecyclerView actionRecycler;


    /**
     * Switches between the linear and the grid layout manager created in initFontViews, depending
     * on how many fonts are listed.
     */
    public RecyclerView fontRecycler;
    /**
     * Kept as a field because refreshRecommendFonts and both tab click classes read or set its
     * selected state.
     */
    public TextView recommendTab;



    /**
     * Round swatch showing currentColor. colorDrawable is recolored and set as its background,
     * while the transparent button uses a separate drawable resource instead.
     */
    public ImageView currentColorButton;
    public GradientDrawable colorDrawable;

    /**
     * Gradient end swatches. Their clicks open the color picker through StartColorClickListener
     * and EndColorClickListener.
     */
    public ImageView startColorView, endColorView;

    /**********************************对齐方式******************************************************/
    public LinearLayout alignStyleLayout;

    /**
     * Its progress is the outline width divided by fontSizeBase, both when refreshed from a layer
     * and when reported to strokeWidthListener.
     */
    public MySeekBar strokeSizeSeekBar;

    public LinearLayout colorLayout;

    /**
     * Passed unchanged to InputTextFragment2.show for both add and edit.
     */
    public int makerId;

    /**************************************渐变样式****************************************************/

    public LinearLayout yangshiLayout;

    public RecyclerView animationTitleRecycler;


    /**
     * Hidden until chooseTextLayout is clicked while chooseTextOpen is false.
     */
    public RecyclerView chooseTextRecycler;

    /**
     * Starts false, so the first click on chooseTextLayout shows the list and flips this to true.
     */
    public boolean chooseTextOpen = false;

    /**
     * Colors the gradient swatches show and the pickers start from. StartColorCallback and
     * EndColorCallback write them, and refreshFromCurrentText sets them from a layer's gradient.
     */
    public int startColor = -16777216;
    public int endColor = -16777216;
    public int gradientAngle = 360;

    /***************************************字体样式***************************************************/
    public LinearLayout fontStyleLayout;
    /**
     * Created in initFontViews and shared with the tab click classes and both font callbacks,
     * which add and clear fonts on it.
     */
    public FontListAdapter fontAdapter;

    /**
     * Chooses which of the three targets the shared swatch, the black, white and transparent
     * buttons and the straw results apply to. Only the three tab clicks in initColorViews change
     * it.
     */
    public TextColor textColorMode = TextColor.text_color;

    public View dividingLine;

    /**
     * Packed ARGB value last applied through setCurrentColor or one of the fixed color buttons.
     */
    public int currentColor = 0xff000000;

    public enum TextColor{
        text_color,
        text_stroke,
        text_background;

        /**
         * Builds a new array on every call, in declaration order.
         */
        public static TextColor[] all() {
            return new TextColor[] {text_color, text_stroke, text_background};
        }
    }

    public AlignStyleListener alignStyleListener;
    public ActionClickListener actionListener;
    public SegmentActionAdapter actionAdapter;
    public EditTextFinishListener editTextFinishListener;
    public ColorPickerView.ColorChangeListener textColorListener, textBgColorListener, textStrokeColorListener;
    public StrokeWidthListener strokeWidthListener;
    public StrawClickListener strawListener;
    /**
     * Receives one string key per action tap, such as "font" or "text_color", from
     * handleActionClick.
     */
    public ResultCallback<String> featureListener;
    /**
     * Supplies the activity for dialogs and the fragment container id for the picture picker; only
     * the four-argument constructor sets it.
     */
    public EditHost host;

    /**
     * index is an icon drawable id, not a position, matched by selectItemByIcon. Refreshing first
     * means the panel that opens already shows the current layer's values.
     */
    public void selectActionAt(int index) {
        refreshFromCurrentText();
        actionAdapter.selectItemByIcon(index);
    }

    // Opens the style page and switches to its texture or gradient tab
    public void showYangshiPage(boolean showStripes) {
        selectActionAt(R.drawable.yangshi_image_selector);
        // performClick runs the tab's own listener, which does nothing when that tab is already
        // selected.
        findViewById(showStripes ? R.id.stripes_text : R.id.gradual_text).performClick();
    }

    @Override
    public void onPop() {

    }

    @Override
    public void onHide() {

    }

    /**
     * Called on every action tap, before the panel switch and after any featureListener report.
     */
    public interface ActionClickListener {
        void onActionClick();
    }

    /**
     * Copies the current layer's alignment, color for the active mode, gradient ends, texture,
     * outline width and animations into the controls. Colors go through setCurrentColor with
     * changeListener false, so nothing is reported back. The layer is dereferenced without a null
     * check, so a current layer must exist.
     */
    public void refreshFromCurrentText() {
        TextLayer curTextLayer = fragmentRef.get().currentLayer;
        setmTextAlign(curTextLayer.getTextAlign());
        // Only the mode on screen is refreshed; getAlpha2 is also the value the text tab reads as
        // the text color.
        if (textColorMode == TextColor.text_color) {
            setCurrentColor(curTextLayer.getAlpha2(), false, true);
        } else if (textColorMode == TextColor.text_stroke) {
            setCurrentColor(curTextLayer.getOutlineColor(), false, true);
        } else {
            setCurrentColor(curTextLayer.getBackgroundColor(), false, true);
        }

        // Only TextViewItem layers carry a gradient. Start takes the first color and end the last,
        // so a three-stop gradient like the yangshi7 entry shows its first and third colors.
        if (curTextLayer instanceof TextViewItem) {
            TextViewItem item = (TextViewItem) curTextLayer;
            GradientState gradientState = item.getTextEffect();
            if (gradientState != null && gradientState.colors != null) {
                setStartColor(gradientState.colors[0]);
                setEndColor(gradientState.colors[gradientState.colors.length - 1]);
            }
        }

        TextureAnimation animation = curTextLayer.getTextAnimation();

        // With no texture animation, position 1 is selected.
        if (animation == null) {
            stripesAdapter.setSelectedPosition(1);
            stripesAdapter.notifyItemChanged(1);
        } else {
            // Scheme.ofUri reads the URI prefix and crop strips it, so a file URI becomes a plain
            // path for the new item.
            String backGroundUrl = animation.getPath();
            ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(backGroundUrl);
            String vBackGround = scheme.crop(backGroundUrl);
            switch (scheme) {
                case FILE:
                    // A user picture goes in at list index 0, which is adapter position 2,
                    // replacing whatever addOrReplaceItem finds there.
                    FontStripesItem item = new FontStripesItem(vBackGround, false);
                    stripesAdapter.setSelectedPosition(2);
                    stripesAdapter.addOrReplaceItem(item, 0);
                    stripesRecycler.scrollToPosition(2);
                    break;
                case ASSETS:
                    // The full URI, scheme included, is compared with each item's getUri. The last
                    // match wins, and with no match position stays 0, so adapter position 2 is
                    // selected. A match at index 4 selects adapter position 6. Schemes other than
                    // FILE and ASSETS leave the selection unchanged.
                    List<FontStripesItem> items = stripesAdapter.getItems();
                    int position = 0;
                    for (int i = 0; i < items.size(); i++) {
                        FontStripesItem fontStripesItem = items.get(i);
                        if (fontStripesItem.getUri().equals(backGroundUrl)) {
                            position = i;
                        }
                    }
                    stripesAdapter.setSelectedPosition(position + 2);
                    stripesAdapter.notifyItemChanged(position + 2);
                    stripesRecycler.scrollToPosition(position + 2);
                    break;
            }
        }

        // For example, a 9 px outline with fontSizeBase 60 sets progress 0.15.
        strokeSizeSeekBar.setProgress(curTextLayer.getOutlineWidth() / fontSizeBase);

        // Each animation builder whose name equals an eTextAnimations constant's toString adds
        // that constant's ordinal. The ordinals are used directly as adapter positions. Names
        // matching no constant add nothing.
        List<LayerBuilder> list = curTextLayer.getAnimationItems();
        eTextAnimations[] values = eTextAnimations.values();
        List<Integer> positions = new ArrayList<>();
        for (LayerBuilder mLayerBuilder : list) {
            for (eTextAnimations mETextAnimations : values) {
                if (mETextAnimations.toString().equals(mLayerBuilder.getName())) {
                    positions.add(mETextAnimations.ordinal());
                }
            }
        }
        // The list is replaced rather than merged, so earlier selections in the adapter are
        // dropped.
        animationAdapter.selectedPositions = positions;
        animationAdapter.notifyDataSetChanged();
    }

    private List<Integer> getColorData() {
        List<Integer> list = new ArrayList<>();
        list.add(0);
        list.add(-1);
        list.add(-16777216);
        list.add(-7829368);
        list.add(-3355444);
        list.add(-65536);
        list.add(-16711936);
        list.add(-16776961);
        list.add(-256);
        list.add(-16711681);
        return list;
    }

    // 动效动画的列表
    public static List<FontAnimationItem> getFontAnimationList() {
        // Builds thirteen entries in display order, with the None entry first. It is static and
        // returns a new list on each call.
        List<FontAnimationItem> items = new ArrayList<>();
        FontAnimationItem cancelItem = new FontAnimationItem("animation/animation1.png", eTextAnimations.None, true);
        FontAnimationItem showTextLiterallyItem = new FontAnimationItem("animation/animation2.webp", eTextAnimations.eShowTextLiterally, true);
        FontAnimationItem dropFromSkyItem = new FontAnimationItem("animation/animation3.webp", eTextAnimations.DropFromSky, true);
        FontAnimationItem scaleCharItem = new FontAnimationItem("animation/animation4.webp", eTextAnimations.ScaleCharByChar, true);
        FontAnimationItem scaleTextItem = new FontAnimationItem("animation/animation5.webp", eTextAnimations.ScaleWholeText, true);
        FontAnimationItem joltItem = new FontAnimationItem("animation/animation6.webp", eTextAnimations.Jolt, true);
        FontAnimationItem showFromBottomItem = new FontAnimationItem("animation/animation7.webp", eTextAnimations.ShowFromBottom, true);
        FontAnimationItem translateLRItem = new FontAnimationItem("animation/animation8.webp", eTextAnimations.TranslateLeftAndRight, true);
        FontAnimationItem charWaveItem = new FontAnimationItem("animation/animation9.webp", eTextAnimations.CharWave, true);
        FontAnimationItem bulletScreenItem = new FontAnimationItem("animation/animation10.webp", eTextAnimations.BullitScreenFromLeftToRight, true);
        FontAnimationItem rotateCharItem = new FontAnimationItem("animation/animation11.webp", eTextAnimations.RotationSingleChar, true);
        FontAnimationItem linearRotateItem = new FontAnimationItem("animation/animation12.webp", eTextAnimations.LinearColorGradientRotation, true);
        FontAnimationItem linearTranslateItem = new FontAnimationItem("animation/animation13.webp", eTextAnimations.LinearColorGradientTranslate, true);

        items.add(cancelItem);
        items.add(showTextLiterallyItem);
        items.add(dropFromSkyItem);
        items.add(scaleCharItem);
        items.add(scaleTextItem);
        items.add(joltItem);
        items.add(showFromBottomItem);
        items.add(translateLRItem);
        items.add(charWaveItem);
        items.add(bulletScreenItem);
        items.add(rotateCharItem);
        items.add(linearRotateItem);
        items.add(linearTranslateItem);
        return items;
    }

    public static List<FontStripesItem> getStripesList() {
        // Ten static entries followed by eleven from getGifStripesList give twenty-one items,
        // indices 0 to 20.
        List<FontStripesItem> items = new ArrayList<>();
        items.addAll(getStaticStripesList());
        items.addAll(getGifStripesList());
        return items;
    }

    public static List<FontStripesItem> getStaticStripesList() {
        // Ten asset entries, texture1 to texture10.
        List<FontStripesItem> items = new ArrayList<>();
        FontStripesItem texture1 = new FontStripesItem("texture/texture1.webp", true);
        FontStripesItem texture2 = new FontStripesItem("texture/texture2.webp", true);
        FontStripesItem texture3 = new FontStripesItem("texture/texture3.webp", true);
        FontStripesItem texture4 = new FontStripesItem("texture/texture4.webp", true);
        FontStripesItem texture5 = new FontStripesItem("texture/texture5.webp", true);
        FontStripesItem texture6 = new FontStripesItem("texture/texture6.webp", true);
        FontStripesItem texture7 = new FontStripesItem("texture/texture7.webp", true);
        FontStripesItem texture8 = new FontStripesItem("texture/texture8.webp", true);
        FontStripesItem texture9 = new FontStripesItem("texture/texture9.webp", true);
        FontStripesItem texture10 = new FontStripesItem("texture/texture10.webp", true);
        items.add(texture1);
        items.add(texture2);
        items.add(texture3);
        items.add(texture4);
        items.add(texture5);
        items.add(texture6);
        items.add(texture7);
        items.add(texture8);
        items.add(texture9);
        items.add(texture10);
        return items;
    }

    public static List<FontStripesItem> getGifStripesList() {
        // Eleven asset entries, texture11 to texture21.
        List<FontStripesItem> items = new ArrayList<>();
        FontStripesItem texture11 = new FontStripesItem("texture/texture11.webp", true);
        FontStripesItem texture12 = new FontStripesItem("texture/texture12.webp", true);
        FontStripesItem texture13 = new FontStripesItem("texture/texture13.webp", true);
        FontStripesItem texture14 = new FontStripesItem("texture/texture14.webp", true);
        FontStripesItem texture15 = new FontStripesItem("texture/texture15.webp", true);
        FontStripesItem texture16 = new FontStripesItem("texture/texture16.webp", true);
        FontStripesItem texture17 = new FontStripesItem("texture/texture17.webp", true);
        FontStripesItem texture18 = new FontStripesItem("texture/texture18.webp", true);
        FontStripesItem texture19 = new FontStripesItem("texture/texture19.webp", true);
        FontStripesItem texture20 = new FontStripesItem("texture/texture20.webp", true);
        FontStripesItem texture21 = new FontStripesItem("texture/texture21.webp", true);
        items.add(texture11);
        items.add(texture12);
        items.add(texture13);
        items.add(texture14);
        items.add(texture15);
        items.add(texture16);
        items.add(texture17);
        items.add(texture18);
        items.add(texture19);
        items.add(texture20);
        items.add(texture21);
        return items;
    }

    public static List<GradientState> getYangshiList() {
        // Twelve style tiles. The first has null colors, which onImageClick handles by falling
        // back to the layer's color. yangshi7 has three colors and the rest have two.
        List<GradientState> items = new ArrayList<>();
        GradientState none = new GradientState(R.drawable.circle_clear, null);
        GradientState clear = new GradientState(R.drawable.yangshi1, new int[]{-687667, -602219});
        GradientState light = new GradientState(R.drawable.yangshi2, new int[]{-1, -845703});
        GradientState blue = new GradientState(R.drawable.yangshi3, new int[]{-9800971, -2148627});
        GradientState blueGreen = new GradientState(R.drawable.yangshi4, new int[]{-13504071, -11843365});
        GradientState purple = new GradientState(R.drawable.yangshi5, new int[]{-1, -678606});
        GradientState yellow = new GradientState(R.drawable.yangshi6, new int[]{-2072344, -11798094});
        GradientState blue2 = new GradientState(R.drawable.yangshi7, new int[]{-10993173, -4638236, -1451403});
        GradientState lightBlue = new GradientState(R.drawable.yangshi8, new int[]{-1, -899044});
        GradientState lightCyan = new GradientState(R.drawable.yangshi9, new int[]{-1, -11843365});
        GradientState orange = new GradientState(R.drawable.yangshi10, new int[]{-1, -15551503});
        GradientState green = new GradientState(R.drawable.yangshi11, new int[]{-868228, -4049196});
        items.add(none);
        items.add(clear);
        items.add(light);
        items.add(blue);
        items.add(blueGreen);
        items.add(purple);
        items.add(yellow);
        items.add(blue2);
        items.add(lightBlue);
        items.add(lightCyan);
        items.add(orange);
        items.add(green);
        return items;
    }

    public void initTextViewsPlaceholder() {
    }

    public void initActionList() {
        // Horizontal strip; items come from buildActionItems(true), which includes the animation
        // action.
        actionRecycler = findViewById(R.id.action_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        actionRecycler.setLayoutManager(layoutManager);
        // Screen width divided by item count with integer division: seven items on a 1080 px
        // screen gives cells of 154 px.
        int cellWidth = BitmapUtils.getScreenSize(getContext()).width / buildActionItems(true).size();
        actionAdapter = new SegmentActionAdapter(getContext(), cellWidth);
        actionAdapter.setItems(buildActionItems(true));
        // Position 2 is the font action, matching the font panel that initViews shows at start.
        actionAdapter.selectedPosition = 2;
        actionRecycler.setAdapter(actionAdapter);
        // Every segment click goes through the static dispatchActionClick to handleActionClick.
        actionAdapter.setOnSegmentClickListener((segmentItem, animated) -> dispatchActionClick(this, segmentItem, animated));
    }

    /**
     * Static bridge used by the click lambda in initActionList; it only forwards.
     */
    public static void dispatchActionClick(MyEditTextLayout editor, EditorSegmentActionButton segmentItem, boolean animated) {
        editor.handleActionClick(segmentItem, animated);
    }

    /**
     * Wires the animation panel: the choose-text list, the title strip, the two-row animation grid
     * and the choose-text toggle. It must run before refreshFromCurrentText or resetAnimation,
     * which use animationAdapter.
     */
    public void initTextViews() {
        remindLayout = findViewById(R.id.remind_ly);
        dividingLine = findViewById(R.id.dividing_line);
        dongxiaoLayout = findViewById(R.id.dongxiao_ly);
        titleLayout = findViewById(R.id.title_ly);
        chooseTextLayout = findViewById(R.id.choose_text);
        chooseTextRecycler = findViewById(R.id.choose_text_recyclerView);
        TextView remindText = findViewById(R.id.remind_text);
        // getTextList always returns one entry, so the remind text ends up hidden.
        if (getTextList().size() > 0) {
            remindText.setVisibility(View.GONE);
        } else {
            remindText.setVisibility(View.VISIBLE);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        chooseTextRecycler.setLayoutManager(layoutManager);
        BorderTextAdapter borderTextAdapter = new BorderTextAdapter(getContext(), getTextList());
        chooseTextRecycler.setAdapter(borderTextAdapter);

        animationTitleRecycler = findViewById(R.id.animation_title);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getContext());
        layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        animationTitleRecycler.setLayoutManager(layoutManager2);
        // The third argument is the initially chosen title and is one of the strings from
        // getAnimationTitles.
        StickerCategoryAdapter adapter = new StickerCategoryAdapter(getContext(), getAnimationTitles(), "飞入");
        animationTitleRecycler.setAdapter(adapter);

        animationBodyRecycler = findViewById(R.id.animation_body);
        // Two rows scrolling sideways.
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
        animationBodyRecycler.setLayoutManager(gridLayoutManager);
        animationAdapter = new AnimationListAdapter(getContext(), getFontAnimationList(), DeviceUtils2.toPixels(120, getContext()));
        animationBodyRecycler.setAdapter(animationAdapter);
        // Selections are passed on only when animatedItemListener has been set.
        animationAdapter.setOnAnimationSelectListener(new AnimationListAdapter.OnAnimationSelectListener() {
            @Override
            public void onAnimationSelected(FontAnimationItem item, boolean selected) {
                if (animatedItemListener != null) {
                    animatedItemListener.onItemClick(item, selected);
                }
            }
        });

        chooseTextLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides or shows the three views as a group. showFirstAsDefault follows the open
                // state, and notifyDataSetChanged redraws every animation cell so the change
                // shows.
                if (chooseTextOpen) {
                    chooseTextRecycler.setVisibility(GONE);
                    dividingLine.setVisibility(GONE);
                    remindLayout.setVisibility(GONE);
                    animationAdapter.showFirstAsDefault = false;
                } else {
                    chooseTextRecycler.setVisibility(VISIBLE);
                    dividingLine.setVisibility(VISIBLE);
                    remindLayout.setVisibility(VISIBLE);
                    animationAdapter.showFirstAsDefault = true;
                }
                animationAdapter.notifyDataSetChanged();
                 // Flipped after the views are updated, so the test above reads the state before
                 // this click.
                 chooseTextOpen = !chooseTextOpen;
            }
        });
    }

    /**
     * Sets up the font panel on the common tab with the grid layout. linearManager and gridManager
     * are passed to both tab click classes, so the same two instances are swapped in and out.
     */
    public void initFontViews() {
        fontStyleLayout = findViewById(R.id.fontstyle_ly);
        fontRecycler = findViewById(R.id.font_type_recycle);
        fontAdapter = new FontListAdapter(getContext(), DeviceUtils2.toPixels(120, getContext()));
        LinearLayoutManager linearManager = new LinearLayoutManager(getContext());
        linearManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        StaggeredGridLayoutManager gridManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
        fontRecycler.setLayoutManager(gridManager);
        fontRecycler.setAdapter(fontAdapter);
        // With no item animator, adapter updates appear without change animations.
        fontRecycler.setItemAnimator(null);

        TextView recentTab = findViewById(R.id.tab_recent);
        recommendTab = findViewById(R.id.tab_recommend);
        TextView remindText = findViewById(R.id.addfont_remind);
        TextView commonTab = findViewById(R.id.tab_common);
        commonTab.setSelected(true);
        remindText.setVisibility(View.GONE);

        // The list is cleared only when coming from another tab; tapping the selected tab again
        // adds the recent fonts without clearing.
        recentTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!recentTab.isSelected()) {
                    fontAdapter.clearFonts();
                }
                recentTab.setSelected(true);
                recommendTab.setSelected(false);
                commonTab.setSelected(false);
                remindText.setVisibility(View.GONE);

                List<FontNameAndPath> recentFonts = MySetting.recentFonts;
                int position = fontAdapter.addFonts(recentFonts, false);
                // Clears the static FontManager.callback field, as the recommend tab does before
                // it scans.
                FontManager.callback = null;
                // This tests the recent list's size, while the font callbacks test
                // fontAdapter.fonts: four recent fonts give one row, five give the grid.
                if (recentFonts.size() < 5) {
                    fontRecycler.setLayoutManager(linearManager);
                } else {
                    fontRecycler.setLayoutManager(gridManager);
                }
                fontRecycler.scrollToPosition(position);
            }
        });

        recommendTab.setOnClickListener(new TabRecommendClickListener(this, recentTab, commonTab, remindText, linearManager, gridManager));

        commonTab.setOnClickListener(new TabCommonClickListener(this, commonTab, recentTab, remindText, linearManager, gridManager));

        // Initial load for the common tab. It works like CommonFontCallback but captures the local
        // layout managers directly.
        FontManager.registerCallback(new FontScanCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFontsLoaded(List<FontNameAndPath> list) {
                int position = fontAdapter.addFonts(list, true);
                if (fontAdapter.fonts.size() < 5) {
                    fontRecycler.setLayoutManager(linearManager);
                } else {
                    fontRecycler.setLayoutManager(gridManager);
                }
                fontRecycler.scrollToPosition(position);
            }

            @Override
            public boolean isCanceled() {
                return false;
            }
        });

        // Selection goes to fontSelectListener only when it is set.
        fontAdapter.setOnFontSelectListener(new FontListAdapter.OnFontSelectListener() {
            @Override
            public void onFontSelected(AutoResizeTextView textView, FontNameAndPath font) {
                if (fontSelectListener != null) {
                    fontSelectListener.onFontSelected(textView, font);
                }
            }

            @Override
            public boolean confirmDelete(FontNameAndPath fontNameAndPath) {
                // On the recent tab, deletion only removes the entry from the recent list. On the
                // recommend tab it also deletes the file and drops the font from FontManager. Any
                // other tab returns false, so its fonts are not deleted here.
                if (recentTab.isSelected()) {
                    removeRecentFont(fontNameAndPath);
                    return true;
                }
                if (recommendTab.isSelected()) {
                    FileUtils.deleteFile(fontNameAndPath.getPath());
                    FontManager.removeFont(fontNameAndPath);
                    removeRecentFont(fontNameAndPath);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Removes every recent-font entry with the same path and saves the list. It is used when a
     * font is deleted.
     */
    public void removeRecentFont(FontNameAndPath targetFont) {
        ListUtils.removeAll(MySetting.recentFonts, new Function<Boolean, FontNameAndPath>() {
            @Override
            public Boolean Func1(FontNameAndPath font) {
                // Matches by path only; TextUtils.equals also treats two null paths as equal.
                return TextUtils.equals(font.getPath(), targetFont.getPath());
            }
        });
        // Persists the list after removal, so the removal outlasts this screen.
        MySetting.getInstance().saveRecentFonts();
    }

    /**
     * Rescans custom fonts only while the recommend tab is selected, and does nothing before
     * initFontViews has set recommendTab. Unlike RecommendFontCallback, it keeps the current
     * layout manager and scroll position.
     */
    public void refreshRecommendFonts() {
        if (recommendTab != null && recommendTab.isSelected()) {
            FontManager.scanCustomFonts(getContext(), new FontScanCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFontsLoaded(List<FontNameAndPath> list) {
                    fontAdapter.addFonts(list, true);
                }

                @Override
                public boolean isCanceled() {
                    return false;
                }
            });
        }
    }

    public void initColorViews() {
        // Wires the color panel. There are three target tabs; the swatch row holds current,
        // transparent, black, white and straw buttons; each target has two seek bars, and the
        // outline target also has the stroke-width bar.
        colorLayout = findViewById(R.id.color_ly);
        TextView textColor = findViewById(R.id.text_color);
        TextView textStroke = findViewById(R.id.text_stroke);
        TextView textBackground = findViewById(R.id.text_background);
        textColor.setSelected(true);


        currentColorButton = findViewById(R.id.current_color_bt);
        // The drawable is cast to GradientDrawable, so black_oval must be a shape drawable.
        colorDrawable = (GradientDrawable) getContext().getResources().getDrawable(R.drawable.black_oval);

        currentColorLayout = findViewById(R.id.current_color_bt_ly);
        transparentLayout = findViewById(R.id.transparent_bt_ly);
        blackLayout = findViewById(R.id.black_bt_ly);
        whiteLayout = findViewById(R.id.white_bt_ly);
        strawLayout = findViewById(R.id.straw_bt_ly);

        // Hidden at start because the text tab starts selected. Only the outline and background
        // tabs show it, so text color cannot be set to transparent from this button.
        transparentLayout.setVisibility(View.GONE);
        LinearLayout textColorSeekbarLayout = findViewById(R.id.text_color_seekbar_ly);
        LinearLayout strokeColorSeekbarLayout = findViewById(R.id.stroke_color_seekbar_ly);
        LinearLayout bgColorSeekbarLayout = findViewById(R.id.bg_color_seekbar_ly);

        // Each tab click sets the mode, shows that mode's seek bar row and reloads the swatch from
        // the layer without notifying. When no layer exists, the swatch keeps its last color.
        textColor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                textColor.setSelected(true);
                textStroke.setSelected(false);
                textBackground.setSelected(false);
                transparentLayout.setVisibility(View.GONE);
                textColorMode = TextColor.text_color;
                textColorSeekbarLayout.setVisibility(View.VISIBLE);
                strokeColorSeekbarLayout.setVisibility(View.GONE);
                bgColorSeekbarLayout.setVisibility(View.GONE);

                TextLayer currentTextLayer = fragmentRef.get().currentLayer;
                if (currentTextLayer != null) {
                    setCurrentColor(currentTextLayer.getAlpha2(), false, true);
                }
            }
        });

        textStroke.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                transparentLayout.setVisibility(View.VISIBLE);
                textColor.setSelected(false);
                textStroke.setSelected(true);
                textBackground.setSelected(false);
                textColorMode = TextColor.text_stroke;
                textColorSeekbarLayout.setVisibility(View.GONE);
                strokeColorSeekbarLayout.setVisibility(View.VISIBLE);
                bgColorSeekbarLayout.setVisibility(View.GONE);

                TextLayer currentTextLayer = fragmentRef.get().currentLayer;
                if (currentTextLayer != null) {
                    setCurrentColor(currentTextLayer.getOutlineColor(), false, true);
                }
            }
        });

        textBackground.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                transparentLayout.setVisibility(View.VISIBLE);
                textColor.setSelected(false);
                textStroke.setSelected(false);
                textBackground.setSelected(true);
                textColorMode = TextColor.text_background;
                textColorSeekbarLayout.setVisibility(View.GONE);
                strokeColorSeekbarLayout.setVisibility(View.GONE);
                bgColorSeekbarLayout.setVisibility(View.VISIBLE);

                TextLayer currentTextLayer = fragmentRef.get().currentLayer;
                if (currentTextLayer != null) {
                    setCurrentColor(currentTextLayer.getBackgroundColor(), false, true);
                }
            }
        });

        // Only moves the selection highlight; the color is unchanged.
        currentColorLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                currentColorLayout.setSelected(true);
                transparentLayout.setSelected(false);
                blackLayout.setSelected(false);
                whiteLayout.setSelected(false);
            }
        });

        // Sets currentColor and the transparent swatch, then sends start, changed and preview, in
        // that order, to the listener for the active mode. Unlike black and white, it does not
        // touch any seek bar.
        transparentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                currentColorLayout.setSelected(false);
                transparentLayout.setSelected(true);
                blackLayout.setSelected(false);
                whiteLayout.setSelected(false);
                currentColor = Color.TRANSPARENT;
                if (colorDrawable != null) {
                    currentColorButton.setBackgroundResource(R.drawable.transparent_oval);
                }
                if (textColorMode == TextColor.text_color) {
                    if (textColorListener != null) {
                        textColorListener.onColorStart();
                        textColorListener.onColorChanged(Color.TRANSPARENT);
                        textColorListener.onColorPreview(Color.TRANSPARENT);
                    }
                } else if (textColorMode == TextColor.text_stroke) {
                    if (textStrokeColorListener != null) {
                        textStrokeColorListener.onColorStart();
                        textStrokeColorListener.onColorChanged(Color.TRANSPARENT);
                        textStrokeColorListener.onColorPreview(Color.TRANSPARENT);
                    }
                } else if (textColorMode == TextColor.text_background) {
                    if (textStrokeColorListener != null) {
                        textBgColorListener.onColorStart();
                        textBgColorListener.onColorChanged(Color.TRANSPARENT);
                        textBgColorListener.onColorPreview(Color.TRANSPARENT);
                    }
                }
            }
        });

        // Same sequence as the transparent button, plus the active mode's alpha bar gets black
        // through setmColor with false, the form setCurrentColor uses when it only refreshes.
        blackLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                currentColorLayout.setSelected(false);
                transparentLayout.setSelected(false);
                blackLayout.setSelected(true);
                whiteLayout.setSelected(false);
                currentColor = Color.BLACK;
                if (colorDrawable != null) {
                    colorDrawable.setColor(Color.BLACK);
                    currentColorButton.setBackground(colorDrawable);
                }
                if (textColorMode == TextColor.text_color) {
                    if (textColorListener != null) {
                        textColorListener.onColorStart();
                        textColorListener.onColorChanged(Color.BLACK);
                        textColorListener.onColorPreview(Color.BLACK);
                    }
                    textColorSeekBar.setmColor(Color.BLACK, false);
                } else if (textColorMode == TextColor.text_stroke) {
                    if (textStrokeColorListener != null) {
                        textStrokeColorListener.onColorStart();
                        textStrokeColorListener.onColorChanged(Color.BLACK);
                        textStrokeColorListener.onColorPreview(Color.BLACK);
                    }
                    strokeColorSeekBar.setmColor(Color.BLACK, false);
                } else if (textColorMode == TextColor.text_background) {
                    if (textStrokeColorListener != null) {
                        textBgColorListener.onColorStart();
                        textBgColorListener.onColorChanged(Color.BLACK);
                        textBgColorListener.onColorPreview(Color.BLACK);
                    }
                    bgColorSeekBar.setmColor(Color.BLACK, false);
                }
            }
        });

        // Mirrors the black button with white.
        whiteLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                currentColorLayout.setSelected(false);
                transparentLayout.setSelected(false);
                blackLayout.setSelected(false);
                whiteLayout.setSelected(true);

                currentColor = Color.WHITE;
                if (colorDrawable != null) {
                    colorDrawable.setColor(Color.WHITE);
                    currentColorButton.setBackground(colorDrawable);
                }
                if (textColorMode == TextColor.text_color) {
                    if (textColorListener != null) {
                        textColorListener.onColorStart();
                        textColorListener.onColorChanged(Color.WHITE);
                        textColorListener.onColorPreview(Color.WHITE);
                    }
                    textColorSeekBar.setmColor(Color.WHITE, false);
                } else if (textColorMode == TextColor.text_stroke) {
                    if (textStrokeColorListener != null) {
                        textStrokeColorListener.onColorStart();
                        textStrokeColorListener.onColorChanged(Color.WHITE);
                        textStrokeColorListener.onColorPreview(Color.WHITE);
                    }
                    strokeColorSeekBar.setmColor(Color.WHITE, false);
                } else if (textColorMode == TextColor.text_background) {
                    if (textStrokeColorListener != null) {
                        textBgColorListener.onColorStart();
                        textBgColorListener.onColorChanged(Color.WHITE);
                        textBgColorListener.onColorPreview(Color.WHITE);
                    }
                    bgColorSeekBar.setmColor(Color.WHITE, false);
                }
            }
        });

        // Only forwards the tap. A picked color can reach the active mode through confirmColorPick
        // and previewPickedColor.
        strawLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (strawListener != null) {
                    strawListener.onStrawClick();
                }
            }
        });

        // Each mode chains two bars. The first bar only pushes its color into the second, using
        // setmColor with false while previewing and true on change. The second bar's own listener
        // then updates the swatch and notifies the mode's listener.
        ColorPickerSeekBar textColorSeekBar1 = findViewById(R.id.text_color_seekbar1);
        textColorSeekBar = findViewById(R.id.text_color_seekbar2);
        textColorSeekBar1.setmListener(new ColorPickerView.ColorChangeListener() {
            @Override
            public void onColorStart() {
                if (textColorListener != null) {
                    textColorListener.onColorStart();
                }
            }

            @Override
            public void onColorPreview(int color) {
                textColorSeekBar.setmColor(color, false);
            }

            @Override
            public void onColorChanged(int color) {
                // true here, against false in preview, is the only difference between the two
                // paths into the second bar.
                textColorSeekBar.setmColor(color, true);
            }
        });
        textColorSeekBar.setmListener(new ColorPickerView.ColorChangeListener() {
            @Override
            public void onColorStart() {
                if (textColorListener != null) {
                    textColorListener.onColorStart();
                }
            }

            @Override
            public void onColorPreview(int color) {
                // Updates the swatch, which passes the color on through onColorChanged, then
                // notifies preview.
                setCurrentColor(color, true, false);
                if (textColorListener != null) {
                    textColorListener.onColorPreview(color);
                }
            }

            @Override
            public void onColorChanged(int color) {
                // refreshSeekBar is false so the bar that reported the color is not written back;
                // changeListener true lets setCurrentColor notify textColorListener.
                setCurrentColor(color, true, false);
            }
        });

        ColorPickerSeekBar strokeSeekBar1 = findViewById(R.id.stroke_color_seekbar1);
        strokeColorSeekBar = findViewById(R.id.stroke_color_seekbar2);
        strokeSizeSeekBar = findViewById(R.id.stroke_size_seekbar3);
        strokeSeekBar1.setmListener(new ColorPickerView.ColorChangeListener() {
            @Override
            public void onColorStart() {
                if (textStrokeColorListener != null) {
                    textStrokeColorListener.onColorStart();
                }
            }

            @Override
            public void onColorPreview(int color) {
                // Same chaining as the text bars, aimed at the outline bar and
                // textStrokeColorListener.
                strokeColorSeekBar.setmColor(color, false);
            }

            @Override
            public void onColorChanged(int color) {
                strokeColorSeekBar.setmColor(color, true);
            }
        });
        strokeColorSeekBar.setmListener(new ColorPickerView.ColorChangeListener() {
            @Override
            public void onColorStart() {
                if (textStrokeColorListener != null) {
                    textStrokeColorListener.onColorStart();
                }
            }

            @Override
            public void onColorPreview(int color) {
                // Updates the swatch and reports to the outline listener through setCurrentColor,
                // then sends the preview.
                setCurrentColor(color, true, false);
                if (textStrokeColorListener != null) {
                    textStrokeColorListener.onColorPreview(color);
                }
            }

            @Override
            public void onColorChanged(int color) {
                setCurrentColor(color, true, false);
            }
        });
        // Starting progress from the two bases, 0.15 with the default values.
        strokeSizeSeekBar.setProgress(strokeSizeBase / fontSizeBase);
        strokeSizeSeekBar.setListener(new MySeekBar.ProgressListener() {
            @Override
            public void onStartTracking() {

            }

            @Override
            public void onProgressChanged(float value) {
                // Converts progress to pixels: 0.5 with fontSizeBase 60 reports a 30 px outline.
                float strokeSizeChanged = fontSizeBase * value;
                if (strokeWidthListener != null) {
                    strokeWidthListener.onStrokeWidthChanged(strokeSizeChanged);
                }
            }

            @Override
            public void onStopTracking(float percent) {
            }
        });

        ColorPickerSeekBar bgSeekBar1 = findViewById(R.id.bg_color_seekbar1);
        // Background bars follow the same two-bar chain, feeding the background listener.
        bgColorSeekBar = findViewById(R.id.bg_color_seekbar2);
        bgSeekBar1.setmListener(new ColorPickerView.ColorChangeListener() {
            @Override
            public void onColorStart() {
                if (textStrokeColorListener != null) {
                    textBgColorListener.onColorStart();
                }
            }

            @Override
            public void onColorPreview(int color) {
                bgColorSeekBar.setmColor(color, false);
            }

            @Override
            public void onColorChanged(int color) {
                bgColorSeekBar.setmColor(color, true);
            }
        });
        bgColorSeekBar.setmListener(new ColorPickerView.ColorChangeListener() {
            @Override
            public void onColorStart() {
                if (textStrokeColorListener != null) {
                    textBgColorListener.onColorStart();
                }
            }

            @Override
            public void onColorPreview(int color) {
                // Swatch and background listener update go through setCurrentColor with
                // text_background as the mode.
                setCurrentColor(color, true, false);
                if (textStrokeColorListener != null) {
                    textBgColorListener.onColorPreview(color);
                }
            }

            @Override
            public void onColorChanged(int color) {
                setCurrentColor(color, true, false);
            }
        });

    }

    /**
     * Each button acts only when it is not already selected, so repeated taps send no repeated
     * events. The chosen value goes into textAlign, which the input dialog later receives.
     */
    public void initAlignViews() {
        alignStyleLayout = findViewById(R.id.alignstyle_ly);

        // 文本对齐方式布局
        alignLeftLayout = findViewById(R.id.rlalign_left);
        alignCenterLayout = findViewById(R.id.rlalign_center);
        alignRightLayout = findViewById(R.id.rlalign_right);

        alignCenterLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!alignCenterLayout.isSelected()) {
                    alignCenterLayout.setSelected(true);
                    alignLeftLayout.setSelected(false);
                    alignRightLayout.setSelected(false);

                    // Stored before notifying, so the listener may read textAlign already updated.
                    textAlign = Gravity.CENTER_HORIZONTAL;
                    if (alignStyleListener != null) {
                        alignStyleListener.onAlignStyleChosen(Gravity.CENTER_HORIZONTAL);
                    }
                }
            }
        });

        alignLeftLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!alignLeftLayout.isSelected()) {
                    alignCenterLayout.setSelected(false);
                    alignLeftLayout.setSelected(true);
                    alignRightLayout.setSelected(false);

                    textAlign = Gravity.LEFT;
                    if (alignStyleListener != null) {
                        alignStyleListener.onAlignStyleChosen(Gravity.LEFT);
                    }
                }
            }
        });

        alignRightLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!alignRightLayout.isSelected()) {
                    alignCenterLayout.setSelected(false);
                    alignLeftLayout.setSelected(false);
                    alignRightLayout.setSelected(true);

                    textAlign = Gravity.RIGHT;
                    if (alignStyleListener != null) {
                        alignStyleListener.onAlignStyleChosen(Gravity.RIGHT);
                    }
                }
            }
        });
    }

    /**
     * Sets alignment from outside and updates the buttons, without calling alignStyleListener.
     */
    public void setmTextAlign(int textAlign) {
        this.textAlign = textAlign;
        updateAlignSelection();
    }


    /**
     * Works in two stages. A key goes to featureListener only for non-animated taps on items still
     * attached to a window. After that, every tap calls actionListener and opens the dialog or
     * panel chosen by the item's icon id. Icon ids not listed below do nothing after the
     * actionListener call.
     */
    public final void handleActionClick(EditorSegmentActionButton segmentItem, boolean animated) {
        if (!animated && segmentItem.isAttachedToWindow()) {
            if (featureListener != null) {
                int index = segmentItem.index;
                if (index == R.drawable.maker_white_add) {
                    featureListener.onResult("add_text");
                } else if (index == R.drawable.keyboard) {
                    featureListener.onResult("edit_text");
                } else if (index == R.drawable.font_image_selector) {
                    featureListener.onResult("font");
                } else if (index == R.drawable.dongxiao_image_selector) {
                    featureListener.onResult("text_animation");
                } else if (index == R.drawable.yangshi_image_selector) {
                    featureListener.onResult("text_style");
                } else if (index == R.drawable.color_picker_image_selector) {
                    featureListener.onResult("text_color");
                } else if (index == R.drawable.font_align_left_white_image_selector) {
                    featureListener.onResult("text_layout");
                }
            }
        }
        if (actionListener != null) {
            actionListener.onActionClick();
        }
        int index = segmentItem.index;
        if (index == R.drawable.maker_white_add) {
            // Add text opens the editor empty, with needAdd true, so the result creates a new
            // layer. A failure in the listener is dropped without logging.
            InputTextFragment2.show(host.getActivity(), makerId, "", textAlign, false, new OnInputConfirmListener() {
                @Override
                public void onInputConfirm(String text, int gravity, boolean vertical) {
                    try {
                        editTextFinishListener.onEditTextFinish(text, gravity, vertical, true);
                    } catch (Exception e) {
                    }
                }
            });
            return;
        } else if (index == R.drawable.keyboard) {
            // With no current layer, the dialog opens empty and horizontal; either way needAdd
            // false tells the listener to edit rather than create.
            String oldText = "";
            boolean isVertical = false;
            TextLayer textLayer = fragmentRef.get().currentLayer;
            if (textLayer != null) {
                oldText = textLayer.getText();
                isVertical = textLayer.isVerticalText();
            }
            InputTextFragment2.show(host.getActivity(), makerId, oldText, textAlign, isVertical, new OnInputConfirmListener() {
                @Override
                public void onInputConfirm(String text, int gravity, boolean vertical) {
                    try {
                        editTextFinishListener.onEditTextFinish(text, gravity, vertical, false);
                    } catch (Exception e) {
                        // Unlike the add path, failures here are logged.
                        AppLog.errorWithThrowable("MyEditTextLayout", e);
                    }
                }
            });
            return;
        } else if (index == R.drawable.font_image_selector) {
            // Each panel branch sets every sub-panel's visibility, leaving one visible.
            remindLayout.setVisibility(GONE);
            dividingLine.setVisibility(GONE);
            chooseTextLayout.setVisibility(GONE);
            titleLayout.setVisibility(GONE);
            dongxiaoLayout.setVisibility(GONE);
            fontStyleLayout.setVisibility(VISIBLE);
            colorLayout.setVisibility(GONE);
            alignStyleLayout.setVisibility(GONE);
            yangshiLayout.setVisibility(GONE);
            return;
        } else if (index == R.drawable.dongxiao_image_selector) {
            // This branch leaves remindLayout and dividingLine as they were, so the choose-text
            // toggle state carries over into the animation panel.
            chooseTextLayout.setVisibility(GONE);
            titleLayout.setVisibility(GONE);
            dongxiaoLayout.setVisibility(VISIBLE);
            fontStyleLayout.setVisibility(GONE);
            colorLayout.setVisibility(GONE);
            alignStyleLayout.setVisibility(GONE);
            yangshiLayout.setVisibility(GONE);
            return;
        } else if (index == R.drawable.yangshi_image_selector) {
            remindLayout.setVisibility(GONE);
            dividingLine.setVisibility(GONE);
            chooseTextLayout.setVisibility(GONE);
            titleLayout.setVisibility(GONE);
            dongxiaoLayout.setVisibility(GONE);
            fontStyleLayout.setVisibility(GONE);
            colorLayout.setVisibility(GONE);
            alignStyleLayout.setVisibility(GONE);
            yangshiLayout.setVisibility(VISIBLE);
            return;
        } else if (index == R.drawable.color_picker_image_selector) {
            remindLayout.setVisibility(GONE);
            dividingLine.setVisibility(GONE);
            chooseTextLayout.setVisibility(GONE);
            titleLayout.setVisibility(GONE);
            dongxiaoLayout.setVisibility(GONE);
            fontStyleLayout.setVisibility(GONE);
            colorLayout.setVisibility(VISIBLE);
            alignStyleLayout.setVisibility(GONE);
            yangshiLayout.setVisibility(GONE);
            return;
        } else if (index == R.drawable.font_align_left_white_image_selector) {
            remindLayout.setVisibility(GONE);
            dividingLine.setVisibility(GONE);
            chooseTextLayout.setVisibility(GONE);
            titleLayout.setVisibility(GONE);
            dongxiaoLayout.setVisibility(GONE);
            fontStyleLayout.setVisibility(GONE);
            colorLayout.setVisibility(GONE);
            alignStyleLayout.setVisibility(VISIBLE);
            yangshiLayout.setVisibility(GONE);
            return;
        }
    }

    /**
     * has controls whether the animation action is included. Items before index 3 are the same
     * either way, which setAnimationGone and setAnimationVisible rely on when they shift
     * selectedPosition.
     */
    public List<SegmentActionAdapter.SegmentItem> buildActionItems(boolean has) {
        // Returns a new list each call: seven items with has true and six without. The order is
        // add, edit, font, animation when present, style, color, align.
        ArrayList<SegmentActionAdapter.SegmentItem> items = new ArrayList<>();
        SegmentActionAdapter.SegmentItem addText = new SegmentActionAdapter.SegmentItem();
        addText.iconRes = R.drawable.maker_white_add;
        items.add(addText);
        SegmentActionAdapter.SegmentItem editText = new SegmentActionAdapter.SegmentItem();
        editText.iconRes = R.drawable.keyboard;
        items.add(editText);
        SegmentActionAdapter.SegmentItem selectFont = new SegmentActionAdapter.SegmentItem();
        selectFont.iconRes = R.drawable.font_image_selector;
        items.add(selectFont);
        if (has) {
            SegmentActionAdapter.SegmentItem selectDongxiao = new SegmentActionAdapter.SegmentItem();
            selectDongxiao.iconRes = R.drawable.dongxiao_image_selector;
            items.add(selectDongxiao);
        }
        SegmentActionAdapter.SegmentItem selectYangshi = new SegmentActionAdapter.SegmentItem();
        selectYangshi.iconRes = R.drawable.yangshi_image_selector;
        items.add(selectYangshi);
        SegmentActionAdapter.SegmentItem selectColor = new SegmentActionAdapter.SegmentItem();
        selectColor.iconRes = R.drawable.color_picker_image_selector;
        items.add(selectColor);
        SegmentActionAdapter.SegmentItem selectAlign = new SegmentActionAdapter.SegmentItem();
        selectAlign.iconRes = R.drawable.font_align_left_white_image_selector;
        items.add(selectAlign);
        return items;
    }


    public List<String> getTextList() {
        // Always a single entry taken from a string resource.
        List<String> list = new ArrayList<>();
        list.add(getContext().getText(R.string.dontincreasespeedutiltoofast).toString());
        return list;
    }

    public List<String> getAnimationTitles() {
        // Ten entries; only index 1 differs from the rest.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            if (i == 1) {
                list.add("飞入");
            } else {
                list.add("啦啦啦");
            }
        }
        return list;
    }

    public int getCurrentColor() {
        return currentColor;
    }

    public FontStripesItem getCurrentSelectTexture() {
        // Returns whatever the adapter reports as selected, which may be the position-1 entry when
        // no texture is chosen.
        return stripesAdapter.getSelectedItem();
    }

    public void setAnimationGone() {
        // Rebuilds the strip with six cells, which become wider, e.g. 180 px on a 1080 px screen.
        int cellWidth = BitmapUtils.getScreenSize(getContext()).width / buildActionItems(false).size();
        actionAdapter.setStyle(cellWidth);
        actionAdapter.setItems(buildActionItems(false));
        int selectIndex = actionAdapter.selectedPosition;
        // Shifts the highlight so it stays on the same action: style at 4 moves to 3. With the
        // animation action at 3 selected, it moves to 2, the font action, which matches the panel
        // swap below. The shift happens on every call, whether or not the animation item was
        // present.
        if (selectIndex > 2) {
            selectIndex--;
            actionAdapter.selectedPosition = selectIndex;
        }
        if (dongxiaoLayout.getVisibility() == VISIBLE) {
            dongxiaoLayout.setVisibility(GONE);
            fontStyleLayout.setVisibility(VISIBLE);
        }
    }

    public void setAnimationVisible() {
        // Opposite of setAnimationGone: seven cells, and a selection above 2 moves up one, so
        // color at 4 becomes 5. The visible panel is not changed.
        int cellWidth = BitmapUtils.getScreenSize(getContext()).width / buildActionItems(true).size();
        actionAdapter.setStyle(cellWidth);
        int selectIndex = actionAdapter.selectedPosition;
        if (selectIndex > 2) {
            selectIndex++;
            actionAdapter.selectedPosition = selectIndex;
        }
        actionAdapter.setItems(buildActionItems(true));
    }

    public interface StrokeWidthListener {
        void onStrokeWidthChanged(float newStroke);
    }

    public interface AlignStyleListener {
        void onAlignStyleChosen(int align);
    }

    /**
     * needAdd is true from the add action and false from the edit action.
     */
    public interface EditTextFinishListener {
        void onEditTextFinish(String textTo, int alignment, boolean writeTopToBottom, boolean needAdd);
    }

    public void setOnEditTextFinishListener(EditTextFinishListener editTextFinishListener) {
        this.editTextFinishListener = editTextFinishListener;
    }

    public void setOnTextColorChangedListener(ColorPickerView.ColorChangeListener textColorListener) {
        this.textColorListener = textColorListener;
    }

    public void setOnTextBGColorChangedListener(ColorPickerView.ColorChangeListener textBgColorListener) {
        this.textBgColorListener = textBgColorListener;
    }

    public void setOnTextStrokeColorChangedListener(ColorPickerView.ColorChangeListener textStrokeColorListener) {
        this.textStrokeColorListener = textStrokeColorListener;
    }

    public void setOnStrokeWidthChangeListener(StrokeWidthListener listener) {
        strokeWidthListener = listener;
    }

    public void setOnSelectYangshiListener(YangshiSelectListener listener) {
        yangshiListener = listener;
    }

    public void setOnSelectFontListener(FontSelectListener listener) {
        fontSelectListener = listener;
    }

    public void setOnClickActionListener(ActionClickListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setOnClickStrawListener(StrawClickListener strawClickListener) {
        this.strawListener = strawClickListener;
    }

    public void setOnClickTextureItem(TextStripesAdapter.OnItemClickListener texturelistener) {
        // Delegates to stripesAdapter, so it can be called any time after construction.
        stripesAdapter.setItemClickListener(texturelistener);
    }


    /**
     * Always stores the color but updates the swatch only once initYangshiViews has created it. It
     * neither changes yangshiStyle nor notifies anyone.
     */
    public void setStartColor(int startColor) {
        this.startColor = startColor;
        if (startGradient != null && startColorView != null) {
            startGradient.setColor(startColor);
            startColorView.setBackground(startGradient);
        }
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
        if (endGradient != null && endColorView != null) {
            endGradient.setColor(endColor);
            endColorView.setBackground(endGradient);
        }
    }

    /**
     * Shows color on the swatch. refreshSeekBar pushes it into the active mode's alpha bar, and
     * changeListener reports it to that mode's listener. currentColorLayout is dereferenced, so
     * initColorViews must have run.
     */
    public void setCurrentColor(int color, boolean changeListener, boolean refreshSeekBar) {
        this.currentColor = color;
        if (colorDrawable != null) {
            colorDrawable.setColor(color);
            currentColorButton.setBackground(colorDrawable);
        }

        // The swatch button is highlighted even when the color equals black or white, so the black
        // and white buttons lose their highlight.
        if (!currentColorLayout.isSelected()) {
            currentColorLayout.setSelected(true);
            transparentLayout.setSelected(false);
            blackLayout.setSelected(false);
            whiteLayout.setSelected(false);
        }
        // The bar takes the color made opaque plus a separate alpha fraction: 0x80FF0000 gives
        // 0xFFFF0000 and 128 / 255 ≈ 0.502.
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        int opaqueColor = Color.argb(0xff, red, green, blue);

        float alphaPercent = alpha / 255f;

        // Fully transparent input is kept as transparent with alpha 1, so the bar does not drop to
        // zero alpha.
        if (color == Color.TRANSPARENT) {
            alphaPercent = 1;
            opaqueColor = Color.TRANSPARENT;
        }

        if (textColorMode == TextColor.text_color) {
            if (refreshSeekBar) {
                textColorSeekBar.setmColor(opaqueColor, false);
                textColorSeekBar.setProgress(alphaPercent);
            }
            // Setting a plain text color moves the texture selection back to position 1.
            if (stripesAdapter != null && stripesAdapter.selectedPosition != 1) {
                stripesAdapter.setSelectedPosition(1);
                stripesAdapter.notifyItemChanged(1);
            }
            if (changeListener) {
                if (textColorListener != null) {
                    textColorListener.onColorChanged(color);
                }
            }
        } else if (textColorMode == TextColor.text_stroke) {
            if (refreshSeekBar) {
                strokeColorSeekBar.setmColor(opaqueColor, false);
                strokeColorSeekBar.setProgress(alphaPercent);
            }
            if (changeListener) {
                if (textStrokeColorListener != null) {
                    textStrokeColorListener.onColorChanged(color);
                }
            }
        } else if (textColorMode == TextColor.text_background) {
            if (refreshSeekBar) {
                bgColorSeekBar.setmColor(opaqueColor, false);
                bgColorSeekBar.setProgress(alphaPercent);
            }
            if (changeListener) {
                if (textStrokeColorListener != null) {
                    textBgColorListener.onColorChanged(color);
                }
            }
        }
    }

    /**
     * Sends onColorStart to the active mode's listener; the swatch and currentColor are untouched.
     */
    public void confirmColorPick() {
        if (textColorMode == TextColor.text_color) {
            if (textColorListener != null) {
                textColorListener.onColorStart();
            }
        } else if (textColorMode == TextColor.text_stroke) {
            if (textStrokeColorListener != null) {
                textStrokeColorListener.onColorStart();
            }
        } else if (textColorMode == TextColor.text_background) {
            if (textStrokeColorListener != null) {
                textBgColorListener.onColorStart();
            }
        }
    }

    /**
     * Sends a preview of color to the active mode's listener without storing it.
     */
    public void previewPickedColor(int color) {
        if (textColorMode == TextColor.text_color) {
            if (textColorListener != null) {
                textColorListener.onColorPreview(color);
            }
        } else if (textColorMode == TextColor.text_stroke) {
            if (textStrokeColorListener != null) {
                textStrokeColorListener.onColorPreview(color);
            }
        } else if (textColorMode == TextColor.text_background) {
            if (textStrokeColorListener != null) {
                textBgColorListener.onColorPreview(color);
            }
        }
    }

    public void setAnimationSelect(eTextAnimations animation, boolean selected) {
        animationAdapter.setAnimationSelected(animation, selected);
    }

    public void setTextureSelect(String identifier, boolean selected) {
        stripesAdapter.selectItemByUri(identifier, selected);
    }

    public void setOnAnimatedItemClick(AnimatedItemListener listener) {
        animatedItemListener = listener;
    }

    public void setOnChooseAlignStyleListener(AlignStyleListener alignStyleListener) {
        this.alignStyleListener = alignStyleListener;
    }

    public void setOnStripesSetBtClickListener(TextStripesAdapter.OnSelectedClickListener stripesListener) {
        this.stripesListenerHolder = stripesListener;
    }

    public interface YangshiSelectListener {
        void onYangshiSelected(GradientState state);
    }

    public void setFeatureListener(ResultCallback<String> listener) {
        featureListener = listener;
    }

    public void setSimpleEditor(boolean simple) {
        // Hides or shows only the action strip; panel visibility is unchanged.
        findViewById(R.id.action_recycler).setVisibility(simple ? GONE : View.VISIBLE);
    }

    public interface StrawClickListener {
        void onStrawClick();
    }

    public interface FontSelectListener {
        void onFontSelected(AutoResizeTextView textView, FontNameAndPath path);
    }

    public interface AnimatedItemListener {
        void onItemClick(FontAnimationItem item, boolean selected);
    }

    /**
     * Choosing a gradient moves the texture list back to position 1 before telling
     * yangshiListener, so gradient and texture are not both shown as selected.
     */
    public void onYangshiChanged(GradientState state) {
        if (stripesAdapter.selectedPosition != 1) {
            stripesAdapter.setSelectedPosition(1);
            stripesAdapter.notifyItemChanged(1);
        }
        if (yangshiListener != null) {
            yangshiListener.onYangshiSelected(state);
        }
    }

    /**
     * Maps progress 0..1 to -180..180 degrees: 0.5 gives 0, 0.75 gives 90 and 1 gives 180.
     */
    public float progressToDegrees(float progress) {
        return (progress - 0.5f) * 360f;
    }


    public FrameLayout currentColorLayout;
    public FrameLayout transparentLayout;
    public FrameLayout blackLayout;
    public FrameLayout whiteLayout;
    public FrameLayout strawLayout;

    public RelativeLayout alignLeftLayout;
    public RelativeLayout alignCenterLayout;
    public RelativeLayout alignRightLayout;

    /**
     * Default alignment; it is also passed to the input dialog until an alignment is chosen or
     * received.
     */
    public int textAlign = Gravity.CENTER_HORIZONTAL;

    public AnimatedItemListener animatedItemListener;

    public FontSelectListener fontSelectListener;
    public YangshiSelectListener yangshiListener;

    public FrameLayout titleLayout;

    public GradientDrawable startGradient, endGradient;
    /**
     * Null until a style tile or gradient color is picked. Each change replaces it with a new
     * GradientState built from the old one, and rotation is ignored while it is null.
     */
    public GradientState yangshiStyle;

    public RecyclerView animationBodyRecycler;

    public ColorTransparentSeekBar bgColorSeekBar, textColorSeekBar, strokeColorSeekBar;

    public FrameLayout remindLayout;
    /**
     * Non-null only while registered: set in registerAlignReceiver and cleared in
     * onDetachedFromWindow.
     */
    public BroadcastReceiver alignReceiver;
    public AnimationListAdapter animationAdapter;

    /**
     * Called without a null check when a selected texture is tapped again, so it must be set
     * before that can happen.
     */
    public TextStripesAdapter.OnSelectedClickListener stripesListenerHolder;

    /**
     * The only constructor that sets host, makerId and fragmentRef, which the add, edit, picker
     * and refresh paths use.
     */
    public MyEditTextLayout(@NonNull Context context, EditHost host, MyGifMakerFragment fragment, int makerId) {
        super(context);
        this.host = host;
        this.makerId = makerId;
        this.fragmentRef = new WeakReference<>(fragment);
        initViews();
    }

    private void initViews() {
        // Each constructor calls initViews exactly once, so the in-place dp conversion runs once
        // per instance.
        fontSizeBase = DeviceUtils2.dpToPx(fontSizeBase, getContext());
        strokeSizeBase = DeviceUtils2.dpToPx(strokeSizeBase, getContext());
        // Inflation must come before the init methods, which all look up views in the inflated
        // layout.
        inflate(getContext(), R.layout.emoji_editor_add_text_new2, this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        initTextViewsPlaceholder();
        initActionList();
        initTextViews();
        // Style views come before the color views, so stripesAdapter exists when setCurrentColor
        // checks it.
        initYangshiViews();
        initFontViews();
        initColorViews();
        initAlignViews();
        registerAlignReceiver();

        // Starts on the font panel, matching actionAdapter.selectedPosition = 2.
        remindLayout.setVisibility(GONE);
        dividingLine.setVisibility(GONE);
        chooseTextLayout.setVisibility(GONE);
        titleLayout.setVisibility(GONE);
        dongxiaoLayout.setVisibility(GONE);
        fontStyleLayout.setVisibility(VISIBLE);
        colorLayout.setVisibility(GONE);
        alignStyleLayout.setVisibility(GONE);
    }

    /**
     * Layout-inflation constructor; host and fragmentRef stay null and makerId stays 0.
     */
    public MyEditTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public MyEditTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean canPop() {
        return true;
    }

    @Override
    public void setActive(boolean active) {

    }

    @Override
    public int getViewLayoutHeight() {
        // Lets the page size itself to its content.
        return LayoutParams.WRAP_CONTENT;
    }

    /**
     * The layout instance itself serves as its identifier.
     */
    public Object getIdentifier() {
        return MyEditTextLayout.this;
    }

    /**
     * Sets up the style panel: gradient and texture tabs, end swatches, the rotate bar, style
     * tiles and the texture list with its add-picture flow.
     */
    public void initYangshiViews() {
        Resources r = getContext().getResources();
        startGradient = (GradientDrawable) r.getDrawable(R.drawable.white_border_colorsolid_bg);
        endGradient = (GradientDrawable) getContext().getResources().getDrawable(R.drawable.white_border_colorsolid_bg);
        yangshiLayout = findViewById(R.id.yangshi_ly);
        startColorView = findViewById(R.id.start_color);
        endColorView = findViewById(R.id.end_color);
        RecyclerView yangshiRecycler = findViewById(R.id.yangshi_body);
        LinearLayout gradual = findViewById(R.id.gradual_ly);
        FrameLayout texture = findViewById(R.id.stripes_body_ly);
        stripesRecycler = findViewById(R.id.stripes_body);
        TextView gradualText = findViewById(R.id.gradual_text);
        TextView textureText = findViewById(R.id.stripes_text);
        // The gradient tab starts selected.
        gradualText.setSelected(true);
        gradualText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!gradualText.isSelected()) {
                    gradualText.setSelected(true);
                    textureText.setSelected(false);
                    gradual.setVisibility(VISIBLE);
                    texture.setVisibility(GONE);
                }
            }
        });

        textureText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!textureText.isSelected()) {
                    gradualText.setSelected(false);
                    textureText.setSelected(true);
                    gradual.setVisibility(GONE);
                    texture.setVisibility(VISIBLE);
                }
            }
        });

        startGradient.setColor(startColor);
        startColorView.setBackground(startGradient);
        endGradient.setColor(endColor);
        endColorView.setBackground(endGradient);

        MySeekBar2 rotateSeekBar = findViewById(R.id.rotate_seekbar);
        rotateSeekBar.setBarHeight(1);
        // Centre progress, which progressToDegrees turns into 0 degrees.
        rotateSeekBar.setProgress(0.5f, false);
        rotateSeekBar.setListener(new MySeekBar2.SeekBarListener() {
            @Override
            public void onStartTracking() {

            }

            @Override
            public void onProgressChanged(float value) {
                // Each move builds a new style with the new angle and reports it through
                // onYangshiChanged.
                if (yangshiStyle != null) {
                    yangshiStyle = new GradientState(yangshiStyle);
                    yangshiStyle.angle = progressToDegrees(value);
                    onYangshiChanged(yangshiStyle);
                }
            }

            @Override
            public void onStopTracking(float percent) {
            }
        });

        startColorView.setOnClickListener(new StartColorClickListener(this, rotateSeekBar));

        endColorView.setOnClickListener(new EndColorClickListener(this, rotateSeekBar));

        yangshiRecycler.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        ImageListAdapter yangshiAdapter = new ImageListAdapter(getContext(), getYangshiList(), DeviceUtils2.toPixels(60, getContext()));
        yangshiRecycler.setAdapter(yangshiAdapter);
        yangshiAdapter.setOnImageClickListener(new ImageListAdapter.OnImageClickListener() {
            @Override
            public void onImageClick(GradientState state) {
                // The angle is set on a new object rather than on the tile's own entry, and it
                // comes from the rotate bar's current progress.
                yangshiStyle = new GradientState(state);
                yangshiStyle.angle = progressToDegrees(rotateSeekBar.getProsess());

                // For the none tile, both swatches show the layer's text color. Otherwise they
                // show colors[0] and colors[1], so the three-color tile shows its middle color at
                // the end. startColor and endColor are not updated on either path.
                if (yangshiStyle.colors == null || yangshiStyle.colors.length < 2) {
                    TextLayer textLayer = fragmentRef.get().currentLayer;
                    if (textLayer != null) {
                        startGradient.setColor(textLayer.getAlpha2());
                        startColorView.setBackground(startGradient);
                        endGradient.setColor(textLayer.getAlpha2());
                        endColorView.setBackground(endGradient);
                    }
                } else {
                    startGradient.setColor(yangshiStyle.colors[0]);
                    startColorView.setBackground(startGradient);
                    endGradient.setColor(yangshiStyle.colors[1]);
                    endColorView.setBackground(endGradient);
                }
                onYangshiChanged(yangshiStyle);
            }
        });

        StaggeredGridLayoutManager layoutManager2 = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        stripesRecycler.setLayoutManager(layoutManager2);
        // Built from all twenty-one built-in textures; user pictures are later inserted at index
        // 0.
        stripesAdapter = new TextStripesAdapter(getContext(), getStripesList(), true);
        stripesRecycler.setAdapter(stripesAdapter);
        stripesAdapter.setSelectedClickListener(new TextStripesAdapter.OnSelectedClickListener() {
            @Override
            public void onSelectedItemReclick() {
                stripesListenerHolder.onSelectedItemReclick();
            }
        });
        stripesAdapter.setAddClickListener(new TextStripesAdapter.OnAddClickListener() {
            @Override
            public void onAddClick() {
                // Only the first picked item is used. An empty URL is logged and dropped, non-web
                // paths are added directly, and web images are loaded first and added from their
                // local path. Load failures are ignored.
                ImagePickerKt.showPicturePicker(host.getFragmentContainerId(), host.getActivity(), getContext().getString(R.string.choosepic), new ResultCallback<List<ItemIsStringOrVideo>>() {
                    @Override
                    public void onResult(List<ItemIsStringOrVideo> list) {
                        if (list != null && list.size() > 0) {
                            String imagePath = list.get(0).getmUrl();
                            if (TextUtils.isEmpty(imagePath)) {
                                AppLog.error("textlayout", "url is empty");
                                return;
                            }
                            ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(imagePath);
                            if (scheme != ImageDownloader.Scheme.HTTP && scheme != ImageDownloader.Scheme.HTTPS) {
                                addStripeFromPath(imagePath);
                                return;
                            }
                            MyImageManage.getInstance().loadImageWithListener(imagePath, CancelFlag.DEFAULT, new MyImageManage.ImageLoadListener() {
                                @Override
                                public void onFailed(String url, Exception e, Drawable errorDrawable) {

                                }

                                @Override
                                public void onFinish(String url, String localPath, Drawable loadedDrawable) {
                                    addStripeFromPath(localPath);
                                }

                                @Override
                                public void onProgress(String url, float percent) {

                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Inserts a user texture at list index 0, which is adapter position 2, selects it, and runs
     * the adapter's click handling for that position as if it were tapped. Before initYangshiViews
     * nothing happens.
     */
    public void addStripeFromPath(String path) {
        FontStripesItem fontStripesItem = new FontStripesItem(path, false);
        if (stripesAdapter != null) {
            stripesAdapter.setSelectedPosition(2);
            stripesAdapter.addOrReplaceItem(fontStripesItem, 0);
            stripesAdapter.onItemClicked(2);
        }
    }

    /**
     * Listens for local broadcasts whose int extra "align" sets the alignment. A missing extra
     * gives 0, which matches none of the three buttons, so textAlign becomes 0 and the selection
     * stays as it was.
     */
    public void registerAlignReceiver() {
        IntentFilter filter = new IntentFilter("Modify_font_alignStyle");
        alignReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int align = intent.getIntExtra("align", 0);
                if (intent.getAction().equals("Modify_font_alignStyle")) {
                    setmTextAlign(align);
                }
            }
        };
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(alignReceiver, filter);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The receiver made in initViews is still set on the first attach, so this runs only after
        // a detach.
        if (alignReceiver == null) {
            registerAlignReceiver();
            // An alignment sent while the panel was off the window was missed, so the current
            // layer's alignment is taken again.
            MyGifMakerFragment fragment = fragmentRef != null ? fragmentRef.get() : null;
            if (fragment != null && fragment.currentLayer != null) {
                setmTextAlign(fragment.currentLayer.getTextAlign());
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters before super so the receiver is gone by the time the view leaves the window.
        if (alignReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(alignReceiver);
            alignReceiver = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Only LEFT, CENTER_HORIZONTAL and RIGHT change the buttons; any other value, such as
     * Gravity.CENTER, leaves the previous selection.
     */
    public void updateAlignSelection() {
        if (textAlign == Gravity.LEFT) {
            alignCenterLayout.setSelected(false);
            alignLeftLayout.setSelected(true);
            alignRightLayout.setSelected(false);
        }

        if (textAlign == Gravity.CENTER_HORIZONTAL) {
            alignCenterLayout.setSelected(true);
            alignLeftLayout.setSelected(false);
            alignRightLayout.setSelected(false);
        }

        if (textAlign == Gravity.RIGHT) {
            alignCenterLayout.setSelected(false);
            alignLeftLayout.setSelected(false);
            alignRightLayout.setSelected(true);
        }
    }


    /** Shows no animation as selected in the animation list, as after all animations were cleared. */
    public void resetAnimation() {
        // Replaces the adapter's list with a new empty one rather than clearing the old list.
        animationAdapter.selectedPositions = new ArrayList<>();
        animationAdapter.notifyDataSetChanged();
    }
}
