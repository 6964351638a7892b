/*
 * Holds three integer properties that the user edits through text fields, seek bars and repeating
 * minus/plus buttons, with an optional lock that keeps their proportions. The values live in
 * value1..value3. setValue writes them to the views and, while locked, captures ratio1 =
 * value1/value2 and ratio2 = value2/value3. syncValues reads the edited field, stores its number
 * and, under the lock, derives the other two values from those ratios, then refreshes the fields
 * and seek bars. Press-and-hold on a button runs a Timer that posts messages to messageHandler,
 * which maps the button index to a decrease or increase method that routes its step back through
 * syncValues.
 */
package layout.ae.ui.animationassistlayout;

import callback.ActionCallback;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrirel.R;
import com.elrirel.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import layout.common.BackEditText;
import layout.maker.myseekbar.MySeekBar2;

public class EditThreePropertiesWithLockLayout extends FrameLayout {
    public TextView resetToDefaultView;

    public MySeekBar2 property1SeekBar; // 进度点
    public BackEditText property1Edit; // 输入框
    public ImageView reduce1Button;
    public ImageView add1Button;

    public MySeekBar2 property2SeekBar;
    public BackEditText property2Edit;
    public ImageView reduce2Button;
    public ImageView add2Button;

    public MySeekBar2 property3SeekBar;
    public BackEditText property3Edit;
    public ImageView reduce3Button;
    public ImageView add3Button;
    public ImageView buttonView;

    /**
     * Each seek bar shows offset + value / maxValue, so maxValue is the value that maps to a full
     * unit of progress; being a float division, a zero maxValue yields Infinity or NaN rather than
     * an exception.
     */
    public float offset = 0;
    public int maxValue;
    public int value1;
    public int value2;
    public int value3;

    /**
     * Starts true to match the lock button, which is selected at start-up; the two are always
     * flipped together.
     */
    public boolean proportionLocked = true;//是否锁定
    /**
     * ratio1 is value1/value2 and ratio2 is value2/value3, taken when the lock is applied or a
     * value is set. Each is 1 when both operands are zero and 0 when only the divisor is zero. For
     * example, values 200, 100, 50 give ratio1 = 2 and ratio2 = 2.
     */
    public float ratio1 = 1;
    public float ratio2 = 1;

    public ImageView proportionLockButton;

    public float extraFloat1 = 1; // 一些额外数据
    public float extraFloat2 = 1;
    public float extraFloat3 = 1;

    /**
     * Amount each press, or each repeat tick, of the minus/plus buttons adds to or subtracts from
     * the matching value.
     */
    public int step1 = 1;
    public int step2 = 1;
    public int step3 = 1;

    /**
     * Called by hideClickListener when the hide button is clicked; it may stay null.
     */
    public ActionCallback hideListener;

    public EditThreePropertiesWithLockLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EditThreePropertiesWithLockLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflates the panel layout into this frame and wires the reset and proportion-lock buttons;
     * both constructors call it.
     */
    public final void initView() {
        View.inflate(getContext(), R.layout.video_editor_three_properties_lock_layout, this);

        resetToDefaultView = findViewById(R.id.resettodefault);
        resetToDefaultView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        proportionLockButton = findViewById(R.id.proportion_lock_bt);
        proportionLockButton.setSelected(true);
        proportionLockButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ratios are recomputed only when the lock turns on, so locking freezes the
                // proportions of the current values; while unlocked the old ratios are left as
                // they were and are not read.
                proportionLockButton.setSelected(!proportionLockButton.isSelected());
                proportionLocked = !proportionLocked;
                if (proportionLocked) {
                    // Example: value1 = 50 and value2 = 0 give ratio1 = 0, so a later locked edit
                    // of the first value forces value2 to 0; if both are 0, ratio1 = 1 keeps them
                    // equal.
                    if (value2 != 0) {
                        ratio1 = value1 / (float) value2;
                    } else {
                        if (value1 == 0 && value2 == 0) {
                            ratio1 = 1f;
                        } else {
                            ratio1 = 0f;
                        }
                    }
                    if (value3 != 0) {
                        ratio2 = value2 / (float) value3;
                    } else {
                        if (value2 == 0 && value3 == 0) {
                            ratio2 = 1f;
                        } else {
                            ratio2 = 0f;
                        }
                    }
                }
            }
        });

        final TextView titleText = (TextView) findViewById(R.id.title_text);
        final TextView property1Name = (TextView) findViewById(R.id.properties_1_name);
        final TextView property1Unit = (TextView) findViewById(R.id.properties_1_unit);
        final TextView property2Name = (TextView) findViewById(R.id.properties_2_name);
        final TextView property2Unit = (TextView) findViewById(R.id.properties_2_unit);
        final TextView property3Name = (TextView) findViewById(R.id.properties_3_name);
        final TextView property3Unit = (TextView) findViewById(R.id.properties_3_unit);
        throw null;
    }


    /**
     * Only the release message (obj 2, sent on finger up or cancel) is filtered out, so lifting
     * the finger adds no extra step; press (0) and repeat (1) messages both step.
     */
    public boolean isReleaseMessage(Message msg) {
        if (msg.obj instanceof Integer && (Integer) msg.obj == 2) {
            return true;
        }
        return false;
    }

    /**
     * 改变值后不断更新面板
     */
    public final void updateValues(TextView changeTextView) {
        // Forcing makes all three fields be rewritten, including the one that changed, so the step
        // value appears in it.
        syncValues(changeTextView, true);
    }

    /**
     * 改变值后更新面板
     *
     * @param force      某些情况需要强制更新整个界面
     */
    public final void syncValues(TextView changeView, boolean force) {
        // An empty field counts as 0, and DeviceUtils.parseInt turns the text into the number.
        String editValue = changeView.getText().toString();
        if (TextUtils.isEmpty(editValue)) {
            editValue = "0";
        }
        int value = DeviceUtils.parseInt(editValue);
        // If changeView is none of the three fields, no value changes but all fields and seek bars
        // are still refreshed.
        if (changeView.equals(property1Edit)) {
            // An unchanged value returns before any view is touched, so repeated calls with the
            // same text do nothing.
            if (value1 == value) {
                return;
            }
            value1 = value;
            if (proportionLocked) {
                // 计算比例
                if (ratio1 == 0) {
                    value2 = 0;
                } else {
                    // Values are truncated by the int cast. Example: ratio1 = 2, ratio2 = 0.5 and
                    // value1 set to 301 give value2 = (int) 150.5 = 150 and value3 = 300.
                    value2 = (int) (value / ratio1);
                }
                if (ratio2 == 0) {
                    value3 = 0;
                } else {
                    value3 = (int) (value2 / ratio2);
                }
            }
        } else if (changeView.equals(property2Edit)) {
            if (value2 == value) {
                return;
            }
            value2 = value;
            if (proportionLocked) {
                // Editing the middle value scales outward both ways. Multiplying by a zero ratio
                // just gives 0, so only the division needs the zero guard.
                value1 = (int) (value * ratio1);
                if (ratio2 == 0) {
                    value3 = 0;
                } else {
                    value3 = (int) (value / ratio2);
                }
            }
        } else if (changeView.equals(property3Edit)) {
            if (value3 == value) {
                return;
            }
            value3 = value;
            if (proportionLocked) {
                // value1 is derived from the new value2, so these two lines must stay in this
                // order.
                value2 = (int) (value * ratio2);
                value1 = (int) (value2 * ratio1);
            }
        }
        // Without force, the field being edited is not rewritten, so the text the user is typing
        // stays as entered. The seek bars are updated in every case.
        if (force || property1Edit != changeView) {
            property1Edit.setText(value1 + "");
        }
        // Example: offset 0, maxValue 200 and value1 50 give progress 0.25.
        property1SeekBar.setProgress(offset + value1 / (float) maxValue, false);

        if (force || property2Edit != changeView) {
            property2Edit.setText(value2 + "");
        }
        property2SeekBar.setProgress(offset + value2 / (float) maxValue, false);

        if (force || property3Edit != changeView) {
            property3Edit.setText(value3 + "");
        }
        property3SeekBar.setProgress(offset + value3 / (float) maxValue, false);
    }

    /**
     * Fields are returned in property order, first to third.
     */
    public List<BackEditText> getBackEditTexts() {
        List<BackEditText> editTexts = new ArrayList<>();
        editTexts.add(property1Edit);
        editTexts.add(property2Edit);
        editTexts.add(property3Edit);
        return editTexts;
    }

    public List<View> getButtons() {
        List<View> buttons = new ArrayList<>();
        buttons.add(buttonView);
        return buttons;
    }

    public List<View> getReduceADDButtons() {
        List<View> buttons = new ArrayList<>();
        buttons.add(reduce1Button);
        buttons.add(add1Button);
        buttons.add(reduce2Button);
        buttons.add(add2Button);
        buttons.add(reduce2Button);
        buttons.add(add2Button);
        buttons.add(reduce3Button);
        buttons.add(add3Button);
        return buttons;
    }

    public void setChangeListener(KeyboardHideCallback changeListener) {
    }

    /**
     * Replaces any earlier listener; hideClickListener reads it on each click.
     */
    public void setOnClickHideListener(ActionCallback listener) {
        this.hideListener = listener;
    }


    /**
     * GONE removes the reset view from layout, so it takes no space, rather than only hiding it.
     */
    public void setResetToDefaultVisible(boolean visible) {
        if (visible) {
            resetToDefaultView.setVisibility(View.VISIBLE);
        } else {
            resetToDefaultView.setVisibility(View.GONE);
        }
    }

    /**
     * Writes all three values and views without the equality check in syncValues, then, if locked,
     * recaptures the ratios from these values instead of deriving any value from the old ones.
     */
    public void setValue(int value1, int value2, int value3) {
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
        property1Edit.setText(value1 + "");
        property1SeekBar.setProgress(offset + value1 / (float) maxValue, false);

        property2Edit.setText(value2 + "");
        property2SeekBar.setProgress(offset + value2 / (float) maxValue, false);

        property3Edit.setText(value3 + "");
        property3SeekBar.setProgress(offset + value3 / (float) maxValue, false);

        if (proportionLocked) {
            // 计算比例
            if (value2 != 0) {
                ratio1 = value1 / (float) value2;
            } else {
                if (value1 == 0 && value2 == 0) {
                    ratio1 = 1f;
                } else {
                    ratio1 = 0f;
                }
            }
            if (value3 != 0) {
                ratio2 = value2 / (float) value3;
            } else {
                if (value2 == 0 && value3 == 0) {
                    ratio2 = 1f;
                } else {
                    ratio2 = 0f;
                }
            }
        }
    }

    /**
     * 设置当前进度
     */
    public void setValue(int value1, int value2, int value3, boolean isFromUser) {
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
        property1Edit.setText(value1 + "");
        property1SeekBar.setProgress(offset + value1 / (float) maxValue, false);

        property2Edit.setText(value2 + "");
        property2SeekBar.setProgress(offset + value2 / (float) maxValue, false);

        property3Edit.setText(value3 + "");

        property3SeekBar.setProgress(offset + value3 / (float) maxValue, false);

        if (proportionLocked) {
            // 计算比例
            if (value2 != 0) {
                ratio1 = value1 / (float) value2;
            } else {
                if (value1 == 0 && value2 == 0) {
                    ratio1 = 1f;
                } else {
                    ratio1 = 0f;
                }
            }
            if (value3 != 0) {
                ratio2 = value2 / (float) value3;
            } else {
                if (value2 == 0 && value3 == 0) {
                    ratio2 = 1f;
                } else {
                    ratio2 = 0f;
                }
            }
        }
    }

    /**
     * 减
     */
    public void decreaseFirst(Message msg) {
        if (!isReleaseMessage(msg)) {
            // The step goes through the text field, so it follows the same parsing and
            // locked-ratio path as typing. Example: value1 = 10 and step1 = 1 put "9" in the
            // field, and the other two are then rescaled.
            int currentPosition = value1 - step1;
            property1Edit.setText(currentPosition + "");
            updateValues(property1Edit);
        }
    }

    /**
     * 减
     */
    public void decreaseSecond(Message msg) {
        if (!isReleaseMessage(msg)) {
            int currentPosition = value2 - step2;
            property2Edit.setText(currentPosition + "");
            updateValues(property2Edit);
        }
    }

    /**
     * 减
     */
    public void decreaseThird(Message msg) {
        if (!isReleaseMessage(msg)) {
            int currentPosition = value3 - step3;
            property3Edit.setText(currentPosition + "");
            updateValues(property3Edit);
        }
    }


    /**
     * 加
     */
    public void increaseFirst(Message msg) {
        if (!isReleaseMessage(msg)) {
            int currentPosition = value1 + step1;
            property1Edit.setText(currentPosition + "");
            updateValues(property1Edit);
        }
    }

    /**
     * 加
     */
    public void increaseSecond(Message msg) {
        if (!isReleaseMessage(msg)) {
            int currentPosition = value2 + step2;
            property2Edit.setText(currentPosition + "");
            updateValues(property2Edit);
        }
    }

    /**
     * 加
     */
    public void increaseThird(Message msg) {
        if (!isReleaseMessage(msg)) {
            int currentPosition = value3 + step3;
            property3Edit.setText(currentPosition + "");
            updateValues(property3Edit);
        }
    }

    /**
     * 长按增减；
     */
    public boolean touching;
    /**
     * On press, the button is mapped to an index 0 to 5 that matches the messageHandler cases, and
     * one step is sent at once. A Timer then sends repeat steps after 500 ms and every 100 ms
     * after that, until up or cancel sends the release message and stops the timer.
     */
    public View.OnTouchListener repeatTouchListener = new View.OnTouchListener() {

        // A single listener instance serves all six buttons, so the timer and the index are
        // shared; a new press replaces the previous button's index.
        public Timer timer;
        public int touchedIndex;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) { // 手指按下
                touching = true;
                if (v.equals(reduce1Button)) {
                    touchedIndex = 0;
                } else if (v.equals(add1Button)) {
                    touchedIndex = 1;
                } else if (v.equals(reduce2Button)) {
                    touchedIndex = 2;
                } else if (v.equals(add2Button)) {
                    touchedIndex = 3;
                } else if (v.equals(reduce3Button)) {
                    touchedIndex = 4;
                } else if (v.equals(add3Button)) {
                    touchedIndex = 5;
                } else {
                    // An unknown view gets -1, which falls to the handler's default case, so
                    // nothing changes.
                    touchedIndex = -1;
                }
                Message message = Message.obtain();
                message.what = touchedIndex;
                message.obj = 0; // 0 代表按下
                messageHandler.sendMessage(message);
                // A timer left over from an earlier press without an up or cancel event is
                // cancelled here before being replaced.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                // Holding for one second gives about seven steps: the immediate one plus ticks at
                // 500, 600, 700, 800, 900 and 1000 ms.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Message message = Message.obtain();
                        message.what = touchedIndex;
                        message.obj = 1; // 1 代表长按连续不断的值变化
                        // TimerTask runs on the Timer's own background thread. Posting through
                        // messageHandler moves the step onto the handler's thread, the looper of
                        // the thread that created this view, where the views can be updated.
                        messageHandler.sendMessage(message);
                    }
                }, 500, 100);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                Message message = Message.obtain();
                message.what = touchedIndex;
                message.obj = 2; // 2 代表提起
                messageHandler.sendMessage(message);
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
            // Consuming every event keeps the later up and cancel events coming to this listener,
            // so the timer can be stopped.
            return true;
        }
    };

    /**
     * Dispatches on the button index set by repeatTouchListener: even indices decrease and odd
     * ones increase the first, second and third values in pairs.
     */
    public Handler messageHandler = new Handler() {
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
                case 4:
                    decreaseThird(msg);
                    break;
                case 5:
                    increaseThird(msg);
                    break;
                default:
                    break;
            }
        }
    };

    public OnClickListener hideClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the view with id hide_bt triggers the callback; clicks from other views using
            // this listener are ignored.
            if (v.getId() == R.id.hide_bt) {
                if (hideListener != null)
                    hideListener.onAction();
            }
        }
    };
}
