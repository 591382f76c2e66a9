/*
 * Shows the analysis result for one assay sheet passed in the arguments. It displays the exception
 * count, the sampling time, the hospital, a numbered summary built from the sheet's yf_solution
 * map, and a list of exception indicators fetched from the server. The sampling time and the
 * hospital can each be filled in only while they are still empty. Each edit is written back
 * through AssaySheetManager.updateAssaySheet. A hospital edit also sets currentAction, which
 * onBackPressed passes on to handleAction. Feedback text is posted when the keyboard's send action
 * fires. Tapping a list row or the report button pushes IndicatorDetailFragment or
 * AnalyzingFragment.
 */
package com.zennetix.ui.report;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetix.MainApplication;
import com.zennetix.R;
import com.zennetix.controller.API;
import com.zennetix.controller.AccountManager;
import com.zennetix.controller.AssaySheetManager;
import com.zennetix.controller.ConfigureManager;
import com.zennetix.controller.HttpResponse;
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
import com.zennetix.utils.UtilsLog;
import com.umeng.analytics.MobclickAgent;

import external.widget.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AnalysisSuccessFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener,TextView.OnEditorActionListener{
	private TextView tv_exceptionCount;
	private MyListView lv_exceptionList;
	
	private TextView tv_time;
	private TextView tv_location;
	
	private EditText et_feedbackContent;//用户评论
	
	private AssaySheetBaseView assaySheet;
	private int categoryId;
	private String categoryName;
	
	/**
	 * The server response appends items here, and the adapter is built over this same list, so
	 * adapter positions match the indexes used in onItemClick.
	 */
	private List<ExceptionIndicator> exceptionIndicatorList = new ArrayList<ExceptionIndicator>();
	
	private LinearLayout ll_assaysheet_summary_all;
	private TextView tv_assaysheet_content;//化验单总结
	
	/**
	 * Only a successful hospital edit changes this to MODIFY. onBackPressed reads it to decide
	 * whether handleAction is called.
	 */
	private String currentAction = "normal"; //默认为正常提交，修改为"modify_hospitol"：修改了医院
	public static final String MODIFY = "modify_hospitol";
	// 记录编辑的采样时间
	private long selectTime;	
	/**
	 * Replaced by the sheet's own yf_solution map when that map has entries; otherwise it stays as
	 * this empty map.
	 */
	private Map<String, Yf_SolutionInfo> infoMap = new HashMap<String, Yf_SolutionInfo>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = createContentView(R.layout.fragment_analysus_success);
		lv_exceptionList = (MyListView) view.findViewById(R.id.lv_exceptionList);
		tv_exceptionCount = (TextView) view.findViewById(R.id.tv_exceptionCount);
		view.findViewById(R.id.btn_lookLaboratoryTestReport).setOnClickListener(this);
		
		//采样时间和化验地点
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		tv_location = (TextView) view.findViewById(R.id.tv_location);
		ll_assaysheet_summary_all = (LinearLayout) view.findViewById(R.id.ll_assaysheet_summary_all);
		tv_assaysheet_content = (TextView) view.findViewById(R.id.tv_assaysheet_content);
		
		lv_exceptionList.setOnItemClickListener(this);
		
		et_feedbackContent= (EditText) view.findViewById(R.id.et_feedbackContent);
		// Lets the send key on the soft keyboard trigger sendFeedback through onEditorAction.
		et_feedbackContent.setOnEditorActionListener(this);
		return view;
	}
	
	@TargetApi(16)
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The arguments must include a serialized "assaySheet". If it is missing, assaySheet is
		// null and the field reads below throw before any view is filled.
		Bundle bundle = getArguments();
		categoryId = bundle.getInt("categoryId");
		categoryName = bundle.getString("categoryName");
		assaySheet = (AssaySheetBaseView) bundle.getSerializable("assaySheet");
		// A null or empty category name gives an empty title.
		if(TextUtils.isEmpty(categoryName)){
			setTitle("");
		}else{
			setTitle(categoryName);
		}
	
		//异常指标信息
		if(assaySheet.exceptionItemCount == 0){
			tv_exceptionCount.setText(ConfigureManager.getInstance().getNormal());
		}else{
			tv_exceptionCount.setText(Html.fromHtml(
					"<font color='#f05857'>"+assaySheet.exceptionItemCount+"</font>项异常指标"));
		}
		// 采样时间和化验地点
		if(0L == assaySheet.sampling_time){
			tv_time.setText(" "+"采集时间");
			tv_time.setBackgroundResource(R.color.six_e);
			tv_time.setTextColor(getResources().getColor(R.color.report_color));
			tv_time.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_edit_indicator), null, null, null);
		}else{
			tv_time.setText(TimeUtils.longTimeToString(assaySheet.sampling_time, " yyyy/MM/dd HH:mm"));
			tv_time.setBackgroundResource(R.color.app_background);
			tv_time.setTextColor(getResources().getColor(R.color.number_color));
			tv_time.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_time), null, null, null);
		}
		
		// An empty hospital is shown as a placeholder in the same editable style as an unset time.
		if(TextUtils.isEmpty(assaySheet.hospital)){
			tv_location.setText(" "+"其他医院");
			tv_location.setBackgroundResource(R.color.six_e);
			tv_location.setTextColor(getResources().getColor(R.color.report_color));
		}else{
			tv_location.setText(" "+assaySheet.hospital);
			tv_location.setBackgroundResource(R.color.app_background);
			tv_location.setTextColor(getResources().getColor(R.color.number_color));
		}
		
		tv_time.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The picker opens only while no time is stored. For example, with sampling_time 0
				// a tap opens it; once a confirmed time is above 0, later taps do nothing.
				if(assaySheet.sampling_time <= 0){
					
					DateTimePicker dateTimePicker = new DateTimePicker(getActivity());
					dateTimePicker.setOnSelectDateTimeListener(new DateTimePicker.OnSelectDateTimeListener() {
						
						@Override
						public void onSelectDateTime(long selectedDataTime) {
							
							// Kept in a field because the confirm listener runs later, after this
							// callback has returned.
							selectTime = selectedDataTime;
							final AcquisitionTime dialog = new AcquisitionTime(getActivity(), true, true);
							dialog.initDialog("仔细选择采样时间，确定后不能再修改了").show();
							
							// 点击确定按钮
							dialog.setPositiveListener(new AcquisitionTime.DialogPositiveListener() {
								
								@Override
								public void onClick() {
									// The time is written only on confirm. Cancelling leaves
									// sampling_time at 0, so the picker can be opened again.
									assaySheet.sampling_time = selectTime;
									System.out.println("++++++++++++++++++++++++++++点击了确定按钮 ");
									tv_time.setText(TimeUtils.longTimeToString(assaySheet.sampling_time, " yyyy/MM/dd HH:mm"));
									tv_time.setBackgroundResource(R.color.app_background);
									tv_time.setTextColor(getResources().getColor(R.color.number_color));
									tv_time.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_time), null, null, null);
									// 更新数据信息
									AssaySheetManager.getInstance().updateAssaySheet(assaySheet, 1);
								}
							});
							
							// 点击取消按钮
							dialog.setNegativeListener(new AcquisitionTime.DialogNegativeListener() {

								@Override
								public void onClick() {
									System.out.println("++++++++++++++++++++++++++++点击了取消按钮");
								}
							});
							
							System.out.println("++++++++++++++++++++++++++++不能再修改了");
							if(assaySheet.sampling_time > 0){
								System.out.println("++++++++++++++++++++++++++++时间确定了" );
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
				// The dialog opens only while the hospital is empty, so a name can be set just
				// once from this screen.
				if(TextUtils.isEmpty(assaySheet.hospital)){
					// 弹出修改框内容
					EditBoxDialog dialog = new EditBoxDialog(getActivity());
					dialog.setTitle("设置医院名称");
					dialog.setInputListener(new EditBoxDialog.OnInputListener()
					{
						@Override
						public void onInputFinish(String content)
						{
							// 修改医院的名字
							if (!TextUtils.isEmpty(content))
							{
								assaySheet.hospital = content;
								tv_location.setText(" "+assaySheet.hospital);
								tv_location.setBackgroundResource(R.color.app_background);
								tv_location.setTextColor(getResources().getColor(R.color.number_color));
								// 更新数据信息
								AssaySheetManager.getInstance().updateAssaySheet(assaySheet, 2);
								currentAction = MODIFY;
							}
						}
						@Override
						public void onInputCancel(){}
					});
					dialog.show();
				}
			}
		});
		// Starts the asynchronous indicator request. The summary below is built from local data
		// and does not wait for it.
		requestAnalysisResult();
		
		// The summary block is hidden when the sheet has no yf_solution entries.
		if (assaySheet == null || assaySheet.yf_solution==null ||assaySheet.yf_solution.size()==0) {
			//没有返回参数 隐藏界面
			ll_assaysheet_summary_all.setVisibility(View.GONE);
		}else {
			ll_assaysheet_summary_all.setVisibility(View.VISIBLE);
			infoMap = assaySheet.yf_solution;
			int i = 0;
			StringBuilder builder = new StringBuilder();
			// Each entry adds one numbered line. For example, a single entry with key K, res R and
			// desc D gives "1.因为R导致K，D" followed by a newline. Lines follow the map's iteration
			// order.
			for (Iterator<Map.Entry<String, Yf_SolutionInfo>> it = infoMap.entrySet()
					.iterator(); it.hasNext();) {
				i++;
				Map.Entry<String, Yf_SolutionInfo> entry = it.next();
				builder.append(i + ".因为" + entry.getValue().res + "导致"
						+ entry.getKey() + "，" + entry.getValue().desc + "\n");
				UtilsLog.e("info", "Key = " + entry.getKey()
						+ ", Value.res = " + entry.getValue().res
						+ ", Value.desc = " + entry.getValue().desc);
				UtilsLog.e("info", "builder==" + builder);
			}
			tv_assaysheet_content.setText(builder.toString());
		}
		
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_lookLaboratoryTestReport:
			AnalyzingFragment fragment = new AnalyzingFragment();
			Bundle params = new Bundle();
			// Both the local path and the URL are passed on. AnalyzingFragment uses the local file
			// when it exists and falls back to the URL.
			params.putString("imgPath", assaySheet.imagePath);
			params.putString("imgUrl", assaySheet.imgUrl);
			
			System.out.println("查看化验单的点击事件--->imgPath="+assaySheet.imagePath+"   imgUrl="+assaySheet.imgUrl);
			
			fragment.setArguments(params);
			controller.pushFragment(fragment);
			// Records an analytics event for opening the report image.
			MobclickAgent.onEvent(getActivity(), "jdxq_hyd");
			break;

		default:
			break;
		}
	}
	
	/**
	 * 获取化验分析结果 
	 */
	private void requestAnalysisResult()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		String api;
		// Logged-in users are identified by their token under "atk", guests by device id under
		// "did". Both requests carry the sheet id under "sid".
		if (AccountManager.getInstance().getLoginState())
		{
			api = API.exceptionList();
			params.put("atk", AccountManager.getInstance().getUser().token);
			params.put("sid", String.valueOf(assaySheet.sid));
		}
		else
		{
			api = API.exceptionListNotLogin();
			params.put("did", MainApplication.getDeviceId_2());
			params.put("sid", String.valueOf(assaySheet.sid));
		}
		networkController.asyncPost(api, params, new HttpResponse()
		{
			@Override
			public void onStart()
			{
				showProgressDialog(null, "正在打开...");
			}
			
			@Override
			public void onSuccess(String data)
			{
				// The dialog is also hidden in onFinish. The server count then replaces the count
				// that was taken from the sheet.
				hideProgressDialog();
				ExceptionIndicatorResponse response = new ExceptionIndicatorResponse(data);
				exceptionIndicatorList.addAll(response.getExceptionIndicatorList());
				
				//异常指标信息
				if(response.getAnomaly_index_num()==0){
					tv_exceptionCount.setText(ConfigureManager.getInstance().getNormal());
				}else{
					tv_exceptionCount.setText(Html.fromHtml(
							"<font color='#f05857'>"+response.getAnomaly_index_num()+"</font>项异常指标"));
				}
				
				// A new adapter is set over the shared list on each success.
				lv_exceptionList.setAdapter(new ExceptionIndicatorAdapter(getActivity(), exceptionIndicatorList));
			}
			
			@Override
			public void onFinish()
			{
				hideProgressDialog();
			}
			
			@Override
			public void onFailure(String reason)
			{
				super.onFailure(reason);
				UIUtils.toast("加载失败！");
			}
		});
		
	}
	private void sendFeedback(){
		String content = et_feedbackContent.getText().toString();
		// Empty feedback is rejected with a toast before any request is built.
		if(TextUtils.isEmpty(content)){
			UIUtils.toast("评论内容不能为空!");
			return;
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		
		String api;
		API.assaySheetFeedback();
		if (AccountManager.getInstance().getLoginState())
		{
			api = API.assaySheetFeedback();
			params.put("atk", AccountManager.getInstance().getUser().token);
		}
		else
		{
			api = API.assaySheetFeedbackNotLogin();
			params.put("did", MainApplication.getDeviceId_2());
		}
		// Content and sid are added on both the login and guest paths.
		params.put("content", content);
		params.put("sid", String.valueOf(assaySheet.sid));
		
		networkController.asyncPost(api, params, new HttpResponse() {
			
			@Override
			public void onSuccess(String data) {
				
				// Anonymous subclass with empty parseJson, used only to read the response code.
				Response r=new Response(data) {
					
					@Override
					protected void parseJson(JSONObject jsonData) {}
				};
				// Only response code 1 clears the input and shows success. Any other code leaves
				// the text in place with no message from this callback.
				if(r.getResponseCode() == 1){
					//成功
					et_feedbackContent.setText("");
					UIUtils.toast("发送成功!");
				}
				
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Bundle bundle = new Bundle();
		
		// Indexes the same list the adapter displays, so each row opens its own indicator by sid
		// and ssid.
		ExceptionIndicator exceptionIndicator = exceptionIndicatorList.get(position);
		bundle.putInt("sid", exceptionIndicator.sid);
		bundle.putInt("ssid", exceptionIndicator.ssid);
		IndicatorDetailFragment fragment = new IndicatorDetailFragment();
		fragment.setArguments(bundle);
		controller.pushFragment(fragment);
	}

	@Override
	public void onBackPressed() {
		// The keyboard is hidden after the base back handling. A changed hospital is then reported
		// through handleAction with 1 and the edited sheet.
		super.onBackPressed();
		//隐藏软件盘
		hideInput(et_feedbackContent);
		if(currentAction.equals(MODIFY)){
			handleAction(currentAction, 1, assaySheet);
		}
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the send action posts feedback. Returning false leaves the event unconsumed for
		// default handling.
		if(actionId == EditorInfo.IME_ACTION_SEND)
		{
			sendFeedback();
		}
        
		return false;
	}
}
