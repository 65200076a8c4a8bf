/*
 * Runs the travel-reimbursement screens under Robolectric against the stub server that the base
 * class exposes as `server`. Each test builds an activity and clicks its views. Where a child
 * screen would open, the test either answers it directly through the shadow activity or builds
 * that screen from the started intent and passes its real result back. The main test has to follow
 * the form's order: department first, then traffic (whose result sets off the fee-standard
 * request), then stay (whose place comes from the traffic end), then food, bank and commit. It
 * finishes by reading the bill the server stored. The other tests cover split department bills, a
 * reopened start-place dialog and the web screen's back key.
 */
package com.sydanix.mobilehrp.ui.reimburse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.HrpNatTestBase;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.paySubmit.City;
import com.sydanix.mobilehrp.bean.paySubmit.District;
import com.sydanix.mobilehrp.bean.paySubmit.PaySubDetail;
import com.sydanix.mobilehrp.bean.paySubmit.Province;
import com.sydanix.mobilehrp.ui.reimburse.travel.ReimburseTravelActivity;
import com.sydanix.mobilehrp.ui.reimburse.travel.ReimburseTravelBankActivity;
import com.sydanix.mobilehrp.ui.reimburse.travel.ReimburseTravelBankListActivity;
import com.sydanix.mobilehrp.ui.reimburse.travel.ReimburseTravelDeptBillActivity;
import com.sydanix.mobilehrp.ui.reimburse.travel.ReimburseTravelOtherActivity;
import com.sydanix.mobilehrp.ui.reimburse.travel.ReimburseTravelTrafficActivity;
import com.sydanix.mobilehrp.ui.reimburse.travel.ReimburseTravelWebActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

import server.ServerRule;

/**
 * Leans on HrpNatTestBase for `server` and for the view helpers text, row, rows, clickRow, alert
 * and find. None of them is defined in this class.
 */
public class ReimburseTravelTest extends HrpNatTestBase {

	@Test
	public void travelReimbursementWithTrafficStayOtherCostsAndABankAccount() {
		// setup() takes the activity through create, start and resume, and that is what sends the
		// province-list and fee-type requests the next line waits for.
		ReimburseTravelActivity t = Robolectric.buildActivity(ReimburseTravelActivity.class).setup().get();
		ShadowActivity st = Shadows.shadowOf(t);
		// idleUntil returns false when its condition never holds, so the assertion fails if either
		// startup request is missing rather than letting the test click too early.
		assertTrue(ServerRule.idleUntil(() -> server.last(AppConfig.NetWork.URI_GET_REIMBURSE_TRAVEL_PROVINCE_LIST) != null
				&& server.last(AppConfig.NetWork.URI_GET_REIMBURSE_TRAVEL_FEE_TYPE) != null));
		// After both requests are seen, the screen gets a further 200 ms of idle time before the
		// first click.
		ServerRule.idleFor(200);
		t.findViewById(R.id.tv_reimburse_travel_departmentZN).performClick();
		// The department chooser is never run. Its result is handed straight back, and the id D09
		// and name given here come out at the end as the stored glbm value "D09_医务科", joined by an
		// underscore.
		st.receiveResult(st.getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("departmentIdZN", "D09").putExtra("departmentNameZN", "医务科"));

		// 交通费、住宿费：明细页返回的费用
		t.findViewById(R.id.tv_reimburse_travel_traffic).performClick();
		// The form passes its current traffic rows out in the "traffics" extra. The test edits row
		// 0 in place and returns the same list as the child screen's result.
		Intent traffic = st.getNextStartedActivity();
		ArrayList<PaySubDetail> traffics = (ArrayList<PaySubDetail>) traffic.getSerializableExtra("traffics");
		traffics.get(0).setStart("北京市东城区");
		traffics.get(0).setEnd("上海市黄浦区");
		traffics.get(0).setEndCode("310101");
		traffics.get(0).setFee("860");
		st.receiveResult(traffic, Activity.RESULT_OK, new Intent().putExtra("traffics", traffics));
		// Returning traffic rows makes the form ask for the fee standard. Waiting for that request
		// and for every reply keeps the stay click from racing it.
		assertTrue(ServerRule.idleUntil(() -> server.last(AppConfig.NetWork.URI_GET_REIMBURSE_TRAVEL_FEE_STANDARD) != null));
		assertTrue(ServerRule.idleUntilReplied());
		t.findViewById(R.id.tv_reimburse_travel_stay).performClick();
		Intent stay = st.getNextStartedActivity();
		ArrayList<PaySubDetail> stays = (ArrayList<PaySubDetail>) stay.getSerializableExtra("stays");
		// The stay row's place equals the traffic row's end ("上海市黄浦区"), so the form builds its
		// stay rows from the traffic ends.
		assertEquals("上海市黄浦区", stays.get(0).getPlace());
		stays.get(0).setFee("1000");
		st.receiveResult(stay, Activity.RESULT_OK, new Intent().putExtra("stays", stays));

		// 伙食补助：1 人 2 天，每天 100
		t.findViewById(R.id.tv_reimburse_travel_food).performClick();
		Intent foodIntent = st.getNextStartedActivity();
		ReimburseTravelOtherActivity food = Robolectric.buildActivity(ReimburseTravelOtherActivity.class, foodIntent).setup().get();
		((EditText) food.findViewById(R.id.et_reimburse_travel_other_day)).setText("2");
		((EditText) food.findViewById(R.id.et_reimburse_travel_other_standard)).setText("100");
		((EditText) food.findViewById(R.id.et_reimburse_travel_other_fee)).setText("200");
		// The standard total is 2 days × 100 = 200. The replace calls turn a shown "200.0" into
		// "200".
		assertEquals("200", text(food, R.id.tv_reimburse_travel_other_standard_total).replace(".0", "").replace(".00", ""));
		food.findViewById(R.id.btn_reimburse_travel_other_commit).performClick();
		st.receiveResult(foodIntent, Shadows.shadowOf(food).getResultCode(), Shadows.shadowOf(food).getResultIntent());

		// 领款人：从银行账户列表选王建国，金额 2060
		t.findViewById(R.id.tv_reimburse_travel_bank).performClick();
		Intent bankIntent = st.getNextStartedActivity();
		// The bank screen opens with one row. Clicking that row's name starts the account list,
		// which is built from its intent in the same way.
		ReimburseTravelBankActivity bank = Robolectric.buildActivity(ReimburseTravelBankActivity.class, bankIntent).setup().get();
		ListView banks = (ListView) bank.findViewById(R.id.lv_reimburse_travel_bank);
		banks.getAdapter().getView(0, null, banks).findViewById(R.id.tv_item_reimburse_travel_bank_name).performClick();
		Intent listIntent = Shadows.shadowOf(bank).getNextStartedActivity();
		ReimburseTravelBankListActivity list = Robolectric.buildActivity(ReimburseTravelBankListActivity.class, listIntent).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_reimburse_travel_bank_list);
		// rows(lv, 2) checks that the list holds two accounts before row 1 is chosen.
		assertTrue(rows(lv, 2));
		clickRow(lv, 1);
		// Passing the list screen's result back to the bank screen fills row 0 with the chosen
		// account.
		Shadows.shadowOf(bank).receiveResult(listIntent, Shadows.shadowOf(list).getResultCode(), Shadows.shadowOf(list).getResultIntent());
		View row = banks.getAdapter().getView(0, null, banks);
		assertEquals("6222000011112222", text(row, R.id.tv_item_reimburse_travel_bank_account));
		((EditText) row.findViewById(R.id.et_item_reimburse_travel_bank_money)).setText("2060");
		bank.findViewById(R.id.btn_reimburse_travel_bank_commit).performClick();
		st.receiveResult(bankIntent, Shadows.shadowOf(bank).getResultCode(), Shadows.shadowOf(bank).getResultIntent());
		// After the bank result, the form's bank field shows the account number.
		assertEquals("6222000011112222", text(t, R.id.tv_reimburse_travel_bank));

		((EditText) t.findViewById(R.id.et_reimburse_travel_reason)).setText("参加学术会议");
		t.findViewById(R.id.btn_reimburse_travel_commit).performClick();
		// The form finishes itself once the submit has gone through, so isFinishing marks the end
		// of the round trip.
		assertTrue(ServerRule.idleUntil(t::isFinishing));
		// Takes the first record in the server's travel store. The fees come back as strings,
		// which is why the comparisons are against "860", "1000" and so on.
		JSONObject bill = server.store().all("nat3_travel_reimbursements").get(0);
		assertEquals("860", bill.optString("trafficFee"));
		assertEquals("1000", bill.optString("stayFee"));
		assertEquals("200", bill.optString("foodFee"));
		assertEquals("王建国", bill.optString("accountName"));
		assertEquals("工商银行", bill.optString("bank"));
		assertEquals("2060", bill.optString("bankFee"));
		assertEquals("D09_医务科", bill.optString("glbm"));
	}

	/**
	 * The dept-bill screen splits one fee total (300, type traffic) across department rows, and
	 * the server receives the row amounts as a single parameter.
	 */
	@Test
	public void twoDeptBillRowsKeepTheirOwnAmounts() {
		// 交通费 300 元分到两个部门账：100 + 200
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReimburseTravelDeptBillActivity.class)
				.putExtra("total", "300").putExtra("type", "traffic").putExtra("deptId", "D01").putExtra("deptName", "内科")
				.putExtra("bxdId", "B01").putExtra("code", "1001").putExtra("traveller", "hrp01");
		ReimburseTravelDeptBillActivity bill = Robolectric.buildActivity(ReimburseTravelDeptBillActivity.class, intent).setup().get();
		// Lets the screen's first requests be answered before the add button makes a second row.
		ServerRule.idleUntilReplied();
		bill.findViewById(R.id.btn_reimburse_travel_dept_bill_add).performClick();
		ListView lv = (ListView) bill.findViewById(R.id.lv_reimburse_travel_dept_bill);
		// Both row views are fetched after the add click, so index 1 is the new row.
		View first = row(lv, 0);
		View second = row(lv, 1);
		((EditText) first.findViewById(R.id.et_item_reimburse_travel_dept_bill_fee)).setText("100");
		((EditText) second.findViewById(R.id.et_item_reimburse_travel_dept_bill_fee)).setText("200");
		bill.findViewById(R.id.btn_reimburse_travel_dept_bill_commit).performClick();
		assertTrue(ServerRule.idleUntil(() -> server.last(AppConfig.NetWork.URI_REIMBURSE_TRAVEL_DEPT_BILL_HANDLE) != null));
		// The quantity parameter lists the row amounts in row order, separated by ", ". Each row
		// keeps its own value rather than both taking the last one typed.
		assertEquals("100, 200", server.last(AppConfig.NetWork.URI_REIMBURSE_TRAVEL_DEPT_BILL_HANDLE).param("quantity"));
	}

	@Test
	public void aSavedStartPlaceIsKeptWhenItsDialogIsReopened() {
		// A three-level province, city and district tree. Start code 130606 names a district that
		// is in this tree, under the third city of the second province.
		ArrayList<Province> pList = new ArrayList<>(Arrays.asList(
				province("110000", "北京市", city("110100", "北京市", district("110101", "东城区"), district("110102", "西城区"))),
				province("130000", "河北省", city("130100", "石家庄市", district("130102", "长安区")),
						city("130200", "唐山市", district("130202", "路南区")),
						city("130600", "保定市", district("130602", "竞秀区"), district("130606", "莲池区")))));
		// Every field of the trip is set, blank where unused, before it goes into the intent as
		// the only traffic row.
		PaySubDetail trip = new PaySubDetail();
		trip.setStart("保定市莲池区");
		trip.setStartCode("130606");
		trip.setEnd("");
		trip.setEndCode("");
		trip.setStartTime("");
		trip.setEndTime("");
		trip.setPerson(1);
		trip.setFee("0");
		trip.setNumber(1);
		trip.setCode(1001);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReimburseTravelTrafficActivity.class)
				.putExtra("traffics", new ArrayList<>(Arrays.asList(trip))).putExtra("persons", 1)
				.putExtra("deptId", "D01").putExtra("deptName", "内科").putExtra("pList", pList)
				.putExtra("bxdId", "B01").putExtra("traveller", "hrp01");
		ReimburseTravelTrafficActivity traffic = Robolectric.buildActivity(ReimburseTravelTrafficActivity.class, intent).setup().get();
		ListView lv = (ListView) traffic.findViewById(R.id.lv_reimburse_travel_traffic);
		View trafficRow = row(lv, 0);
		// 重新打开出发地，直接确定
		trafficRow.findViewById(R.id.tv_item_reimburse_travel_traffic_start).performClick();
		// Presses the dialog's positive button without changing the selection, so whatever the
		// dialog preselects is what gets saved.
		alert().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper lets the click's posted work update the row's text before it is
		// read.
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("保定市莲池区", text(trafficRow, R.id.tv_item_reimburse_travel_traffic_start));
	}

	/**
	 * The varargs are wrapped in a new ArrayList because Arrays.asList returns a fixed-size view;
	 * province, city and district below build the tree the same way.
	 */
	private static Province province(String id, String name, City... cities) {
		Province p = new Province();
		p.setId(id);
		p.setName(name);
		p.setCities(new ArrayList<>(Arrays.asList(cities)));
		return p;
	}

	private static City city(String id, String name, District... districts) {
		City c = new City();
		c.setId(id);
		c.setName(name);
		c.setDistricts(new ArrayList<>(Arrays.asList(districts)));
		return c;
	}

	private static District district(String id, String name) {
		District d = new District();
		d.setId(id);
		d.setName(name);
		return d;
	}

	/** Back inside the travel web page goes back in the page and leaves the network on for its later requests */
	@Test
	public void backInTheWebPageKeepsTheNetwork() {
		ReimburseTravelWebActivity web = Robolectric.buildActivity(ReimburseTravelWebActivity.class).setup().get();
		// find searches the decor view for the first WebView; the activity is not asked for it by
		// id.
		WebView view = find(web.getWindow().getDecorView(), WebView.class);
		// With canGoBack forced to true, the back key has page history to go back to.
		Shadows.shadowOf(view).setCanGoBack(true);
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// After back, the settings must still allow the network for cache misses
		// (LOAD_CACHE_ELSE_NETWORK) and not be left cache-only.
		assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, view.getSettings().getCacheMode());
	}
}
