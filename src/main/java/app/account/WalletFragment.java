/*
 * Shows the user's account balance and a menu for withdrawing it or viewing withdrawal and
 * income/expense records. newInstance creates the fragment, stores containerId and userInfo both
 * on the instance and in its arguments, and commits an add onto the back stack; onCreateView reads
 * the arguments back before building the views. Every screen opened from the menu is added into
 * the same containerId, so it stacks over this one. balanceCents is the shared state: a successful
 * load sets it, startWithdraw checks it and hands it to WithdrawFragment, and a successful
 * withdrawal resets it to 0.
 */
package app.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.elrirel.R;
import com.elrirel.data.MyHttpReturnValue;
import com.elrirel.data.TYJsonStatusRes;
import com.elrirel.data.TYUserPublicInfo;
import com.wang.avi.AVLoadingIndicatorView;

import receive.VipRepository;

import java.util.ArrayList;
import java.util.List;

import layout.useraccount.UserAccountDataLayer;

import app.dialog.DialogHelper;

import app.menu.InfoListAdapter;

import com.elrirel.ActivityResultListener;

public class WalletFragment extends Fragment implements ActivityResultListener {
    public TextView balanceText;
    public Button retryButton;
    /**
     * Balance in cents from the last successful load. It stays 0 until a load succeeds, so
     * startWithdraw refuses to withdraw until then.
     */
    public long balanceCents;
    public AVLoadingIndicatorView loadingView;
    public InfoListAdapter withdrawAdapter;
    /**
     * Container this fragment was added to. The withdraw and record screens reuse it, so they
     * cover this screen and are popped back to it.
     */
    public int containerId;
    public TYUserPublicInfo userInfo;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Arguments survive the framework re-creating the fragment with its empty constructor,
        // which would lose fields set directly in newInstance.
        if (getArguments() != null) {
            userInfo = (TYUserPublicInfo) getArguments().getSerializable("userInfo");
            containerId = getArguments().getInt("containerId");
        }
        View view = inflater.inflate(R.layout.fragment_wallet, container, false);
        setupCancelButton(view);
        initViews(view);
        return view;
    }

    public void setupCancelButton(View view) {
        ImageButton cancel = view.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While this screen is on top, the top back-stack entry is its own add
                // transaction, so popping it removes the fragment.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

    }

    /**
     * The fragment is already committed when it is returned, so callers must not add it again.
     */
    public static WalletFragment newInstance(FragmentManager fm, int containerId, TYUserPublicInfo userInfo) {
        WalletFragment  d = new WalletFragment ();
        d.userInfo = userInfo;
        d.containerId = containerId;
        Bundle args = new Bundle();
        args.putSerializable("userInfo", userInfo);
        args.putInt("containerId", containerId);
        d.setArguments(args);

        // A time-based suffix keeps the tag and back-stack name distinct each time the screen is
        // opened.
        String tag = "WalletFragment"+System.currentTimeMillis();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .add(containerId, d, tag).addToBackStack(tag).commit();
        return d;
    }
    public void initViews(View view) {
        loadingView = view.findViewById(R.id.loading);
        balanceText = view.findViewById(R.id.accountbalance);
        retryButton = view.findViewById(R.id.retrybtn);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBalance();
            }
        });
        // The text stays blank until onSuccess writes a value.
        balanceText.setText("");
        loadBalance();
        RecyclerView withdraw_setting = (RecyclerView) view.findViewById(R.id.withdraw_setting);
        // The adapter is given the RecyclerView together with the three menu entries built below.
        withdrawAdapter = new InfoListAdapter(getContext(), withdraw_setting, buildMenuItems());
    }

    /**
     * Shows the spinner and hides retry before the request. Failure brings retry back with a
     * toast, and success hides the spinner and writes the amount. The retry button calls this same
     * method, so each attempt repeats the cycle.
     */
    public void loadBalance() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.show();
        retryButton.setVisibility(View.GONE);
        UserAccountDataLayer.getBalance(new VipRepository.ResultCallback<MyHttpReturnValue<Long>>() {
            @Override
            public void onFail(TYJsonStatusRes error) {
                retryButton.setVisibility(View.VISIBLE);
                loadingView.hide();
                // getContext() returns null once the fragment is detached, so no toast is shown if
                // the reply arrives after the user has left.
                if(getContext()!=null)
                    Toast.makeText(getContext(), getText(R.string.failedtogetbalance)+error.toString(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(MyHttpReturnValue<Long> longMyHttpReturnValue) {
                retryButton.setVisibility(View.GONE);
                loadingView.hide();
                balanceText.setVisibility(View.VISIBLE);
                // A null value shows "0" on screen, but balanceCents keeps its previous value.
                if(longMyHttpReturnValue.value!=null) {
                    balanceCents = longMyHttpReturnValue.value;
                    balanceText.setText(formatBalance());
                }else{
                    balanceText.setText("0");
                }
            }
        });
    }

    // The balance is kept in cents
    public String formatBalance() {
        // Example: 1234 cents gives "12.34" and 5 gives "0.05". The format uses the default
        // locale, so the decimal separator follows the device settings.
        return String.format("%.2f", (float)balanceCents/100.f);
    }

    /**
     * Each entry pairs a label and icon with a Runnable for taps. The order added here is the
     * order of the list.
     */
    public List<InfoListAdapter.InfoItem> buildMenuItems() {
        List<InfoListAdapter.InfoItem> d = new ArrayList<>();
        d.add(new InfoListAdapter.InfoItem(getString(R.string.withdraw), R.drawable.withdraw, new Runnable() {
            @Override
            public void run() {
                startWithdraw();
            }
        }, null));
        d.add(new InfoListAdapter.InfoItem(getString(R.string.withdrawrecords), R.drawable.withdrawrecords, new Runnable() {
            @Override
            public void run() {
                openWithdrawRecords();
            }
        }, null));
        d.add(new InfoListAdapter.InfoItem(getString(R.string.incomeandexpenditureitems), R.drawable.records, new Runnable() {
            @Override
            public void run() {
                openIncomeRecords();
            }
        }, null));

        return d;
    }
    public void openIncomeRecords() {
        // Opens the income/expense list for userInfo.userId in the shared container.
        AccountRecordListFragment.newInstance(getActivity().getSupportFragmentManager(), containerId, userInfo.userId);
    }

    public void openWithdrawRecords() {
        WithdrawRecordsFragment.show(getActivity().getSupportFragmentManager(), containerId, userInfo.userId);
    }
    public void startWithdraw() {
        // A withdrawal needs at least 1000 cents
        if(balanceCents<1000){
            // Example: 999 cents shows this dialog and stops, while 1000 goes on to the withdraw
            // screen.
            DialogHelper.showTitledInfoDialog(getActivity(), "提现", "账户余额必须要大于等于10元才可以提现,赶紧去收徒挣钱哦:)");
            return;
        }

        // The whole loaded balance is offered as the amount. On success the local balance is
        // zeroed without fetching it again, and on failure nothing changes here.
        WithdrawFragment.show4(getActivity().getSupportFragmentManager(), containerId, balanceCents, new WithdrawFragment.WithdrawListener() {
            @Override
            public void onResult(boolean ok) {
                if(ok){
                    balanceCents = 0;
                    balanceText.setText("0");
                }
            }
        });
    }
}
