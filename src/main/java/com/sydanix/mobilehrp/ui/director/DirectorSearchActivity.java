/*
 * Shows two fragments in a ViewPager under a two-button RadioGroup, with a cursor image that
 * slides between the two tabs. Checking a button jumps the pager without scrolling, and each page
 * change animates the cursor by cursorOffset and records the new page in index. init must run
 * before initViewPager, which uses vp and imgvCursor.
 */
package com.sydanix.mobilehrp.ui.director;

import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.adapter.MyMainPagerFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class DirectorSearchActivity extends BaseActivity {

	private RadioButton rbSchedule, rbOutside;
	private ViewPager vp;
	private RadioGroup rg;
	private ImageView imgvCursor;
	private List<Fragment> fragmentList;

	/**
	 * Page the cursor currently sits under, 0 or 1; onPageSelected reads it to pick the animation
	 * direction.
	 */
	private int index = 0;
	private int cursorWidth = 0;
	/**
	 * Pixel distance the cursor moves between tabs, set once in initCursorPos.
	 */
	private int cursorOffset;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_director_search);

		setLeftTitle("院长查询");

		init();
		initViewPager();
	}

	private void init() {
		rbSchedule = (RadioButton) findViewById(R.id.rb_director_search_schedule);
		rbOutside = (RadioButton) findViewById(R.id.rb_director_search_outside);
		vp = (ViewPager) findViewById(R.id.vp_director_search);
		rg = (RadioGroup) findViewById(R.id.rg_director_seach);
		imgvCursor = (ImageView) findViewById(R.id.imgv_director_search_cursor);

		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup RG, int checkId) {
				// A jump without smooth scrolling still fires onPageSelected when the page
				// changes, so the cursor follows the buttons.
				if (checkId == rbSchedule.getId()) {
					vp.setCurrentItem(0, false);
				} else if (checkId == rbOutside.getId()) {
					vp.setCurrentItem(1, false);
				}
			}
		});
	}

	private void initViewPager() {
		fragmentList = new ArrayList<Fragment>();
		Fragment scheduleFragment = new DirectorSearchScheduleFragment();
		Fragment outsideFragment = new DirectorSearchWorkpointFragment();

		fragmentList.add(scheduleFragment);
		fragmentList.add(outsideFragment);

		// cursorOffset has to be set before the listener below can receive a page change.
		initCursorPos();

		vp.setAdapter(new MyMainPagerFragmentAdapter(getSupportFragmentManager(),
				fragmentList));
		vp.setCurrentItem(0, false);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				Animation animation = null;
				// The cursor moves only along X between 0 and cursorOffset; on a 1080-pixel-wide
				// screen a switch to page 1 slides it from 0 to 540 over 300 ms.
				switch (position) {
				case 0:
					if (index == 1) {
						animation = new TranslateAnimation(cursorOffset,
								0, 0, 0);
					}
					break;
				case 1:
					if (index == 0) {
						animation = new TranslateAnimation(0, cursorOffset,
								0, 0);
					}
					break;
				}
				index = position;
				// fillAfter keeps the cursor at the end position instead of snapping back.
				animation.setFillAfter(true);
				animation.setDuration(300);
				imgvCursor.startAnimation(animation);
			}
		});
	}

	private void initCursorPos() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Each of the two tabs is half the screen width, so the offset equals one tab width.
		cursorWidth = dm.widthPixels / 2;
		Matrix matrix = new Matrix();
		imgvCursor.setImageMatrix(matrix);
		cursorOffset = cursorWidth;
	}

}
