/*
 * Stand-in for the social sign-in services (WeChat, Weibo, QQ), which can't be had here. It
 * authorizes at once with an account of this device on the asked platform: a stable user id made
 * from the platform and the device id, a nickname and no avatar. No outside service is asked.
 */
package standin;

import android.os.Handler;
import android.os.Looper;

import com.zennetix.MainApplication;
import com.zennetix.framework.utils.SecurityUtils;

public final class SignInService {

    /** What a sign-in gives back. */
    public interface Callback {
        void onAuthorized(String uid, String nickname, String iconUrl);
    }

    private static final String[] NAMES = {"", "QQ用户", "微信用户", "微博用户"};

    private SignInService() {
    }

    /** platform: 1 QQ, 2 WeChat, 3 Weibo; the answer comes on the main thread. */
    public static void authorize(final String platform, final Callback callback) {
        final String uid = SecurityUtils.md5(platform + ":" + MainApplication.getDeviceId_2());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAuthorized(uid, NAMES[Integer.parseInt(platform)] + uid.substring(0, 4), "");
            }
        });
    }
}
