/*
 * Provides a panel for editing three rotation values, each split into a whole-turn count (loops),
 * a within-turn angle and a centred seek bar. Seek-bar drags, repeating ± buttons and typed text
 * all rewrite the shared rotationN fields as loops * 360 + angle and keep the angle text and seek
 * bar in step. The ± buttons work through the main-thread handler: a touch posts a first step at
 * once, and a Timer then posts repeat steps while the finger stays down. Callers seed the panel
 * through setValue and read rotation1..rotation3 back; the hide button reports through
 * hideCallback.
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
import android.widget.TextView;

import com.elrirel.R;
import com.elrirel.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import layout.common.BackEditText;
import layout.maker.myseekbar.MySeekBar2;

/**
 * 3D 旋转组件
 */
public class Edit3DRotationLayout extends FrameLayout {

    // 三个输入框
    public BackEditText loops1;
    /**
     * Each axis N has a loops box, an angle box and a seek bar; the angle box and the seek bar
     * show the same value in two forms.
     */
    public BackEditText angle1Text;
    public MySeekBar2 seekBar1;
    public BackEditText loops2;
    public BackEditText angle2Text;
    public MySeekBar2 seekBar2;
    public BackEditText loops3;
    public BackEditText angle3Text;
    public MySeekBar2 seekBar3;

    /**
     * The seek bar maps to an angle as angle = (int) ((progress - offset) * range), so progress 0
     * gives -359, 0.5 gives 0 and 1 gives 359.
     */
    public float offset = 0.5f;
    public int angleStep = 40;
    public int range = 718;
    public ImageView reduce1;
    public ImageView add1;
    public ImageView reduce2;
    public ImageView add2;
    public ImageView reduce3;
    public ImageView add3;
    public ImageView hideButton;

    // 旋转值（圈数 * 360 + 角度）
    public int rotation1;
    /**
     * These fields are rewritten by the seek-bar listeners, the ± handlers, updateAngleN,
     * updateRotationN and setValue; for example, loops 2 with angle -30 gives 690.
     */
    public int rotation2;
    public int rotation3;

    /**
     * Set to true each time a ± button is pressed.
     */
    public boolean touching;

    /**
     * Both constructors run init, so a layout inflated from XML is fully wired before use.
     */
    public Edit3DRotationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Edit3DRotationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The layout must be inflated first, because every findViewById below, and the listeners set
     * on its results, need the child views to exist.
     */
    public final void init() {
        inflate(getContext(), R.layout.video_editor_3d_rotation_layout, this);
        hideButton = findViewById(R.id.hide_bt);
        findViews();
        // Only the hide button is in getButtons, so clickListener handles that one view.
        for(View v : getButtons()) {
            v.setOnClickListener(clickListener);
        }
        // One listener instance serves every ± button, so its holdButton and timer are shared
        // across them.
        for(View v: getReduceADDButtons()) {
            v.setOnTouchListener(reduceAddTouchListener);
        }
        // getBackEditTexts returns the three loops boxes, so the Done and back-key handling below
        // applies to those boxes.
        for(BackEditText text: getBackEditTexts()) {
            text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Clearing focus fires the box's focus-change listener, which commits the
                    // typed loops through updateRotationN(true).
                    if(getFocusedChild() != null) {
                        getFocusedChild().clearFocus();
                    }
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindowToken(), 0);
                    return true;
                }
            });
            text.setImeOptions(EditorInfo.IME_ACTION_DONE);
            // The back key only drops focus; the focus-loss listener then does the commit and
            // hides the keyboard.
            text.setBackListener(new BackEditText.BackKeyListener() {
                @Override
                public void onBackKey(TextView v) {
                    if(getFocusedChild() != null) {
                        getFocusedChild().clearFocus();
                    }
                }
            });
        }
        // When the keyboard closes on its own, the commit runs with hide = false because the
        // keyboard is already gone. loops2 and loops3 get the same listener in findViews.
        loops1.setOnKeyboardHideListener(new BackEditText.KeyboardHideListener() {
            @Override
            public void onKeyboardHide() {
                updateRotation1(false);
            }
        });
    }

    /**
     * 获取各个控件并设置监听
     */
    public void findViews() {
        // 分别获取圈数 角度数字 和滑动条
        loops1 = findViewById(R.id.properties_1_loops);
        angle1Text = findViewById(R.id.properties_1_angle);
        seekBar1 = findViewById(R.id.properties_1_seekbar);
        loops2 = findViewById(R.id.properties_2_loops);
        angle2Text = findViewById(R.id.properties_2_angle);
        seekBar2 = findViewById(R.id.seekbar);
        loops3 = findViewById(R.id.properties_3_loops);
        angle3Text = findViewById(R.id.properties_3_angle);
        seekBar3 = findViewById(R.id.properties_3_seekbar);

        reduce1 = findViewById(R.id.properties_1_reduce);
        add1 = findViewById(R.id.properties_1_add);
        reduce2 = findViewById(R.id.reduce);
        add2 = findViewById(R.id.add);
        reduce3 = findViewById(R.id.properties_3_reduce);
        add3 = findViewById(R.id.properties_3_add);

        // All three seek bars are set to the centred style, which matches the offset of 0.5 that
        // places angle 0 in the middle.
        seekBar1.setHasCenter(true);
        seekBar2.setHasCenter(true);
        seekBar3.setHasCenter(true);

        // 以下分别设置输入框和它的滑块配合情况
        loops1.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                loops1.setNumKeyboard(hasFocus);
                // Select-all on focus means a new entry replaces the old number; losing focus
                // commits the edit and hides the keyboard.
                if(hasFocus) {
                    loops1.selectAll();
                } else {
                    updateRotation1(true);
                }
            }
        });

        // For an angle box, the commit goes through updateAngle1, which also moves seekBar1 to
        // match the typed angle.
        angle1Text.setOnKeyboardHideListener(new BackEditText.KeyboardHideListener() {
            @Override
            public void onKeyboardHide() {
                updateAngle1(false);
            }
        });
        angle1Text.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                angle1Text.setNumKeyboard(hasFocus);
                if(hasFocus) {
                    angle1Text.selectAll();
                } else {
                    updateAngle1(true);
                }
            }
        });
        // Dragging writes the angle text and rotation1 but leaves the loops text alone, so the
        // turn count survives seek-bar moves.
        seekBar1.setListener(new MySeekBar2.SeekBarListener() {

            @Override
            public void onStartTracking() {
            }

            @Override
            public void onProgressChanged(float progress) {
                // Example: progress 0.75 gives (0.75 - 0.5) * 718 = 179.5, which the cast
                // truncates toward zero to 179.
                int angle = (int) ((progress - offset) * range);
                angle1Text.setText("" + angle);
                rotation1 = DeviceUtils.parseInt(loops1.getText().toString()) * 360 + angle;
            }

            @Override
            public void onStopTracking(float progress) {
                // The final position is applied again on release, so the stored value matches
                // where the thumb stops.
                int angle = (int) ((progress - offset) * range);
                angle1Text.setText("" + angle);
                rotation1 = DeviceUtils.parseInt(loops1.getText().toString()) * 360 + angle;
            }

        });

        // Axis 2 repeats the axis-1 wiring: loops edits go through updateRotation2 and angle edits
        // through updateAngle2.
        loops2.setOnKeyboardHideListener(new BackEditText.KeyboardHideListener() {
            @Override
            public void onKeyboardHide() {
                updateRotation2(false);
            }
        });
        loops2.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                loops2.setNumKeyboard(hasFocus);
                if(hasFocus) {
                    loops2.selectAll();
                } else {
                    updateRotation2(true);
                }
            }
        });
        angle2Text.setOnKeyboardHideListener(new BackEditText.KeyboardHideListener() {
            @Override
            public void onKeyboardHide() {
                updateAngle2(false);
            }
        });
        angle2Text.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                angle2Text.setNumKeyboard(hasFocus);
                if(hasFocus) {
                    angle2Text.selectAll();
                } else {
                    updateAngle2(true);
                }
            }
        });
        // Same mapping as seekBar1, but rotation2 is set before the text is written; the result is
        // the same.
        seekBar2.setListener(new MySeekBar2.SeekBarListener() {
            @Override
            public void onStartTracking() {
            }

            @Override
            public void onProgressChanged(float progress) {
                int angle = (int) ((progress - offset) * range);
                rotation2 = DeviceUtils.parseInt(loops2.getText().toString()) * 360 + angle;
                angle2Text.setText("" + angle);
            }

            @Override
            public void onStopTracking(float progress) {
                int angle = (int) ((progress - offset) * range);
                rotation2 = DeviceUtils.parseInt(loops2.getText().toString()) * 360 + angle;
                angle2Text.setText("" + angle);
            }
        });

        // Axis 3 follows the same pattern with loops3, angle3Text and seekBar3.
        loops3.setOnKeyboardHideListener(new BackEditText.KeyboardHideListener() {
            @Override
            public void onKeyboardHide() {
                updateRotation3(false);
            }
        });
        loops3.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                loops3.setNumKeyboard(hasFocus);
                if(hasFocus) {
                    loops3.selectAll();
                } else {
                    updateRotation3(true);
                }
            }
        });
        angle3Text.setOnKeyboardHideListener(new BackEditText.KeyboardHideListener() {
            @Override
            public void onKeyboardHide() {
                updateAngle3(false);
            }
        });
        angle3Text.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                angle3Text.setNumKeyboard(hasFocus);
                if(hasFocus) {
                    angle3Text.selectAll();
                } else {
                    updateAngle3(true);
                }
            }
        });

        seekBar3.setListener(new MySeekBar2.SeekBarListener() {
            @Override
            public void onStartTracking() {
            }

            @Override
            public void onProgressChanged(float progress) {
                int angle = (int) ((progress - offset) * range);
                rotation3 = DeviceUtils.parseInt(loops3.getText().toString()) * 360 + angle;
                angle3Text.setText("" + angle);
            }

            @Override
            public void onStopTracking(float progress) {
                int angle = (int) ((progress - offset) * range);
                rotation3 = DeviceUtils.parseInt(loops3.getText().toString()) * 360 + angle;
                angle3Text.setText("" + angle);
            }
        });
    }


    /**
     * Uses the no-argument Handler, so it is bound to the Looper of the thread that builds the
     * layout, and the timer's posts run there. Codes 0–5 pick axis and direction (even numbers
     * decrease, odd numbers increase); -1, sent for an unknown view, matches no case and is
     * ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    decreaseAngle1(msg);
                    break;
                case 1:
                    increaseAngle1(msg);
                    break;
                case 2:
                    decreaseAngle2(msg);
                    break;
                case 3:
                    increaseAngle2(msg);
                    break;
                case 4:
                    decreaseAngle3(msg);
                    break;
                case 5:
                    increaseAngle3(msg);
                    break;
            }
        };
    };

    /**
     * A press gives one step at once; holding adds a step about every 100 ms after a 500 ms delay.
     * So a one-second hold gives roughly one step plus six repeats.
     */
    public View.OnTouchListener reduceAddTouchListener = new View.OnTouchListener() {

        int holdButton;

        Timer timer;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                touching = true;
                // Codes follow the handler switch: reduce1=0, add1=1, reduce2=2, add2=3,
                // reduce3=4, add3=5.
                int what = 0;
                if (view.equals(reduce1)) {
                    what = 0;
                } else if (view.equals(add1)) {
                    what = 1;
                } else if (view.equals(reduce2)) {
                    what = 2;
                } else if (view.equals(add2)) {
                    what = 3;
                } else if (view.equals(reduce3)) {
                    what = 4;
                } else if (view.equals(add3)) {
                    what = 5;
                }  else {
                    what = -1;
                }

                // hold button
                holdButton = what;

                // The first step is posted as DOWN, which the handlers treat like a normal step.
                Message msg = Message.obtain();
                msg.what = what;
                msg.obj = DOWN;
                handler.sendMessage(msg);

                // hold operation
                if (timer != null) {
                    timer.cancel();
                }
                // TimerTask.run executes on the Timer's own thread, so it does not touch views; it
                // only posts HOLD messages through the handler. Any previous timer is cancelled
                // first so that two repeat loops never run at once.
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        Message realMsg = Message.obtain();
                        realMsg.what = holdButton;
                        realMsg.obj = HOLD;
                        handler.sendMessage(realMsg);
                    }
                }, 500, 100);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                // The UP message carries the held code, but every step handler returns early on UP
                // through isStopMessage, so releasing adds no step.
                Message msg = Message.obtain();
                msg.what = holdButton;
                msg.obj = UP;
                handler.sendMessage(msg);

                // Cancelling here ends the repeats; setting the field to null lets the next DOWN
                // start a fresh Timer.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
            // Returning true consumes ACTION_DOWN, which is what makes the view deliver the later
            // UP or CANCEL to this listener.
            return true;
        }
    };

    /**
     * These ints are autoboxed into Message.obj and read back by isStopMessage.
     */
    private static final int DOWN = 0;
    private static final int HOLD = 1;
    private static final int UP = 2;

    /**
     * The result is true only for an Integer obj equal to UP; DOWN, HOLD or a non-Integer obj
     * count as steps.
     */
    public boolean isStopMessage(Message msg) {
        if (msg.obj instanceof Integer) {
            int op = (int) msg.obj;
            return op == UP;
        }
        return false;
    }

    /**
     * Each call steps the angle by one and clamps it to -range / 2, which is -359. Example: -359
     * stays at -359 instead of becoming -360. The loops text is left unchanged.
     */
    public void decreaseAngle1(Message msg) {
        if (isStopMessage(msg)) {
            return;
        }
        // The step is read back from the current angle text, so steps stack on whatever the user
        // typed or dragged.
        int tmp = DeviceUtils.parseInt(angle1Text.getText().toString()) - 1;
        if(tmp < -range / 2) {
            tmp = -range / 2;
        }
        angle1Text.setText("" + tmp);
        rotation1 = DeviceUtils.parseInt(loops1.getText().toString()) * 360 + tmp;
    }

    /**
     * This is the mirror of decreaseAngle1: it adds one and clamps at range / 2 = 359, so 359
     * stays at 359.
     */
    public void increaseAngle1(Message msg) {
        if (isStopMessage(msg)) {
            return;
        }

        int tmp = DeviceUtils.parseInt(angle1Text.getText().toString()) + 1;
        if(tmp > range / 2) {
            tmp = range / 2;
        }
        angle1Text.setText("" + tmp);
        rotation1 = DeviceUtils.parseInt(loops1.getText().toString()) * 360 + tmp;
    }

    /**
     * Same step-and-clamp for axis 2. The seek bar is not moved here; it catches up on the next
     * updateAngle2 or setValue.
     */
    public void decreaseAngle2(Message msg) {
        if (isStopMessage(msg)) {
            return;
        }
        int tmp = DeviceUtils.parseInt(angle2Text.getText().toString()) - 1;
        if(tmp < -range / 2) {
            tmp = -range / 2;
        }
        angle2Text.setText("" + tmp);
        rotation2 = DeviceUtils.parseInt(loops2.getText().toString()) * 360 + tmp;
    }

    /**
     * Upper clamp for axis 2 at 359.
     */
    public void increaseAngle2(Message msg) {
        if (isStopMessage(msg)) {
            return;
        }

        int tmp = DeviceUtils.parseInt(angle2Text.getText().toString()) + 1;

        if(tmp > range / 2) {
            tmp = range / 2;
        }
        angle2Text.setText("" + tmp);
        rotation2 = DeviceUtils.parseInt(loops2.getText().toString()) * 360 + tmp;
    }

    /**
     * Same step-and-clamp for axis 3.
     */
    public void decreaseAngle3(Message msg) {
        if (isStopMessage(msg)) {
            return;
        }
        int tmp = DeviceUtils.parseInt(angle3Text.getText().toString()) - 1;
        if(tmp < -range / 2) {
            tmp = -range / 2;
        }
        angle3Text.setText("" + tmp);
        rotation3 = DeviceUtils.parseInt(loops3.getText().toString()) * 360 + tmp;
    }

    /**
     * Upper clamp for axis 3 at 359.
     */
    public void increaseAngle3(Message msg) {
        if (isStopMessage(msg)) {
            return;
        }

        int tmp = DeviceUtils.parseInt(angle3Text.getText().toString()) + 1;

        if(tmp > range / 2) {
            tmp = range / 2;
        }
        angle3Text.setText("" + tmp);
        rotation3 = DeviceUtils.parseInt(loops3.getText().toString()) * 360 + tmp;
    }

    /**
     * Commits a typed angle. An empty box counts as 0, the rotation is rebuilt from the loops
     * text, and seekBar1 moves to match. hide = true is for focus loss, when the keyboard may
     * still be open.
     */
    public void updateAngle1(boolean hide) {
        // hide keyboard
        if (hide) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && imm.isActive()) {
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
        String loops = loops1.getText().toString();
        String temp = angle1Text.getText().toString();
        if(TextUtils.isEmpty(temp)) {
            temp = "0";
        }
        int tempInt = DeviceUtils.parseInt(temp);
        int rotationTemp = DeviceUtils.parseInt(loops) * 360 + tempInt;
        // If the rotation is unchanged, the method returns before the seek bar is touched.
        if(rotationTemp == rotation1) {
            return;
        }
        rotation1 = rotationTemp;
        // This is the inverse of the drag mapping. Example: angle 179 gives 179 / 718 + 0.5 ≈
        // 0.749 progress.
        seekBar1.setProgress(((float) tempInt) / range + offset, false);
    }

    /**
     * Same commit for axis 2, ending with seekBar2 moved to the typed angle.
     */
    public void updateAngle2(boolean hide) {
        // hide keyboard
        if (hide) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && imm.isActive()) {
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }

        // 根据当前的圈数 和角度数字计算rotation
        String loops = loops2.getText().toString();
        String temp = angle2Text.getText().toString();
        if(TextUtils.isEmpty(temp)) {
            temp = "0";
        }
        int tempInt = DeviceUtils.parseInt(temp);
        int rotationTemp = DeviceUtils.parseInt(loops) * 360 + tempInt;
        if(rotationTemp == rotation2) {
            return;
        }
        rotation2 = rotationTemp;
        seekBar2.setProgress(((float) tempInt) / range + offset, false);
    }

    /**
     * Same commit for axis 3.
     */
    public void updateAngle3(boolean hide) {
        // hide keyboard
        if (hide) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && imm.isActive()) {
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
        String loops = loops3.getText().toString();
        String temp = angle3Text.getText().toString();
        if(TextUtils.isEmpty(temp)) {
            temp = "0";
        }
        int tempInt = DeviceUtils.parseInt(temp);
        int rotationTemp = DeviceUtils.parseInt(loops) * 360 + tempInt;
        if(rotationTemp == rotation3) {
            return;
        }
        rotation3 = rotationTemp;
        seekBar3.setProgress(((float) tempInt) / range + offset, false);
    }

    /**
     * Commits a typed loop count. An empty loops box counts as 0 and the angle text is kept as is.
     * Only rotation1 changes; the seek bar is left alone because it shows just the angle. Example:
     * loops 3 with angle 10 gives 1090.
     */
    public void updateRotation1(boolean hide) {
        // hide keyboard
        if (hide) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && imm.isActive()) {
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
        String angle = loops1.getText().toString();
        if(TextUtils.isEmpty(angle)) {
            angle = "0";
        }
        String temp = angle1Text.getText().toString();
        int rotationTemp = DeviceUtils.parseInt(angle) * 360 + DeviceUtils.parseInt(temp);
        if(rotationTemp == rotation1) {
            return;
        }
        rotation1 = rotationTemp;
    }

    /**
     * Loops commit for axis 2; seekBar2 is not moved.
     */
    public void updateRotation2(boolean hide) {
        // hide keyboard
        if (hide) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && imm.isActive()) {
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
        String angle = loops2.getText().toString();
        if(TextUtils.isEmpty(angle)) {
            angle = "0";
        }
        String temp = angle2Text.getText().toString();
        int rotationTemp = DeviceUtils.parseInt(angle) * 360 + DeviceUtils.parseInt(temp);
        if(rotationTemp == rotation2) {
            return;
        }
        rotation2 = rotationTemp;
    }

    /**
     * Loops commit for axis 3; seekBar3 is not moved.
     */
    public void updateRotation3(boolean hide) {
        // hide keyboard
        if (hide) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && imm.isActive()) {
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
        String angle = loops3.getText().toString();
        if(TextUtils.isEmpty(angle)) {
            angle = "0";
        }
        String temp = angle3Text.getText().toString();
        int rotationTemp = DeviceUtils.parseInt(angle) * 360 + DeviceUtils.parseInt(temp);
        if(rotationTemp == rotation3) {
            return;
        }
        rotation3 = rotationTemp;
    }

    /**
     * 获取圈数输入框
     * @return
     */
    public List<BackEditText> getBackEditTexts() {
        // This list feeds init, which attaches the Done action and back-key handling to each loops
        // box.
        List<BackEditText> list = new ArrayList<>();
        list.add(loops1);
        list.add(loops2);
        list.add(loops3);
        return list;
    }

    /**
     * 获取点击按钮
     * @return
     */
    public List<View> getButtons() {
        // Lists the views that receive clickListener.
        List<View> list = new ArrayList<>();
        list.add(hideButton);
        return list;
    }

    /**
     * Gives the views that receive reduceAddTouchListener.
     */
    public List<View> getReduceADDButtons() {
        List<View> list = new ArrayList<>();
        list.add(reduce1);
        list.add(add1);
        list.add(reduce2);
        list.add(add2);
        list.add(reduce2);
        list.add(add2);
        list.add(reduce3);
        list.add(add3);
        return list;
    }

    public void setChangeListener(KeyboardHideCallback changeListener) {
    }

    /**
     * Dispatch is by view id; with no hideCallback set, a tap on the hide button does nothing.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.hide_bt) {
                if(hideCallback != null) {
                    hideCallback.onAction();
                }
            }
        }
    };

    /**
     * Set through setOnClickHideListener; may be null.
     */
    public ActionCallback hideCallback;

    public void setOnClickHideListener(ActionCallback callback) {
        hideCallback = callback;
    }

    /**
     * Splits each rotation with Java integer division and remainder, which truncate toward zero.
     * Example: 1000 gives loops 2 and angle 280, and progress 280 / 718 + 0.5 ≈ 0.89; -400 gives
     * loops -1 and angle -40. The angle magnitude stays at or below 359, so the progress stays
     * within 0..1.
     */
    public void setValue(int rot1, int rot2, int rot3) {
        rotation1 = rot1;
        rotation2 = rot2;
        rotation3 = rot3;
        int loops1Int = rotation1 / 360;
        int angle1Int = rotation1 % 360;
        int loops2Int = rotation2 / 360;
        int angle2Int = rotation2 % 360;
        int loops3Int = rotation3 / 360;
        int angle3Int = rotation3 % 360;

        // 各部分显示
        loops1.setText("" + loops1Int);
        angle1Text.setText("" + angle1Int);
        seekBar1.setProgress(((float) angle1Int) / range + offset, false);
        loops2.setText("" + loops2Int);
        angle2Text.setText("" + angle2Int);
        seekBar2.setProgress(((float) angle2Int) / range + offset, false);
        loops3.setText("" + loops3Int);
        angle3Text.setText("" + angle3Int);
        seekBar3.setProgress(((float) angle3Int) / range + offset, false);
    }

}
