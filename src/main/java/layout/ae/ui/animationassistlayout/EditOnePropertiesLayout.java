/*
 * Implements a stack page that edits one integer property through a text field, a seek bar and
 * reduce/add buttons, and can show a description computed from the current value. The integer
 * lives in `value`. The seek bar works in a derived unit, where progress = value / scale + offset,
 * and seek bar callbacks convert back with (progress - offset) * scale, truncated. Holding reduce
 * or add posts messages to `handler`, which applies `step` on the handler's thread. Typed text is
 * committed when the field loses focus or the keyboard hides. `bindViews` must run inside
 * `initViews` before any listener loop, because those loops read the fields it fills.
 */
package layout.ae.ui.animationassistlayout;

import callback.ActionCallback;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import functions.Function;

import app.ui.ViewStack;

import com.airbnb.lottie.model.layer.Layer;
import com.elrirel.R;
import com.elrirel.utils.DeviceUtils;
import com.elrirel.utils.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import layout.common.BackEditText;
import layout.maker.myseekbar.MySeekBar2;

public class EditOnePropertiesLayout extends FrameLayout implements  ViewStack.ViewPage{
    public ImageView hideButton;
    public CheckBox imageEdgeCheckBox;
    public RelativeLayout imageContainer;
    public TextView resetButton;
    public BackEditText editText;
    public TextView titleText;
    public ImageView addButton;
    public ImageView reduceButton;
    public MySeekBar2 seekBar;
    public TextView descText;
    public LinearLayout fragmentLayout;
    /**
     * Maps the current value to the text shown in `descText`. Every path that changes `value`
     * calls it when it is non-null.
     */
    public Function<String, Integer> descListener;
    public float ratio = 1;
    public int step = 1;
    public boolean touching;
    /**
     * Divisor between `value` and seek bar progress. It starts at 0, so set it before `setValue`,
     * or value / scale becomes infinite or NaN.
     */
    public int scale;
    /**
     * Added to value / scale to get seek bar progress, and subtracted before scaling back.
     */
    public float offset=0;
    public int value;
    public int maxValue = 100;
    public CompoundButton.OnCheckedChangeListener imageEdgeListener;
    public ActionCallback hideListener;
    public Layer layer;
    public EditOnePropertiesLayout(Context context) {
        super(context);
        initViews();
    }

    public EditOnePropertiesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public EditOnePropertiesLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.video_editor_one_properties_layout, this);
        resetButton = (TextView) findViewById(R.id.resettodefault);
        resetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        hideButton = (ImageView) findViewById(R.id.hide_bt);
        imageEdgeCheckBox = (CheckBox) findViewById(R.id.imageedgecb);
        imageContainer = (RelativeLayout) findViewById(R.id.imagecontainer);
        titleText = (TextView) findViewById(R.id.title_text);
        // Only `degreeUnit` goes into the list styled below.
        TextView degreeName = (TextView) findViewById(R.id.properties_name);
        TextView degreeUnit = (TextView) findViewById(R.id.properties_unit);
        descText = (TextView) findViewById(R.id.desc);
        bindViews();
        imageContainer.setVisibility(GONE);
        fragmentLayout = (LinearLayout) findViewById(R.id.fragment_ly);

        // Styles the unit label with the helper shared with `EditTwoPropertiesLayout`.
        List<TextView> degreeLabels = new ArrayList<TextView>() {
            {
                add(degreeUnit);
            }
        };
        EditTwoPropertiesLayout.styleDegreeLabels(degreeLabels, getContext());

        for (View btn : getButtons()) {
            btn.setOnClickListener(this.hideClickListener);
        }

        // Both buttons share one touch listener, which tells them apart by comparing the touched
        // view with `reduceButton` and `addButton`.
        for (View btn : getReduceADDButtons()) {
            btn.setOnTouchListener(this.reduceAddTouchListener);
        }

        // Done, back and keyboard-hide all end in `commitText`. Done and back clear focus, which
        // fires the focus listener's `commitText(true)`. Keyboard-hide calls `commitText(false)`
        // directly, because the keyboard is already gone.
        for (BackEditText editText : getBackEditTexts()) {
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (getFocusedChild() != null) {
                        getFocusedChild().clearFocus();
                    }
                    // Done also hides the keyboard here. Returning true stops the default editor
                    // action.
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindowToken(), 0);
                    return true;
                }
            });
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            editText.setBackListener(new BackEditText.BackKeyListener() {
                @Override
                public void onBackKey(TextView textView) {
                    if (getFocusedChild() != null) {
                        getFocusedChild().clearFocus();
                    }
                }
            });
            editText.setOnKeyboardHideListener(new BackEditText.KeyboardHideListener() {
                @Override
                public void onKeyboardHide() {
                    commitText(false);
                }
            });
        }
    }

    public View.OnTouchListener reduceAddTouchListener = new View.OnTouchListener() {
        public boolean repeatAllowed = true;
        public Timer repeatTimer;
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // On press, one step is sent at once. Any earlier timer is cancelled so only one
            // repeater runs. Repeats then start after 500 ms and fire every 50 ms, so a 1 s hold
            // gives 1 + about 11 steps.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touching = true;
                // A view that is neither button keeps direction 0 and so decrements.
                int direction = 0;
                if (view.equals(reduceButton)) {
                    Log.d("", "");
                    direction = 0;
                } else if (view.equals(addButton)) {
                    direction = 1;
                }
                repeatAllowed = false;
                handler.sendEmptyMessage(direction);
                if (repeatTimer != null) {
                    repeatTimer.cancel();
                }
                // A final copy lets the anonymous `TimerTask` capture the direction.
                final int direction2 = direction;
                // keep stepping while the button is held down
                repeatTimer = new Timer();
                repeatTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // `TimerTask` runs on the `Timer`'s own thread, so it posts a message
                        // instead of touching views.
                        handler.sendEmptyMessage(direction2);
                    }
                }, 500, 50);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                repeatAllowed = true;
                if (repeatTimer != null) {
                    repeatTimer.cancel();
                    repeatTimer = null;
                }
                repeatAllowed = true;
            }
            return true;
        }
    };

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates
     * this view. Message `what` 0 decrements, 1 increments, and any other value is ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    decrement();
                    return;
                case 1:
                    increment();
                    return;
                default:
                    return;
            }
        }
    };


    @Override
    public boolean canPop() {
        return true;
    }

    /**
     * Adds `step` to `value`, for example 10 + 5 = 15, and then refreshes the description.
     * `decrement` mirrors this with subtraction.
     */
    public void increment() {
        value = value + step;
        updateValue(false, true);
        if (descListener != null) {
            String desc = descListener.Func1(value);
            descText.setText(desc);
        }
    }

    public void decrement() {
        value = value - step;
        updateValue(false, true);
        if (descListener != null) {
            String desc = descListener.Func1(value);
            descText.setText(desc);
        }
    }

    public View.OnClickListener hideClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.hide_bt) {
                if (hideListener != null) {
                    hideListener.onAction();
                }
            }
        }
    };

    public CheckBox getImageedgecb() {
        return this.imageEdgeCheckBox;
    }

    public CompoundButton.OnCheckedChangeListener get3DImageEdgeCallback() {
        return this.imageEdgeListener;
    }

    @Override
    public void setActive(boolean active) {


    }


    /**
     * Builds a new list on each call. The lists below do the same, and each holds the current
     * field values, so they must be called after `bindViews`.
     */
    public List<View> getButtons() {
        return new ArrayList<View>() {
            {
                add(hideButton);
            }
        };
    }

    public List<BackEditText> getBackEditTexts() {
        return new ArrayList<BackEditText>() {
            {
                add(editText);
            }
        };
    }

    @Override
    public View getView() {
        return this;
    }

    public List<View> getReduceADDButtons() {
        return new ArrayList<View>() {
            {
                add(reduceButton);
                add(addButton);
            }
        };
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onPop() {
        // Turns the numeric keyboard off and drops the keyboard-hide listener, so a popped page no
        // longer commits text when the keyboard closes.
        editText.setNumKeyboard(false);
        editText.setOnKeyboardHideListener(null);
    }




    /**
     * Pushes `value` to the text field and the seek bar. For example, value 25, scale 100 and
     * offset 0 give progress 0.25.
     */
    public void setValue(int value,boolean isUserChange) {
        this.value = value;
        this.editText.setText(value+"");
        float progress = ((float) value / (float) scale) + offset;
        seekBar.setProgress(progress, false);
        if (descListener != null) {
            String desc = descListener.Func1(value);
            descText.setText(desc);
        }
    }

    @Override
    public int getViewLayoutHeight() {
        // The page asks for the full height of its parent.
        return LayoutParams.MATCH_PARENT;
    }

    public Object getIdentifier() {
        return null;
    }

    public void bindViews() {
        editText = (BackEditText) findViewById(R.id.properties_edittext);
        seekBar = (MySeekBar2) findViewById(R.id.properties_seekbar);
        reduceButton = (ImageView) findViewById(R.id.properties_reduce);
        addButton = (ImageView) findViewById(R.id.properties_add);

        // Both callbacks convert progress back to an integer. For example, with scale 100 and
        // offset 0, progress 0.257 gives 25.7, which the cast truncates toward zero to 25. They
        // then rewrite the text field and the description.
        seekBar.setListener(new MySeekBar2.SeekBarListener() {
            @Override
            public void onStopTracking(float progress1) {
                float progress = (progress1 - offset) * scale;
                value = (int) progress;
                editText.setText(value + "");
                if (descListener != null) {
                    String desc = descListener.Func1(value);
                    descText.setText(desc);
                }

            }

            @Override
            public void onStartTracking() {
            }

            @Override
            public void onProgressChanged(float progress1) {
                float progress = (progress1 - offset) * scale;
                value = (int) progress;
                editText.setText(value + "");
                if (descListener != null) {
                    String desc = descListener.Func1(value);
                    descText.setText(desc);
                }

            }
        });
        // On focus, the numeric keyboard is shown and all text is selected, so typing replaces the
        // old number. On losing focus, the text is committed and the keyboard is hidden.
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                editText.setNumKeyboard(hasFocus);
                if (hasFocus) {
                    editText.selectAll();
                } else {
                    commitText(true);
                }
            }
        });
    }

    /**
     * `hideKb` is false when the keyboard is already hidden. The check on `isActive` avoids a hide
     * request when no input method is active.
     */
    public void commitText(boolean hideKb) {
        if (hideKb) {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null && inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }

        String string = editText.getText().toString();
        // An empty field counts as 0.
        if (TextUtils.isEmpty(string)) {
            string = "0";
        }
        int textValue = DeviceUtils.parseInt(string);
        AppLog.logFormat("EditOne", "text:%s,value:%d", string, textValue);
        // Nothing changes when the parsed number equals `value`, so repeated commits of the same
        // text have no effect.
        if (textValue != value) {
            value = textValue;
            updateValue(false, false);
            if (descListener != null) {
                String desc = descListener.Func1(value);
                descText.setText(desc);
            }
        }
    }

    public final void updateValue(boolean ui, boolean seek) {
        throw null;
    }

    public void setDescListener(Function<String, Integer> descListener) {
        this.descListener = descListener;
    }

    public void setOnClickHideListener(ActionCallback hideListener) {
        this.hideListener = hideListener;
    }

    public void setProperty(Layer layer, AssistModel assist) {
        this.layer = layer;


    }

    public void setiChangeListener(AssistCallback listener) {

    }

    /**
     * GONE removes the reset button from layout instead of only hiding it.
     */
    public void setResetToDefaultVisible(boolean visible) {
        if (visible) {
            this.resetButton.setVisibility(View.VISIBLE);
        } else {
            this.resetButton.setVisibility(View.GONE);
        }
    }

    /**
     * Same as the two-argument `setValue`: it sets the text, seek bar progress and description
     * together.
     */
    public void setValue(int value){
        this.value =value;
        this.editText.setText(value+"");
        float currentRatio = ((float) value / (float) scale) + offset;
        seekBar.setProgress(currentRatio, false);
        if (descListener != null) {
            String desc = descListener.Func1(value);
            descText.setText(desc);
        }
    }
}
