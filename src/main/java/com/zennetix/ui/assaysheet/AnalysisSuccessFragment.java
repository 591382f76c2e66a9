/*
 * Shows the analysis result of one assay sheet passed in the arguments: its category title,
 * exception count, sampling time, hospital and a numbered summary of its yf_solution entries, and
 * then fetches the exception indicator list from the server. A missing sampling time or hospital
 * can be filled in through a picker or a text dialog. Either edit updates the shared assaySheet
 * object and sends the changed field through AssaySheetController.updateAssaySheet. A hospital
 * edit also sets currentAction to MODIFY, which onBackPressed reports through handleAction. Taps
 * push further fragments or share a link, and the editor action on the feedback box posts
 * feedback.
 */
package com.zennetix.ui.assaysheet;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetix.R;
import com.zennetix.controller.API;
import com.zennetix.controller.AccountController;
import com.zennetix.controller.AssaySheetController;
import com.zennetix.controller.ConfigureManager;
import com.zennetix.controller.UmengManager;
import com.zennetix.framework.net.HttpClient;
import com.zennetix.framework.net.HttpRequestListener;
import com.zennetix.framework.net.RequestParams;
import com.zennetix.model.Yf_SolutionInfo;
import com.zennetix.model.assaysheet.AssaySheetBaseView;
import com.zennetix.model.assaysheet.ExceptionIndicator;
import com.zennetix.model.response.ExceptionIndicatorResponse;
import com.zennetix.model.response.Response;
import com.zennetix.ui.BaseFragment;
import com.zennetix.ui.adapter.ExceptionIndicatorAdapter;
import com.zennetix.ui.view.AcquisitionTime;
import com.zennetix.ui.view.DateTimePicker;
import com.zennetix.ui.view.EditBoxDialog;
import com.zennetix.utils.TimeUtils;
import com.zennetix.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

import external.widget.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handles clicks for back, share, the message frame and the report button, taps on exception list
 * items, and the editor action of the feedback box.
 */
public class AnalysisSuccessFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, TextView.OnEditorActionListener {
    private TextView tv_title, tv_exceptionCount, tv_time, tv_location, tv_assaysheet_content;
    private Button btn_back;
    private MyListView lv_exceptionList;
    private ImageView iv_share;
    private FrameLayout fl_meesage;
    private View view_feedbackRedCircle;
    /**
     * Read from the "assaySheet" argument. The edit dialogs change it in place, and this same
     * object is handed to SheetAnalysisingFragment and to handleAction.
     */
    private AssaySheetBaseView assaySheet;
    /**
     * Filled by requestAnalysisResult from the server response and indexed by onItemClick, so list
     * positions follow this list's order.
     */
    private List<ExceptionIndicator> exceptionIndicatorList = new ArrayList<ExceptionIndicator>();
    private EditText et_feedbackContent;
    private int categoryId;
    private String categoryName;
    /**
     * Marker stored in currentAction after a hospital name is set; onBackPressed compares against
     * it.
     */
    public static final String MODIFY = "modify_hospitol";
    /**
     * Starts as "normal" and only ever changes to MODIFY; a sampling time edit leaves it
     * unchanged.
     */
    private String currentAction = "normal";
    /**
     * Holds the picked time between the picker callback and the confirm dialog; it is written to
     * assaySheet only on confirm.
     */
    private long selectTime;
    /**
     * Replaced by assaySheet.yf_solution when that map has entries. Each key and its value's res
     * and desc fields feed one summary line.
     */
    private Map<String, Yf_SolutionInfo> infoMap = new HashMap<String, Yf_SolutionInfo>();
    private LinearLayout ll_assaysheet_summary_all;
    private AssaySheetController assaySheetController = AssaySheetController.getInstance();
    /**
     * Created anew on each share tap.
     */
    private UmengManager umengManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_analysus_success, null);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        view_feedbackRedCircle = view.findViewById(R.id.view_feedbackRedCircle);
        btn_back = (Button) view.findViewById(R.id.btn_back);
        iv_share = (ImageView) view.findViewById(R.id.iv_share);
        fl_meesage = (FrameLayout) view.findViewById(R.id.fl_meesage);
        lv_exceptionList = (MyListView) view.findViewById(R.id.lv_exceptionList);

        tv_exceptionCount = (TextView) view.findViewById(R.id.tv_exceptionCount);
        // The report button has no field; its clicks reach onClick by its id.
        view.findViewById(R.id.btn_lookLaboratoryTestReport).setOnClickListener(this);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        tv_location = (TextView) view.findViewById(R.id.tv_location);

        ll_assaysheet_summary_all = (LinearLayout) view.findViewById(R.id.ll_assaysheet_summary_all);
        tv_assaysheet_content = (TextView) view.findViewById(R.id.tv_assaysheet_content);
        lv_exceptionList.setOnItemClickListener(this);
        et_feedbackContent = (EditText) view.findViewById(R.id.et_feedbackContent);
        et_feedbackContent.setOnEditorActionListener(this);

        btn_back.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        fl_meesage.setOnClickListener(this);
        return view;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires arguments carrying a serializable "assaySheet"; categoryId reads as 0 when
        // absent.
        Bundle bundle = getArguments();
        categoryId = bundle.getInt("categoryId");
        categoryName = bundle.getString("categoryName");
        assaySheet = (AssaySheetBaseView) bundle.getSerializable("assaySheet");
        // A missing title becomes an empty string, so the share text later concatenates "" rather
        // than "null".
        if (TextUtils.isEmpty(categoryName)) {
            tv_title.setText("");
            categoryName = "";
        } else {
            tv_title.setText(categoryName);
        }
        // The initial count comes from the sheet itself, and requestAnalysisResult overwrites it
        // with the server's anomaly count on success. Zero shows the configured normal text; any
        // other count is wrapped in a colored font tag.
        if (0 == assaySheet.exceptionItemCount) {
            tv_exceptionCount.setText(ConfigureManager.getInstance().getNormal());
        } else {
            tv_exceptionCount.setText(Html.fromHtml("<font color='#f05857'>"
                    + assaySheet.exceptionItemCount
                    + "</font>项异常指标"));
        }
        // A sampling_time of 0 is treated as unset: the view shows a placeholder with the edit
        // icon and muted colors. Otherwise it shows the time as yyyy/MM/dd HH:mm with the clock
        // icon.
        if (0 == assaySheet.sampling_time) {
            tv_time.setText(" 采集时间");
            tv_time.setBackgroundResource(R.color.six_e);
            tv_time.setTextColor(getResources().getColor(R.color.report_color));
            tv_time.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_edit_indicator), null, null, null);
        } else {
            tv_time.setText(TimeUtils.longTimeToString(assaySheet.sampling_time, " yyyy/MM/dd HH:mm"));
            tv_time.setBackgroundResource(R.color.app_background);
            tv_time.setTextColor(getResources().getColor(R.color.number_color));
            tv_time.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_time), null, null, null);
        }

        // An empty hospital shows a fixed placeholder in muted colors; otherwise the name is shown
        // with a leading space in the normal colors.
        if (TextUtils.isEmpty(assaySheet.hospital)) {
            tv_location.setText(" 其他医院");
            tv_location.setBackgroundResource(R.color.six_e);
            tv_location.setTextColor(getResources().getColor(R.color.report_color));
        } else {
            tv_location.setText(" " + assaySheet.hospital);
            tv_location.setBackgroundResource(R.color.app_background);
            tv_location.setTextColor(getResources().getColor(R.color.number_color));
        }

        tv_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an unset time (0 or negative) opens the picker, so once a time is
                // confirmed, further taps do nothing.
                if (assaySheet.sampling_time<=0){
                    final DateTimePicker dateTimePicker = new DateTimePicker(getAttachActivity());
                    dateTimePicker.setOnSelectDateTimeListener(new DateTimePicker.OnSelectDateTimeListener() {
                        @Override
                        public void onSelectDateTime(long timeMillis) {
                            // Kept in a field because the confirm listener runs later, after this
                            // callback has returned.
                            selectTime = timeMillis;
                            AcquisitionTime dialog = new AcquisitionTime(getAttachActivity(), true, true);
                            dialog.initDialog("仔细选择采样时间，确定后不能再修改了").show();
                            dialog.setPositiveListener(new AcquisitionTime.DialogPositiveListener() {
                                @Override
                                public void onClick() {
                                    // On confirm, the sheet is updated locally first, then sid and
                                    // the time as yyyy-MM-dd  HH:mm:ss (with two spaces) are sent,
                                    // and then the view switches to its set style. Nothing is sent
                                    // on cancel.
                                    assaySheet.sampling_time = selectTime;
                                    HashMap<String, String> updateFields = new HashMap<String, String>();
                                    updateFields.put("sid", String.valueOf(assaySheet.sid));
                                    updateFields.put("sampling_time", TimeUtils.longTimeToString(assaySheet.sampling_time, "yyyy-MM-dd  HH:mm:ss"));
                                    assaySheetController.updateAssaySheet(updateFields);
                                    tv_time.setText(TimeUtils.longTimeToString(assaySheet.sampling_time, " yyyy/MM/dd HH:mm"));
                                    tv_time.setBackgroundResource(R.color.app_background);
                                    tv_time.setTextColor(getResources().getColor(R.color.number_color));
                                    tv_time.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_time), null, null, null);
                                }
                            });
                            dialog.setNegativeListener(new AcquisitionTime.DialogNegativeListener() {
                                @Override
                                public void onClick() {

                                }
                            });
                            if (assaySheet.sampling_time > 0) {

                            }

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dateTimePicker.show();
                }

            }
        });

        tv_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty hospital can be set; once a name exists, taps on the view do
                // nothing.
                if (TextUtils.isEmpty(assaySheet.hospital)) {
                    EditBoxDialog dialog = new EditBoxDialog(getAttachActivity());
                    dialog.setTitle("设置医院名称");
                    dialog.setInputListener(new EditBoxDialog.OnInputListener() {
                        @Override
                        public void onInputFinish(String content) {
                            // Empty input is ignored, leaving both the sheet and currentAction
                            // unchanged.
                            if (!TextUtils.isEmpty(content)) {
                                assaySheet.hospital = content;
                                tv_location.setText(" " + assaySheet.hospital);
                                tv_location.setBackgroundResource(R.color.app_background);
                                tv_location.setTextColor(getResources().getColor(R.color.number_color));
                                HashMap<String, String> updateFields = new HashMap<String, String>();
                                updateFields.put("sid", String.valueOf(assaySheet.sid));
                                updateFields.put("hospital", assaySheet.hospital);
                                assaySheetController.updateAssaySheet(updateFields);
                                // Flags the edit so that onBackPressed hands the updated sheet to
                                // handleAction.
                                currentAction = MODIFY;
                            }
                        }

                        @Override
                        public void onInputCancel() {

                        }
                    });
                    dialog.show();
                }
            }
        });

        // Starts the network fetch before the summary is built; the summary uses only the local
        // sheet data.
        requestAnalysisResult();
        // The summary block is hidden when the sheet has no yf_solution entries.
        if (assaySheet == null || assaySheet.yf_solution == null || assaySheet.yf_solution.size() == 0) {
            ll_assaysheet_summary_all.setVisibility(View.GONE);
        } else {
            ll_assaysheet_summary_all.setVisibility(View.VISIBLE);
            infoMap = assaySheet.yf_solution;
            // Each entry becomes one numbered line built from value.res, the key and value.desc.
            // With two entries the lines are numbered 1 and 2 in the map's iteration order.
            Iterator iter = infoMap.entrySet().iterator();
            int count = 0;
            StringBuilder builder = new StringBuilder();
            while (iter.hasNext()) {
                count++;
                Map.Entry<String, Yf_SolutionInfo> entry = (Map.Entry) iter.next();
                builder.append(count + ".因为" + entry.getValue().res + "导致" + entry.getKey() + "，"
                        + entry.getValue().desc + "\n");
            }
            tv_assaysheet_content.setText(builder.toString());
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                getAttachActivity().onBackPressed();
                break;
            case R.id.iv_share:
                // Sharing first reports the sheet id to the controller, then opens the platform
                // share with a link built from the sheet's codeid. A fixed codeid is used when the
                // sheet has none, and the title uses categoryName, which onActivityCreated made
                // non-null.
                assaySheetController.shareSheet(String.valueOf(assaySheet.sid));

                umengManager = new UmengManager(getAttachActivity());
                String codeid = "e30a0bc7c7ad36fc18ea0cf8ae8ee7a6";
               if (!TextUtils.isEmpty(assaySheet.codeid)){
                    codeid = assaySheet.codeid;
                }
                String urls = API.getRoutineBloodTestDetail() +"?"+ "codeid=" + codeid;
                umengManager.sheetShareToPlatform(
                        "拍医拍", categoryName + "化验单解读报告", urls);
                break;
            case R.id.fl_meesage:
                // Opens the feedback screen for this sheet, passing only its sid.
                AssaysheetFeedbackFragment fragmentMSG = new AssaysheetFeedbackFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("sid", assaySheet.sid);
                fragmentMSG.setArguments(bundle);
                controller.pushFragment(fragmentMSG);
                break;
            case R.id.btn_lookLaboratoryTestReport:
                // Hides the keyboard before leaving, passes the whole sheet as a serializable
                // "sheet" argument, and then logs an analytics event.
                hideKeybord();
                SheetAnalysisingFragment fragment = new SheetAnalysisingFragment();
                Bundle params = new Bundle();
                params.putSerializable("sheet", assaySheet);
                fragment.setArguments(params);
                controller.pushFragment(fragment);
                MobclickAgent.onEvent(getAttachActivity(), "jdxq_hyd");
                break;
        }
    }

    /**
     * Logged-in users and guests hit different endpoints with the same sid parameter. The progress
     * dialog shown in onStart is hidden in both onSuccess and onFinish. Failure only shows a toast
     * and leaves the list unchanged.
     */
    private void requestAnalysisResult() {
        RequestParams params = new RequestParams();
        String api;

        AccountController.getInstance();
        if (AccountController.hasLogin()) {
            api = API.exceptionList();
            params.add("sid", String.valueOf(assaySheet.sid));
        } else {

            api = API.exceptionListNotLogin();
            params.add("sid", String.valueOf(assaySheet.sid));
        }
        HttpClient.getInstance().asyncPost(api, params,
                new HttpRequestListener() {
                    @Override
                    public void onStart() {
                        showProgressDialog(null, "正在打开...");
                    }

                    @Override
                    public void onSuccess(String data) {
                        hideProgressDialog();
                        ExceptionIndicatorResponse response = new ExceptionIndicatorResponse(data);
                        // Appends to the existing list and then installs a new adapter over it.
                        // The count text here comes from the response and replaces the value taken
                        // from the sheet.
                        exceptionIndicatorList.addAll(response.getExceptionIndicatorList());
                        if (0 == response.getAnomaly_index_num()) {
                            tv_exceptionCount.setText(ConfigureManager.getInstance().getNormal());
                        } else {
                            tv_exceptionCount.setText(Html.fromHtml("<font color='#f05857'>"
                                    + response.getAnomaly_index_num()
                                    + "</font>项异常指标"));
                        }
                        lv_exceptionList.setAdapter(new ExceptionIndicatorAdapter(getAttachActivity(), exceptionIndicatorList));
                    }

                    @Override
                    public void onFaild(int errorCode) {
                        UIUtils.toast("加载失败！");
                    }

                    @Override
                    public void onFinish() {
                        hideProgressDialog();
                    }
                });
    }

    /**
     * Empty text is rejected with a toast before any request is made. The endpoint depends on
     * login state. Only the response code is checked, so the anonymous Response leaves parseJson
     * empty. A code of 1 clears the box and shows a toast; any other outcome is silent.
     */
    private void sendFeedback() {
        String content = et_feedbackContent.getText().toString();
        if (TextUtils.isEmpty(content)) {
            UIUtils.toast("评论内容不能为空!");
            return;
        }
        RequestParams params = new RequestParams();
        API.assaySheetFeedback();
        String api;
        AccountController.getInstance();
        if (AccountController.hasLogin()) {
            api = API.assaySheetFeedback();
        } else {
            api = API.assaySheetFeedbackNotLogin();
        }
        params.add("content", content);
        params.add("sid", String.valueOf(assaySheet.sid));
        HttpClient.getInstance().asyncPost(api, params,
                new HttpRequestListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String data) {
                        Response response = new Response(data) {
                            @Override
                            protected void parseJson(JSONObject jsonData) {

                            }
                        };
                        if (1 == response.getResponseCode()) {
                            et_feedbackContent.setText("");
                            UIUtils.toast("发送成功!");
                        }
                    }

                    @Override
                    public void onFaild(int errorCode) {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        hideKeybord();
        Bundle bundle = new Bundle();
        // The position indexes exceptionIndicatorList, which the adapter wraps; the indicator's
        // sid and ssid become the detail fragment's arguments.
        ExceptionIndicator exceptionIndicator = exceptionIndicatorList.get(position);
        bundle.putInt("sid", exceptionIndicator.sid);
        bundle.putInt("ssid", exceptionIndicator.ssid);
        IndicatorDetailFragment fragment = new IndicatorDetailFragment();
        fragment.setArguments(bundle);
        controller.pushFragment(fragment);
    }

    @Override
    public void onBackPressed() {
        // Runs the base back handling first, then reports a hospital edit together with the
        // updated sheet. A time edit alone does not call handleAction.
        super.onBackPressed();
        if (currentAction.equals(MODIFY)) {
            handleAction(currentAction, 1, assaySheet);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only editor action id 4 sends feedback; returning false leaves the event to the default
        // handling.
        if (actionId == 4) {
            sendFeedback();
        }
        return false;
    }

    /**
     * Called before pushing a fragment from the list or the report button; for any softInputMode
     * other than 0 it does nothing.
     */
    private void hideKeybord() {
        if (getAttachActivity().getWindow().getAttributes().softInputMode == 0) {
            hideSoftKeyBoard(getAttachActivity());
        }
    }

}
