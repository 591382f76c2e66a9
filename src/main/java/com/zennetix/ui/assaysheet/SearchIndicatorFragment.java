/*
 * Runs the indicator search screen: each edit of the search box starts an AJAX search that refills
 * the tip list, while the keyboard search key or a tap on a history, tip or hot item starts a
 * BUTTON search that opens SearchIndicatorDetailFragment when results come back non-empty. Hot
 * searches and history are loaded through SearchManager callbacks once the activity is created.
 * searchResultItemList is shared by both search types, the tip adapter, item taps and the detail
 * page. The isRefresh flag decides whether AJAX results redraw the tip list. The detail page
 * reports back through actionFinish with "back" or "isRefresh".
 */
package com.zennetix.ui.assaysheet;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.zennetix.R;
import com.zennetix.controller.SearchManager;
import com.zennetix.controller.Task;
import com.zennetix.framework.net.NetworkManager;
import com.zennetix.model.assaysheet.HotSearchItem;
import com.zennetix.model.assaysheet.SearchResultItem;
import com.zennetix.model.assaysheet.SearchResultItemList;
import com.zennetix.ui.ActionListener;
import com.zennetix.ui.BaseFragment;
import com.zennetix.ui.adapter.SearchHistoryAdapter;
import com.zennetix.ui.adapter.SearchResultAdapter;
import com.zennetix.utils.UIUtils;

import external.widget.MultipleTextView;
import external.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索指标界面
 */

public class SearchIndicatorFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, TextWatcher, MultipleTextView.OnMultipleTVItemClickListener
        , ActionListener {

    //标题栏的搜索框
    private EditText et_search;
    //提示没有检索到结果
    private TextView tv_noResult;
    //清空历史记录
    private TextView tv_clear_history;
    //检索历史区域
    private View lv_searchHistory;
    //检索历史的列表
    private MyListView lv_historySearch,
    //智能补全提示的列表
    lv_autoTipList;
    //热门检索的自定义viewgroup
    private MultipleTextView mtv_hotsearch;
    //热门检索布局
    private View layout_hotSearch,
    //检索无果布局
    layout_noReport,
    //默认显示的布局
    layout_default;
    //检索历史的适配器和数据列表
    private SearchHistoryAdapter searchHistoryAdapter;
    /**
     * Backs searchHistoryAdapter and is only refilled in place with clear and addAll, so the
     * adapter keeps pointing at this same list.
     */
    private List<String> searchHistoryData = new ArrayList<String>();
    //搜索结果的适配器和数据列表
    private SearchResultAdapter searchResultAdapter;
    /**
     * Filled by both AJAX and BUTTON searches; tip-list positions in onItemClick index into this
     * list, so it must match what the adapter last drew.
     */
    private List<SearchResultItem> searchResultItemList = new ArrayList<SearchResultItem>();

    /**
     * Kept in the same order as the names passed to mtv_hotsearch, because onMultipleTVItemClick
     * uses the tapped position as an index here.
     */
    private List<HotSearchItem> hotSearchItems = new ArrayList<HotSearchItem>();
    private SearchManager searchManager = SearchManager.getSearchManager();
    /**
     * Set to false when a history, tip or hot item is tapped, and back to true on entry, on the
     * "isRefresh" action, or when the tap opens no detail page. While it is false, AJAX results
     * still replace searchResultItemList, but the tip list is not redrawn unless they are empty.
     */
    private boolean isRefresh = true;

    /**
     * Builds the views and wires the cancel button, list taps and the text watcher; adapters and
     * data loading are set up later in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params on the root element are not applied
        // against a container.
        View view = inflater.inflate(R.layout.fragment_search_indicator, null);
        layout_hotSearch = view.findViewById(R.id.layout_hotSearch);
        layout_noReport = view.findViewById(R.id.layout_noReport);
        lv_searchHistory = view.findViewById(R.id.lv_searchHistory);
        tv_noResult = (TextView) view.findViewById(R.id.tv_noResult);
        tv_clear_history = (TextView) view.findViewById(R.id.tv_clear_history);
        mtv_hotsearch = (MultipleTextView) view.findViewById(R.id.mtv_hotsearch);
//        检索结果
        lv_autoTipList = (MyListView) view.findViewById(R.id.lv_autoTipList);
        et_search = (EditText) view.findViewById(R.id.et_search);
        layout_default = view.findViewById(R.id.layout_default);
        lv_historySearch = (MyListView) view.findViewById(R.id.lv_historySearch);
        // This fragment listens to both the history list and the tip list; onItemClick tells them
        // apart by comparing the parent.
        lv_historySearch.setOnItemClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyBoard(getAttachActivity());
                getAttachActivity().onBackPressed();
            }
        });
        lv_autoTipList.setOnItemClickListener(this);
        // afterTextChanged also runs when code calls et_search.setText in the tap handlers, so
        // every tap starts an AJAX search as well as its BUTTON search.
        et_search.addTextChangedListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showSoftKeyBroad(getAttachActivity(), et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String search_content = et_search.getText().toString();
                    if (!TextUtils.isEmpty(search_content))
//                        搜索
                        doSearch(search_content, SearchManager.SearchType.BUTTON);
                    else UIUtils.toast("请输入搜索内容!");
                }
                // Returning false leaves the key event unconsumed, so the editor's default action
                // still runs after the search.
                return false;
            }
        });
        // Reset on each activity creation, so tip redraws are enabled again even if a tap had
        // cleared the flag earlier.
        isRefresh = true;
        // Adapters are created only once and then reattached to the new list views, because the
        // data lists are fields that outlive the view.
        if (searchHistoryAdapter == null) {
            searchHistoryAdapter = new SearchHistoryAdapter(getAttachActivity(), searchHistoryData);
        }
        lv_historySearch.setAdapter(searchHistoryAdapter);
        if (searchResultAdapter == null) {
            searchResultAdapter = new SearchResultAdapter(getAttachActivity(), searchResultItemList);
        }
        lv_autoTipList.setAdapter(searchResultAdapter);
//        搜索热点
        loadSearchHot();
//        检索历史
        loadSearchHistory();
//        清空历史记录
        tv_clear_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local list and the stored history in SearchManager are both cleared, so the
                // list does not reappear on the next load.
                searchHistoryData.clear();
                searchHistoryAdapter.notifyDataSetChanged();
                searchManager.clearSearchHistory();
                lv_searchHistory.setVisibility(View.GONE);
            }
        });
        mtv_hotsearch.setOnMultipleTVItemClickListener(this);
    }

    /**
     * 显示搜索结果界面
     */
    private void showSearchResult() {
        // Copies the current results into a separate SearchResultItemList, so AJAX searches that
        // later refill searchResultItemList do not change what the detail page received.
        Bundle bundle = new Bundle();
        SearchResultItemList itemList = new SearchResultItemList();
        itemList.searchResultItemList.addAll(searchResultItemList);
        bundle.putSerializable("searchResult", itemList);
        bundle.putString("searchContent", et_search.getText().toString());
        SearchIndicatorDetailFragment fragment = new SearchIndicatorDetailFragment();
        hideSoftKeyBoard(getAttachActivity());
        // Registering this fragment as the listener is how the detail page's "back" and
        // "isRefresh" actions reach actionFinish.
        fragment.setActionListener(this);
        fragment.setArguments(bundle);
        controller.pushFragment(fragment);
    }


    /**
     * 搜索热点
     */
    private void loadSearchHot() {
        searchManager.loadHotSearch(new Task<List<HotSearchItem>>() {
            @Override
            public void onTaskSuccess(List<HotSearchItem> hotSearchItems) {
                // A null or empty reply leaves layout_hotSearch as it was; only a failure hides
                // it.
                if (hotSearchItems != null && hotSearchItems.size() > 0) {
                    layout_hotSearch.setVisibility(View.VISIBLE);
                    // The qualified name is needed because the callback parameter shadows the
                    // field of the same name.
                    SearchIndicatorFragment.this.hotSearchItems.clear();
                    SearchIndicatorFragment.this.hotSearchItems.addAll(hotSearchItems);
                    ArrayList<String> list = new ArrayList<String>();
                    for (int i = 0; i < hotSearchItems.size(); i++) {
                        list.add(hotSearchItems.get(i).name);
                    }
                    mtv_hotsearch.setTextViews(list, true);
                }
            }

            @Override
            public void onTaskFaild(int errorCode, String reason) {
                super.onTaskFaild(errorCode, reason);
                UIUtils.toast(reason);
                layout_hotSearch.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 加载搜索历史
     */
    private void loadSearchHistory() {
        searchManager.loadHistorySearch(new Task<List<String>>() {
            @Override
            public void onTaskSuccess(List<String> strings) {
                // An empty history hides the whole history area, while tv_clear_history is shown
                // only when entries exist.
                if (strings.size() > 0) {
                    lv_searchHistory.setVisibility(View.VISIBLE);
                    tv_clear_history.setVisibility(View.VISIBLE);
                    searchHistoryData.clear();
                    searchHistoryData.addAll(strings);
                    searchHistoryAdapter.notifyDataSetChanged();
                } else
                    lv_searchHistory.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Cleared before setText, so the AJAX search that setText starts refills the results
        // without redrawing the tip list while the BUTTON search opens the detail page.
        isRefresh = false;
        if (NetworkManager.getInstance().networkIsConnected()) {
//            点击历史检索条目将自动触发一次检索 同时出现检索结果详情页
            if (parent.equals(lv_historySearch)) {
                et_search.setText(searchHistoryData.get(position));
                et_search.setSelection(et_search.getText().toString().length());
                doSearch(searchHistoryData.get(position), SearchManager.SearchType.BUTTON);
            } else if (parent.equals(lv_autoTipList)) {
                et_search.setText(searchResultItemList.get(position).name);
                et_search.setSelection(et_search.getText().toString().length());
                doSearch(searchResultItemList.get(position).name, SearchManager.SearchType.BUTTON);
            }
        } else {
            // No search starts offline, so redraws are enabled again right away.
            isRefresh = true;
            UIUtils.toast("网络不通，请稍后重试");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String content = s.toString();
        // Any non-empty text swaps the default layout for the tip list; clearing the box restores
        // the default layout and hides the no-result notice.
        if (!TextUtils.isEmpty(content)) {
            layout_default.setVisibility(View.GONE);
            lv_autoTipList.setVisibility(View.VISIBLE);
            if (NetworkManager.getInstance().networkIsConnected()) {
//                检索内容 进入智能贴士状态
                doSearch(s.toString(), SearchManager.SearchType.AJAX);
            } else
                UIUtils.toast("网络不通，请稍后重试");
        } else {
            layout_default.setVisibility(View.VISIBLE);
            lv_autoTipList.setVisibility(View.GONE);
            layout_noReport.setVisibility(View.GONE);
        }
    }

    /**
     * Empty content clears the shared results instead of querying. On success the results replace
     * searchResultItemList. For example, three AJAX hits while isRefresh is true redraw the tip
     * list, while three BUTTON hits push the detail page. Zero hits of either type show the
     * no-result notice.
     */
    private void doSearch(String content, final SearchManager.SearchType searchType) {
        if (TextUtils.isEmpty(content)) {
            searchResultItemList.clear();
            searchResultAdapter.notifyDataSetChanged();
        } else
            searchManager.search(content, searchType, new Task<List<SearchResultItem>>() {
                @Override
                public void onTaskSuccess(List<SearchResultItem> searchResultItems) {
                    layout_noReport.setVisibility(View.GONE);
                    searchResultItemList.clear();
                    searchResultItemList.addAll(searchResultItems);
                    // The adapter is notified here even when isRefresh is false, so an emptied
                    // list is always drawn.
                    if (searchResultItemList.size() == 0) {
//                        暂无结果
                        searchResultAdapter.notifyDataSetChanged();
                        // A BUTTON search that finds nothing opens no detail page, so tip redraws
                        // are enabled again.
                        if (searchType == SearchManager.SearchType.BUTTON)
                            isRefresh = true;
                        setNoResult();
                    } else {
                        if (searchType == SearchManager.SearchType.BUTTON)
                            showSearchResult();
                        else if (isRefresh) {
                            et_search.setSelection(et_search.getText().toString().length());
                            searchResultAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onTaskFaild(int errorCode, String reason) {
                    // Any failure, AJAX or BUTTON, shows the same no-result notice as an empty
                    // reply.
                    if (searchType == SearchManager.SearchType.BUTTON)
                        isRefresh = true;
                    setNoResult();
                }
            });
    }

    private void setNoResult() {
        layout_noReport.setVisibility(View.VISIBLE);
        // The notice quotes whatever the search box holds at callback time, which may differ from
        // the text that was searched.
        tv_noResult.setText("暂无\"" + et_search.getText().toString() + "\"相关结果");
    }

    /**
     * 热门搜索条目点击
     */
    @Override
    public void onMultipleTVItemClick(View view, int position) {
        isRefresh = false;
        // The text is set before the connectivity check, so afterTextChanged runs its own check
        // and search attempt even when offline.
        et_search.setText(hotSearchItems.get(position).name);
        if (NetworkManager.getInstance().networkIsConnected()) {
            doSearch(hotSearchItems.get(position).name, SearchManager.SearchType.BUTTON);
        } else {
            isRefresh = true;
            UIUtils.toast("网络不通，请稍后重试");
        }
    }

    @Override
    public void actionFinish(String actionTag, Object object) {
        // "back" from the detail page closes this screen as well. "isRefresh" returns to the tip
        // list, turns redraws back on and draws any results that arrived while they were off.
        if (actionTag.equals("back")) {
            hideSoftKeyBoard(getAttachActivity());
            getAttachActivity().onBackPressed();
        } else if (actionTag.equals("isRefresh")) {
            isRefresh = true;
            et_search.setSelection(et_search.getText().toString().length());
            searchResultAdapter.notifyDataSetChanged();
            showSoftKeyBroad(getAttachActivity(), et_search);
        }
    }

    @Override
    public void actionCancel(String actionTag) {

    }
}
