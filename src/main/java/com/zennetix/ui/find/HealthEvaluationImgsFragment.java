/*
 * Shows one article category as a pull-to-refresh list and opens a tapped item in
 * FindWebViewActivity with an evaluation-detail URL. The category arrives in the fragment
 * arguments, and its cateid, together with the opt, size and aid fields, forms each getArticleList
 * request. Pull-down sends the first item's aid with opt "down", and pull-up sends the last item's
 * aid with opt "up". The LoadArticlePictures callback then replaces or extends imgsDatas, which
 * the adapter shares and displays. An empty result or a failure hides the list and shows a message
 * in the offline panel.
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
import com.zennetix.ui.adapter.HealthEvaluationImgsAdapter;

import java.util.ArrayList;
import java.util.List;

public class HealthEvaluationImgsFragment extends BaseFragment implements ActionListener, AdapterView.OnItemClickListener {
    private PullToRefreshListView lv_evaluation;
    private LinearLayout ll_offline;
    private TextView tv_offline;
    /**
     * Created only while null, so a re-created view reuses the same adapter over the same
     * imgsDatas list and the items already loaded.
     */
    HealthEvaluationImgsAdapter adapter;
    ArticleCategory category;
    String cateid;
    /**
     * opt and aid hold the parameters of the most recent request; the result callback reads them
     * when it runs to decide between replacing and appending.
     */
    String opt = "up";
    /**
     * Page size sent with every request, as a string.
     */
    String size = "5";
    String aid = "0";
    Context evaluationContext;
    /**
     * Backing list shared by reference with the adapter; it is changed in place and then
     * notifyDataSetChanged is called.
     */
    private List<FindArticleListInfo> imgsDatas = new ArrayList<>();
    private FindHealthManager findHealthManager = FindHealthManager.getInstance();


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        evaluationContext = activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createContentView(R.layout.fragment_health_evaluation);
        lv_evaluation = (PullToRefreshListView) view.findViewById(R.id.lv_evaluation);
        ll_offline = (LinearLayout) view.findViewById(R.id.ll_offline);
        tv_offline = (TextView) view.findViewById(R.id.tv_offline);
        lv_evaluation.setOnItemClickListener(this);
        if (adapter == null) {
            adapter = new HealthEvaluationImgsAdapter(evaluationContext, imgsDatas);
        }
        lv_evaluation.setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires the arguments to hold an ArticleCategory under "entity"; without one, this line
        // or the next throws.
        category = (ArticleCategory) getArguments().getSerializable("entity");
        setTitle(category.name);
        cateid = category.cateid;
        // setRefreshing runs before the listener below is attached; in this class, requests start
        // only from the two listener callbacks.
        lv_evaluation.setRefreshing();
        lv_evaluation.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {


            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (imgsDatas.size() <= 0) {
                    // With nothing loaded, aid "0" is sent, which the result callback treats as a
                    // fresh load that clears the list.
                    aid = "0";
                } else {
                    aid = imgsDatas.get(0).aid;
                }
                opt = "down";
                findHealthManager.getArticleList(opt, cateid, size, aid, new LoadArticlePictures());
            }


            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (imgsDatas.size() <= 0) {
                    aid = "0";
                } else {
                    // Load-more continues from the last item; e.g. with items whose aids are 9, 8
                    // and 7, the request carries aid "7".
                    aid = imgsDatas.get(imgsDatas.size() - 1).aid;
                }
                opt = "up";
                findHealthManager.getArticleList(opt, cateid, size, aid, new LoadArticlePictures());
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is ignored and every other position p maps to imgsDatas index p - 1, as for a
        // list whose first row is a header; e.g. tapping position 3 opens the item at index 2.
        if (position - 1 >= 0) {
            Intent intent = new Intent(evaluationContext, FindWebViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("whereFrom", "HealthEvaluationImgsFragment");
            bundle.putSerializable("entity", imgsDatas.get(position - 1));
            bundle.putString("url", API.evaluationDetail() + "?aid=" + imgsDatas.get(position - 1).aid + "&c=0");
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Result handler for the getArticleList calls made here; each request gets a new instance.
     */
    class LoadArticlePictures extends Task<List<FindArticleListInfo>> {
        @Override
        public void onTaskSuccess(List<FindArticleListInfo> findArticleListInfos) {
            // A non-empty result replaces the whole list, except a pull-up load-more page, which is
            // appended to it. An empty one hides the list and shows the placeholder text.
            if (findArticleListInfos.size() > 0) {
                lv_evaluation.setVisibility(View.VISIBLE);
                ll_offline.setVisibility(View.GONE);
                // Worked cases: opt "down" clears; opt "up" with aid "0" (a first load) clears;
                // opt "up" with any other aid keeps the items and appends the page.
                if (!("up".equals(opt) && !"0".equals(aid))) {
                    imgsDatas.clear();
                }
                imgsDatas.addAll(findArticleListInfos);
                adapter.notifyDataSetChanged();
            } else if (findArticleListInfos.size() == 0) {
                lv_evaluation.setVisibility(View.GONE);
                ll_offline.setVisibility(View.VISIBLE);
                tv_offline.setText("暂无数据");
            }
            // Reached on both success branches, so the pull indicator stops whether or not items
            // arrived.
            lv_evaluation.onRefreshComplete();
        }

        @Override
        public void onTaskFaild(int errorCode, String reason) {
            super.onTaskFaild(errorCode, reason);
            // A failure hides the list even if items were loaded before; they stay in imgsDatas
            // and appear again after the next non-empty result.
            lv_evaluation.setVisibility(View.GONE);
            ll_offline.setVisibility(View.VISIBLE);
            tv_offline.setText("当前网络不通，请检查网络");
            lv_evaluation.onRefreshComplete();
        }
    }


    @Override
    public void actionFinish(String actionTag, Object object) {

    }


    @Override
    public void actionCancel(String actionTag) {

    }

}
