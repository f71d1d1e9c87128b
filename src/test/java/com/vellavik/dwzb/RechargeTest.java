/*
 * Drives the recharge flow in Robolectric against the stub backend: each test resets it, launches
 * the app logged in and opens the product list. An order placed from the list or from the order
 * screen stays unpaid, and gold rises only after the backend marks it paid and a status check
 * runs. statusCheck broadcasts the pay notice and waits for the wait dialogs to close, so it
 * follows each order and each markOrderPaid.
 */
package com.vellavik.dwzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.vellavik.dwzb.activity.OrderActivity;
import com.vellavik.dwzb.activity.PayListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
    Host host = new Host();

    // the app started as 小明, then 我的 and 充值
    @Before
    public void openRecharge() throws Exception {
        // Reset before launch so the balance starts at 5000 and lastOrder sees only this test's
        // orders.
        Backend.reset();
        host.launch("13800000001");
        host.tap("我的");
        host.tap("充值");
        assertTrue(host.idleUntil(() -> host.top() instanceof PayListActivity, 5000));
    }

    // the pay SDK's "wxpay_success" notice: the screens ask the backend for the order's status behind their wait dialogs, which close with the answer
    void statusCheck() {
        // Counting first lets the wait below tell new dialogs from those left by an earlier check.
        int before = ShadowDialog.getShownDialogs().size();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("wxpay_success"));
        // Passes once at least one new dialog has appeared and every shown dialog has closed, so
        // the balance read afterwards reflects the backend's answer.
        assertTrue(host.idleUntil(() -> ShadowDialog.getShownDialogs().size() > before && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing), 5000));
        assertEquals("正在获取数据，请稍候......", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    // products listed, a row's price orders it with Alipay (unpaid), gold comes once the order is paid
    @Test
    public void alipayFromTheProductList() {
        assertTrue(host.shows("2980金币"));
        String s = host.screen();
        assertTrue(s, s.contains("小明 | 5000 | 60金币 | ￥6.0 | 300金币 | ￥30.0 | 980金币 | ￥98.0 | 2980金币 | ￥298.0 | 微信支付 | 支付宝 | 6.0元"));
        host.tap("300金币");
        assertTrue(host.screen().contains("30.0元"));
        host.tap("￥30.0");
        assertTrue(host.toast("支付失败"));
        // The failed Alipay payment still leaves an order; the 300-gold row is product 2, and
        // status 0 means unpaid.
        JsonObject order = Backend.lastOrder(10001);
        assertEquals("2 alipay 0", order.get("product_id") + " " + order.get("method").getAsString() + " " + order.get("status"));
        statusCheck();
        // An unpaid order must leave the balance unchanged.
        assertEquals(5000, App.currentUser.getRed_joker_money());

        Backend.markOrderPaid(order.get("orderId").getAsString());
        statusCheck();
        // 5000 plus the 300 gold of product 2 gives 5300.
        assertEquals(5300, App.currentUser.getRed_joker_money());
        host.tap("btn_back");
        assertTrue(host.screen(), host.shows("小明 | LV 1 | 5300 | "));
    }

    // "支付" opens OrderActivity with the chosen product; Alipay (default) and WeChat both stay unpaid until paid
    @Test
    public void orderScreenAlipayAndWechat() {
        host.tap("980金币");
        host.tap("支付");
        assertTrue(host.idleUntil(() -> host.top() instanceof OrderActivity, 5000));
        assertTrue(host.screen(), host.screen().contains("小明 | 980金币 | 98.0元"));
        host.tap("确认支付");
        assertTrue(host.toast("支付失败"));
        // Alipay is the default pay type, so this order is recorded as alipay without choosing a
        // method.
        assertEquals("3 alipay", Backend.lastOrder(10001).get("product_id") + " " + Backend.lastOrder(10001).get("method").getAsString());

        host.tap("btn_paytype2");
        host.tap("确认支付");
        assertTrue(host.toast("微信支付不可用，订单未支付"));
        JsonObject order = Backend.lastOrder(10001);
        assertEquals("weixin", order.get("method").getAsString());
        statusCheck();
        assertEquals(5000, App.currentUser.getRed_joker_money());
        Backend.markOrderPaid(order.get("orderId").getAsString());
        statusCheck();
        // The paid WeChat order adds 980: 5000 + 980 = 5980.
        assertEquals(5980, App.currentUser.getRed_joker_money());
    }
}
