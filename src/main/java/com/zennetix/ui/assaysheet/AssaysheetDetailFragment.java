/*
 * Shows the detail of one assay sheet: its exception indicators in a sticky-header list, under a
 * header with the exception count, hospital and sampling time, plus share, feedback and image
 * actions. onActivityCreated reads the sheet and category name from the arguments and calls
 * loadData. loadData reads a bundled demo asset when the sheet's sid is 0 and otherwise posts to
 * the server, and both paths end in handleData, which builds the header and the adapter. A red dot
 * marks unread feedback for the sid, set from MessageManager data and from its count callback.
 * Selecting an indicator pushes a detail screen that receives the whole parsed response.
 */
package com.zennetix.ui.assaysheet;

import android.content.res.AssetManager;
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
import com.zennetix.controller.AccountManager;
import com.zennetix.controller.AssaySheetManager;
import com.zennetix.controller.ConfigureManager;
import com.zennetix.controller.HttpResponse;
import com.zennetix.controller.MessageManager;
import com.zennetix.controller.UmengManager;
import com.zennetix.model.Yf_SolutionInfo;
import com.zennetix.model.assaysheet.AssaySheetBaseView;
import com.zennetix.model.response.UnscrambleDetailResponse;
import com.zennetix.ui.BaseFragment;
import com.zennetix.ui.adapter.ExceptionDetailAdapter;
import com.zennetix.utils.TimeUtils;
import com.zennetix.utils.UtilsLog;
import com.umeng.analytics.MobclickAgent;

import external.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * <p>描述: 化验单详情页面</>
 */
public class AssaysheetDetailFragment extends BaseFragment implements View.OnClickListener,ExceptionDetailAdapter.OnItemSelectListener,MessageManager.AssaySheetFeedbackListener{
	private TextView tv_title;
	private TextView tv_exceptionCount;//异常指标项目
	private TextView tv_assaysheetId;//检测ID(便于调试)
	
	private TextView tv_hospitalName;//医院名称
	private TextView tv_time;//化验时间
	private View view_feedbackRedCircle;//有新的留言

	private View debug_erea;//检测ID显示调试区
	private View layout_shareAndFeedback;//第一次沙化验单时，避免影响演示程序，隐藏该布局
	
	/**
	 * Parsed response from the server or the demo asset; set only when its response code is 1, and
	 * passed whole to the exception detail screen.
	 */
	private UnscrambleDetailResponse exceptionIndicators;//异常指标
	private AssaySheetBaseView assaysheet;
	private String categoryName;//化验单显示的名称
	private ExceptionDetailAdapter adapter;
	private ExpandableStickyListHeadersListView lv_indicatorList;
	private MessageManager manager = MessageManager.getMessageManager();
	/**
	 * Unread feedback counts keyed by sheet sid, replaced in onActivityCreated by what
	 * MessageManager returns.
	 */
	private SparseArray<Integer> assaysheetFeedback = new SparseArray<Integer>();
	private UmengManager umengManager;//友盟分享SDK接口
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null root, so the layout parameters of the resource's root element are
		// not applied.
		View rootView = inflater.inflate(R.layout.fragment_assaysheet_detail, null);
		layout_shareAndFeedback = rootView.findViewById(R.id.layout_shareAndFeedback) ;
		tv_title = (TextView)rootView.findViewById(R.id.actionbar_title);
		view_feedbackRedCircle = rootView.findViewById(R.id.view_feedbackRedCircle);
		tv_assaysheetId = (TextView)rootView.findViewById(R.id.tv_assaysheetId);
		debug_erea = rootView.findViewById(R.id.debug_erea);
		lv_indicatorList = (ExpandableStickyListHeadersListView)rootView.findViewById(R.id.lv_indicatorList);
		//返回
		rootView.findViewById(R.id.btn_back).setOnClickListener(this);
		//分享
		rootView.findViewById(R.id.btn_share).setOnClickListener(this);
		//消息
		rootView.findViewById(R.id.btn_meesage).setOnClickListener(this);
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = getArguments();
		// Precondition: the arguments hold the sheet under assaySheet and the display name under
		// categoryName.
		assaysheet = (AssaySheetBaseView) bundle.getSerializable("assaySheet");
		categoryName = bundle.getString("categoryName");
		tv_title.setText(categoryName);
		//测试数据无sid,用来标识
		if (assaysheet.sid == 0){
			// A sid of 0 marks the bundled demo sheet, so sharing and feedback are hidden for it.
			layout_shareAndFeedback.setVisibility(View.GONE);
		}
		// Runs before the feedback lookup; for the demo sheet handleData completes here, while the
		// server path fills the list from the response callback.
		loadData();
		assaysheetFeedback = manager.getAssaysheetFeedback();
		// get with a default of 0 means a sid missing from the map shows no dot, and a null or
		// empty map also hides it.
		if (null != assaysheetFeedback&&assaysheetFeedback.size()>0&&assaysheetFeedback.get(assaysheet.sid, 0)>0){
			view_feedbackRedCircle.setVisibility(View.VISIBLE);
		}else {
			view_feedbackRedCircle.setVisibility(View.GONE);
		}
		debug_erea.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The first tap of a round arms a one-shot 30-second timer that resets the count,
				// and the fifth tap before it fires reveals the sheet ID. Example: taps at 0, 2,
				// 4, 6 and 8 seconds show the ID on the fifth tap, and the count returns to 0 at
				// 30 seconds.
				if(clickTitleCount == 0){
					Timer timer = new Timer();
					TimerTask task = new TimerTask() {
						
						@Override
						public void run() {
							// Runs on the Timer's own background thread, not the UI thread.
							clickTitleCount = 0;
						}
					};
					timer.schedule(task, 30 * 1000);
				}
				clickTitleCount+=1;
				
				//模拟测试入口
				if(clickTitleCount == 5){
					tv_assaysheetId.setVisibility(View.VISIBLE);
					tv_assaysheetId.setText("化验单ID:"+assaysheet.sid);
				}
			}
		});
	}
	/**
	 * Taps on the hidden ID area in the current 30-second round; read and changed by both the
	 * click handler and the timer task.
	 */
	private int clickTitleCount = 0;
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		//返回
		if (vId == R.id.btn_back)
        {
            getActivity().onBackPressed();
        }
		//分享
		else if(vId == R.id.btn_share){
			AssaySheetManager.getInstance().shareAssaySheetDetail(assaysheet);
			umengManager = new UmengManager(getActivity());	
			// Fallback code put in the share URL when the sheet's codeid is null or empty.
			String codeid = "e30a0bc7c7ad36fc18ea0cf8ae8ee7a6";
			if (!TextUtils.isEmpty(assaysheet.codeid)) {
				codeid = assaysheet.codeid;
			}
			/**
			 * 拼装要分享的URL
			 */
			String urls = API.getRoutineBloodTestDetail() +"?"+ "codeid="+codeid;
			
			// The share title is the category name followed by a fixed report suffix, and the link
			// is the routine blood test detail URL with the codeid query parameter.
			umengManager.sheetShareToPlatform("拍医拍", categoryName +"化验单" +"解读报告", urls);
		}
		//消息
		else if (vId == R.id.btn_meesage) {
			// Only a visible dot leads to marking this sid read; the feedback screen opens either
			// way.
			if (view_feedbackRedCircle.getVisibility() == View.VISIBLE) {
				view_feedbackRedCircle.setVisibility(View.GONE);
				//消息读取
				manager.readAssaysheetFeedback(assaysheet.sid);
			}
			//跳转留言页面
			AssaysheetFeedbackFragment assaysheetMessage = new AssaysheetFeedbackFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("sid", assaysheet.sid);
			assaysheetMessage.setArguments(bundle);
			controller.pushFragment(assaysheetMessage);
		}
		//查看化验单图片
		else if(vId == R.id.btn_showAssaySheet){
			// Reached from the button in the list header that handleData inflates, not from the
			// fragment root.
			AnalyzingFragment analyzingFrag = new AnalyzingFragment();
			Bundle b = new Bundle();
			b.putString("imgPath", assaysheet.imagePath);
			b.putString("imgUrl",  assaysheet.imgUrl);
			analyzingFrag.setArguments(b);
			controller.pushFragment(analyzingFrag);
			//友盟统计
			MobclickAgent.onEvent(getActivity(), "jdxq_hyd");
		}
	}
	@Override
	public void onItemSelect(int position,int type) {
		// The detail screen receives the full response rather than a single indicator, along with
		// the position and button type it uses to pick one out.
		AssaysheetExceptionDetailFragment detail = new AssaysheetExceptionDetailFragment();
		Bundle b = new Bundle();
		b.putSerializable("exceptionIndicators", exceptionIndicators);
		b.putString("title", categoryName);
		b.putInt("position", position);
		b.putInt("btnType", type);
		b.putSerializable("assaysheet", assaysheet);
		b.putString("categoryName", categoryName);
		detail.setArguments(b);
		controller.pushFragment(detail);
	}
	private void loadData(){
		//模拟测试数据入口
		if (assaysheet.sid == 0) {
			// Demo path: the whole asset is read into memory and parsed by the same handleData
			// that handles a server reply.
			AssetManager assetManager = getActivity().getAssets();

			InputStream is;
			try {
				is = assetManager.open("AssaysheetDemo");
				int size = is.available();

				// Read the entire asset into a local byte buffer.
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();

				// Convert the buffer into a string.
				String assaysheetDemo = new String(buffer);
				handleData(assaysheetDemo);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else {
			HashMap<String, String> params = new HashMap<String, String>();
			String api;
			// Logged-in users are identified by their token under atk and guests by the device id
			// under did, each with its own endpoint; sid is added in both cases.
			if (AccountManager.getInstance().getLoginState()) {
				String token = AccountManager.getInstance().getUser().token;
				params.put("atk", token);
				api = API.exceptionIndicator();
			}else {
				params.put("did", MainApplication.getDeviceId_2());
				api = API.exceptionIndicatorNotLogin();
			}
			params.put("sid", String.valueOf(assaysheet.sid));
			networkController.asyncPost(api, params, new HttpResponse() {
				
				@Override
				public void onStart() {
					// A progress dialog is shown on start and hidden in onFinish, while onSuccess
					// only hands the body to handleData.
					showProgressDialog(null, getString(R.string.loading));
				}
				
				@Override
				public void onSuccess(String data) {
					handleData(data);
				}
				
				@Override
				public void onFinish() {
					hideProgressDialog();
					
				}
			});
		}
	}
	
	
	/**
	 * 处理异常指标数据
	 * 
	 */
	private void handleData(String data){
		// Only response code 1 builds the screen; any other code leaves the list without a header
		// or adapter.
		UnscrambleDetailResponse response = new UnscrambleDetailResponse(data);
		if (response.getResponseCode() == 1) {
			exceptionIndicators = response;
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_assaysheet_exception_list_header, null);
			tv_exceptionCount = (TextView) view.findViewById(R.id.tv_exceptionCount);
			tv_hospitalName = (TextView) view.findViewById(R.id.tv_hospitalName);
			tv_time = (TextView) view.findViewById(R.id.tv_time);
			view.findViewById(R.id.btn_showAssaySheet).setOnClickListener(this);
			// With 0 indicators the configured normal text is shown; otherwise the count is shown
			// in red followed by a fixed label. Example: 3 indicators render as a red 3 followed
			// by that label.
			int count = exceptionIndicators.getExceptionIndicatorList().size();
			//设置异常指标数量
			if (count == 0){
				tv_exceptionCount.setText(ConfigureManager.getInstance().getNormal());
			}else {
				tv_exceptionCount.setText(Html.fromHtml("<font color='#f05857'>"+count+"</font>"+"项异常指标"));
			}
			
			//设置医院名称
			if (TextUtils.isEmpty(assaysheet.hospital)) {
				tv_hospitalName.setVisibility(View.GONE);
			}else {
				tv_hospitalName.setVisibility(View.VISIBLE);
				tv_hospitalName.setText(assaysheet.hospital);
			}
			
			//设置化验时间
			if (0l == assaysheet.sampling_time) {
				// A sampling time of 0 is treated as absent and hides the row; any other value is
				// formatted with a leading space as year/month/day hour:minute.
				tv_time.setVisibility(View.GONE);
			}else {
				tv_time.setVisibility(View.VISIBLE);
				tv_time.setText(TimeUtils.longTimeToString(assaysheet.sampling_time, " yyyy/MM/dd HH:mm"));
			}
			//添加头部item
			lv_indicatorList.addHeaderView(view);
			//提交adapter
			
			String llyf_solution = "";
			// Builds one summary line per yf_solution entry, in the map's iteration order, from
			// the key and the entry's res and desc; with no map the summary stays empty. Example:
			// a single key gives one line ending in a newline.
			if (assaysheet.yf_solution != null) {
				assaysheet.yf_solution.toString();
				Set<String> keySet = assaysheet.yf_solution.keySet();
				Iterator<String> iterator = keySet.iterator();
				StringBuilder sb = new StringBuilder();
				while (iterator.hasNext()) {
					String nameYfSolution = iterator.next();
					Yf_SolutionInfo infoYfSolution = assaysheet.yf_solution.get(nameYfSolution);
					sb.append("您可能有").append(nameYfSolution).append("，因为").append(infoYfSolution.res).append("，").append(infoYfSolution.desc).append("\n");
				}
				llyf_solution = sb.toString();
				
				UtilsLog.e("juhe", "summary=="+llyf_solution);
			}
			// The adapter receives the summary text and the indicator list, and this fragment
			// registers as its selection listener so taps reach onItemSelect.
			adapter = new ExceptionDetailAdapter(getActivity(),llyf_solution,exceptionIndicators.getExceptionIndicatorList());
			lv_indicatorList.setAdapter(adapter);
			adapter.setOnItemSelectListener(this);
		}
		
		
		
	}

	@Override
	public void assaysheetMessageCountChanged(int messageCount) {
		// A positive count shows the dot; zero or a negative count hides it.
		if (messageCount > 0) {
			view_feedbackRedCircle.setVisibility(View.VISIBLE);
		}else {
			view_feedbackRedCircle.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAssaysheetStatusChanged(SparseArray<Integer> assaysheets) {
		
	}

}
