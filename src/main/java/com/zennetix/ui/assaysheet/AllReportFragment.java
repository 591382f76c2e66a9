/*
 * Shows every assay sheet category in a grid, or an empty-state layout when the load returns none.
 * Categories come from AssaySheetManager through a Task callback. Tapping a category opens either
 * the uncategorised sheet screen or a per-category list screen, chosen by the category name. The
 * tap handler indexes the same list the grid adapter was built from, so positions line up.
 */
package com.zennetix.ui.assaysheet;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.zennetix.R;
import com.zennetix.controller.AssaySheetManager;
import com.zennetix.controller.Task;
import com.zennetix.model.assaysheet.AssaySheetCategoryInfo;
import com.zennetix.ui.BaseFragment;
import com.zennetix.ui.adapter.AssaySheetCategoryAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部化验单
 * @ClassName: AllReportFragment
 */
public class AllReportFragment extends BaseFragment implements AdapterView.OnItemClickListener{

    private LinearLayout ll_nodatas;
    private GridView gv_assaySheetCategory;

    /**
     * Shared with the grid adapter, so a tapped position refers to the same entry the grid shows.
     * An empty result leaves its earlier contents in place.
     */
    private List<AssaySheetCategoryInfo> assaySheetCategoryInfos = new ArrayList<AssaySheetCategoryInfo>();
	public AllReportFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = createContentView(R.layout.fragment_assay_sheet_category);
		gv_assaySheetCategory = (GridView)view.findViewById(R.id.gv_assaySheetCategory);
        ll_nodatas = (LinearLayout)view.findViewById(R.id.ll_nodatas);
        gv_assaySheetCategory.setOnItemClickListener(this);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.all_report);

		// Each successful load replaces the contents of assaySheetCategoryInfos.
		AssaySheetManager.getInstance().loadAssaySheetCategorys(new Task<List<AssaySheetCategoryInfo>>() {
            @Override
            public void onTaskSuccess(List<AssaySheetCategoryInfo> assaySheetCategorys) {
               // A non-empty result replaces the list and installs a new adapter over it. An empty
               // result only swaps the grid for the empty-state layout.
               if(assaySheetCategorys.size() > 0){
                   gv_assaySheetCategory.setVisibility(View.VISIBLE);
                   ll_nodatas.setVisibility(View.GONE);
                   assaySheetCategoryInfos.clear();
                   assaySheetCategoryInfos.addAll(assaySheetCategorys);
                   gv_assaySheetCategory.setAdapter(new AssaySheetCategoryAdapter(getActivity(), assaySheetCategoryInfos));
               }else{
                   gv_assaySheetCategory.setVisibility(View.GONE);
                   ll_nodatas.setVisibility(View.VISIBLE);
               }
            }
        });
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        int categoryId = assaySheetCategoryInfos.get(position).categoryId;
        String categoryName = assaySheetCategoryInfos.get(position).categoryName;
        // A category named "未分类" and a category with an empty or null name both open
        // NotCategoryAssaySheetFragment.
        if(!TextUtils.isEmpty(categoryName)){
            if(categoryName.equals("未分类")){
                controller.pushFragment(new NotCategoryAssaySheetFragment());
            }else{
                // The next screen receives the id and name under the keys "categoryId" and
                // "categoryName".
                Bundle bundle = new Bundle();
                bundle.putInt("categoryId", categoryId);
                bundle.putString("categoryName", categoryName);
                
                AssayListByCategoryFragment assayListByCategoryFragment = new AssayListByCategoryFragment();
                assayListByCategoryFragment.setArguments(bundle);
                controller.pushFragment(assayListByCategoryFragment);
            }
        }else{
            controller.pushFragment(new NotCategoryAssaySheetFragment());
        }
    }
}
