/*
 * Shows the user's assay sheets in a pull-to-refresh list, and falls back to an empty layout with
 * a fixed demo sheet when there are none. Loading goes through the AssaySheetManager singleton.
 * The fragment registers itself as its load listener in onCreateView, starts loading in
 * onActivityCreated and unregisters in onDestroy. The manager's callbacks replace the contents of
 * assaySheets, which is the same list the adapter wraps. A tap opens a detail, queue or failure
 * screen chosen by the sheet's state, and a long press asks for confirmation before deleting
 * through the manager.
 */
package com.zennetix.ui.assaysheet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennetix.MainApplication;
import com.zennetix.R;
import com.zennetix.camera.CameraActivity;
import com.zennetix.controller.AssaySheetLoadListener;
import com.zennetix.controller.AssaySheetManager;
import com.zennetix.controller.ConfigureManager;
import com.zennetix.controller.Task;
import com.zennetix.model.assaysheet.AssaySheetBaseView;
import com.zennetix.model.assaysheet.AssaySheetInListView;
import com.zennetix.ui.ActionListener;
import com.zennetix.ui.BaseFragment;
import com.zennetix.ui.adapter.AllReportAdapter;
import com.zennetix.ui.view.EditBoxDialog;
import com.zennetix.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

import external.widget.AutoListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 我的解读列表
 */
public class ReadingReportListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, AssaySheetLoadListener, ActionListener,
		AdapterView.OnItemLongClickListener ,AutoListView.OnRefreshListener{

	/**
	 * Set in onAttach, which runs before onCreateView, and used for the adapter, the dialog, the
	 * camera intent and the analytics events.
	 */
	private Context readingContext;// 当前上下文
	private AutoListView lv_reportList;// 报告列表
	private View layout_noReport;// 列表数据为空时布局
	private AllReportAdapter allReportAdapter;// 所有报告的适配器
	private ImageView iv_demoReportState;// 示例报告的状态图片
	private TextView tv_demoTitle;// 示例报告的标题
	private TextView tv_demoSummary;// 示例报告的概述
	private Button btn_upload;// 上传按钮
	/**
	 * Handed to AllReportAdapter, so every change is made in place (clear, addAll, remove) and
	 * followed by notifyDataSetChanged; assigning a new list here would leave the adapter showing
	 * the old one.
	 */
	private List<AssaySheetInListView> assaySheets= new ArrayList<AssaySheetInListView>();// 化验单数据
	private AssaySheetManager assaySheetManager =AssaySheetManager.getInstance();// 化验单列表的控制器
	/**
	 * Index into assaySheets of the row last tapped or long-pressed; actionFinish uses it to find
	 * the row the detail screen edited.
	 */
	private int realPosition;// 真实位置
	/**
	 * Delete type passed to deleteAssaySheet, set from the sheet's analyzing state when the user
	 * confirms.
	 */
	private String type;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		readingContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = createContentView(R.layout.fragment_reading_report_list);
		
		iv_demoReportState =(ImageView) view.findViewById(R.id.iv_demoReportState);
		tv_demoTitle =(TextView) view.findViewById(R.id.tv_demoTitle);
		tv_demoSummary = (TextView) view.findViewById(R.id.tv_demoSummary);
		view.findViewById(R.id.layout_demoAssaySheet).setOnClickListener(viewDemoClick);
		// initView must run before registerListener and setAdapter, because both use the list and
		// button views it looks up.
		initView(view);
		
		registerListener();
		
		allReportAdapter = new AllReportAdapter(readingContext, assaySheets);
		lv_reportList.setAdapter(allReportAdapter);
		MobclickAgent.onEvent(readingContext, "jdbg");  // 友盟统计：进入我的解读界面
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the load callbacks so the manager stops calling into this fragment once it
		// is destroyed.
		assaySheetManager.removeAssaySheetLoadListener();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.myReport);
		hideTitleBackButton();
		
		// Starts the load; the results come back through the AssaySheetLoadListener callbacks
		// below, which need the views created in onCreateView.
		assaySheetManager.loadAssaySheet();
	
	}

	/**
	 * 
	 * <p>Discription:[初始化控件]</p>
	 * @param view
	 */
	private void initView(View view){
		layout_noReport = view.findViewById(R.id.layout_noReport);
		lv_reportList = (AutoListView) view.findViewById(R.id.lv_reportList);
		btn_upload = (Button) view.findViewById(R.id.btn_upload);
	}
	
	/**
	 * 
	 * <p>Discription:[注册列表、加载和上传按钮的监听]</p>
	 */
	private void registerListener() {
		lv_reportList.setOnItemClickListener(this);
		lv_reportList.setOnItemLongClickListener(this);
		assaySheetManager.setAssaySheetLoadListener(this);
		lv_reportList.setOnRefreshListener(this);
		// Only the refresh gesture is used; the list's load option is switched off.
		lv_reportList.setLoadEnable(false);
		btn_upload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(readingContext,
						CameraActivity.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * 
	 * <p>Discription:[ListView里某个Item的点击事件]</p>
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// List positions are one ahead of assaySheets indexes: position 1 maps to index 0, and
		// position 0 gives -1, which is ignored.
		realPosition = position-1;
		
		if (realPosition < 0) {
			return;
		}

	    final AssaySheetInListView assaySheet = assaySheets.get(realPosition);

	// Status 4 is checked before the analyzing state, and such sheets open the ultrasonic screen
	// with no arguments.
	if (assaySheet.getStatus() == 4) { // 跳转超声化验单界面
		
		controller.pushFragment(new Type_B_UltrasonicDetailFragment());

	}else{
		Bundle bundle = new Bundle();
		int status = assaySheet.getAnalyzingState();	

		// Analyzing states 3 and 2 both open AnalyzingFragment with the local image path and the
		// remote URL, and differ only in the analytics event logged; a state other than 1, 2 or 3
		// makes the tap do nothing.
		if (status == 3) {// 排队中fragment界面
			AnalyzingFragment analyzingFragment = new AnalyzingFragment();
	         MobclickAgent.onEvent(readingContext,"jdbg_wait");  // 友盟统计：进入排队中界面
			Bundle bundle2 = new Bundle();
			bundle2.putString("imgPath", assaySheet.imagePath);
			bundle2.putString("imgUrl", assaySheet.imgUrl);
			analyzingFragment.setArguments(bundle2);
			controller.pushFragment(analyzingFragment);

		} else if (status == 2) {	// 分析失败fragment界面
			AnalyzingFragment analyzingFragment = new AnalyzingFragment();
			MobclickAgent.onEvent(readingContext,"jdbg_fail");  // 友盟统计：进入分析失败界面
			Bundle bundle2 = new Bundle();
			bundle2.putString("imgPath", assaySheet.imagePath);
			bundle2.putString("imgUrl", assaySheet.imgUrl);
			analyzingFragment.setArguments(bundle2);
			controller.pushFragment(analyzingFragment);
			
		} else if (status == 1) {  //报告详情fragment界面
			// State 1 passes the whole sheet and its category name, and registers this fragment as
			// the action listener so that edits made there come back through actionFinish.
			AssaysheetDetailFragment detailFragment = new AssaysheetDetailFragment();
			bundle.putSerializable("assaySheet", assaySheet);
			bundle.putString("categoryName", assaySheet.categoryName);
			detailFragment.setArguments(bundle);
			detailFragment.setActionListener(this);

			controller.pushFragment(detailFragment);
		
		  }
	    }
	  }

	/**
	 * 
	 * <p>Discription:[ListView里某个Item的长按事件]</p>
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 * @return
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		// Uses the same one-position shift as onItemClick; returning false for position 0 leaves
		// that long press unhandled.
		realPosition = position - 1;

		if (realPosition < 0) {
			return false;
		}

		final AssaySheetInListView assaySheet = assaySheets.get(realPosition);
	
		final EditBoxDialog editBoxDialog = new EditBoxDialog(readingContext,false);
		editBoxDialog.setTitle("确定要删除吗？");
		editBoxDialog.setInputListener(new EditBoxDialog.OnInputListener() {
			@Override
			public void onInputFinish(String tag) {
				
				// Maps the analyzing state to a delete type: 3 to "2", 2 to "1" and 1 to "3";
				// other states leave type as it was.
				if (assaySheet.getAnalyzingState() == 3) {
					type = "2";
				} else if (assaySheet.getAnalyzingState() == 2) {
					type = "1";
				} else if (assaySheet.getAnalyzingState() == 1) {
					type = "3";
				}

					AssaySheetManager.getInstance().deleteAssaySheet(
							assaySheet, type, new Task<Integer>() {

								@Override
								public void onTaskSuccess(Integer length) {
									// The row is removed from the local list only after the
									// manager reports success, so a failed delete leaves it in
									// place.
									assaySheets.remove(assaySheet);
									// number is the task's length minus one. For example, length 1
									// gives 0, which swaps in the empty layout, while length 3
									// gives 2 and just redraws the list.
									Integer number = length - 1;
									if (number <= 0) {
										layout_noReport.setVisibility(View.VISIBLE);
										lv_reportList.setVisibility(View.GONE);

									} else {
										allReportAdapter.notifyDataSetChanged();

									}
								}

								@Override
								public void onTaskFail(int code, String message) {
									// On failure only the message is shown and the list is left
									// untouched.
									UIUtils.toast(message);
								}

							});
			}

			@Override
			public void onInputCancel() {

			}
		});
		editBoxDialog.show();
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}

	/**
	 * 加载示例数据
	 */
	private void showDemoData() {
		MainApplication.getImageLoader().displayImage("",iv_demoReportState);
		// Reads the entry at index 1 of the configured icons array and casts it to String, so the
		// array needs at least two entries.
		String iconUrl = (String) ConfigureManager.getInstance().getIconsArray().get(1);
		MainApplication.getImageLoader().displayImage(iconUrl, iv_demoReportState);
		tv_demoTitle.setText("血常规");
		tv_demoSummary.setText("10项异常指标");
	}

	/**
	 * Opens the detail screen with a built-in demo sheet (sid 0 and a fixed image URL) in the same
	 * way a finished report is opened from the list.
	 */
	private View.OnClickListener viewDemoClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			AssaySheetBaseView assaySheet = new AssaySheetBaseView();
			assaySheet.sid = 0;
			assaySheet.imgUrl = "http://images.demo-host.example/sheetimg/2015/10/14/small/0bfe6fcc2fbb7cffe84216ade19bba7d.jpeg";
			AssaysheetDetailFragment detailFragment = new AssaysheetDetailFragment();
			bundle.putSerializable("assaySheet", assaySheet);
			bundle.putString("categoryName", "示例化验单");
			detailFragment.setArguments(bundle);
			detailFragment.setActionListener(ReadingReportListFragment.this);

			controller.pushFragment(detailFragment);
		}
	};


	/**
	 * 更新显示数据
	 */
	public void refreshData() {
		// Asks the manager to refresh; pull-to-refresh and load failures trigger the same call.
		assaySheetManager.refreshAssaySheet();
	}

	/**
	 * 加载化验单列表开始回调
	 */
	@Override
	public void onLoadAssaySheetStart() {
	}

	/**
	 * 加载化验单列表成功
	 * 
	 * @param assaySheetInDBs
	 */
	@Override
	public void onLoadAssaySheetSuccess(List<AssaySheetInListView> assaySheetInDBs) {
		 // Replaces the contents in place, so the adapter, which holds this same list, sees the
		 // new data.
		 assaySheets.clear();
		 assaySheets.addAll(assaySheetInDBs);

		// An empty result hides the list and fills in the demo entry; a non-empty one hides the
		// empty layout instead.
		if (assaySheets.size() > 0) {
			layout_noReport.setVisibility(View.GONE);
			lv_reportList.setVisibility(View.VISIBLE);
			allReportAdapter.notifyDataSetChanged();
		} else {// 没有数据
			layout_noReport.setVisibility(View.VISIBLE);
			lv_reportList.setVisibility(View.GONE);
			showDemoData();
		}
	}

	/**
	 * 加载化验单列表失败
	 */
	@Override
	public void onLoadAssaySheetFail() {
		// A failed load falls back to the refresh path instead of showing an error.
		assaySheetManager.refreshAssaySheet();
	}

	/**
	 * 加载化验单完成回调
	 */
	@Override
	public void onLoadAssaySheetFinish() {
		// Ends the list's refresh state and closes any progress dialog.
		lv_reportList.onRefreshComplete();
		hideProgressDialog();
	}

	/**
	 * 加载化验单取消回调
	 */
	@Override
	public void onLoadCancel() {

	}

	@Override
	public void onRefreshAssaySheet(List<AssaySheetInListView> newAssaySheetInDBs) {
		// Unlike onLoadAssaySheetSuccess, this treats null as no data, does not fill the demo
		// entry when the list is empty, and ends the refresh state itself.
		assaySheets.clear();
		if (newAssaySheetInDBs != null) {
			assaySheets.addAll(newAssaySheetInDBs);
		}

		if (assaySheets.size() == 0) {
			lv_reportList.setVisibility(View.GONE);
			layout_noReport.setVisibility(View.VISIBLE);
		} else {
			lv_reportList.setVisibility(View.VISIBLE);
			layout_noReport.setVisibility(View.GONE);
			allReportAdapter.notifyDataSetChanged();
		}
		lv_reportList.onRefreshComplete();
	}

	@Override
	public void actionFinish(String tag, Object param) {
		// Only the "modify_hospitol" action is handled: the hospital of the returned
		// AssaySheetBaseView is copied into the row at realPosition, which is the row last opened
		// from the list.
		if (tag.equals("modify_hospitol")) {
			if (!"".equals(param)) {
				AssaySheetBaseView assay = (AssaySheetBaseView) param;
				assaySheets.get(realPosition).hospital = assay.hospital;

				allReportAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void actionCancel(String tag) {

	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh from AutoListView; it uses the same manager refresh as refreshData.
		assaySheetManager.refreshAssaySheet();
	}

}
