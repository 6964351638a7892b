/*
 * Shows a text editing panel as a fragment added to a given container, and hands the edited text,
 * alignment and vertical flag to a listener. show() builds the fragment through newInstance(),
 * which copies the caller's values into public fields and keeps the starting ones for later
 * comparison; onCreateView() then wires the views in setupViews() and the two closing buttons in
 * setupActions(). In vertical mode an input filter puts each character cluster on its own line,
 * and the arrange button adds or strips those breaks. A global layout listener infers keyboard
 * visibility from the window's visible frame and sizes the suggestion list to match the keyboard.
 * OK and cancel both hide the keyboard and pop the back stack entry that show() added.
 */
package app.editor;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrirel.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import common.FeatureCheck;
import listeners.OnInputConfirmListener;
import textiter.CharClusterIterator;
import app.lorrelin.MySetting;
import app.editor.BorderTextAdapter;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.DeviceUtils2;

public class InputTextFragment2 extends Fragment {
    /**
     * Weak reference to the fragment most recently built by newInstance(), so a closed fragment is
     * not held alive through this static field.
     */
    public static WeakReference<InputTextFragment2> instance;

    /**
     * Every call builds a new fragment and replaces the static reference. gravity and vertical are
     * stored twice: the working copies change with the alignment and arrange buttons, while
     * initialGravity and initialVertical stay fixed so OK can tell whether anything changed.
     */
    public static InputTextFragment2 newInstance(FragmentActivity activity, OnInputConfirmListener callback, String initialText, int gravity, boolean isVertivcal) {
        if (instance != null) {
            InputTextFragment2 fragment = instance.get();
        }
        InputTextFragment2 fragment = new InputTextFragment2();
        instance = new WeakReference<InputTextFragment2>(fragment);
        fragment.callback = callback;
        fragment.activity = activity;
        fragment.initialText = initialText;
        fragment.gravity = gravity;
        fragment.initialGravity = gravity;
        fragment.vertical = isVertivcal;
        fragment.initialVertical = isVertivcal;

        return fragment;
    }

    /**
     * Keyboard detection threshold, given here in the units DeviceUtils2.toPixels takes;
     * onCreateView replaces it with the converted value before the layout listener compares
     * against it.
     */
    public int minKeyboardHeight = 100;

    public final String tag = "Maker_Input_Text_Fragment";
    public EditText editText;
    /**
     * Root height minus visible frame height, recorded while the keyboard is judged hidden; it is
     * subtracted from the difference measured with the keyboard up, so the suggestion list gets
     * only the keyboard's share.
     */
    public int keyboardHeight;

    public ImageButton btnOk;
    public ImageButton btnCancel;
    public String initialText = "";
    public int initialGravity;
    public int gravity = Gravity.CENTER_HORIZONTAL;
    public boolean vertical = false;
    public boolean initialVertical = false;

    /**
     * When false, onCreateView hides the function list row.
     */
    public boolean showFunctionList = true;

    public RecyclerView expressList;
    public Button recommendButton;

    /**
     * Installed on the edit text in setupViews; while vertical is false it returns null, which
     * keeps each edit exactly as typed.
     */
    public InputFilter[] inputFilters = new InputFilter[]{
            new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    Log.d("TAG", "source  ==" + source + "  start=====" + start + "   end======" + end + "   dest====" + dest + "  dstart===" + dstart + "  dend==" + dend);
                    // Example in vertical mode: with dest "A\n", typing "BC" at offset 2 leaves
                    // start_char empty because the previous char is a newline, sets end_char to a
                    // newline because nothing follows, and returns "B\nC\n" when B and C are
                    // single-char clusters. A deletion passes an empty source, the loop never
                    // runs, and the empty result keeps the deletion unchanged.
                    if (isVertical() && !source.equals("\n")) {
                        String start_char = "";
                        String end_char = "";
                        // A newline goes before the insert only when a previous char exists and is
                        // not already a newline, so the insert starts on a fresh line.
                        if (dend > 0 && dest.length() > 0 && dest.length() > dend - 1)
                            if (dest.charAt(dend - 1) != '\n') {
                                start_char = "\n";
                            }

                        // A newline goes after the insert when it lands at the end of the text or
                        // right before a non-newline char.
                        if (!(dest.length() > dend) || dest.charAt(dend) != '\n') {
                            end_char = "\n";
                        }
                        StringBuilder sb = new StringBuilder();
                        CharClusterIterator chars = new CharClusterIterator(source.toString());
                        int source_start = 0;

                        while (chars.hasNext()) {
                            char[] c = chars.next();
                            // Clusters are used rather than chars so that a surrogate pair or a
                            // combined sequence is never split across lines. The first cluster
                            // gets a plain newline after it unless it is also the last, and
                            // end_char is otherwise used when the last cluster is a single char.
                            if (source_start == 0) {
                                sb.append(start_char);
                                sb.append(c);
                                sb.append(chars.hasNext() ? "\n" : end_char);
                            } else if (source_start == source.length() - 1) {
                                sb.append(c);
                                sb.append(end_char);
                            } else {
                                sb.append(c);
                                sb.append('\n');
                            }
                            // Advanced by the cluster's char count so it stays a char offset that
                            // can be compared with source.length().
                            source_start += c.length;
                        }
                        // The returned string replaces the inserted range in the edit.
                        return sb.toString();
                    }

                    return null;
                }
            }
    };

    /**
     * Adds the fragment over the container layoutID and pushes a back stack entry. The tag and the
     * back-stack name both carry the current time, so repeated opens get distinct names. A null
     * activity makes this do nothing.
     */
    public static void show(FragmentActivity activity, int layoutID, String initialText, int gravity, boolean isVertical, OnInputConfirmListener callback) {
        if (activity != null) {
            FragmentManager manager = activity.getSupportFragmentManager();
            InputTextFragment2 fragment = newInstance(activity, callback, initialText, gravity, isVertical);
            String fragmentName = "InputTextFragment" + System.currentTimeMillis();
            manager.beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                    .add(layoutID, fragment, fragmentName)
                    .addToBackStack(fragmentName)
                    .commit();
        }
    }

    public OnInputConfirmListener callback;
    public FragmentActivity activity;

    private boolean isVertical() {
        return vertical;
    }

    private int getGravity() {
        return gravity;
    }

    public InputTextFragment2() {
        // Required empty public constructor
    }

    public boolean pending = false;

    /**
     * Kept so that onDestroyView can remove the same listener object.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Wires all views and their listeners. It must run before setupActions(), which reads btnOk,
     * btnCancel and editText assigned here.
     */
    public void setupViews(View rootView) {
        btnCancel = rootView.findViewById(R.id.btn_cancel);
        btnOk = rootView.findViewById(R.id.btn_ok);
        editText = rootView.findViewById(R.id.input);
        editText.requestFocus();
        // The initial text is set before setFilters, so it appears as given even when vertical
        // mode is on. initialText must be non-null, because its length places the cursor at the
        // end.
        editText.setText(initialText);
        if(TextUtils.isEmpty(initialText)){
            btnOk.setEnabled(false);
        }
        editText.setSelection(initialText.length());

        editText.setGravity(gravity);

        editText.setFilters(inputFilters);
        // OK stays disabled whenever the field is empty; onTextChanged checks again after every
        // edit, including setText calls from the buttons and the suggestion list.
        TextWatcher textWatcher=new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){
                Log.d("TAG","beforeTextChanged--------------->"+s);
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){
                Log.d("TAG","onTextChanged--------------->"+s);
                if(TextUtils.isEmpty(editText.getText().toString())){
                    btnOk.setEnabled(false);
                }else{
                    btnOk.setEnabled(true);
                }
            }
            @Override
            public void afterTextChanged(Editable s){
                Log.d("TAG","afterTextChanged--------------->"+s);

            }
        };
        editText.setHorizontallyScrolling(false);
        editText.addTextChangedListener(textWatcher);


        // Runs 300 ms later on the timer's own thread. If the fragment is detached by then,
        // getActivity() is null, and the resulting exception is caught and only logged.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                try {

                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                    Log.d("snap0000000", String.valueOf(inputMethodManager.isActive()));
                } catch (Exception e) {
                    Log.d("snap0000000", e.toString());
                }
            }
        }, 300);


        expressList = rootView.findViewById(R.id.hotExpressList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        expressList.setLayoutManager(layoutManager);
        recommendButton = rootView.findViewById(R.id.recommend_bt);
        FrameLayout recommand_ly = rootView.findViewById(R.id.recommend_ly);
        FrameLayout arrange_ly = rootView.findViewById(R.id.arrange_ly);
        Button arrangeButton = rootView.findViewById(R.id.arrange_bt);


        // From here on, the arrange button's selected state mirrors vertical.
        if (vertical) {
            arrangeButton.setSelected(true);
            arrangeButton.setText(R.string.vertical_arrangement);
        } else {
            arrangeButton.setSelected(false);
            arrangeButton.setText(R.string.horizontal_arrangement);
        }


        arrangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                arrangeButton.setSelected(!arrangeButton.isSelected());
                if (arrangeButton.isSelected()) {
                    arrangeButton.setText(R.string.vertical_arrangement);
                    vertical = true;
                    // Setting the text back to itself runs it through the now-active filter with
                    // an empty destination, so "AB" becomes "A\nB\n", one cluster per line.
                    String text = editText.getText().toString();
                    editText.setText(text);


                } else {
                    arrangeButton.setText(R.string.horizontal_arrangement);
                    vertical = false;
                    // Undoes vertical layout: a lone newline between clusters is dropped and every
                    // second newline of a run is kept, so "A\nB\n" becomes "AB", "A\n\nB" becomes
                    // "A\nB", and four newlines in a row become two. The filter is already off, so
                    // setText keeps this result.
                    String text = editText.getText().toString();
                    StringBuilder sb = new StringBuilder();
                    CharClusterIterator chars = new CharClusterIterator(text);
                    int count = 0;
                    while (chars.hasNext()) {
                        char[] c = chars.next();
                        if (c.length == 1 && c[0] == '\n') {
                            count += 1;
                            if (count > 1) {
                                sb.append(c);
                                count = 0;
                            }
                        } else {
                            sb.append(c);
                            count = 0;
                        }
                    }
                    editText.setText(sb.toString());
                }

            }
        });


        // When this is false, the recommend and arrange rows are hidden, so vertical stays at the
        // value the caller passed.
        if (FeatureCheck.isChinaRegion()) {
            ArrayList<String> expresses = MySetting.getInstance().getHotExpressions();
            BorderTextAdapter adapter = new BorderTextAdapter(getContext(), expresses);
            adapter.setDividerColor(getResources().getColor(R.color.black_light));

            adapter.setGravity2(Gravity.LEFT);
            adapter.setTextSize(16);
            adapter.setPadding(20, 10, 10);
            expressList.setAdapter(adapter);
            adapter.setListener(new BorderTextAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(String text, int position) {
                    // Picking a suggestion replaces the whole text; with vertical on, the text
                    // also passes through the filter.
                    editText.setText(text);
                    editText.setSelection(text.length());
                }
            });
        } else {
            recommand_ly.setVisibility(View.GONE);
            arrange_ly.setVisibility(View.GONE);
        }

        LinearLayout layout1 = rootView.findViewById(R.id.fragment_ly);
        layout1.getViewTreeObserver().addOnGlobalLayoutListener(
                layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

                    //当布局的状态或者控件的可见性发生改变回调的接口
                    @Override
                    public void onGlobalLayout() {
                        //获取当前根布局的显示区域
                        /**
                         * 如果当前正处于键盘弹出的状态，该Rect区域是只包含布局上半部
                         * 如果是键盘隐藏的状态，display frame是整个区域的大小
                         */

                        Rect r = new Rect();
                        layout1.getWindowVisibleDisplayFrame(r);

                        //获取屏幕的高度
                        int screenHeight = layout1.getRootView().getHeight();
                        //计算当前软键盘高度
                        int heightDifference = screenHeight - (r.bottom - r.top);
                        // Example: with minKeyboardHeight at 300 px, a difference of 100 while the
                        // keyboard is hidden is stored in keyboardHeight; once the keyboard opens
                        // and the difference reaches 1100, the list is sized to 1000 px.
                        if (heightDifference > minKeyboardHeight) {
                            // 说明此时处于键盘显示状态
                            if(FeatureCheck.isChinaRegion()){
                                expressList.setVisibility(View.VISIBLE);
                            }

                            // A deselected recommendButton means the keyboard is up. This keeps
                            // the button in step when the keyboard opens by other means, such as
                            // the delayed showSoftInput.
                            recommendButton.setSelected(false);

                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightDifference - keyboardHeight);
                            expressList.setLayoutParams(lp);
                        } else {
                            //说明此时键盘没有显示
                            if (heightDifference > 0) {
                                // Only a nonzero difference at or below the threshold is stored;
                                // zero leaves the previous value.
                                keyboardHeight = heightDifference;
                            }

                            recommendButton.setSelected(true);

                            // When FeatureCheck.isChinaRegion() is true, the list stays visible at
                            // the height it was given while the keyboard was up.
                            if (!FeatureCheck.isChinaRegion()) {
                                expressList.setVisibility(View.GONE);
                            }

                        }

                        Log.d("hdh", "可见范围的高度：" + r.bottom);
                        Log.d("hdh", "softHeight：" + heightDifference);
                        Log.d("hdh", "r.bottom - r.top：" + (r.bottom - r.top));
                    }
                }
        );

        recommendButton.setSelected(false);

        // Selected means the keyboard is hidden, so a tap asks for the opposite state; the layout
        // listener then adjusts the selection to what the keyboard actually did. A null activity
        // or a missing focused view throws inside the try and is logged.
        recommendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (recommendButton.isSelected()) {
                        //需要显示输入法
                        recommendButton.setSelected(false);

                        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                    } else {//需要隐藏输入法
                        recommendButton.setSelected(true);

                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        //获取View焦点的 Window 对应的 token
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                } catch (Exception e) {
                    AppLog.errorWithThrowable(tag, e);
                }
            }
        });
        View alignLeft = rootView.findViewById(R.id.align_left);
        View alignCenter = rootView.findViewById(R.id.align_center);
        View alignRight = rootView.findViewById(R.id.rlalign_right);
        // Each alignment button updates both the view and the gravity field, and OK compares that
        // field with initialGravity.
        alignCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setGravity(Gravity.CENTER_HORIZONTAL);
                setGravity(Gravity.CENTER_HORIZONTAL);
            }
        });

        alignLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setGravity(Gravity.LEFT);
                setGravity(Gravity.LEFT);
            }
        });

        alignRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setGravity(Gravity.RIGHT);
                setGravity(Gravity.RIGHT);
            }
        });
    }

    private void setGravity(int g){
        gravity = g;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.maker_input_text_fragment, container, false);
        if (!showFunctionList) {
            LinearLayout layout = view.findViewById(R.id.functionlist);
            layout.setVisibility(View.GONE);
        }
        // Converted on each onCreateView call, before setupViews installs the layout listener that
        // reads it.
        minKeyboardHeight = DeviceUtils2.toPixels(minKeyboardHeight, getContext());
        setupViews(view);
        setupActions();
        // Raises the view above its siblings in the container it was added to.
        view.bringToFront();
        return view;
    }

    @Override
    public void onDestroyView() {
        // The listener was merged into the window's observer when the view was attached, and the
        // view is already detached here, so it is removed through the window's decor view.
        if (layoutListener != null && getActivity() != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        layoutListener = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    public void setupActions() {
        // Cancel hides the keyboard and ignores any failure in doing so. popBackStack then removes
        // the entry that show() added, closing the fragment without calling the listener.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }

                try {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }catch(Exception e){

                }
                getActivity().getSupportFragmentManager().popBackStack();

            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Made unclickable at once, so a second tap cannot fire the callback again before
                // the pop takes effect.
                btnOk.setClickable(false);

                // The listener is called only when the text, alignment or vertical flag differs
                // from its starting value; otherwise OK just closes, like cancel. In vertical mode
                // the text carries the newlines that the filter inserted.
                if (!initialText.equals(editText.getText().toString()) || initialGravity != getGravity() || (isInitialVertical() != isVertical())) {

                    String _text = editText.getText().toString();
                    if (callback != null) {
                        callback.onInputConfirm(_text, getGravity(),isVertical());
                    }
                }

                try {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                } catch (Exception e) {
                    AppLog.errorWithThrowable(tag, e);
                }


                getActivity().getSupportFragmentManager().popBackStack();
            }

        });

    }

    private boolean isInitialVertical() {
        return initialVertical;
    }


}
