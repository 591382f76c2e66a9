/*
 * Shows the assay sheets of category 0, titled "uncategorized", in a grid. onActivityCreated
 * requests them from AssaySheetManager only while the local list is empty. The task callback
 * clears the list on start, then fills it on success with every item except the year separators. A
 * new adapter is attached to the grid on each successful load.
 */
package com.zennetix.ui.report;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.zennetix.R;
import com.zennetix.controller.AssaySheetManager;
import com.zennetix.controller.Task;
import com.zennetix.model.assaysheet.AssaySheetInCategoryView;
import com.zennetix.ui.BaseFragment;
import com.zennetix.ui.adapter.NotCategoryAssaySheetAdapter;

import java.util.ArrayList;
import java.util.List;

public class NotCategoryAssaySheetFragment extends BaseFragment {

    private GridView gv_assaySheet;
    private AssaySheetManager assaySheetManager = AssaySheetManager.getInstance();
    
    private List<AssaySheetInCategoryView> assaySheets = new ArrayList<AssaySheetInCategoryView>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createContentView(R.layout.fragment_not_category_assaysheet);

        gv_assaySheet = (GridView) view.findViewById(R.id.gv_assaySheet);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("未分类");
        // A list that already holds items skips the request, so the manager is queried once per
        // fragment instance.
        if (assaySheets.size() == 0) {
            assaySheetManager.loadAssaySheets(0, new Task<List<AssaySheetInCategoryView>>() {
                @Override
                public void onTaskStart() {
                    assaySheets.clear();
                }

                @Override
                public void onTaskSuccess(List<AssaySheetInCategoryView> assaySheetInCategoryViews) {
                    // 去掉年份分隔项，只保留化验单
                    List<AssaySheetInCategoryView> temp = new ArrayList<AssaySheetInCategoryView>();
                    // Separators are collected first and removed afterwards with removeAll,
                    // because removing from the list while the for-each loop walks it would throw
                    // ConcurrentModificationException.
                    for (AssaySheetInCategoryView assay : assaySheetInCategoryViews) {
                        if (assay.viewType == AssaySheetInCategoryView.ViewTypes.YEAR) {
                            temp.add(assay);
                        }
                    }
                    assaySheetInCategoryViews.removeAll(temp);
                    assaySheets.addAll(assaySheetInCategoryViews);
                    // The adapter receives assaySheets itself, so it shares the list this fragment
                    // fills.
                    gv_assaySheet.setAdapter(new NotCategoryAssaySheetAdapter(getActivity(), assaySheets));
                }
            });
        }
    }

}
