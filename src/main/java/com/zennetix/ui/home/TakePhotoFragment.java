/*
 * Builds a home screen with a photo-upload entry, a queue shortcut, a paper-report entry and three
 * content rows, and routes taps on each to a camera, web page or other screen. When the activity
 * is ready it asks FindHealthManager for home categories. On success the list is cached and its
 * first entries fill rows two to four. On failure the cached list is used instead. The
 * urlSecond/urlThird/urlFourth and infoSecond/infoThird/infoFourth fields are shared between the
 * load callbacks and onClick, so a tap uses whatever the latest load left there. A Timer replays a
 * ring animation every four seconds until the view is destroyed.
 */
package com.zennetix.ui.home;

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
import com.zennetix.ui.assaysheet.AllSheetFragment;
import com.zennetix.ui.find.FindWebViewActivity;
import com.zennetix.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TakePhotoFragment extends BaseFragment implements View.OnClickListener {

    // 相机
    private View ll_takePhoto;//照片化验单拍照，拍照上传功能

    // 护嘎神器无队不等
    private LinearLayout ll_noqueue_nowait;

    // 结果解读部分
    private LinearLayout ll_first;//化验结单，即我的纸质报告
    private LinearLayout ll_second;//就医指南
    private LinearLayout ll_third;//颈椎健康评测
    private LinearLayout ll_fourth;//常规血项目解读

    private ImageView iv_second_icon;//科普信息左侧小图标
    private ImageView iv_third_icon;//自我测评左侧小图标
    private ImageView iv_fourth_icon;//结果解读左侧小图标

    private TextView tv_second_title;//科普信息名称
    private TextView tv_second_summary;//科普信息简介
    private TextView tv_third_title;//自我测评名称
    private TextView tv_third_summary;//自我测评简介
    private TextView tv_fourth_title;//结果解读名称
    private TextView tv_fourth_summary;//结果解读简介


    /**
     * Latest category list; replaced wholesale on each successful load or cache read, and may
     * become null if the cache read returns null.
     */
    private List<HomeCategoryInfo> categories = new ArrayList<HomeCategoryInfo>();
    private FindHealthManager findHealthManager = FindHealthManager.getInstance();

    /**
     * Host activity stored at attach time; used to build intents and read string resources in
     * onClick and whereToJump.
     */
    private Context findContext;

    /**
     * Static ring image; it is hidden while the animated copy below plays and shown again when the
     * animation ends.
     */
    private ImageView btn_circleStroke;
    private ImageView iv_circleStroke;

    private DisplayImageOptions imageOptions;

    /**
     * Created in onActivityCreated and cancelled in onDestroyView; its task restarts the ring
     * animation.
     */
    private Timer timer;

    /**
     * Loaded once and reused, so a recreated view keeps the same Animation instance and listener.
     */
    private Animation operatingAnim;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        findContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so the returned view is not attached here; the fragment
        // machinery adds it to the container.
        View view = inflater.inflate(R.layout.fragment_take_photo, null);

        btn_circleStroke = (ImageView) view.findViewById(R.id.btn_circleStroke);
        iv_circleStroke = (ImageView) view.findViewById(R.id.iv_circleStroke);

        //actionBar右边按钮
        View btnRight = view.findViewById(R.id.actionbar_right);
        btnRight.setOnClickListener(this);

        initView(view);
        // initView must run first, because registerListener dereferences the views it looks up.
        registerListener();

        // Records an analytics event each time the view is created, not once per fragment
        // instance.
        MobclickAgent.onEvent(getAttachActivity(), "phyd");

        if (operatingAnim == null) {
            operatingAnim = AnimationUtils.loadAnimation(getAttachActivity(), R.anim.circle_stroke);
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

        // Loading starts only after the views exist, because both LoadCategoryTask callbacks write
        // into the row views.
        findHealthManager.loadHomeCategory(new LoadCategoryTask());

        // Set before the first start, so even the first run swaps the static ring out and the
        // animated ring in, then back on end.
        operatingAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                iv_circleStroke.setVisibility(View.VISIBLE);
                btn_circleStroke.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iv_circleStroke.setVisibility(View.GONE);
                btn_circleStroke.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // A linear interpolator makes the ring turn at constant speed instead of easing in and
        // out.
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        iv_circleStroke.startAnimation(operatingAnim);

        timer = new Timer();
        // First run after 4000 ms, then every 4000 ms; each run posts to the UI thread because
        // views may only be touched there.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                getAttachActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iv_circleStroke.startAnimation(operatingAnim);
                    }
                });
            }
        }, 4000, 4000);
    }

    /**
     * Only looks up views; text and icons are filled later by the showSecond/showThird/showFourth
     * methods once categories arrive.
     */
    private void initView(View view) {

        ll_takePhoto = view.findViewById(R.id.ll_takePhoto);
        ll_noqueue_nowait = (LinearLayout) view.findViewById(R.id.ll_noqueue_nowait);
        ll_first = (LinearLayout) view.findViewById(R.id.ll_first);
        ll_second = (LinearLayout) view.findViewById(R.id.ll_second);
        ll_third = (LinearLayout) view.findViewById(R.id.ll_third);
        ll_fourth = (LinearLayout) view.findViewById(R.id.ll_fourth);

        iv_second_icon = (ImageView) view.findViewById(R.id.iv_second_icon);
        iv_third_icon = (ImageView) view.findViewById(R.id.iv_third_icon);
        iv_fourth_icon = (ImageView) view.findViewById(R.id.iv_fourth_icon);

        tv_second_title = (TextView) view.findViewById(R.id.tv_second_title);
        tv_second_summary = (TextView) view.findViewById(R.id.tv_second_summary);
        tv_third_title = (TextView) view.findViewById(R.id.tv_third_title);
        tv_third_summary = (TextView) view.findViewById(R.id.tv_third_summary);
        tv_fourth_title = (TextView) view.findViewById(R.id.tv_fourth_title);
        tv_fourth_summary = (TextView) view.findViewById(R.id.tv_fourth_summary);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Cancelling stops further scheduled restarts of the animation on the views being
            // destroyed; any exception is only printed.
            if(timer != null) timer.cancel();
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
    public void onClick(View view) {

        switch (view.getId()) {
            // Opens the same address as the second row, so a URL received from the server for that
            // row also changes this button's target.
            case R.id.actionbar_right://额外的跳转到第二个地址
                Intent intentSecond = new Intent(findContext, FindWebViewActivity.class);
                Bundle bundleSecond = new Bundle();
                bundleSecond.putString("whereFrom", "TakePhotoFragment_Second");
                bundleSecond.putString("url", urlSecond);
                intentSecond.putExtras(bundleSecond);
                startActivity(intentSecond);

                break;

            case R.id.ll_takePhoto://照相上传

                Intent intent = new Intent(getAttachActivity(), CameraActivity.class);
                // Opens the camera screen with request code 1.
                startActivityForResult(intent, 1);

                MobclickAgent.onEvent(getAttachActivity(), "phyd_phyd");
                break;

            case R.id.ll_noqueue_nowait://取号无需排队
                Intent intentNoWait = new Intent(findContext, FindWebViewActivity.class);
                Bundle bundleNoWait = new Bundle();
                bundleNoWait.putString("whereFrom", "TakePhotoFragment_NoQueueNoWait");
                // Builds the target from API.articleDetail() with a fixed aid=15 query,
                // independent of loaded categories.
                bundleNoWait.putString("url", API.articleDetail() + "?aid=15");
                intentNoWait.putExtras(bundleNoWait);
                startActivity(intentNoWait);
                break;

            case R.id.ll_first://化验结单，即我的纸质报告
                controller.pushFragment(new AllSheetFragment());
                break;

            case R.id.ll_second://就医指南
                // With no loaded category yet, a fallback is built from string resources and the
                // current urlSecond; whereToJump still navigates only if that info carries a
                // controller class name.
                if (infoSecond == null) {
                    infoSecond = new HomeCategoryInfo();
                    infoSecond.title = findContext.getString(R.string.home_second_title);
                    infoSecond.desc = findContext.getString(R.string.home_second_summary);
                    infoSecond.url = urlSecond;
                }
                whereToJump(infoSecond);

                break;

            case R.id.ll_third://颈椎健康自我测评
                if (infoThird == null) {
                    infoThird = new HomeCategoryInfo();
                    infoThird.title = findContext.getString(R.string.home_third_title);
                    infoThird.desc = findContext.getString(R.string.home_third_summary);
                    infoThird.url = urlThird;
                }
                whereToJump(infoThird);
                break;

            case R.id.ll_fourth://常规血项目结果解读
                if (infoFourth == null) {
                    infoFourth = new HomeCategoryInfo();
                    infoFourth.title = findContext.getString(R.string.home_fourth_title);
                    infoFourth.desc = findContext.getString(R.string.home_fourth_summary);
                    infoFourth.url = urlFourth;
                }
                whereToJump(infoFourth);
                break;

            default:
                break;
        }


    }

    /**
     * Null until a load fills them or the first tap builds a fallback; once set, onClick reuses
     * them instead of rebuilding.
     */
    HomeCategoryInfo infoSecond;
    HomeCategoryInfo infoThird;
    HomeCategoryInfo infoFourth;

    /**
     * Default targets built from API.DOMAIN; each show method replaces its URL only when the
     * loaded entry has a non-empty one.
     */
    private String urlSecond = API.DOMAIN + "apiv1_article/detail" + "?aid=8";
    private String urlThird = API.DOMAIN + "apiv1_review" + "?aid=1&c=0";
    private String urlFourth = API.DOMAIN + "apiv1_article/detail" + "?aid=7";


    /**
     * Each field falls back on its own. For example, an entry with an empty head_img and title "X"
     * shows the default drawable, the title "X" and, if desc is empty, the resource summary.
     */
    private void showSecond(HomeCategoryInfo info) {

        if (!TextUtils.isEmpty(info.head_img)) {
            MainApplication.getImageLoader().displayImage(info.head_img, iv_second_icon, imageOptions);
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
            // An empty url leaves the previous value, so the default or the last loaded address
            // stays in use.
            urlSecond = info.url;
        }
    }

    /**
     * Same fallback rules as showSecond, applied to the third row with its own drawable and
     * strings.
     */
    private void showThird(HomeCategoryInfo info) {
        if (!TextUtils.isEmpty(info.head_img)) {
            MainApplication.getImageLoader().displayImage(info.head_img, iv_third_icon, imageOptions);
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
     * Same fallback rules as showSecond, applied to the fourth row with its own drawable and
     * strings.
     */
    private void showFourth(HomeCategoryInfo info) {

        if (!TextUtils.isEmpty(info.head_img)) {
            MainApplication.getImageLoader().displayImage(info.head_img, iv_fourth_icon, imageOptions);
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
     * Callback passed to FindHealthManager.loadHomeCategory; one of its two methods receives the
     * result.
     */
    class LoadCategoryTask extends Task<List<HomeCategoryInfo>> {

        @Override
        public void onTaskSuccess(List<HomeCategoryInfo> homeCategoryInfo) {

            // An empty result changes nothing: rows keep their current content and the cache is
            // not overwritten.
            if (homeCategoryInfo.size() > 0) {//必须把原先的先清了，才能加新的
                if (categories == null) categories = new ArrayList<HomeCategoryInfo>();
                categories.clear();
                categories.addAll(homeCategoryInfo);

                // Saved so that a later failed load can fall back to this list through
                // readHomeCategorys.
                findHealthManager.saveHomeCategorys(homeCategoryInfo);

                // A list of one, two or three or more entries updates up to three rows. Rows past the
                // list's length keep their earlier content.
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
        public void onTaskFaild(int errorCode, String reason) {
            super.onTaskFaild(errorCode, reason);

            if (categories != null) categories.clear();
            // The cached list is used only when it has at least three entries. For example, a
            // cache of two entries leaves all three rows as they were, unlike the success path,
            // which would fill two rows.
            categories = findHealthManager.readHomeCategorys();//读取本地存储

            // Returning here also leaves infoSecond, infoThird and infoFourth as they were.
            if (categories == null || categories.size() < 3) return;

            infoSecond = categories.get(0);
            infoThird = categories.get(1);
            infoFourth = categories.get(2);

            showSecond(infoSecond);
            showThird(infoThird);
            showFourth(infoFourth);

        }
    }

    /**
     * 根据 controller 类名进行页面跳转
     */
    private void whereToJump(HomeCategoryInfo info) {
        try {
            if (!TextUtils.isEmpty(info.controller)) {
                // Loads the class without running its static initializers, using this fragment's
                // class loader; an unknown name ends in the ClassNotFoundException handler.
                Class<?> classController = Class.forName(info.controller, false, TakePhotoFragment.class.getClassLoader());
                try {
                    // Activity subclasses are started with extras. Support-library Fragment
                    // subclasses are pushed instead. Any other class is ignored.
                    if (Activity.class.isAssignableFrom(classController)) {
                        Intent intent = new Intent(findContext, classController);
                        Bundle bundle = new Bundle();

                        // Only an exact match of the title against this literal gets the Third
                        // tag; every other activity target, including the second row's, is tagged
                        // Fourth.
                        if ("颈椎健康评测".equals(info.title)) {
                            bundle.putString("whereFrom", "TakePhotoFragment_Third");
                        } else {
                            bundle.putString("whereFrom", "TakePhotoFragment_Fourth");
                        }

                        // Passes the whole entry as a Serializable extra beside its url, so the
                        // target screen can read either.
                        bundle.putSerializable("entity", info);

                        bundle.putString("url", info.url);

                        intent.putExtras(bundle);

                        startActivity(intent);
                    } else if (Fragment.class.isAssignableFrom(classController)) {
                        // Needs an accessible no-argument constructor; otherwise the exceptions
                        // below are printed and nothing is shown.
                        Fragment anchorFragment = (Fragment) classController.newInstance();
                        controller.pushFragment(anchorFragment);
                    }
                } catch (java.lang.InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
