/*
 * Shows the user's assay sheets in a pull-to-refresh list backed by one in-memory list that the
 * adapter reads directly. Loading goes through the controller singleton with loadSheetsTask, whose
 * start, success, failure and finish callbacks toggle the refresh spinner, the isLoading flag and
 * whether the list or the empty-state panel with its demo card is visible. The fragment also
 * registers as a listener with the controller, so uploads, server refreshes, edits and user
 * switches arriving from elsewhere change the same list and re-notify the adapter. Tapping a sheet
 * opens a detail fragment chosen by its status codes, and a long press confirms and then deletes
 * it.
 */
package com.zennetix.ui.assaysheet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennetix.MainApplication;
import com.zennetix.R;
import com.zennetix.camera.CameraActivity;
import com.zennetix.controller.API;
import com.zennetix.controller.AssaySheetController;
import com.zennetix.controller.ConfigureManager;
import com.zennetix.controller.SheetListener;
import com.zennetix.controller.SheetRefreshListener;
import com.zennetix.controller.Task;
import com.zennetix.framework.widget.aviloading.AVLoadingIndicatorView;
import com.zennetix.model.assaysheet.AssaySheet;
import com.zennetix.ui.ActionListener;
import com.zennetix.ui.BaseFragment;
import com.zennetix.ui.adapter.SheetAdapter;
import com.zennetix.ui.view.EditBoxDialog;
import com.zennetix.utils.UIUtils;
import com.sina.weibo.sdk.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;

import external.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SheetListFragment extends BaseFragment implements SheetAdapter.OnItemClickListener, ActionListener,
        RefreshListView.OnRefreshListener, SheetListener, SwipeRefreshLayout.OnRefreshListener, SheetRefreshListener, SheetEditListener, AssaySheetController.OnSwitchToAdminUserListener {

    private SwipeRefreshLayout swipe_container;
    private ListView lv_sheetList;
    private AVLoadingIndicatorView loading;
    private ImageView iv_demoReportState;
    private TextView tv_demoTitle;
    private TextView tv_demoSummary;
    private View layout_noReport;
    private Button btn_upload;

    /**
     * Wraps assaySheets by reference, so every change to that list must be followed by
     * notifyDataSetChanged for the rows to update.
     */
    private SheetAdapter sheetAdapter;

    private AssaySheetController assaySheetController = AssaySheetController.getInstance();
    /**
     * Single list shared by the adapter, the load task and all controller callbacks; it is cleared
     * on pull-to-refresh and server refresh, appended on load and upload, and shrunk on delete.
     */
    private List<AssaySheet> assaySheets = new ArrayList<AssaySheet>();

    /**
     * Page number passed to loadSheets, reset to 1 on refresh and increased by loadMore; every
     * call sends Integer.MAX_VALUE as the size, so one page can hold the whole set.
     */
    private int currentPage = 1;
    /**
     * Set in onTaskStart and cleared in onTaskFinish, so loadMore does nothing while a request is
     * pending.
     */
    private boolean isLoading = false; // 控制分页加载
    /**
     * Delete type code sent to deleteSheet, chosen from the sheet's unscramble status in the
     * long-press dialog.
     */
    private String type;

    private int selectPosition = -1;

    public static final int PAGE_SIZE = Integer.MAX_VALUE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = createContentView(R.layout.fragment_reading_report_list);

        swipe_container = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        lv_sheetList = (ListView) view.findViewById(R.id.lv_sheetList);
        loading = (AVLoadingIndicatorView) view.findViewById(R.id.loading);
        iv_demoReportState = (ImageView) view.findViewById(R.id.iv_demoReportState);
        tv_demoTitle = (TextView) view.findViewById(R.id.tv_demoTitle);
        tv_demoSummary = (TextView) view.findViewById(R.id.tv_demoSummary);
        // The demo card sits in the empty-state panel; its click opens a sample sheet built in
        // memory rather than real data.
        view.findViewById(R.id.layout_demoAssaySheet).setOnClickListener(viewDemoClick);

        layout_noReport = view.findViewById(R.id.layout_noReport);
        btn_upload = (Button) view.findViewById(R.id.btn_upload);

        // The adapter is built before any data arrives and shares assaySheets, so later callbacks
        // only need to notify it.
        sheetAdapter = new SheetAdapter(getAttachActivity(), assaySheets);
        sheetAdapter.setOnItemClickListener(this);

        lv_sheetList.setAdapter(sheetAdapter);

        // Records an analytics event each time the view is created.
        MobclickAgent.onEvent(getAttachActivity(), "jdbg");

        swipe_container.setOnRefreshListener(this);
        swipe_container.setColorSchemeResources(R.color.actionbar_background);
        swipe_container.setProgressBackgroundColor(android.R.color.white);
        swipe_container.setSize(SwipeRefreshLayout.DEFAULT);

        registerListener();

        // The refresh listener is added here once the views exist, while the sheet and switch
        // listeners are added in onActivityCreated; the sheet and refresh listeners are removed in
        // onDestroyView.
        assaySheetController.addSheetRefreshListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.d("As", "销毁了");
        // Unregisters from the controller singleton, which outlives this fragment, so it stops
        // calling back into views that are being destroyed.
        assaySheetController.removeSheeListener(this);
        assaySheetController.removeSheetRefreshListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle(R.string.myReport);
        hideTitleBackButton();
        assaySheetController.addSheetListener(this);
        assaySheetController.setOnSwitchToAdminUserListener(this);
        // The first load starts once the activity exists, and its result is handled by
        // loadSheetsTask.
        assaySheetController.loadSheets(currentPage, Integer.MAX_VALUE, loadSheetsTask);
    }

    private void registerListener() {
        btn_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getAttachActivity(), CameraActivity.class);
                // Opens the camera screen with request code 1.
                startActivityForResult(intent, 0x01);
            }
        });
    }

    /**
     * Only asks the controller for a server sync, without clearing the local list or resetting the
     * page as onRefresh does.
     */
    public void refreshData() {
        assaySheetController.synchronizeSheetFromServer(true);
    }

    @Override
    public void actionFinish(String actionTag, Object object) {
        // Only this tag is handled. An empty-string payload skips the redraw; any other payload,
        // null included, notifies the adapter, since "".equals(null) is false.
        if (actionTag.equals("modify_hospitol")) {
            if (!"".equals(object)) {
                sheetAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void actionCancel(String actionTag) {

    }

    /**
     * Pull-to-refresh starts a server sync, then clears the list and reloads from page 1. Clearing
     * before loadSheets matters because the success callback appends, so old rows would otherwise
     * be duplicated.
     */
    @Override
    public void onRefresh() {
        assaySheetController.synchronizeSheetFromServer(true);
        assaySheets.clear();
        currentPage = 1;
        assaySheetController.loadSheets(currentPage, Integer.MAX_VALUE, loadSheetsTask);
    }

    /**
     * The page is advanced before the request and not rolled back in onTaskFaild, so after a
     * failed load the next call asks for the page after it.
     */
    private void loadMore() {
        if (!isLoading) {
            currentPage++;
            assaySheetController.loadSheets(currentPage, Integer.MAX_VALUE, loadSheetsTask);
        }
    }

    /**
     * The second call loads the icon at index 1 of the configured icons, so that list needs at
     * least two entries or get(1) throws.
     */
    private void showDemoData() {
        MainApplication.getImageLoader().displayImage("", iv_demoReportState);
        MainApplication.getImageLoader().displayImage(ConfigureManager.getInstance().getIconsArray().get(1), iv_demoReportState);
        tv_demoTitle.setText("血常规");
        tv_demoSummary.setText("10项异常指标");
    }

    /**
     * Builds a sample sheet with id 0 and a fixed image path under API.DOMAIN, and opens it in the
     * exception list screen with this fragment as its action listener.
     */
    private View.OnClickListener viewDemoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            AssaySheet assaySheet = new AssaySheet();
            assaySheet.setAssaySheetId(0);
            assaySheet.setImageUrl(API.DOMAIN + "sheetimg/2015/10/14/small/0bfe6fcc2fbb7cffe84216ade19bba7d.jpeg");
            assaySheet.setCategoryName("示例化验单");
            AssaysheetExceptionsListFragment fragment = new AssaysheetExceptionsListFragment();
            bundle.putSerializable("sheet", assaySheet);
            bundle.putString("categoryName", "示例化验单");
            fragment.setArguments(bundle);
            fragment.setActionListener(SheetListFragment.this);
            controller.pushFragment(fragment);
        }
    };

    /**
     * Calls loadMore when scrolling stops with the last row in view; for example, first visible 10
     * plus 5 visible equals 15 total, so the bottom has been reached.
     */
    AbsListView.OnScrollListener sheetsScrollListener = new AbsListView.OnScrollListener() {
        // Positions cached from the latest onScroll call, because onScrollStateChanged does not
        // receive them.
        private int firstVisibleItem = 0,
                visibleItemCount = 0,
                totalItemCount = 0;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    loadMore();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            this.firstVisibleItem = firstVisibleItem;
            this.visibleItemCount = visibleItemCount;
            this.totalItemCount = totalItemCount;
        }
    };

    /**
     * Shared by every loadSheets call. onTaskStart and onTaskFinish bracket each request, and
     * onTaskFinish sets visibility from the list size after both success and failure.
     */
    Task<List<AssaySheet>> loadSheetsTask = new Task<List<AssaySheet>>() {
        @Override
        public void onTaskStart() {
            isLoading = true;
            swipe_container.setRefreshing(true);
        }

        @Override
        public void onTaskSuccess(List<AssaySheet> sheets) {

            // Appends rather than replaces; callers that want a fresh list clear assaySheets
            // first, as onRefresh does.
            assaySheets.addAll(sheets);

            // After the append, the list is empty only if it was empty before and this page
            // brought no sheets; only then is the demo card filled.
            if (assaySheets.size() == 0 && sheets.size() == 0) {
                layout_noReport.setVisibility(View.VISIBLE);
                lv_sheetList.setVisibility(View.GONE);
                showDemoData();
            } else {
                LogUtil.d("As", "刷新有数据");
                layout_noReport.setVisibility(View.GONE);
                lv_sheetList.setVisibility(View.VISIBLE);
                sheetAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onTaskFaild(int errorCode, String reason) {
            UIUtils.toast(reason);
            // The demo card is filled only when there is nothing to show; onTaskFinish then
            // switches to the empty panel.
            if (assaySheets.size() == 0) {
                showDemoData();
            }
        }

        @Override
        public void onTaskFinish() {
            isLoading = false;
            if (assaySheets.size() == 0) {
                lv_sheetList.setVisibility(View.GONE);
                layout_noReport.setVisibility(View.VISIBLE);
            } else {
                lv_sheetList.setVisibility(View.VISIBLE);
                layout_noReport.setVisibility(View.GONE);
                sheetAdapter.notifyDataSetChanged();
            }
            // Stops the spinner started in onTaskStart.
            swipe_container.setRefreshing(false);
        }
    };

    @Override
    public void onItemClick(AssaySheet sheet) {
        // Status 4 opens Type_B_UltrasonicDetailFragment with no arguments; every other sheet is
        // routed by its unscramble status and receives the sheet in its bundle.
        if (sheet.getStatus() == 4) {
            Type_B_UltrasonicDetailFragment fragment2 = new Type_B_UltrasonicDetailFragment();
            controller.pushFragment(fragment2);
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("sheet", sheet);
            // Unscramble status picks the screen: 0 opens SheetAnalysisingFragment, 3 the
            // exception list, 2 SheetEditFragmentOn with this fragment as edit listener, 1 depends
            // on the exception count. Any other value opens nothing.
            int status = sheet.getUnscrambleStatus();

            if (status == 0) {
                SheetAnalysisingFragment fragment = new SheetAnalysisingFragment();
                fragment.setArguments(bundle);
                controller.pushFragment(fragment);
            } else if (status == 3) {
                AssaysheetExceptionsListFragment fragment = new AssaysheetExceptionsListFragment();
                fragment.setArguments(bundle);
                fragment.setActionListener(this);
                controller.pushFragment(fragment);
            } else if (status == 2) {
                SheetEditFragmentOn fragment = new SheetEditFragmentOn();
                fragment.setSheetEditListener(this);
                fragment.setArguments(bundle);
                controller.pushFragment(fragment);
            } else if (status == 1) {
                // For example, a status-1 sheet with 3 exception items gets the exception list,
                // and one with 0 items gets NoExceptionFragment.
                if (sheet.getExceptionItemCount() > 0) {
                    AssaysheetExceptionsListFragment fragment = new AssaysheetExceptionsListFragment();
                    fragment.setArguments(bundle);
                    fragment.setActionListener(this);
                    controller.pushFragment(fragment);
                } else {
                    NoExceptionFragment fragment = new NoExceptionFragment();
                    fragment.setArguments(bundle);
                    fragment.setActionListener(this);
                    controller.pushFragment(fragment);
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(final AssaySheet sheet) {
        // The dialog serves only as a confirmation; the text passed to onInputFinish is not used.
        final EditBoxDialog dialog = new EditBoxDialog(getAttachActivity(), false);
        dialog.setTitle("确定要删除吗？");
        dialog.setInputListener(new EditBoxDialog.OnInputListener() {
            @Override
            public void onInputFinish(String content) {
                // Maps status to delete type: 0 or 2 give "2", 3 gives "1", 1 gives "3". Any other
                // status leaves type at its value from the previous delete, or null on the first
                // one.
                int status = sheet.getUnscrambleStatus();
                if (status == 0 || status == 2) {
                    type = "2";
                } else if (status == 3) {
                    type = "1";
                } else if (status == 1) {
                    type = "3";
                } else if (status == 1) {
                    type = "3";
                }
                assaySheetController.deleteSheet(String.valueOf(sheet.getAssaySheetId()), type, sheet.getUnscramble(), new Task<Integer>() {
                    @Override
                    public void onTaskSuccess(Integer total) {
                        // Removes the sheet by equality, then decrements the count the controller
                        // returns to pick the view state; for example, a total of 1 becomes 0 and
                        // shows the empty panel. If the local list ends up empty, the demo card is
                        // filled as well.
                        assaySheets.remove(sheet);
                        total = --total;
                        if (total <= 0) {
                            layout_noReport.setVisibility(View.VISIBLE);
                            lv_sheetList.setVisibility(View.GONE);
                        } else {
                            sheetAdapter.notifyDataSetChanged();
                        }
                        if (assaySheets.size() == 0) {
                            layout_noReport.setVisibility(View.VISIBLE);
                            lv_sheetList.setVisibility(View.GONE);
                            showDemoData();
                        }
                    }

                    @Override
                    public void onTaskFaild(int errorCode, String reason) {
                        UIUtils.toast(reason);
                    }
                });
            }

            @Override
            public void onInputCancel() {
            }
        });
        dialog.show();
        // Returning true consumes the long press, so it is not also handled as a tap.
        return true;
    }

    @Override
    public void onUploadSheet(AssaySheet sheet) {
        // New uploads are added at the end, and the empty panel gives way to the list if the list
        // was hidden.
        assaySheets.add(sheet);
        sheetAdapter.notifyDataSetChanged();
        if (lv_sheetList.getVisibility() != View.VISIBLE) {
            layout_noReport.setVisibility(View.GONE);
            lv_sheetList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSheetUpdate(AssaySheet sheet) {
    }

    @Override
    public void onRefreshSheetsFromServer(List<AssaySheet> sheets) {
        // The whole list is replaced with the server copy even before the view exists, so the data
        // is already in place when onCreateView builds the adapter over the same list.
        assaySheets.clear();
        assaySheets.addAll(sheets);
        // Visibility follows the refreshed list. The adapter and views are created in
        // onCreateView, so they are null if this callback arrives before the view exists.
        if (sheetAdapter != null) {
            if (assaySheets.size() != 0) {
                layout_noReport.setVisibility(View.GONE);
                lv_sheetList.setVisibility(View.VISIBLE);
            } else {
                layout_noReport.setVisibility(View.VISIBLE);
                lv_sheetList.setVisibility(View.GONE);
                showDemoData();
            }
            sheetAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onEditSheet(AssaySheet sheet) {
        // Matches by sheet id and copies only the unscramble result and exception count onto the
        // shared object. It stops at the first match, and an unknown id changes nothing.
        for (AssaySheet currentSheet : assaySheets) {
            if (sheet.getAssaySheetId() == currentSheet.getAssaySheetId()) {
                currentSheet.setUnscramble(sheet.getUnscramble());
                currentSheet.setExceptionItemCount(sheet.getExceptionItemCount());
                sheetAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onSwitchStart() {
        // While the user is being switched, the loading indicator replaces the list;
        // onSwitchFinish shows the list again even if it is empty.
        loading.setVisibility(View.VISIBLE);
        lv_sheetList.setVisibility(View.GONE);
    }

    @Override
    public void onSwitchFinish() {
        loading.setVisibility(View.GONE);
        lv_sheetList.setVisibility(View.VISIBLE);
    }
}
