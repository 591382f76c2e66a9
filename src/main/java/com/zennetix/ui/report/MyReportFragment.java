/*
 * Lists the user's assay sheets in a pull-to-refresh list with swipe menus, fed by
 * AssaySheetManager callbacks. The fragment registers itself as the manager's load listener in
 * onCreateView, requests a load in onActivityCreated and unregisters in onDestroy. A successful
 * load and a server refresh both rebuild the shared assaySheets list, reset count and switch
 * between the list and the empty placeholder. Swiping offers a per-state delete action. Tapping a
 * row opens a detail fragment chosen by analyzing state. Edits made there come back through
 * actionFinish, which uses the index saved by the tap.
 */
package com.zennetix.ui.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zennetix.R;
import com.zennetix.controller.AssaySheetLoadListener;
import com.zennetix.controller.AssaySheetManager;
import com.zennetix.controller.Task;
import com.zennetix.model.assaysheet.AssaySheetBaseView;
import com.zennetix.model.assaysheet.AssaySheetInListView;
import com.zennetix.ocr.AssaySheetActivity;
import com.zennetix.ui.ActionListener;
import com.zennetix.ui.BaseFragment;
import com.zennetix.ui.adapter.AllReportAdapter;
import com.zennetix.utils.TimeUtils;
import com.zennetix.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

import external.swipemenulistview.OnMenuItemClickListener;
import external.swipemenulistview.SwipeMenu;
import external.swipemenulistview.SwipeMenuCreator;
import external.swipemenulistview.SwipeMenuItem;
import external.swipemenulistview.SwipeMenuRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的报告
 *
 */
public class MyReportFragment extends BaseFragment implements AdapterView.OnItemClickListener, SwipeMenuRefreshListView.OnRefreshListener, View.OnClickListener, AssaySheetLoadListener, ActionListener {

    private AllReportAdapter allReportAdapter;
    private Context context;

    /**
     * Set by onItemClick and later read by actionFinish to find which row the returned edit
     * belongs to.
     */
    int realPosition; //点击的是哪条
    /**
     * Delete category sent to the server, recomputed from the swiped row's analyzing state before
     * each delete request.
     */
    String type;

    private SwipeMenuRefreshListView lv_reportList;

    private View layout_noReport;

    /**
     * The adapter holds this same list object, so every update clears and refills it in place and
     * then notifies the adapter instead of replacing it.
     */
    private List<AssaySheetInListView> assaySheets = new ArrayList<AssaySheetInListView>();

    private AssaySheetManager assaySheetManager = AssaySheetManager.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createContentView(R.layout.fragment_my_report);

        layout_noReport = view.findViewById(R.id.layout_noReport);

        lv_reportList = (SwipeMenuRefreshListView) view.findViewById(R.id.lv_reportList);
        lv_reportList.setOnItemClickListener(this);
        context = this.getActivity();

        assaySheetManager.setAssaySheetLoadListener(this);

        view.findViewById(R.id.btn_upload).setOnClickListener(this);

        allReportAdapter = new AllReportAdapter(this.getActivity(), assaySheets);
        lv_reportList.setAdapter(allReportAdapter);
        lv_reportList.setMenuCreator(creator);
        lv_reportList.setOnMenuItemClickListener(menuItemClickListener);
        lv_reportList.setOnRefreshListener(this);

        MobclickAgent.onEvent(getActivity(), "jdbg");

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        assaySheetManager.removeAssaySheetLoadListener();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.myReport);
        hideTitleBackButton();
        assaySheetManager.loadAssaySheets();
    }

    /**
     * Menu view type 0 gets an invisible item, 1 a "delete" item and 2 an "abandon interpretation"
     * item; any other type gets no menu items.
     */
    SwipeMenuCreator creator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            switch (menu.getViewType()) {
                case 0:
                    createMenuSuccess(menu);
                    break;
                case 1:
                    createMenuFail(menu);
                    break;
                case 2:
                    createMenuAnalyzing(menu);
                    break;
            }
        }
    };

    /**
     * The item has width 0, so swiping a view-type-0 row reveals no usable action.
     */
    private void createMenuSuccess(SwipeMenu menu) {
        SwipeMenuItem itemSuccess = new SwipeMenuItem(getActivity());
        itemSuccess.setTitle("");
        itemSuccess.setWidth(0);
        menu.setViewType(0);
        menu.addMenuItem(itemSuccess);
    }

    private void createMenuFail(SwipeMenu menu) {
        SwipeMenuItem itemFail = new SwipeMenuItem(getActivity());
        itemFail.setTitle("删除");
        itemFail.setTitleColor(getResources().getColor(R.color.btn_word));
        itemFail.setTitleSize(16);
        itemFail.setBackground(R.color.myreport_delete);
        itemFail.setWidth(dp2px(90));
        menu.setViewType(1);
        menu.addMenuItem(itemFail);
    }

    private void createMenuAnalyzing(SwipeMenu menu) {
        SwipeMenuItem itemAnalyzing = new SwipeMenuItem(getActivity());
        itemAnalyzing.setTitle("放弃解读");
        itemAnalyzing.setTitleColor(getResources().getColor(R.color.btn_word));
        itemAnalyzing.setTitleSize(16);
        itemAnalyzing.setBackground(R.color.myreport_delete);
        itemAnalyzing.setWidth(dp2px(90));
        menu.setViewType(2);
        menu.addMenuItem(itemAnalyzing);
    }

    /**
     * Tracks the number of rows shown: reset to the list size on each load or refresh, and
     * decremented on each successful delete so the placeholder appears when it reaches 0.
     */
    int count = 0;

    OnMenuItemClickListener menuItemClickListener = new OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
            // The menu position is used directly as the list index, unlike onItemClick, which
            // subtracts one.
            final AssaySheetInListView assaySheet = assaySheets.get(position);
            switch (index) {
                case 0:
                    // State 3 sends type "2" and state 2 sends type "1"; any other state leaves
                    // type holding whatever the previous delete set.
                    if (assaySheet.getAnalyzingState() == 3) {
                        type = "2";
                    } else if (assaySheet.getAnalyzingState() == 2) {
                        type = "1";
                    }
                    // The row is removed only after the server confirms. The local copy is then
                    // dropped through the single-argument overload, and a failure just shows the
                    // server's message.
                    AssaySheetManager.getInstance().deleteAssaySheet(assaySheet, type, new Task<String>() {
                        @Override
                        public void onTaskSuccess(String result) {
                            assaySheets.remove(position);
                            count=count-1;
                            AssaySheetManager.getInstance().deleteAssaySheet(assaySheet);
                            if (count <= 0) {
                                layout_noReport.setVisibility(View.VISIBLE);
                                lv_reportList.setVisibility(View.GONE);
                            } else {
                                allReportAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onTaskFail(int errorCode, String errorMessage) {
                            UIUtils.toast(errorMessage);
                        }
                    });
                    break;
            }
            return false;
        }
    };

    /**
     * Converts density-independent pixels to pixels for the current screen, e.g. 90 dp at density
     * 2.0 gives 180 px, truncated to int.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is not a data row, so tapping position 3 opens assaySheets[2] and tapping
        // position 0 does nothing.
        realPosition = position - 1;
        if (realPosition >= 0) {
            AssaySheetInListView assaySheetItem = assaySheets.get(realPosition);
            Bundle bundle = new Bundle();
            int analyzingState = assaySheetItem.getAnalyzingState();
            // States 3 and 2 both open AnalyzingFragment with the image path and URL and differ
            // only in the analytics event. State 1 opens AnalysisSuccessFragment with the whole
            // sheet serialized and this fragment as its listener. Any other state opens nothing.
            if (analyzingState == 3) {
                AnalyzingFragment fragment = new AnalyzingFragment();
                MobclickAgent.onEvent(getActivity(), "jdbg_wait");
                Bundle params = new Bundle();
                params.putString("imgPath", assaySheetItem.imagePath);
                params.putString("imgUrl", assaySheetItem.imgUrl);
                fragment.setArguments(params);
                controller.pushFragment(fragment);
            } else if (analyzingState == 2) {
                AnalyzingFragment fragment = new AnalyzingFragment();
                MobclickAgent.onEvent(getActivity(), "jdbg_fail");
                Bundle params = new Bundle();
                params.putString("imgPath", assaySheetItem.imagePath);
                params.putString("imgUrl", assaySheetItem.imgUrl);
                fragment.setArguments(params);
                controller.pushFragment(fragment);
            } else if (analyzingState == 1) {
                AnalysisSuccessFragment fragment = new AnalysisSuccessFragment();
                MobclickAgent.onEvent(getActivity(), "jdbg_success");
                bundle.putSerializable("assaySheet", assaySheetItem);
                bundle.putInt("categoryID", assaySheetItem.categoryId);
                bundle.putString("categoryName", assaySheetItem.categoryName);
                fragment.setArguments(bundle);
                fragment.setActionListener(this);
                controller.pushFragment(fragment);
            }
        }
    }

    /**
     * Pull-to-refresh goes to the server instead of re-reading local data.
     */
    @Override
    public void onRefresh() {
        assaySheetManager.updateLocalAssaySheetFromServer();
    }

    @Override
    public void onLoadMore() {
    }

    public void loadAssaySheets() {
        assaySheetManager.loadAssaySheets();
    }

    public void refreshData() {
        assaySheetManager.updateLocalAssaySheetFromServer();

    }

    /**
     * Opens the upload activity with request code 1.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_upload:
                Intent intent = new Intent(getActivity(), AssaySheetActivity.class);
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    public void onLoadAssaySheetStart() {
    }

    /**
     * Notifies the adapter only when rows exist, because the list is hidden otherwise. The refresh
     * indicator is stopped in both cases.
     */
    @Override
    public void onLoadAssaySheetSuccess(List<AssaySheetInListView> assaySheetInDBs) {
        assaySheets.clear();
        assaySheets.addAll(assaySheetInDBs);
        count=assaySheets.size();
        if (assaySheets.size() > 0) {
            layout_noReport.setVisibility(View.GONE);
            lv_reportList.setVisibility(View.VISIBLE);
            allReportAdapter.notifyDataSetChanged();
        } else {
            layout_noReport.setVisibility(View.VISIBLE);
            lv_reportList.setVisibility(View.GONE);
        }
        lv_reportList.stopRefresh();
        lv_reportList.setRefreshTime(TimeUtils.getTimeNow());
    }

    @Override
    public void onLoadAssaySheetFail() {
        // A failed local load falls back to a server refresh instead of showing an error.
        assaySheetManager.updateLocalAssaySheetFromServer();
    }

    @Override
    public void onLoadAssaySheetFinish() {
        lv_reportList.stopRefresh();
        lv_reportList.setRefreshTime(TimeUtils.getTimeNow());
    }

    @Override
    public void onLoadCancel() {
        lv_reportList.stopRefresh();
        lv_reportList.setRefreshTime(TimeUtils.getTimeNow());
    }

    /**
     * A null result is treated as an empty list, so the placeholder is shown.
     */
    @Override
    public void onRefreshAssaySheet(List<AssaySheetInListView> newAssaySheetInDBs) {
        assaySheets.clear();
        if (newAssaySheetInDBs != null) {
            assaySheets.addAll(newAssaySheetInDBs);
        }
        count=assaySheets.size();
        if (assaySheets.size() == 0) {
            lv_reportList.setVisibility(View.GONE);
            layout_noReport.setVisibility(View.VISIBLE);
        } else {
            lv_reportList.setVisibility(View.VISIBLE);
            layout_noReport.setVisibility(View.GONE);
            allReportAdapter.notifyDataSetChanged();
        }
        lv_reportList.setRefreshTime(TimeUtils.getTimeNow());
        lv_reportList.stopRefresh();
    }

    /**
     * Only the "modify_hospitol" tag is handled. An empty string means nothing changed; any other
     * object is cast to AssaySheetBaseView and its hospital is copied into the last tapped row.
     */
    @Override
    public void actionFinish(String actionTag, Object object) {
        if (actionTag.equals("modify_hospitol")) {
            if (!"".equals(object)) {
                AssaySheetBaseView assay = (AssaySheetBaseView) object;
                assaySheets.get(realPosition).hospital = assay.hospital;
                allReportAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void actionCancel(String actionTag) {
    }

}
