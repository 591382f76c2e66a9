/*
 * Lists the assay sheets of one category, read from the "categoryId" and "categoryName" arguments.
 * AssaySheetManager.loadAssaySheets delivers the list asynchronously. On success the fragment
 * stores the list, builds an adapter over it and registers itself as the adapter's item handler.
 * Row taps on non-YEAR items push AnalysisSuccessFragment with the tapped item. Adapter callbacks
 * let the user pick an unscramble time for a row or open the sheet image in AnalyzingFragment.
 */
package com.zennetix.ui.report;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zennetix.R;
import com.zennetix.controller.AssaySheetManager;
import com.zennetix.controller.Task;
import com.zennetix.model.assaysheet.AssaySheetInCategoryView;
import com.zennetix.ui.BaseFragment;
import com.zennetix.ui.adapter.AssayListByCategoryAdapter;
import com.zennetix.ui.view.DateTimePicker;
import com.zennetix.utils.TimeUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class AssayListByCategoryFragment extends BaseFragment implements AdapterView.OnItemClickListener, AssayListByCategoryAdapter.ItemHandleListener
{
	private ListView lv_assay_list;

	/**
	 * Shared singleton that loads sheets by category.
	 */
	private AssaySheetManager assaySheetManager = AssaySheetManager.getInstance();//化验单数据管理器
	private AssayListByCategoryAdapter assaysAdapter;//关联相关的资源，包括 数据，点击事件等
	/**
	 * Null until loading succeeds. It is the same list the adapter shows, so adapter positions
	 * index it directly.
	 */
	private List<AssaySheetInCategoryView> assaySheets;//展示数据的集合
	
	private int categoryId;//类别编号
	private String categoryName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments are read in onCreate so the title and category id are ready when
		// onActivityCreated runs.
		Bundle bundle = getArguments();
		categoryId = bundle.getInt("categoryId");
		categoryName = bundle.getString("categoryName");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = createContentView(R.layout.fragment_assay_list_by_category);
		lv_assay_list = (ListView) view.findViewById(R.id.lv_assay_list);
		
		lv_assay_list.setOnItemClickListener(this);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		setTitle(categoryName);
		assaySheetManager.loadAssaySheets(categoryId, new Task<List<AssaySheetInCategoryView>>()
		{

			@Override
			public void onTaskSuccess(List<AssaySheetInCategoryView> assaySheets)
			{
				// Stored so click and edit callbacks can look up rows by adapter position.
				AssayListByCategoryFragment.this.assaySheets = assaySheets;
				System.out.println("加载的化验大的数量->"+assaySheets.size());
				assaysAdapter = new AssayListByCategoryAdapter(getActivity(), assaySheets);
				assaysAdapter.setItemHandleListener(AssayListByCategoryFragment.this);
				lv_assay_list.setAdapter(assaysAdapter);
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Taps that arrive before the list has loaded are ignored.
		if (assaySheets != null)
		{
			AssaySheetInCategoryView assaySheet = assaySheets.get(position);
			// Rows of type YEAR open nothing. Every other row passes itself, serialized, as
			// "assaySheet".
			if (assaySheet.viewType != AssaySheetInCategoryView.ViewTypes.YEAR)
			{
				Bundle bundle = new Bundle();
				bundle.putSerializable("assaySheet", assaySheet);
				bundle.putInt("categoryID", categoryId);
				bundle.putString("categoryName", categoryName);
				AnalysisSuccessFragment fragment = new AnalysisSuccessFragment();
				fragment.setArguments(bundle);
				controller.pushFragment(fragment);
			}
		}
	}
	
	@Override
	public void onClickEditTime(final int position)
	{
		DateTimePicker dateTimePicker = new DateTimePicker(getActivity());
		dateTimePicker.setOnSelectDateTimeListener(new DateTimePicker.OnSelectDateTimeListener()
		{
			
			@Override
			public void onSelectDateTime(long selectedDataTime)
			{
				System.out.println("选择了时间---->"+TimeUtils.longTimeToString(selectedDataTime, "yyyy/MM/dd  HH:mm:ss"));
				// Only the in-memory row changes, and notifyDataSetChanged redraws the list. No
				// manager call is made here.
				assaySheets.get(position).unscrambleTime = selectedDataTime;
				assaysAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onCancel()
			{
				
			}
		});
		dateTimePicker.show();
	}
	
	@Override
	public void onClickAssaySheet(final int position)
	{
		// Passes both the local path and the URL. AnalyzingFragment prefers the file and falls
		// back to the URL.
		AssaySheetInCategoryView assaySheet = assaySheets.get(position);
		AnalyzingFragment fragment = new AnalyzingFragment();
		Bundle params = new Bundle();
		params.putString("imgPath", assaySheet.imagePath);
		params.putString("imgUrl", assaySheet.imgUrl);
		fragment.setArguments(params);
		controller.pushFragment(fragment);
		// Logs the same analytics event as the report button in AnalysisSuccessFragment.
		MobclickAgent.onEvent(getActivity(), "jdxq_hyd");
	}
	
}
