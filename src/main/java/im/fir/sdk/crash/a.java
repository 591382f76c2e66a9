/*
 * Installs itself as the process-wide uncaught exception handler, stores each crash as a JSON
 * report in its own file, and uploads any stored files when constructed. The constructor saves the
 * previous default handler, registers this one, then runs the upload pass. On a crash the report
 * is built from the stack trace, package version data and optional custom values, written under
 * crashLog in the app's files directory, and the crash is then passed to the previous handler.
 * Upload runs only while some network is connected.
 */
package im.fir.sdk.crash;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import im.fir.sdk.FIR;
import im.fir.sdk.utils.d;
import im.fir.sdk.utils.e;
import im.fir.sdk.utils.g;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.http.entity.StringEntity;
import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class a implements Thread.UncaughtExceptionHandler {

	/**
	 * Previous default handler, read before registration so that delegation never loops back into
	 * this object; it may be null.
	 */
	private Thread.UncaughtExceptionHandler a_3;

	Context b_3;

	public a(Context context) {
		this.b_3 = context;
		this.a_3 = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		b();
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable ex) {
		try {
			if (ex != null) {
				// The random id names the cache file and is stored as request_id, and it later
				// comes back as that file's map key during upload.
				String req_id = UUID.randomUUID().toString();
				String ups = a(ex, req_id);

				im.fir.sdk.utils.c.b("crash---> " + ups);
				try {
					String path = b_3.getFilesDir() + "/crashLog/";
					File f = new File(path);
					if (!f.exists()) {
						f.mkdirs();
					}
					path += req_id;
					OutputStream outstream = null;
					try {
						outstream = new BufferedOutputStream(new FileOutputStream(
								path, true));
						// If the report builder returned null, this copy throws and the outer
						// catch only logs it, so the crash still reaches the previous handler.
						outstream.write(new String(ups).getBytes());
						outstream.flush();
						outstream.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (outstream != null) {
							try {
								outstream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
					im.fir.sdk.utils.c.c("an error occured while writing file... " + e);
				}
			}
			
			// Delegation comes after the write, so the report is on disk first, and the catch-all
			// below repeats it so that a failure while reporting still passes the crash on.
			if (this.a_3 != null) {
				this.a_3.uncaughtException(thread, ex);
			}else {
				im.fir.sdk.utils.c.c("FirCrashHandler is disable,please check.");
			}
		} catch (Throwable disableHandlerException) {
			if (this.a_3 != null) {
				this.a_3.uncaughtException(thread, ex);
			}
		}
	}

	private static String a(Throwable e) {
		Writer info = new StringWriter();
		PrintWriter printWriter = new PrintWriter(info);
		e.printStackTrace(printWriter);
		// printStackTrace already prints the causes, so each cause's trace is then appended again
		// as its own block.
		Throwable cause = e.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		return info.toString();
	}

	/**
	 * Returns the report as a JSON string, or null when JSON building fails or the app's own
	 * package cannot be found.
	 */
	private String a(Throwable ex, String req_id) {
		String reportJson = null;
		try {
			// device info
			JSONObject dev = g.b(b_3);

			// app info
			im.fir.sdk.module.a.d_3 = b_3.getPackageName();
			im.fir.sdk.module.a.b = ""
					+ b_3.getPackageManager().getPackageInfo(
							b_3.getPackageName(), 0).versionCode;
			im.fir.sdk.module.a.c = b_3.getPackageManager()
					.getPackageInfo(b_3.getPackageName(), 0).versionName;
			JSONObject app = im.fir.sdk.module.a.a();

			// crash info
			String trace = a(ex);
			im.fir.sdk.module.b.a = ex.toString(); // title
			im.fir.sdk.module.b.c = trace; // rawCrash
			im.fir.sdk.module.b.b = e.a(trace
					+ im.fir.sdk.module.a.b
					+ im.fir.sdk.module.a.c);

			JSONObject json = im.fir.sdk.module.b.a();

			// time stamp (second)
			long ts = System.currentTimeMillis() / 1000;

			JSONObject ups = new JSONObject();

			// customize is added only when the custom values convert to a JSONObject with at least
			// one key.
			if (c() != null
					&& c().length() > 0) {
				ups.put("customize", c());
			}
			ups.put("app", app);
			ups.put("crash", json);
			ups.put("device", dev);
			// Seconds since the epoch, for example 1234567 ms becomes 1234, and the same string is
			// used for sign below.
			ups.put("ts", String.valueOf(ts));
			ups.put("key", FIR.GENERAL_KEY);
			ups.put("request_id", req_id);
			ups.put("sign",
					im.fir.sdk.utils.b.a(String.valueOf(ts), FIR.GENERAL_KEY));

			reportJson = ups.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return reportJson;
	}

	/**
	 * 载入log信息
	 * 
	 * @return
	 */
	private HashMap a() {

		// A missing directory gives an empty map; otherwise each file is read in one call sized by
		// available(), decoded as UTF-8 and keyed by its file name, which is the crash's request
		// id.
		HashMap ret = new HashMap();

		try {
			String path = b_3.getFilesDir() + "/crashLog";
			Log.e("path", path);
			File file = new File(path);
			if (file.exists()) {
				File[] crashFiles = file.listFiles();

				if (crashFiles.length > 0) {
					for (int i = 0; i < crashFiles.length; i++) {
						String fileName = crashFiles[i].getName();
						FileInputStream fis = new FileInputStream(path + "/"
								+ fileName);
						try {
							DataInputStream dis = new DataInputStream(fis);
							byte[] buffer = new byte[dis.available()];
							dis.read(buffer);

							String param = EncodingUtils.getString(buffer, "UTF-8");
							ret.put(fileName, param);
						} finally {
							fis.close();
						}
					}

				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return ret;

	}

	static void access$4600(a handler, String req_id) {
		// Runs c with this handler and the request id on a new thread, so the caller does not
		// wait.
		new Thread(new c(handler, req_id)).start();
	}

	/**
	 * 上传上次准备好的crashlog缓存文件
	 */
	private void b() {
		ConnectivityManager manager = (ConnectivityManager) b_3
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] info = manager.getAllNetworkInfo();
		// Uploads only if at least one network reports CONNECTED; otherwise the cached files are
		// left in place.
		boolean flag = false;
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
					flag = true;
					break;
				}
			}
		}
		if (!flag) {
			im.fir.sdk.utils.c.a("CrashHandler", "please check your network");
		} else {
			HashMap map = a();
			Set k = map.keySet();
			Iterator iter = k.iterator();
			im.fir.sdk.data.a dataManager = im.fir.sdk.data.a.a();
			while (iter.hasNext()) {
				String req_id = (String) iter.next();
				String ups = (String) map.get(req_id);
				im.fir.sdk.utils.c.b(ups);
				try {
					// Posts each cached report as its raw JSON text, with a callback built from
					// this handler and the file's request id.
					dataManager.a(this.b_3,
							new StringEntity(ups),
							new b(this, req_id));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static JSONObject c() {
		Map valueMap;
		// Any exception while reading or converting the custom values yields null, which the
		// report builder treats as having no custom data.
		JSONObject json = null;
		try {
			valueMap = FIR.getCustomizeValue();
			valueMap.putAll(valueMap);
			json = d.a(valueMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

}
