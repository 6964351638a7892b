/*
 * Shows a paged list of apprentices belonging to one user. newInstance stores the user id and adds
 * the fragment to the given container with fades and a back-stack entry. onCreateView inflates the
 * layout, sets the tab header and builds the list. The list's handler fetches each page through
 * VipRepository and fills one row per ApprenticeItem.
 */
package app.receive;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import app.maker.tab.MeTabFragment;

import com.elrirel.R;
import com.elrirel.data.MyHttpReturnValue;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.List;

import layout.common.recycleview.MyLoadItemList;
import layout.user.ApprenticeItem;

import ui.holder.ItemViewHolder;
import receive.VipRepository;

/**
 * 徒弟列表
 */
public class ApprenticeListFragment extends MeTabFragment {
    /**
     * Must be set before the view is created, as newInstance does; every page request sends it.
     */
    public String userId;

    public PullLoadMoreRecyclerView listView;
    public MyLoadItemList<ApprenticeItem> adapterList;


    public ApprenticeListFragment() {
        super("徒弟列表");
    }

    public static ApprenticeListFragment newInstance(FragmentManager fragmentManager, int containerViewId, String userId) {
        ApprenticeListFragment fragment = new ApprenticeListFragment();
        fragment.userId = userId;

        // The timestamp gives each added instance and its back-stack entry its own tag.
        String tagname = "ApprenticeListFragment" + System.currentTimeMillis();
        fragmentManager.beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).add(containerViewId, fragment, tagname).addToBackStack(tagname).commit();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_apprentice_list, container, false);
        bindTabMe(v, R.string.apprenticelist);
        initViews(v);
        return v;
    }

    public void initViews(View v) {
        listView = v.findViewById(R.id.list);
        adapterList = new MyLoadItemList<ApprenticeItem>(
                getContext(),
                listView,
                R.layout.apprentice_item,
                new MyLoadItemList.ItemHandler<ApprenticeItem>() {
                    @Override
                    public void loadData(boolean isReload, int page, int pageSize, VipRepository.ResponseCallback<MyHttpReturnValue<List<ApprenticeItem>>> cb) {
                        // The list supplies the reload flag and paging values, and the result goes
                        // back to it through cb.
                        VipRepository.fetchApprentices(isReload, userId, page, pageSize, MyLoadItemList.asResultCallback(cb));
                    }

                    @Override
                    public void bindItem(ItemViewHolder viewHolder, ApprenticeItem item, int pos) {
                        viewHolder.setText(R.id.nickName, item.nickName);
                        viewHolder.setText(R.id.userId, item.userId);
                        // contributeMoney is divided by 100 and shown with two decimals, so 1234
                        // shows as 12.34.
                        viewHolder.setText(R.id.money, String.format("%.2f", item.contributeMoney / 100f));
                    }

                }
        );
    }
}
