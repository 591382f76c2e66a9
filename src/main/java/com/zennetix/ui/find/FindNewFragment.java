/*
 * Builds the Discover screen: a tab strip and a ViewPager whose first page shows hot evaluations
 * and hot news, with one pull-to-refresh list for each selected channel after it. initPage and
 * addPage keep four parallel structures in step (tabList, pageViewList, pageDataList and the tab
 * items), so page index, tab position and each channel's position field all refer to the same
 * slot. Pager swipes and tab taps update currentPageIndex, which later decides which list a
 * pull-up or item click acts on. Data comes from FindHealthManager callbacks, which append to the
 * page's backing list and then set or notify an adapter. Editing the channel list throws all pages
 * away and rebuilds them from the edited channels.
 */
package com.zennetix.ui.find;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zennetix.R;
import com.zennetix.controller.API;
import com.zennetix.controller.FindHealthManager;
import com.zennetix.controller.Task;
import com.zennetix.framework.widget.PullToRefreshListView;
import com.zennetix.framework.widget.PullToRefreshScrollView;
import com.zennetix.framework.widget.pulltorefresh.library.PullToRefreshBase;
import com.zennetix.model.find.FindArticleListInfo;
import com.zennetix.model.find.FindChannelItem;
import com.zennetix.ui.ActionListener;
import com.zennetix.ui.BaseFragment;
import com.zennetix.ui.adapter.HealthEvaluationImgsAdapter;
import com.zennetix.ui.adapter.HealthNewsAdapter;
import com.zennetix.ui.adapter.ViewPagerAdapter;
import com.zennetix.ui.view.EditFindNavigationWindow;
import com.zennetix.ui.view.TabView;

import external.widget.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FindNewFragment extends BaseFragment implements ActionListener, AdapterView.OnItemClickListener, View.OnClickListener, ViewPager.OnPageChangeListener, EditFindNavigationWindow.OnEditListener, TabView.OnTabSelectListener, PullToRefreshBase.OnRefreshListener2 {

    private Activity mActivity;
    /**
     * A shared manager instance; it supplies the saved channel titles and runs every network load
     * whose Task callbacks fill the lists below.
     */
    private FindHealthManager findHealthManager = FindHealthManager.getInstance();
    private List<FindChannelItem> tabList = new ArrayList<FindChannelItem>();
    private List<View> pageViewList = new ArrayList<View>();
    /**
     * One backing list per page, indexed like pageViewList; slot 0 is the hotNewsData list itself,
     * not a copy.
     */
    private List<List<FindArticleListInfo>> pageDataList = new ArrayList<List<FindArticleListInfo>>();
    /**
     * Recommend-page data, kept in fields so it outlives the view and can be reused when
     * onActivityCreated runs again.
     */
    private List<FindArticleListInfo> healthEvalutionData = new ArrayList<FindArticleListInfo>();
    private List<FindArticleListInfo> hotNewsData = new ArrayList<FindArticleListInfo>();
    private TabView tv_tab;
    private LinearLayout ll_offline;
    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;

    private int currentPageIndex = 0;
    /**
     * Page size goes to the manager as a string, so every request asks for "10" items.
     */
    private static final String PAGE_SIZE = "10";
    private ProgressBar pb_progress;
    private MyListView lv_hotspot_evaluate = null;
    private  MyListView lv_hotspot_news=null;
    /**
     * Adapter created by the first successful loadArticles for each channel list; cleared whenever
     * pages are rebuilt.
     */
    private HashMap<PullToRefreshListView, BaseAdapter> listAdapters = new HashMap<PullToRefreshListView, BaseAdapter>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = createContentView(R.layout.fragment_find_new);
        tv_tab = (TabView) contentView.findViewById(R.id.tv_tab);
        ll_offline = (LinearLayout) contentView.findViewById(R.id.ll_offline);
        viewPager = (ViewPager) contentView.findViewById(R.id.mViewPager);
        contentView.findViewById(R.id.btn_tabMore).setOnClickListener(this);
        pb_progress = (ProgressBar) contentView.findViewById(R.id.pb_progress);
        tv_tab.setOnTabSelectListener(this);
        ll_offline.setOnClickListener(this);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("发现");
        hideTitleBackButton();
        // The lists are cleared before initPage because they are fields and may still hold pages
        // from an earlier view of this fragment.
        tabList.clear();
        pageViewList.clear();
        pageDataList.clear();
        listAdapters.clear();
        currentPageIndex = 0;
        initPage(findHealthManager.readFindTitles());
        tv_tab.selectTab(0);
        // Refetch only when empty; otherwise the retained data is attached to the newly inflated
        // list view, which starts without an adapter.
        if (healthEvalutionData.size() == 0) {
            loadHomeTests();
        } else {
            lv_hotspot_evaluate.setAdapter(new HealthEvaluationImgsAdapter(getAttachActivity(), healthEvalutionData));
        }
        if (hotNewsData.size() == 0) {
            loadTHotNews("0");
        } else {
            lv_hotspot_news.setAdapter(new HealthNewsAdapter(getAttachActivity(), hotNewsData));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_tabMore:
                EditFindNavigationWindow window = new EditFindNavigationWindow(getAttachActivity());
                // The popup gets the saved titles and the current page, and reports back through
                // onEditFinish and onSelectChanel.
                window.setData(findHealthManager.readFindTitles(), currentPageIndex);
                window.setOnEditListener(this);
                window.showAsDropDown(titleView);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Channel lists index their data with position minus one; the two recommend-page lists
        // below use position unchanged.
        int position_ = position - 1;
        FindChannelItem channelItem = tabList.get(currentPageIndex);
        // Cateid "0" marks the recommend page, where the parent list's id tells whether an
        // evaluation or a news item was tapped; cateid "3" channels hold evaluations, all others
        // news.
        if (channelItem.cateid.equals("0")) {
        	if(parent.getId()==R.id.lv_hotspot_evaluate)
        	{
        		toViewTest(healthEvalutionData.get(position));
        	}else if(parent.getId()==R.id.lv_hotspot_news)
        	{
        		toViewNews(hotNewsData.get(position));
        	}
        } else if (channelItem.cateid.equals("3")) {
            FindArticleListInfo findArticleListInfo = pageDataList.get(currentPageIndex).get(position_);
            toViewTest(findArticleListInfo);
        } else {
            FindArticleListInfo findArticleListInfo = pageDataList.get(currentPageIndex).get(position_);
            toViewNews(findArticleListInfo);
        }
    }

    /**
     * Opens the web view for an article; for aid "57" the url is API.articleDetail() followed by
     * "?aid=57", and the item itself is passed as "entity".
     */
    private void toViewNews(FindArticleListInfo findArticleListInfo) {
        Intent intent = new Intent(mActivity, FindWebViewActivity.class);
        Bundle bundleNews = new Bundle();
        bundleNews.putString("whereFrom", "HealthNewsListFragment");
        bundleNews.putSerializable("entity", findArticleListInfo);
        bundleNews.putString("url", API.articleDetail() + "?aid=" + findArticleListInfo.aid);
        intent.putExtras(bundleNews);
        startActivity(intent);
    }

    /**
     * Same as toViewNews but uses the evaluation detail address and adds "&c=0", giving for aid
     * "57" "?aid=57&c=0".
     */
    private void toViewTest(FindArticleListInfo findArticleListInfo) {
        Intent intent = new Intent(mActivity, FindWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("whereFrom", "HealthEvaluationImgsFragment");
        bundle.putSerializable("entity", findArticleListInfo);
        bundle.putString("url", API.evaluationDetail() + "?aid=" + findArticleListInfo.aid + "&c=0");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void actionFinish(String actionTag, Object object) {
    }

    @Override
    public void actionCancel(String actionTag) {
    }

    private  PullToRefreshScrollView hotLayout;
    /**
     * Element 0 always becomes the recommend page, whether or not it is marked selected, so an
     * empty list throws here; later elements become pages only when selected.
     */
    private void initPage(List<FindChannelItem> userSelectChanels) {
        List<TabView.TabItem> tabItems = new ArrayList<TabView.TabItem>();
        FindChannelItem recommendItem = userSelectChanels.get(0);
        TabView.TabItem recommendTabItem = new TabView.TabItem();
        // The tab id is taken from the saved position before that field is overwritten with the
        // page index below.
        recommendTabItem.tabId = recommendItem.position;
        recommendTabItem.tabName = recommendItem.name;
        tabItems.add(recommendTabItem);
        recommendItem.position = 0;
        tabList.add(recommendItem);
        pageDataList.add(hotNewsData);
        View recommendView = LayoutInflater.from(getAttachActivity()).inflate(R.layout.find_viewpager_listview_hotspot, null);
        hotLayout=(PullToRefreshScrollView) recommendView.findViewById(R.id.sv_hotspot);
        // PULL_FROM_END means only pull-up gestures fire, which is why onPullDownToRefresh does
        // nothing.
        hotLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        hotLayout.setBackgroundColor(Color.WHITE);
        hotLayout.setOnRefreshListener(this);
        lv_hotspot_evaluate=(MyListView) recommendView.findViewById(R.id.lv_hotspot_evaluate);
        lv_hotspot_evaluate.setBackgroundColor(Color.WHITE);
        lv_hotspot_news=(MyListView) recommendView.findViewById(R.id.lv_hotspot_news);
        lv_hotspot_evaluate.setOnItemClickListener(this);
        lv_hotspot_news.setBackgroundColor(Color.WHITE);
        lv_hotspot_news.setOnItemClickListener(this);
        pageViewList.add(recommendView);

        // Tab items and pages are added in the same order, so tab position n and pager page n are
        // the same channel.
        for (int i = 1; i < userSelectChanels.size(); i++) {
            FindChannelItem item = userSelectChanels.get(i);
            if (item.selected) {
                TabView.TabItem tabItem = new TabView.TabItem();
                tabItem.tabId = item.position;
                tabItem.tabName = item.name;
                tabItems.add(tabItem);
                addPage(item);
            }
        }
        tv_tab.setTabs(tabItems);
        viewPager.setOnPageChangeListener(this);
        // A new adapter is built from the refilled pageViewList on every call, replacing the one
        // from a previous build.
        pagerAdapter = new ViewPagerAdapter(pageViewList);
        viewPager.setAdapter(pagerAdapter);
    }

    private void addPage(FindChannelItem item) {
        // The channel's position becomes its page index; loadArticles depends on this to find its
        // data list and list view.
        item.position = tabList.size();
        tabList.add(item);
        final List<FindArticleListInfo> data = new ArrayList<FindArticleListInfo>();
        pageDataList.add(data);
        final PullToRefreshListView listView = new PullToRefreshListView(getAttachActivity());
        listView.setOnRefreshListener(this);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listView.setBackgroundColor(Color.WHITE);
        listView.setLayoutParams(params);
        listView.setOnItemClickListener(this);
        pageViewList.add(listView);

        // An adapter is attached at once over the empty data list; loadArticles later replaces it
        // with its own adapter on the first successful load.
        if (item.cateid.equals("3")) {
            HealthEvaluationImgsAdapter adapter = new HealthEvaluationImgsAdapter(getAttachActivity(), data);
            listView.setAdapter(adapter);
        } else {
            HealthNewsAdapter adapter = new HealthNewsAdapter(getAttachActivity(), data);
            listView.setAdapter(adapter);
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // currentPageIndex is set before selectTab so the tab callback it may trigger finds the
        // indices equal and does not move the pager again.
        currentPageIndex = position;
        tv_tab.selectTab(position);
        // Page 0 is loaded by loadHomeTests and loadTHotNews, so only channel pages with no data
        // yet fetch here.
        if (pageDataList.get(position).size() == 0 && position>0) {
            loadArticles("up", tabList.get(position));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Fetches a page of hot news using maxArticleId as the paging point: "0" for the first page,
     * otherwise the aid of the last item held.
     */
    private void loadTHotNews(String maxArticleId)
    {
    	findHealthManager.getHotSpotList("up", PAGE_SIZE, maxArticleId, new Task<List<FindArticleListInfo>>(){

    		@Override
			public void onTaskSuccess(
					List<FindArticleListInfo> findArticleListInfos) {
				// A null result adds nothing; the refresh indicator is still stopped in
				// onTaskFinish.
				if (findArticleListInfos != null) {
					hotNewsData.addAll(findArticleListInfos);
					BaseAdapter baseAdapter=(BaseAdapter) lv_hotspot_news.getAdapter();
					// The list view is recreated with each view, so it may have no adapter even
					// when hotNewsData already has items.
					if(baseAdapter==null)
					{
						lv_hotspot_news.setAdapter(new HealthNewsAdapter(getAttachActivity(), hotNewsData));
					}else{
						baseAdapter.notifyDataSetChanged();
					}
					}
			}
    		@Override
			public void onTaskFinish() {
				if(hotLayout!=null)
				{
				hotLayout.onRefreshComplete();
				}
			}

		});
    }

    /**
     * Always requests the first page of home evaluations; there is no pull-up paging for this
     * list.
     */
    private void loadHomeTests() {
        findHealthManager.getHomeTest("up", PAGE_SIZE, "0", new Task<List<FindArticleListInfo>>() {
            @Override
            public void onTaskSuccess(List<FindArticleListInfo> findArticleListInfos) {
                if (findArticleListInfos != null) {
                    healthEvalutionData.addAll(findArticleListInfos);
                    BaseAdapter adapter=(BaseAdapter) lv_hotspot_evaluate.getAdapter();
                    if(adapter==null){
                    	lv_hotspot_evaluate.setAdapter(new HealthEvaluationImgsAdapter(getAttachActivity(), healthEvalutionData));
                    }
                    else
                    {
                    	adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Loads one page for a channel; "up" continues from the last held item, "down" clears the list
     * and starts again from "0".
     */
    private void loadArticles(String loadType, final FindChannelItem item) {
        final List<FindArticleListInfo> currentPageData = pageDataList.get(item.position);
        final PullToRefreshListView listView = (PullToRefreshListView) pageViewList.get(item.position);
        // Any loadType other than "up" or "down" leaves maxArticleId null when it is passed to the
        // manager.
        String maxArticleId = null;
        if (loadType.equals("up")) {
            if (currentPageData.size() == 0) {
                maxArticleId = "0";
            } else {
                // With ten items whose last aid is "57", the request passes "57" and new results
                // are appended after the existing ones.
                maxArticleId = currentPageData.get(currentPageData.size() - 1).aid;
            }
        } else if (loadType.equals("down")) {
            maxArticleId = "0";
            currentPageData.clear();
        }

        findHealthManager.getArticleList(loadType, item.cateid, PAGE_SIZE, maxArticleId, new Task<List<FindArticleListInfo>>() {
            @Override
            public void onTaskSuccess(List<FindArticleListInfo> findArticleListInfos) {
                if (findArticleListInfos != null) {
                    // Items are appended to the same list the page's adapter wraps, so notifying
                    // the adapter is enough to show them.
                    currentPageData.addAll(findArticleListInfos);

                    // The adapter for a list view is looked up in listAdapters. The first successful
                    // load stores one there, and later loads only notify it.
                    BaseAdapter adapter = listAdapters.get(listView);
                    if (adapter == null) {
                        if (item.cateid.equals("3")) {
                            adapter = new HealthEvaluationImgsAdapter(getAttachActivity(), currentPageData);
                        } else {
                            adapter = new HealthNewsAdapter(getAttachActivity(), currentPageData);
                        }
                        listAdapters.put(listView, adapter);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onTaskFinish() {
                // Runs on success and failure alike, so the pull-up indicator on that list always
                // stops.
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * Nothing is saved; the pages are rebuilt from the saved titles in onActivityCreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onEditFinish(List<FindChannelItem> changedItems, int defaultSelectIndex) {
        // Clears every parallel structure and the tab strip first, so initPage can rebuild them
        // from index 0 without stale entries.
        tabList.clear();
        pageViewList.clear();
        pageDataList.clear();
        tv_tab.clearTab();
        listAdapters.clear();
        initPage(changedItems);
        // The pager is back on its first page, so the index is reset to match.
        currentPageIndex = 0;
        healthEvalutionData.clear();
        // Clearing hotNewsData also empties page 0's slot in pageDataList, since it is the same
        // list.
        hotNewsData.clear();
        loadHomeTests();
        loadTHotNews("0");
    }

    @Override
    public void onSelectChanel(FindChannelItem channelItem) {
        // Relies on initPage or addPage having set position to the page index, so the tab matching
        // that channel is selected.
        tv_tab.selectTab(channelItem.position);
    }

    /*================ tab的监听 ==================*/

    @Override
    public void onTabSelect(int tabId, int position) {
        //tv_tab的ontabSelected触发的设置，也应当更新当前显示的viewpager
        if (currentPageIndex != position) {
            // Moving the pager calls onPageSelected, which updates currentPageIndex and loads the
            // page if it is empty.
            viewPager.setCurrentItem(position);
        }
    }

    /*================ listView的监听 ===================*/

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Page 0 pages hot news by the last held aid, or "0" when empty; its evaluation list is
        // not paged here.
        if (currentPageIndex == 0) {
            String maxAid = "0";
            if (hotNewsData.size() > 0) {
                maxAid = hotNewsData.get(hotNewsData.size() - 1).aid;
            }
            loadTHotNews(maxAid);
        } else {
            // Channel pages are PullToRefreshListView instances, and the page to load comes from
            // currentPageIndex, not from refreshView.
            if (refreshView instanceof PullToRefreshListView) {
            	loadArticles("up", tabList.get(currentPageIndex));
            }
        }
    }
}
