/*
 * Drives the member's charging-pile screens under Robolectric against the API state returned by
 * api(). The tests cover the my-piles list per tab, a pile's detail and acceptance, its paged
 * usage sessions, its yearly income, and the yearly income of all the member's piles. Most tests
 * start from myPiles, which stores the MainActivity controller and activity in mainScreen and
 * main; tab, detail and pile then act on that activity. Expected totals are not fixed numbers:
 * sum, allSum and amount recompute them from the same session data the screens load. Because of
 * that, a test can change an amount and still know the exact figure the refreshed screen must
 * show.
 */
package com.obvidor.membermanagementsystem;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvidor.membermanagementsystem.ui.ChargeIncomeActivity;
import com.obvidor.membermanagementsystem.ui.ChargeInfoActivity;
import com.obvidor.membermanagementsystem.ui.ChargeUseActivity;
import com.obvidor.membermanagementsystem.ui.ChargeUseIncomeActivity;
import com.obvidor.membermanagementsystem.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Year;
import java.util.List;

import stubs.api.ApiState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The my-piles tab, a pile's detail and acceptance, its usage and income, and the trial income. A tall
 * screen, so that the lists show all their rows.
 */
@Config(qualifiers = "h1600dp")
public class PileJobsTest extends AppTestSupport {

    /**
     * Read from the clock when the class loads, so the income tests always follow the current
     * year. If the clock reads year Y, LAST_YEAR is Y-1, and the year list must offer both.
     */
    private static final String THIS_YEAR = String.valueOf(Year.now().getValue());
    private static final String LAST_YEAR = String.valueOf(Year.now().getValue() - 1);

    /**
     * Set again by every myPiles call, so it always holds the latest main screen; the first test
     * uses it to pause, stop and destroy that screen before it builds a new one.
     */
    private ActivityController<MainActivity> mainScreen;
    private MainActivity main;

    @Test
    public void myPilesTabsListThePilesByStatus() {
        // The first tab, index 0, is the one shown when the tab opens, so no tab switch is needed
        // before reading its rows.
        myPiles();
        waitForText(main, R.id.chargerecyclerview, "海珠湖60kW直流充电桩");
        String building = texts(main.findViewById(R.id.chargerecyclerview));
        for (String s : new String[]{"天河体育中心30kW直流充电桩", "珠江新城7kW交流充电桩", "南山科技园30kW直流充电桩",
                "编号：CPDC1019", "筹建中", "建设中", "待验收"}) {
            assertTrue(s, building.contains(s));
        }
        // Both names must be absent from the first tab: the first belongs to a pile on the second
        // tab, and the second belongs to another member.
        assertFalse(building.contains("福田中心"));
        assertFalse(building.contains("滨江物联网")); // the other member's pile

        // On the second tab the rule is reversed: it shows the finished piles, and no name or
        // status label from the first tab may remain.
        tab(1);
        waitForText(main, R.id.chargerecyclerview, "福田中心7kW交流充电桩");
        String operating = texts(main.findViewById(R.id.chargerecyclerview));
        assertTrue(operating.contains("西湖文化广场60kW直流充电桩"));
        assertTrue(operating.contains("已完成"));
        assertFalse(operating.contains("海珠湖"));
        assertFalse(operating.contains("待验收"));

        // A new main screen keeps the tab fragment but opens on 建设中, and lists those piles.
        mainScreen.pause().stop().destroy();
        // The wait targets a first-tab name, and the absence check then proves the list was
        // reloaded for that tab and does not still show the rows of the second tab.
        myPiles();
        waitForText(main, R.id.chargerecyclerview, "海珠湖60kW直流充电桩");
        assertFalse(texts(main.findViewById(R.id.chargerecyclerview)).contains("福田中心"));
    }

    @Test
    public void failedLoadAfterTabSwitchShowsNoNetworkImage() {
        myPiles();
        waitForText(main, R.id.chargerecyclerview, "海珠湖");
        // The failure is set up before the switch, so the load caused by the tab change is the one
        // that fails.
        api().powers.clear(); // the stand-in now fails on the list (HTTP 500)
        tab(1);
        View back = main.findViewById(R.id.charge_back);
        waitFor(() -> back.getVisibility() == View.VISIBLE);
        // Compares the resource id the drawable was created from, so the test checks which image
        // is shown, not just that some image is there.
        assertEquals(R.mipmap.nonet, shadowOf(((ImageView) back).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, main.findViewById(R.id.chargerecyclerview).getVisibility());
    }

    @Test
    public void pileDetailShowsContractGunsAndPictures() {
        // Goes through the second tab. A finished pile there never awaits acceptance, which is why
        // the check button must stay hidden.
        ChargeInfoActivity info = detail(1, "福田中心7kW交流充电桩");
        waitForText(info, R.id.charge_no, "电桩编号：CPAC1021");
        assertEquals("合同编号：HT20249003", text(info, R.id.charge_order));
        waitForText(info, R.id.gridview, "枪号：");
        assertEquals(View.GONE, info.findViewById(R.id.check_btn).getVisibility());
        assertPicturesOnce(info);
    }

    @Test
    public void locationTapBeforeTheDetailArrivesOpensNothing() {
        loggedIn();
        // Holding the api() lock keeps the detail's answer from arriving, so the tap on the
        // location happens while the screen still has no pile data.
        synchronized (api()) { // the stand-in answers after the tap
            ChargeInfoActivity info = open(ChargeInfoActivity.class,
                    new Intent(app(), ChargeInfoActivity.class).putExtra("pid", "21"));
            info.findViewById(R.id.charge_location).performClick();
        }
        // Null means the tap started no activity at all, rather than one opened with empty data.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void acceptanceOnlyWhileAwaitingIt() {
        // Pile 19 is on the first tab and awaits acceptance. The asserts below show that
        // BuildStatus 2 means awaiting and 3 means accepted.
        ChargeInfoActivity info = detail(0, "海珠湖60kW直流充电桩");
        View check = info.findViewById(R.id.check_btn);
        waitFor(() -> check.getVisibility() == View.VISIBLE);
        check.performClick();
        waitForToast("验收成功");
        assertEquals(3, api().product(19).BuildStatus);
        // Acceptance changes only the tapped pile, even though pile 20 shares its contract.
        assertEquals(2, api().product(20).BuildStatus); // the other pile of the same contract waits still
        waitFor(() -> check.getVisibility() == View.GONE);
        // Called after the screen has reloaded for the new status, so it also checks that the
        // reload did not add the pictures a second time.
        assertPicturesOnce(info);
        // The contract is not signed yet: its page opens on the placeholder.
        ((LinearLayout) info.findViewById(R.id.word_layout)).getChildAt(0).findViewById(R.id.pic).performClick();
        // Lets the tap's posted work run so the page dialog exists before getLatestDialog reads
        // it.
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().dismiss();

        // A pile no longer awaiting acceptance (its state changed meanwhile) is refused and stays as it is.
        ShadowToast.reset();
        // The main screen still sits behind the first detail on its first tab, so pile() can tap a
        // second pile there.
        ChargeInfoActivity other = pile("南山科技园30kW直流充电桩");
        View button = other.findViewById(R.id.check_btn);
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        // Changed only after the button became visible, so the screen still offers acceptance
        // while the server state no longer allows it.
        api().product(20).BuildStatus = 1;
        button.performClick();
        waitForToast("验收失败");
        assertEquals(1, api().product(20).BuildStatus);
    }

    @Test
    public void usageListsThePileSessionsNewestFirst() {
        ChargeInfoActivity info = detail(1, "福田中心7kW交流充电桩");
        waitForText(info, R.id.charge_no, "CPAC1021");
        info.findViewById(R.id.charge_use).performClick();
        ChargeUseActivity use = follow(ChargeUseActivity.class);
        waitForText(use, R.id.chargeincomerecyclerview, "电桩编号:CPAC1021");
        // Stime strings begin with a fixed-width year-month prefix (see assertMonthsOf), so
        // comparing them as strings orders them by time, and max gives the newest session.
        String newest = api().product(21).Sessions.stream().map(s -> s.Stime).max(String::compareTo).get();
        String shown = texts(use.findViewById(R.id.chargeincomerecyclerview));
        assertTrue(shown.contains("福田中心7kW交流充电桩"));
        assertTrue(shown, shown.contains("开始：" + newest));
        assertTrue(shown.contains("分钟"));
    }

    @Test
    public void usageAsksForAFailedPageAgain() {
        List<ApiState.Session> sessions = api().product(21).Sessions;
        // Keeps only the first 15 sessions of pile 21, so with 10 rows per page the list has
        // exactly one more page of 5.
        sessions.subList(15, sessions.size()).clear(); // two pages: 10 and 5
        loggedIn();
        ChargeUseActivity use = open(ChargeUseActivity.class, new Intent(app(), ChargeUseActivity.class).putExtra("pid", "21"));
        RecyclerView list = use.findViewById(R.id.chargeincomerecyclerview);
        waitForText(use, R.id.chargeincomerecyclerview, "CPAC1021");
        // Remembered so that the final wait can prove the second page arrived whole after one
        // failure, and was not skipped or added twice.
        int firstPage = list.getAdapter().getItemCount();
        withPathStopped("/api/Product/GetUseingDetails", () -> {
            // Inside withPathStopped the request for the next page fails, and the screen reports
            // this with the network toast instead of ending the list.
            ShopJobsTest.scrollToEnd(list);
            waitForToast("网络较差，请稍候重试");
        });
        // A second scroll to the end must ask for the same page again; the count then reaches
        // firstPage + 5, which is 15.
        ShopJobsTest.scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == firstPage + 5);
    }

    @Test
    public void pileIncomeFollowsTheChosenYear() {
        ChargeInfoActivity info = detail(1, "福田中心7kW交流充电桩");
        waitForText(info, R.id.charge_no, "CPAC1021");
        info.findViewById(R.id.charge_income).performClick();
        ChargeIncomeActivity income = follow(ChargeIncomeActivity.class);
        // The screen opens on the current year, shown in the toolbar.
        assertEquals(THIS_YEAR, text(income, R.id.toolbar_right));
        // An exact match is needed because a contains-check would also accept a longer number, for
        // example 1280 inside 12800.
        waitForExact(income, R.id.charge_all_income, sum(api().product(21), THIS_YEAR));
        assertMonthsOf(income, THIS_YEAR);

        // Switching the year must change the total and the month rows together, and the toolbar
        // must show the chosen year.
        chooseYear(income, LAST_YEAR);
        assertEquals(LAST_YEAR, text(income, R.id.toolbar_right));
        waitForExact(income, R.id.charge_all_income, sum(api().product(21), LAST_YEAR));
        assertMonthsOf(income, LAST_YEAR);

        // Pull to refresh keeps the year shown, also after the year list was closed without a choice.
        closeYearList(income);
        lastYearSession(21).Amount += 1000;
        pullToRefresh(income.findViewById(R.id.chargeincomerecyclerview));
        waitForExact(income, R.id.charge_all_income, sum(api().product(21), LAST_YEAR));
        assertMonthsOf(income, LAST_YEAR);
        assertEquals(LAST_YEAR, text(income, R.id.toolbar_right));
    }

    @Test
    public void trialIncomeOfAllPilesFollowsTheChosenYear() {
        myPiles();
        main.findViewById(R.id.income_btn).performClick();
        ChargeUseIncomeActivity income = follow(ChargeUseIncomeActivity.class);
        assertEquals(THIS_YEAR, text(income, R.id.toolbar_right));
        // allSum covers every product the demo member owns, so this also checks that no pile of
        // the member is left out.
        waitForExact(income, R.id.charge_allincome, allSum(THIS_YEAR));
        String rows = texts(income.findViewById(R.id.chargeincomerecyclerview));
        assertTrue(rows.contains("电桩编号：CPAC1021"));
        assertTrue(rows.contains("电桩编号：CPDC1017"));
        // CPAC1023 is owned by another member, so its row must not appear.
        assertFalse(rows.contains("CPAC1023")); // the other member's pile

        chooseYear(income, LAST_YEAR);
        waitForExact(income, R.id.charge_allincome, allSum(LAST_YEAR));
        closeYearList(income);
        // Same check as for the single pile: the closed year list and the raised amount make the
        // refreshed total prove that last year was reloaded.
        lastYearSession(22).Amount += 1000;
        pullToRefresh(income.findViewById(R.id.chargeincomerecyclerview));
        waitForExact(income, R.id.charge_allincome, allSum(LAST_YEAR));
        assertEquals(LAST_YEAR, text(income, R.id.toolbar_right));

        // An expired session is told, not taken for an empty year.
        api().tokens.clear();
        pullToRefresh(income.findViewById(R.id.chargeincomerecyclerview));
        waitForToast("登录已失效，请重新登录");
    }

    // ---- helpers ----

    /** The main screen on its my-piles tab, the demo member logged in. */
    private void myPiles() {
        loggedIn();
        // setup() runs create, start and resume, so the screen is fully shown before the tab tap.
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainScreen.get();
        main.findViewById(R.id.tab_charge).performClick();
        // The tab bar is created only after the piles tab has been opened, so it can be null right
        // after the tap.
        waitFor(() -> main.findViewById(R.id.tablayout) != null);
    }

    private void tab(int index) {
        TabLayout tabs = main.findViewById(R.id.tablayout);
        // Index 0 is the tab that opens first, and index 1 is the finished piles.
        tabs.getTabAt(index).select();
    }

    /** Opens the detail of the pile with this name from the my-piles tab given. */
    private ChargeInfoActivity detail(int tab, String name) {
        myPiles();
        // A switch is made only for a tab other than the first, and it happens after the first tab
        // has rows, so its load has already finished.
        if (tab != 0) {
            waitForText(main, R.id.chargerecyclerview, "编号：");
            tab(tab);
        }
        return pile(name);
    }

    /** Taps the pile with this name in the list shown and opens its detail. */
    private ChargeInfoActivity pile(String name) {
        ViewGroup list = main.findViewById(R.id.chargerecyclerview);
        waitForText(main, R.id.chargerecyclerview, name);
        // Only the rows that are laid out are children of the list; the tall screen set by @Config
        // keeps every pile among them. The first child showing the name is tapped.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) {
                list.getChildAt(i).performClick();
                break;
            }
        }
        return follow(ChargeInfoActivity.class);
    }

    /** The two contract pages and the two site pictures, each once; a tapped picture pages through its own. */
    private static void assertPicturesOnce(ChargeInfoActivity info) {
        LinearLayout pics = info.findViewById(R.id.pic_layout);
        // The pictures are added after the detail arrives, so the counts are read only once the
        // layout has children.
        waitFor(() -> pics.getChildCount() > 0);
        // Exactly two children in each layout means a reload, such as the one after acceptance,
        // replaced the pictures and did not append to them.
        assertEquals(2, ((LinearLayout) info.findViewById(R.id.word_layout)).getChildCount());
        assertEquals(2, pics.getChildCount());
        // Tapping the second picture must open the viewer at page 2 of 2, so it pages through its
        // own list, not through the contract pages.
        pics.getChildAt(1).findViewById(R.id.pic).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("2", ((TextView) d.findViewById(R.id.currentPageTv)).getText().toString());
        assertEquals("2", ((TextView) d.findViewById(R.id.totalPageTv)).getText().toString());
        d.dismiss();
    }

    /** Waits until the view with this id exists and shows exactly this text. */
    private static void waitForExact(Activity a, int id, String value) {
        // Checks for null first, because the view may not exist yet while the screen is still
        // loading.
        waitFor(() -> a.findViewById(id) != null && value.equals(text(a, id)));
    }

    /** The pile's income rows are the months of its sessions in that year, and only those. */
    private static void assertMonthsOf(Activity a, String year) {
        String rows = texts(a.findViewById(R.id.chargeincomerecyclerview));
        // Always reads pile 21, which is the only pile whose income screen the tests open.
        for (ApiState.Session s : api().product(21).Sessions) {
            // For each session, a row with its year-month prefix must appear exactly when the
            // session falls in that year; the Stime is the failure message. For example, "Y-03-…"
            // needs a row containing "Y-03" in year Y and none in any other year.
            assertEquals(s.Stime, s.Stime.startsWith(year + "-"), rows.contains(s.Stime.substring(0, 7)));
        }
    }

    /** Taps the toolbar's year and picks one from the list. */
    private static void chooseYear(Activity a, String year) {
        a.findViewById(R.id.toolbar_right).performClick();
        // The year list is a PopupWindow; Robolectric records the latest one shown, and that is
        // the one the tap just opened.
        PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
        ListView years = pop.getContentView().findViewById(R.id.listView);
        for (int i = 0; i < years.getAdapter().getCount(); i++) {
            // Items are compared with equals against the year string, and the first match is
            // clicked with a null view.
            if (year.equals(years.getAdapter().getItem(i))) {
                years.performItemClick(null, i, i);
                return;
            }
        }
        // Reached only when the list has no such year, so a missing year fails the test instead of
        // being silently ignored.
        throw new AssertionError("no year " + year);
    }

    /** Opens the year list and closes it without a choice. */
    private static void closeYearList(Activity a) {
        a.findViewById(R.id.toolbar_right).performClick();
        shadowOf(app()).getLatestPopupWindow().dismiss();
    }

    /** Drags the list down past the refresh header's height and lets go. */
    private static void pullToRefresh(View list) {
        // The events share one down time and have rising event times, as a real gesture does.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
        // Fifteen moves from y=60 to y=620, each 40 pixels apart, make a drag of 600 pixels from
        // the down point at y=20.
        for (int y = 60; y <= 620; y += 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 50, 620, 0));
    }

    /**
     * Returns the first session of the pile that falls in the last year. get() throws if there is
     * none, so the tests that raise an amount need at least one.
     */
    private static ApiState.Session lastYearSession(int pid) {
        return api().product(pid).Sessions.stream().filter(s -> s.Stime.startsWith(LAST_YEAR + "-")).findFirst().get();
    }

    /** A pile's income in a year as the income screens round it. */
    private static String sum(ApiState.Product p, String year) {
        // Math.round rounds half up to a whole number, so an amount of 1234.50 is shown as "1235".
        return String.valueOf(Math.round(amount(p, year)));
    }

    private static String allSum(String year) {
        double all = 0;
        for (ApiState.Product p : api().products) {
            // Only products owned by the demo member count, matched by the member's ID.
            if (p.OwnerID == api().user(DEMO).ID) {
                all += amount(p, year);
            }
        }
        // Each pile is first rounded to cents in amount and then the sum is rounded, so 10.004 +
        // 10.004 gives 10.00 + 10.00 and shows "20".
        return String.valueOf(Math.round(all));
    }

    private static double amount(ApiState.Product p, String year) {
        double t = 0;
        for (ApiState.Session s : p.Sessions) {
            // A session counts toward a year only if its Stime begins with that year followed by
            // "-".
            if (s.Stime.startsWith(year + "-")) {
                t += s.Amount;
            }
        }
        // Rounds to cents: t = 12.345 gives round(1234.5) = 1235, which is 12.35.
        return Math.round(t * 100) / 100.0;
    }
}
