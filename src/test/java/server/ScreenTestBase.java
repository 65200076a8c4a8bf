package server;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** Shared base of the screen tests: the stand-in server, and what a screen shows (texts, list rows). */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

	@Rule
	public ServerRule server = new ServerRule();

	/** FileProvider keeps the roots it resolved in a static cache; each test has its own storage folders */
	@Before
	public void freshFileProvider() throws Exception {
		java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((java.util.Map<?, ?>) roots.get(null)).clear();
	}

	protected static String text(Activity a, int id) {
		return String.valueOf(((TextView) a.findViewById(id)).getText());
	}

	protected static String text(View v, int id) {
		return String.valueOf(((TextView) v.findViewById(id)).getText());
	}

	/** A person sees the view: drawn above 0 px high, within its window */
	protected static void assertInWindow(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		assertTrue(v.isShown() && v.getHeight() > 0 && at[1] >= 0 && at[1] + v.getHeight() <= v.getRootView().getHeight());
	}

	/** The first view of the type in the tree (a screen's WebView, a dialog's EditText), or null */
	protected static <T extends View> T find(View v, Class<T> type) {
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
		return ((ListAdapter) lv.getAdapter()).getView(position, null, lv);
	}

	/** The list position of the row whose view id shows the text, or -1 */
	protected static int position(AdapterView<?> lv, int id, String shown) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = row(lv, i);
			if (v != null && v.findViewById(id) != null && shown.equals(text(v, id))) {
				return i;
			}
		}
		return -1;
	}

	protected static void clickRow(AdapterView<?> lv, int position) {
		lv.performItemClick(row(lv, position), position, lv.getAdapter().getItemId(position));
	}
}
