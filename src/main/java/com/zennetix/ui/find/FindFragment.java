/*
 * Shows two article lists in one pull-to-refresh scroll view: LoadArticlePictures fills the list
 * bound to lv_evaluation, and LoadNewsListTask fills the one bound to lv_news. loadData sends both
 * requests through FindHealthManager, each with its own paging id. The two task callbacks share
 * isEvaluationLoadSuccess and isNewsSuccess to decide when to hide the progress bar and when to
 * fall back to the offline panel. A connected start, a tap on the offline panel and pull-down each
 * reset both paging ids to "0" and clear both lists before loading, while pull-up pages on from
 * the last loaded ids. Views are bound in onCreateView before onActivityCreated starts any load,
 * because the callbacks change their visibility.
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
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.zennetix.R;
import com.zennetix.controller.API;
import com.zennetix.controller.FindHealthManager;
import com.zennetix.controller.Task;
import com.zennetix.framework.net.NetworkManager;
import com.zennetix.framework.widget.PullToRefreshScrollView;
import com.zennetix.framework.widget.pulltorefresh.library.PullToRefreshBase;
import com.zennetix.model.find.FindArticleListInfo;
import com.zennetix.ui.ActionListener;
import com.zennetix.ui.BaseFragment;
import com.zennetix.ui.adapter.HealthEvaluationImgsAdapter;
import com.zennetix.ui.adapter.HealthNewsAdapter;
import com.zennetix.utils.UIUtils;

import external.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

public class FindFragment extends BaseFragment implements ActionListener, AdapterView.OnItemClickListener {

	private FindHealthManager findHealthManager = FindHealthManager.getInstance();
	private Context fContext;
	private LinearLayout ll_offline;
	private PullToRefreshScrollView sv_all;
	private LinearLayout ll_evaluation_space;
	private LinearLayout ll_evaluation;
	private LinearLayout ll_news;
	private LinearLayout ll_news_space;
	private MyListView lv_evaluation;
	private MyListView lv_news;
	private ProgressBar pb_progress;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the adapters and for the Intents built in onItemClick; onAttach runs before
		// onCreateView, so the adapters built there get this context.
		fContext = activity;
	}

	/**
	 * Backs adapterEvaluation; it is cleared on every reset and also on pull-up, so after a load
	 * it holds only what that load appended.
	 */
	private List<FindArticleListInfo> evaluationNews = new ArrayList<FindArticleListInfo>();
	HealthEvaluationImgsAdapter adapterEvaluation;

	private HealthNewsAdapter adapterNews;

	/**
	 * Backs adapterNews; unlike evaluationNews it is not cleared on pull-up, so news pages
	 * accumulate until the next reset.
	 */
	private List<FindArticleListInfo> dataNews = new ArrayList<FindArticleListInfo>();
	/**
	 * Paging ids passed to getArticleList: "0" after a reset or when the list is empty, otherwise
	 * the aid of that list's last item.
	 */
	String aid_Evaluation = "0";
	String aid_News = "0";
	/**
	 * Each success callback hides the progress bar only when the other flag is already true; a
	 * failure shows the offline panel only when both flags are false.
	 */
	boolean isEvaluationLoadSuccess = false;
	boolean isNewsSuccess = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = createContentView(R.layout.fragment_find);
		initView(view);
		pb_progress = (ProgressBar) view.findViewById(R.id.pb_progress);
		registerListener();
		// The adapters are built once per fragment instance, so a recreated view binds its new
		// list views to the same adapters and backing lists.
		if (adapterEvaluation == null) {
			adapterEvaluation = new HealthEvaluationImgsAdapter(fContext,
					evaluationNews);
		}
		lv_evaluation.setAdapter(adapterEvaluation);

		if (adapterNews == null) {
			adapterNews = new HealthNewsAdapter(fContext, dataNews);
		}
		lv_news.setAdapter(adapterNews);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("发现");
		hideTitleBackButton();
		// Loading starts only with a connection; otherwise the offline panel is shown, and tapping
		// it retries (see registerListener).
		if (NetworkManager.getInstance().networkIsConnected()) {
			ll_offline.setVisibility(View.GONE);
			sv_all.setVisibility(View.VISIBLE);
			aid_Evaluation = "0";
			aid_News = "0";
			dataNews.clear();
			evaluationNews.clear();
			loadData();
			// Shows the pull indicator for the first load; LoadArticlePictures calls
			// onRefreshComplete when it completes.
			sv_all.setRefreshing();
		} else {
			ll_offline.setVisibility(View.VISIBLE);
			sv_all.setVisibility(View.GONE);
		}
		// BOTH enables pull-down, which restarts from the first page, and pull-up, which loads the
		// next page.
		sv_all.setMode(PullToRefreshBase.Mode.BOTH);
		sv_all.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				aid_Evaluation = "0";
				aid_News = "0";
				dataNews.clear();
				evaluationNews.clear();
				loadData();
				// Called straight after loadData returns; the progress bar, not this indicator,
				// tracks the requests.
				sv_all.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// continue paging from the last loaded article id
				if (evaluationNews.size() == 0) {
					aid_Evaluation = "0";
				} else {
					// For example, if the last evaluation item has aid "57", the next request
					// passes "57".
					aid_Evaluation = evaluationNews.get(evaluationNews
							.size() - 1).aid;
				}
				if (dataNews.size() == 0) {
					aid_News = "0";
				} else {
					aid_News = dataNews.get(dataNews.size() - 1).aid;
				}
				// Only the evaluation list is cleared, so the next evaluation page replaces the
				// rows shown, while the next news page is appended to dataNews.
				evaluationNews.clear();
				// Notified at once so the list view drops the removed rows before new data
				// arrives.
				adapterEvaluation.notifyDataSetChanged();
				loadData();
				sv_all.onRefreshComplete();
			}
		});

	}

	private void initView(View view) {
		sv_all = (PullToRefreshScrollView) view.findViewById(R.id.sv_all);
		ll_evaluation_space = (LinearLayout) view
				.findViewById(R.id.ll_evaluation_space);
		ll_evaluation = (LinearLayout) view.findViewById(R.id.ll_evaluation);
		ll_news_space = (LinearLayout) view.findViewById(R.id.ll_news_space);
		ll_news = (LinearLayout) view.findViewById(R.id.ll_news);
		lv_evaluation = (MyListView) view.findViewById(R.id.lv_evaluation);
		lv_news = (MyListView) view.findViewById(R.id.lv_news);
		ll_offline = (LinearLayout) view.findViewById(R.id.ll_offline);

	}

	private void registerListener() {
		lv_evaluation.setOnItemClickListener(this);
		lv_news.setOnItemClickListener(this);
		
		// Retry path from the offline panel, doing the same reset and load as a connected start.
		ll_offline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_offline.setVisibility(View.GONE);
				sv_all.setVisibility(View.VISIBLE);
				aid_Evaluation = "0";
				aid_News = "0";
				dataNews.clear();
				evaluationNews.clear();
				loadData();
				sv_all.setRefreshing();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list's view id decides which backing list position indexes into.
		switch (parent.getId()) {
		case R.id.lv_evaluation:
			Intent intent = new Intent();
			intent.setClass(fContext, FindWebViewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("whereFrom", "HealthEvaluationImgsFragment");
			bundle.putSerializable("entity", evaluationNews.get(position));
			// The evaluation URL carries the aid plus c=0, while the news URL below carries only
			// the aid.
			bundle.putString("url", API.evaluationDetail() + "?aid="
					+ evaluationNews.get(position).aid + "&c=0");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.lv_news:
			Intent intentNews = new Intent();
			intentNews.setClass(fContext, FindWebViewActivity.class);
			Bundle bundleNews = new Bundle();
			bundleNews.putString("whereFrom", "HealthNewsListFragment");
			bundleNews.putSerializable("entity", dataNews.get(position));
			bundleNews.putString("url", API.articleDetail() + "?aid="
					+ dataNews.get(position).aid);
			intentNews.putExtras(bundleNews);
			// Bumps the row's view count locally and redraws the list before the detail screen
			// opens.
			dataNews.get(position).view = dataNews.get(position).view + 1;
			adapterNews.notifyDataSetChanged();
			startActivity(intentNews);
			break;

		default:
			break;
		}
	}

	// 刷新
	class LoadNewsListTask extends Task<List<FindArticleListInfo>> {

		@Override
		public void onTaskSuccess(List<FindArticleListInfo> result) {
			// The flag is set even when result is empty, so an empty page still counts as a
			// success in the other task's checks.
			isNewsSuccess = true;
			if (result.size() > 0) {
				dataNews.addAll(result);
			}

			// Visibility depends on the whole accumulated list, so an empty page after earlier
			// pages leaves the section shown.
			if (dataNews.size() > 0) {
				lv_news.setVisibility(View.VISIBLE);
				ll_news_space.setVisibility(View.VISIBLE);
				ll_news.setVisibility(View.VISIBLE);
				adapterNews.notifyDataSetChanged();
			} else {
				lv_news.setVisibility(View.GONE);
				ll_news.setVisibility(View.GONE);
				ll_news_space.setVisibility(View.GONE);
			}
			if (isEvaluationLoadSuccess) {
				pb_progress.setVisibility(View.GONE);
			}
		}

		@Override
		public void onTaskFaild(int errorCode, String reason) {
			super.onTaskFaild(errorCode, reason);
			// Only the news failure shows the reason as a toast; the evaluation failure does not.
			UIUtils.toast(reason);
			isNewsSuccess = false;
			lv_news.setVisibility(View.GONE);
			ll_news.setVisibility(View.GONE);
			ll_news_space.setVisibility(View.GONE);
			pb_progress.setVisibility(View.GONE);
			// isNewsSuccess was just set to false, so the offline panel appears exactly when the
			// evaluation flag is also false.
			if (!isEvaluationLoadSuccess && !isNewsSuccess) {
				ll_offline.setVisibility(View.VISIBLE);
				sv_all.setVisibility(View.GONE);
			}
		}

	}

	class LoadArticlePictures extends Task<List<FindArticleListInfo>> {

		@Override
		public void onTaskSuccess(List<FindArticleListInfo> result) {
			isEvaluationLoadSuccess = true;
			if (result.size() > 0) {
				evaluationNews.addAll(result);
			}

			if (evaluationNews.size() > 0) {
				lv_evaluation.setVisibility(View.VISIBLE);
				ll_evaluation_space.setVisibility(View.VISIBLE);
				ll_evaluation.setVisibility(View.VISIBLE);
				adapterEvaluation.notifyDataSetChanged();
			} else if (result.size() == 0) {
				lv_evaluation.setVisibility(View.GONE);
				ll_evaluation_space.setVisibility(View.GONE);
				ll_evaluation.setVisibility(View.GONE);
			}
			// Ends the pull indicator started by setRefreshing; the news task leaves the indicator
			// alone.
			sv_all.onRefreshComplete();
			if (isNewsSuccess) {
				pb_progress.setVisibility(View.GONE);
			}
		}

		@Override
		public void onTaskFaild(int errorCode, String reason) {
			super.onTaskFaild(errorCode, reason);
			isEvaluationLoadSuccess = false;
			lv_evaluation.setVisibility(View.GONE);
			ll_evaluation_space.setVisibility(View.GONE);
			ll_evaluation.setVisibility(View.GONE);
			sv_all.onRefreshComplete();
			// The bar is hidden on any failure, even while the other request may still be pending.
			pb_progress.setVisibility(View.GONE);
			if (!isEvaluationLoadSuccess && !isNewsSuccess) {
				ll_offline.setVisibility(View.VISIBLE);
				sv_all.setVisibility(View.GONE);
			}
		}
	}

	private void loadData() {
		// The bar is hidden once both success flags are true or when a load fails. The flags are
		// not reset here, so after an earlier success the bar hides as soon as either task
		// succeeds.
		pb_progress.setVisibility(View.VISIBLE);
		// The two requests differ only in the second argument, the paging id and the callback
		// task; the shared flags let either callback run first.
		findHealthManager.getArticleList("up", "3", "10", aid_Evaluation,
				new LoadArticlePictures());

		findHealthManager.getArticleList("up", "2", "10", aid_News,
				new LoadNewsListTask());
	}

	/**
	 * Both ActionListener callbacks are empty; results reach this fragment through the Task
	 * callbacks.
	 */
	@Override
	public void actionFinish(String actionTag, Object object) {
	}

	@Override
	public void actionCancel(String actionTag) {
	}
}
