/*
 * Shows the abnormal indicators of one assay sheet. onActivityCreated reads the sheet from the
 * arguments, and loadData gets the indicator JSON, from a bundled asset when the sheet id is 0 and
 * otherwise by an async POST; handleData parses it and builds the list header and adapter. Tapping
 * an item, the header's sheet button or the message button each pushes another fragment, passing
 * the sheet and, for items, the parsed response. The feedback red dot starts from MessageManager's
 * per-sheet counts and is later set by assaysheetMessageCountChanged.
 */
package com.zennetix.ui.assaysheet;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennetix.MainApplication;
import com.zennetix.R;
import com.zennetix.controller.API;
import com.zennetix.controller.AccountController;
import com.zennetix.controller.AssaySheetController;
import com.zennetix.controller.ConfigureManager;
import com.zennetix.controller.MessageManager;
import com.zennetix.controller.UmengManager;
import com.zennetix.framework.net.HttpClient;
import com.zennetix.framework.net.HttpRequestListener;
import com.zennetix.framework.net.RequestParams;
import com.zennetix.model.Yf_SolutionInfo;
import com.zennetix.model.assaysheet.AssaySheet;
import com.zennetix.model.assaysheet.AssaySheetBaseView;
import com.zennetix.model.response.UnscrambleDetailResponse;
import com.zennetix.ui.BaseFragment;
import com.zennetix.ui.adapter.ExceptionDetailAdapter;
import com.zennetix.utils.UIUtils;

import external.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

/**
 * 化验单异常指标列表
 */
public class AssaysheetExceptionsListFragment extends BaseFragment implements View.OnClickListener,
        ExceptionDetailAdapter.OnItemSelectListener, MessageManager.AssaySheetFeedbackListener {
    
    private TextView tv_title;
    private TextView tv_exceptionCount;
    private TextView tv_hospitalName;
    private TextView tv_time;
    private View view_feedbackRedCircle;
    private ExpandableStickyListHeadersListView lv_indicatorList;
    private View debug_erea;

    /**
     * Comes from the "sheet" argument; an id of 0 marks the demo sheet, which loads from assets
     * and hides sharing and feedback.
     */
    private AssaySheet assaysheet;
    private TextView tv_assaysheetId;
    /**
     * Stays null until handleData gets a response with code 1; the whole response is handed to the
     * detail fragment.
     */
    private UnscrambleDetailResponse exceptionIndicators;

    private ExceptionDetailAdapter adapter;
    private View layout_shareAndFeedback;
    private UmengManager umengManager;

    private MessageManager manager = MessageManager.getMessageManager();
    /**
     * Feedback counts keyed by sheet id; a count above 0 for this sheet shows the red dot. It is
     * replaced by the manager's array in onActivityCreated.
     */
    private SparseArray<Integer> assaysheetFeedback = new SparseArray<>();

    private int clickTitleCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_assaysheet_detail, null);
        layout_shareAndFeedback = (View) view.findViewById(R.id.layout_shareAndFeedback);
        tv_title = (TextView) view.findViewById(R.id.actionbar_title);
        view_feedbackRedCircle = (View) view.findViewById(R.id.view_feedbackRedCircle);
        tv_assaysheetId = (TextView) view.findViewById(R.id.tv_assaysheetId);
        debug_erea = (View) view.findViewById(R.id.debug_erea);
        lv_indicatorList = (ExpandableStickyListHeadersListView) view.findViewById(R.id.lv_indicatorList);
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        view.findViewById(R.id.btn_share).setOnClickListener(this);
        view.findViewById(R.id.btn_meesage).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 获取化验单信息,
        assaysheet = (AssaySheet) getArguments().getSerializable("sheet");
        // The arguments must hold a serializable AssaySheet under "sheet"; every later method
        // reads this field.
        tv_title.setText(assaysheet.getCategoryName());
        // Share and feedback both send the sheet id, so they are hidden for the demo sheet.
        if (assaysheet.getAssaySheetId() == 0) {
            layout_shareAndFeedback.setVisibility(View.GONE);
        }
        loadData();

        assaysheetFeedback = manager.getAssaysheetFeedback();
        // get falls back to 0, so a sheet with no entry shows no dot; for example sheet 42 with a
        // count of 3 shows it, and with 0 it stays hidden.
        if ((assaysheetFeedback!=null)&&(assaysheetFeedback.size()>0)&&assaysheetFeedback.get(assaysheet.getAssaySheetId(), 0)>0) {
            view_feedbackRedCircle.setVisibility(View.VISIBLE);
        } else {
            view_feedbackRedCircle.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        final int vId = v.getId();
        if (vId == R.id.btn_back) {
            getAttachActivity().onBackPressed();

        } else if (vId == R.id.btn_share) {
            // The share is first recorded with the sheet id as a string, then the platform share
            // dialog is opened with a report link.
            AssaySheetController.getInstance().shareSheet(String.valueOf(assaysheet.getAssaySheetId()));
            umengManager = new UmengManager(getAttachActivity());

            // A fixed default codeid is used unless the sheet carries its own non-empty one.
            String codeid = "e30a0bc7c7ad36fc18ea0cf8ae8ee7a6";
            if(!TextUtils.isEmpty(assaysheet.getCodeId())){
                codeid = assaysheet.getCodeId();
            }
            // The shared link is the detail endpoint with the codeid as the only query parameter.
            String urls = API.getRoutineBloodTestDetail()+"?codeid=" + codeid;
            umengManager.sheetShareToPlatform("拍医拍", assaysheet.getCategoryName()+"化验单解读报告", urls);

        } else if (vId == R.id.btn_meesage) {
            // The dot is cleared only when showing, and the manager is told this sheet's feedback
            // was read so the dot stays off.
            if (view_feedbackRedCircle.getVisibility()==View.VISIBLE) {
                view_feedbackRedCircle.setVisibility(View.GONE);
                manager.readAssaysheetFeedback(assaysheet.getAssaySheetId());
            }
            AssaysheetFeedbackFragment fragment = new AssaysheetFeedbackFragment();
            Bundle bundle = new Bundle();
            // The feedback fragment reads the sheet id from "sid".
            bundle.putInt("sid", assaysheet.getAssaySheetId());
            fragment.setArguments(bundle);
            controller.pushFragment(fragment);

        } else if (vId == R.id.btn_showAssaySheet) {
            SheetImageFragment fragment = new SheetImageFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("sheet", assaysheet);
            fragment.setArguments(bundle);
            controller.pushFragment(fragment);
        }
    }

    @Override
    public void onItemSelect(int position, int type) {
        AssaysheetExceptionDetailFragment fragment = new AssaysheetExceptionDetailFragment();
        Bundle bundle = new Bundle();
        // The detail fragment gets the full parsed list; position picks the tapped item and
        // btnType which button was pressed.
        bundle.putSerializable("exceptionIndicators", exceptionIndicators);
        bundle.putString("title", assaysheet.getCategoryName());
        bundle.putInt("position", position);
        bundle.putInt("btnType", type);
        bundle.putSerializable("sheet", assaysheet);
        fragment.setArguments(bundle);
        controller.pushFragment(fragment);
    }

    private void loadData() {
        if (assaysheet.getAssaySheetId() == 0) {
            try {
                InputStream stream = getAttachActivity().getAssets().open("AssaysheetDemo");
                // The buffer is sized from available() and filled by a single read, then decoded
                // with the platform default charset.
                int len = stream.available();
                byte[] buffer = new byte[len];
                stream.read(buffer);
                stream.close();
                String demoData = new String(buffer);
                handleData(demoData);
            } catch (IOException e) {
                // On failure only the stack trace is printed, so the list stays empty.
                e.printStackTrace();
            }

        } else {
            RequestParams params = new RequestParams();
            final AccountController accountController = AccountController.getInstance();
            // Logged-in users are identified by their token as "atk", others by the device id as
            // "did".
            if (AccountController.hasLogin()) {
                params.add("atk", accountController.getLoginUser().token);
            } else {
                params.add("did", MainApplication.getDeviceId_2());
            }
            params.add("sid", String.valueOf(assaysheet.getAssaySheetId()));

            // Only onSuccess acts; the other callbacks are empty, so a failed request shows
            // neither a list nor a message.
            HttpClient.getInstance().asyncPost(API.exceptionIndicator(), params, new HttpRequestListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(String data) {
                    handleData(data);
                }

                @Override
                public void onFaild(int errorCode) {
                }

                @Override
                public void onFinish() {
                }
            });
        }
    }

    private void handleData(String jsonData) {
        UnscrambleDetailResponse response = new UnscrambleDetailResponse(jsonData);

        // A response code of 1 means success; any other code only shows a toast.
        if (response.getResponseCode() != 1) {
            UIUtils.toast("加载数据失败!");
        } else {
            exceptionIndicators = response;

            View view = LayoutInflater.from(getAttachActivity()).inflate(
                    R.layout.layout_assaysheet_exception_list_header, null);
            tv_exceptionCount = (TextView) view.findViewById(R.id.tv_exceptionCount);
            tv_hospitalName = (TextView) view.findViewById(R.id.tv_hospitalName);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            // The sheet image button lives in this header layout, so its click listener is set
            // here and not in onCreateView.
            view.findViewById(R.id.btn_showAssaySheet).setOnClickListener(this);

            int exceptionItemCount = response.getExceptionIndicatorList().size();

            if (exceptionItemCount == 0) {
                // With no abnormal items the header shows the configured "normal" text.
                tv_exceptionCount.setText(ConfigureManager.getInstance().getNormal());

            } else {
                // The count is shown in red before the label; for example 3 items renders a red
                // "3" followed by the abnormal-items text.
                tv_exceptionCount.setText(Html.fromHtml("<font color='#f05857'>" + exceptionItemCount
                        + "</font>项异常指标"));
            }
            tv_hospitalName.setVisibility(View.GONE);
            tv_time.setVisibility(View.GONE);
            lv_indicatorList.addHeaderView(view);

            // 总体解读
            String summary = "";
            // The summary is built only when the sheet has yf_solution data; otherwise the adapter
            // gets an empty string.
            if(assaysheet.yf_solution != null){
                assaysheet.yf_solution.toString();
                Map<String, Yf_SolutionInfo> map_solution = AssaySheetBaseView.getYf_Solution(assaysheet.yf_solution);
                Iterator<String> iterator = map_solution.keySet().iterator();
                StringBuilder stringBuilder = new StringBuilder();
                while(iterator.hasNext()){
                    String key = iterator.next();
                    Yf_SolutionInfo info = map_solution.get(key);
                    // Each map entry becomes one line: the key, then its res, then its desc,
                    // ending with a newline, so two entries give two lines in key-set order.
                    stringBuilder.append("您可能有");
                    stringBuilder.append(key);
                    stringBuilder.append("，因为");
                    stringBuilder.append(info.res);
                    stringBuilder.append("，");
                    stringBuilder.append(info.desc);
                    stringBuilder.append("\n");
                }
                summary = stringBuilder.toString();
            }
            // 调用adapter 并显示总体解读summary
            adapter = new ExceptionDetailAdapter(getAttachActivity(), summary, exceptionIndicators.getExceptionIndicatorList());
            lv_indicatorList.setAdapter(adapter);
            adapter.setOnItemSelectListener(this);
        }
    }

    @Override
    public void assaysheetMessageCountChanged(int messageCount) {
        // A count above 0 shows the dot; zero or less hides it.
        if (messageCount>0) {
            view_feedbackRedCircle.setVisibility(View.VISIBLE);
        } else {
            view_feedbackRedCircle.setVisibility(View.GONE);
        }

    }

    @Override
    public void onAssaysheetStatusChanged(SparseArray<Integer> assaysheets) {

    }
}
