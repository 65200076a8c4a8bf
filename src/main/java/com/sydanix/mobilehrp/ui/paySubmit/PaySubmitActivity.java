/*
 * Hosts the expense-claim screen: a ViewPager with two fragment tabs, WaitForSubmitFragment then
 * DoneForSubmitFragment, driven by a SmartTabLayout with custom-inflated tab views. The header's
 * right button opens AddPaySubmitActivity for a result under request code 0. onActivityResult
 * passes every result straight to the base class.
 */
package com.sydanix.mobilehrp.ui.paySubmit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.widget.smarttablayout.SmartTabLayout;
import com.sydanix.corelib.widget.smarttablayout.utils.v4.FragmentPagerItem;
import com.sydanix.corelib.widget.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.sydanix.corelib.widget.smarttablayout.utils.v4.FragmentPagerItems;
import com.sydanix.mobilehrp.R;

public class PaySubmitActivity extends BaseActivity{
	/**
	 * Indexed by tab position in createTabView, so its order must match the order in which pages
	 * are added below.
	 */
	private static final int[] TAB_TITELS = {R.string.wait_for_submit, R.string.done_for_submit};
    private static final int REQUEST_CODE_ADD_PAYSUB = 0;
    private PaySubmitChooseDialog mPaySubmitChooseDialog;
     private SmartTabLayout mSmartTabLayout;
     private LayoutInflater mLayoutInflater;
     
     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_my_pay_submit);
         setTitle(R.string.bxgl);
         initView();
     }
     
     private void initView() {
         mLayoutInflater = LayoutInflater.from(this);
         mSmartTabLayout = (SmartTabLayout) findViewById(R.id.smart_tab_layout);
         mSmartTabLayout.setDefaultTabTextColor(getResources().getColor(R.color.header_check_undo));
         // Each tab is an inflated custom view whose text comes from TAB_TITELS, not from the
         // titles given to FragmentPagerItem.
         mSmartTabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {

 			@Override
 			public View createTabView(ViewGroup container, int position,
 					PagerAdapter adapter) {
 				View view = mLayoutInflater.inflate(R.layout.item_paysubmit_text_tab, container, false);
                TextView textView = (TextView) view.findViewById(R.id.custom_text);
                textView.setText(TAB_TITELS[position]);
                return view;

 			}
         });
         
         ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
         FragmentPagerItems pages = new FragmentPagerItems(this);
         // The fragments are created from their classes, so each one needs a public no-argument
         // constructor, as Android fragments generally do.
         pages.add(FragmentPagerItem.of(getString(R.string.wait_for_submit), WaitForSubmitFragment.class));
         pages.add(FragmentPagerItem.of(getString(R.string.done_for_submit), DoneForSubmitFragment.class));
         FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), pages);
         viewPager.setAdapter(adapter);
         mSmartTabLayout.setViewPager(viewPager);
         
         mPaySubmitChooseDialog = new PaySubmitChooseDialog(this);
         setOnHeaderRightClickListener(R.mipmap.ic_top_add, new View.OnClickListener() { 
             @Override
             public void onClick(View v) {
                 // The intent is built from the application context; the outcome returns through
                 // onActivityResult tagged with REQUEST_CODE_ADD_PAYSUB.
                 Intent intent = new Intent(PaySubmitActivity.this.getApplicationContext(), AddPaySubmitActivity.class);
                 PaySubmitActivity.this.startActivityForResult(intent, REQUEST_CODE_ADD_PAYSUB);
             }
         });
     }
     
     @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         // No request code is handled here, so results, including the one for
         // REQUEST_CODE_ADD_PAYSUB, go only to the base class.
         super.onActivityResult(requestCode, resultCode, data);
     }
}
