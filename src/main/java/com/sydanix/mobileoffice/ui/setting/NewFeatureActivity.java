/*
 * Feature introduction screen built from a fixed list of images. buildPagerItemView inflates one
 * page per image and fills a row of dots. NewFeaturePagerAdapter hands those pages to a ViewPager,
 * NewFeatureOnPageChangeListener moves the highlight to the selected dot, and ExitListener closes
 * the screen. As written, onCreate requests no title and then calls finish, so the activity closes
 * without setting a content view or building the pager.
 */
package com.sydanix.mobileoffice.ui.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sydanix.mobileoffice.R;

import java.util.ArrayList;
import java.util.List;

public class NewFeatureActivity extends Activity {

    /**
     * Four images; the page count and the dot count both follow this array's length.
     */
    private int FEATURE_IMAGES[] = { 
            R.mipmap.new_01, R.mipmap.new_02,
            R.mipmap.new_03, R.mipmap.new_04};

    private ViewPager mViewPager;
    private LinearLayout mDots;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        finish();
    }

    /**
     * Protected, so a subclass can supply its own image set; every loop below reads it through
     * this method.
     */
    protected int[] getFeatureImages() {
        return FEATURE_IMAGES;
    }

    /**
     * Each page gets its image and an exit button wired to ExitListener. With four images this
     * gives four pages, four dots with index 0 highlighted, and a visible exit button on page
     * index 3.
     */
    private List<View> buildPagerItemView() {
        List<View> views = new ArrayList<View>();
        for (int i = 0; i < getFeatureImages().length; i++) {
            View view = getLayoutInflater().inflate(R.layout.item_new_feature, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.feature_img);
            imageView.setImageResource(getFeatureImages()[i]);
            ImageButton exit = (ImageButton) view.findViewById(R.id.exit);
            exit.setOnClickListener(new ExitListener());
            views.add(view);
        }
        // With a single image no dots are added, and the exit button keeps whatever visibility the
        // layout gives it.
        if (getFeatureImages().length > 1) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(15, 0, 15, 0);// 设置每个小圆点左右的间距
            for (int i = 0; i < getFeatureImages().length; i++) {
                ImageView dot = new ImageView(this);
                dot.setLayoutParams(params);// 设置圆点的大小
                if (i == 0) {
                    dot.setBackgroundResource(R.mipmap.feature_dot_hover);
                } else {
                    dot.setBackgroundResource(R.mipmap.feature_dot);
                }
                mDots.addView(dot);// 添加圆点到LinearLayout中
            }
            // The last index is length minus one; this forces only the last page's exit button
            // visible.
            View view = views.get(getFeatureImages().length - 1);
            ImageButton exit = (ImageButton) view.findViewById(R.id.exit);
            exit.setVisibility(View.VISIBLE);
        }
        return views;
    }

    /**
     * Returning true consumes every key, including back, so the screen closes only through finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    /**
     * Wraps the prebuilt views. instantiateItem adds the view itself and returns it, which is why
     * isViewFromObject can compare by identity.
     */
    private class NewFeaturePagerAdapter extends PagerAdapter {

        private List<View> mItems;

        public NewFeaturePagerAdapter(List<View> items) {
            this.mItems = items;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        /**
         * Removes the view at the same position from the same list that instantiateItem added it
         * from.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mItems.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mItems.get(position));
            return mItems.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    private class NewFeatureOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {// position为当前显示页面的索引
            // Clears every dot, then highlights the selected one. This relies on one dot per page;
            // getChildAt(position) returns null when there is no dot at that index.
            for (int i = 0; i < mDots.getChildCount(); i++) {
                mDots.getChildAt(i).setBackgroundResource(R.mipmap.feature_dot);
            }
            mDots.getChildAt(position).setBackgroundResource(R.mipmap.feature_dot_hover);
        }

        @Override
        public void onPageScrollStateChanged(int position) {}

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {}


    }

    /**
     * Any page's exit button ends the activity.
     */
    private class ExitListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }

    }
}
