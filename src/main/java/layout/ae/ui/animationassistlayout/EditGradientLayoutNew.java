/*
 * A FrameLayout editor for a multi-stop gradient: a horizontal list of color chips backed by
 * ColorListAdapter, kept in step with a GradientRangeSeekBar. Adapter changes reach the seek bar
 * through OnColorsChangedListener as an int array. Adding or tapping a chip opens the color picker
 * dialog. setmFirstGradientColor loads a Lottie GradientColor or falls back to a two-stop solid
 * gradient of defaultColor, and the reset button restores that fallback.
 */
package layout.ae.ui.animationassistlayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.dialog.DialogHelper;
import app.picker.ColorListAdapter;

import callback.ResultCallback;

import com.airbnb.lottie.model.content.GradientColor;
import com.elrirel.AppBootstrap;
import com.elrirel.R;
import com.elrirel.utils.DeviceUtils2;

import java.util.ArrayList;
import java.util.List;

import layout.ae.ui.view.GradientRangeSeekBar;

public class EditGradientLayoutNew extends FrameLayout {
    public GradientRangeSeekBar colorRangeSeekBar;
    public ImageView cancelButton;
    public ImageView okButton;
    public ImageView resetButton;
    public int defaultColor;
    public GradientColor initialGradient;

    public EditGradientLayoutNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Both constructors call this, so the first load of colors happens before
     * setmFirstGradientColor can supply a gradient.
     */
    public final void initViews() {
        inflate(getContext(), R.layout.video_editor_gradient_edit_layout_new, this);
        cancelButton = (ImageView) findViewById(R.id.cancel);
        okButton = (ImageView) findViewById(R.id.ok);
        resetButton = (ImageView) findViewById(R.id.reset_bt);

        initColorRange();

        for (View button : getButtons()) {
            button.setOnClickListener(buttonClickListener);
        }
    }
    public RecyclerView colorRecyclerView;

    public ColorListAdapter colorAdapter;
    public void initColorRange() {
        colorRangeSeekBar = findViewById(R.id.color_range_seekbar);
        colorRecyclerView = findViewById(R.id.color_recyclerView);
        colorRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.HORIZONTAL));
        // Chips are sized from 80 through DeviceUtils2.toPixels.
        colorAdapter = new ColorListAdapter(getContext(), DeviceUtils2.toPixels(80,getContext()));
        colorAdapter.setActionListener(new ColorListAdapter.ColorActionListener() {
            @Override
            public void onAddClick() {
                //创建颜色选择器
                DialogHelper.showColorPicker(AppBootstrap.getCurrentActivity(), Color.BLACK, new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        int color = (Integer) result;
                        //添加颜色到列表中
                        colorAdapter.addColor(color, true);
                        colorRecyclerView.scrollToPosition(colorAdapter.getItemCount() - 1);
                    }
                });
            }

            @Override
            public void onColorClick(final int index, int color) {
                //点击颜色，可以修改渐变颜色
                DialogHelper.showColorPicker(AppBootstrap.getCurrentActivity(), color, new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        int newColor = (Integer) result;
                        colorAdapter.setColorAt(index, newColor);
                    }
                });
            }
        });
        colorAdapter.setColorsListener(new ColorListAdapter.OnColorsChangedListener() {
            @Override
            public void onColorsChanged(List<Integer> colors) {
                // Unboxes the adapter's list for the seek bar; for example, [red, blue] becomes an
                // int[2] in the same order.
                int[] integers = new int[colors.size()];
                for (int i = 0; i < colors.size(); i++) {
                    integers[i] = colors.get(i);
                }
                colorRangeSeekBar.setColorArray(integers);
            }
        });
        colorRecyclerView.setAdapter(colorAdapter);
        // At construction defaultColor is 0 and initialGradient is null, so this first load is two
        // stops of color 0 at positions 0 and 1.
        int[] colors = new int[]{defaultColor, defaultColor};
        float[] positions = new float[]{0, 1};
        if (initialGradient != null) {
            colors = initialGradient.getColors();
            positions = initialGradient.getPositions();
        }
        colorRangeSeekBar.setColorData(colors, positions);
        // Clears the adapter's list directly, then refills it from the same colors given to the
        // seek bar, so both show the same stops.
        colorAdapter.colors.clear();
        for (int newColor : colors) {
            colorAdapter.addColor(newColor, false);
        }
    }

    public View.OnClickListener buttonClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.cancel) {
                // 暂无处理
            } else if (id == R.id.ok) {
                // 暂无处理
            } else if (id == R.id.reset_bt) {
                //设置一个纯色渐变色
                int[] colors = new int[]{defaultColor, defaultColor};
                float[] positions = new float[]{0, 1};
                colorRangeSeekBar.setColorData(colors, positions);
                colorAdapter.colors.clear();
                for (int newColor : colors) {
                    colorAdapter.addColor(newColor, false);
                }
            }
        }
    };

    /**
     * These are the buttons that share buttonClickListener; each one is matched by view id in
     * onClick.
     */
    public List<View> getButtons() {
        List<View> list = new ArrayList<>();
        list.add(cancelButton);
        list.add(okButton);
        list.add(resetButton);

        return list;
    }


    //设置当前的渐变颜色
    public void setmFirstGradientColor(GradientColor initialGradient, int defaultColor) {
        this.initialGradient = initialGradient;
        this.defaultColor = defaultColor;
        int[] colors = new int[]{defaultColor, defaultColor};
        float[] positions = new float[]{0, 1};
        // Takes the given gradient only if it has at least two colors; a null gradient or a single
        // color falls back to a two-stop solid gradient of defaultColor, for example {c, c} at {0,
        // 1}.
        if (initialGradient != null && initialGradient.getColors() != null && initialGradient.getColors().length > 1) {
            colors = initialGradient.getColors();
            positions = initialGradient.getPositions();
        }
        // Seek bar and chip list are loaded from the same arrays, so their stops start out
        // matching.
        colorRangeSeekBar.setColorData(colors, positions);
        colorAdapter.colors.clear();
        for (final int newColor : colors) {
            colorAdapter.addColor(newColor, false);
        }

    }

    public void setColorChangeListener(GradientRangeSeekBar.ColorChangeListener changeListener) {
        // 传入的监听器不使用，清空回调
        colorRangeSeekBar.setChangeListener(null);
    }

    public void setOnClickBtListener(GradientClickListener listener) {
    }

    public interface GradientClickListener {
    }

    public EditGradientLayoutNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
}
