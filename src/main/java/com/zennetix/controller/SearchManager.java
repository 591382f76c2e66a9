/*
 * Runs indicator searches, hot-search requests and detail requests against the server, and keeps a
 * local search history. Each network method posts through the shared HttpClient with a Listener
 * subclass. The Listener turns start, network failure and finish into the matching Task callbacks,
 * while its own onSuccess parses the response and reports success only when the response code is
 * 1. History lives in the SQLite database, reached through a new IndicatorSearchProvider on every
 * call; button searches write to it and loadHistorySearch reads it back synchronously.
 */
package com.zennetix.controller;

import com.zennetix.database.DatabaseManager;
import com.zennetix.database.IndicatorSearchProvider;
import com.zennetix.database.SortType;
import com.zennetix.framework.net.HttpClient;
import com.zennetix.framework.net.HttpRequestListener;
import com.zennetix.framework.net.RequestParams;
import com.zennetix.json.JsonParser;
import com.zennetix.model.assaysheet.HotSearchItem;
import com.zennetix.model.assaysheet.SearchResultItem;
import com.zennetix.model.response.HotSearchResponse;
import com.zennetix.model.response.SearchResultResponse;

import org.json.JSONException;

import java.util.List;

/**
 * 指标搜索：搜索、热门搜索、搜索历史和指标详情
 */
public class SearchManager {

	/** BUTTON：点击搜索，记入历史；AJAX：输入时的联想搜索 */
	public enum SearchType {
		BUTTON, AJAX
	}

	/**
	 * Upper bound on the entries returned by loadHistorySearch.
	 */
	private static final int HISTORY_LIMIT = 10;
	private static SearchManager searchManager;
	private final HttpClient httpClient = HttpClient.getInstance();

	private SearchManager() {
	}

	/**
	 * Lazy singleton; synchronized so two threads cannot each create an instance.
	 */
	public static synchronized SearchManager getSearchManager() {
		if (searchManager == null) {
			searchManager = new SearchManager();
		}
		return searchManager;
	}

	/**
	 * A new provider on each call; all of them share the one database from DatabaseManager.
	 */
	private IndicatorSearchProvider history() {
		return new IndicatorSearchProvider(DatabaseManager.getSqliteDatabase());
	}

	/** 请求结束统一回调onTaskFinish，网络错误回调onTaskFaild */
	private abstract static class Listener implements HttpRequestListener {
		private final Task<?> task;

		Listener(Task<?> task) {
			this.task = task;
		}

		@Override
		public void onStart() {
			task.onTaskStart();
		}

		@Override
		public void onFaild(int errorCode) {
			task.onTaskFaild(errorCode, "网络错误!");
		}

		@Override
		public void onFinish() {
			task.onTaskFinish();
		}
	}

	public void search(String content, SearchType type, final Task<List<SearchResultItem>> task) {
		// Only BUTTON searches are recorded, and the record is written before the request, so the
		// keyword stays in history even if the request then fails.
		if (type == SearchType.BUTTON) {
			history().insertSearch(content, System.currentTimeMillis());
		}
		RequestParams params = new RequestParams();
		params.add("keyword", content);
		httpClient.asyncPost(API.indicatorSearch(), params, new Listener(task) {
			@Override
			public void onSuccess(String data) {
				SearchResultResponse response = new SearchResultResponse(data);
				if (response.getResponseCode() == 1) {
					task.onTaskSuccess(response.getSearchResultItemList());
				} else {
					task.onTaskFaild(response.getResponseCode(), "搜索失败!");
				}
			}
		});
	}

	public void loadHotSearch(final Task<List<HotSearchItem>> task) {
		httpClient.asyncPost(API.indicatorHotSearch(), new RequestParams(), new Listener(task) {
			@Override
			public void onSuccess(String data) {
				HotSearchResponse response = new HotSearchResponse(data);
				if (response.getResponseCode() == 1) {
					task.onTaskSuccess(response.getHotSearchItemList());
				} else {
					task.onTaskFaild(response.getResponseCode(), "获取热门搜索失败!");
				}
			}
		});
	}

	public void loadHistorySearch(Task<List<String>> task) {
		// Answers synchronously on the caller's thread, with no onTaskStart or onTaskFinish;
		// entries come in SortType.DESC order, at most 10 of them.
		task.onTaskSuccess(history().selectSearchHistory(SortType.DESC, HISTORY_LIMIT));
	}

	public void clearSearchHistory() {
		history().clearSearchHistory();
	}

	/** 指标详情，结果为HTML */
	public void loadSearchIndicatorDetail(int caId, String name, final Task<String> task) {
		RequestParams params = new RequestParams();
		params.add("ca_id", String.valueOf(caId));
		params.add("name", name);
		httpClient.asyncPost(API.searchIndicatorDetail(), params, new Listener(task) {
			@Override
			public void onSuccess(String data) {
				// The one-element array lets the anonymous parse callback hand the detail string
				// out to this method.
				final String[] html = new String[1];
				JsonParser<String> parser = new JsonParser<String>(data) {
					@Override
					public void parse(String detail) throws JSONException {
						html[0] = detail;
					}
				};
				// Success needs both result code 1 and a value set by parse; otherwise the
				// parser's own code and message go to onTaskFaild.
				if (parser.getResultCode() == 1 && html[0] != null) {
					task.onTaskSuccess(html[0]);
				} else {
					task.onTaskFaild(parser.getResultCode(), parser.getMsg());
				}
			}
		});
	}
}
