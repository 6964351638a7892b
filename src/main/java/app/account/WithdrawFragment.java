/*
 * Collects an account and a real name, then requests a withdrawal of the whole balance the caller
 * handed in, reporting the outcome through WithdrawListener. show4 sets balanceCents and the
 * listener directly on the instance, with no arguments bundle, and commits an add onto the back
 * stack. submitWithdraw validates the inputs in order, shows a LoadingDialog and calls
 * UserAccountDataLayer.requestWithdraw. In both callbacks the dialog is dismissed first and the
 * listener is told last; on success the fragment also pops itself.
 */
package app.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrirel.R;
import com.elrirel.data.TYJsonStatusRes;

import receive.VipRepository;

import layout.useraccount.UserAccountDataLayer;

import app.dialog.LoadingDialog;
import app.dialog.DialogHelper;

import com.elrirel.ActivityResultListener;

public class WithdrawFragment extends Fragment  implements ActivityResultListener {
    public long balanceCents;
    public EditText alipayInput;
    public EditText nameInput;
    /**
     * Receives the result after the request finishes. It may be null, in which case the user only
     * sees the toast or dialog.
     */
    public WithdrawListener walletFragment;
    public static WithdrawFragment show4(FragmentManager fm,int containerId, long balanceCents, WithdrawListener target) {
        WithdrawFragment  d = new WithdrawFragment();
        d.balanceCents= balanceCents;
        d.walletFragment = target;
        // The time suffix keeps the tags unique across repeated openings.
        String tag = "WithdrawFragment"+System.currentTimeMillis();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .add(containerId, d, tag).addToBackStack(tag).commit();
        return d;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_withdraw, container, false);
        setupCancelButton(view);
        initViews(view);

        return view;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    public void setupCancelButton(View view) {
        ImageButton cancel = view.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the top back-stack entry, which is this screen's add while it is showing.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

    }

    public void initViews(View view) {
        alipayInput = view.findViewById(R.id.alipayaccount);
        nameInput = view.findViewById(R.id.realname);

        Button submit = view.findViewById(R.id.withdraw);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitWithdraw();
            }
        });

    }
    public void submitWithdraw() {
        // WalletFragment already refuses balances under 1000 cents before opening this screen, so
        // only a zero balance is stopped here.
        if(balanceCents ==0){
            Toast.makeText(getContext(), "账户余额必须要大于等于10元才能提现", Toast.LENGTH_SHORT).show();
            return;
        }
        // Each field is checked for a null Editable and then for empty text. Whitespace-only input
        // passes both checks.
        if(alipayInput.getText()==null){
            Toast.makeText(getContext(), "支付宝账号为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String alipay = alipayInput.getText().toString();
        if(alipay==null || alipay.length()<1){
            Toast.makeText(getContext(), "支付宝账号为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if(nameInput.getText()==null){
            Toast.makeText(getContext(), "姓名为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String name = nameInput.getText().toString();
        if(name==null || name.length()<1){
            Toast.makeText(getContext(), "姓名为空", Toast.LENGTH_SHORT).show();
            return;
        }

        final LoadingDialog dialog = new LoadingDialog(getContext());
        dialog.setStyle(LoadingDialog.STYLE_DEFAULT);
        dialog.show();
        // The activity is captured now because the callbacks can run after detachment, when
        // getActivity() would return null.
        final Activity activity = getActivity();
        UserAccountDataLayer.requestWithdraw(alipay, name, balanceCents, new VipRepository.ResultCallback<TYJsonStatusRes>() {
            @Override
            public void onFail(TYJsonStatusRes error) {
                dialog.dismiss();
                // Skips the toast while the activity is closing.
                if(!activity.isFinishing()) {
                    Toast.makeText(activity, "提现失败," + "原因如下:"+error.toString(), Toast.LENGTH_SHORT).show();
                }
                if(walletFragment!=null)
                    walletFragment.onResult(false);
            }

            @Override
            public void onSuccess(TYJsonStatusRes error) {
                dialog.dismiss();
                // Zeroing the balance makes a repeat submit hit the zero-balance check.
                balanceCents = 0;
                DialogHelper.showTitledInfoDialog(activity, "提现", "提交成功,等待审核");
                // isAdded guards against the fragment already being removed. popBackStackImmediate
                // pops synchronously, before the listener runs.
                if(isAdded())
                    getActivity().getSupportFragmentManager().popBackStackImmediate();

                if(walletFragment!=null)
                    walletFragment.onResult(true);
            }
        });
    }

    /**
     * Reports true after the request succeeded and false after it failed.
     */
    public interface WithdrawListener{
        void onResult(boolean ok);
    }
}
