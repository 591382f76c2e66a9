/*
 * Walks the account flows end to end through the real screens: registering, logging out and in,
 * social logins, a forgotten password, settings, a password change with an expired token, personal
 * details, an app upgrade, feedback, sharing and rating. Each test starts MainActivity, switches
 * to the account tab and clicks views. Activities a screen starts are built from the Intent it
 * fired, and fragments pushed inside MainActivity are found as the last one in the fragment
 * manager. SMS codes are read from the latest toast, and every wait goes through AppTest.await;
 * AppTest resets the app and the server between tests.
 */
package com.zennetix.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zennetix.R;
import com.zennetix.controller.AccountController;
import com.zennetix.testing.AppTest;
import com.zennetix.ui.MainActivity;
import com.zennetix.ui.account.activity.ForgetPasswordActivity;
import com.zennetix.ui.account.activity.LoginActivity;
import com.zennetix.ui.account.activity.NewPasswordActivity;
import com.zennetix.ui.account.activity.RegisterActivity;
import com.zennetix.ui.account.activity.RegisterTwoActivity;
import com.zennetix.ui.account.activity.UserArgeenmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Account jobs from the "me" tab, against the stand-in server. */
public class AccountTest extends AppTest {

    /**
     * Set by openMeTab; the helpers below read it, so each test calls openMeTab before using them.
     */
    MainActivity main;

    void openMeTab() {
        // setup takes the activity through create, start and resume; the parent of the account
        // icon is then clicked to switch tabs.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((View) main.findViewById(R.id.iv_account).getParent()).performClick();
        await(() -> true);
    }

    Fragment top() {
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        // The fragment added last is taken as the one on top, which holds while screens are pushed
        // after the tab fragments.
        return fragments.get(fragments.size() - 1);
    }

    /** Starts the activity the given one started last. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so each started activity is
        // followed once; the class check fails the test if another screen was opened.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The new activity gets the very Intent that was fired, so extras set by the caller reach
        // it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The SMS code, as the stand-in gateway shows it. */
    static String smsCode() {
        // Waits for a toast that starts with the code prefix, then keeps only its digits as the
        // code.
        await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("验证码"));
        return ShadowToast.getTextOfLatestToast().replaceAll("\\D", "");
    }

    /** Logged in, with the profile read from the server. */
    static void loggedIn() {
        // A non-null signature shows the profile request made after the login has come back.
        await(() -> AccountController.hasLogin() && AccountController.getInstance().getLoginUser().signature != null);
    }

    /** Registers through the register screens, opened from the login screen. */
    LoginActivity registerThroughScreens(String phone, String password) {
        main.findViewById(R.id.btn_login).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        // The action bar's right button opens registration.
        login.findViewById(R.id.actionbar_right).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.ed_phone, phone);
        register.findViewById(R.id.btn_code).performClick();
        type(register, R.id.ed_code, smsCode());
        register.findViewById(R.id.btn_next).performClick();
        // The next step waits on the server, so the test waits until an activity has been started;
        // peek leaves the intent queued for next to take.
        await(() -> shadowOf(register).peekNextStartedActivity() != null);
        RegisterTwoActivity two = next(register, RegisterTwoActivity.class);
        two.findViewById(R.id.ed_item).performClick();
        UserArgeenmentActivity agreement = next(two, UserArgeenmentActivity.class);
        // The agreement page loads the apiv1_agreement path under the server's base URL.
        assertEquals(server().baseUrl() + "apiv1_agreement",
                shadowOf((WebView) agreement.findViewById(R.id.webv)).getLastLoadedUrl());
        // The password is typed on the second screen, which stays open under the agreement screen.
        type(two, R.id.ed_register_password, password);
        two.findViewById(R.id.btn_register).performClick();
        // The second screen finishes once registration succeeds, and the user is then logged in.
        await(two::isFinishing);
        loggedIn();
        // The login screen is returned, because it is still open under the register screens.
        return login;
    }

    @Test
    public void personCentreRegisterLogOutAndLogInAgain() {
        openMeTab();
        // Logged out, the account tab shows the login button.
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_login).getVisibility());
        registerThroughScreens("13600000001", "secret1");
        assertTrue(AccountController.hasLogin());
        TextView nick = main.findViewById(R.id.set_nickname);
        // The login button hides once the tab sees the new login.
        await(() -> main.findViewById(R.id.btn_login).getVisibility() != View.VISIBLE);

        // settings: log out
        main.findViewById(R.id.btn_setback).performClick();
        await(() -> top() instanceof SetandhelpFragment && top().getView() != null);
        top().getView().findViewById(R.id.btn_exit).performClick();
        // The exit button logs out, and the tab then shows the login button again.
        await(() -> !AccountController.hasLogin());
        await(() -> main.findViewById(R.id.btn_login).getVisibility() == View.VISIBLE);

        // a wrong password shows the server's message; the right one logs in
        main.findViewById(R.id.btn_login).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        type(login, R.id.ed_phone, "13600000001");
        type(login, R.id.ed_password, "wrong12");
        login.findViewById(R.id.btn_login).performClick();
        await(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A failed login keeps the screen open for another try.
        assertFalse(login.isFinishing());
        type(login, R.id.ed_password, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        await(login::isFinishing);
        loggedIn();
    }

    @Test
    public void socialLogins() {
        openMeTab();
        int[] buttons = {R.id.btn_weixin, R.id.btn_weibo, R.id.btn_qq};
        // Each social button logs in as a user whose nick starts with a prefix chosen by that
        // button; logging out between rounds lets the next one start logged out.
        for (int button : buttons) {
            main.findViewById(R.id.btn_login).performClick();
            LoginActivity login = next(main, LoginActivity.class);
            login.findViewById(button).performClick();
            await(login::isFinishing);
            loggedIn();
            String nick = AccountController.getInstance().getLoginUser().nick;
            assertTrue(nick, nick.startsWith(button == R.id.btn_weixin ? "微信用户" : button == R.id.btn_weibo ? "微博用户" : "QQ用户"));
            AccountController.getInstance().logout();
            // One idle so the tab applies the logout before the login button is clicked again.
            await(() -> true);
        }
    }

    @Test
    public void forgottenPasswordThenLogIn() {
        openMeTab();
        registerThroughScreens("13600000002", "first1");
        // Logged out in code rather than through settings; the idle lets the tab show the login
        // button again.
        AccountController.getInstance().logout();
        await(() -> true);
        main.findViewById(R.id.btn_login).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        login.findViewById(R.id.forget_password).performClick();
        ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
        type(forget, R.id.foget_ed_phone, "13600000002");
        forget.findViewById(R.id.forget_btn_code).performClick();
        type(forget, R.id.forget_ed_code, smsCode());
        forget.findViewById(R.id.forget_btn_next).performClick();
        // The forgot-password screen finishes as it starts the new-password screen, so its started
        // intent is read after it finishes.
        await(forget::isFinishing);
        NewPasswordActivity newPassword = next(forget, NewPasswordActivity.class);
        type(newPassword, R.id.ed_new_password, "second2");
        newPassword.findViewById(R.id.btn_finish).performClick();
        await(newPassword::isFinishing);
        // Back on the login screen left open underneath, the new password logs in.
        type(login, R.id.ed_phone, "13600000002");
        type(login, R.id.ed_password, "second2");
        login.findViewById(R.id.btn_login).performClick();
        await(login::isFinishing);
        loggedIn();
    }

    void push(Fragment fragment) {
        // Pushes through the activity's controller, then waits until the fragment is on top and
        // its view has been created.
        main.getController().pushFragment(fragment);
        await(() -> top() == fragment && fragment.getView() != null);
    }

    View view() {
        return top().getView();
    }

    void type(int id, String text) {
        ((EditText) view().findViewById(id)).setText(text);
    }

    void click(int id) {
        view().findViewById(id).performClick();
        // One idle after each click, so work the click handler posts runs before the next step.
        await(() -> true);
    }

    @Test
    public void settingsChangePasswordAboutAndTokenTimeOut() throws Exception {
        // Registers in code, without screens, so the tab opens already logged in.
        register("13600000003", "secret1");
        openMeTab();
        main.findViewById(R.id.btn_setback).performClick();
        await(() -> top() instanceof SetandhelpFragment && view() != null);
        click(R.id.btn_about);
        await(() -> top() instanceof AboutFragment && view() != null);
        // The about page's version text contains "1.0".
        assertTrue(((TextView) view().findViewById(R.id.tv_ver)).getText().toString().contains("1.0"));
        // Back pops the about page and returns to settings.
        main.onBackPressed();
        await(() -> top() instanceof SetandhelpFragment);

        click(R.id.btn_change_password);
        await(() -> top() instanceof ChangePasswordFragment && view() != null);
        type(R.id.ed_old_password, "secret1");
        type(R.id.ed_new_password, "secret2");
        type(R.id.ed_retype, "secret2");
        click(R.id.btn_new_finish);
        await(() -> "修改成功!".equals(ShadowToast.getTextOfLatestToast()));

        // an expired token: the dialog leads to the login page, which logs in again
        await(() -> top() instanceof SetandhelpFragment || top() instanceof ChangePasswordFragment);
        // After the success the page may close itself or stay, so the change-password page is
        // opened again when needed.
        if (!(top() instanceof ChangePasswordFragment)) {
            click(R.id.btn_change_password);
            await(() -> top() instanceof ChangePasswordFragment && view() != null);
        }
        // From here the server rejects every token it issued, so the next request fails on the
        // token.
        server().expireTokens();
        // The old password is now secret2, from the first change.
        type(R.id.ed_old_password, "secret2");
        type(R.id.ed_new_password, "secret3");
        type(R.id.ed_retype, "secret3");
        click(R.id.btn_new_finish);
        await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // Confirming the dialog shows the login fragment inside MainActivity instead of starting
        // LoginActivity.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        await(() -> top() instanceof LoginFragment && view() != null);
        type(R.id.ed_phone, "13600000003");
        // secret2 still logs in, because the second change was refused.
        type(R.id.ed_password, "secret2");
        click(R.id.btn_login);
        await(() -> !(top() instanceof LoginFragment));
        loggedIn();
        // after a restart the saved login carries the new token
        restart();
        Result<String> renamed = new Result<>();
        // Renaming succeeds only if the server accepts the token the restarted controller
        // restored.
        AccountController.getInstance().modifyNick("小明", renamed);
        assertTrue(renamed.await().ok);
    }

    /** A new start of the app: the account and the request parameters are read anew. */
    static void restart() throws Exception {
        // Clears the AccountController singleton and its login flag the way AppTest does, while
        // the database, the server and the other singletons stay.
        java.lang.reflect.Field instance = AccountController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        java.lang.reflect.Field flag = AccountController.class.getDeclaredField("_hasLogin");
        flag.setAccessible(true);
        flag.set(null, false);
        // The atk common parameter is removed from HttpClient, so any token sent afterwards comes
        // from what initialize restores.
        com.zennetix.framework.net.HttpClient.getInstance().removeCommonParameter("atk");
        AccountController.getInstance().initialize();
    }

    @Test
    public void registerAndForgetPasswordInTheFragments() {
        openMeTab();
        // The same register and forgotten-password flows, this time as fragments pushed inside
        // MainActivity instead of separate activities.
        LoginFragment login = new LoginFragment();
        push(login);
        click(R.id.actionbar_right);
        await(() -> top() instanceof RegisterFragment && view() != null);
        type(R.id.ed_phone, "13600000004");
        click(R.id.btn_code);
        type(R.id.ed_code, smsCode());
        click(R.id.btn_next);
        await(() -> top() instanceof RigistertwoFragment && view() != null);
        click(R.id.ed_item);
        await(() -> top() instanceof UserArgeenmentFragment && view() != null);
        assertEquals(server().baseUrl() + "apiv1_agreement",
                shadowOf((WebView) view().findViewById(R.id.webv)).getLastLoadedUrl());
        // Back from the agreement returns to the second register page, where the password is then
        // typed.
        main.onBackPressed();
        await(() -> top() instanceof RigistertwoFragment);
        type(R.id.ed_register_password, "first1");
        click(R.id.btn_register);
        // There is no wait for the page to close; loggedIn alone shows that registration
        // succeeded.
        loggedIn();
        AccountController.getInstance().logout();
        await(() -> true);

        LoginFragment again = new LoginFragment();
        push(again);
        click(R.id.forget_password);
        await(() -> top() instanceof ForgetpasswordFragment && view() != null);
        type(R.id.foget_ed_phone, "13600000004");
        click(R.id.forget_btn_code);
        type(R.id.forget_ed_code, smsCode());
        click(R.id.forget_btn_next);
        await(() -> top() instanceof NewPasswordFragment && view() != null);
        type(R.id.ed_new_password, "second2");
        click(R.id.btn_finish);
        await(() -> !(top() instanceof NewPasswordFragment));
        Result<com.zennetix.model.User> login2 = new Result<>();
        // The new password is checked by logging in through the controller directly instead of
        // through the screens.
        AccountController.getInstance().login("13600000004", "second2", login2);
        assertTrue(login2.await().ok);
    }

    /** Answers the activity the screen started for a result. */
    Intent answer(String action, int resultCode, Intent data) {
        // Takes the next activity started for a result, checks its action, and delivers the given
        // result as if that activity had returned it. The intent that was started is returned.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        shadowOf(main).receiveResult(started.intent, resultCode, data);
        await(() -> true);
        return started.intent;
    }

    @Test
    public void personalDetailsNicknameSignaturePhotoAndBindPhone() throws Exception {
        openMeTab();
        main.findViewById(R.id.btn_login).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        // A social login, so the later bind-phone step has a user to bind a phone to.
        login.findViewById(R.id.btn_weixin).performClick();
        await(login::isFinishing);
        loggedIn();
        // The logged-in header appears only once the tab sees the login, so the test waits for it
        // before clicking.
        await(() -> main.findViewById(R.id.layout_hasLogin).isShown());
        main.findViewById(R.id.layout_hasLogin).performClick();
        await(() -> top() instanceof PersonalDetailsFragment && view() != null);

        click(R.id.nickname);
        await(() -> top() instanceof NicknamFragment && view() != null);
        type(R.id.ed_nickname, "小李");
        // The right action-bar button saves the nickname.
        click(R.id.actionbar_right);
        // saved, the page closes (it leaves on the profile's refresh as well)
        await(() -> !(top() instanceof NicknamFragment));
        await(() -> "小李".equals(((TextView) main.findViewById(R.id.set_nickname)).getText().toString()));
        // The page may have returned to the tab instead of the details page, so the details page
        // is opened again when needed.
        if (!(top() instanceof PersonalDetailsFragment)) {
            main.findViewById(R.id.layout_hasLogin).performClick();
            await(() -> top() instanceof PersonalDetailsFragment && view() != null);
        }
        assertEquals("小李", ((TextView) view().findViewById(R.id.tv_nick)).getText().toString());

        click(R.id.sign);
        await(() -> top() instanceof IdiographFragment && view() != null);
        type(R.id.ed_sign, "健康第一");
        click(R.id.actionbar_right);
        await(() -> !(top() instanceof IdiographFragment));
        if (!(top() instanceof PersonalDetailsFragment)) {
            main.findViewById(R.id.layout_hasLogin).performClick();
            await(() -> top() instanceof PersonalDetailsFragment && view() != null);
        }
        await(() -> "健康第一".equals(((TextView) view().findViewById(R.id.tv_signature)).getText().toString()));

        // a photo from the album, cropped, uploaded and shown
        click(R.id.btn_header);
        // The photo choice opens as a popup window, and its content view holds the album button.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_selectFromAlbum).performClick();
        // The album pick is answered first, with a media content URI.
        answer(Intent.ACTION_PICK, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://media/external/images/media/1")));
        Intent crop = new Intent();
        crop.putExtra("data", android.graphics.Bitmap.createBitmap(150, 150, android.graphics.Bitmap.Config.ARGB_8888));
        // The crop is answered next, with a 150 by 150 bitmap in the data extra.
        answer("com.android.camera.action.CROP", Activity.RESULT_OK, crop);
        // The user's photo URL moves under the server's head/ path once the upload is done.
        await(() -> AccountController.getInstance().getLoginUser().userPhotoUrl.startsWith(server().baseUrl() + "head/"));

        // bind a phone, then set a password, then that phone logs in
        await(() -> view().findViewById(R.id.tv_bindPhone).isShown());
        click(R.id.tv_bindPhone);
        await(() -> top() instanceof BoundPhoneFragment && view() != null);
        type(R.id.ed__bound_phone, "13600000005");
        click(R.id.btn_bound_code);
        type(R.id.ed_bound_code, smsCode());
        click(R.id.btn_bound_next);
        // A verified phone leads to setting a password for it.
        await(() -> top() instanceof WritePasswordFragement && view() != null);
        type(R.id.ed_write_password, "bound12");
        click(R.id.btn_write_finish);
        await(() -> "13600000005".equals(AccountController.getInstance().getLoginUser().phone));
        Result<com.zennetix.model.User> byPhone = new Result<>();
        AccountController.getInstance().logout();
        // Logging out and then in with the bound phone and the new password shows that both were
        // stored on the server.
        AccountController.getInstance().login("13600000005", "bound12", byPhone);
        assertTrue(byPhone.await().ok);
        loggedIn();
    }

    @Test
    public void updateIsOfferedAndDownloaded() throws Exception {
        openMeTab();
        main.findViewById(R.id.btn_setback).performClick();
        await(() -> top() instanceof SetandhelpFragment && view() != null);
        click(R.id.btn_appUpgrade);
        // The server has no update to offer at first.
        await(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        byte[] apk = "a new build of the app".getBytes("UTF-8");
        // The server now has an update to offer, with apk as its file.
        server().offerUpdate(2, 1, apk);
        click(R.id.btn_appUpgrade);
        await(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                && org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> true);
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(com.zennetix.service.UpgradeService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records a started service, so the test builds it from the captured
        // intent and gives it one start command.
        com.zennetix.service.UpgradeService upgrade = Robolectric.buildService(com.zennetix.service.UpgradeService.class, service)
                .create().startCommand(0, 1).get();
        // isUpdate stays true while the download runs.
        await(() -> !com.zennetix.service.UpgradeService.isUpdate);
        java.io.File file = new java.io.File(com.zennetix.Config.UPGRADE_DOWNLOAD_PATH, com.zennetix.Config.APK_NAME);
        // The downloaded file matches the offered bytes exactly.
        assertTrue(java.util.Arrays.equals(apk, java.nio.file.Files.readAllBytes(file.toPath())));
        Intent install = shadowOf(upgrade).getNextStartedActivity();
        // Once the download is done, the service starts an installer activity with the Android
        // package MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void feedbackChatRedDotShareRateAndLoginRestore() throws Exception {
        register("13600000006", "secret1");
        openMeTab();
        main.findViewById(R.id.btn_suggestback).performClick();
        com.zennetix.ui.account.FeedbackActivity chat = next(main, com.zennetix.ui.account.FeedbackActivity.class);
        EditText input = chat.findViewById(R.id.et_feedbackContent);
        input.setText("怎么删除化验单");
        // The message is sent through the keyboard's send action, not a button.
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
        android.widget.ListView messages = chat.findViewById(R.id.lv_feedbackChat);
        // Waits until the chat list has at least two rows.
        await(() -> messages.getAdapter().getCount() >= 2);

        // the reply comes as a red dot with the next message poll
        com.zennetix.controller.MessageManager messageManager = com.zennetix.controller.MessageManager.getMessageManager();
        // The poll timer's task is run directly on the test thread, so the test does not wait for
        // the timer's period.
        java.lang.reflect.Field task = com.zennetix.controller.MessageManager.class.getDeclaredField("timerTask");
        task.setAccessible(true);
        ((java.util.TimerTask) task.get(messageManager)).run();
        await(() -> main.findViewById(R.id.view_personCenterRedCircle).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_feedbackRedCircle).getVisibility());

        // history, oldest first, with the reply
        com.zennetix.ui.account.FeedbackActivity again = Robolectric.buildActivity(
                com.zennetix.ui.account.FeedbackActivity.class).setup().get();
        android.widget.ListView history = again.findViewById(R.id.lv_feedbackChat);
        // A new chat screen loads the history from the server: three rows, with the question in
        // the second.
        await(() -> history.getAdapter().getCount() == 3);
        TextView question = history.getAdapter().getView(1, null, history).findViewById(R.id.tv_content);
        assertEquals("怎么删除化验单", question.getText().toString());

        // share the app and rate it
        main.findViewById(R.id.btn_share).performClick();
        // Sharing goes through a chooser, and the share intent itself is carried in its
        // EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(server().baseUrl()));
        main.findViewById(R.id.btn_score).performClick();
        assertEquals("market://details?id=com.zennetix", shadowOf(main).getNextStartedActivity().getDataString());

        // the login survives a restart: a new controller reads it back
        restart();
        // The new controller reads the stored login back: hasLogin is true and the phone is the
        // registered one.
        assertTrue(AccountController.hasLogin());
        assertEquals("13600000006", AccountController.getInstance().getLoginUser().phone);
        loggedIn();
        // and the push client id reached the server at the start
        assertEquals(com.igexin.sdk.PushManager.getInstance().getClientid(main),
                server().pushClientId(com.zennetix.MainApplication.getDeviceId_2()));
    }
}
