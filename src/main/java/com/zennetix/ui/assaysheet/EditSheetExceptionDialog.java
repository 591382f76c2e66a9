/*
 * Dialog for choosing an exception indicator by name and one of five statuses, then handing both
 * to a listener. Typing in the name field runs an AJAX search through SearchManager, and the
 * results fill a list below the field. Tapping a result stores it as the selected item and writes
 * its name back without searching again. The status check boxes act as a single choice, and each
 * box maps to a status code from 1 to 5. Callers must open the dialog through showDialog, because
 * the plain show is blocked, and setDefaultData can prefill the name and status.
 */
package com.zennetix.ui.assaysheet;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.zennetix.R;
import com.zennetix.controller.SearchManager;
import com.zennetix.controller.Task;
import com.zennetix.framework.log.LogPrinter;
import com.zennetix.model.assaysheet.SearchResultItem;
import com.zennetix.ui.adapter.SearchResultAdapter;
import com.zennetix.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialog registers itself as the name field's TextWatcher, and only afterTextChanged does any
 * work.
 */
public class EditSheetExceptionDialog extends Dialog implements TextWatcher {

    private SubmitExceptionListener submitExceptionListener;
    private SearchResultAdapter searchResultAdapter;

    /**
     * -1 marks status and sheetId as not yet set, and the confirm button checks status against it.
     */
    private int DEFAULT_VALUE = -1;

    private SearchManager searchManager = SearchManager.getSearchManager();
    private EditText et_name;
    private int sheetId = DEFAULT_VALUE;//默认的sheetid的值
    private ListView lv_searchResult;
    private int status = DEFAULT_VALUE;
    /**
     * Holds the result the user tapped. Typed edits clear it, so confirm only succeeds after a
     * pick from the current list.
     */
    private SearchResultItem currentSelectExceptionItem;

    /**
     * 如果为true，表示自动触发TextWacher回调，false表示不会触发回调
     */
    private boolean autoWacher = true;

    /**
     * Backing list shared with searchResultAdapter. showIndicatorNameWindow replaces its contents
     * in place so the adapter keeps the same reference, and item clicks index into it by position.
     */
    private List<SearchResultItem> searchResultData = new ArrayList<>();


    /**
     * The order of these ids fixes the index used by StatusItemClick and setDefaultData: indexes 0
     * to 4 stand for statuses 1 to 5.
     */
    private int[] statusViewId = new int[]{
            R.id.cb_itemUp, R.id.cb_itemDown, R.id.cb_itemYin,R.id.cb_itemYang,R.id.cb_itemYi
    };
    private CheckBox[] statusButtons = new CheckBox[statusViewId.length];

    public EditSheetExceptionDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_edit_sheet_exception);

        et_name = (EditText) findViewById(R.id.et_name);
        lv_searchResult = (ListView) findViewById(R.id.lv_searchResult);

        // Each box gets a listener that carries its own index, so a click knows which status it
        // stands for.
        for (int i = 0; i < statusViewId.length; i++) {
            statusButtons[i] = (CheckBox) findViewById(statusViewId[i]);
            statusButtons[i].setOnClickListener(new StatusItemClick(i));
        }

        et_name.addTextChangedListener(this);

        findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm needs both a status and a picked search result. If either is missing it
                // shows a toast and leaves the dialog open.
                if (status == DEFAULT_VALUE) {
                    UIUtils.toast("请选择状态");
                    return;
                }
                if (currentSelectExceptionItem == null) {
                    UIUtils.toast("请选择异常指标");
                    return;
                }
                // The listener is optional; without one, confirm just closes the dialog.
                if (submitExceptionListener != null) {
                    submitExceptionListener.onSubmit(currentSelectExceptionItem, status);
                }
                dismiss();
            }
        });
        lv_searchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                SearchResultItem item = searchResultData.get(position);
                currentSelectExceptionItem = item;
                // Muting the watcher stops setText from starting a new search, which would clear
                // the item just chosen and reopen the list.
                autoWacher = false;
                et_name.setText(item.name);
                autoWacher = true;
                hideIndicatorNameWindow();
            }
        });

        searchResultAdapter = new SearchResultAdapter(getContext(), searchResultData);
        lv_searchResult.setAdapter(searchResultAdapter);

    }

    /**
     * 状态选择事件
     */
    class StatusItemClick implements View.OnClickListener {
        /**
         * Status codes by box index. Index 2 yields 3, matching the numbers setDefaultData
         * accepts.
         */
        private int[] statusList = new int[]{
                1, 2,
                3, 4, 5
        };
        private int viewIndex;

        public StatusItemClick(int viewIndex) {
            this.viewIndex = viewIndex;
        }

        @Override
        public void onClick(View v) {
            // Unchecks every other box so the five act like radio buttons. Clicking a box that is
            // already checked leaves it checked, because the loop sets it back to true after the
            // toggle.
            for (int i = 0; i < statusButtons.length; i++) {
                if (viewIndex == i) {
                    statusButtons[i].setChecked(true);
                } else {
                    statusButtons[i].setChecked(false);
                }
            }
            status = statusList[viewIndex];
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
        // Skips text that was set in code during an item pick.
        if (autoWacher == false) {
            return;
        }

        String content = s.toString();
        LogPrinter.debug("搜索内容:" + content);

        // Any typed change drops the chosen item, so confirm then needs a fresh pick.
        currentSelectExceptionItem = null;
        // Empty text hides the list instead of searching.
        if (!TextUtils.isEmpty(content)) {
            doSearch(s.toString(), SearchManager.SearchType.AJAX);
        } else {
            currentSelectExceptionItem = null;
            hideIndicatorNameWindow();
        }
    }


    private void doSearch(String content, SearchManager.SearchType searchType) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        searchManager.search(content, searchType, new Task<List<SearchResultItem>>() {
            @Override
            public void onTaskSuccess(List<SearchResultItem> searchResultItems) {
                // An empty result clears the selection and hides the list; any hit shows it.
                if (searchResultItems.size() == 0) {
                    currentSelectExceptionItem = null;
                    hideIndicatorNameWindow();
                } else {
                    showIndicatorNameWindow(searchResultItems);
                }
            }

            @Override
            public void onTaskFaild(int errorCode, String reason) {
                // On failure the server's reason is shown as a toast and the list is hidden.
                UIUtils.toast(reason);
                hideIndicatorNameWindow();
            }
        });
    }

    /**
     * 显示搜索结果的窗口
     */
    private void showIndicatorNameWindow(List<SearchResultItem> searchResultData) {
        if (lv_searchResult.getVisibility() != View.VISIBLE) {
            lv_searchResult.setVisibility(View.VISIBLE);
        }
        // Clears and refills the shared list rather than replacing it, then notifies the adapter
        // so it redraws.
        this.searchResultData.clear();
        this.searchResultData.addAll(searchResultData);
        searchResultAdapter.notifyDataSetChanged();
    }

    private void hideIndicatorNameWindow() {
        lv_searchResult.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        // Blocks the inherited show so the dialog cannot open until showDialog has stored the
        // sheet id and listener.
        throw new IllegalStateException("请调用showDialog方法");
    }

    /**
     * Prefills the name and status. setText runs with the watcher active, so it also starts a
     * search and clears any selected item. A status outside 1 to 5 leaves the boxes untouched. For
     * example, status 4 gives index 3; performClick on that box checks it alone and sets status to
     * statusList[3], which is 4.
     */
    public void setDefaultData(String exceptionName, int status) {
        et_name.setText(exceptionName);
        int selectIndex = -1;
        if (status == 1) {
            selectIndex = 0;
        } else if (status == 2) {
            selectIndex = 1;
        } else if (status == 3) {
            selectIndex = 2;
        } else if (status == 4) {
            selectIndex = 3;
        } else if (status == 5) {
            selectIndex = 4;
        }
        if (selectIndex >= 0 && selectIndex < statusButtons.length) {
            statusButtons[selectIndex].performClick();
        }
    }

    public void showDialog(int sheetId, SubmitExceptionListener listener) {
        this.sheetId = sheetId;
        this.submitExceptionListener = listener;
        super.show();
    }


    /**
     * Receives the picked item and a status code from 1 to 5 once confirm passes its checks.
     */
    public interface SubmitExceptionListener {
        public abstract void onSubmit(SearchResultItem item, int status);
    }
}
