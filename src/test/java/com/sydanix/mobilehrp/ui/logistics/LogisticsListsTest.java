/*
 * Exercises the logistics screens against seeded server data. They cover order search and order
 * goods, a tap during a pending refresh, and the stock, stock-in, stock-out, apply and department
 * plan lists. The last two continue to their goods lists. Login data set before each test supplies
 * the storages and department the screens send with their requests.
 */
package com.sydanix.mobilehrp.ui.logistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.HrpNatTestBase;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.ui.logistics.apply.LogisticsApplyDetailActivity;
import com.sydanix.mobilehrp.ui.logistics.apply.LogisticsApplyGoodsListActivity;
import com.sydanix.mobilehrp.ui.logistics.apply.LogisticsApplyListActivity;
import com.sydanix.mobilehrp.ui.logistics.dept.LogisticsDeptBuyPlanActivity;
import com.sydanix.mobilehrp.ui.logistics.dept.LogisticsDeptBuyPlanDetailActivity;
import com.sydanix.mobilehrp.ui.logistics.dept.LogisticsDeptBuyPlanGoodsListActivity;
import com.sydanix.mobilehrp.ui.logistics.stock.LogisticsStockListActivity;
import com.sydanix.mobilehrp.ui.logistics.stockin.LogisticsStockInDetailActivity;
import com.sydanix.mobilehrp.ui.logistics.stockin.LogisticsStockInListActivity;
import com.sydanix.mobilehrp.ui.logistics.stockout.LogisticsStockOutDetailActivity;
import com.sydanix.mobilehrp.ui.logistics.stockout.LogisticsStockOutListActivity;
import com.sydanix.mobilehrp.ui.logistics.orders.LogisticsOrdersGoodsActivity;
import com.sydanix.mobilehrp.ui.logistics.orders.LogisticsOrdersListActivity;
import com.sydanix.mobilehrp.ui.logistics.orders.LogisticsOrdersSearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import server.ServerRule;

public class LogisticsListsTest extends HrpNatTestBase {

	/**
	 * Runs before every test, because the screens read these login values while they are set up.
	 */
	@Before
	public void storages() {
		// 登录时给出的仓库
		LoginMessage.setDwbhList("W1,W2");
		LoginMessage.setDwbh("W1");
		LoginMessage.setHbdwbh("H1");
		// The department id set here is what the plan request is later checked to send.
		LoginMessage.setDeptId("D1");
	}

	@Test
	public void ordersSearchAndGoods() {
		LogisticsOrdersListActivity list = Robolectric.buildActivity(LogisticsOrdersListActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_logistics_orders);
		// Both seeded orders appear before any filter is applied.
		assertTrue(rows(lv, 2));

		// 搜索：物品名称
		list.findViewById(R.id.header_right_ib).performClick();
		// The search screen is started for a result, so the result can be routed back to the list
		// below.
		ShadowActivity.IntentForResult go = shadowOf(list).getNextStartedActivityForResult();
		LogisticsOrdersSearchActivity search = Robolectric.buildActivity(LogisticsOrdersSearchActivity.class, go.intent).setup().get();
		((EditText) search.findViewById(R.id.et_logistics_orders_search_name)).setText("打印纸");
		search.findViewById(R.id.btn_logistics_orders_search).performClick();
		// The two activities are built separately, so the search's result code and intent are
		// handed to the list by hand.
		shadowOf(list).receiveResult(go.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		// The second request is the filtered one; only after its reply does the list shrink to one
		// order.
		assertTrue(ServerRule.idleUntil(() -> server.requests(AppConfig.NetWork.URI_GET_LOGISTICS_ORDERS_LIST).size() == 2 && count(lv) == 1));
		assertEquals("打印纸", server.last(AppConfig.NetWork.URI_GET_LOGISTICS_ORDERS_LIST).param("goodsName"));

		// 打开订单：物品
		clickRow(lv, 1);
		Intent goods = shadowOf(list).getNextStartedActivity();
		// With the filter applied, the first order row is the matching order LD2.
		assertEquals("LD2", goods.getStringExtra("guid"));
		LogisticsOrdersGoodsActivity g = Robolectric.buildActivity(LogisticsOrdersGoodsActivity.class, goods).setup().get();
		ListView glv = (ListView) g.findViewById(R.id.lv_logistics_orders_goods);
		assertTrue(rows(glv, 1));
		assertEquals("A4打印纸", text(row(glv, 0), R.id.tv_item_logistics_orders_goods_name));
	}

	@Test
	public void tapOnAShownOrderWhileTheRefreshIsPending() {
		LogisticsOrdersListActivity list = Robolectric.buildActivity(LogisticsOrdersListActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_logistics_orders);
		assertTrue(rows(lv, 2));
		clickRow(lv, 1);
		// The guid of the row as shown before refreshing is kept for comparison.
		String guid = shadowOf(list).getNextStartedActivity().getStringExtra("guid");

		// 下拉刷新：回复未到时旧行仍显示，点它打开的还是这一行
		list.onRefresh();
		// The refresh reply has not been awaited yet, so this tap hits the old rows; it must open
		// the same order, not one taken from half-replaced data.
		clickRow(lv, 1);
		assertEquals(guid, shadowOf(list).getNextStartedActivity().getStringExtra("guid"));
	}

	/** The list shows the stored rows; a tap opens the record, and its goods button lists the record's goods */
	private Intent openRecord(Class<? extends android.app.Activity> screen, int listId, int count) {
		// Each list is built fresh, waited on until it shows count rows, and its first record row
		// at position 1 is tapped.
		android.app.Activity a = Robolectric.buildActivity(screen).setup().get();
		ListView lv = (ListView) a.findViewById(listId);
		assertTrue(rows(lv, count));
		clickRow(lv, 1);
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Builds the detail screen from the record's intent, presses its goods button, builds the
	 * goods screen from the intent that click started, and waits for one goods row.
	 */
	private ListView goods(Intent detail, Class<? extends android.app.Activity> screen, int buttonId,
			Class<? extends android.app.Activity> goodsScreen, int listId) {
		android.app.Activity d = Robolectric.buildActivity(screen, detail).setup().get();
		d.findViewById(buttonId).performClick();
		android.app.Activity g = Robolectric.buildActivity(goodsScreen, shadowOf(d).getNextStartedActivity()).setup().get();
		ListView lv = (ListView) g.findViewById(listId);
		assertTrue(rows(lv, 1));
		return lv;
	}

	@Test
	public void otherListsOpenRecordWithGoods() {
		// The stock list passes the item name itself rather than opening a separate detail screen,
		// so its extra is checked directly.
		assertEquals("一次性注射器", openRecord(LogisticsStockListActivity.class, R.id.lv_logistics_stock, 2).getStringExtra("name"));
		assertEquals(LogisticsStockInDetailActivity.class.getName(), openRecord(LogisticsStockInListActivity.class, R.id.lv_logistics_stock_in, 2).getComponent().getClassName());
		assertEquals(LogisticsStockOutDetailActivity.class.getName(), openRecord(LogisticsStockOutListActivity.class, R.id.lv_logistics_stock_out, 2).getComponent().getClassName());

		Intent apply = openRecord(LogisticsApplyListActivity.class, R.id.lv_logistics_apply, 2);
		goods(apply, LogisticsApplyDetailActivity.class, R.id.btn_logistics_apply_detail_goods, LogisticsApplyGoodsListActivity.class, R.id.lv_logistics_apply_goods_list);
		// The goods request must carry the id of the tapped record, taken from the intent the list
		// produced.
		assertEquals(apply.getStringExtra("id"), server.last(AppConfig.NetWork.URI_GET_LOGISTICS_APPLY_GOODS).param("applyId"));

		Intent plan = openRecord(LogisticsDeptBuyPlanActivity.class, R.id.lv_logistics_dept_buy_plan, 2);
		goods(plan, LogisticsDeptBuyPlanDetailActivity.class, R.id.btn_logistics_dept_buy_plan_detail_goods, LogisticsDeptBuyPlanGoodsListActivity.class,
				R.id.lv_logistics_dept_buy_plan_goods_list);
		// The plan list request carries the department id D1 that @Before placed in the login
		// data.
		assertEquals("D1", server.last(AppConfig.NetWork.URI_GET_LOGISTICS_DEPT_PLAN_LIST).param("bmid"));
	}
}
