/*
 * Shows the interpretation of an assay sheet's abnormal indicators as a sticky-header list, with a
 * popup side menu for jumping to sections. onActivityCreated reads the indicators, the sheet and
 * the title from the arguments. In one pass it builds a header per indicator, up to four detail
 * rows and matching menu entries whose position fields index the detail rows. It then scrolls to
 * the section chosen by the caller. Buttons go back, share, open feedback or show the menu, and
 * back first closes an open menu.
 */
package com.zennetix.ui.assaysheet;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennetix.R;
import com.zennetix.controller.API;
import com.zennetix.controller.AssaySheetController;
import com.zennetix.controller.UmengManager;
import com.zennetix.model.assaysheet.AssaySheet;
import com.zennetix.model.assaysheet.ExceptionIndicator;
import com.zennetix.model.assaysheet.ExceptionItem;
import com.zennetix.model.assaysheet.ExceptionMenuItem;
import com.zennetix.model.assaysheet.NExceptionIndicator;
import com.zennetix.model.response.UnscrambleDetailResponse;
import com.zennetix.ui.BaseFragment;
import com.zennetix.ui.adapter.AssaysheetIndicatorMenuAdapter;
import com.zennetix.ui.adapter.NExceptionIndicatorAdapter;
import com.zennetix.utils.UIUtils;

import external.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AssaysheetExceptionDetailFragment extends BaseFragment implements
		OnClickListener {
	private View layout_shareAndFeedback;
	private View actionbar;
	private TextView tv_title;
	private PopupWindow leftMenu;
	private View view_feedbackRedCircle;

	private ExpandableStickyListHeadersListView lv_exceptionList;
	private ListView lv_menuList;

	/**
	 * Holds only detail rows; the header rows live separately in headerData, keyed by indicator
	 * index, and both go to the adapter.
	 */
	private List<ExceptionItem> exceptionData = new ArrayList<ExceptionItem>();
	/**
	 * Each indicator contributes one Top entry, then its sections as Center entries with the last
	 * one marked Bottom.
	 */
	private List<ExceptionMenuItem> leftMenuData = new ArrayList<ExceptionMenuItem>();

	private List<NExceptionIndicator> exceptionIndicatorList;
	private String categoryName;
	private AssaySheet assaysheet;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_assaysheet_exception_detail, null);
		layout_shareAndFeedback = view.findViewById(R.id.layout_shareAndFeedback);
		actionbar = view.findViewById(R.id.actionbar);
		tv_title = (TextView) view.findViewById(R.id.actionbar_title);

		view.findViewById(R.id.btn_back).setOnClickListener(this);
		view.findViewById(R.id.btn_share).setOnClickListener(this);
		view.findViewById(R.id.btn_meesage).setOnClickListener(this);
		view.findViewById(R.id.btn_leftMenu).setOnClickListener(this);

		view_feedbackRedCircle = view.findViewById(R.id.view_feedbackRedCircle);

		lv_exceptionList = (ExpandableStickyListHeadersListView) view
				.findViewById(R.id.lv_exceptionList);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Index of the last detail row added to exceptionData, so the next row lands at
		// lastNormalPosition + 1. For example, indicator 0 with an introduction and a cause fills
		// rows 0 and 1, and indicator 1's Top entry then points at 2.
		int lastNormalPosition = -1;
		int selectPosition = 0;// 当前选中的位置
		Bundle bundle = getArguments();
		exceptionIndicatorList = ((UnscrambleDetailResponse) bundle
				.getSerializable("exceptionIndicators"))
				.getExceptionIndicatorList();
		assaysheet = (AssaySheet) bundle.getSerializable("sheet");
		categoryName = assaysheet.getCategoryName();
		tv_title.setText(bundle.getString("title"));
		// A sheet id of 0 hides the share and feedback controls.
		if(assaysheet.getAssaySheetId() == 0){
			layout_shareAndFeedback.setVisibility(View.GONE);
		}
		// With no indicators the method returns before any adapter is set, leaving both the list
		// and the menu data empty.
		if (exceptionIndicatorList == null) {
			return;
		}
		// clickPosition picks an indicator and btnType picks its section, 1 to 4 in the order
		// built below. If that section is empty, selectPosition stays 0.
		int clickPosition = bundle.getInt("position");
		int btnType = bundle.getInt("btnType");
		// 存放组头数据
		HashMap<Long, ExceptionItem> headerData = new HashMap<Long, ExceptionItem>();

		for (int j = 0; j < exceptionIndicatorList.size(); j++) {
			// 化验单指标模型 ,多个指标项
			NExceptionIndicator indicator = exceptionIndicatorList.get(j);
			// 指标头模型，一个指标一项
			ExceptionItem itemIndicator = new ExceptionItem();
			itemIndicator.viewType = ExceptionItem.ViewType.ExceptionName;
			itemIndicator.headerName = indicator.title
					+ ExceptionIndicator.getStatusName(indicator.status);
			itemIndicator.status = indicator.status;
			itemIndicator.index = j;
			headerData.put(itemIndicator.index, itemIndicator);
			// 左侧菜单列表
			ExceptionMenuItem menuItemIndicator = new ExceptionMenuItem();
			menuItemIndicator.viewType = ExceptionMenuItem.ViewType.Top;
			menuItemIndicator.itemName = indicator.title;
			// Points at the row the indicator's first detail will take. If the indicator has no
			// details, that is the next indicator's first row.
			menuItemIndicator.position = lastNormalPosition + 1;
			leftMenuData.add(menuItemIndicator);
			// 多个指标项的菜单，用作中间栏的分类
			List<ExceptionMenuItem> tmp = new ArrayList<ExceptionMenuItem>();

			if (!TextUtils.isEmpty(indicator.introduction)) {
				ExceptionItem detailItem = new ExceptionItem();
				detailItem.viewType = ExceptionItem.ViewType.ExceptionDetail;
				detailItem.itemDetail = indicator.introduction;
				detailItem.itemName = "指标简介";
				detailItem.index = j;
				exceptionData.add(detailItem);

				ExceptionMenuItem menuItem = new ExceptionMenuItem();
				menuItem.itemName = detailItem.itemName;
				tmp.add(menuItem);
				// The selected index is the value the row is about to receive, taken before the
				// increment.
				if (j == clickPosition && btnType == 1) {
					selectPosition = lastNormalPosition + 1;
				}
				lastNormalPosition++;
				menuItem.position = lastNormalPosition;
			}
			if (!TextUtils.isEmpty(indicator.unusual_circumstances)) {
				ExceptionItem detailItem = new ExceptionItem();
				detailItem.viewType = ExceptionItem.ViewType.ExceptionDetail;
				detailItem.itemDetail = indicator.unusual_circumstances;
				detailItem.itemName = "异常原因";
				detailItem.index = j;
				exceptionData.add(detailItem);

				ExceptionMenuItem menuItem = new ExceptionMenuItem();
				menuItem.itemName = detailItem.itemName;
				tmp.add(menuItem);
				if (j == clickPosition && btnType == 2) {
					selectPosition = lastNormalPosition + 1;
				}
				lastNormalPosition++;
				menuItem.position = lastNormalPosition;
			}
			if (!TextUtils.isEmpty(indicator.conservation_focus)) {
				ExceptionItem detailItem = new ExceptionItem();
				detailItem.viewType = ExceptionItem.ViewType.ExceptionDetail;
				detailItem.itemDetail = indicator.conservation_focus;
				detailItem.itemName = "养护重点";
				detailItem.index = j;
				exceptionData.add(detailItem);

				ExceptionMenuItem menuItem = new ExceptionMenuItem();
				menuItem.itemName = detailItem.itemName;
				tmp.add(menuItem);
				if (j == clickPosition && btnType == 3) {
					selectPosition = lastNormalPosition + 1;
				}
				lastNormalPosition++;
				menuItem.position = lastNormalPosition;
			}
			if (!TextUtils.isEmpty(indicator.focus_of_observation)) {
				ExceptionItem detailItem = new ExceptionItem();
				detailItem.viewType = ExceptionItem.ViewType.ExceptionDetail;
				detailItem.itemName = "观察重点";
				detailItem.index = j;
				detailItem.itemDetail = indicator.focus_of_observation;
				exceptionData.add(detailItem);

				ExceptionMenuItem menuItem = new ExceptionMenuItem();
				menuItem.itemName = detailItem.itemName;
				tmp.add(menuItem);
				if (j == clickPosition && btnType == 4) {
					selectPosition = lastNormalPosition + 1;
				}
				lastNormalPosition++;
				menuItem.position = lastNormalPosition;
			}

			// 添加菜单数据
			if (tmp.size() != 0) {
				for (int i = 0; i < tmp.size() - 1; i++) {
					ExceptionMenuItem menuItem = tmp.get(i);
					menuItem.viewType = ExceptionMenuItem.ViewType.Center;
					leftMenuData.add(menuItem);// 中间菜单
				}
				ExceptionMenuItem menuItem = tmp.get(tmp.size() - 1);
				menuItem.viewType = ExceptionMenuItem.ViewType.Bottom;
				leftMenuData.add(menuItem);// 底部菜单
			}

		}
		lv_exceptionList.setAdapter(new NExceptionIndicatorAdapter(
				getAttachActivity(), exceptionData, headerData));
		// The disclaimer footer sits after every detail row, so menu positions never reach it.
		lv_exceptionList.addFooterView(createFooterView());
		final int selectedPosition = selectPosition;
		// The selection is applied on the main looper about 150 ms later, after this method has
		// returned. An interrupted sleep is only logged and the post still happens.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(150);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						lv_exceptionList.setSelection(selectedPosition);
					}
				});
			}
		}).start();

	}

	private View createFooterView() {
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		TextView footer = new TextView(getAttachActivity());
		footer.setLayoutParams(layoutParams);
		footer.setGravity(Gravity.CENTER);
		// 10 dp converted to pixels, used as padding on all four sides.
		int padding10 = (int) UIUtils.dp2px(10);
		footer.setPadding(padding10, padding10, padding10, padding10);
		footer.setText("本次解读仅供参考，具体情况请结合临床，咨询医师。");
		footer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		footer.setBackgroundResource(R.color.backgroud);
		footer.setTextColor(getResources().getColor(R.color.gray));
		return footer;
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.btn_back) {
			backPressed();
		} else if (vId == R.id.btn_share) {
			// The controller is told about the share by sheet id before the share dialog opens.
			AssaySheetController.getInstance().shareSheet(String.valueOf(assaysheet.getAssaySheetId()));
			UmengManager umengManager = new UmengManager(getAttachActivity());
			// Fixed fallback used when the sheet carries no code id of its own.
			String codeid = "e30a0bc7c7ad36fc18ea0cf8ae8ee7a6";
			if(!TextUtils.isEmpty(assaysheet.getCodeId())){
				codeid = assaysheet.getCodeId();
			}
			// The shared link is the routine blood test detail endpoint with the code id appended
			// as a query parameter.
			String urls = API.getRoutineBloodTestDetail()+"?codeid="+codeid;
			umengManager.sheetShareToPlatform("示例应用", categoryName + "化验单解读报告",urls);
		} else if (vId == R.id.btn_meesage) {
			AssaysheetFeedbackFragment assaysheetFeedbackFragment = new AssaysheetFeedbackFragment();
			Bundle bundle = new Bundle();
			// The feedback fragment receives only the sheet id.
			bundle.putInt("sid", assaysheet.getAssaySheetId());
			assaysheetFeedbackFragment.setArguments(bundle);
			controller.pushFragment(assaysheetFeedbackFragment);
		} else if (vId == R.id.btn_leftMenu) {
			showLeftMenu();
		}

	}

	private void showLeftMenu() {
		// The popup is built on first use and reused afterwards. By then onActivityCreated has
		// filled leftMenuData, so the adapter sees the complete menu.
		if (leftMenu == null) {
			View view = LayoutInflater.from(getAttachActivity()).inflate(
					R.layout.menu_assaysheet_exception_list_left, null);
			leftMenu = new PopupWindow(view, (int) UIUtils.dp2px(210),
					ViewGroup.LayoutParams.MATCH_PARENT);
			lv_menuList = (ListView) view.findViewById(R.id.lv_menuList);
			leftMenu.setFocusable(true); // 设置弹出窗体可点击
			leftMenu.setTouchable(true); // 设置popupwindow可点击
			leftMenu.setOutsideTouchable(true); // 设置popupwindow外部可点击
			// A non-null background lets touches outside dismiss the popup on older platform
			// versions.
			leftMenu.setBackgroundDrawable(new BitmapDrawable());
			leftMenu.setAnimationStyle(R.style.rightInLeftOutAnimation);// 动画
			lv_menuList
					.setAdapter(new AssaysheetIndicatorMenuAdapter(
							getAttachActivity(), leftMenuData));
			lv_menuList.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					leftMenu.dismiss();
					// Each menu entry's position is a detail-row index, so the main list jumps
					// straight to that section.
					lv_exceptionList.setSelection(leftMenuData.get(position).position);
				}
			});
		}
		leftMenu.showAsDropDown(actionbar);
	}

	@Override
	public void onBackPressed() {
		backPressed();
	}

	/**
	 * An open menu consumes the back press; otherwise it goes to the activity.
	 */
	private void backPressed() {
		if (leftMenu != null && leftMenu.isShowing()) {
			leftMenu.dismiss();
			return;
		}
		getAttachActivity().onBackPressed();
	}
}
