package server;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Shared base of the screen tests: the stand-in server, and what a screen shows (texts, list rows). */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

	@Rule
	public ServerRule server = new ServerRule();

	protected static String text(Activity a, int id) {
		return String.valueOf(((TextView) a.findViewById(id)).getText());
	}

	protected static String text(View v, int id) {
		return String.valueOf(((TextView) v.findViewById(id)).getText());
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

	protected static void clickRow(AdapterView<?> lv, int position) {
		lv.performItemClick(row(lv, position), position, lv.getAdapter().getItemId(position));
	}
}
