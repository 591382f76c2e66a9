/*
 * Shows every assay sheet category in a grid and opens the matching list when one is tapped.
 * onActivityCreated asks the AssaySheetManager singleton for the categories. Its success callback
 * appends them to assaySheetCategoryInfos and only then sets the adapter, so until the load
 * succeeds the grid has no adapter and no items to tap. A tap either pushes
 * NotCategoryAssaySheetFragment or passes the category id and name to AssayListByCategoryFragment.
 */
package com.zennetix.ui.report;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zennetix.R;
import com.zennetix.controller.AssaySheetManager;
import com.zennetix.controller.Task;
import com.zennetix.model.assaysheet.AssaySheetCategoryInfo;
import com.zennetix.ui.BaseFragment;
import com.zennetix.ui.adapter.AssaySheetCategoryAdapter;
import com.zennetix.utils.UtilsLog;

import java.util.ArrayList;
import java.util.List;

public class AllReportFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener {
	/**
	 * Backs both the adapter and the click handler, so a grid position indexes straight into this
	 * list.
	 */
	private List<AssaySheetCategoryInfo> assaySheetCategoryInfos=new ArrayList<AssaySheetCategoryInfo>();
	private GridView gv_assaySheetCategory;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View toReturn = createContentView(R.layout.fragment_assay_sheet_category);
		gv_assaySheetCategory = (GridView) toReturn.findViewById(R.id.gv_assaySheetCategory);
		gv_assaySheetCategory.setOnItemClickListener(this);
		return toReturn;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.all_report);
		UtilsLog.e("info", "进入全部化验单页------");
		AssaySheetManager.getInstance().loadAssaySheetCategorys(new Task<List<AssaySheetCategoryInfo>>(){
			@Override
			public void onTaskSuccess(List<AssaySheetCategoryInfo> assaySheetCategorys) {
				UtilsLog.e("juhe", "AllReportFragment==assaySheetCategorys=="+assaySheetCategorys.toString());
				assaySheetCategoryInfos.addAll(assaySheetCategorys);
				gv_assaySheetCategory.setAdapter(new AssaySheetCategoryAdapter(getActivity(),assaySheetCategoryInfos));
			}
		});
	}

	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int categoryId = assaySheetCategoryInfos.get(position).categoryId;
		String categoryName = assaySheetCategoryInfos.get(position).categoryName;
		// A category with a null or empty name counts as uncategorised and is opened without
		// arguments.
		if(TextUtils.isEmpty(categoryName)) {
			controller.pushFragment(new NotCategoryAssaySheetFragment());
		}else {
			Bundle bundle = new Bundle();
			// These two keys are the arguments the pushed list fragment receives.
			bundle.putInt("categoryId", categoryId);
			bundle.putString("categoryName", categoryName);
			AssayListByCategoryFragment fragment = new AssayListByCategoryFragment();
			fragment.setArguments(bundle);
			controller.pushFragment(fragment);
		}
	}
}
