/*
 * Fragment that lists uncategorized assay sheets in a grid. When the activity is created, it asks
 * AssaySheetController for sheets with argument 0. The task clears the held list when it starts
 * and, on success, appends the result and attaches a new adapter over that list.
 */
package com.zennetix.ui.assaysheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.zennetix.R;
import com.zennetix.controller.AssaySheetController;
import com.zennetix.controller.Task;
import com.zennetix.model.assaysheet.AssaySheet;
import com.zennetix.ui.BaseFragment;
import com.zennetix.ui.adapter.NotCategoryAssaySheetAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 未分类化验单。
 */
public class NotCategoryAssaySheetFragment extends BaseFragment {

    private GridView gv_assaySheet;

    private AssaySheetController assaySheetController = AssaySheetController.getInstance();
    private List<AssaySheet> assaySheets = new ArrayList<>();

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

        assaySheetController.loadSheets(0, new Task<List<AssaySheet>>() {
            @Override
            public void onTaskStart() {
                // Clearing at start keeps a repeated load from duplicating entries, since success
                // appends rather than replaces.
                assaySheets.clear();
            }

            @Override
            public void onTaskSuccess(List<AssaySheet> assaySheets) {
                NotCategoryAssaySheetFragment.this.assaySheets.addAll(assaySheets);
                // A new adapter is set on each success, and it wraps the fragment's own list
                // rather than the callback's.
                gv_assaySheet.setAdapter(new NotCategoryAssaySheetAdapter(getAttachActivity(), NotCategoryAssaySheetFragment.this.assaySheets));
            }
        });
    }
}
