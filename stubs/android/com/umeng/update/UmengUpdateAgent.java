/*
 * Stand-in for Umeng update's UmengUpdateAgent: asks the backend's /update for the newest version
 * ({"versionCode","versionName","updateLog"}) off the main thread, compares it with the installed
 * versionCode and answers on the main thread (no answer: Timeout).
 */
package com.umeng.update;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	/**
	 * Only-Wi-Fi starts false here, while the Umeng agent checks only on Wi-Fi by default.
	 */
	private static boolean onlyWifi, autoPopup = true;
	private static UmengUpdateListener listener;

	public static void setUpdateOnlyWifi(boolean only) {
		onlyWifi = only;
	}

	public static void setUpdateAutoPopup(boolean popup) {
		autoPopup = popup;
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void update(final Context context) {
		final boolean wifiOnly = onlyWifi;
		new Thread(new Runnable() {
			public void run() {
				int status = UpdateStatus.Timeout;
				UpdateResponse response = null;
				try {
					NetworkInfo net = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
					if (wifiOnly && (net == null || net.getType() != ConnectivityManager.TYPE_WIFI)) {
						status = UpdateStatus.NoneWifi;
					} else {
						HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("backend.url", "http://localhost:8080") + "/update").openConnection();
						conn.setConnectTimeout(10000);
						conn.setReadTimeout(10000);
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buf = new byte[4096];
						for (int n; (n = in.read(buf)) != -1;) {
							out.write(buf, 0, n);
						}
						in.close();
						JSONObject jo = new JSONObject(out.toString("UTF-8"));
						int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
						status = UpdateStatus.No;
						if (jo.getInt("versionCode") > installed) {
							response = new UpdateResponse();
							response.version = jo.optString("versionName");
							response.updateLog = jo.optString("updateLog");
							status = UpdateStatus.Yes;
						}
					}
				} catch (Exception e) {
					// no usable answer: Timeout
				}
				final int result = status;
				final UpdateResponse info = response;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						// A set listener stops the popup here, while the Umeng agent still pops up
						// unless setUpdateAutoPopup(false) is called.
						if (listener != null) {
							listener.onUpdateReturned(result, info);
						} else if (result == UpdateStatus.Yes && autoPopup) {
							showUpdateDialog(context, info);
						}
					}
				});
			}
		}).start();
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		// There is only an OK button here, with no download step as in Umeng's dialog.
		new AlertDialog.Builder(context).setTitle("发现新版本 " + response.version).setMessage(response.updateLog)
				.setPositiveButton("确定", null).show();
	}
}
