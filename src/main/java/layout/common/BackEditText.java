/*
 * An EditText that lets a listener take the back key before the input method does. It can also
 * switch to a signed-integer keyboard and report when the soft keyboard goes away. With the
 * numeric keyboard on, the first text change starts a timer that checks once a second, on the UI
 * thread, whether the keyboard is still shown. Once the keyboard is hidden, the timer is stopped
 * and the hide listener runs. Turning the numeric keyboard off removes the text watcher and stops
 * the timer.
 */
package layout.common;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.elrirel.utils.AppLog;
import com.elrirel.utils.DeviceUtils2;
import com.elrirel.utils.ThreadUtils;

import java.util.Timer;
import java.util.TimerTask;

public class BackEditText extends EditText {
    //是否是数字软键盘
    public boolean numKeyboard=false;

    public BackKeyListener backListener;
    /**
     * Non-null only while keyboard polling runs, so further text changes do not start a second
     * timer.
     */
    public Timer timer;

    public KeyboardHideListener keyboardHideListener;



    public BackEditText(Context context) {
        super(context);
    }

    public BackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.backListener != null) {
                this.backListener.onBackKey(this);
                return true;
            }
        }
        // Only back with a listener is consumed; other keys, and back without one (which closes the
        // keyboard), go on to the input method.
        return super.onKeyPreIme(keyCode, event);
    }

    public void setBackListener(BackKeyListener backListener) {
        this.backListener = backListener;
    }

    //是否是使用的数字键盘
    public void setNumKeyboard(boolean value){
        // Repeating the current value returns early, which also keeps the text watcher from being
        // added twice.
        if(this.numKeyboard==value){
            AppLog.error("BackEditText","setNumKeyboard is called already");
            return;
        }
        else if(value){
            numKeyboard=true;
            if(DeviceUtils2.isVivo()){
                AppLog.error("BackEditText","vivo device, use text keyboard");
                int type=InputType.TYPE_CLASS_TEXT;
                this.setInputType(type);
                // Here a text input type is used with a DigitsKeyListener that accepts a sign but
                // no decimal point, so input is still limited to signed whole numbers.
                this.setKeyListener(DigitsKeyListener.getInstance(true,false));
            }
            else {
                this.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED
                        | InputType.TYPE_CLASS_NUMBER);
            }
            this.addTextChangedListener(this.textWatcher);
        }
        else{
            numKeyboard=false;
            this.removeTextChangedListener(this.textWatcher);

            if(timer!=null){
                timer.cancel();
                timer=null;
            }
        }
    }

    public TextWatcher textWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            AppLog.error("BackEditText", "afterTextChanged,%s", s.toString());
            // The timer is started once; the first check runs after 1000 ms and then every 1000 ms
            // until the keyboard is found hidden.
            if(timer==null){
                timer=new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        checkKeyboardHidden();
                    }
                },1000,1000);
            }
        }

        public void beforeTextChanged(CharSequence s,
                                      int start, int count, int after) {
            AppLog.error("BackEditText", "beforTextChange,%s,start:%d,count:%d,after:%d",
                    s.toString(), start, count, after);
        }

        public void onTextChanged(CharSequence s,
                                  int start, int before, int count) {
            AppLog.error("BackEditText", "onTextChanged,%s,start:%d,count:%d,before:%d",
                    s.toString(), start, count, before);
        }
    };

    //判断软键盘是否显示
    public boolean isKeyboardShown(){
        Rect r = new Rect();
        //r will be populated with the coordinates of your view that area still visible.
        getWindowVisibleDisplayFrame(r);

        int screenHeight = getRootView().getHeight();
        // The part of the root height not covered by the visible frame counts as keyboard, and
        // more than 15% counts as shown: root height 2000 with a visible frame 1200 tall gives 800
        // > 300, so true.
        int heightDiff = screenHeight - (r.bottom - r.top);
        int limit=(int)(screenHeight* 0.15);
        AppLog.error("BackEditText","softheight:%d,limit:%d",heightDiff, limit);
        return heightDiff > limit;
    }

    //检测软键盘是否隐藏，隐藏了就调用listener
    public void checkKeyboardHidden(){
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Moved to the UI thread because the TimerTask runs on the timer's own thread and
                // view geometry is read here.
                if (!isKeyboardShown()) {
                    if (timer != null) {
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        // The listener runs once per polling cycle, since the timer has just been
                        // cancelled and cleared.
                        if (keyboardHideListener != null) {
                            keyboardHideListener.onKeyboardHide();
                        }
                    }
                }
            }
        });
    }

    //设置软键盘隐藏的监听器
    public void setOnKeyboardHideListener(KeyboardHideListener listener){
        keyboardHideListener=listener;
    }

    public interface BackKeyListener {
        void onBackKey(TextView editText);
    }

    public interface KeyboardHideListener{
        public void onKeyboardHide();
    }


}
