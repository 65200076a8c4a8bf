/*
 * Shows a contact directory with a clickable breadcrumb bar, for either the user's own
 * organization or external contacts. onCreate reads the org type and names the root node. It then
 * counts top-level departments and posts a task that pushes the root node and installs the root
 * fragment: a department list, or a contact list when no departments exist. Child fragments call
 * nextPath as they push themselves onto the back stack, so mPathNodes and the fragment back stack
 * grow together. A breadcrumb tap or the back key pops both in step, and updatePath redraws the
 * bar after each change.
 */
package com.sydanix.mobileoffice.ui.contact;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.loader.content.CursorLoader;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.widget.CenterImageSpan;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.data.provider.AppDatas;

import java.util.ArrayList;
import java.util.List;

public class DeptContactActivity extends BaseActivity {

	private static final String ARCH_QUALIFIER = ">";

	public static final String EXTRA_ORG_TYPE = "org_type";

	/** 加载部门 */
	public static final int ITEM_LOAD_DEPT = 0;

	/** 组织类型 —— 内部 */
	public static final int ORG_TYPE_INNER = 0;

	/** 组织类型 —— 外部 */
	public static final int ORG_TYPE_OUTTER = 1;

	/**
	 * Set from EXTRA_ORG_TYPE in initExtras; used as the type filter in the department query and
	 * passed to both root fragment choices.
	 */
	private int mOrgType = ORG_TYPE_INNER;

	/**
	 * One entry per breadcrumb level; index i matches the PathNavigate of level i. Every entry
	 * after the root lines up with one fragment back-stack entry pushed by a child fragment.
	 */
	private List<String> mPathNodes = new ArrayList<String>();// 路径结点集合

	private TextView mPathTv;// 路径显示控件
	/**
	 * Root label: the user's organization name for the inner type, otherwise the out_contact
	 * string; pushed as the first node once loading finishes.
	 */
	private String mCurrentPathNode;// 当前结点

	public EditText etSearch;

	private Handler mHandler = new Handler();

	private final Uri uri = AppDatas.CONTENT_DEPARTMENT_URI;
	private String[] projection = {
			"_id",
			"key",
			"name"
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dept_contact);

		initExtras();

		initView();

		updatePath();

		loadDeptData();
	}

	private void initExtras() {
		Intent intent = getIntent();
		mOrgType = intent.getIntExtra(EXTRA_ORG_TYPE, ORG_TYPE_INNER);

		if (mOrgType == ORG_TYPE_INNER) {
			mCurrentPathNode = UserInfo.getOrgName();
		} else {
			mCurrentPathNode = getString(R.string.out_contact);
		}
		setLeftTitle(mCurrentPathNode);
	}

	private void initView() {

		etSearch = (EditText) findViewById(R.id.et_dept_contact_search);

		mPathTv = (TextView) findViewById(R.id.path_tv);

		// LinkMovementMethod lets the ClickableSpans set in updatePath receive taps; the
		// transparent highlight keeps a tapped node from being shaded.
		mPathTv.setMovementMethod(LinkMovementMethod.getInstance());
		mPathTv.setHighlightColor(getResources().getColor(
				android.R.color.transparent));
	}

	private void updatePath() {

		// Clearing the shared search box also fires the attached fragment's watcher with empty
		// text, which switches that fragment back to its department list.
		etSearch.setText("");

		SpannableStringBuilder ssb = new SpannableStringBuilder();
		for (int i = 0; i < mPathNodes.size(); i++) {
			ssb.append(mPathNodes.get(i));// 结点
			if ((i + 1) < mPathNodes.size()) {
				ssb.append(ARCH_QUALIFIER);// 分隔符
			}
		}

		logger.debug("ssb==" + ssb);

		// Each node gets a PathNavigate span, and each separator gets an arrow image drawn over
		// its '>' character. For nodes Org and Sales the text is Org>Sales: node 0 spans 0..3, the
		// arrow covers 3..4, start moves to 4, and node 1 spans 4..9.
		int start = 0;
		for (int i = 0; i < mPathNodes.size(); i++) {
			int end = start + mPathNodes.get(i).length();
			logger.debug("start=" + start + ",end=" + end);
			ssb.setSpan(new PathNavigate(i), start, end,
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);

			if ((i + 1) < mPathNodes.size()) {
				end++;
				ssb.setSpan(new CenterImageSpan(this, R.mipmap.ic_arrow_right),
						end - 1, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}

			start = end;
		}

		logger.debug("ssb=" + ssb);

		mPathTv.setText(ssb);
	}

	public void nextPath(String node) {
		mPathNodes.add(node);
		updatePath();
	}

	private class PathNavigate extends ClickableSpan implements
			View.OnClickListener {

		private int level = 0;

		public PathNavigate(int level) {
			super();
			this.level = level;
		}

		@Override
		public void onClick(View widget) {
			// Removes nodeCount-1-level nodes and pops as many back-stack entries, leaving level
			// as the last node. With 3 nodes, tapping level 0 pops 2 and returns to the root
			// fragment; tapping the last node removes nothing.
			final int nodeCount = mPathNodes.size();
			// 退回到level级目录下
			for (int l = level; l < nodeCount - 1; l++) {
				mPathNodes.remove(mPathNodes.size() - 1);
				getSupportFragmentManager().popBackStack();
			}
			updatePath();
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.BLACK);
			ds.setUnderlineText(false);
		}
	}

	private void loadDeptData() {

		logger.debug("DeptContactActivity.DeptDataLoaderListener.onCreateLoader....");

		// Counts only top-level departments (p_key is null) of the user's organization for this
		// type; the count chooses which root fragment is installed.
		String selection = "org_num='"
				+ UserInfo.getOrgNum()
				+ "'"
				+ " AND type="+mOrgType
				+ " AND p_key is null ";

		logger.debug("selection==" + selection);

		CursorLoader loader = new CursorLoader(DeptContactActivity.this,
				uri, projection, selection, null, null);
		Cursor c = loader.loadInBackground();

		int rowNum = c.getCount();
		c.close();

		if (rowNum > 0) {// 存在一级部门

			// Posted to the main-thread Handler, so the root node and fragment are set after
			// onCreate returns. The root fragment is committed without addToBackStack, so
			// breadcrumb taps and the back key never pop it.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					nextPath(mCurrentPathNode);
					DeptListFragment deptListFragment = new DeptListFragment();
					Bundle args = new Bundle();
					args.putInt(DeptListFragment.EXTRA_ORG_TYPE, mOrgType);
					deptListFragment.setArguments(args);

					getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.content_fl, deptListFragment)
							.commit();
				}
			});

		} else {// 不存在部门

			logger.debug("不存在部门>>直接加载联系人");

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					nextPath(mCurrentPathNode);
					ContactListFragment contactListFragment = new ContactListFragment();
					Bundle args = new Bundle();
					args.putInt("org_type", mOrgType);
					contactListFragment.setArguments(args);

					getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.content_fl, contactListFragment)
							.commit();
				}
			});

		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed pops one fragment, or finishes when the back stack is empty; the
		// root node is kept so the bar never goes blank.
		if (mPathNodes.size() > 1) {
			mPathNodes.remove(mPathNodes.size() - 1);
		}
		updatePath();
	}

}
