/*
 * Shows an editor for one field of the current user's public profile, added on top of the current
 * activity's back stack. showEditor builds the fragment through create, which fills in the title,
 * the current value, the event type and the profile object from the data layer. onCreateView then
 * shows either a text field or a male/female selector, depending on the event type. On confirm,
 * nickname, notice and group edits are sent to the server, and on success finishEdit pops the
 * fragment and posts UserInfoChangedNotification. Other text event types close the editor without
 * a request, and gender taps send their own update through ModifyCallback. onDetach hides the
 * keyboard and restores the navigation bar state saved in onCreateView.
 */
package app.receive;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrirel.AppBootstrap;
import com.elrirel.R;
import com.elrirel.data.MyHttpReturnValue;
import com.elrirel.data.TYUserPublicInfo;
import com.elrirel.data.eTYGender;
import com.elrirel.mode.EmojiDataLayer;
import com.elrirel.network.HttpManage;
import com.elrirel.utils.ThreadUtils;

import app.dialog.LoadingDialog;
import app.lorrelin.EventBus;
import app.lorrelin.ProfileKeysKt;
import app.maker.tab.MeTabFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UserInfoEditFragment extends MeTabFragment {
    public String title;
    public String value;
    /**
     * Selects the mode: UPDATEGD_CONFIRM_EVENT shows the gender selector; UPDATENK, UPDATESN and
     * UPDATE_USERGROUP send the text to the server; any other value just closes the editor on
     * confirm.
     */
    public String eventType;
    /**
     * Profile object from EmojiDataLayer, edited in place by the confirm and gender handlers
     * before it is sent, and posted by finishAndNotify.
     */
    public TYUserPublicInfo userInfo;
    /**
     * Navigation bar visibility captured in onCreateView so that onDetach can put it back.
     */
    public boolean wasNavigationBarVisible = false;

    public UserInfoEditFragment() {
        super("用户编辑页面");
    }

    public static void showEditor(int viewId,String title,String value,String eventType)
    {
        FragmentActivity activity = (FragmentActivity)AppBootstrap.getCurrentActivity();
        // Does nothing when there is no current activity.
        if(activity!=null)
        {
            FragmentManager manager = activity.getSupportFragmentManager();
            UserInfoEditFragment yourFragment = UserInfoEditFragment.create(title,value,eventType);
            // The tag is "userinfo" followed by the current millisecond count, so each opened
            // editor gets its own back-stack entry name.
            String tag = "userinfo" + System.currentTimeMillis();
            FragmentTransaction transaction = manager.beginTransaction();
            // The app's slide animations play on enter and exit, and the two platform animations
            // play when the entry is popped.
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            // The fragment is added rather than replacing anything, so the screen underneath
            // stays. addToBackStack lets popBackStack in finishAndNotify or the home button remove
            // it.
            transaction.add(viewId, yourFragment, tag).addToBackStack(tag).commit();
        }
    }

    public final void finishAndNotify(String eventType,String value)
    {
        FragmentActivity activity = getActivity();
        FragmentManager manager = activity.getSupportFragmentManager();
        // popBackStack is asynchronous, so the notification below is posted before the fragment
        // has actually been removed.
        manager.popBackStack();
        // 通知用户信息变更
        EventBus.post("UserInfoChangedNotification",this.userInfo);
    }

    // 工厂函数
    public static UserInfoEditFragment create(String title,String value,String eventType)
    {
        UserInfoEditFragment myfragment=null;
        if(UserInfoEditFragment.instance!=null)
        {
            myfragment = UserInfoEditFragment.instance.get();
        }
        // A new fragment is built on every call, and the static weak reference is then pointed at
        // it. instance therefore tracks the latest editor without keeping it alive.
        myfragment = new UserInfoEditFragment();
        UserInfoEditFragment.instance = new WeakReference<UserInfoEditFragment>(myfragment);

        myfragment.title = title;
        myfragment.value = value;
        myfragment.eventType = eventType;
        // Pulls the current profile from the data layer singleton; later edits write into this
        // object.
        myfragment.userInfo = EmojiDataLayer.getInstance().getUserPublicInfo();
        return myfragment;
    }

    // 持有当前实例
    public static WeakReference<UserInfoEditFragment> instance = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Empties the options menu each time it is built for this fragment.
        menu.clear();
    }
    // 视图创建
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 隐藏导航条
        wasNavigationBarVisible = AppBootstrap.getCurrentActivity().isNavigationBarVisible();
        if(AppBootstrap.getCurrentActivity()!=null)
            AppBootstrap.getCurrentActivity().showNavigationbar(false);

        // 加载布局
        View view = inflater.inflate(R.layout.userinfo_edit,container,false);
        // 设置工具条
        itemLayout = view.findViewById(R.id.update_item);
        // update_item holds the text field and update_sex the gender selector. In gender mode the
        // selector is shown and the text item hidden; otherwise the layout's own visibility stays.
        sexLayout = view.findViewById(R.id.update_sex);
        bindTabMe(view, R.string.profile);
        // init input
        editText = view.findViewById(R.id.ufEdit_text);
        // 绑定按钮
        maleLayout = view.findViewById(R.id.RadioLayout_m);
        femaleLayout = view.findViewById(R.id.RadioLayout_f);
        maleRadio = view.findViewById(R.id.RadioButton_m);
        femaleRadio = view.findViewById(R.id.RadioButton_f);
        // 处理自定义信息
        if(eventType.equals("UPDATEGD_CONFIRM_EVENT"))
        {
            sexLayout.setVisibility(View.VISIBLE);
            itemLayout.setVisibility(View.GONE);
        }
        // Sets the initial selection: a value equal to "男" selects male, and any other value, null
        // included, selects female.
        if(value!=null && value.equals("男"))
        {
            maleLayout.setSelected(true);
            maleRadio.setSelected(true);
        }else
        {
            femaleLayout.setSelected(true);
            femaleRadio.setSelected(true);
        }
        // 控制输入框字符个数
        if(eventType.equals("UPDATENK_CONFIRM_EVENT"))
        {
            // Nickname input is capped at 12 characters and notice input at 250; other modes keep
            // the EditText's default filters.
            editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(12)});
        }else if(eventType.equals("UPDATESN_CONFIRM_EVENT"))
        {
            editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(250)});
        }
        // 其它控件
        confirmButton = view.findViewById(R.id.ufEdit_confirm);
        tabMeText.setText(getString(R.string.change) + " " + title);
        // Prefills the field with the current value; in gender mode the field is hidden.
        editText.setText(value);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String updatedField;
                // Each text mode writes the field into userInfo and picks the profile key that
                // names the changed field for the server.
                if(UserInfoEditFragment.this.eventType.equals("UPDATENK_CONFIRM_EVENT"))
                {
                    userInfo.nickName = editText.getText().toString();
                    // 新的昵称传值
                    updatedField = ProfileKeysKt.getNameKey();
                }else if(UserInfoEditFragment.this.eventType.equals("UPDATESN_CONFIRM_EVENT"))
                {
                    userInfo.userNotice = editText.getText().toString();
                    updatedField = ProfileKeysKt.getNoticeKey();
                }else if(UserInfoEditFragment.this.eventType.equals("UPDATE_USERGROUP_EVENT"))
                {
                    userInfo.userqqgroup = editText.getText().toString();
                    updatedField = ProfileKeysKt.getQqGroupKey();
                }else
                {
                    // 关闭虚拟键盘
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    // Closes the editor directly, without a server request.
                    UserInfoEditFragment.finishEdit(UserInfoEditFragment.this,UserInfoEditFragment.this.eventType,editText.getText().toString());
                    return;
                }
                // The loading dialog stays up until the success, false-reply or failure callback
                // dismisses it.
                final LoadingDialog dialog = new LoadingDialog(UserInfoEditFragment.this.getActivity());
                dialog.setStyle(LoadingDialog.STYLE_DEFAULT);
                dialog.show();
                // Sends the whole userInfo together with the changed field's key. UI work in the
                // callbacks is wrapped in runnables passed to ThreadUtils.post.
                HttpManage.getInstance().getUserLogin().updateUserInfo(userInfo, updatedField, new EmojiDataLayer.ResultListener<MyHttpReturnValue<Boolean>>() {
                    @Override
                    public void onProgress(String resId, long fileSize, long totalFileSize, int eventCode) {

                    }

                    @Override
                    public void onFinish(MyHttpReturnValue<Boolean> booleanMyHttpReturnValue, int eventCode) {
                        // Success needs a non-null reply whose value is true. A null reply or
                        // false falls through to the toast, where String.valueOf prints a null
                        // reply as "null".
                        if(booleanMyHttpReturnValue!=null && booleanMyHttpReturnValue.value)
                        {
                            ThreadUtils.post(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    // 关闭虚拟键盘
                                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                                    // Closes the editor and posts the changed profile object.
                                    UserInfoEditFragment.finishEdit(UserInfoEditFragment.this,UserInfoEditFragment.this.eventType,editText.getText().toString());
                                }
                            });
                        }else
                        {
                            ThreadUtils.post(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Toast.makeText(UserInfoEditFragment.this.getContext(),getText(R.string.failedmodify)  + "," + String.valueOf(booleanMyHttpReturnValue), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailed(HttpManage.eTYNetworkStatus eTYNetworkStatus, Exception e, int eventCode) {
                        // On a transport failure only the generic failed-modify text is shown,
                        // with no reply detail.
                        ThreadUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Toast.makeText(UserInfoEditFragment.this.getContext(),getText(R.string.failedmodify), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }
        });
        // 逐个绑定
        List<RelativeLayout> layoutList = UserInfoEditFragment.this.getRadioLayouts();
        // Both gender rows get the same handler, and onGenderSelected tells them apart by view id.
        for (RelativeLayout layout:layoutList)
        {
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserInfoEditFragment.this.onGenderSelected(view);
                }
            });
        }
        // 弹出键盘
        if(!eventType.equals("UPDATEGD_CONFIRM_EVENT"))
        {
            // Only the text modes get focus and a keyboard.
            editText.requestFocus();
            //自动调用
            new Timer().schedule(new TimerTask() {
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                    inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.SHOW_IMPLICIT);
                }
            }, 100);
        }
        return view;
    }

    /**
     * Static entry used by UpdateSuccessRunnable and the confirm handlers; it forwards to
     * finishAndNotify on the given fragment.
     */
    public static void finishEdit(UserInfoEditFragment fragment,String eventType,String value)
    {
        fragment.finishAndNotify(eventType,value);
    }

    @Override
    public void onDetach() {
        // Runs whenever the fragment leaves its activity, including after popBackStack, so the
        // keyboard and navigation bar are reset however the editor closed.
        super.onDetach();
        // 关闭虚拟键盘
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        // 恢复导航条
        if(AppBootstrap.getCurrentActivity()!=null)
            AppBootstrap.getCurrentActivity().showNavigationbar(wasNavigationBarVisible);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        final int itemId = item.getItemId();
        // The toolbar home button closes the editor by popping the back stack, and no change
        // notification is posted on this path.
        if(itemId==android.R.id.home)
        {
            final FragmentActivity activity = getActivity();
            FragmentManager manager = activity.getSupportFragmentManager();
            manager.popBackStack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * View references set in onCreateView and read later by the click handlers and onDetach.
     */
    public EditText editText;
    public Button confirmButton;
    // 性别项
    public LinearLayout sexLayout;
    public LinearLayout itemLayout;
    public RelativeLayout maleLayout;
    public RelativeLayout femaleLayout;
    public ImageView maleRadio;
    public ImageView femaleRadio;
    // 获取
    public List<RelativeLayout> getRadioLayouts()
    {
        // Builds a fresh list on each call, male first and female second, used to attach the same
        // click handler to both rows.
        List<RelativeLayout> list = new ArrayList<>();
        list.add(maleLayout);
        list.add(femaleLayout);
        return list;
    }

    /**
     * Marks the tapped row and its radio icon as selected, stores the matching enum in userInfo
     * and sends the gender key to the server. Views with any other id return without changes.
     */
    public void onGenderSelected(View view)
    {
        boolean success = true;
        String genderValue = "";
        if(view.getId()==R.id.RadioLayout_m)
        {
            maleLayout.setSelected(true);
            femaleLayout.setSelected(false);
            maleRadio.setSelected(true);
            femaleRadio.setSelected(false);
            this.userInfo.gender = eTYGender.Male;
            genderValue = "m";
        }else if(view.getId()==R.id.RadioLayout_f) {
            maleLayout.setSelected(false);
            femaleLayout.setSelected(true);
            maleRadio.setSelected(false);
            femaleRadio.setSelected(true);
            this.userInfo.gender = eTYGender.Female;
            genderValue = "f";
        }else
        {
            // 状态不明确则跳过操作
            success = false;
        }
        if(!success)
            return;
        // 提交到服务器
        final LoadingDialog dialog = new LoadingDialog(this.getActivity());
        dialog.setStyle(LoadingDialog.STYLE_DEFAULT);
        dialog.show();
        // The UI already shows the new choice before the reply arrives. ModifyCallback's runnables
        // dismiss the dialog and, on success, close the editor with the "m" or "f" code.
        HttpManage.getInstance().getUserLogin().updateUserInfo(this.userInfo, ProfileKeysKt.getGenderKey(), new ModifyCallback(this,dialog,genderValue));
    }
}
