/*
 * Performs a blocking HTTP GET on a new thread per call and hands the response body or any
 * exception to the listener. One OkHttpClient is created lazily and shared by all calls.
 */
package app.alarm;

import java.util.concurrent.TimeUnit;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

public class NetworkUtil {

	private static OkHttpClient client = null;

	public static void fetchAsync(final String url, final MessageListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (client == null) {
						client = new OkHttpClient();
					}
					// Timeouts are set again on the shared client for each call: 6000 ms each for
					// connect, read and write.
					client.setConnectTimeout(6000, TimeUnit.MILLISECONDS);
					client.setReadTimeout(6000, TimeUnit.MILLISECONDS);
					client.setWriteTimeout(6000, TimeUnit.MILLISECONDS);
					Request request = new Request.Builder()
							.url(url)
							.build();
					String respBody = client.newCall(request).execute().body().string();
					// The listener runs on the worker thread, not the main thread, so UI work
					// inside it needs a hand-off.
					if (listener != null) {
						listener.onMessage(respBody);
					}
				} catch (Exception e) {
					if (listener != null) {
						listener.onError(e);
					}
				}
			}
		}).start();
	}
}
