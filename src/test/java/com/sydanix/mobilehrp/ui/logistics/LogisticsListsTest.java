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
import com.sydanix.mobilehrp.ui.logistics.orders.LogisticsOrdersGoodsActivity;
import com.sydanix.mobilehrp.ui.logistics.orders.LogisticsOrdersListActivity;
import com.sydanix.mobilehrp.ui.logistics.orders.LogisticsOrdersSearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import server.ServerRule;

public class LogisticsListsTest extends HrpNatTestBase {

	@Before
	public void storages() {
		// 登录时给出的仓库
		LoginMessage.setDwbhList("W1,W2");
		LoginMessage.setDwbh("W1");
		LoginMessage.setHbdwbh("H1");
		LoginMessage.setDeptId("D1");
	}

	@Test
	public void ordersSearchAndGoods() {
		LogisticsOrdersListActivity list = Robolectric.buildActivity(LogisticsOrdersListActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_logistics_orders);
		assertTrue(rows(lv, 2));

		// 搜索：物品名称
		list.findViewById(R.id.header_right_ib).performClick();
		ShadowActivity.IntentForResult go = shadowOf(list).getNextStartedActivityForResult();
		LogisticsOrdersSearchActivity search = Robolectric.buildActivity(LogisticsOrdersSearchActivity.class, go.intent).setup().get();
		((EditText) search.findViewById(R.id.et_logistics_orders_search_name)).setText("打印纸");
		search.findViewById(R.id.btn_logistics_orders_search).performClick();
		shadowOf(list).receiveResult(go.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		assertTrue(ServerRule.idleUntil(() -> server.requests(AppConfig.NetWork.URI_GET_LOGISTICS_ORDERS_LIST).size() == 2 && count(lv) == 1));
		assertEquals("打印纸", server.last(AppConfig.NetWork.URI_GET_LOGISTICS_ORDERS_LIST).param("goodsName"));

		// 打开订单：物品
		clickRow(lv, 1);
		Intent goods = shadowOf(list).getNextStartedActivity();
		assertEquals("LD2", goods.getStringExtra("guid"));
		LogisticsOrdersGoodsActivity g = Robolectric.buildActivity(LogisticsOrdersGoodsActivity.class, goods).setup().get();
		ListView glv = (ListView) g.findViewById(R.id.lv_logistics_orders_goods);
		assertTrue(rows(glv, 1));
		assertEquals("A4打印纸", text(row(glv, 0), R.id.tv_item_logistics_orders_goods_name));
	}
}
