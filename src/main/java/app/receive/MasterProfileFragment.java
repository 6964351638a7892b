/*
 * Shows the profile of the user's master from a UserRelationsData snapshot: avatar, nickname,
 * membership badge, notice text and a short info list. It also has controls to close the page or
 * end the relation. newInstance stores the data and adds the fragment with a back-stack entry, and
 * onCreateView then wires the close button and fills every view from that data. The info rows read
 * the data when the adapter binds them, and tapping the QQ group row copies its value to the
 * clipboard.
 */
package app.receive;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrirel.ActivityResultListener;
import app.editor.ToastUtils;
import app.language.LocaleHelper;
import app.menu.InfoListAdapter;

import com.elrirel.AppBootstrap;
import com.elrirel.R;
import com.elrirel.data.MyHttpReturnValue;
import com.elrirel.data.TYJsonStatusRes;
import com.elrirel.data.TYUserPublicInfo;
import com.elrirel.data.UserRelationsData;
import com.elrirel.data.eTYGender;
import com.elrirel.mode.MyImageManage;
import com.elrirel.utils.CancelFlag;

import java.util.ArrayList;
import java.util.List;

import layout.user.UserVipStatus;
import receive.VipRepository;

/**
 * 师傅资料
 */
public class MasterProfileFragment extends Fragment implements ActivityResultListener {
    /**
     * Must be set, with masterPublicInfo present, before the view is created, because initViews
     * and the row binders read it directly. It is not updated after unbinding.
     */
    public UserRelationsData relationsData;

    public ImageView avatarView;
    public InfoListAdapter infoAdapter;

    public MasterProfileFragment() {
        // Required empty public constructor
    }

    public static MasterProfileFragment newInstance(FragmentManager fm, int containerId, UserRelationsData relationsData) {
        MasterProfileFragment fragment = new MasterProfileFragment();
        fragment.relationsData = relationsData;
        // A timestamped tag gives each added instance its own tag and back-stack entry.
        String fragmentTag = "MasterProfile" + System.currentTimeMillis();
        fm.beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).add(containerId, fragment, fragmentTag).addToBackStack(fragmentTag).commit();
        return fragment;
    }

    /**
     * Success shows the dismissal message; a response that is not ok shows nothing.
     */
    public final void unbindMaster() {
        // Toasts use AppBootstrap.getTopActivity() rather than this fragment, and a failure shows
        // the status object's string form. The page and relationsData stay as they are.
        VipRepository.unbindMaster(new VipRepository.ResultCallback<MyHttpReturnValue<UserRelationsData>>() {
            @Override
            public void onFail(TYJsonStatusRes statusRes) {
                ToastUtils.showShortText(AppBootstrap.getTopActivity(), statusRes.toString());
            }

            @Override
            public void onSuccess(MyHttpReturnValue<UserRelationsData> value) {
                if (value.isOk()) {
                    ToastUtils.showShortRes(AppBootstrap.getTopActivity(), R.string.succeeddimiss);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_master_profile, container, false);
        initCloseButton(v);
        initViews(v);

        return v;
    }

    public void copyQqGroup() {
        // getActivity() must be non-null here, so this only works while the fragment is attached.
        ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(getContext().CLIPBOARD_SERVICE);
        TYUserPublicInfo mi = relationsData.masterPublicInfo;
        // With no master info or an empty group number, nothing is copied and no toast appears.
        if (mi != null && !TextUtils.isEmpty(mi.userqqgroup)) {
            cmb.setPrimaryClip(ClipData.newPlainText(getString(R.string.qqgroup), relationsData.masterPublicInfo.userqqgroup));
            Toast.makeText(getContext(), R.string.copytoclipboard, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns a gender ordinal into a label, choosing Chinese or English through LocaleHelper
     * instead of string resources. It compares against eTYGender ordinals, so reordering that enum
     * changes the result. Any other value, including one out of range, gives Other. For example,
     * the Female ordinal in a Chinese locale returns 女.
     */
    public String genderText(int value) {
        if (value == eTYGender.Male.ordinal()) {
            if (LocaleHelper.isChinese(getContext())) {
                return "男";
            } else {
                return "Male";
            }
        } else if (value == eTYGender.Female.ordinal()) {
            if (LocaleHelper.isChinese(getContext())) {
                return "女";
            } else {
                return "Female";
            }
        } else {
            if (LocaleHelper.isChinese(getContext())) {
                return "其他";
            } else {
                return "Other";
            }

        }
    }

    /**
     * Builds three display-only rows: nickname, gender and QQ group, each with icon 0 and with
     * arrow and icon hidden. Only the QQ group row gets a click action. The text binders read
     * relationsData when a row is bound, not when the list is built.
     */
    public List<InfoListAdapter.InfoItem> buildInfoItems() {
        List<InfoListAdapter.InfoItem> items = new ArrayList<>();
        InfoListAdapter.InfoItem nickItem = new InfoListAdapter.InfoItem(getString(R.string.nickname), 0, null, new InfoListAdapter.TextBinder() {
            @Override
            public void bind(InfoListAdapter.InfoItem item, TextView textView) {
                textView.setText(relationsData.masterPublicInfo.nickName);
            }
        });
        nickItem.showArrow = false;
        nickItem.showIcon = false;
        items.add(nickItem);

        InfoListAdapter.InfoItem genderItem = new InfoListAdapter.InfoItem(getString(R.string.gender), 0, null, new InfoListAdapter.TextBinder() {
            @Override
            public void bind(InfoListAdapter.InfoItem item, TextView textView) {
                // The enum is turned into its ordinal so genderText can map it.
                textView.setText(genderText(relationsData.masterPublicInfo.gender.ordinal()));
            }
        });
        genderItem.showArrow = false;
        genderItem.showIcon = false;
        items.add(genderItem);

        InfoListAdapter.InfoItem qqGroupItem = new InfoListAdapter.InfoItem(getString(R.string.qqgroup), 0, new Runnable() {
            @Override
            public void run() {
                copyQqGroup();
            }
        }, new InfoListAdapter.TextBinder() {
            @Override
            public void bind(InfoListAdapter.InfoItem item, TextView textView) {
                textView.setText(relationsData.masterPublicInfo.userqqgroup);
            }
        });
        qqGroupItem.showArrow = false;
        qqGroupItem.showIcon = false;
        items.add(qqGroupItem);

        return items;
    }

    public void initCloseButton(View v) {
        ImageButton btn = v.findViewById(R.id.btn_cancel);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                // Pops the top back-stack entry, which is this page's own entry when it is the
                // latest one added.
                fm.popBackStack();
            }
        });
    }

    public void initViews(View v) {
        avatarView = v.findViewById(R.id.login_userPic);
        // The avatar is loaded only for a non-empty URL; a failed load leaves the layout's default
        // image.
        if (!TextUtils.isEmpty(relationsData.masterPublicInfo.userImageUrl)) {
            MyImageManage.getInstance().loadImage(relationsData.masterPublicInfo.userImageUrl, CancelFlag.DEFAULT, new MyImageManage.ImageLoadListener() {
                @Override
                public void onFailed(String tag, Exception e, Drawable errorDraw) {

                }

                @Override
                public void onFinish(String tag, String url, Drawable realDraw) {
                    avatarView.setImageDrawable(realDraw);
                }

                @Override
                public void onProgress(String tag, float progress) {

                }
            });
        }

        TextView userName = (TextView) v.findViewById(R.id.login_uid);
        userName.setText(relationsData.masterPublicInfo.nickName);

        UserVipStatus vipstatus = relationsData.masterVipStatus;
        // The badge is shown only for a present, valid status; otherwise its layout visibility is
        // left as is.
        if (vipstatus != null && vipstatus.isValid()) {
            ImageView vipflag = (ImageView) v.findViewById(R.id.vipflag);
            vipflag.setVisibility(View.VISIBLE);
        }

        final TextView noticeView = v.findViewById(R.id.masternotice);
        // Lets a long notice scroll inside the text view.
        noticeView.setMovementMethod(ScrollingMovementMethod.getInstance());
        if (relationsData.masterPublicInfo != null) {
            noticeView.setText(relationsData.masterPublicInfo.userNotice);
        }

        final RecyclerView listView = v.findViewById(R.id.moreinfomation);
        // The rows from buildInfoItems are handed to the adapter together with the list view.
        infoAdapter = new InfoListAdapter(getContext(), listView, buildInfoItems());

        // This view ends the master relation through unbindMaster.
        v.findViewById(R.id.textView175).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unbindMaster();
            }
        });
    }
}
