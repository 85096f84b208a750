/*
 * Drives the shop's flows under Robolectric: the home screen with its banner and refresh, the news
 * list and article sharing, the product list and detail, the cart, order payment, contract reading
 * and signing, and the order list by status. Each test logs in, opens a screen at its real
 * starting point and acts on it. It then checks two things: the intents the screen starts, read
 * with started, follow and nextStarted, and the changes in the API state, such as carts, orders,
 * balances and uploads. Static helpers at the end are package-visible, and PileJobsTest uses
 * scrollToEnd from here.
 */
package com.obvidor.membermanagementsystem;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obvidor.membermanagementsystem.ui.CarLsitActivity;
import com.obvidor.membermanagementsystem.ui.ContractModelActivity;
import com.obvidor.membermanagementsystem.ui.MainActivity;
import com.obvidor.membermanagementsystem.ui.MapActivity;
import com.obvidor.membermanagementsystem.ui.NewContentActivity;
import com.obvidor.membermanagementsystem.ui.NewsActivity;
import com.obvidor.membermanagementsystem.ui.OrderActivity;
import com.obvidor.membermanagementsystem.ui.OrderInfoActivity;
import com.obvidor.membermanagementsystem.ui.ProductContentActivity;
import com.obvidor.membermanagementsystem.ui.ProductListActivity;
import com.obvidor.membermanagementsystem.ui.ProductPicActivity;
import com.obvidor.membermanagementsystem.ui.ProductProjectActivity;
import com.obvidor.membermanagementsystem.ui.SignActivity;
import com.obvidor.membermanagementsystem.ui.ToOrderActivtiy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import cn.bingoogolapple.bgabanner.BGABanner;
import stubs.api.ApiState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop's screens, each started where a user starts it. A tall screen shows whole list pages. */
@Config(qualifiers = "h2400dp")
public class ShopJobsTest extends AppTestSupport {

    @Test
    public void homeShowsNewsAndFeaturesAndRefreshes() {
        loggedIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The finally block tears the activity down even when checkHome fails, so it does not
        // outlive the test.
        try {
            checkHome(controller.get());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    private void checkHome(MainActivity main) {
        waitForText(main, R.id.autorunrecycleview, "新能源汽车充电桩建设提速");
        BGABanner banner = main.findViewById(R.id.banner_guide_content);
        // Three banner items: item 0 is an article, and item 1 is a product, both with id 1.
        waitFor(() -> banner.getItemCount() == 3);
        banner.getItemView(0).performClick();
        assertEquals("1", started(NewContentActivity.class).getStringExtra("nid"));
        // Selects item 1 before clicking its view, so the click goes to the page being shown.
        banner.setCurrentItem(1);
        banner.getItemView(1).performClick();
        assertEquals("1", started(ProductContentActivity.class).getStringExtra("pid"));
        // Before the refresh this button opens product 3. The changed banner below shows that its
        // id comes from the banner with postion 3.
        main.findViewById(R.id.proudct3_btn).performClick();
        assertEquals("3", started(ProductContentActivity.class).getStringExtra("pid"));
        main.findViewById(R.id.proudct1_btn).performClick();
        started(ProductListActivity.class);
        row(main.findViewById(R.id.autorunrecycleview), "新能源汽车充电桩建设提速").performClick();
        started(NewsActivity.class);

        // A pull on the home screen reloads it: the newest product changed on the server meanwhile.
        for (ApiState.Banner b : api().banners) if (b.postion == 3) b.BusinessID = 7;
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_layout);
        // Touch events at time 0; the drag runs from y=10 to y=1200 in 50-pixel steps, far enough
        // to start a refresh.
        swipe.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 10));
        for (int y = 60; y <= 1200; y += 50) swipe.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, y));
        swipe.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 1200));
        assertTrue(swipe.isRefreshing());
        // The spinner calls the listener when its animation ends; Robolectric runs no view animations.
        SwipeRefreshLayout.OnRefreshListener l = ReflectionHelpers.getField(swipe, "mListener");
        // Calling onRefresh directly starts the same reload the finished spinner would start.
        l.onRefresh();
        // The reload has finished once the spinner stops, and only then is the button's new id
        // checked.
        waitFor(() -> !swipe.isRefreshing());
        main.findViewById(R.id.proudct3_btn).performClick();
        assertEquals("7", started(ProductContentActivity.class).getStringExtra("pid"));
    }

    @Test
    public void homeTakesATapBeforeItsDataAndAnswersAfterItIsLeft() {
        loggedIn();
        ActivityController<MainActivity> controller;
        synchronized (api()) { // the stand-in answers only once the user has left
            // The lock stays held through creation, the tap and destruction, so no data can have
            // arrived at any of these steps.
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            controller.get().findViewById(R.id.proudct3_btn).performClick();
            // A tap before the data arrives must start nothing, rather than a detail screen with
            // no product id.
            assertNull(shadowOf(app()).getNextStartedActivity());
            controller.pause().stop().destroy();
        }
        // Run after the lock is released: the pending answers reach a destroyed screen, and the
        // test passes if this throws nothing.
        settleBackgroundWork(); // the banners and the news answer a detached home
    }

    @Test
    public void newsPagesAndOpensAndSharesAnArticle() {
        loggedIn();
        NewsActivity news = open(NewsActivity.class);
        RecyclerView list = news.findViewById(R.id.orderrecyclerview);
        waitForText(news, R.id.orderrecyclerview, "新能源汽车充电桩建设提速");
        assertFalse(texts(list).contains("春节期间服务安排")); // the oldest of 14
        // The first scroll loads the older page that holds the oldest article. The second finds no
        // more pages and must say so in a toast.
        scrollToEnd(list);
        waitForText(news, R.id.orderrecyclerview, "春节期间服务安排");
        scrollToEnd(list);
        waitForToast("暂无更多新闻");

        row(list, "新能源汽车充电桩建设提速").performClick();
        Intent next = started(NewContentActivity.class);
        assertEquals("1", next.getStringExtra("nid"));
        // Read before the article opens, because opening it counts a view.
        int views = api().news.get(0).Views;
        NewContentActivity article = open(NewContentActivity.class, next);
        waitForText(article, R.id.news_title, "新能源汽车充电桩建设提速");
        assertEquals("新闻部", ((TextView) article.findViewById(R.id.news_auth)).getText().toString());
        // Opening the article raises its view count by exactly one.
        assertEquals(views + 1, api().news.get(0).Views);

        ((Toolbar) article.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the real send intent, which carries the title as subject and the
        // article's link in its text.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("新能源汽车充电桩建设提速", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://website.api.chargehub.example/api/News/GetArticle/1"));
    }

    @Test
    public void articleSharesOnlyOnceLoadedAndShowsWithoutAPicture() {
        api().news.get(0).Navmap = null; // no navigation picture: an empty NavmapFiles
        Intent intent = new Intent(app(), NewContentActivity.class).putExtra("nid", "1");
        NewContentActivity article;
        // The article's answer is held back until the tap is done, so sharing happens before any
        // data exists.
        synchronized (api()) { // the article's answer waits until the tap
            article = open(NewContentActivity.class, intent);
            ((Toolbar) article.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_share, 0);
            // Sharing before the article has loaded must start nothing.
            assertNull(shadowOf(app()).getNextStartedActivity());
        }
        // Once the lock is released the article still shows, even though it has no picture.
        waitForText(article, R.id.news_title, "新能源汽车充电桩建设提速");
    }

    @Test
    public void productListOpensADetailAndTheCart() {
        loggedIn();
        ProductListActivity list = open(ProductListActivity.class);
        RecyclerView rows = list.findViewById(R.id.productrecyclerview);
        waitForText(list, R.id.productrecyclerview, "天河体育中心7kW交流充电桩");
        // The expected count is twelve adapter items, two more than the ten product rows of the
        // first page; an eleventh product is not yet shown.
        assertEquals(10, rows.getAdapter().getItemCount() - 2);
        assertFalse(texts(rows).contains("朝阳公园30kW直流充电桩"));
        row(rows, "南山科技园7kW交流充电桩").performClick();
        assertEquals("7", started(ProductContentActivity.class).getStringExtra("pid"));
        // The floating button opens the cart screen.
        list.findViewById(R.id.fab).performClick();
        started(CarLsitActivity.class);
    }

    @Test
    public void productDetailAddsToTheCartAndBuysNow() {
        loggedIn();
        ProductContentActivity detail = open(ProductContentActivity.class,
                new Intent(app(), ProductContentActivity.class).putExtra("pid", "7"));
        waitForText(detail, R.id.product_name, "南山科技园7kW交流充电桩");
        String shown = screen(detail);
        // The price, city and each labelled field of the detail must appear somewhere on the
        // screen.
        for (String s : new String[]{"￥6800", "深圳市", "建桩状态：建设中", "电桩类型：交流", "充  电  站：南山科技园充电站", "电桩功率：7KW"}) {
            assertTrue(s, shown.contains(s));
        }
        detail.findViewById(R.id.to_car_btn).performClick();
        waitForToast("成功添加到购物车");
        // Cart 1 held 2 and 5 before, so the add appends product 7.
        assertEquals(Arrays.asList(2, 5, 7), api().carts.get(1));
        // A second add of the same product is refused with a toast.
        detail.findViewById(R.id.to_car_btn).performClick();
        waitForToast("该充电桩已在购物车中");

        detail.findViewById(R.id.product_project_btn).performClick();
        assertTrue(started(ProductProjectActivity.class).getStringExtra("content").contains("施工周期约30天"));
        detail.findViewById(R.id.product_pic_btn).performClick();
        assertTrue(started(ProductPicActivity.class).getStringExtra("content").contains("images/site/7_1.png"));
        detail.findViewById(R.id.product_location).performClick();
        // The address joins the province, city, district, station and parking spot with no
        // separators.
        MapActivity map = follow(MapActivity.class);
        assertEquals("广东省深圳市南山区南山科技园充电站7号车位", ((TextView) map.findViewById(R.id.map_address)).getText().toString());

        detail.findViewById(R.id.to_buy_btn).performClick();
        Intent order = started(ToOrderActivtiy.class);
        // newestOrder finds the order the tap created: it has the highest OID.
        ApiState.Order placed = newestOrder();
        assertEquals(String.valueOf(placed.OID), order.getStringExtra("oid"));
        // Buying now orders only this product, at its price of 6800, and does not touch the cart.
        assertEquals(Arrays.asList(7), placed.Pids);
        assertEquals(6800, placed.Amount);
    }

    @Test
    public void cartChecksOutTheItemsShownSelected() {
        loggedIn();
        open(ProductListActivity.class).findViewById(R.id.fab).performClick();
        CarLsitActivity cart = follow(CarLsitActivity.class);
        RecyclerView rows = cart.findViewById(R.id.orderrecyclerview);
        // All items are selected at first and the total is 166000. Unchecking one item leaves
        // 38000, so that item cost 128000, and the button then counts one item.
        waitForText(cart, R.id.total_price, "￥166000");
        assertTrue(texts(rows).contains("海珠湖120kW直流充电桩"));
        row(rows, "海珠湖120kW直流充电桩").findViewById(R.id.product_checked).performClick();
        waitForText(cart, R.id.total_price, "￥38000");
        assertEquals("结算（1）", text(cart, R.id.order_button));

        cart.findViewById(R.id.order_button).performClick();
        Intent order = started(ToOrderActivtiy.class);
        ApiState.Order placed = newestOrder();
        assertEquals(String.valueOf(placed.OID), order.getStringExtra("oid"));
        assertEquals(Arrays.asList(2), placed.Pids);
        assertEquals(38000, placed.Amount);
        // Checkout takes only the selected item: product 2 is ordered and leaves the cart, while
        // the unchecked product 5 stays.
        assertEquals(Arrays.asList(5), api().carts.get(1));
    }

    @Test
    public void submitOrderPaysWithThePaymentPasswordThenSigns() {
        loggedIn();
        ToOrderActivtiy order = open(ToOrderActivtiy.class, new Intent(app(), ToOrderActivtiy.class).putExtra("oid", "6"));
        waitForText(order, R.id.wallet_btn, "余额支付（￥236900.00)");
        waitForText(order, R.id.product_total_price, "￥38000");
        assertTrue(screen(order).contains("朝阳公园30kW直流充电桩"));
        assertTrue(screen(order).contains("共1件商品"));
        assertTrue(text(order, R.id.tobuy_btn).startsWith("确认支付（"));

        // Reading is flag 1 and signing is flag 2, and both get addresses for the same contract
        // id.
        order.findViewById(R.id.e_contract).performClick(); // read the contract before ticking it
        Intent read = started(ContractModelActivity.class);
        assertEquals("1", read.getStringExtra("flag"));
        assertEquals("http://api.member-system.example/contract/buy.html?cid=9006", read.getStringExtra("BuyContractImg_Mode"));
        order.findViewById(R.id.checkbox).performClick();
        order.findViewById(R.id.tobuy_btn).performClick();
        password("123456");
        waitForToast("支付成功！");
        Intent contract = started(ContractModelActivity.class);
        assertEquals("2", contract.getStringExtra("flag"));
        assertEquals("9006", contract.getStringExtra("cid"));
        // 236900 minus the order's 38000 leaves 198900. The order is now paid (status 1), and
        // product 16 now belongs to member 1.
        assertEquals(198900.0, api().user(DEMO).Balance, 0.001);
        assertEquals(1, api().order(6).Status);
        assertEquals(1, api().product(16).OwnerID);

        // Back from the contract unsigned: the button now leads to signing, not to a second payment.
        waitForText(order, R.id.tobuy_btn, "前去签名");
        order.findViewById(R.id.tobuy_btn).performClick();
        contract = started(ContractModelActivity.class);
        assertEquals("2", contract.getStringExtra("flag"));
        assertEquals("9006", contract.getStringExtra("cid"));
        // The balance is the same as after the first payment, so the second tap did not charge
        // again.
        assertEquals(198900.0, api().user(DEMO).Balance, 0.001);
    }

    @Test
    public void contractIsReadThenSignedWithModelB() {
        loggedIn();
        OrderInfoActivity info = open(OrderInfoActivity.class, new Intent(app(), OrderInfoActivity.class).putExtra("oid", "2"));
        // Order 2 is already paid but not yet signed, so its button leads straight to signing.
        waitForText(info, R.id.tobuy_btn, "前去签名");
        info.findViewById(R.id.tobuy_btn).performClick();
        ContractModelActivity contract = follow(ContractModelActivity.class);
        assertEquals("http://api.member-system.example/contract/buy.html?cid=9002",
                shadowOf((WebView) contract.findViewById(R.id.webview)).getLastLoadedUrl());
        ((TabLayout) contract.findViewById(R.id.tablayout)).getTabAt(1).select();
        assertEquals("http://api.member-system.example/contract/operate.html?cid=9002",
                shadowOf((WebView) contract.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(View.GONE, contract.findViewById(R.id.choose_model).getVisibility());
        ((TabLayout) contract.findViewById(R.id.tablayout)).getTabAt(0).select();
        View sign = contract.findViewById(R.id.signbtn);
        // Signing is disabled at first and becomes enabled after a wait, so the user has time to
        // read.
        assertFalse(sign.isEnabled());
        waitFor(sign::isEnabled);
        // Choosing model B is passed on to the signing screen as "B".
        contract.findViewById(R.id.check_b).performClick();
        sign.performClick();
        Intent next = started(SignActivity.class);
        assertEquals("B", next.getStringExtra("checkModel"));
        SignActivity pad = open(SignActivity.class, next);
        // The signature pad needs a stroke before it can submit; draw makes one.
        draw(pad.findViewById(R.id.signView));
        pad.findViewById(R.id.sumbit_btn).performClick();
        waitForToast("签名成功");
        assertTrue(pad.isFinishing());
        // Signing closes both the pad and the contract screen behind it.
        assertTrue(contract.isFinishing());
        ApiState.Order o = api().order(2);
        assertEquals(1, o.Contract_State);
        assertEquals("B", o.Choose);
        // The signed image is uploaded under the contract's id.
        assertNotNull(api().uploads.get("/contract/9002/sign.jpg"));
    }

    @Test
    public void ordersByStatusOpenTheirDetailAndPay() {
        loggedIn();
        OrderActivity orders = open(OrderActivity.class);
        RecyclerView rows = orders.findViewById(R.id.orderrecyclerview);
        // The first tab shows order 3 but not the unpaid order 6. The third tab shows order 5 and
        // drops order 3, and the second tab lists the unpaid order 6.
        waitForText(orders, R.id.orderrecyclerview, "SN202400030003");
        assertFalse(texts(rows).contains("SN202400060006"));
        TabLayout tabs = orders.findViewById(R.id.tablayout);
        tabs.getTabAt(2).select();
        waitForText(orders, R.id.orderrecyclerview, "SN202400050005");
        assertFalse(texts(rows).contains("SN202400030003"));
        tabs.getTabAt(1).select();
        waitForText(orders, R.id.orderrecyclerview, "SN202400060006");
        assertTrue(texts(rows).contains("直流桩：1"));

        row(rows, "SN202400060006").performClick();
        OrderInfoActivity info = follow(OrderInfoActivity.class);
        waitForText(info, R.id.order_num, "SN202400060006");
        // The wallet balance has to show before the pay button is tapped, so the payment is made
        // with the balance loaded.
        waitForText(info, R.id.wallet_btn, "236900");
        info.findViewById(R.id.tobuy_btn).performClick();
        password("123456");
        waitForToast("支付成功！");
        assertEquals("9006", started(ContractModelActivity.class).getStringExtra("cid"));
        assertEquals(1, api().order(6).Status);
        // Paying from the detail has the same effect as paying on submission: the order is paid
        // and 38000 is taken from the balance.
        assertEquals(198900.0, api().user(DEMO).Balance, 0.001);
    }

    // ---- helpers shared with ShopRulesTest ----

    /** The list row (a direct child) showing this text. */
    static View row(RecyclerView list, String part) {
        // Only laid-out rows are children of the list, so a row scrolled out of view cannot match.
        // The failure message lists every visible row's text.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(part)) return list.getChildAt(i);
        }
        throw new AssertionError("no row with " + part + " in " + texts(list));
    }

    /** Scrolls to the end of the list and lets it come to rest, as a user's fling does. */
    static void scrollToEnd(RecyclerView list) {
        // Jumps to the last adapter item and then runs the posted work, so the scroll is applied.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper();
        // Measuring and laying out at the list's own size forces a layout pass, so the rows at the
        // end become children.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // Delivers the idle state that the end of a fling would deliver, so scroll listeners that
        // load the next page when idle run now.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    static MaterialDialog latestMaterialDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog itself is the failure message, so a wrong or missing dialog shows what was
        // there instead.
        assertTrue(String.valueOf(d), d instanceof MaterialDialog);
        return (MaterialDialog) d;
    }

    static ApiState.Order newestOrder() {
        ApiState.Order o = null;
        // Picks the order with the highest OID, which is the last one placed; it returns null when
        // there are no orders.
        for (ApiState.Order x : api().orders) if (o == null || x.OID > o.OID) o = x;
        return o;
    }

    private static MotionEvent touch(int action, float x, float y) {
        // Both times are 0, which the swipe layout and the signature pad accept.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    private static void draw(View pad) {
        // One stroke: down, two moves, then up where the last move ended.
        pad.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 20, 20));
        pad.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 60, 50));
        pad.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 120, 40));
        pad.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 120, 40));
    }
}
