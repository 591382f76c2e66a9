/*
 * Runs the AccountController singleton against the test server, each call given a new Result whose
 * await() yields ok, value, message or code. registerCheckingTheCode follows the screens' order:
 * captcha, verify, register, then a wait for the profile read after the login. The tests cover
 * profile edits, password change and reset by SMS code, refusal of a wrong code, error code 2 for
 * a bad token, and the message for an unreachable server.
 */
package com.zennetix.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zennetix.framework.net.HttpClient;
import com.zennetix.model.User;
import com.zennetix.testing.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountControllerTest extends AppTest {

    /**
     * One shared instance, so the login state carries from one call to the next within a test.
     */
    private final AccountController account = AccountController.getInstance();

    static String code(String repmsg) {
        // Keeps only the digits of the captcha reply, e.g. "code 123456 sent" gives "123456"; any
        // other digits in the message would be joined on as well.
        return repmsg.replaceAll("\\D", "");
    }

    /** Registers as the screens do: the code is checked before the password is set. */
    private void registerCheckingTheCode(String phone, String password) {
        Result<String> captcha = new Result<>();
        account.getCaptcha(phone, CaptchaType.Register, captcha);
        assertTrue(captcha.await().ok);
        Result<String> check = new Result<>();
        account.verifyCaptcha(phone, CaptchaType.Register, code(captcha.value), check);
        assertTrue(check.await().ok);
        Result<User> registered = new Result<>();
        // The same code that passed verifyCaptcha is sent again with the password.
        account.register(phone, password, code(captcha.value), registered);
        assertTrue(registered.await().ok);
        // the profile is read right after the login
        await(() -> account.getLoginUser().signature != null);
    }

    @Test
    public void registerEditProfileChangePasswordAndLogInAgain() {
        registerCheckingTheCode("13800000001", "secret1");
        assertTrue(AccountController.hasLogin());
        assertEquals("13800000001", account.getLoginUser().phone);

        Result<String> nick = new Result<>();
        account.modifyNick("小明", nick);
        assertTrue(nick.await().ok);
        Result<String> sign = new Result<>();
        account.modifySignature("每天锻炼", sign);
        assertTrue(sign.await().ok);
        assertEquals("小明", account.getLoginUser().nick);

        Result<String> changed = new Result<>();
        account.modifyPassword("secret1", "secret2", changed);
        assertTrue(changed.await().ok);

        account.logout();
        assertFalse(AccountController.hasLogin());
        Result<User> oldPassword = new Result<>();
        account.login("13800000001", "secret1", oldPassword);
        // After the password change the old password fails with the server's message.
        assertFalse(oldPassword.await().ok);
        assertEquals("手机号或密码错误", oldPassword.message);

        Result<User> login = new Result<>();
        account.login("13800000001", "secret2", login);
        assertTrue(login.await().ok);
        // Logging in again reads the profile back, so the nick and signature saved before logout
        // return.
        await(() -> "每天锻炼".equals(account.getLoginUser().signature));
        assertEquals("小明", account.getLoginUser().nick);
    }

    @Test
    public void wrongCodeIsRefused() {
        Result<String> captcha = new Result<>();
        account.getCaptcha("13800000002", CaptchaType.Register, captcha);
        captcha.await();
        Result<String> check = new Result<>();
        // Picks a code sure to differ from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        account.verifyCaptcha("13800000002", CaptchaType.Register, "000000".equals(code(captcha.value)) ? "111111" : "000000", check);
        assertFalse(check.await().ok);
        // The refusal is also shown as a toast.
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        Result<String> forget = new Result<>();
        account.getCaptcha("13800000999", CaptchaType.ModifyPassword, forget);
        // A password-reset code for a number that never registered is refused.
        assertFalse(forget.await().ok);
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        registerCheckingTheCode("13800000003", "first");
        account.logout();
        Result<String> captcha = new Result<>();
        account.getCaptcha("13800000003", CaptchaType.ModifyPassword, captcha);
        assertTrue(captcha.await().ok);
        Result<String> reset = new Result<>();
        account.forgetPassword("13800000003", "second", code(captcha.value), reset);
        assertTrue(reset.await().ok);
        Result<User> login = new Result<>();
        account.login("13800000003", "second", login);
        assertTrue(login.await().ok);
        await(() -> account.getLoginUser().signature != null);
    }

    @Test
    public void expiredTokenIsReportedAsCodeTwo() {
        registerCheckingTheCode("13800000004", "pw");
        // Replacing the common atk parameter makes the next signed-in request fail, and Result
        // reports code 2.
        HttpClient.getInstance().addCommonParameter("atk", "not-a-token");
        Result<String> changed = new Result<>();
        account.modifyPassword("pw", "pw2", changed);
        assertFalse(changed.await().ok);
        assertEquals(2, changed.code);
    }

    @Test
    public void unreachableServerIsANetworkError() {
        // Port 9 on the loopback address, where nothing answers, so login fails with 网络错误!.
        API.DOMAIN = "http://127.0.0.1:9/";
        Result<User> login = new Result<>();
        account.login("13800000005", "pw", login);
        assertFalse(login.await().ok);
        assertEquals("网络错误!", login.message);
    }
}
