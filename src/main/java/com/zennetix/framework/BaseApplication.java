/*
 * Application subclass that keeps its running instance in a static field set in onCreate, so the
 * static helpers can reach the package manager and system services. enableDatabase starts
 * ActiveAndroid and records the choice so that onTerminate disposes it. enableLog passes its flag
 * to LogPrinter. The version code and device id are read once and cached in static fields; the
 * version name is looked up on every call.
 */
package com.zennetix.framework;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zennetix.framework.database.ActiveAndroid;
import com.zennetix.framework.log.LogPrinter;
import com.zennetix.framework.net.NetworkManager;
import com.zennetix.framework.utils.SecurityUtils;

/**
 * 运行APP时默认的application 定义一些app的全局参数
 * 
 */
public class BaseApplication extends Application {

  private static BaseApplication instance;

  private static int appVersionCode = -1;

  private static String did;

  private boolean useDatabase = false;

  public void onCreate() {
    super.onCreate();
    // 下面一行不能去掉
    instance = this;
    // This is called only for its side effect; the returned object is not kept.
    NetworkManager.getInstance();
  }

  /**
   * 设置是否启用数据库
   * 
   * @param isEnable
   */
  public void enableDatabase(boolean isEnable) {
    useDatabase = isEnable;
    // initialize runs only when isEnable is true; the flag also decides whether onTerminate calls
    // dispose.
    if (isEnable) {
      ActiveAndroid.initialize(this);
    }
  }

  /**
   * 设置是否启用打印日志
   * 
   * @param enabled
   */
  public void enableLog(boolean enabled) {
    LogPrinter.printLog(enabled);
  }

  /**
   * This returns null until onCreate has run, and every static helper in this class dereferences
   * it.
   */
  public static BaseApplication getInstance() {
    return instance;
  }

  public static Context getApplicaitonContext() {
    return BaseApplication.getInstance().getApplicationContext();
  }

  public void onTerminate() {
    super.onTerminate();
    if (useDatabase) {
      ActiveAndroid.dispose();
    }
  }

  public static String getVersionName() {
    String versionName;
    try {
      PackageManager packageMgr = getInstance().getPackageManager();
      PackageInfo pinfo =
          packageMgr.getPackageInfo(getInstance().getPackageName(), 0);
      versionName = pinfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      // This is returned when package info for the app's own package cannot be found.
      versionName = "Unknown";
    }
    return versionName;
  }

  public static int getVersionCode() {
    // -1 means "not yet read". If the lookup fails the value stays -1, so that is returned and the
    // next call tries again.
    if (appVersionCode == -1) {
      /**
       * 获取当前应用程序版本号
       */
      try {
        PackageManager packageManager = getInstance().getPackageManager();
        PackageInfo packAgeInfo;
        packAgeInfo = packageManager.getPackageInfo(getInstance().getPackageName(), 0);
        appVersionCode = packAgeInfo.versionCode;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return appVersionCode;
  }

  /**
   * 获取设备信息
   * 
   * @return device id
   */
  public static String getDeviceId_2() {
    // The first result, already hashed, is cached for the life of the process.
    if (did != null) {
      return did;
    }
    // read deviceid
    TelephonyManager tm =
        (TelephonyManager) getInstance().getSystemService(Context.TELEPHONY_SERVICE);
    // Sources are tried in order until one passes verifyDeviceId: the telephony device id,
    // Build.SERIAL, a stored value, then the Wi-Fi MAC address.
    did = tm.getDeviceId();
    if (!verifyDeviceId(did)) {
      did = Build.SERIAL;
    }
    // if not available, read saved one
    if (!verifyDeviceId(did)) {
      // The value is read under key device_id with mode 0; this class never writes it.
      did =
          getInstance().getSharedPreferences("device_id.xml", 0).getString("device_id", null);
    }

    if (!verifyDeviceId(did)) {
      WifiManager wm = (WifiManager) getInstance().getSystemService(Context.WIFI_SERVICE);
      did = wm.getConnectionInfo().getMacAddress();
    }

    // Whichever source won is hashed, so callers get the md5 of that string rather than the raw
    // id.
    did = SecurityUtils.md5(did);
    return did;
  }

  /**
   * Rejects null, empty and strings made only of '0' characters. For example, "000000" fails and
   * "0a1" passes.
   */
  private static boolean verifyDeviceId(String id) {
    if (TextUtils.isEmpty(id)) {
      return false;
    } else {
      boolean isAllZero = true;
      for (int i = 0; i < id.length(); ++i) {
        char c = id.charAt(i);
        if (c != '0') {
          isAllZero = false;
          break;
        }
      }
      if (isAllZero) {
        return false;
      }
      return true;
    }
  }

}
