/*
 * Shows a text entry screen over a container, prefilled with initialText, and hands the typed text
 * to an ImageCallback. show builds the fragment through create, which stores the activity,
 * callback and text in fields and records the instance in currentInstance. show then adds it on
 * the back stack so that popBackStack removes it. onCreateView inflates the layout, focuses the
 * field and asks for the keyboard after a short delay. OK delivers the text first; both OK and
 * cancel hide the keyboard and pop the fragment.
 */
package app.editor;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.elrirel.R;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import callback.ImageCallback;

public class InputTextFragment extends Fragment {

    public FragmentActivity activity;
    public EditText inputField;
    public ImageButton okButton;

    public ImageButton cancelButton;
    public ImageCallback callback;
    /* 静态共享变量，表示最近创建的InputTextFragment实例（弱引用）。
     * 这个变量在create方法中被设置。
     */
    public static WeakReference<InputTextFragment> currentInstance;
    public String initialText = ""; // 默认初始文本
    //创建方法
    public static InputTextFragment create(FragmentActivity activity,ImageCallback callback,String initialText) {
        // Values go into fields rather than arguments, so a fragment the system recreates starts
        // with no activity or callback and an empty initialText.
        InputTextFragment instance = new InputTextFragment();
        currentInstance = new WeakReference<>(instance);
        instance.callback = callback;
        instance.activity = activity;
        instance.initialText = initialText; // 设置初始文本
        return instance;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.input_text_fragment,container,false);

        // 调用 initViews 方法来初始化界面中的视图元素
        initViews(root);

        bindClickListeners();
        return  root;
    }
    public static void show(FragmentActivity activity, int containerId, String initialText, ImageCallback callback) {
        if (activity != null) {
            FragmentManager manager = activity.getSupportFragmentManager();
            InputTextFragment inputTextFragment = InputTextFragment.create(activity, callback, initialText);
            // The timestamp keeps each tag, and so each back stack entry name, distinct when the
            // screen is opened more than once.
            String fragmentTag = "InputTextFragment" + System.currentTimeMillis();
            // The four animations are enter, exit, pop enter and pop exit, in that order.
            manager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right,
                            R.anim.slide_out_left,
                            android.R.anim.slide_in_left,
                            android.R.anim.slide_out_right)
                    .add(containerId, inputTextFragment, fragmentTag)
                    .addToBackStack(fragmentTag)
                    .commit();
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }

    //用于初始化界面中视图组件并设置相关属性值
    public void initViews(View root) {
        cancelButton =(ImageButton) root.findViewById(R.id.btn_cancel);
        okButton =(ImageButton) root.findViewById(R.id.btn_ok);
        inputField = root.findViewById(R.id.input);

        // initialText must be non-null, since its length places the cursor after the last
        // character.
        inputField.requestFocus();
        inputField.setText(initialText); // 设置 EditText 的初始文本
        inputField.setSelection(initialText.length()); // 将光标移动到文本末尾
        // The keyboard request runs 300 ms later on the Timer's own background thread; any
        // failure, including a missing activity, is caught and logged.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                try{
                    InputMethodManager imm = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(inputField, InputMethodManager.SHOW_FORCED);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    Log.d("snap0000000", String.valueOf(imm.isActive()));
                }catch (Exception e){
                    Log.d("snap0000000", String.valueOf(e.toString()));

                }

            }
        }, 300);


    }


    //用于设置界面中取消按钮和确定按钮 的设置值
    public void bindClickListeners() {

        //取消按钮的监听器
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without an activity, a cancel tap does nothing, not even hiding the keyboard.
                if(activity!=null){
                    try{
                        // getContext can return null once the fragment is detached; that exception
                        // is swallowed along with any other, so the pop below still runs.
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
                    }catch (Exception e){

                    }
                    activity.getSupportFragmentManager().popBackStack();

                }
            }
        });
        //确定按钮的监听器
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is delivered before the keyboard is hidden and the fragment popped.
                // callback is not restored after the fragment is recreated, so it is null-checked here.
                if (callback != null) {
                    callback.accept(inputField.getText().toString());
                }
                try{
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
                }catch (Exception e){

                }
                // With no activity, the text is still delivered but the fragment stays on screen.
                if(activity!=null){
                    activity.getSupportFragmentManager().popBackStack();

                }
            }
        });

    }
}
