/*
 * Shows the assay sheet categories in a grid and opens a list fragment for the tapped one.
 * onActivityCreated asks AssaySheetController for the categories. Its Task callback reorders them,
 * copies them into assaySheetCategoryInfos and installs a SheetCategoryAdapter over that list, or
 * swaps the grid for the empty-data layout. onItemClick indexes the same list by grid position, so
 * the list and the adapter must stay in step.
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
import com.zennetix.controller.AssaySheetController;
import com.zennetix.controller.Task;
import com.zennetix.model.assaysheet.AssaySheetCategoryInfo;
import com.zennetix.ui.BaseFragment;
import com.zennetix.ui.adapter.SheetCategoryAdapter;
import com.sina.weibo.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class AllSheetFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private GridView gv_assaySheetCategory;
    private LinearLayout ll_nodatas;
    /**
     * Backing list shared by the adapter and onItemClick. Each successful load clears and refills
     * it rather than replacing it, so a grid position always maps to the entry the adapter shows.
     */
    private List<AssaySheetCategoryInfo> assaySheetCategoryInfos = new ArrayList<AssaySheetCategoryInfo>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = createContentView(R.layout.fragment_assay_sheet_category);
        gv_assaySheetCategory = (GridView) view.findViewById(R.id.gv_assaySheetCategory);
        ll_nodatas = (LinearLayout) view.findViewById(R.id.ll_nodatas);
        gv_assaySheetCategory.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.all_report);

        AssaySheetController.getInstance();
        AssaySheetController.getInstance().loadSheetsCategory(new Task<List<AssaySheetCategoryInfo>>() {
            @Override
            public void onTaskSuccess(List<AssaySheetCategoryInfo> assaySheetCategorys) {
                // An empty result hides the grid and shows ll_nodatas instead, and the previous
                // list contents are left in place.
                if (assaySheetCategorys.size() > 0) {
                    // When the first category has an empty name and others follow, it is moved to
                    // the end, so ["", A, B] becomes [A, B, ""]. Appending before removing index 0
                    // keeps the element in the list, and a lone unnamed category stays where it
                    // is.
                    if (TextUtils.isEmpty(assaySheetCategorys.get(0).categoryName) && assaySheetCategorys.size() > 1) {
                        LogUtil.d("as","未分类");
                        assaySheetCategorys.add(assaySheetCategorys.get(0));
                        assaySheetCategorys.remove(0);
                    }
                    gv_assaySheetCategory.setVisibility(View.VISIBLE);
                    ll_nodatas.setVisibility(View.GONE);
                    assaySheetCategoryInfos.clear();
                    assaySheetCategoryInfos.addAll(assaySheetCategorys);
                    gv_assaySheetCategory.setAdapter(new SheetCategoryAdapter(getAttachActivity(),
                            assaySheetCategoryInfos));
                } else {
                    gv_assaySheetCategory.setVisibility(View.GONE);
                    ll_nodatas.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A category with an empty name, or with the fixed name compared below, opens
        // NotCategoryAssaySheetFragment. Any other name passes its id and name as "categoryId" and
        // "categoryName" arguments to AssayListByCategoryFragment.
        int categoryId = assaySheetCategoryInfos.get(position).categoryId;
        String categoryName = assaySheetCategoryInfos.get(position).categoryName;
        if (!TextUtils.isEmpty(categoryName)) {
            if (categoryName.equals("未分类")) {
                controller.pushFragment(new NotCategoryAssaySheetFragment());
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("categoryId", categoryId);
                bundle.putString("categoryName", categoryName);
                AssayListByCategoryFragment fragment = new AssayListByCategoryFragment();
                fragment.setArguments(bundle);
                controller.pushFragment(fragment);
            }
        } else {
            controller.pushFragment(new NotCategoryAssaySheetFragment());
        }
    }

}
