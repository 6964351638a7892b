/*
 * Shows a pageable list of account records for one account type in a fragment placed on the back
 * stack. newInstance stores the type in a field and in the arguments Bundle, then commits the add
 * transaction itself. onCreateView reads the type back, inflates the layout, wires the close and
 * scroll-to-top buttons, and builds a MyLoadItemList. The list's handler loads pages through
 * UserAccountDataLayer and binds each record to a row.
 */
package app.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.elrirel.R;
import com.elrirel.data.MyHttpReturnValue;
import com.elrirel.utils.TimeFormatUtils;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import receive.VipRepository;

import java.util.List;

import layout.common.recycleview.MyLoadItemList;
import layout.useraccount.AccountRecord;
import layout.useraccount.UserAccountDataLayer;

import com.elrirel.ActivityResultListener;

import ui.holder.ItemViewHolder;

public class AccountRecordListFragment extends Fragment implements ActivityResultListener {
    public PullLoadMoreRecyclerView recordList;
    public MyLoadItemList<AccountRecord> itemList;
    public String accountType;

    /**
     * This creates and shows the fragment in one step. The caller gets back a fragment whose add
     * transaction is already committed, so it must not add it again.
     */
    public static AccountRecordListFragment newInstance(FragmentManager fm, int containerId, String accountType){
        AccountRecordListFragment fragment=new AccountRecordListFragment();
        fragment.accountType=accountType;
        Bundle args=new Bundle();
        args.putString("accountType",accountType);
        fragment.setArguments(args);

        // The tag ends in the current millis, so each opening gets its own tag and back-stack
        // entry.
        String tag="AccountRecordListFragment"+System.currentTimeMillis();
        fm.beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).add(containerId,fragment,tag).addToBackStack(tag).commit();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        // Arguments survive fragment recreation, unlike the field set in newInstance, so
        // accountType is restored from them before the list is built.
        if(getArguments()!=null) accountType=getArguments().getString("accountType");
        View contentView=inflater.inflate(R.layout.fragment_account_record_list,container,false);
        setupButtons(contentView);
        setupRecordList(contentView);
        return contentView;
    }

    public void setupButtons(View contentView){
        ImageButton exit=(ImageButton)contentView.findViewById(R.id.btn_cancel);
        exit.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // This pops the back-stack entry added in newInstance, which removes this
                // fragment.
                FragmentManager fm=getActivity().getSupportFragmentManager();
                fm.popBackStack();
            }
        });

        //置顶按钮
        View topButton=contentView.findViewById(R.id.top);
        topButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // recordList is assigned in setupRecordList, which runs right after setupButtons
                // and so before any click can arrive.
                recordList.getRecyclerView().smoothScrollToPosition(0);
            }
        });
    }

    public void setupRecordList(View contentView){
        recordList=(PullLoadMoreRecyclerView)contentView.findViewById(R.id.recordlist);
        itemList=new MyLoadItemList<AccountRecord>(getContext(),recordList,R.layout.account_record_item,
                new MyLoadItemList.ItemHandler< AccountRecord >(){
                    @Override
                    public void loadData( boolean refresh, int start,int count,
                                          VipRepository.ResponseCallback<MyHttpReturnValue<List<AccountRecord>>> callback ){
                        // start and count come from MyLoadItemList's paging. asResultCallback
                        // adapts its response callback to the ResultCallback type that the data
                        // layer takes.
                        UserAccountDataLayer.loadAccountRecords(refresh,accountType,start,count,MyLoadItemList.asResultCallback(callback));
                    }

                    @Override
                    public void bindItem( ItemViewHolder holder, AccountRecord item, int position ){
                        holder.setText(R.id.description,item.description);

                        long money=item.changeMoney;
                        // changeMoney is in hundredths, so it is divided by 100 and shown with two
                        // decimals. Only positive values get an added plus sign. For example, 1250
                        // shows +12.50, -300 shows -3.00, and 0 shows 0.00.
                        String strMoney=String.format("%s%.2f",(money>0?"+":""),(float)money/(float)100);
                        holder.setText(R.id.money,strMoney);

                        holder.setText(R.id.createTime,TimeFormatUtils.formatDate(item.createdTime));
                    }
                });
        recordList.setRefreshing(true);
    }


}
