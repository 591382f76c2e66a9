/*
 * Shows the assay sheets of one category as a list grouped under year header rows, and rebuilds it
 * whenever the controller reports a server refresh. onCreate reads the category id and name from
 * the arguments. onActivityCreated binds the adapter to the shared sheets list, registers the
 * refresh listener and calls refreshData. refreshData clears the list, loads the category's
 * sheets, sorts them newest first and rebuilds the rows. Row taps and adapter callbacks open
 * detail fragments or send a new sampling time to the controller, and onDestroy unregisters the
 * listener.
 */
package com.zennetix.ui.assaysheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.zennetix.R;
import com.zennetix.controller.AssaySheetController;
import com.zennetix.controller.SheetRefreshListener;
import com.zennetix.controller.Task;
import com.zennetix.framework.log.LogPrinter;
import com.zennetix.model.assaysheet.AssaySheet;
import com.zennetix.model.assaysheet.AssaySheetInCategoryView;
import com.zennetix.model.assaysheet.AssaySheetInCategoryView.ViewTypes;
import com.zennetix.ui.BaseFragment;
import com.zennetix.ui.adapter.SheetByCategoryAdapter;
import com.zennetix.ui.adapter.SheetByCategoryAdapter.ItemHandleListener;
import com.zennetix.ui.view.DateTimePicker;
import com.zennetix.ui.view.DateTimePicker.OnSelectDateTimeListener;
import com.zennetix.utils.TimeUtils;
import com.zennetix.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class AssayListByCategoryFragment extends BaseFragment implements
		OnItemClickListener, ItemHandleListener, SheetRefreshListener {
	public final static String TAG = AssayListByCategoryFragment.class
			.getSimpleName();

	private ListView lv_assay_list;
	private SheetByCategoryAdapter assaysAdapter;

	private AssaySheetController assaySheetController = AssaySheetController
			.getInstance();
	/**
	 * The adapter is built on this same list instance, so refreshData clears and refills it in
	 * place rather than replacing it.
	 */
	private List<AssaySheetInCategoryView> sheets = new ArrayList<AssaySheetInCategoryView>();
	private int categoryId;
	private String categoryName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must be set before the fragment is created; getInt yields 0 if "categoryId" is
		// absent.
		Bundle bundle = getArguments();
		categoryId = bundle.getInt("categoryId");
		categoryName = bundle.getString("categoryName");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = createContentView(R.layout.fragment_assay_list_by_category);
		lv_assay_list = (ListView) view.findViewById(R.id.lv_assay_list);
		lv_assay_list.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(categoryName);
		assaysAdapter = new SheetByCategoryAdapter(getAttachActivity(), sheets);
		assaysAdapter.setItemHandleListener(this);
		// This registration is undone in onDestroy, so refreshes keep rebuilding this list for the
		// fragment's whole life.
		assaySheetController.addSheetRefreshListener(this);
		lv_assay_list.setAdapter(assaysAdapter);
		refreshData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (sheets == null) {
			return;
		}
		// Positions include year header rows, which carry no sheet, so those are skipped and only
		// sheet rows open the exceptions list.
		AssaySheetInCategoryView assayView = sheets.get(position);
		if (assayView.viewType != ViewTypes.YEAR) {
			Bundle bundle = new Bundle();
			AssaysheetExceptionsListFragment assaysheetExceptionsListFragment = new AssaysheetExceptionsListFragment();
			bundle.putSerializable("sheet", assayView.assaySheet);
			assaysheetExceptionsListFragment.setArguments(bundle);
			controller.pushFragment(assaysheetExceptionsListFragment);
		}

	}

	@Override
	public void onClickEditTime(final int position) {
		DateTimePicker timePicker = new DateTimePicker(getAttachActivity());
		timePicker
				.setOnSelectDateTimeListener(new OnSelectDateTimeListener() {

					@Override
					public void onSelectDateTime(long timeMillis) {
						String timeString = TimeUtils.longTimeToString(
								timeMillis, "yyyy-MM-dd  HH:mm:ss");
						HashMap<String, String> changedContent = new HashMap<String,String>();
						changedContent.put("sid", String.valueOf(sheets
								.get(position).assaySheet.getAssaySheetId()));
						changedContent.put("sampling_time", timeString);
						assaySheetController.updateAssaySheet(changedContent);
					}
					@Override
					public void onCancel() {
					}
				});
		timePicker.show();
	}

	public void refreshData() {
		// The list is emptied before the asynchronous load, so it stays empty until the callback
		// refills it.
		sheets.clear();
		assaySheetController.loadSheets(categoryId,
				new Task<List<AssaySheet>>() {

					@Override
					public void onTaskSuccess(List<AssaySheet> assaySheets) {
						// A null result is treated as a load failure: a toast is shown and the
						// list stays empty.
						if (assaySheets == null) {
							UIUtils.toast("加载数据失败!");
							return;
						}
						Collections.sort(assaySheets,
								new Comparator<AssaySheet>() {
									@Override
									public int compare(AssaySheet lhs,
											AssaySheet rhs) {
										// Sorts newest first: lhs 2000 and rhs 1000 give 1000 > 0,
										// so -1 and lhs comes first. Comparing the long difference
										// by sign avoids narrowing it to int.
										long result = lhs.getSamplingTime()
												- rhs.getSamplingTime();
										if (result > 0) {
											return -1;
										} else if (result < 0) {
											return 1;
										}
										return 0;
									}
								});
						// Starting at -1 forces a header before the first sheet. Years 2021, 2021,
						// 2020 give the rows header 2021, sheet, sheet, header 2020, sheet.
						int lastYear = -1;
						Calendar calendar = Calendar.getInstance();
						for (AssaySheet assaySheet : assaySheets) {
							LogPrinter.debug(TAG, "采样时间:"
									+ TimeUtils.longTimeToString(assaySheet.getSamplingTime(),"yyyy/MM/dd HH:mm"));
							calendar.setTimeInMillis(assaySheet
									.getSamplingTime());
							int currentYear = calendar.get(Calendar.YEAR);
							if (currentYear != lastYear) { // 有新的一年，生成年的头部
								AssaySheetInCategoryView year = new AssaySheetInCategoryView();
								year.viewType = ViewTypes.YEAR;
								year.show_year = String.valueOf(currentYear);
								sheets.add(year);
								lastYear = currentYear;
							}
							// Sheets with no positive sampling time become SUMMARY rows without a
							// sampling time set. They sort last and still get a header for the
							// epoch's year in the device time zone.
							if (assaySheet.getSamplingTime() > 0) {
								AssaySheetInCategoryView normal = AssaySheetInCategoryView
										.convert(assaySheet);
								normal.viewType = ViewTypes.HAS_DAY_SUMMARY;
								normal.setsampling_time(assaySheet
										.getSamplingTime());
								normal.assaySheet = assaySheet;
								sheets.add(normal);
							} else {
								AssaySheetInCategoryView dayAssaySheet = AssaySheetInCategoryView
										.convert(assaySheet);
								dayAssaySheet.viewType = ViewTypes.SUMMARY;
								dayAssaySheet.assaySheet = assaySheet;
								sheets.add(dayAssaySheet);
							}
						}
						// The adapter is notified once, after every row has been built.
						assaysAdapter.notifyDataSetChanged();
					}
				});
	}

	@Override
	public void onClickAssaySheet(int position) {
		AssaySheetInCategoryView assaySheetItem = sheets.get(position);
		SheetImageFragment sheetImageFragment = new SheetImageFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("sheet", assaySheetItem.assaySheet);
		sheetImageFragment.setArguments(bundle);
		controller.pushFragment(sheetImageFragment);
		MobclickAgent.onEvent(getAttachActivity(), "jdxq_hyd");
	}

	@Override
	public void onRefreshSheetsFromServer(List<AssaySheet> sheets) {
		refreshData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		assaySheetController.removeSheetRefreshListener(this);
	}

}
