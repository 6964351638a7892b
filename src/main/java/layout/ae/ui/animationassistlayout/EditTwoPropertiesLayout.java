/*
 * Edits two integer properties, each through a numeric text field, a seek bar and a minus/plus
 * button pair, and keeps the three in step. firstValue and secondValue hold the current numbers. A
 * seek-bar position maps to a value as (int) ((progress - minOffset) * max), and a value maps back
 * as value / max + minOffset. Typed text is committed when a field loses focus or the keyboard
 * hides, and the Done key clears focus to set that off. Holding a minus or plus button makes a
 * Timer post messages, and handler turns each one into a single step on the view's thread.
 */
package layout.ae.ui.animationassistlayout;

import callback.ActionCallback;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.ViewStack;

import com.airbnb.lottie.model.layer.Layer;
import com.elrirel.R;
import com.elrirel.data.MySize;
import com.elrirel.utils.DeviceUtils;
import com.elrirel.utils.DeviceUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import layout.common.BackEditText;
import layout.maker.myseekbar.MySeekBar2;

public class EditTwoPropertiesLayout extends FrameLayout implements ViewStack.ViewPage {
    /**
     * Filled by bindViews during construction; the first* and second* fields form two parallel
     * groups of field, bar, minus and plus.
     */
    public BackEditText firstEditText;
    public MySeekBar2 firstSeekBar;
    public ImageView firstReduceButton;
    public ImageView firstAddButton;
    public BackEditText secondEditText;
    public MySeekBar2 secondSeekBar;
    public ImageView secondReduceButton;
    public ImageView secondAddButton;
    public TextView resetButton;
    public ImageView hideButton;

    /**
     * Shifts the bar scale on both sides of the mapping: progress = value / max + minOffset, and
     * value = (progress - minOffset) * max.
     */
    public float minOffset = 0;
    public float scaleFactor = 1;
    public float scaleFactorAlt = 1;
    /**
     * Amount added or subtracted on each press and on each repeat tick.
     */
    public int firstStep = 1;
    public int secondStep = 1;

    /**
     * Last committed numbers; a commit compares the parsed text to these and skips the bar update
     * when they match.
     */
    public int firstValue;
    public int secondValue;
    /**
     * Scale between value and progress: with max 200 and minOffset 0, value 50 sits at progress
     * 0.25. A max of 0 makes the float division give Infinity or NaN instead of throwing.
     */
    public int firstMax;
    public int secondMax;

    /**
     * Set to true by each press on a minus/plus button.
     */
    public boolean touching;

    /**
     * Called on a hide-button click when non-null; set through setOnClickHideListener.
     */
    public ActionCallback hideListener;

    /**
     * Last layer passed to setProperty.
     */
    public Layer layer;

    public EditTwoPropertiesLayout(Context context) {
        super(context);
        init();
    }

    public EditTwoPropertiesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTwoPropertiesLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Order matters here. bindViews and the hideButton lookup must run before the loops, because
     * getButtons and getReduceADDButtons return those fields and a null entry would fail at the
     * listener call.
     */
    private void init() {
        inflate(getContext(), R.layout.video_editor_two_properties_layout, this);
        bindViews();

        resetButton = (TextView) findViewById(R.id.resettodefault);
        resetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        hideButton = (ImageView) findViewById(R.id.hide_bt);

        // Only the hide button gets clickListener; minus and plus use the touch listener so they
        // can repeat while held.
        for (View v : getButtons()) {
            v.setOnClickListener(clickListener);
        }
        for (View v : getReduceADDButtons()) {
            v.setOnTouchListener(reduceAddTouchListener);
        }

        List<BackEditText> editTexts = getBackEditTexts();
        for (BackEditText e : editTexts) {
            e.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Clearing focus fires the field's focus listener, which commits the typed
                    // number. clearFocus on the focused direct child passes down to the view that
                    // holds focus.
                    if (EditTwoPropertiesLayout.this.getFocusedChild() != null) {
                        EditTwoPropertiesLayout.this.getFocusedChild().clearFocus();
                    }

                    // Then hide the soft keyboard; returning true marks the Done action as
                    // handled.
                    final InputMethodManager system = (InputMethodManager) EditTwoPropertiesLayout.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    system.hideSoftInputFromWindow(EditTwoPropertiesLayout.this.getWindowToken(), 0);
                    return true;
                }
            });
            // The keyboard shows a Done key that fires the listener above.
            e.setImeOptions(EditorInfo.IME_ACTION_DONE);
            e.setBackListener(new BackEditText.BackKeyListener() {
                @Override
                public void onBackKey(TextView v) {
                    // Back only clears focus, so the commit happens through the focus listener.
                    if (EditTwoPropertiesLayout.this.getFocusedChild() != null) {
                        EditTwoPropertiesLayout.this.getFocusedChild().clearFocus();
                    }
                }
            });
        }
    }

    /**
     * Wires each field and bar so that typing flows field to value to bar, and dragging flows bar
     * to value to field.
     */
    public void bindViews() {
        firstEditText = (BackEditText) findViewById(R.id.properties_1_edittext);
        firstSeekBar = (MySeekBar2) findViewById(R.id.properties_1_seekbar);
        firstReduceButton = (ImageView) findViewById(R.id.properties_1_reduce);
        firstAddButton = (ImageView) findViewById(R.id.properties_1_add);

        secondEditText = (BackEditText) findViewById(R.id.properties_2_edittext);
        secondSeekBar = (MySeekBar2) findViewById(R.id.seekbar);
        secondReduceButton = (ImageView) findViewById(R.id.reduce);
        secondAddButton = (ImageView) findViewById(R.id.add);

        // Selecting all on focus lets a new number replace the old one instead of being appended
        // to it.
        firstEditText.setSelectAllOnFocus(true);
        firstEditText.setOnKeyboardHideListener(new BackEditText.KeyboardHideListener() {
            @Override
            public void onKeyboardHide() {
                // Passes false because the keyboard is already closing. A later commit of the same
                // text returns early, since the value then matches.
                commitFirstValue(false);
            }
        });
        firstEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                firstEditText.setNumKeyboard(hasFocus);

                if (hasFocus) {

                } else {
                    // Focus lost: parse and apply the typed text, leaving the keyboard alone.
                    commitFirstValue(hasFocus);
                }
            }
        });

        firstSeekBar.setListener(new MySeekBar2.SeekBarListener() {
            @Override
            public void onStopTracking(float progress) {
                // Converts progress back to a value, truncated toward zero: with max 200,
                // minOffset 0 and progress 0.2549, the product is 50.98, stored as 50.
                int scaledProgress = (int) ((progress - minOffset) * firstMax);
                firstEditText.setText("" + scaledProgress);
                firstValue = scaledProgress;
            }

            @Override
            public void onStartTracking() {
            }

            @Override
            public void onProgressChanged(float progress) {
                // Same mapping during the drag, so the field follows the thumb.
                int scaledProgress = (int) ((progress - minOffset) * firstMax);
                firstEditText.setText("" + scaledProgress);
                firstValue = scaledProgress;
            }
        });


        secondEditText.setSelectAllOnFocus(true);
        secondEditText.setOnKeyboardHideListener(new BackEditText.KeyboardHideListener() {
            @Override
            public void onKeyboardHide() {
                // Same as the first field: commit without hiding the keyboard.
                commitSecondValue(false);
            }
        });
        secondEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                secondEditText.setNumKeyboard(hasFocus);

                if (hasFocus) {

                } else {
                    // Unlike the first field, losing focus here also asks commitSecondValue to
                    // hide the soft keyboard.
                    commitSecondValue(true);
                }
            }
        });
        secondSeekBar.setListener(new MySeekBar2.SeekBarListener() {
            @Override
            public void onStopTracking(float progress) {
                // Same truncating mapping as the first bar, scaled by secondMax.
                int value = (int) ((progress - minOffset) * secondMax);
                secondValue = value;
                secondEditText.setText("" + value);
            }

            @Override
            public void onStartTracking() {
            }

            @Override
            public void onProgressChanged(float progress) {
                int value = (int) ((progress - minOffset) * secondMax);
                secondValue = value;
                secondEditText.setText("" + value);
            }
        });

    }


    /**
     * Dispatches on view id; only hide_bt is handled.
     */
    public OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.hide_bt) {
                if (hideListener != null) {
                    hideListener.onAction();
                }
            }
        }
    };

    // 按下时立即增减一次，500ms后每100ms重复，抬起或取消时停止
    public OnTouchListener reduceAddTouchListener = new OnTouchListener() {
        // One timer shared by all four buttons. It runs on its own thread and only posts messages,
        // so every value change happens in handler.
        private Timer timer;

        // Button code read both by the press path and by each timer tick.
        private int target;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touching = true;

                // Codes 0 to 3 match the cases in handler; a view that is none of the four keeps
                // -1, which no case handles.
                int id = -1;
                if (view.equals(firstReduceButton)) {
                    id = 0;
                } else if (view.equals(firstAddButton)) {
                    id = 1;
                } else if (view.equals(secondReduceButton)) {
                    id = 2;
                } else if (view.equals(secondAddButton)) {
                    id = 3;
                }

                target = id;

                Message msg = Message.obtain();
                msg.what = target;
                // obj 0 marks the immediate step on press; ticks send 1 and release sends 2.
                msg.obj = 0;
                handler.sendMessage(msg);
                // Cancel a timer left from an earlier press so two timers do not tick at once.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                // Repeats begin after 500 ms and then tick every 100 ms. Holding for 1 s gives the
                // press step plus ticks near 500, 600, ..., 1000 ms, about 7 steps in all.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Message msg = Message.obtain();
                        msg.what = target;
                        msg.obj = 1;
                        handler.sendMessage(msg);
                    }
                }, 500, 100);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // isReleased filters this message out, so the release changes no value.
                Message msg = Message.obtain();
                msg.what = target;
                msg.obj = 2;
                handler.sendMessage(msg);

                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
            // Consuming every event keeps the rest of the gesture, including UP or CANCEL, coming
            // here so the timer stops.
            return true;
        }
    };

    /**
     * Built with no Looper argument, so it is tied to the thread that constructs this view, and
     * timer ticks are applied there. Codes: 0 is first minus, 1 first plus, 2 second minus, 3
     * second plus.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:

                    decreaseFirst(msg);
                    break;
                case 1:

                    increaseFirst(msg);
                    break;
                case 2:

                    decreaseSecond(msg);
                    break;
                case 3:

                    increaseSecond(msg);
                    break;
            }


        }
    };


    /**
     * Resizes each label whose text equals the degree string to DeviceUtils2.toPixels(10) by
     * toPixels(30) and sets 20 sp text; other labels are untouched. The params type expects a
     * LinearLayout parent.
     */
    public static void styleDegreeLabels(List<TextView> labels, Context context) {
        for (TextView tv : labels) {
            if (tv.getText().equals(context.getResources().getString(R.string.degree))) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DeviceUtils2.toPixels(10, context), DeviceUtils2.toPixels(30, context));
                tv.setTextSize(20);
                tv.setLayoutParams(layoutParams);
            }
        }
    }

    public List<View> getButtons() {
        List<View> views = new ArrayList<>();
        views.add(hideButton);
        return views;
    }

    /**
     * Views given the repeat touch listener; onTouch tells them apart by identity.
     */
    public List<View> getReduceADDButtons() {
        List<View> views = new ArrayList<View>();
        views.add(firstReduceButton);
        views.add(firstAddButton);
        views.add(secondReduceButton);
        views.add(secondAddButton);
        return views;
    }


    public List<BackEditText> getBackEditTexts() {
        List<BackEditText> list = new ArrayList<>();

        list.add(firstEditText);
        list.add(secondEditText);
        return list;
    }

    // obj为2表示按钮已抬起
    public boolean isReleased(Message msg) {
        // Press (0) and repeat (1) messages are not releases, and neither is a message whose obj
        // is not an Integer.
        return msg.obj instanceof Integer && (Integer) msg.obj == 2;
    }

    public void increaseFirst(Message msg) {

        if (!isReleased(msg)) {

            // Step the value, show it and move the bar. With firstValue 50, step 1, max 200 and
            // minOffset 0, the result is 51 at progress 0.255. The result is not clamped to 0..max
            // here.
            int num = firstValue + firstStep;

            firstValue = num;

            firstEditText.setText(num + "");

            float scaledProgress = (num) / (float) firstMax + minOffset;
            firstSeekBar.setProgress(scaledProgress, false);
        }
    }

    public void decreaseFirst(Message msg) {

        if (!isReleased(msg)) {

            // Mirror of increaseFirst, subtracting firstStep.
            int num = firstValue - firstStep;

            firstValue = num;

            firstEditText.setText(num + "");

            float scaledProgress = (num) / (float) firstMax + minOffset;
            firstSeekBar.setProgress(scaledProgress, false);
        }
    }

    public void increaseSecond(Message msg) {

        if (!isReleased(msg)) {
            {
                // Same steps for the second property, using secondStep and secondMax.
                int num = secondValue + secondStep;

                secondValue = num;

                secondEditText.setText(num + "");

                float scaledProgress = (num) / (float) secondMax + minOffset;
                secondSeekBar.setProgress(scaledProgress, false);
            }
        }
    }

    public void decreaseSecond(Message msg) {

        if (!isReleased(msg)) {
            {
                // Mirror of increaseSecond, subtracting secondStep.
                int num = secondValue - secondStep;

                secondValue = num;

                secondEditText.setText(num + "");

                float scaledProgress = (num) / (float) secondMax + minOffset;
                secondSeekBar.setProgress(scaledProgress, false);
            }
        }
    }

    public void setOnClickHideListener(ActionCallback callback) {
        this.hideListener = callback;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public int getViewLayoutHeight() {
        return -1;
    }

    //关掉键盘时调用，确定
    public void commitFirstValue(boolean needHideKeyboard) {

        // Hide the keyboard only when asked and when the input method reports an active view.
        if (needHideKeyboard) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && imm.isActive()) {
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }

        String input = firstEditText.getText().toString();

        // An empty field commits as 0.
        if (TextUtils.isEmpty(input)) {
            input = "0";
        }

        int value = DeviceUtils.parseInt(input);
        // Unchanged value: skip the bar update. This also makes a repeated commit of the same text
        // a no-op.
        if (value == firstValue) {
            return;
        }

        firstValue = value;

        // Inverse mapping, for example 50 / 200 + 0 = 0.25.
        float scaledProgress = (value) / (float) firstMax + minOffset;
        firstSeekBar.setProgress(scaledProgress, false);
    }


    //关掉键盘时调用
    public void commitSecondValue(boolean needHideKeyboard) {

        // Same rules as commitFirstValue, applied to the second field and secondValue.
        if (needHideKeyboard) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && imm.isActive()) {
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }

        String input = secondEditText.getText().toString();

        if (TextUtils.isEmpty(input)) {
            input = "0";
        }

        int value = DeviceUtils.parseInt(input);
        if (value == secondValue) {
            return;
        }

        secondValue = value;

        float scaledProgress = (value) / (float) secondMax + minOffset;
        secondSeekBar.setProgress(scaledProgress, false);
    }

    /**
     * Sets both values from outside and refreshes fields and bars with no equality check, so it
     * always redraws.
     */
    public void setValue(int first, int second) {
        firstValue = first;
        secondValue = second;

        firstEditText.setText("" + firstValue);
        float scaledProgress1 = (firstValue) / (float) firstMax + minOffset;
        firstSeekBar.setProgress(scaledProgress1, false);

        secondEditText.setText("" + secondValue);
        float scaledProgress2 = (secondValue) / (float) secondMax + minOffset;
        secondSeekBar.setProgress(scaledProgress2, false);
    }

    /**
     * callbackEnabled is not read; the effect matches setValue(first, second).
     */
    public void setValue(int first, int second, boolean callbackEnabled) {
        firstValue = first;
        secondValue = second;

        firstEditText.setText("" + firstValue);
        float scaledProgress1 = (firstValue) / (float) firstMax + minOffset;
        firstSeekBar.setProgress(scaledProgress1, false);

        secondEditText.setText("" + secondValue);
        float scaledProgress2 = (secondValue) / (float) secondMax + minOffset;
        secondSeekBar.setProgress(scaledProgress2, false);
    }

    public void setMaxValue(int first, int secondMax) {
        throw new NullPointerException();
    }


    /**
     * Switches the icons to left/right arrows for the first pair and up/down arrows for the
     * second.
     */
    public void setButtonToTranslate() {
        firstReduceButton.setImageResource(R.drawable.round_left_bt);
        firstAddButton.setImageResource(R.drawable.round_right_bt);
        secondReduceButton.setImageResource(R.drawable.round_up_bt);
        secondAddButton.setImageResource(R.drawable.round_down_bt);
    }

    public void setResetToDefaultVisible(boolean visible) {
        if (visible) {
            resetButton.setVisibility(View.VISIBLE);
        } else {
            resetButton.setVisibility(View.GONE);
        }
    }


    @Override
    public boolean canPop() {
        return true;
    }

    @Override
    public void onPop() {

    }

    public Object getIdentifier() {
        return null;
    }

    @Override
    public void onHide() {

    }

    @Override
    public void setActive(boolean active) {

    }

    public void seteditViewSize(MySize size) {
        MySize mySize = new MySize(size);
        throw new NullPointerException();
    }

    /**
     * Only the layer is kept; property is not read.
     */
    public void setProperty(Layer layer, PropertyInfo property) {

        this.layer = layer;
    }

    public void setChangeListener(ChangeListener changeListener) {
    }
}
