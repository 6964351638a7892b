/*
 * Edits three integer properties, each through a text field, a seek bar and a pair of reduce/add
 * buttons, and keeps the three controls for a property in step. A value maps to seek bar progress
 * as value / scale + offset, and progress maps back as (progress - offset) * scale, truncated to
 * int. Typed text is parsed and applied when the field loses focus or the keyboard hides. Pressing
 * reduce or add changes the value once at once, then a Timer repeats the change while the button
 * is held, routing each step through repeatHandler and the shared repeatPhase field.
 */
package layout.ae.ui.animationassistlayout;

import com.elrirel.utils.DeviceUtils;
import com.elrirel.utils.TaskRunner;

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
import android.widget.TextView;

import com.airbnb.lottie.model.layer.Layer;
import com.elrirel.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import layout.common.BackEditText;
import layout.maker.myseekbar.MySeekBar2;

public class EditThreePropertiesLayout extends FrameLayout {
  public Layer layer;

  // ui
  public BackEditText property1EditText;
  public MySeekBar2 property1SeekBar;
  public ImageView property1ReduceButton;
  public ImageView property1AddButton;
  public BackEditText property2EditText;
  public MySeekBar2 property2SeekBar;
  public ImageView property2ReduceButton;
  public ImageView property2AddButton;
  public BackEditText property3EditText;
  public MySeekBar2 property3SeekBar;
  public ImageView property3ReduceButton;
  public ImageView property3AddButton;
  public TextView resetButton;
  public ImageView hideButton;

  // data
  public float offset = 0;  // 进度条偏移
  public int value1;  // 实际数值
  public int value2;  // 实际数值
  public int value3;  // 实际数值
  public float startScale1 = 1;
  /**
   * Divisor from value to progress and multiplier back; with scale1 = 100 and offset 0, a value of
   * 50 puts the bar at 0.5.
   */
  public int scale1;
  public float startScale2 = 1;
  public int scale2;
  public float startScale3 = 1;
  public int scale3;
  /**
   * Amount one reduce/add step changes the matching value by, both on the first press and on each
   * repeat tick.
   */
  public int step1 = 1;
  public int step2 = 1;
  public int step3 = 1;

  // **** ui logic ****
  public EditThreePropertiesLayout(Context context) {
    super(context);
    initLayout();
  }

  public EditThreePropertiesLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initLayout();
  }

  public EditThreePropertiesLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initLayout();
  }

  public boolean touching;
  /**
   * One listener instance serves every reduce/add button and tells them apart by comparing the
   * touched view with the button fields.
   */
  public View.OnTouchListener reduceAddTouchListener = new ReduceAddTouchListener(this);

  /**
   * Changes value1 only in phase 0 (first press) or 1 (repeat tick), so the message sent on
   * release (phase -1) changes nothing; with step1 = 1 and scale1 = 100, value 49 becomes 50 and
   * the bar moves to 0.5 + offset.
   */
  public void increaseProperty1(Message message) {
    if (isRepeatPhase(message) || isInitialPhase(message)) {
      value1 += step1;
      property1EditText.setText("" + value1);
      property1SeekBar.setProgress((float) value1 / (float) scale1 + offset, false);
    }
  }

  public void increaseProperty2(Message message) {
    if (isRepeatPhase(message) || isInitialPhase(message)) {
      value2 += step2;
      property2EditText.setText("" + value2);
      property2SeekBar.setProgress((float) value2 / (float) scale2 + offset, false);
    }
  }

  public void increaseProperty3(Message message) {
    if (isRepeatPhase(message) || isInitialPhase(message)) {
      value3 += step3;
      property3EditText.setText("" + value3);
      property3SeekBar.setProgress((float) value3 / (float) scale3 + offset, false);
    }
  }

  /**
   * Mirrors increaseProperty1 but subtracts step1, so holding reduce keeps lowering the value with
   * no floor in this method.
   */
  public void decreaseProperty1(Message message) {
    if (isRepeatPhase(message) || isInitialPhase(message)) {
      value1 -= step1;
      property1EditText.setText("" + value1);
      property1SeekBar.setProgress((float) value1 / (float) scale1 + offset, false);
    }
  }

  public void decreaseProperty2(Message message) {
    if (isRepeatPhase(message) || isInitialPhase(message)) {
      value2 -= step2;
      property2EditText.setText("" + value2);
      property2SeekBar.setProgress((float) value2 / (float) scale2 + offset, false);
    }
  }

  public void decreaseProperty3(Message message) {
    if (isRepeatPhase(message) || isInitialPhase(message)) {
      value3 -= step3;
      property3EditText.setText("" + value3);
      property3SeekBar.setProgress((float) value3 / (float) scale3 + offset, false);
    }
  }

  // 消息编号对应按钮：0/1 属性1减/加，2/3 属性2减/加，4/5 属性3减/加
  public Handler repeatHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // msg.what is the button index set by the touch listener; -1, from a view matching no
      // button, falls through every case and does nothing.
      switch (msg.what) {
        case 0:
          decreaseProperty1(msg);
          break;
        case 1:
          increaseProperty1(msg);
          break;
        case 2:
          decreaseProperty2(msg);
          break;
        case 3:
          increaseProperty2(msg);
          break;
        case 4:
          decreaseProperty3(msg);
          break;
        case 5:
          increaseProperty3(msg);
          break;
      }
    }
  };
  // 0: 刚按下，1: 长按重复，-1: 已松开
  public int repeatPhase;

  /**
   * Reads only repeatPhase; the message argument is not consulted, so the phase must be set before
   * the message is sent.
   */
  public boolean isInitialPhase(Message message) {
    return repeatPhase == 0;
  }

  public boolean isRepeatPhase(Message message) {
    return repeatPhase == 1;
  }

  // **** data logic ****
  public void setChangeListener(OnPropertyChangeListener listener) {
  }

  public void setProperty(Layer layer, AssistState state) {
    this.layer = layer;
  }

  /**
   * Casting truncates toward zero, so 2.7 becomes 2 and -2.7 becomes -2.
   */
  public void setValue(float value1, float value2, float value3) {
    setValue((int)value1,(int)value2,(int)value3);
  }

  public void setValue(int value1, int value2, int value3) {
    setValue(value1, value2, value3, false);
  }

  /**
   * Each property gets its text and its bar position from the same stored value, so the three
   * controls agree after the call.
   */
  public void setValue(int value1, int value2, int value3, boolean showPercentage) {
    this.value1 = value1;
    this.value2 = value2;
    this.value3 = value3;
    property1EditText.setText("" + this.value1);
    property1SeekBar.setProgress((float) this.value1/(float) scale1 + offset, false);  // 按比例设置位置
    property2EditText.setText("" + this.value2);
    property2SeekBar.setProgress((float) this.value2/(float) scale2 + offset, false);
    property3EditText.setText("" + this.value3);
    property3SeekBar.setProgress((float) this.value3/(float) scale3 + offset, false);
  }

  public ActionCallback onHideListener;
  /**
   * The id check limits the callback to the hide button even though this listener is attached to
   * every view returned by getButtons.
   */
  public View.OnClickListener hideClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (v.getId() == R.id.hide_bt) {
        if (onHideListener != null) {
          onHideListener.onAction();
        }
      }
    }
  };

  public void setOnClickHideListener(ActionCallback listener) {
    onHideListener = listener;
  }

  /**
   * GONE rather than INVISIBLE, so a hidden reset button also gives up its space in the layout.
   */
  public void setResetToDefaultVisible(boolean show) {
    if (show) resetButton.setVisibility(VISIBLE);
    else resetButton.setVisibility(GONE);
  }

  /**
   * Every constructor calls this; inflating first is needed because bindViews and the findViewById
   * calls below look up children that exist only after inflation.
   */
  public final void initLayout() {
    View.inflate(getContext(), R.layout.video_editor_three_properties_layout, this);
    bindViews();

    resetButton = findViewById(R.id.resettodefault);
    resetButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
      }
    });
    hideButton = findViewById(R.id.hide_bt);
    // Only the hide button is in this list, so only it reports to onHideListener.
    for (View iv : getButtons()) {
      iv.setOnClickListener(hideClickListener);
    }

    // Touch rather than click listeners, because the repeat needs both the press and the release.
    for (View iv : getReduceADDButtons()) {
      iv.setOnTouchListener(reduceAddTouchListener);
    }

    // Each field closes the keyboard on the Done action or on back, and both paths clear focus,
    // which fires the focus listener set in bindViews and commits the typed value.
    for (BackEditText et : getBackEditTexts()) {
      et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
          // Clearing focus is what triggers commitProperty with the keyboard hide flag set.
          if (getFocusedChild() != null) getFocusedChild().clearFocus();
          InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(getWindowToken(), 0);
          return true;
        }
      });
      // Makes the keyboard show a Done action, which the editor action listener above handles.
      et.setImeOptions(EditorInfo.IME_ACTION_DONE);
      et.setBackListener(new BackEditText.BackKeyListener() {
        @Override
        public void onBackKey(TextView textView) {
          // Back only clears focus; the commit happens in the focus listener.
          if (getFocusedChild() != null) getFocusedChild().clearFocus();
        }
      });
    }
  }

  /**
   * Looks up the twelve controls and wires each property's text field and seek bar to its value
   * field; property 2 uses the plain ids seekbar, reduce and add.
   */
  public void bindViews() {
    property1EditText = findViewById(R.id.properties_1_edittext);
    property1SeekBar = findViewById(R.id.properties_1_seekbar);
    property1ReduceButton = findViewById(R.id.properties_1_reduce);
    property1AddButton = findViewById(R.id.properties_1_add);
    property2EditText = findViewById(R.id.properties_2_edittext);
    property2SeekBar = findViewById(R.id.seekbar);
    property2ReduceButton = findViewById(R.id.reduce);
    property2AddButton = findViewById(R.id.add);
    property3EditText = findViewById(R.id.properties_3_edittext);
    property3SeekBar = findViewById(R.id.properties_3_seekbar);
    property3ReduceButton = findViewById(R.id.properties_3_reduce);
    property3AddButton = findViewById(R.id.properties_3_add);

    // Passes false because the keyboard is already closing, so there is nothing to hide.
    property1EditText.setOnKeyboardHideListener(new BackEditText.KeyboardHideListener() {
      @Override
      public void onKeyboardHide() {
        commitProperty1(false);
      }
    });
    // Gaining focus switches to the numeric keyboard and selects all text so typing replaces it;
    // losing focus commits and hides the keyboard.
    property1EditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean hasFocus) {
        property1EditText.setNumKeyboard(hasFocus);
        if (hasFocus) {
          property1EditText.selectAll();
        } else {
          commitProperty1(true);
        }
      }
    });
    // Inverse of the mapping in setValue: progress 0.505 with offset 0 and scale1 100 gives 50.5,
    // truncated to 50, and the text field is rewritten to match.
    property1SeekBar.setListener(new MySeekBar2.SeekBarListener() {
      @Override
      public void onStopTracking(float progress) {
        value1 = (int) ((progress - offset) * scale1);
        property1EditText.setText("" + value1);
      }

      @Override
      public void onStartTracking() {
      }

      @Override
      public void onProgressChanged(float progress) {
        value1 = (int) ((progress - offset) * scale1);
        property1EditText.setText("" + value1);
      }
    });

    property2EditText.setOnKeyboardHideListener(new BackEditText.KeyboardHideListener() {
      @Override
      public void onKeyboardHide() {
        commitProperty2(false);
      }
    });
    property2EditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean hasFocus) {
        property2EditText.setNumKeyboard(hasFocus);
        if (hasFocus) {
          property2EditText.selectAll();
        } else {
          commitProperty2(true);
        }
      }
    });
    property2SeekBar.setListener(new MySeekBar2.SeekBarListener() {
      @Override
      public void onStopTracking(float progress) {
        value2 = (int) ((progress - offset) * scale2);
        property2EditText.setText("" + value2);
      }

      @Override
      public void onStartTracking() {
      }

      @Override
      public void onProgressChanged(float progress) {
        value2 = (int) ((progress - offset) * scale2);
        property2EditText.setText("" + value2);
      }
    });

    property3EditText.setOnKeyboardHideListener(new BackEditText.KeyboardHideListener() {
      @Override
      public void onKeyboardHide() {
        commitProperty3(false);
      }
    });
    property3EditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean hasFocus) {
        property3EditText.setNumKeyboard(hasFocus);
        if (hasFocus) {
          property3EditText.selectAll();
        } else {
          commitProperty3(true);
        }
      }
    });
    property3SeekBar.setListener(new MySeekBar2.SeekBarListener() {
      @Override
      public void onStopTracking(float progress) {
        value3 = (int) ((progress - offset) * scale3);
        property3EditText.setText("" + value3);
      }

      @Override
      public void onStartTracking() {
      }

      @Override
      public void onProgressChanged(float progress) {
        value3 = (int) ((progress - offset) * scale3);
        property3EditText.setText("" + value3);
      }
    });
  }

  public List<BackEditText> getBackEditTexts() {
    List<BackEditText> bt = new ArrayList<>();
    bt.add(property1EditText);
    bt.add(property2EditText);
    bt.add(property3EditText);
    return bt;
  }

  public List<View> getButtons() {
    List<View> bt = new ArrayList<>();
    bt.add(hideButton);
    return bt;
  }

  public List<View> getReduceADDButtons() {
    List<View> bt = new ArrayList<>();
    bt.add(property1ReduceButton);
    bt.add(property1AddButton);
    bt.add(property2ReduceButton);
    bt.add(property2AddButton);
    bt.add(property2ReduceButton);
    bt.add(property2AddButton);
    bt.add(property3ReduceButton);
    bt.add(property3AddButton);
    return bt;
  }

  /**
   * Hides the keyboard if asked and the input method is active, reads the text, and moves the bar
   * only when the parsed number differs from value3.
   */
  public void commitProperty3(boolean requireHideKeyboard) {
    if (requireHideKeyboard) {
      InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imm != null) {
        if (imm.isActive()) {
          imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
      }
    }
    String s = property3EditText.getText().toString();
    // Empty text is treated as "0", so clearing the field commits zero.
    s = TextUtils.isEmpty(s) ? "0" : s;
    int newValue = DeviceUtils.parseInt(s);
    // An unchanged value returns early, leaving the bar where it is.
    if (newValue == value3)
      return;
    value3 = newValue;
    property3SeekBar.setProgress((float) value3 / (float) scale3 + offset, false);
  }

  /**
   * Same steps as commitProperty3, for property 1.
   */
  public void commitProperty1(boolean requireHideKeyboard) {
    if (requireHideKeyboard) {
      InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imm != null) {
        if (imm.isActive()) {
          imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
      }
    }
    String s = property1EditText.getText().toString();
    s = TextUtils.isEmpty(s) ? "0" : s;
    int newValue = DeviceUtils.parseInt(s);
    if (value1 == newValue)
      return;
    value1 = newValue;
    property1SeekBar.setProgress((float) value1 / (float) scale1 + offset, false);
  }

  /**
   * Same steps as commitProperty3, for property 2.
   */
  public void commitProperty2(boolean requireHideKeyboard) {
    if (requireHideKeyboard) {
      InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imm != null) {
        if (imm.isActive()) {
          imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
      }
    }
    String s = property2EditText.getText().toString();
    s = TextUtils.isEmpty(s) ? "0" : s;
    int newValue = DeviceUtils.parseInt(s);
    if (newValue == value2)
      return;
    value2 = newValue;
    property2SeekBar.setProgress((float) value2 / (float) scale2 + offset, false);
  }

  /**
   * Fired by the Timer on its own background thread for each repeat tick of a held button.
   */
  public class RepeatTask extends TimerTask {

    public final ReduceAddTouchListener touchListener;

    public RepeatTask(ReduceAddTouchListener touchListener) {
      this.touchListener = touchListener;
    }


    @Override
    public void run() {
      // The phase change and the message go through TaskRunner.post instead of running straight on
      // the timer thread; phase 1 makes each tick apply one more step.
      TaskRunner.post(() -> {
        repeatPhase = 1;
        repeatHandler.sendEmptyMessage(touchListener.activeIndex);
      });
    }
  }

  /**
   * Turns a press on a reduce/add button into one immediate step plus timed repeats, and stops the
   * repeats on release or cancel.
   */
  public class ReduceAddTouchListener implements OnTouchListener {
    private final EditThreePropertiesLayout layout;

    public int activeIndex;

    public Timer repeatTimer;

    public ReduceAddTouchListener(EditThreePropertiesLayout editThreePropertiesLayout) {
      layout = editThreePropertiesLayout;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

      // On press: record which button, apply one step in phase 0, then start the repeat timer.
      if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
        layout.touching = true;
        // Index order matches the handler cases: 0/1 property 1 reduce/add, 2/3 property 2, 4/5
        // property 3; any other view gives -1.
        activeIndex = view.equals(layout.property1ReduceButton) ?
            0 :
            view.equals(layout.property1AddButton) ?
                1 :
                view.equals(layout.property2ReduceButton) ?
                    2 :
                    view.equals(layout.property2AddButton) ?
                        3 :
                        view.equals(layout.property3ReduceButton) ?
                            4 :
                            view.equals(layout.property3AddButton) ?
                                5 :
                                -1;
        // Phase 0 must be set before sending so the handler treats this message as the first step.
        layout.repeatPhase = 0;
        layout.repeatHandler.sendEmptyMessage(activeIndex);

        // 按下后延迟500ms开始，每100ms重复一次
        if (repeatTimer != null) {
          // Cancels a timer left from an earlier press so two timers never step the value
          // together.
          repeatTimer.cancel();
        }
        repeatTimer = new Timer();
        // With a 500 ms delay and a 100 ms period, holding add for one second with step 1 gives
        // the first +1 plus ticks at 500, 600, 700, 800, 900 and 1000 ms, about +7 in all.
        repeatTimer.schedule(new RepeatTask(this), 500, 100);
      } else if (motionEvent.getAction() == MotionEvent.ACTION_UP ||
          motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
        // Phase -1 makes the handler methods ignore this message and any tick already posted, so
        // nothing changes after release.
        layout.repeatPhase = -1;
        layout.repeatHandler.sendEmptyMessage(activeIndex);
        if (repeatTimer != null) {
          repeatTimer.cancel();
          repeatTimer = null;
        }
      }

      // Returning true consumes every event, so these buttons never see a normal click.
      return true;
    }
  }
}
