package server;

import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in server once (port from system property sydanix.server; when that is unset, e.g. under
 * test.sh, a free port, and the property is set to it before the test body loads AppConfig) and resets its
 * store and request record before each test.
 * Use: {@code @Rule public ServerRule server = new ServerRule();}
 */
public class ServerRule extends ExternalResource {

	public StubServer server;

	@Override
	protected void before() throws Throwable {
		server = StubServer.start();
		server.reset();
	}

	public Store store() {
		return server.store;
	}

	/** 发往该地址（AppConfig 的完整 URL 或路径）的最后一个请求，没有则 null */
	public Req last(String url) {
		return server.last(url);
	}

	public List<Req> requests(String url) {
		return server.requests(url);
	}

	/**
	 * 运行主线程消息，直到 done 为真（最多约 10 秒）；网络回调在后台线程返回后投到主线程。
	 * 每轮真实等待 20 毫秒，模拟时钟也前进 20 毫秒（postDelayed 的任务随之执行）。
	 */
	public static boolean idleUntil(BooleanSupplier done) {
		for (int i = 0; i < 500; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** 运行主线程消息约 ms 毫秒（等待已发出的请求回来） */
	public static void idleFor(long ms) {
		for (long t = 0; t < ms; t += 20) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
