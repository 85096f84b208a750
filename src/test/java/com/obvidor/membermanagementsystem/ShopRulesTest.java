/*
 * Robolectric tests that drive the product list, cart, order payment, order list, contract and
 * signing screens against the stubbed API state from api(), checking what the screens show and
 * what the stub recorded. Each test logs in, opens a screen, and waits for its asynchronous loads
 * with waitFor, waitForText or waitForToast before clicking views and reading row counts, texts,
 * toasts, dialogs and started activities. The private helpers at the end drive the area dialog and
 * the drop-down filter popups and count product rows. row, scrollToEnd, newestOrder and
 * latestMaterialDialog are shared from ShopJobsTest. Every test runs in a 2400dp-tall
 * configuration.
 */
package com.obvidor.membermanagementsystem;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obvidor.membermanagementsystem.ui.CarLsitActivity;
import com.obvidor.membermanagementsystem.ui.ContractModelActivity;
import com.obvidor.membermanagementsystem.ui.OrderActivity;
import com.obvidor.membermanagementsystem.ui.OrderInfoActivity;
import com.obvidor.membermanagementsystem.ui.ProductContentActivity;
import com.obvidor.membermanagementsystem.ui.ProductListActivity;
import com.obvidor.membermanagementsystem.ui.ReChargeActivity;
import com.obvidor.membermanagementsystem.ui.SignActivity;
import com.obvidor.membermanagementsystem.ui.ToOrderActivtiy;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubs.api.ApiState;

import static com.obvidor.membermanagementsystem.ShopJobsTest.latestMaterialDialog;
import static com.obvidor.membermanagementsystem.ShopJobsTest.newestOrder;
import static com.obvidor.membermanagementsystem.ShopJobsTest.row;
import static com.obvidor.membermanagementsystem.ShopJobsTest.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the shop's jobs rest on: list filters and paging, the cart's selection, payment refusals, signing. */
@Config(qualifiers = "h2400dp")
public class ShopRulesTest extends AppTestSupport {

    @Test
    public void productListFiltersByCountyAndStation() {
        loggedIn();
        ProductListActivity list = open(ProductListActivity.class);
        RecyclerView rows = list.findViewById(R.id.productrecyclerview);
        // Waiting for a first-page row makes sure the list has loaded before the area dialog is
        // used.
        waitForText(list, R.id.productrecyclerview, "天河体育中心7kW交流充电桩");

        // Three names go province, city, district; the area label then shows the deepest level
        // chosen.
        chooseArea(list, "广东省", "广州市", "海珠区");
        waitFor(() -> shown(rows) == 2);
        assertTrue(texts(rows).contains("海珠湖120kW直流充电桩"));
        assertTrue(texts(rows).contains("海珠湖30kW直流充电桩"));
        assertEquals("海珠区", text(list, R.id.tv_area));

        // A fourth name reaches a station, which narrows the district's rows to that station's
        // two.
        chooseArea(list, "广东省", "广州市", "天河区", "珠江新城充电站");
        waitForText(list, R.id.productrecyclerview, "珠江新城7kW交流充电桩");
        assertEquals(2, shown(rows));
        assertTrue(texts(rows).contains("珠江新城60kW直流充电桩"));
        assertEquals("珠江新城充电站", text(list, R.id.tv_area));

        // Going back to the district widens the list from 2 rows to 4, so a new area choice
        // replaces the old one rather than adding to it.
        chooseArea(list, "广东省", "广州市", "天河区");
        waitFor(() -> shown(rows) == 4);
        assertEquals("天河区", text(list, R.id.tv_area));
        // With a single province name, chooseArea waits for min(4, 1 + 1) = 2 tabs.
        chooseArea(list, "浙江省");
        waitForText(list, R.id.productrecyclerview, "西湖文化广场7kW交流充电桩");
        assertEquals(4, shown(rows));
    }

    @Test
    public void productListFiltersByBuildStatusStylePowerAndSearch() {
        loggedIn();
        ProductListActivity list = open(ProductListActivity.class);
        RecyclerView rows = list.findViewById(R.id.productrecyclerview);
        // The first page holds ten products.
        waitFor(() -> shown(rows) == 10);

        // Filters stack: build status leaves 4 rows, style narrows those to 2, and power narrows
        // them to 1. Picking 全部 for power lifts only that filter, so the count returns to 2.
        pick(list, R.id.choose_bulid, "建设中");
        waitFor(() -> shown(rows) == 4); // piles 2, 7, 11, 15
        assertTrue(texts(rows).contains("朝阳公园7kW交流充电桩"));
        pick(list, R.id.choose_style, "直流");
        waitFor(() -> shown(rows) == 2);
        assertTrue(texts(rows).contains("天河体育中心30kW直流充电桩"));
        assertTrue(texts(rows).contains("西湖文化广场120kW直流充电桩"));
        pick(list, R.id.choose_power, "120KW");
        waitFor(() -> shown(rows) == 1);
        assertEquals("120KW", text(list, R.id.tv_power));
        pick(list, R.id.choose_power, "全部");
        waitFor(() -> shown(rows) == 2);

        // The SearchView is found by walking the whole window, because no id is used for it.
        SearchView search = find(list.getWindow().getDecorView(), SearchView.class);
        // Passing true submits the query, which is what triggers the reload.
        search.setQuery("天河", true);
        waitFor(() -> shown(rows) == 1);
        assertTrue(texts(rows).contains("天河体育中心30kW直流充电桩"));
        // A query with no match ends in a toast and an empty list, not in the old rows.
        search.setQuery("不存在的桩", true);
        waitForToast("暂无产品");
        assertEquals(0, shown(rows));
    }

    @Test
    public void productListPagesByTen() {
        loggedIn();
        ProductListActivity list = open(ProductListActivity.class);
        RecyclerView rows = list.findViewById(R.id.productrecyclerview);
        waitFor(() -> shown(rows) == 10);
        assertFalse(texts(rows).contains("朝阳公园7kW交流充电桩"));
        // Scrolling to the end asks for the next page, which adds five products.
        scrollToEnd(rows);
        waitFor(() -> shown(rows) == 15); // 16 is held by an unpaid order, 17-23 are sold
        waitForText(list, R.id.productrecyclerview, "朝阳公园7kW交流充电桩");
        // A scroll past the last page only shows a toast, and the count stays at 15.
        scrollToEnd(rows);
        waitForToast("暂无更多产品");
        assertEquals(15, shown(rows));
    }

    @Test
    public void cartSelectAllAndDeleteKeepTheCheckoutInStep() {
        loggedIn();
        CarLsitActivity cart = open(CarLsitActivity.class);
        RecyclerView rows = cart.findViewById(R.id.orderrecyclerview);
        // A total of 166000 at open means both cart items start out selected.
        waitForText(cart, R.id.total_price, "￥166000");
        View all = cart.findViewById(R.id.check_btn);

        all.performClick(); // nothing selected any more
        assertEquals("结算（0）", text(cart, R.id.order_button));
        assertEquals("￥0", text(cart, R.id.total_price));
        // Checkout with nothing selected is refused with a toast.
        cart.findViewById(R.id.order_button).performClick();
        waitForToast("请选择要购买的电桩");
        all.performClick();
        assertEquals("结算（2）", text(cart, R.id.order_button));
        assertEquals("￥166000", text(cart, R.id.total_price));

        // Deleting a row removes that product from the stub, so api().carts.get(1) is left holding
        // product 2 alone, and the total drops to that item's 38000.
        row(rows, "海珠湖120kW直流充电桩").findViewById(R.id.delete_btn).performClick();
        waitForToast("删除成功");
        waitForText(cart, R.id.total_price, "￥38000");
        assertEquals(Arrays.asList(2), api().carts.get(1));
        all.performClick(); // select all still works after a delete
        assertEquals("结算（0）", text(cart, R.id.order_button));
        // The same refusal toast was already shown above, so it is cleared first and the wait
        // below must see a new one.
        ShadowToast.reset();
        cart.findViewById(R.id.order_button).performClick();
        waitForToast("请选择要购买的电桩");
        all.performClick();
        // With the remaining item selected, checkout starts the order screen, and the stub's
        // newest order holds only product 2.
        cart.findViewById(R.id.order_button).performClick();
        started(ToOrderActivtiy.class);
        assertEquals(Arrays.asList(2), newestOrder().Pids);
    }

    @Test
    public void paymentIsRefusedUntilTickedWithTheRightPasswordAndEnoughMoney() {
        loggedIn();
        // The order id travels as a string extra.
        ToOrderActivtiy order = open(ToOrderActivtiy.class, new Intent(app(), ToOrderActivtiy.class).putExtra("oid", "6"));
        waitForText(order, R.id.wallet_btn, "236900.00");
        // Waiting for the button text proves the order has loaded; a tap before that would be
        // ignored, which the last test checks.
        waitForText(order, R.id.tobuy_btn, "确认支付（"); // the order has loaded
        order.findViewById(R.id.tobuy_btn).performClick();
        waitForToast("请确认合同，并勾选");
        // Without the contract tick, no payment dialog is opened at all.
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);

        order.findViewById(R.id.checkbox).performClick();
        order.findViewById(R.id.tobuy_btn).performClick();
        // The wrong password is refused by the server after the dialog is used.
        password("654321");
        waitForToast("支付密码错误");
        // The balance fell after the screen read it: the server still refuses.
        api().user(DEMO).Balance = 100;
        order.findViewById(R.id.tobuy_btn).performClick();
        password("123456");
        waitForToast("余额不足");
        // The refused payment changes nothing: the order stays at status 0, the balance stays 100,
        // and product 16 keeps owner 0.
        assertEquals(0, api().order(6).Status);
        assertEquals(100, api().user(DEMO).Balance, 0.001);
        assertEquals(0, api().product(16).OwnerID);

        // Order 5 has passed its expiry, so its pay button shows 订单超时 and is disabled.
        ToOrderActivtiy expired = open(ToOrderActivtiy.class, new Intent(app(), ToOrderActivtiy.class).putExtra("oid", "5"));
        waitForText(expired, R.id.tobuy_btn, "订单超时");
        assertFalse(expired.findViewById(R.id.tobuy_btn).isEnabled());
    }

    @Test
    public void aBalanceTooLowOffersRecharge() {
        loggedIn();
        // The balance is lowered before the screen opens, so the screen itself sees too little
        // money and offers a recharge instead of asking for a password.
        api().user(DEMO).Balance = 100;
        ToOrderActivtiy order = open(ToOrderActivtiy.class, new Intent(app(), ToOrderActivtiy.class).putExtra("oid", "6"));
        waitForText(order, R.id.wallet_btn, "100.00");
        waitForText(order, R.id.product_total_price, "￥38000");
        order.findViewById(R.id.checkbox).performClick();
        order.findViewById(R.id.tobuy_btn).performClick();
        recharge();

        // The info screen formats the same balance without a second decimal, "100.0" against
        // "100.00".
        OrderInfoActivity info = open(OrderInfoActivity.class, new Intent(app(), OrderInfoActivity.class).putExtra("oid", "6"));
        waitForText(info, R.id.wallet_btn, "100.0");
        waitForText(info, R.id.product_total_price, "￥38000");
        info.findViewById(R.id.tobuy_btn).performClick();
        recharge();
        // Neither recharge prompt pays the order.
        assertEquals(0, api().order(6).Status);
    }

    @Test
    public void orderListPagesByTen() {
        loggedIn();
        // Nine more orders are added to the stub for user 1. The first page shows ten rows and the
        // second brings the total to 12.
        for (int i = 0; i < 9; i++) {
            ApiState.Order o = new ApiState.Order();
            o.OID = 100 + i;
            // The chained assignment sets both UserID and Status to 1.
            o.UserID = o.Status = 1;
            o.Pids.add(21);
            o.SN = "SN2024001" + o.OID;
            o.CreateTime = o.ExpiredTime = "2020-01-0" + (i + 1) + " 10:00:00";
            api().orders.add(o);
        }
        OrderActivity orders = open(OrderActivity.class);
        RecyclerView rows = orders.findViewById(R.id.orderrecyclerview);
        waitFor(() -> shown(rows) == 10);
        // SN2024001100 belongs to the first added order, which only appears once the second page
        // has loaded.
        assertFalse(texts(rows).contains("SN2024001100"));
        scrollToEnd(rows);
        waitFor(() -> shown(rows) == 12);
        assertTrue(texts(rows).contains("SN2024001100"));
        // Another scroll at the end only reports that there are no more orders.
        scrollToEnd(rows);
        waitForToast("暂无更多订单");
    }

    @Test
    public void aSignedContractIsOnlyShownAndSigningNeedsAStroke() {
        loggedIn();
        // Order 1 is complete, so paying is disabled and the contract opens read-only.
        OrderInfoActivity info = open(OrderInfoActivity.class, new Intent(app(), OrderInfoActivity.class).putExtra("oid", "1"));
        waitForText(info, R.id.tobuy_btn, "订单已完成");
        assertFalse(info.findViewById(R.id.tobuy_btn).isEnabled());
        info.findViewById(R.id.contract_layout).performClick();
        // A signed contract hides the sign button and loads the stored contract image into the web
        // view.
        ContractModelActivity contract = follow(ContractModelActivity.class);
        assertEquals(View.GONE, contract.findViewById(R.id.signbtn).getVisibility());
        assertEquals("http://api.member-system.example/contract/9001/buy.jpg",
                shadowOf((WebView) contract.findViewById(R.id.webview)).getLastLoadedUrl());

        // The pad is submitted without any stroke having been drawn on it.
        SignActivity pad = open(SignActivity.class, new Intent(app(), SignActivity.class).putExtra("cid", "9002").putExtra("checkModel", "A"));
        pad.findViewById(R.id.sumbit_btn).performClick();
        assertNull(ShadowDialog.getLatestDialog()); // no loading dialog: nothing was sent
        // The contract state of order 2 stays 0, so nothing was recorded.
        assertEquals(0, api().order(2).Contract_State);
    }

    /** A page that fails to load is told and asked for again on the next scroll, not skipped. */
    @Test
    public void aFailedProductPageIsLoadedAgain() {
        loggedIn();
        ProductListActivity list = open(ProductListActivity.class);
        RecyclerView rows = list.findViewById(R.id.productrecyclerview);
        waitFor(() -> shown(rows) == 10);
        // withPathStopped makes that path fail only while the lambda runs, so this scroll gets the
        // network toast.
        withPathStopped("/api/Product/GetPorduct_Pile_List", () -> {
            scrollToEnd(rows);
            waitForToast("网络较差，请稍后重试");
        });
        // The same scroll after the path is restored asks for the failed page again and reaches 15
        // rows.
        scrollToEnd(rows);
        waitFor(() -> shown(rows) == 15);
        assertTrue(texts(rows).contains("朝阳公园7kW交流充电桩"));
    }

    @Test
    public void aCartItemWithoutPicturesIsListed() {
        loggedIn();
        // Product 5 loses all its images, yet the cart still lists it and keeps the full total.
        api().product(5).Images.clear();
        CarLsitActivity cart = open(CarLsitActivity.class);
        waitForText(cart, R.id.orderrecyclerview, "海珠湖120kW直流充电桩");
        assertEquals("￥166000", text(cart, R.id.total_price));
    }

    /** Taps on an order or product whose request failed (or has not answered) do nothing. */
    @Test
    public void tapsBeforeTheOrderOrProductLoadedDoNothing() {
        loggedIn();
        // Id 999 exists in none of the stub's lists, so each screen's load fails.
        OrderInfoActivity info = open(OrderInfoActivity.class, new Intent(app(), OrderInfoActivity.class).putExtra("oid", "999"));
        ToOrderActivtiy order = open(ToOrderActivtiy.class, new Intent(app(), ToOrderActivtiy.class).putExtra("oid", "999"));
        ProductContentActivity detail = open(ProductContentActivity.class, new Intent(app(), ProductContentActivity.class).putExtra("pid", "999"));
        settleBackgroundWork(); // 订单不存在, 产品不存在
        // Every control that would act on the loaded order is tapped.
        for (int id : new int[]{R.id.tobuy_btn, R.id.e_contract, R.id.contract_layout}) info.findViewById(id).performClick();
        order.findViewById(R.id.checkbox).performClick();
        for (int id : new int[]{R.id.tobuy_btn, R.id.e_contract, R.id.contract_layout}) order.findViewById(id).performClick();
        // The same holds for the detail screen's buttons when its product failed to load.
        for (int id : new int[]{R.id.product_project_btn, R.id.product_pic_btn, R.id.to_buy_btn, R.id.product_location}) {
            detail.findViewById(id).performClick();
        }
        settleBackgroundWork();
        // No tap started a screen or opened a material dialog.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
    }

    /**
     * Checks the low-balance prompt text, then confirms that its positive button starts the
     * recharge screen.
     */
    private static void recharge() {
        MaterialDialog d = latestMaterialDialog();
        assertEquals("余额不足，前去充值", d.getContentView().getText().toString());
        d.getActionButton(DialogAction.POSITIVE).performClick();
        started(ReChargeActivity.class);
    }

    /** Opens one of the list's drop-down filters and picks the entry with this name. */
    private static void pick(ProductListActivity list, int filter, String name) {
        list.findViewById(filter).performClick();
        // The popup appears asynchronously, so the test waits until it exists and is showing.
        waitFor(() -> shadowOf(app()).getLatestPopupWindow() != null && shadowOf(app()).getLatestPopupWindow().isShowing());
        GridView grid = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.lv1);
        // Each entry view is built through the adapter's getView rather than read from laid-out
        // children, and its trimmed text is compared whole. performItemClick then reaches the
        // grid's item listener just as a tap would.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View v = grid.getAdapter().getView(i, null, grid);
            if (texts(v).trim().equals(name)) {
                grid.performItemClick(v, i, i);
                return;
            }
        }
        // An entry that is not found fails the test instead of silently picking nothing.
        throw new AssertionError("no filter entry " + name);
    }

    /**
     * Depth-first search that returns the first view of the given type, or null when none is
     * found.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * Opens the area dialog and taps one name per level. Each level's list loads asynchronously,
     * so the loop waits for the name to appear before tapping its row.
     */
    private static void chooseArea(ProductListActivity list, String... names) {
        list.findViewById(R.id.choose_area).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ListView choices = d.findViewById(R.id.listview);
        for (String name : names) {
            waitFor(() -> position(choices, name) >= 0);
            int at = position(choices, name);
            choices.getAdapter().getView(at, null, choices).performClick();
        }
        // Each pick adds a tab for the next level, up to four. For example, three names give
        // min(4, 4) = 4 tabs, one name gives 2, and four names are capped at 4. Waiting for that
        // count makes sure the last pick has been handled before submit.
        waitFor(() -> ((TabLayout) d.findViewById(R.id.tablayout)).getTabCount() == Math.min(4, names.length + 1));
        d.findViewById(R.id.submit_btn).performClick();
    }

    /**
     * Returns -1 while the adapter is still null or no row contains the name. The match is by
     * contains, so the first row that includes the name wins.
     */
    private static int position(ListView choices, String name) {
        if (choices.getAdapter() == null) return -1;
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            if (texts(choices.getAdapter().getView(i, null, choices)).contains(name)) return i;
        }
        return -1;
    }

    /**
     * Two adapter items are not product rows, so an item count of 12 means 10 products are shown.
     */
    private static int shown(RecyclerView rows) {
        return rows.getAdapter().getItemCount() - 2;
    }
}
