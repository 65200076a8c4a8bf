/*
 * Wires JUnit to the test server and to Netroid's static request queue. In before(), the order
 * matters: the server is obtained, the old queue and downloader are ended, Netroid.init builds new
 * ones, the queue's executor is swapped for a counting one, and only then is the store reset. The
 * static helpers idleUntil, idleFor and idleUntilReplied pump Robolectric's main looper.
 * idleUntilReplied also reads the static counter open, which the counting executor keeps. store,
 * last and requests pass straight through to the StubServer.
 */
package server;

import android.os.Handler;
import android.os.Looper;

import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.toolbox.FileDownloader;
import com.sydanix.corelib.util.net.netroid.Netroid;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in server once (port from system property sydanix.server; when that is unset, e.g. in a run
 * outside Maven, a free port, and the property is set to it before the test body loads AppConfig) and resets its
 * store and request record before each test.
 * Netroid's request queue and file downloader are statics of the app, one for the whole JVM run: before and after each
 * test their requests are let finish and their undelivered replies dropped, and the test's application gets new ones
 * (as at a fresh start), so a late reply of an earlier test neither posts to this test's main looper nor changes the
 * store after its reset. The new queue's threads count what they have still to do: idleFor waits for those replies.
 * Use: {@code @Rule public ServerRule server = new ServerRule();}
 */
public class ServerRule extends ExternalResource {

	public StubServer server;

	@Override
	protected void before() throws Throwable {
		server = StubServer.start();
		endRequests();
		Netroid.init(RuntimeEnvironment.getApplication());
		// countRequests must follow Netroid.init, because it reads the queue init just created;
		// the reset comes last so nothing ended above can change the store afterwards.
		countRequests();
		server.reset();
	}

	@Override
	protected void after() {
		endRequests();
	}

	/** Stops Netroid's queue and downloader (each request running finishes, its reply is not delivered) and drops them */
	private static void endRequests() {
		try {
			RequestQueue queue = (RequestQueue) field(Netroid.class, "mRequestQueue").get(null);
			if (queue != null) {
				ExecutorService running = (ExecutorService) field(RequestQueue.class, "mExecutor").get(queue);
				// The executor is awaited for up to 10 s before the handler is cleared: a reply
				// that finishes during the wait has posted by then and is removed, whereas
				// clearing first would let it post afterwards.
				queue.stop();
				running.awaitTermination(10, TimeUnit.SECONDS);
				((Handler) field(RequestQueue.class, "mHandler").get(queue)).removeCallbacksAndMessages(null);
			}
			FileDownloader downloader = (FileDownloader) field(Netroid.class, "mFileDownloader").get(null);
			if (downloader != null) {
				ExecutorService running = (ExecutorService) field(FileDownloader.class, "mExecutor").get(downloader);
				// Downloads are interrupted with shutdownNow, unlike the request queue, which is
				// stopped through queue.stop.
				running.shutdownNow();
				running.awaitTermination(10, TimeUnit.SECONDS);
				((Handler) field(FileDownloader.class, "mHandler").get(downloader)).removeCallbacksAndMessages(null);
			}
			field(Netroid.class, "mRequestQueue").set(null, null);
			field(Netroid.class, "mFileDownloader").set(null, null);
		} catch (Exception e) {
			// A reflective failure, such as a renamed field, becomes an unchecked exception and
			// fails the rule's setup or teardown.
			throw new IllegalStateException(e);
		}
	}

	/** Netroid 请求线程上尚未做完的请求数（做完时回复已投到主线程） */
	private static final AtomicInteger open = new AtomicInteger();

	/** The new queue's threads (as many as Netroid gave it) count the requests they have still to do */
	private static void countRequests() throws Exception {
		RequestQueue queue = (RequestQueue) field(Netroid.class, "mRequestQueue").get(null);
		ThreadPoolExecutor given = (ThreadPoolExecutor) field(RequestQueue.class, "mExecutor").get(queue);
		// The executor Netroid built is shut down so its threads exit; the replacement has the
		// same fixed thread count, an unbounded queue and RequestQueue.DAEMON.
		given.shutdown();
		open.set(0);
		field(RequestQueue.class, "mExecutor").set(queue, new ThreadPoolExecutor(given.getCorePoolSize(), given.getCorePoolSize(),
				0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), RequestQueue.DAEMON) {
			@Override
			public void execute(Runnable request) {
				// The count rises on the caller's thread before the request is handed over, so
				// idleUntilReplied can never see 0 between submission and run.
				open.incrementAndGet();
				super.execute(request);
			}

			@Override
			protected void afterExecute(Runnable request, Throwable t) {
				// afterExecute runs once run() ends, whether it returned or threw; two requests
				// sent raise open to 2, and it is back to 0 only after both have run.
				open.decrementAndGet();
			}
		});
	}

	private static Field field(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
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
		// 500 rounds of 20 ms simulated time plus 20 ms real sleep come to about 10 s of real
		// time. done is checked right after each idle, so a condition already met returns true
		// without sleeping; an interrupt or a timeout returns false.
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

	/** 运行主线程消息约 ms 毫秒，再等已发出的请求都回来、交给了界面（最多约 10 秒；机器忙时回复来得慢） */
	public static void idleFor(long ms) {
		// ms is rounded up to whole 20 ms rounds: 50 gives the rounds t = 0, 20, 40, which is 60
		// ms simulated.
		for (long t = 0; t < ms; t += 20) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		idleUntilReplied();
	}

	/** 运行主线程消息，直到已发出的请求都回来、交给了界面（最多约 10 秒）；交给界面时又发出的请求也等 */
	public static boolean idleUntilReplied() {
		return idleUntil(() -> {
			// Running the looper hands finished replies to the screens, and those may send new
			// requests, so open is read again after idle: a reply that triggers one more request
			// raises it to 1 and the wait goes on.
			if (open.get() > 0) {
				return false;
			}
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			return open.get() == 0;
		});
	}
}
