/*
 * Shows a paged, pull-to-refresh list of one user's withdrawal records. show puts userId in both
 * the field and the arguments and commits an add onto the back stack; onCreateView restores userId
 * before building the list. The ItemHandler given to MyLoadItemList provides the two hooks:
 * loadData forwards page requests to UserAccountDataLayer.loadWithdrawRecords, and bindItem fills
 * one row view. setupRecordList ends by putting the list into its refreshing state.
 */
package app.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrirel.R;
import com.elrirel.utils.TimeFormatUtils;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import receive.VipRepository;

import layout.common.recycleview.MyLoadItemList;
import layout.useraccount.UserAccountDataLayer;
import layout.useraccount.WithdrawRecord;

import ui.holder.ItemViewHolder;

import com.elrirel.ActivityResultListener;

public class WithdrawRecordsFragment extends Fragment implements ActivityResultListener {
    public PullLoadMoreRecyclerView recordList;
    public MyLoadItemList<WithdrawRecord> recordLoader;
    /**
     * Used by every page request. It comes from the arguments in onCreateView, so it must be set
     * before the list is built.
     */
    public String userId;
    public static WithdrawRecordsFragment show(FragmentManager fm, int containerId, String userId) {
        WithdrawRecordsFragment  d = new WithdrawRecordsFragment ();
        d.userId = userId;
        Bundle args = new Bundle();
        args.putString("userId", userId);
        d.setArguments(args);

        // The time suffix keeps the tag and back-stack name unique per opening.
        String tag = "WithdrawRecordsFragment"+System.currentTimeMillis();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .add(containerId, d, tag).addToBackStack(tag).commit();
        return d;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (getArguments() != null) userId = getArguments().getString("userId");
        View view = inflater.inflate(R.layout.fragment_withdraw_records, container, false);
        setupButtons(view);
        setupRecordList(view);
        return view;
    }
    /**
     * Example: 250050 cents gives "2500.50 元". The format uses the default locale.
     */
    public String formatMoney(long moneyCent) {
        return String.format("%.2f 元", moneyCent/100.f);
    }
    public void setupButtons(View view) {

        ImageButton cancel = view.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // Tapping the top view scrolls smoothly back to the first record.
        View top = view.findViewById(R.id.top);
        top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordList.getRecyclerView().smoothScrollToPosition(0);
            }
        });
    }


    public void setupRecordList(View root) {
        recordList = root.findViewById(R.id.recordlist);
        recordLoader = new MyLoadItemList<>(getContext(), recordList, R.layout.withdraw_record_item, new MyLoadItemList.ItemHandler<WithdrawRecord>() {
            @Override
            public void loadData(boolean refresh, int beginIndexId, int count, VipRepository.ResponseCallback handler) {
                // refresh, beginIndexId and count pass through unchanged along with this
                // fragment's userId. asResultCallback adapts the list's handler to the data
                // layer's callback type.
                UserAccountDataLayer.loadWithdrawRecords(refresh, userId, beginIndexId, count, MyLoadItemList.asResultCallback(handler));
            }

            @Override
            public void bindItem(ItemViewHolder holder, WithdrawRecord item, int position) {
                holder.setText(R.id.withdrawMethod, item.withdrawMethod);
                holder.setText(R.id.createtime, TimeFormatUtils.formatDateTime(item.createTime));
                holder.setText(R.id.expectedtime, TimeFormatUtils.formatDateTime(item.expectFinishTime));
                holder.setText(R.id.withdrawaccount, item.account);
                holder.setText(R.id.money, formatMoney(item.moneyByCent));
                holder.setText(R.id.withdrawrealname, item.realName);
                holder.setText(R.id.status, item.status);
            }

        });
        recordList.setRefreshing(true);
    }
}
