package com.zennetix.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.zennetix.Config;
import com.zennetix.MainApplication;
import com.zennetix.R;
import com.zennetix.controller.API;
import com.zennetix.controller.AssaySheetController;
import com.zennetix.controller.ConfigureManager;
import com.zennetix.controller.Controller;
import com.zennetix.controller.MessageManager;
import com.zennetix.controller.PushController;
import com.zennetix.controller.SheetRefreshListener;
import com.zennetix.framework.log.LogPrinter;
import com.zennetix.framework.net.HttpClient;
import com.zennetix.framework.net.HttpRequestListener;
import com.zennetix.framework.net.RequestParams;
import com.zennetix.model.assaysheet.AssaySheet;
import com.zennetix.model.response.CheckUpdateResponse;
import com.zennetix.service.UpgradeService;
import com.zennetix.ui.account.LoginFragment;
import com.zennetix.ui.account.PersonCenterFragment;
import com.zennetix.ui.assaysheet.SheetListFragment;
import com.zennetix.ui.find.FindNewFragment2;
import com.zennetix.ui.home.TakePhotoFragment;
import com.zennetix.utils.UIUtils;
import com.sina.weibo.sdk.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MainActivity extends FragmentActivity implements FragmentManager.OnBackStackChangedListener,
        MessageManager.FeedbackMessageChangedListener, MessageManager.AssaySheetFeedbackListener, SheetRefreshListener {

    public static final int REQUEST_TAKE_PHOTO = 1; // 拍照的请求代码

    /**
     * 上传后ResultCode返回
     */
    public static final int RESULT_UPLOAD = 2;
    public static final int RESULT_NOLOGIN_FAILD = 3; // 未登录每日最多哟5次，登录后可继续上传
    public static final int RESULT_LOGIN_FIALD = 4;

    private static final int TAB_TAKE_PHOTO = 0; // 拍照页面
    private static final int TAB_REPORT = 1; // 我的化验单
    private static final int TAB_PERSON_CENTER = 2; // 个人中心
    private static final int TAB_FIND = 3;

    private Controller controller;
    /**
     * -1 matches no tab, so the first selectTab never returns early and hideLastTab hides nothing.
     */
    private int currentTab = -1;
    private TakePhotoFragment takePhotoFragment;
    private SheetListFragment sheetListFragment;
    private FindNewFragment2 findFragment;
    private PersonCenterFragment personCenterFragment; // 个人中心页面

    // 点击tab后有反馈效果
    private ImageView iv_take_photo;
    private TextView tv_take_photo;

    private ImageView iv_report;
    private TextView tv_report;

    private ImageView iv_account;
    private TextView tv_account;

    private ImageView iv_find;
    private TextView tv_find;

    private View view_personCenterRedCircle;

    private long exitTime = 0; // 点击回退按钮的时间，用于判断是否是重复点击，也可称为上一次点击回退按钮的时间

    private TextView tv_notReadReportCount; // 右上角未读报告数量
    private int unReadCount; // 未读的报告数量

    private AssaySheetController assaySheetController = AssaySheetController.getInstance();
    private static MainActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // 获取屏幕宽高
        WindowManager wm = this.getWindowManager();
        // The screen size is stored globally before selectTab creates the first tab fragment.
        Config.SCREEN_WIDTH = wm.getDefaultDisplay().getWidth();
        Config.SCREEN_HEIGHT = wm.getDefaultDisplay().getHeight();
        iv_take_photo = (ImageView) findViewById(R.id.iv_take_photo);
        tv_take_photo = (TextView) findViewById(R.id.tv_take_photo);
        iv_report = (ImageView) findViewById(R.id.iv_report);
        tv_report = (TextView) findViewById(R.id.tv_report);
        iv_account = (ImageView) findViewById(R.id.iv_account);
        tv_account = (TextView) findViewById(R.id.tv_account);
        iv_find = (ImageView) findViewById(R.id.iv_find);
        tv_find = (TextView) findViewById(R.id.tv_find);
        view_personCenterRedCircle = findViewById(R.id.view_personCenterRedCircle);
        tv_notReadReportCount = (TextView) findViewById(R.id.tv_notReadReportCount);

        // The controller must exist before selectTab, which takes its transaction from it, and
        // before any fragment's onCreate reads it through getController.
        controller = new Controller(this);
        // push
        PushManager.getInstance().initialize(getApplicationContext());
        selectTab(TAB_TAKE_PHOTO); // 默认选中拍照模块
        // 获取消息管理器
        MessageManager messageManager = MessageManager.getMessageManager();
        // 初始化消息管理器
        messageManager.init();
        // 监听消息数量的变化
        messageManager.addFeedbackMessageChangedListener(this);
        messageManager.setAssaySheetFeedbackListener(this);

        checkUpdate();

        // 初始化Push控制器
        PushController.getInstance().initPush();
        //获取模板报告图标等配置信息。
        ConfigureManager.getInstance().getIcons();
        //获取各个化验单状态描述
        ConfigureManager.getInstance().getSheetStatusMsg();

        assaySheetController.addSheetRefreshListener(this);

        // This is set last, so getInstance returns null until onCreate completes; afterwards it
        // refers to the most recently created MainActivity until that one is destroyed.
        instance = this;
    }

    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Since super is not called, FragmentActivity writes nothing to outState. A recreated activity
     * therefore restores no tab fragments and starts again from the null fields.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 有意不调用super，不保存状态
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is paired with MobclickAgent.onPause so the analytics session is timed.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public final Controller getController() {
        return this.controller;
    }

    @Override
    public void onBackStackChanged() {

    }

    public void btnTakePhoto_Click(View view) {
        selectTab(TAB_TAKE_PHOTO);
    }

    public void btnReport_Click(View view) {
        selectTab(TAB_REPORT);
    }

    /**
     * 跳到个人中心
     *
     * @param view
     */
    public void btnAccount_Click(View view) {
        selectTab(TAB_PERSON_CENTER);
    }

    public void btnFind_Click(View view) {
        selectTab(TAB_FIND);
    }

    /**
     * 选中某一个Tab
     *
     * @param tab
     */
    private void selectTab(int tab) {
        Resources res = getResources();
        FragmentTransaction transaction = controller.ft();
        if (tab == TAB_TAKE_PHOTO) {
            if (currentTab == tab) {
                return;
            }
            //隐藏之前的fragment
            hideLastTab(currentTab, transaction);
            //更改图标状态
            iv_take_photo.setImageResource(R.drawable.btn_main_tab_take_photo_pressed);
            tv_take_photo.setTextColor(res.getColor(R.color.actionbar_background));
            iv_report.setImageResource(R.drawable.btn_main_tab_report);
            tv_report.setTextColor(res.getColor(R.color.gray));
            iv_account.setImageResource(R.drawable.btn_main_tab_account);
            tv_account.setTextColor(res.getColor(R.color.gray));
            iv_find.setImageResource(R.drawable.btn_main_tab_find);
            tv_find.setTextColor(res.getColor(R.color.gray));
            //重新加载fragment
            if (takePhotoFragment == null) {
                takePhotoFragment = new TakePhotoFragment();
                transaction.add(R.id.tabcontent, takePhotoFragment);
            } else {
                transaction.show(takePhotoFragment);
            }
        } else if (tab == TAB_REPORT) {
            // Unlike the other tabs, reselecting this one does not return early, so the refresh
            // check below still runs. In that case the transaction commits with no operations.
            if (currentTab != tab) {
                hideLastTab(currentTab, transaction);
                //更改图标状态
                iv_take_photo.setImageResource(R.drawable.btn_main_tab_take_photo);
                tv_take_photo.setTextColor(res.getColor(R.color.gray));
                iv_report.setImageResource(R.drawable.btn_main_tab_report_pressed);
                tv_report.setTextColor(res.getColor(R.color.actionbar_background));
                iv_account.setImageResource(R.drawable.btn_main_tab_account);
                tv_account.setTextColor(res.getColor(R.color.gray));
                iv_find.setImageResource(R.drawable.btn_main_tab_find);
                tv_find.setTextColor(res.getColor(R.color.gray));
                //重新加载fragment
                if (sheetListFragment == null) {
                    sheetListFragment = new SheetListFragment();
                    transaction.add(R.id.tabcontent, sheetListFragment);
                } else {
                    transaction.show(sheetListFragment);
                }
            }

            // The list is refreshed only while the unread badge is showing, meaning report notices
            // arrived after the last server refresh cleared it.
            if (tv_notReadReportCount.getVisibility() == View.VISIBLE && sheetListFragment != null) {
                sheetListFragment.refreshData();
            }
        } else if (tab == TAB_PERSON_CENTER) {
            if (currentTab == tab) {
                return;
            }
            //隐藏之前的fragment
            hideLastTab(currentTab, transaction);
            //更改图标状态
            iv_take_photo.setImageResource(R.drawable.btn_main_tab_take_photo);
            tv_take_photo.setTextColor(res.getColor(R.color.gray));
            iv_report.setImageResource(R.drawable.btn_main_tab_report);
            tv_report.setTextColor(res.getColor(R.color.gray));
            iv_account.setImageResource(R.drawable.btn_main_tab_account_pressed);
            tv_account.setTextColor(res.getColor(R.color.actionbar_background));
            iv_find.setImageResource(R.drawable.btn_main_tab_find);
            tv_find.setTextColor(res.getColor(R.color.gray));
            //重新加载fragment
            if (personCenterFragment == null) {
                personCenterFragment = new PersonCenterFragment();
                transaction.add(R.id.tabcontent, personCenterFragment);
            } else {
                transaction.show(personCenterFragment);
            }
        } else if (tab == TAB_FIND) {
            if (currentTab == tab) {
                return;
            }
            //隐藏之前的fragment
            hideLastTab(currentTab, transaction);
            //更改图标状态
            iv_take_photo.setImageResource(R.drawable.btn_main_tab_take_photo);
            tv_take_photo.setTextColor(res.getColor(R.color.gray));
            iv_report.setImageResource(R.drawable.btn_main_tab_report);
            tv_report.setTextColor(res.getColor(R.color.gray));
            iv_account.setImageResource(R.drawable.btn_main_tab_account);
            tv_account.setTextColor(res.getColor(R.color.gray));
            iv_find.setImageResource(R.drawable.btn_main_tab_find_pressed);
            tv_find.setTextColor(res.getColor(R.color.actionbar_background));
            //重新加载fragment
            if (findFragment == null) {
                findFragment = new FindNewFragment2();
                transaction.add(R.id.tabcontent, findFragment);
            } else {
                transaction.show(findFragment);
            }
        }
        currentTab = tab;
        // commitAllowingStateLoss is used because selectTab also runs from onActivityResult, which
        // can arrive before onResume. A plain commit would throw IllegalStateException if state
        // had already been saved.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 隐藏上一个tabFragment
     */
    private void hideLastTab(int lastTab, FragmentTransaction transaction) {
        // Unknown values, including the initial -1, hide nothing, and tabs never created are
        // skipped.
        if (lastTab == TAB_TAKE_PHOTO) {
            if (takePhotoFragment != null) {
                transaction.hide(takePhotoFragment);
            }
        } else if (lastTab == TAB_REPORT) {
            if (sheetListFragment != null) {
                transaction.hide(sheetListFragment);
            }
        } else if (lastTab == TAB_FIND) {
            if (findFragment != null) {
                transaction.hide(findFragment);
            }
        } else if (lastTab == TAB_PERSON_CENTER) {
            if (personCenterFragment != null) {
                transaction.hide(personCenterFragment);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is checked and requestCode is ignored. The values 2, 3 and 4 do not
        // collide with RESULT_OK (-1) or RESULT_CANCELED (0).
        if (resultCode == RESULT_UPLOAD) { // 上传之后跳转到我的化验单
            selectTab(TAB_REPORT);
        } else if (resultCode == RESULT_LOGIN_FIALD) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("您每天最多能上传10张哟，明天再来上传吧。");
            builder.setPositiveButton("我知道啦", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();

        } else if (resultCode == RESULT_NOLOGIN_FAILD) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("未登录用户每天最多允许上传5张，登录后，可再上传5张哟。");
            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            // The neutral button pushes LoginFragment, while the positive 取消 button just closes
            // the dialog.
            builder.setNeutralButton("立即登录", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 跳转到登录页面
                    getController().pushFragment(new LoginFragment());
                }
            });
            builder.show();
        }
        // super still runs for every result code, so fragments receive the result as well.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The managers outlive this activity, so it stops listening to them here. The single
        // feedback slot and the instance are cleared only while no newer activity holds them.
        MessageManager.getMessageManager().removeFeedbackMessageChangedListener(this);
        assaySheetController.removeSheetRefreshListener(this);
        if (instance == this) {
            MessageManager.getMessageManager().setAssaySheetFeedbackListener(null);
            instance = null;
        }
        LogUtil.d("游客", "退出app");
    }

    @Override
    public void onBackPressed() {
        if (controller.fm().getBackStackEntryCount() == 0) {
            // This is a double press to exit when no fragment is on the back stack. Because
            // exitTime starts at 0, the first press always shows the toast. A second press 1500 ms
            // later finishes; one 2500 ms later shows the toast again and restarts the 2000 ms
            // window.
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(getApplicationContext(), R.string.exitNote, Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return;
        } else {
            // Otherwise the default handling pops the top fragment.
            super.onBackPressed();
        }
    }

    public void checkUpdate() {

        RequestParams rp = new RequestParams();
        rp.add("version", "" + MainApplication.getVersionCode());
        rp.add("ctype", "2");
        rp.add("did", MainApplication.getDeviceId_2());

        HttpClient.getInstance().asyncPost(API.checkConifg(), rp, new HttpRequestListener() {

            public void onSuccess(String responseInfo) {
                final CheckUpdateResponse r = new CheckUpdateResponse(responseInfo);
                // This is applied before the uptype check, so the flag is updated even when no
                // dialog follows.
                ConfigureManager.getInstance().setAutoTakePhoto(r.isAutoTakePhoto());
                if (r.getUptype() == 3) {
                    return;
                }
                // 如果没有下载， 那就直接弹出请求更新框， 下载中的话就只是提示
                if (UpgradeService.isUpdate) {
                    UIUtils.toast("已经开始下载！");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("温馨提示");
                    builder.setMessage("有新版本发布，是否升级?");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialogInterface, int i) {
                            // An empty download address only shows a toast; the service is started
                            // only with a non-empty one.
                            if (TextUtils.isEmpty(r.getDownload())) {
                                UIUtils.toast("获取升级信息失败，请手动升级!");
                            } else {
                                Intent updateIntent = new Intent(MainActivity.this, UpgradeService.class);
                                updateIntent.putExtra("downloadUrl", r.getDownload());
                                startService(updateIntent);
                            }
                        }
                    });

                    builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // With uptype 2, declining the update ends the whole process.
                            if (r.getUptype() == 2) {
                                System.exit(0);
                            }
                        }
                    });
                    builder.show();
                }

            }

            public void onStart() {

            }

            public void onFinish() {

            }

            @Override
            public void onFaild(int errorCode) {

            }
        });
    }

    @Override
    public void feedbackMessageCountChanged(int messageCount) {
        // A zero or negative count hides the dot.
        if (messageCount > 0) {
            view_personCenterRedCircle.setVisibility(View.VISIBLE);
        } else {
            view_personCenterRedCircle.setVisibility(View.GONE);
        }
    }

    @Override
    public void readFeedback() {
        view_personCenterRedCircle.setVisibility(View.GONE);
    }

    @Override
    public void assaysheetMessageCountChanged(int messageCount) {
        LogPrinter.debug("未读化验单的数量" + messageCount);
        if (messageCount > 0) {
            // Counts accumulate across calls: 2 then 3 shows 5. A zero or negative count leaves
            // the badge as it is; only onRefreshSheetsFromServer clears it.
            unReadCount = unReadCount + messageCount;
            tv_notReadReportCount.setText(String.valueOf(unReadCount));
            tv_notReadReportCount.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAssaysheetStatusChanged(SparseArray<Integer> assaysheets) {
    }

    @Override
    public void onRefreshSheetsFromServer(List<AssaySheet> sheets) {
        // The badge and the running total are cleared together, so the next notice starts counting
        // from 0.
        tv_notReadReportCount.setVisibility(View.GONE);
        unReadCount = 0;
    }
}
