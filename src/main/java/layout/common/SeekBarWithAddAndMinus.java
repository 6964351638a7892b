/*
 * Wraps a MySeekBar2 with minus and plus buttons so a float value between minValue and maxValue
 * can be dragged or stepped. The bar works in a 0..1 fraction. toFraction maps value to fraction,
 * and the bar callbacks map a fraction back to value, so both paths keep value and the bar in
 * step. Holding a button steps once, then again every 50 ms after a 500 ms delay: a Timer thread
 * posts message codes to the Handler, which runs stepDown or stepUp on the Handler's thread. Set
 * the range before setValue, since the bar position comes from the range in force.
 */
package layout.common;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.elrirel.R;

import java.util.Timer;
import java.util.TimerTask;

import layout.maker.myseekbar.MySeekBar;
import layout.maker.myseekbar.MySeekBar2;

public class SeekBarWithAddAndMinus extends FrameLayout {
    public MySeekBar2 seekBar;
    public ImageView addButton;
    public ImageView reduceButton;
    public MySeekBar.ProgressListener listener;
    /**
     * Current value in the caller's units; the bar itself only holds this value's fraction of the
     * range.
     */
    public float value;
    public float minValue = 0;
    public float maxValue = 100;
    public float step = 1;

    /**
     * Code 0 steps down and 1 steps up; any other code, such as -1 from an unknown view, is
     * ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    stepDown();
                    break;
                case 1:
                    stepUp();
                    break;
            }
        }
    };

    /**
     * The value is clamped to maxValue, so repeated steps stop at the end of the bar.
     */
    public void stepUp() {
        // Example: value 99.5, step 1 and maxValue 100 give 100, not 100.5.
        value = Math.min(value + step, maxValue);
        seekBar.setProgress(toFraction(value), false);
        if (listener != null) {
            listener.onProgressChanged(value);
        }
    }

    public float toFraction(float value) {
        // Example: range 0 to 200 and value 50 give 0.25; values outside the range are pinned to 0
        // or 1 below.
        float fraction = (value - minValue) / (maxValue - minValue);
        if (fraction < 0) {
            fraction = 0;
        }
        if (fraction > 1) {
            fraction = 1;
        }
        return fraction;
    }

    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        public Timer timer;
        // True between presses, so onStartTracking is sent once per press and not on each repeated
        // ACTION_DOWN.
        public boolean released = true;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (released && listener != null) {
                    listener.onStartTracking();
                }
                released = false;
                final int msg;
                if (v.equals(reduceButton)) {
                    msg = 0;
                } else if (v.equals(addButton)) {
                    msg = 1;
                } else {
                    msg = -1;
                }
                // The first step happens on touch, before the repeat delay starts.
                handler.sendEmptyMessage(msg);
                // Drops any timer still running so two repeating timers never step at the same
                // time.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                // Repeating starts 500 ms after the press and then fires every 50 ms until release
                // or cancel.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(msg);
                    }
                }, 500, 50);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Release or cancel stops the repeat and reports the final value.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                released = true;
                if (listener != null) {
                    listener.onStopTracking(value);
                }
            }
            // Consuming ACTION_DOWN keeps this listener receiving the rest of the gesture,
            // including the ACTION_UP that stops the timer.
            return true;
        }
    };

    public SeekBarWithAddAndMinus(Context context) {
        super(context);
        initViews(context);
    }

    public SeekBarWithAddAndMinus(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        initViews(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SeekBarWithAddAndMinus(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        initViews(context);
    }

    public void initViews(Context context) {
        // The inflated layout must contain the seekbar, add and reduce ids looked up just below.
        View.inflate(context, R.layout.seekbar_with_add_minbuttons, this);
        seekBar = findViewById(R.id.seekbar);
        addButton = findViewById(R.id.add);
        reduceButton = findViewById(R.id.reduce);
        addButton.setOnTouchListener(touchListener);
        reduceButton.setOnTouchListener(touchListener);
        seekBar.setHasCenter(false);
        seekBar.setListener(new MySeekBar2.SeekBarListener() {
            @Override
            public void onProgressChanged(float fraction) {
                // Example: range 0 to 200 and fraction 0.25 give value 50.
                value = minValue + fraction * (maxValue - minValue);
                if (listener != null) {
                    listener.onProgressChanged(value);
                }
            }

            @Override
            public void onStartTracking() {
                if (listener != null) {
                    listener.onStartTracking();
                }
            }

            @Override
            public void onStopTracking(float fraction) {
                value = minValue + fraction * (maxValue - minValue);
                if (listener != null) {
                    listener.onStopTracking(value);
                }
            }
        });
    }

    public void stepDown() {
        // Example: value 0.5, step 1 and minValue 0 give 0, not -0.5.
        value = Math.max(value - step, minValue);
        seekBar.setProgress(toFraction(value), false);
        if (listener != null) {
            listener.onProgressChanged(value);
        }
    }

    public void setHasCenter(boolean hasCenter) {
        seekBar.setHasCenter(hasCenter);
    }

    /**
     * Neither value nor the bar is updated here; call setValue afterwards to place the bar in the
     * new range.
     */
    public void setMinAndMaxValue(float min, float max, float step) {
        this.minValue = min;
        this.maxValue = max;
        this.step = step;
    }

    public void setOnSeekBarChangeListener(MySeekBar.ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the bar without notifying the listener. Only the lower bound is applied to the stored
     * value; a value above maxValue is kept as given while toFraction pins the bar at its end.
     */
    public void setValue(float value) {
        this.value = value;
        if (this.value < minValue) {
            this.value = minValue;
        }
        float fraction = toFraction(value);
        seekBar.setProgress(fraction, false);
    }
}
