/*
 * Builds a home screen fragment that pulses a ring animation around a take-photo button and shows
 * up to three configurable content tiles. onCreateView inflates and wires the views, then
 * onActivityCreated requests home categories through FindHealthManager and starts the animation,
 * repeating it every four seconds from a Timer that onDestroyView cancels. LoadCategoryTask fills
 * infoSecond, infoThird and infoFourth from the loaded list, or from the saved copy on failure,
 * and the show methods render each tile and may replace its default URL. onClick opens the camera,
 * a report fragment or a web page, or hands a tile's info to whereToJump, which starts an Activity
 * or pushes a Fragment named by the info's controller class.
 */
package com.zennetix.ui.takephoto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zennetix.MainApplication;
import com.zennetix.R;
import com.zennetix.camera.CameraActivity;
import com.zennetix.controller.API;
import com.zennetix.controller.FindHealthManager;
import com.zennetix.controller.Task;
import com.zennetix.model.HomeCategoryInfo;
import com.zennetix.ui.BaseFragment;
import com.zennetix.ui.assaysheet.AllReportFragment;
import com.zennetix.ui.find.FindWebViewActivity;
import com.zennetix.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for every wired view, including the action bar button, and
 * dispatches by view id in onClick.
 */
public class TakePhotoFragment extends BaseFragment implements View.OnClickListener {

	private View ll_takePhoto;
	private LinearLayout ll_noqueue_nowait, ll_first, ll_second, ll_third,
			ll_fourth;

	private ImageView btn_circleStroke;// 按钮
	private ImageView iv_circleStroke;// 动画
	private Animation operatingAnim;// 动画对象
	private Timer timer;// 定时器。定时启动动画

	// 发现健康的内容区域
	private ImageView iv_second_icon, iv_third_icon, iv_fourth_icon;
	private TextView tv_second_title, tv_second_summary, tv_third_title,
			tv_third_summary, tv_fourth_title, tv_fourth_summary;
	private DisplayImageOptions imageOptions;

	/**
	 * Holds the last list applied to the tiles; on load failure it is replaced wholesale by the
	 * saved copy, which may be null.
	 */
	private List<HomeCategoryInfo> categories = new ArrayList<HomeCategoryInfo>();
	private FindHealthManager findHealthManager = FindHealthManager
			.getInstance();

	/**
	 * Tile data for the three tiles; each stays null until loading fills it or a click builds a
	 * fallback from string resources and the matching URL field.
	 */
	HomeCategoryInfo infoSecond = null;
	HomeCategoryInfo infoThird = null;
	HomeCategoryInfo infoFourth = null;

	/**
	 * Default target URLs; urlSecond is also opened by the action bar button, and each show method
	 * overwrites its field when the loaded info has a non-empty url.
	 */
	private String urlSecond = "http://newapi.app.example/apiv1_article/detail?aid=8";
	private String urlThird = "http://newapi.app.example/apiv1_review?aid=1&c=0";
	private String urlFourth = "http://newapi.app.example/apiv1_article/detail?aid=7";
	/**
	 * Set in onAttach and used in onClick and whereToJump to build intents and read string
	 * resources.
	 */
	private Context findContext;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		findContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout root gets no layout params from the
		// container.
		View view = inflater.inflate(R.layout.fragment_take_photo, null);
		// 动画
		btn_circleStroke = (ImageView) view.findViewById(R.id.btn_circleStroke);
		iv_circleStroke = (ImageView) view.findViewById(R.id.iv_circleStroke);

		// The action bar button lives in this layout and goes through the same onClick switch as
		// the tiles.
		view.findViewById(R.id.actionbar_right).setOnClickListener(this);
		// 初始化view
		initView(view);
		// 初始化监听器
		registerListener();

		MobclickAgent.onEvent(getActivity(), "phyd");

		// 定义动画
		if (operatingAnim == null) {
			operatingAnim = AnimationUtils.loadAnimation(getActivity(),
					R.anim.circle_stroke);
		}

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.app_name);
		hideTitleBackButton();
		imageOptions = UIUtils.createDisplayImageOptions();
		// Results are delivered to LoadCategoryTask, which fills the tiles; the views must already
		// exist, as they do after onCreateView.
		findHealthManager.loadHomeCategory(new LoadCategoryTask());

		// Swaps the animated ring and the static button so only one of them is visible while the
		// animation runs.
		operatingAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				iv_circleStroke.setVisibility(View.VISIBLE);
				btn_circleStroke.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				iv_circleStroke.setVisibility(View.GONE);
				btn_circleStroke.setVisibility(View.VISIBLE);

			}
		});
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		iv_circleStroke.startAnimation(operatingAnim);

		// The first repeat fires after 4000 ms and then every 4000 ms; TimerTask runs on a
		// background thread, so the animation restart is posted to the UI thread.
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						iv_circleStroke.startAnimation(operatingAnim);
					}
				});
			}
		}, 4 * 1000L, 4 * 1000L);

	}

	private void initView(View view) {
		ll_takePhoto = (View) view.findViewById(R.id.ll_takePhoto);
		ll_noqueue_nowait = (LinearLayout) view
				.findViewById(R.id.ll_noqueue_nowait);

		// 发现健康的内容栏
		ll_first = (LinearLayout) view.findViewById(R.id.ll_first);
		ll_second = (LinearLayout) view.findViewById(R.id.ll_second);
		ll_third = (LinearLayout) view.findViewById(R.id.ll_third);
		ll_fourth = (LinearLayout) view.findViewById(R.id.ll_fourth);

		iv_second_icon = (ImageView) view.findViewById(R.id.iv_second_icon);
		iv_third_icon = (ImageView) view.findViewById(R.id.iv_third_icon);
		iv_fourth_icon = (ImageView) view.findViewById(R.id.iv_fourth_icon);
		tv_second_title = (TextView) view.findViewById(R.id.tv_second_title);
		tv_second_summary = (TextView) view
				.findViewById(R.id.tv_second_summary);
		tv_third_title = (TextView) view.findViewById(R.id.tv_third_title);
		tv_third_summary = (TextView) view.findViewById(R.id.tv_third_summary);
		tv_fourth_title = (TextView) view.findViewById(R.id.tv_fourth_title);
		tv_fourth_summary = (TextView) view
				.findViewById(R.id.tv_fourth_summary);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			// Stops further animation restarts once the views are torn down.
			if (timer != null) {
				timer.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void registerListener() {
		ll_takePhoto.setOnClickListener(this);
		ll_noqueue_nowait.setOnClickListener(this);

		ll_first.setOnClickListener(this);
		ll_second.setOnClickListener(this);
		ll_third.setOnClickListener(this);
		ll_fourth.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Starts the camera for a result with request code 1 and logs an analytics event.
		case R.id.ll_takePhoto:
			Intent intent = new Intent(getActivity(), CameraActivity.class);
			startActivityForResult(intent, 1);

			MobclickAgent.onEvent(getActivity(), "phyd_phyd");
			break;
		case R.id.ll_first:
			controller.pushFragment(new AllReportFragment());
			break;
		// Opens whatever urlSecond currently holds, tagged as coming from the second tile, so it
		// follows a URL loaded by showSecond.
		case R.id.actionbar_right:

			Intent intentSecond = new Intent(findContext,
					FindWebViewActivity.class);
			Bundle bundleSecond = new Bundle();
			bundleSecond.putString("whereFrom", "TakePhotoFragment_Second");
			bundleSecond.putString("url", urlSecond);
			intentSecond.putExtras(bundleSecond);
			startActivity(intentSecond);
			break;
		case R.id.ll_noqueue_nowait:
			Intent intentNoWait = new Intent(findContext,
					FindWebViewActivity.class);
			Bundle bundleNoWait = new Bundle();
			bundleNoWait
					.putString("whereFrom", "TakePhotoFragment_NoQueueNoWait");
			// Builds the URL from API.articleDetail() plus a fixed article id query parameter.
			bundleNoWait.putString("url", API.articleDetail() + "?aid=15");
			intentNoWait.putExtras(bundleNoWait);
			startActivity(intentNoWait);
			break;
		case R.id.ll_second:
			// When loading has not supplied this tile, a fallback info is built once from resource
			// strings and the current urlSecond and then kept for later clicks.
			if (infoSecond == null) {
				infoSecond = new HomeCategoryInfo();
				infoSecond.title = findContext
						.getString(R.string.home_second_title);
				infoSecond.desc = findContext
						.getString(R.string.home_second_summary);
				infoSecond.url = urlSecond;
			}
			whereToJump(infoSecond);
			break;
		case R.id.ll_third:
			if (infoThird == null) {
				infoThird = new HomeCategoryInfo();
				infoThird.title = findContext
						.getString(R.string.home_third_title);
				infoThird.desc = findContext
						.getString(R.string.home_third_summary);
				infoThird.url = urlThird;
			}
			whereToJump(infoThird);
			break;
		case R.id.ll_fourth:
			if (infoFourth == null) {
				infoFourth = new HomeCategoryInfo();
				infoFourth.title = findContext
						.getString(R.string.home_fourth_title);
				infoFourth.desc = findContext
						.getString(R.string.home_fourth_summary);
				infoFourth.url = urlFourth;
			}
			whereToJump(infoFourth);
			break;

		default:
			break;
		}
	}

	/**
	 * Each field falls back on its own: an empty image uses a bundled drawable, an empty title or
	 * description uses the resource string, and an empty url keeps the previous urlSecond.
	 */
	private void showSecond(HomeCategoryInfo info) {
		if (!TextUtils.isEmpty(info.head_img)) {
			MainApplication.getImageLoader().displayImage(info.head_img,
					iv_second_icon, imageOptions);
		} else {
			iv_second_icon.setImageResource(R.drawable.home_help);
		}

		if (!TextUtils.isEmpty(info.title)) {
			tv_second_title.setText(info.title);
		} else {
			tv_second_title.setText(R.string.home_second_title);
		}
		if (!TextUtils.isEmpty(info.desc)) {
			tv_second_summary.setText(info.desc);
		} else {
			tv_second_summary.setText(R.string.home_second_summary);
		}
		if (!TextUtils.isEmpty(info.url)) {
			urlSecond = info.url;
		}
	}

	/**
	 * Same fallback rules as showSecond, using this tile's drawable, strings and urlThird.
	 */
	private void showThird(HomeCategoryInfo info) {
		if (!TextUtils.isEmpty(info.head_img)) {
			MainApplication.getImageLoader().displayImage(info.head_img,
					iv_third_icon, imageOptions);
		} else {
			iv_third_icon.setImageResource(R.drawable.home_evaluation);
		}

		if (!TextUtils.isEmpty(info.title)) {
			tv_third_title.setText(info.title);
		} else {
			tv_third_title.setText(R.string.home_third_title);
		}
		if (!TextUtils.isEmpty(info.desc)) {
			tv_third_summary.setText(info.desc);
		} else {
			tv_third_summary.setText(R.string.home_third_summary);
		}
		if (!TextUtils.isEmpty(info.url)) {
			urlThird = info.url;
		}
	}

	/**
	 * Same fallback rules as showSecond, using this tile's drawable, strings and urlFourth.
	 */
	private void showFourth(HomeCategoryInfo info) {
		if (!TextUtils.isEmpty(info.head_img)) {
			MainApplication.getImageLoader().displayImage(info.head_img,
					iv_fourth_icon, imageOptions);
		} else {
			iv_fourth_icon.setImageResource(R.drawable.home_read_routine_blood);
		}

		if (!TextUtils.isEmpty(info.title)) {
			tv_fourth_title.setText(info.title);
		} else {
			tv_fourth_title.setText(R.string.home_fourth_title);
		}
		if (!TextUtils.isEmpty(info.desc)) {
			tv_fourth_summary.setText(info.desc);
		} else {
			tv_fourth_summary.setText(R.string.home_fourth_summary);
		}
		if (!TextUtils.isEmpty(info.url)) {
			urlFourth = info.url;
		}
	}

	/**
	 * Loads info.controller by name without initializing the class. An Activity subclass is
	 * started with the info, its url and a whereFrom tag, while a Fragment subclass is created
	 * through its no-argument constructor and pushed. An empty controller, an unknown class name
	 * or a failed instantiation leads to no navigation, with only a stack trace printed, and a
	 * class of neither kind is ignored.
	 */
	private void whereToJump(HomeCategoryInfo info) {
		try {
			if (!TextUtils.isEmpty(info.controller)) {
				@SuppressWarnings("rawtypes")
				Class clazz = Class.forName(info.controller, false,
						getClass().getClassLoader());
				try {
					if (Activity.class.isAssignableFrom(clazz)) {
						Intent intent = new Intent(findContext, clazz);
						Bundle bundle = new Bundle();
						// The whereFrom tag depends only on the title: a title equal to this fixed
						// literal gives the Third tag, and any other title, including the second
						// tile's, gives Fourth.
						if ("颈椎健康评测".equals(info.title)) {
							bundle.putString("whereFrom",
									"TakePhotoFragment_Third");
						} else {
							bundle.putString("whereFrom",
									"TakePhotoFragment_Fourth");
						}
						bundle.putSerializable("entity", info);
						bundle.putString("url", info.url);
						intent.putExtras(bundle);
						startActivity(intent);
					} else if (Fragment.class.isAssignableFrom(clazz)) {
						Fragment anchorFragment = (Fragment) clazz
								.newInstance();
						controller.pushFragment(anchorFragment);
					}
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Callback for loadHomeCategory: on success the list is cached and saved, and on failure the
	 * saved list is read back.
	 */
	class LoadCategoryTask extends Task<List<HomeCategoryInfo>> {

		@Override
		public void onTaskSuccess(List<HomeCategoryInfo> homeCategoryInfo) {
			// An empty result leaves the tiles, the default URLs and the saved data untouched.
			if (homeCategoryInfo.size() > 0) {
				if (categories == null) categories = new ArrayList<HomeCategoryInfo>();
				categories.clear();
				categories.addAll(homeCategoryInfo);
				findHealthManager.saveHomeCategorys(homeCategoryInfo);
				// 动态显示当前配置的标签
				if (1 == categories.size()) {
					infoSecond = categories.get(0);
					showSecond(infoSecond);
				} else if (2 == categories.size()) {
					infoSecond = categories.get(0);
					infoThird = categories.get(1);
					showSecond(infoSecond);
					showThird(infoThird);
				} else if (3 <= categories.size()) {
					infoSecond = categories.get(0);
					infoThird = categories.get(1);
					infoFourth = categories.get(2);
					showSecond(infoSecond);
					showThird(infoThird);
					showFourth(infoFourth);
				}
			}
		}

		@Override
		public void onTaskFail(int errorCode, String reason) {
			super.onTaskFail(errorCode, reason);
			if (categories != null) categories.clear();
			categories = findHealthManager.readHomeCategorys();
			// Unlike the success path, the saved list is applied only when it has at least 3
			// entries; with 2 saved items no tile is updated and the defaults remain.
			if (null != categories && categories.size() >= 3) {
				infoSecond = categories.get(0);
				infoThird = categories.get(1);
				infoFourth = categories.get(2);
				showSecond(infoSecond);
				showThird(infoThird);
				showFourth(infoFourth);
			}
		}

	}

}
