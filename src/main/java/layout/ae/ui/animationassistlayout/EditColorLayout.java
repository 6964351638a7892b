/*
 * A FrameLayout panel for choosing one color from a horizontal swatch strip, with a current-color
 * preview, an optional alpha seek bar and an optional clear button. The shared state is
 * currentColor. Swatch taps, the picker dialog, the clear button, sucker events and alpha drags
 * each change it, refresh the preview and notify ColorChangeListener, mostly as committed, then
 * preview, then selected. In hideMode the panel listens on EventBus for sucker color results and
 * the back-key end event, and posts its own sucker-mode changes. Only the six-argument constructor
 * sets the flags and title before setup reads them.
 */
package layout.ae.ui.animationassistlayout;

import callback.ActionCallback;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.dialog.DialogHelper;
import app.lorrelin.EventBus;
import app.lorrelin.MySetting;
import app.ui.ViewStack;

import callback.ResultCallback;

import com.elrirel.AppBootstrap;
import com.elrirel.MyBaseActivity;
import com.elrirel.R;
import com.elrirel.utils.DeviceUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import layout.maker.MyGifMakerFragment;
import layout.maker.SwatchAdapter;
import layout.maker.myseekbar.MySeekBar2;

public class EditColorLayout extends FrameLayout implements ViewStack.ViewPage{
    public int currentColor = Color.BLACK;
    public ImageView hideButton;

    public LinearLayout alphaLayout;
    public MySeekBar2 alphaSeekBar;
    public TextView titleView;
    public TextView alphaText;
    public ImageView clearImage;
    public ActionCallback hideListener;
    public ColorChangeListener colorChangeListener;
    public boolean pickerEnabled=true;

    /**
     * Callback contract used throughout: onColorCommitted marks the start of an edit,
     * onColorPreview carries live values during an alpha drag, and onColorSelected carries the
     * settled value.
     */
    public interface ColorChangeListener{
        void onColorPreview(int color);

        void onColorSelected(int color);

        void onColorCommitted();
    }
    /**
     * The platform constructors run setup with the field defaults: hideMode true, pickerEnabled
     * true, alpha bar shown, clear button hidden and a null title.
     */
    public EditColorLayout(Context context) {
        super(context);
        setup();
    }
    @Override
    public boolean canPop(){
        return true;
    }
    @Override
    public void setActive(boolean isActive) {

    }

    @Override
    public void onPop() {
    }

    @Override
    public void onHide() {
    }

    public EditColorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public EditColorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    public boolean hasClearButton=false;
    public boolean hasAlphaSeekbar=true;

    /**
     * Assigns the flags and title before setup, because setup uses them to pick visibility,
     * EventBus registration and the swatch click routing.
     */
    public EditColorLayout(Context context, String title,boolean alphaSeekbar, boolean hideMode, boolean clearButton, boolean pickerEnabled) {
        super(context);
        this.hasAlphaSeekbar = alphaSeekbar;
        this.hasClearButton = clearButton;
        this.hideMode = hideMode;
        this.pickerEnabled = pickerEnabled;
        this.title = title;
        setup();

    }

    /**
     * 吸管取色结果
     */
    public EventBus.EventCallback suckerColorListener= new EventBus.EventCallback() {
        @Override
        public void onEvent(String name, Map<String, Object> params) {
            // Expects params to carry boolean "end" and int "suckerColor"; a missing key fails the
            // unboxing cast.
            boolean end = (boolean) params.get("end");
            int color = (int) params.get("suckerColor");
            // Applies the sampled color first, so the listener callbacks below read the updated
            // currentColor.
            setCurrentColor(color);
            if (colorChangeListener != null) {
                // 吸管取色
                colorChangeListener.onColorCommitted();
                colorChangeListener.onColorPreview(currentColor);
                colorChangeListener.onColorSelected(currentColor);
            }
        }
    };

    /**
     * 取色模式结束
     */
    public EventBus.EventCallback suckerModeEndListener= new EventBus.EventCallback() {
        @Override
        public void onEvent(String name, Map<String, Object> params) {
            // Drops both EventBus registrations so neither callback fires again after the sucker
            // session ends, then leaves sucker mode, which posts the change because only hideMode
            // registers these.
            EventBus.unregister(suckerModeEndListener);
            EventBus.unregister(suckerColorListener);
            setSucker(false);
        }
    };

    private void setup() {
        // Every constructor inflates the layout here, so the views found below are non-null once
        // any constructor returns.
        inflate(getContext(), R.layout.video_editor_color_edit_layout, this);
        titleView=(TextView)findViewById(R.id.title);
        hideButton= (ImageView) findViewById(R.id.hide_bt);
        titleView.setText(title);
        initControls();
        for (View button : getButtons()) {
            button.setOnClickListener(buttonClickListener);
        }

        // Subscriptions are made only in hideMode; they are undone by the back-key event or the
        // hide button.
        if(hideMode){
            EventBus.register("AnimationSuckerColorChange", suckerColorListener);
            EventBus.register("KEYCODEBACK_HideEditColorLayout", suckerModeEndListener);
        }

    }

    public List<View> getButtons() {
        List<View> list = new ArrayList<>();

        list.add(hideButton);

        return list;
    }

    public View.OnClickListener buttonClickListener= new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The hide button only has an effect when a hide listener is set; in hideMode it also
            // ends the sucker session the same way the back-key event does.
            if (view.getId() == R.id.hide_bt) {
                if(hideListener!=null){
                    hideListener.onAction();
                    if(hideMode){
                        EventBus.unregister(suckerModeEndListener);
                        EventBus.unregister(suckerColorListener);
                        setSucker(false);
                    }

                }
            }

        }
    };

    /**
     * Binds the child views, wires the alpha bar, clear button, preview and swatch strip, then
     * loads the last stored color into the preview.
     */
    public void initControls() {
        alphaLayout = findViewById(R.id.alpha_ly);
        alphaSeekBar= findViewById(R.id.color_alpha_seekbar);
        alphaText = findViewById(R.id.alpha_text);
        currentColorView = findViewById(R.id.current_color);
        clearImage = findViewById(R.id.clear_image);
        alphaSeekBar.setProgress(0,false);
        alphaSeekBar.setHasCenter(false);
        alphaSeekBar.setListener(new MySeekBar2.SeekBarListener() {
            @Override
            public void onStopTracking(float progress) {
                int red = Color.red(currentColor);
                int blue = Color.blue(currentColor);
                int green= Color.green(currentColor);
                // Keeps RGB and replaces only alpha; for example, progress 0.5 gives alpha
                // (int)127.5 = 127 and the label "50".
                currentColor=Color.argb((int) (progress*255),red,green,blue);
                currentColorView.setBackgroundColor(currentColor);
                alphaText.setText(""+(int)(progress*100));
                if (colorChangeListener != null) {
                    colorChangeListener.onColorSelected(currentColor);
                }
            }

            @Override
            public void onStartTracking() {
                // Touching the slider ends sucker mode and signals a commit, so a drag reads as
                // one edit: commit, previews while moving, then a single onColorSelected on
                // release.
                setSucker(false);
                // 手指按下滑块
                if (colorChangeListener != null) {
                    colorChangeListener.onColorCommitted();
                }
            }

            @Override
            public void onProgressChanged(float progress) {
                int red = Color.red(currentColor);
                int blue = Color.blue(currentColor);
                int green= Color.green(currentColor);
                // Same alpha math as on release, but this reports only a preview, so listeners can
                // redraw without treating the value as final.
                currentColor=Color.argb((int) (progress*255),red,green,blue);
                currentColorView.setBackgroundColor(currentColor);
                alphaText.setText(""+(int)(progress*100));
                if (colorChangeListener != null) {
                    // 实时回调预览
                    colorChangeListener.onColorPreview(currentColor);
                }
            }
        });
        // Visibility comes from the flags fixed before setup; setHasClearButton and
        // setHasAlphaSeekbar can change it later.
        if(hasClearButton){
            clearImage.setVisibility(VISIBLE);
        }else {
            clearImage.setVisibility(GONE);
        }
        if(hasAlphaSeekbar){
            alphaLayout.setVisibility(VISIBLE);
        }else {
            alphaLayout.setVisibility(GONE);
        }
        clearImage.setOnClickListener(v -> {
            // Color 0 is fully transparent, so setCurrentColor shows the checkerboard background
            // and puts the alpha bar at 0.
            setCurrentColor(0);
            if (colorChangeListener != null) {
                // 清除颜色
                colorChangeListener.onColorCommitted();
                colorChangeListener.onColorPreview(currentColor);
                colorChangeListener.onColorSelected(currentColor);
            }
            setSucker(false);
        });
        // Replaces the BLACK field default with the color stored in MySetting.
        currentColor = MySetting.getInstance().getLastColor();
        currentColorView.setBackgroundColor(currentColor);
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.color_recycle);
        // Tapping the preview resends the current color to the listener without changing it.
        currentColorView.setOnClickListener(v -> {
            if (colorChangeListener != null) {
                // 点击当前颜色
                colorChangeListener.onColorCommitted();
                colorChangeListener.onColorPreview(currentColor);
                colorChangeListener.onColorSelected(currentColor);
            }
        });
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        // One row that scrolls horizontally holds the swatches.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        int itemSize= DeviceUtils2.toPixels(40,getContext());
        int margin = DeviceUtils2.toPixels(3,getContext());
        // The adapter gets hideMode and pickerEnabled as well as the palette, item size and
        // margin, and reports clicks with a type code.
        SwatchAdapter adapter = new SwatchAdapter(getContext(), MyGifMakerFragment.getDefaultColors(), itemSize, margin, hideMode, pickerEnabled);
        recyclerView.setAdapter(adapter);
        adapter.setClickListener((color, type) -> {
            // The type codes mean different things in the two modes, so each mode has its own
            // handler.
            if(hideMode){
                handleHideModeClick(color,type);
            }else{
                handlePlainClick(color,type);
            }
        });
    }

    /**
     * 色板点击（hideMode）
     * @param color 点击的颜色
     * @param type 0=开启吸管取色 1=弹出取色器（需 pickerEnabled），其余直接采用颜色
     */
    public void handleHideModeClick(int color,int type){
        // With pickerEnabled false, type 1 falls through to the final branch and applies the
        // tapped swatch color directly.
        if(type==0){//吸管取色
            setSucker(true);
        }else if(type==1 && pickerEnabled) {//弹出取色器
            MyBaseActivity activity = AppBootstrap.getCurrentActivity();
            if(activity==null){
                activity=AppBootstrap.getCurrentActivity();
            }
                // Seeds the dialog with currentColor; the result arrives as an Integer color and
                // is applied like any other pick, then sucker mode is turned off.
                DialogHelper.showColorPicker(activity, currentColor, new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    int rgb = (Integer) result;
                    setCurrentColor(rgb);
                    if (colorChangeListener != null) {
                        // 取色弹框确认
                        colorChangeListener.onColorCommitted();
                        colorChangeListener.onColorPreview(currentColor);
                        colorChangeListener.onColorSelected(currentColor);
                    }
                    setSucker(false);
                }
            });
        }else{
            // Records the color in the recent list before applying it.
            MySetting.getInstance().addRecentColor(color);
            setCurrentColor(color);
            if (colorChangeListener != null) {
                colorChangeListener.onColorCommitted();
                colorChangeListener.onColorPreview(currentColor);
                colorChangeListener.onColorSelected(currentColor);
            }
            setSucker(false);
        }
    }
    public void handlePlainClick(int color,int type){

        // Here type 0 opens the picker; with pickerEnabled false it also falls through and applies
        // the swatch color.
        if(type==0 && pickerEnabled){//弹出取色器
            DialogHelper.showColorPicker(AppBootstrap.getTopActivity(), currentColor, new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    int rgb = (Integer) result;
                    setCurrentColor(rgb);
                    if (colorChangeListener != null) {
                        colorChangeListener.onColorCommitted();
                        colorChangeListener.onColorPreview(currentColor);
                        colorChangeListener.onColorSelected(currentColor);
                    }
                }
            });
        }else  {//采用点击的颜色
            MySetting.getInstance().addRecentColor(color);
            setCurrentColor(color);
            if (colorChangeListener != null) {
                colorChangeListener.onColorCommitted();
                colorChangeListener.onColorPreview(currentColor);
                colorChangeListener.onColorSelected(currentColor);
            }
        }
    }

    public void setCurrentColor(int color) {
        //设置透明度
        float progress=Color.alpha(color)/255f;
        alphaSeekBar.setProgress(progress,false);
        alphaText.setText(""+(int)(progress*100));

        this.currentColor = color;
        // Only an exact 0 shows the checkerboard; 0x00FF0000 also has alpha 0 but is nonzero, so
        // it goes through setBackgroundColor.
        if(this.currentColor!=0){
            currentColorView.setBackgroundColor(currentColor);
        }
        else {
            currentColorView.setBackgroundResource(R.drawable.repeat_transparentbg);
        }
    }

    public void setiChangeColorListener(ColorChangeListener listener) {
        colorChangeListener = listener;
    }

    public ImageView currentColorView;

    /**
     * Changes the alpha row's visibility after construction.
     */
    public void setHasAlphaSeekbar(boolean hasAlphaSeekbar) {
        this.hasAlphaSeekbar = hasAlphaSeekbar;
        if(hasAlphaSeekbar && alphaLayout!=null){
            alphaLayout.setVisibility(VISIBLE);
        }else{
            alphaLayout.setVisibility(GONE);
        }
    }

    /**
     * Changes the clear button's visibility after construction.
     */
    public void setHasClearButton(boolean hasClearButton) {
        this.hasClearButton = hasClearButton;
        if(hasClearButton && clearImage!=null){
            clearImage.setVisibility(VISIBLE);
        }else{
            clearImage.setVisibility(GONE);
        }
    }

    public void setOnClickHideListener(ActionCallback callback) {
        hideListener=callback;
    }
    public String title;


    public Object getIdentifier() {
        return null;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public int getViewLayoutHeight() {
        // Fills the parent's height when the view stack shows this page.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public boolean hideMode = true;

    public void setSucker(boolean sucker){
        suckerMode=sucker;
        // Only hideMode broadcasts the mode on EventBus, under "isSucker"; otherwise the flag is
        // just stored.
        if(hideMode){
            Map<String,Object>map=new HashMap<>();
            map.put("isSucker",sucker);
            EventBus.post("AnimationSuckerModeChange",map);
        }

    }

    public boolean suckerMode=false;

    public void setTitle(String title) {
        this.title=title;
        // Safe to call after any constructor, because setup has already bound titleView.
        titleView.setText(this.title);
    }
}
