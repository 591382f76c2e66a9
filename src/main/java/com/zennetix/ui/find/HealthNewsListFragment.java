/*
 * Lists one article category as a pull-to-refresh news list and opens a tapped article in
 * FindWebViewActivity with an article-detail URL. The category comes from the "entity" argument,
 * and its cateid plus the opt, size and aid fields make up each getArticleList request. Pull-down
 * is anchored on the first item and pull-up on the last. LoadNewsListTask then clears or extends
 * the datas list that the adapter shares, or swaps the list for the offline panel when nothing
 * comes back or the request fails.
 */
package com.zennetix.ui.find;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennetix.R;
import com.zennetix.controller.API;
import com.zennetix.controller.FindHealthManager;
import com.zennetix.controller.Task;
import com.zennetix.framework.widget.PullToRefreshListView;
import com.zennetix.framework.widget.pulltorefresh.library.PullToRefreshBase;
import com.zennetix.model.find.ArticleCategory;
import com.zennetix.model.find.FindArticleListInfo;
import com.zennetix.ui.ActionListener;
import com.zennetix.ui.BaseFragment;
import com.zennetix.ui.adapter.HealthNewsAdapter;
import com.zennetix.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class HealthNewsListFragment extends BaseFragment implements ActionListener, AdapterView.OnItemClickListener {
    private PullToRefreshListView lv_news;
    private LinearLayout ll_offline;
    private TextView tv_offline;
    /**
     * Made only while null, so a re-created view keeps the adapter and the items already loaded.
     */
    private HealthNewsAdapter adapter;
    ArticleCategory category;
    String cateid;
    /**
     * Direction and anchor aid of the last request; LoadNewsListTask reads both when its result
     * arrives.
     */
    String opt = "up";
    String size = "5";
    String aid = "0";
    Context newsContext;
    /**
     * Shared by reference with the adapter and changed in place.
     */
    private List<FindArticleListInfo> datas = new ArrayList<>();
    private FindHealthManager findHealthManager = FindHealthManager.getInstance();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        newsContext = activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = createContentView(R.layout.fragment_health_news);
        lv_news = (PullToRefreshListView) view.findViewById(R.id.lv_news);
        ll_offline = (LinearLayout) view.findViewById(R.id.ll_offline);
        tv_offline = (TextView) view.findViewById(R.id.tv_offline);
        lv_news.setOnItemClickListener(this);
        if(adapter == null){
            adapter = new HealthNewsAdapter(newsContext, datas);
        }
        lv_news.setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires an ArticleCategory under "entity" in the arguments; without one, this line or
        // the next throws.
        category = (ArticleCategory) getArguments().getSerializable("entity");
        setTitle(category.name);
        cateid = category.cateid;
        // Put into the refreshing state before the listener is attached; loads here start only
        // from the listener callbacks below.
        lv_news.setRefreshing();
        lv_news.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {


            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if(datas.size() <= 0){
                    aid = "0";
                }else{
                    // Pull-down anchors on the first shown item's aid.
                    aid = datas.get(0).aid;
                }
                opt = "down";
                findHealthManager.getArticleList(opt, cateid, size, aid, new LoadNewsListTask());

            }


            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // An empty list sends aid "0", which later makes the callback clear and refill
                // rather than append.
                if(datas.size() <= 0){
                    aid = "0";
                }else{
                    aid = datas.get(datas.size()-1).aid;
                }
                opt = "up";
                findHealthManager.getArticleList(opt, cateid, size, aid, new LoadNewsListTask());

            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is skipped and position p reads datas index p - 1; e.g. tapping position 1
        // opens the first article.
        if(position-1>=0){
            Intent intent = new Intent(newsContext,FindWebViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("whereFrom","HealthNewsListFragment");
            bundle.putSerializable("entity",datas.get(position-1));
            bundle.putString("url", API.articleDetail()+"?aid="+datas.get(position-1).aid);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void actionFinish(String actionTag, Object object) {

    }

    @Override
    public void actionCancel(String actionTag) {

    }

    /**
     * A new instance is created for each request.
     */
    class LoadNewsListTask extends Task<List<FindArticleListInfo>>{
        @Override
        public void onTaskSuccess(List<FindArticleListInfo> findArticleListInfos) {
            // A non-empty result replaces the list, or is appended on pull-up load-more. Zero items
            // switches to the placeholder with the list hidden.
            if(findArticleListInfos.size()>0){
                lv_news.setVisibility(View.VISIBLE);
                ll_offline.setVisibility(View.GONE);
                // opt is only ever "up" or "down" here, so this clears on any pull-down and on a
                // first load with aid "0", and appends only for a pull-up with a real anchor, e.g.
                // opt "up" with aid "15".
                if("down".equals(opt) || "0".equals(aid)){
                    datas.clear();
                }
                datas.addAll(findArticleListInfos);
                adapter.notifyDataSetChanged();

            }else {
                lv_news.setVisibility(View.GONE);
                ll_offline.setVisibility(View.VISIBLE);
                tv_offline.setText("暂无数据");
            }
            // Runs after both branches, so the refresh indicator always stops on success.
            lv_news.onRefreshComplete();
        }

        @Override
        public void onTaskFaild(int errorCode, String reason) {
            super.onTaskFaild(errorCode, reason);
            // Shows the task's reason as a toast before switching to the offline panel; loaded
            // items stay in datas while the list is hidden.
            UIUtils.toast(reason);
            lv_news.setVisibility(View.GONE);
            ll_offline.setVisibility(View.VISIBLE);
            tv_offline.setText("当前网络不通，请检查网络");
            lv_news.onRefreshComplete();

        }
    }
}
