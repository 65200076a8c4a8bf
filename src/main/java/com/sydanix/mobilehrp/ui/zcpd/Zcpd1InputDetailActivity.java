/*
 * Fills a form with the fields of one asset passed in the launching intent and lets the user
 * delete that asset from an inventory plan. The delete button posts the plan guid, the asset's
 * identifiers and the logged-in user's credentials to the plan-delete endpoint through Netroid.
 * handleResponseListener shows a loading dialog while the request runs. When the reply succeeds,
 * it returns result code 2 and closes the screen; otherwise it shows a message. onCreate must read
 * the intent extras before calling init, because init dereferences the asset.
 */
package com.sydanix.mobilehrp.ui.zcpd;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.bean.zcpd.AssetsDetail;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Zcpd1InputDetailActivity extends BaseActivity {

	/**
	 * Asset from the "detail" extra; it must be non-null, since init and the delete handler both
	 * read it without a check.
	 */
	private AssetsDetail assetsDetail;
	private LoadingDialog loadingDialog;
	/**
	 * Plan id from the "planGuid" extra, sent unchanged with the delete request; getStringExtra
	 * yields null if the extra is absent.
	 */
	private String planGuid;

	private EditText etId, etName, etSize, etMoney, etDept, etPlace, etTime, etRemark;
	private Button btnDelete;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zcpd1_input_detail);
		setLeftTitle("资产详情");

		planGuid = getIntent().getStringExtra("planGuid");
		assetsDetail = (AssetsDetail) getIntent().getSerializableExtra("detail");
		init();
	}

	private void init(){
		loadingDialog = new LoadingDialog(this);
		btnDelete = (Button) findViewById(R.id.btn_zcpd1_input_detail_delete);
		etId = (EditText) findViewById(R.id.et_zcpd1_input_detail_id);
		etName = (EditText) findViewById(R.id.et_zcpd1_input_detail_name);
		etSize = (EditText) findViewById(R.id.et_zcpd1_input_detail_size);
		etMoney = (EditText) findViewById(R.id.et_zcpd1_input_detail_money);
		etDept = (EditText) findViewById(R.id.et_zcpd1_input_detail_dept);
		etPlace = (EditText) findViewById(R.id.et_zcpd1_input_detail_place);
		etTime = (EditText) findViewById(R.id.et_zcpd1_input_detail_time);
		etRemark = (EditText) findViewById(R.id.et_zcpd1_input_detail_remark);

		// This organization identifies assets by code instead of id
		if("fjslyy".equals(LoginMessage.getOrgNo())){
			etId.setText(assetsDetail.getCode());
		}else{
			etId.setText(assetsDetail.getId());
		}
		etName.setText(assetsDetail.getName());
		etSize.setText(assetsDetail.getSize());
		etMoney.setText(assetsDetail.getMoney());
		etDept.setText(assetsDetail.getDept());
		etPlace.setText(assetsDetail.getPlace());
		etTime.setText(assetsDetail.getTime());
		etRemark.setText(assetsDetail.getRemark());

		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request is built from assetsDetail as passed in, not from the edit fields,
				// so typed changes are never sent; zicbh takes getId() whichever identifier the
				// form displayed.
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("planGuid", planGuid);
				paramsMap.put("cardGuid", assetsDetail.getCardGuid());
				paramsMap.put("zicmc", assetsDetail.getName());
				paramsMap.put("zicbh", assetsDetail.getId());
				paramsMap.put("hrpId", LoginMessage.getUserId());
				paramsMap.put("hrpPwd", LoginMessage.getUserPwd());
				paramsMap.put("hrpUnitId", LoginMessage.getUserUnitId());
				paramsMap.put("authDate", getDate());
				paramsMap.put("orgNo", LoginMessage.getOrgNo());
				JsonObjectPostRequest req = new JsonObjectPostRequest(
						AppConfig.NetWork.URI_ZCPD_PLAN_DELETE, paramsMap,
						new handleResponseListener());
				// The request is queued asynchronously, and the outcome arrives later through the
				// listener callbacks, so nothing after this line may assume the delete happened.
				Netroid.addRequest(req);
			}
		});
	}

	private class handleResponseListener extends
			BasicResponseListener<JSONObject> {
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			loadingDialog.show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			loadingDialog.dismiss();
		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				// msg is read before success is checked, so a reply without it falls into the
				// catch block even when success is true; data is read only on success.
				Boolean success = response.getBoolean("success");
				String msg = response.getString("msg");
				if (success) {
					JSONObject jsonObject = response.getJSONObject("data");
					Boolean flag = jsonObject.getBoolean("flag");
					String retMessage = jsonObject.getString("message");
					// There are two levels of success: the envelope's success flag says the call
					// worked, and data.flag says the delete was accepted. Only when both are true
					// does the screen close with result code 2.
					if (flag) {
						ToastUtil.toast(Zcpd1InputDetailActivity.this, "操作成功");
						Zcpd1InputDetailActivity.this.setResult(2);
						Zcpd1InputDetailActivity.this.finish();
					} else {
						ToastUtil.toast(Zcpd1InputDetailActivity.this, retMessage);
					}
				} else {
					ToastUtil.toast(Zcpd1InputDetailActivity.this, msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.toast(Zcpd1InputDetailActivity.this, "数据异常");
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			// Timeouts and server errors get their own messages, and every other NetroidError gets
			// the generic one.
			if (error instanceof TimeoutError) {
				Toast.makeText(Zcpd1InputDetailActivity.this, "访问超时，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(Zcpd1InputDetailActivity.this, "服务端异常，请重新访问",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(Zcpd1InputDetailActivity.this, "访问失败，请重新访问",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes the screen, so repeats from a held key go to default
		// handling; finishing without setResult gives the caller RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Zcpd1InputDetailActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
