/*
 * Stand-in for xUtils 2's HttpUtils: sends GET/POST over HttpURLConnection on a background thread
 * (url-encoded fields, or multipart/form-data when a File is present) and posts every callback to the
 * main thread. GET bodies are kept in sHttpCache by URL for the configured expiry.
 */
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

public class HttpUtils {
	public static final HttpCache sHttpCache = new HttpCache();
	private static final ExecutorService EXECUTOR = newPool(3);
	private long cacheExpiry = 60 * 1000;

	static ExecutorService newPool(int threads) {
		return Executors.newFixedThreadPool(threads, new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r);
				t.setDaemon(true);
				return t;
			}
		});
	}

	public void configDefaultHttpCacheExpiry(long expiry) {
		cacheExpiry = expiry;
	}

	public <T> void send(HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	public <T> void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		final long expiry = cacheExpiry;
		main.post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		EXECUTOR.execute(new Runnable() {
			@SuppressWarnings("unchecked")
			public void run() {
				Runnable answer;
				try {
					// The result is always the response body as a String, cast to T.
					final ResponseInfo<T> info = new ResponseInfo<T>((T) request(method == HttpMethod.GET, url, params, expiry, main, callBack));
					answer = new Runnable() {
						public void run() {
							callBack.onSuccess(info);
						}
					};
				} catch (Exception e) {
					final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
					answer = new Runnable() {
						public void run() {
							callBack.onFailure(error, error.getMessage());
						}
					};
				}
				main.post(answer);
			}
		});
	}

	private static String request(boolean get, String url, RequestParams params, long expiry, Handler main,
			RequestCallBack<?> callBack) throws Exception {
		String cached = get ? sHttpCache.get(url) : null;
		if (cached != null) {
			return cached;
		}
		// Only the URL as given is requested and only params' body fields are read. xUtils 2 also
		// appends RequestParams' query-string parameters to the URL.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			// Every method other than GET is sent as POST here. xUtils 2 sends PUT, DELETE and its
			// other HttpMethod values as named.
			if (!get) {
				boolean multipart = false;
				if (params != null) {
					for (Map.Entry<String, Object> e : params.getBodyParams()) {
						multipart |= e.getValue() instanceof File;
					}
				}
				String boundary = "----xutils" + System.nanoTime();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				if (params != null) {
					for (Map.Entry<String, Object> e : params.getBodyParams()) {
						Object v = e.getValue() == null ? "" : e.getValue();
						if (!multipart) {
							out.write(((out.size() > 0 ? "&" : "") + URLEncoder.encode(e.getKey(), "UTF-8") + "="
									+ URLEncoder.encode((String) v, "UTF-8")).getBytes("UTF-8"));
							continue;
						}
						String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"";
						if (v instanceof File) {
							head += "; filename=\"" + ((File) v).getName() + "\"\r\nContent-Type: application/octet-stream";
						}
						out.write((head + "\r\n\r\n").getBytes("UTF-8"));
						out.write(v instanceof File ? Files.readAllBytes(((File) v).toPath()) : ((String) v).getBytes("UTF-8"));
						out.write("\r\n".getBytes("UTF-8"));
					}
				}
				if (multipart) {
					out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
				}
				byte[] data = out.toByteArray();
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary=" + boundary
						: "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream os = conn.getOutputStream();
				for (int off = 0; off < data.length; off += 8192) {
					int n = Math.min(8192, data.length - off);
					os.write(data, off, n);
					progress(main, callBack, data.length, off + n, true);
				}
				os.close();
			}
			int code = conn.getResponseCode();
			if (code / 100 != 2) {
				throw new HttpException(code + " " + conn.getResponseMessage());
			}
			long total = conn.getContentLengthLong();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				body.write(buf, 0, n);
				if (total > 0) {
					progress(main, callBack, total, body.size(), false);
				}
			}
			in.close();
			String result = body.toString("UTF-8");
			if (get && expiry > 0) {
				sHttpCache.put(url, result, expiry);
			}
			return result;
		} finally {
			conn.disconnect();
		}
	}

	private static void progress(Handler main, final RequestCallBack<?> callBack, final long total, final long current,
			final boolean isUploading) {
		main.post(new Runnable() {
			public void run() {
				callBack.onLoading(total, current, isUploading);
			}
		});
	}

	public static class HttpCache {
		private final Map<String, String> bodies = new HashMap<String, String>();
		private final Map<String, Long> expiries = new HashMap<String, Long>();

		synchronized String get(String url) {
			Long until = expiries.get(url);
			return until != null && until > System.currentTimeMillis() ? bodies.get(url) : null;
		}

		synchronized void put(String url, String body, long expiry) {
			bodies.put(url, body);
			expiries.put(url, System.currentTimeMillis() + expiry);
		}

		public synchronized void clear() {
			bodies.clear();
			expiries.clear();
		}
	}
}
