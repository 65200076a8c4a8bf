/*
 * Drives XListView with synthetic touch drags and footer clicks and records the refresh and
 * load-more callbacks. A drag has to be long enough to trigger a callback. While a refresh or load
 * is running, a further drag triggers nothing until stopRefresh or stopLoadMore is called. With
 * pull-load disabled, an upward drag never loads more.
 */
package com.sydanix.corelib.widget.xlistview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {
	private XListView mListView;
	/**
	 * Callback names in order; each test compares the whole list as text.
	 */
	private final List<String> mCalls = new ArrayList<>();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		mListView = new XListView(activity);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
				new String[] { "一", "二", "三" }));
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				mCalls.add("refresh");
			}

			@Override
			public void onLoadMore() {
				mCalls.add("loadMore");
			}
		});
		activity.setContentView(mListView);
		// Idling runs layout, so the list has child views before the tests look for the footer.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sends a DOWN, ten MOVEs evenly spaced 10 ms apart and an UP 200 ms after the start, then
	 * idles so posted work such as scroll-back runs.
	 */
	private void drag(float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		mListView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			// For drag(10, 60) the moves land at 15, 20, … 60.
			float y = fromY + (toY - fromY) * i / 10;
			mListView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		mListView.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, toY, 0));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pullingDownFarEnoughRefreshesOnceUntilStopped() {
		drag(10, 60);
		// A 50 px pull is not enough to trigger a refresh.
		assertEquals("[]", mCalls.toString());

		drag(10, 600);
		// The second pull comes while a refresh is still running, so only one refresh is recorded.
		drag(10, 600);
		assertEquals("[refresh]", mCalls.toString());

		mListView.stopRefresh();
		drag(10, 600);
		assertEquals("[refresh, refresh]", mCalls.toString());
	}

	@Test
	public void footerAndPullUpLoadMore() {
		// The last child is taken as the footer; clicking it asks for more rows.
		mListView.getChildAt(mListView.getChildCount() - 1).performClick();
		assertEquals("[loadMore]", mCalls.toString());

		mListView.stopLoadMore();
		// The upward drag only loads again because stopLoadMore ended the previous load.
		drag(600, 100);
		assertEquals("[loadMore, loadMore]", mCalls.toString());

		mListView.stopLoadMore();
		mListView.setPullLoadEnable(false);
		drag(600, 100);
		assertEquals("[loadMore, loadMore]", mCalls.toString());
	}
}
