/*
 * Shows long toasts, and can first focus and shake a view to draw attention to it.
 */
package com.sydanix.corelib.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.sydanix.corelib.R;

public class ToastUtil {
	public static void shakeAndToast(Context context, View view, String msg) {
		Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
		view.requestFocus();
		view.startAnimation(shake);
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
	public static void toast(Context context, String msg){
		// Any exception from building or showing the toast is dropped, so a failed toast never
		// reaches the caller.
		try{
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}catch(Exception e){
			
		}
	}
	public static void toast(Context context, int resId){
		try{
			Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
		}catch(Exception e){
			
		}
	}
}
