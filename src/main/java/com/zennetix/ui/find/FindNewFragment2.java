/*
 * Builds the "发现" screen as a tabbed ViewPager: page 0 is a fixed recommend page with hot news and
 * home tests, and every other page is a pull-to-refresh list for one selected channel. initPage
 * and addPage keep tabList, pageViewList and pageDataList index-aligned, and each channel's
 * position field is its page index. Articles load page by page through FindHealthManager
 * callbacks, continuing from the last loaded aid on pull-up. Editing channels in
 * EditFindNavigationWindow2 rebuilds all pages and refetches the recommend data. Tapping an item
 * opens FindWebViewActivity with a detail URL.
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
import com.zennetix.framework.widget.PagerSlidingTabStrip;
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
import com.zennetix.ui.view.EditFindNavigationWindow2;
import com.zennetix.ui.view.TabView;

import external.widget.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 新发现
 */
public class FindNewFragment2 extends BaseFragment implements ActionListener, AdapterView.OnItemClickListener,
		View.OnClickListener, ViewPager.OnPageChangeListener, EditFindNavigationWindow2.OnEditListener,
		PullToRefreshBase.OnRefreshListener2 {
	private PagerSlidingTabStrip tv_tab;
	private LinearLayout ll_offline;
	private ViewPager viewPager;
	private Activity mActivity;

	/**
	 * Shared manager that both supplies the saved channel list and runs every network fetch used
	 * here.
	 */
	private FindHealthManager findHealthManager = FindHealthManager.getInstance();
	/**
	 * Entry i is the channel shown on pager page i; addPage writes i into the item's position
	 * field so later lookups can go from channel to page.
	 */
	private List<FindChannelItem> tabList = new ArrayList<FindChannelItem>();
	private ViewPagerAdapter pagerAdapter;
	private List<View> pageViewList = new ArrayList<View>();
	private List<String> titles;
	/**
	 * Data list per page in page order; entry 0 is the hotNewsData list itself, so clearing
	 * hotNewsData also empties the recommend page's entry.
	 */
	private List<List<FindArticleListInfo>> pageDataList = new ArrayList<List<FindArticleListInfo>>();
	/**
	 * Recommend page data; onActivityCreated does not clear these lists, so loaded items survive a
	 * view rebuild and are reattached instead of refetched.
	 */
	private List<FindArticleListInfo> healthEvalutionData = new ArrayList<FindArticleListInfo>();
	private List<FindArticleListInfo> hotNewsData = new ArrayList<FindArticleListInfo>();

	/**
	 * Sent as the page size on every list request.
	 */
	private static final String PAGE_SIZE = "10";
	private int currentPageIndex = 0;
	private MyListView lv_hotspot_evaluate = null;
	private MyListView lv_hotspot_news = null;

	/**
	 * Adapters that loadArticles creates, keyed by their list; cleared whenever the pages are
	 * rebuilt so stale lists are not reused.
	 */
	private HashMap<PullToRefreshListView, BaseAdapter> listAdapters = new HashMap<PullToRefreshListView, BaseAdapter>();
	private ProgressBar pb_progress;
	private PullToRefreshScrollView hotLayout;
	/**
	 * Generation number for recommend loads; callbacks capture it at request time and drop results
	 * if onEditFinish has moved it on.
	 */
	private int recommendLoadId = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = createContentView(R.layout.fragment_find_new);
		tv_tab = (PagerSlidingTabStrip) rootView.findViewById(R.id.tv_tab);
		ll_offline = (LinearLayout) rootView.findViewById(R.id.ll_offline);
		viewPager = (ViewPager) rootView.findViewById(R.id.mViewPager);
		rootView.findViewById(R.id.btn_tabMore).setOnClickListener(this);
		pb_progress = (ProgressBar) rootView.findViewById(R.id.pb_progress);
		ll_offline.setOnClickListener(this);
		return rootView;
	}

	/**
	 * Resets all per-page state before initPage, because the views are inflated anew each time
	 * while the fields may keep old entries.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("发现");
		hideTitleBackButton();
		tabList.clear();
		pageViewList.clear();
		pageDataList.clear();
		listAdapters.clear();
		currentPageIndex = 0;
		initPage(findHealthManager.readFindTitles());
		// With cached data, only a new adapter is needed for the freshly inflated list; otherwise
		// the first page is requested.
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
			EditFindNavigationWindow2 pw = new EditFindNavigationWindow2(getAttachActivity());
			pw.setData(findHealthManager.readFindTitles(), currentPageIndex);
			pw.setOnEditListener(this);
			pw.showAsDropDown(titleView);
			break;
		}
	}

	/**
	 * 处理每个listview的item点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 下拉刷新列表带有头部，位置需减一
		int listPosition = position - 1;
		// The channel comes from the current page, not from the clicked view. Pull-to-refresh
		// lists count a header row, so their position is reduced by one; the recommend page's two
		// lists use the position as given. cateid "0" is the recommend page, "3" an evaluation
		// channel and anything else a news channel.
		FindChannelItem channelItem = tabList.get(currentPageIndex);
		if (channelItem.cateid.equals("0")) {
			// 检测
			if (parent.getId() == R.id.lv_hotspot_evaluate) {
				toViewTest(healthEvalutionData.get(position));
			} else if (parent.getId() == R.id.lv_hotspot_news) {
				// 热点新闻
				toViewNews(hotNewsData.get(position));
			}
		} else if (channelItem.cateid.equals("3")) {
			// 检测
			FindArticleListInfo findArticleListInfo = pageDataList.get(currentPageIndex).get(listPosition);
			toViewTest(findArticleListInfo);
		} else {
			FindArticleListInfo findArticleListInfo = pageDataList.get(currentPageIndex).get(listPosition);
			toViewNews(findArticleListInfo);
		}
	}

	/**
	 * Opens the article detail page; the "whereFrom" value tells FindWebViewActivity to read the
	 * entity as an article and share through the plain URL plus "&c=1".
	 */
	private void toViewNews(FindArticleListInfo findArticleListInfo) {
		Intent mIntent = new Intent(mActivity, FindWebViewActivity.class);
		Bundle bundleNews = new Bundle();
		bundleNews.putString("whereFrom", "HealthNewsListFragment");
		bundleNews.putSerializable("entity", findArticleListInfo);
		bundleNews.putString("url", API.articleDetail() + "?aid=" + findArticleListInfo.aid);
		mIntent.putExtras(bundleNews);
		startActivity(mIntent);
	}

	/**
	 * Opens the evaluation detail page with "&c=0"; FindWebViewActivity rebuilds the same URL with
	 * "&c=1" when sharing.
	 */
	private void toViewTest(FindArticleListInfo findArticleListInfo) {
		Intent mIntent = new Intent(mActivity, FindWebViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("whereFrom", "HealthEvaluationImgsFragment");
		bundle.putSerializable("entity", findArticleListInfo);
		bundle.putString("url", API.evaluationDetail() + "?aid=" + findArticleListInfo.aid + "&c=0");
		mIntent.putExtras(bundle);
		startActivity(mIntent);
	}

	@Override
	public void actionFinish(String actionTag, Object data) {

	}

	@Override
	public void actionCancel(String actionTag) {

	}

	/**
	 * Builds every page from a channel list whose first entry is always treated as the recommend
	 * page, so the list must not be empty. Only later entries with selected set get pages, so with
	 * three selected channels after the first, pages 0 to 3 exist.
	 */
	private void initPage(List<FindChannelItem> titleList) {
		List<TabView.TabItem> tabItems = new ArrayList<TabView.TabItem>();
		titles = new ArrayList<String>();
		FindChannelItem item = titleList.get(0);
		TabView.TabItem tabItem = new TabView.TabItem();
		tabItem.tabId = item.position;
		tabItem.tabName = item.name;
		tabItems.add(tabItem);
		// Forces the recommend channel to index 0 regardless of its stored position.
		item.position = 0;
		tabList.add(item);
		pageDataList.add(hotNewsData);
		View mView = LayoutInflater.from(getAttachActivity()).inflate(R.layout.find_viewpager_listview_hotspot, null);
		hotLayout = (PullToRefreshScrollView) mView.findViewById(R.id.sv_hotspot);
		hotLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		hotLayout.setBackgroundColor(Color.WHITE);
		hotLayout.setOnRefreshListener(this);

		lv_hotspot_evaluate = (MyListView) mView.findViewById(R.id.lv_hotspot_evaluate);
		lv_hotspot_evaluate.setBackgroundColor(Color.WHITE);
		lv_hotspot_news = (MyListView) mView.findViewById(R.id.lv_hotspot_news);
		lv_hotspot_evaluate.setOnItemClickListener(this);
		lv_hotspot_news.setBackgroundColor(Color.WHITE);
		lv_hotspot_news.setOnItemClickListener(this);
		pageViewList.add(mView);
		titles.add("推荐");
		// Starts at 1 because entry 0 has already become the recommend page.
		for (int i = 1; i < titleList.size(); i++) {
			item = titleList.get(i);
			if (item.selected) {
				titles.add(item.name);
				addPage(item);
			}
		}
		// The adapter is created only after every view is in pageViewList, since it is handed that
		// list.
		pagerAdapter = new ViewPagerAdapter(pageViewList);
		viewPager.setAdapter(pagerAdapter);
		pagerAdapter.setTitles(titles);
		tv_tab.setViewPager(viewPager);
		tv_tab.setOnPageChangeListener(this);
		// Highlights the first tab to match the pager starting on page 0.
		tv_tab.setTabTextColor(0);
	}

	/**
	 * Appends one channel page; assigning position before adding keeps the item's position equal
	 * to its index in tabList, pageDataList and pageViewList.
	 */
	private void addPage(FindChannelItem item) {
		item.position = tabList.size();
		tabList.add(item);

		final List<FindArticleListInfo> data = new ArrayList<FindArticleListInfo>();
		pageDataList.add(data);
		final PullToRefreshListView listView = new PullToRefreshListView(getAttachActivity());
		listView.setOnRefreshListener(this);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		listView.setBackgroundColor(Color.WHITE);
		listView.setLayoutParams(params);
		listView.setOnItemClickListener(this);
		pageViewList.add(listView);
		// Evaluation channels ("3") use the image adapter, the rest the news adapter, matching the
		// choice in loadArticles and onItemClick.
		if (item.cateid.equals("3")) {
			HealthEvaluationImgsAdapter adpater = new HealthEvaluationImgsAdapter(getAttachActivity(), data);
			listView.setAdapter(adpater);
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
		currentPageIndex = position;
		tv_tab.setTabTextColor(position);

		if (pageDataList.get(position).size() == 0 && position > 0) {
			loadArticles("up", tabList.get(position));
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Loads one batch of hot news after articleID ("0" for the first batch) and appends it; the
	 * adapter is created on the first result and notified afterwards.
	 */
	private void loadTHotNews(String articleID) {
		final int loadId = recommendLoadId;
		findHealthManager.getHotSpotList("up", PAGE_SIZE, articleID, new Task<List<FindArticleListInfo>>() {

			@Override
			public void onTaskSuccess(List<FindArticleListInfo> result) {
				// A result whose captured load id no longer matches belongs to a list set that
				// onEditFinish has since cleared and is dropped.
				if (result != null && loadId == recommendLoadId) {
					hotNewsData.addAll(result);
					BaseAdapter adapter = (BaseAdapter) lv_hotspot_news.getAdapter();
					if (adapter == null) {
						adapter = new HealthNewsAdapter(getAttachActivity(), hotNewsData);
						lv_hotspot_news.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onTaskFinish() {
				if (hotLayout != null) {
					hotLayout.onRefreshComplete();
				}
			}
		});
	}

	/**
	 * Fetches only the first batch of home tests; pull-up on the recommend page extends hot news,
	 * not tests.
	 */
	private void loadHomeTests() {
		final int loadId = recommendLoadId;
		findHealthManager.getHomeTest("up", PAGE_SIZE, "0", new Task<List<FindArticleListInfo>>() {

			@Override
			public void onTaskSuccess(List<FindArticleListInfo> result) {
				if (result != null && loadId == recommendLoadId) {
					healthEvalutionData.addAll(result);
					BaseAdapter adapter = (BaseAdapter) lv_hotspot_evaluate.getAdapter();
					if (adapter == null) {
						adapter = new HealthEvaluationImgsAdapter(getAttachActivity(), healthEvalutionData);
						lv_hotspot_evaluate.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	/**
	 * Loads a batch for one channel: "up" continues after the last loaded aid, or from "0" when
	 * empty, and "down" clears the data and restarts from "0".
	 */
	private void loadArticles(final String direction, final FindChannelItem item) {
		final List<FindArticleListInfo> data = pageDataList.get(item.position);
		String articleID = null;
		if (direction.equals("up")) {
			if (data.size() == 0) {
				articleID = "0";
			} else {
				articleID = data.get(data.size() - 1).aid;
			}
		} else if (direction.equals("down")) {
			articleID = "0";
			data.clear();
		}
		// The cast holds because callers only pass channels with position above 0, whose page
		// views are pull-to-refresh lists.
		final PullToRefreshListView listView = (PullToRefreshListView) pageViewList.get(item.position);
		findHealthManager.getArticleList(direction, item.cateid, PAGE_SIZE, articleID,
				new Task<List<FindArticleListInfo>>() {

					@Override
					public void onTaskSuccess(List<FindArticleListInfo> result) {
						if (result != null) {
							// 加载到的数据
							data.addAll(result);
							// addPage does not record its adapter in listAdapters, so the first
							// success for a list builds a new adapter over the same data list and
							// registers it.
							BaseAdapter adapter = listAdapters.get(listView);
							if (adapter == null) {
								if (item.cateid.equals("3")) {
									adapter = new HealthEvaluationImgsAdapter(getAttachActivity(), data);
								} else {
									adapter = new HealthNewsAdapter(getAttachActivity(), data);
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
						listView.onRefreshComplete();
					}
				});

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public void onEditFinish(List<FindChannelItem> changedList, int defaultIndex) {
		tabList.clear();
		pageViewList.clear();
		pageDataList.clear();
		listAdapters.clear();
		initPage(changedList);
		healthEvalutionData.clear();
		hotNewsData.clear();
		// Invalidates recommend loads still in flight so their results cannot land in the cleared
		// lists.
		recommendLoadId++;
		loadHomeTests();
		loadTHotNews("0");
		currentPageIndex = 0;
	}

	@Override
	public void onSelectChanel(FindChannelItem selectChanel) {
		// Uses the channel's position as the pager index, which initPage and addPage set to the
		// page's index.
		viewPager.setCurrentItem(selectChanel.position);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		if (currentPageIndex == 0) {
			String articleID = "0";
			if (hotNewsData.size() > 0) {
				articleID = hotNewsData.get(hotNewsData.size() - 1).aid;
			}
			loadTHotNews(articleID);
		} else if (refreshView instanceof PullToRefreshListView) {
			loadArticles("up", tabList.get(currentPageIndex));
		}
	}

}
