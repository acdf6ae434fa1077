package app.alarm;

import java.util.concurrent.TimeUnit;

import app.alarm.mq;
import app.alarm.mr;

public class NetworkUtil {

	private static mq client = null;

	/**
	 * Starts a new thread per call. The listener runs on that background thread, and any exception
	 * goes to onError. Each call passes 6000 ms to three settings on the shared client.
	 */
	public static void fetchAsync(final String url, final MessageListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (client == null) {
						client = new mq();
					}
					client.b(6000, TimeUnit.MILLISECONDS);
					client.a(6000, TimeUnit.MILLISECONDS);
					client.c(6000, TimeUnit.MILLISECONDS);
					mr request = new mr.a()
							.a(url)
							.a();
					String respBody = client.a(request).a().a_7().a_3();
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
