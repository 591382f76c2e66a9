/*
 * Collects a password in a fragment and submits it to AccountController.bindPhone, along with the
 * phone number and check code passed in as fragment arguments. A click on the finish button runs
 * submitRegister. submitRegister rejects empty input and lengths outside 6 to 16 before making any
 * network call. On success it toasts the server's message, reports a "bindTel" action through
 * handleAction and pops the host activity with onBackPressed. On failure it toasts the reason.
 */
package com.zennetix.ui.account;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.zennetix.R;
import com.zennetix.controller.AccountController;
import com.zennetix.controller.Task;
import com.zennetix.ui.ActionListener;
import com.zennetix.ui.BaseFragment;
import com.zennetix.utils.UIUtils;

/**
 * 完善密码
 * <p/>
 */
public class WritePasswordFragement extends BaseFragment implements
        View.OnClickListener, ActionListener {
    /**
     * These are argument keys the creator of this fragment must put into its Bundle, because
     * submitRegister reads both through getArguments.
     */
    public static final String KEY_PHONE = "phone";
    public static final String KEY_CHECK_CODE = "checkCode";
    private EditText et_password;
    private AccountController accountController = AccountController
            .getInstance();

    /**
     * 创建视图
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = createContentView(R.layout.fragment_write_password);
        et_password = (EditText) view.findViewById(R.id.ed_write_password);
        view.findViewById(R.id.btn_write_finish).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.write_password);
        rightButton.setVisibility(View.VISIBLE);
        // rightButton comes from BaseFragment; it is made visible here and its background is
        // replaced with an empty BitmapDrawable.
        rightButton.setBackgroundDrawable(new BitmapDrawable());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_write_finish:
                submitRegister();
                break;

            default:
                break;
        }
    }

    @Override
    public void actionFinish(String actionTag, Object object) {

    }

    @Override
    public void actionCancel(String actionTag) {

    }

    /**
     * 提交注册
     */
    private void submitRegister() {
        String str_password = et_password.getText().toString();
        if (TextUtils.isEmpty(str_password)) {
            UIUtils.toast("\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a!");
            return;
        } else if (et_password.length() < 6 || et_password.length() > 16) {
            Toast.makeText(getAttachActivity(), "\u5bc6\u7801\u957f\u5ea6\u57286~16\u4f4d\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165", Toast.LENGTH_LONG).show();
            return;
        }
        Bundle bundle = getArguments();
        accountController.bindPhone(bundle.getString(KEY_PHONE),
                bundle.getString(KEY_CHECK_CODE), str_password,
                new Task<String>() {

                    @Override
                    public void onTaskSuccess(String s) {
                        UIUtils.toast(s);
                        // Reports the completed bind as action "bindTel" with value 1 through the
                        // inherited handleAction, before leaving the screen.
                        handleAction("bindTel", 1, null);
                        getAttachActivity().onBackPressed();
                    }

                    @Override
                    public void onTaskFaild(int errorCode, String reason) {
                        // The base Task failure handling runs first, then the reason is toasted.
                        super.onTaskFaild(errorCode, reason);
                        UIUtils.toast(reason);
                    }
                });

    }

}
