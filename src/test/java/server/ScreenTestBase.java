/*
 * Sets every screen test up from a clean start and gives subclasses helpers that read what a
 * screen shows. Through ServerRule, the test server is reset first; the two @Before methods then
 * wipe static state by reflection: FileProvider's root cache, and the session, badge, chat and
 * device statics. The static helpers wait for a started activity, read TextViews, check a view is
 * visible, find a view by type, and count, locate and click list rows.
 */
package server;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.amap.api.location.AMapLocationClient;
import com.baidu.location.LocationClient;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.controller.EaseUI;
import com.rfid.transpacket.ReaderHelp;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.umeng.socialize.ShareAction;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertTrue;

/** Shared base of the screen tests: the stand-in server, a clean start of each test, and what a screen shows (texts, list rows). */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

	@Rule
	public ServerRule server = new ServerRule();

	/** FileProvider keeps the roots it resolved in a static cache; each test has its own storage folders */
	@Before
	public void freshFileProvider() throws Exception {
		// sCache is a private static of FileProvider; if it is renamed, getDeclaredField throws
		// NoSuchFieldException and every test fails in setup.
		java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((java.util.Map<?, ?>) roots.get(null)).clear();
	}

	/** LoginMessage (the session and rights), the JPush badge, the chat and the stand-in devices keep their state in
	 * statics, one for the whole JVM run: each test starts from what a fresh start of the app has, not from what an
	 * earlier test left */
	@Before
	public void freshSession() throws Exception {
		// Every static, non-final field of LoginMessage is reset: a primitive gets its default
		// through a one-element array of its type (an int field gets 0, a boolean false), a
		// reference gets null. Final fields are skipped, since Field.set on a static final throws.
		for (Field f : LoginMessage.class.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
				f.setAccessible(true);
				f.set(null, f.getType().isPrimitive() ? Array.get(Array.newInstance(f.getType(), 1), 0) : null);
			}
		}
		// The blanket reset leaves this flag null; "0" is put back as the value a fresh start has.
		LoginMessage.setIsHrpAuthorized("0");
		JPushInterface.setBadgeNumber(RuntimeEnvironment.getApplication(), 0);
		// 聊天（替身）与 EaseUI 是单例：登录、会话、群组和早先界面登记的消息监听都不留给下一个测试
		EMClient.getInstance().logout(false);
		((Map<?, ?>) field(EMClient.getInstance().chatManager(), "conversations")).clear();
		((List<?>) field(EMClient.getInstance().chatManager(), "listeners")).clear();
		((Map<?, ?>) field(EMClient.getInstance().groupManager(), "groups")).clear();
		// Nulling EaseUI's static instance field means no EaseUI object left by an earlier test is
		// kept.
		Field ease = EaseUI.class.getDeclaredField("instance");
		ease.setAccessible(true);
		ease.set(null, null);
		// 替身设备与服务的状态（定位、读写器场内的标签、最后分享的文字）也从空开始
		AMapLocationClient.setLocation(null);
		LocationClient.setLocation(null);
		ReaderHelp.clearTags();
		ShareAction.lastSharedText = null;
	}

	/**
	 * Reads a private field declared on the owner's own runtime class; a field inherited from a
	 * superclass is not found and throws NoSuchFieldException.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/**
	 * Waits until a screen of the test has started an activity of the type and takes its intent. Robolectric keeps
	 * one queue of started activities for all screens of a test (newest last, for results too), so a wait for "any
	 * next started activity" can be met by an earlier start; the intents taken on the way are dropped.
	 */
	protected static Intent started(Class<? extends Activity> type) {
		// found is a one-element array because the lambda can only write through an effectively
		// final reference.
		ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		Intent[] found = new Intent[1];
		ServerRule.idleUntil(() -> {
			Intent i;
			// Drains the queue within each round until a match: intents of other types, and
			// implicit intents with no component, are consumed and lost. For example, if a screen
			// started B and then C, started(C) drops B's intent.
			while (found[0] == null && (i = app.getNextStartedActivity()) != null) {
				if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		// idleUntil gives up after about 10 s, and the missing intent then fails here with the
		// type's simple name.
		Assert.assertNotNull(type.getSimpleName() + " not started", found[0]);
		return found[0];
	}

	protected static String text(Activity a, int id) {
		// A missing id gives NullPointerException and a view that is not a TextView gives
		// ClassCastException; String.valueOf turns the CharSequence, spans included, into plain
		// text.
		return String.valueOf(((TextView) a.findViewById(id)).getText());
	}

	protected static String text(View v, int id) {
		return String.valueOf(((TextView) v.findViewById(id)).getText());
	}

	/** A person sees the view: drawn above 0 px high, within its window */
	protected static void assertInWindow(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Only the vertical extent is checked: in a root 800 px high, a view at y 760 and 60 px
		// high ends at 820 and fails.
		assertTrue(v.isShown() && v.getHeight() > 0 && at[1] >= 0 && at[1] + v.getHeight() <= v.getRootView().getHeight());
	}

	/** The first view of the type in the tree (a screen's WebView, a dialog's EditText), or null */
	protected static <T extends View> T find(View v, Class<T> type) {
		// Depth-first in child order, with the starting view itself checked first, so the returned
		// view is the first match in that walk.
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Data rows of a list (header and footer views of an XListView not counted) */
	protected static int count(AdapterView<?> lv) {
		// Once headers or footers are added, a ListView's adapter counts them too: for example 12
		// positions with one header and one footer give 10 data rows.
		ListAdapter ad = (ListAdapter) lv.getAdapter();
		if (ad == null) {
			return 0;
		}
		if (lv instanceof ListView) {
			return ad.getCount() - ((ListView) lv).getHeaderViewsCount() - ((ListView) lv).getFooterViewsCount();
		}
		return ad.getCount();
	}

	/** The row view at list position (as the list hands it to the click listener) */
	protected static View row(AdapterView<?> lv, int position) {
		// Builds a fresh view through getView with no convertView rather than returning the one on
		// screen; the position is in the adapter's numbering, in which headers come first.
		return ((ListAdapter) lv.getAdapter()).getView(position, null, lv);
	}

	/** The list position of the row whose view id shows the text, or -1 */
	protected static int position(AdapterView<?> lv, int id, String shown) {
		// Walks every adapter position, headers included, so the returned position fits row and
		// clickRow; rows lacking the id are skipped and the first match wins.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = row(lv, i);
			if (v != null && v.findViewById(id) != null && shown.equals(text(v, id))) {
				return i;
			}
		}
		return -1;
	}

	protected static void clickRow(AdapterView<?> lv, int position) {
		// Passes the view, position and item id that a list hands its OnItemClickListener, so the
		// screen's click handler runs as on a real tap.
		lv.performItemClick(row(lv, position), position, lv.getAdapter().getItemId(position));
	}
}
