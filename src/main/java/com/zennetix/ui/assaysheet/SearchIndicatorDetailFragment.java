/*
 * Fragment that lists detailed search results passed in through its arguments and offers three
 * actions. The "searchResult" argument supplies the list items, and "searchContent" fills the
 * search field, which here is only a clickable TextView. Back hides the keyboard, reports a "back"
 * action and leaves the screen. Tapping the search field reports "isRefresh" before leaving, and
 * upload opens the camera screen.
 */
package com.zennetix.ui.assaysheet;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zennetix.R;
import com.zennetix.camera.CameraActivity;
import com.zennetix.model.assaysheet.SearchResultItemList;
import com.zennetix.ui.BaseFragment;
import com.zennetix.ui.adapter.SearchResultDetailAdapter;

/**
 * 搜索指标详情页。
 * fragment用于展示指标的明细信息。
 */
public class SearchIndicatorDetailFragment extends BaseFragment implements View.OnClickListener {


    private ListView lv_indicatorList;
    private TextView et_search;
    private SearchResultItemList searchResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated directly with a null parent instead of through createContentView, so the root
        // view gets no layout params from a parent.
        View view = inflater.inflate(R.layout.fragment_search_indicator_detail, null);
        view.findViewById(R.id.btn_upload).setOnClickListener(this);
        view.findViewById(R.id.btn_back).setOnClickListener(this);

        lv_indicatorList = (ListView) view.findViewById(R.id.lv_indicatorList);
        et_search = (TextView) view.findViewById(R.id.et_search);
        et_search.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        // Both arguments are expected, and a missing searchResult fails when the adapter is built.
        searchResult = (SearchResultItemList) bundle.getSerializable("searchResult");
        et_search.setText(bundle.getString("searchContent"));
        lv_indicatorList.setAdapter(new SearchResultDetailAdapter(getAttachActivity(), searchResult.searchResultItemList));
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_back) {
            hideSoftKeyBoard(getAttachActivity());
            // Each exit path calls handleAction with a tag for why it left, and only then presses
            // back.
            handleAction("back", 1, "");
            getAttachActivity().onBackPressed();
        } else if (viewId == R.id.btn_upload) {
            Intent intent = new Intent(getAttachActivity(), CameraActivity.class);
            startActivity(intent);
        } else if (viewId == R.id.et_search) {
            handleAction("isRefresh", 1, "");
            getAttachActivity().onBackPressed();
        }
    }
}
