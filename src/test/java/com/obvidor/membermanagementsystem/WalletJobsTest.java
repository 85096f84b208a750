/*
 * Robolectric tests for the wallet's jobs and rules. Each job starts from MyWalletActivity opened
 * with the extras the Mine tab passes, follows a button to the next screen, fills its form,
 * confirms with the payment password, and then checks toasts, shown text and the stub's balances,
 * transactions and cards. The rule tests check that refusals leave balances and records unchanged.
 * The helpers lay out a list at a fixed size to find rows, pick from list dialogs, press long,
 * hand activity results back by hand, and fill the card-binding form.
 */
package com.obvidor.membermanagementsystem;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.DatePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obvidor.membermanagementsystem.ui.AddBankActivity;
import com.obvidor.membermanagementsystem.ui.BankBindListActivity;
import com.obvidor.membermanagementsystem.ui.BankListActivity;
import com.obvidor.membermanagementsystem.ui.MyIncomeActivity;
import com.obvidor.membermanagementsystem.ui.MyIncomeInfoActivity;
import com.obvidor.membermanagementsystem.ui.MyWalletActivity;
import com.obvidor.membermanagementsystem.ui.ReChargeActivity;
import com.obvidor.membermanagementsystem.ui.TakeMoneyActivity;
import com.obvidor.membermanagementsystem.ui.TransactionActivity;
import com.obvidor.membermanagementsystem.ui.TurnMoneyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.concurrent.TimeUnit;

import stubs.api.ApiState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wallet, recharge, withdraw, bank cards, transfer, transactions and my income, each started from the
 * wallet screen as the Mine tab opens it, then the rules they rest on.
 */
public class WalletJobsTest extends AppTestSupport {

    // ---- the jobs ----

    @Test
    public void walletShowsTheBalanceReadAgainOnReturn() {
        loggedIn();
        api().user(DEMO).Balance = 1234.5;
        // The controller is kept so the test can pause and resume the same screen.
        ActivityController<MyWalletActivity> c = Robolectric.buildActivity(MyWalletActivity.class, walletIntent()).setup();
        waitForText(c.get(), R.id.cash_pay, "￥1234.50");
        api().user(DEMO).Balance = 99;
        // Resuming reads the balance again, which now shows the lowered 99.
        c.pause().resume();
        waitForText(c.get(), R.id.cash_pay, "￥99.00");
        c.get().findViewById(R.id.takemoney_btn).performClick();
        // Both money screens receive the balance as the text form of a double, "99.0", under the
        // cash.png extra.
        assertEquals("99.0", started(TakeMoneyActivity.class).getStringExtra("cash.png"));
        c.get().findViewById(R.id.turnmoney_btn).performClick();
        assertEquals("99.0", started(TurnMoneyActivity.class).getStringExtra("cash.png"));
    }

    @Test
    public void rechargeAsksWeChatAndAlipayAndCreditsNothing() {
        ReChargeActivity r = from(wallet(), R.id.recharge_btn, ReChargeActivity.class);
        // The default pay method is used for this first amount.
        type(r, R.id.recharge_price, "0.29");
        r.findViewById(R.id.pay).performClick();
        // Once the loading dialog is gone, the stub's last transaction holds State 7 and the
        // amount 0.29.
        waitFor(() -> !loading());
        assertEquals("微信支付", ShadowToast.getTextOfLatestToast());
        ApiState.Txn wx = lastTxn();
        assertEquals(7, wx.State);
        assertEquals(0.29, wx.Menoy, 1e-9);

        // The ail_pay option switches the method; its payment of 100 fails, yet a transaction is
        // still written.
        r.findViewById(R.id.ail_pay).performClick();
        type(r, R.id.recharge_price, "100");
        r.findViewById(R.id.pay).performClick();
        waitForToast("支付失败");
        assertTrue(lastTxn().Remark.startsWith("支付宝"));
        // Neither transaction reaches a non-zero status, and the balance is unchanged.
        assertEquals(0, wx.Status);
        assertEquals(0, lastTxn().Status);
        assertEquals(236900, api().user(DEMO).Balance, 1e-9);

        // The uncredited attempt still shows in the transaction list as +100.
        r.findViewById(R.id.recharge_recrod_btn).performClick();
        TransactionActivity t = follow(TransactionActivity.class);
        View row = row(list(t, R.id.transactionrecyclerview), "支付宝充值");
        assertTrue(texts(row).contains("+100"));
    }

    @Test
    public void withdrawToTheDefaultCardTakesTheBalance() {
        TakeMoneyActivity t = from(wallet(), R.id.takemoney_btn, TakeMoneyActivity.class);
        // The default card is shown by its bank name and the last four digits of its number.
        waitForText(t, R.id.bank_name, "中国工商银行(尾号3445)");
        type(t, R.id.take_money, "1000");
        t.findViewById(R.id.pay).performClick();
        password("123456");
        waitForToast("提现成功，预计1-3日内到账");
        // 236900 - 1000 = 235900 is taken out at once.
        assertEquals(235900, api().user(DEMO).Balance, 1e-9);
        assertEquals(5, lastTxn().State);
        // After the withdrawal, the allowance label shows the new balance, and the all button
        // copies that text into the amount field.
        waitForText(t, R.id.allow_take_money, "235900.0");
        t.findViewById(R.id.all_take_money).performClick();
        assertEquals("235900.0", text(t, R.id.take_money));
    }

    @Test
    public void bankCardsBindAndChooseFromWithdraw() {
        TakeMoneyActivity take = from(wallet(), R.id.takemoney_btn, TakeMoneyActivity.class);
        waitForText(take, R.id.bank_name, "尾号3445");
        // The card list is built from the intent the take screen sent, so its result can later be
        // returned against that same request.
        take.findViewById(R.id.bank_btn).performClick();
        Intent toCards = started(BankBindListActivity.class);
        ActivityController<BankBindListActivity> c = Robolectric.buildActivity(BankBindListActivity.class, toCards).setup();
        BankBindListActivity cards = c.get();
        row(list(cards, R.id.orderrecyclerview), "使用新卡提现").performClick();
        // Pausing while the add screen runs lets resume below reload the list.
        c.pause();
        AddBankActivity add = follow(AddBankActivity.class);
        // The number is typed with spaces but stored as 16 digits without them, and the street is
        // stored after the region.
        fillCardForm(add, "6225 8888 1234 5678");
        type(add, R.id.pay_password, "123456");
        add.findViewById(R.id.bind_btn).performClick();
        waitForToast("银行卡绑定成功");
        // A successful bind finishes the add screen.
        assertTrue(add.isFinishing());
        ApiState.Card card = api().cards.get(api().cards.size() - 1);
        assertEquals("6225888812345678", card.BankNum);
        assertEquals("广东省广州市天河区体育西路1号", card.Address);
        // The newly bound card becomes the default.
        assertTrue(card.IsDefault);

        c.resume();
        row(list(cards, R.id.orderrecyclerview), "招商银行(尾号5678)").performClick();
        // Choosing the new card finishes the list, and its result changes the card the take screen
        // uses.
        returnResult(cards, take, toCards);
        assertEquals("招商银行(尾号5678)", text(take, R.id.bank_name));
        type(take, R.id.take_money, "100");
        take.findViewById(R.id.pay).performClick();
        password("123456");
        waitForToast("提现成功，预计1-3日内到账");
        // The withdrawal remark ends with the chosen bank and the card's last four digits.
        assertTrue(lastTxn().Remark.endsWith("招商银行尾号5678"));
    }

    @Test
    public void transferMovesMoneyToTheOtherMember() {
        TurnMoneyActivity t = from(wallet(), R.id.turnmoney_btn, TurnMoneyActivity.class);
        type(t, R.id.turn_account, OTHER);
        type(t, R.id.turn_money, "1000");
        t.findViewById(R.id.turnmoney_btn).performClick();
        password("123456");
        waitForToast("转账成功");
        assertEquals(235900, api().user(DEMO).Balance, 1e-9);
        // The other member goes from 45700 (the amount checked in the refusal test) to 46700.
        assertEquals(46700, api().user(OTHER).Balance, 1e-9);
        waitForText(t, R.id.allow_turn_money, "235900.0");
        t.findViewById(R.id.all_turn_btn).performClick();
        assertEquals("235900.0", text(t, R.id.turn_money));

        t.findViewById(R.id.turnmoney_record_btn).performClick();
        TransactionActivity records = follow(TransactionActivity.class);
        // shown is passed as the assertion message, so a failure prints the row's text.
        String shown = texts(row(list(records, R.id.transactionrecyclerview), "转账给" + OTHER));
        assertTrue(shown, shown.contains("-1000"));
    }

    @Test
    public void transactionsListAllEntriesPageByPage() {
        TransactionActivity t = from(wallet(), R.id.transaction_btn, TransactionActivity.class);
        RecyclerView list = list(t, R.id.transactionrecyclerview);
        // The first page lists T00000012 down to T00000003, ten entries.
        assertTrue(texts(row(list, "T00000012")).contains("+20000"));
        assertTrue(texts(row(list, "T00000011")).contains("-2000"));
        assertFalse(texts(list).contains("T00000002"));
        // An idle scroll state asks for the next page, and row waits until T00000001 arrives.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        row(list, "T00000001");
        // A second idle state past the last page only shows a toast.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        waitForToast("暂无更多交易明细");
        assertFalse(texts(list).contains("T00000013"));
    }

    @Test
    public void myIncomeShowsTodayThenTheChosenDay() {
        MyWalletActivity w = wallet();
        menu(w, R.id.action_income);
        MyIncomeActivity income = follow(MyIncomeActivity.class);
        RecyclerView list = list(income, R.id.incomerecyclerview);
        assertTrue(texts(row(list, "+22.46")).contains("团队奖励"));
        row(list, "+64.54");
        // ￥852 is the income passed to the wallet as the charge_income extra.
        assertTrue(texts(list).contains("￥852"));

        // The day is set three days back; the month is lowered by one because DatePicker counts
        // months from 0.
        menu(income, R.id.action_choose_time);
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        LocalDate day = LocalDate.now().minusDays(3);
        ((DatePicker) d.getCustomView().findViewById(R.id.datePicker)).updateDate(day.getYear(), day.getMonthValue() - 1,
                day.getDayOfMonth());
        // Confirming reloads the list for that day, so today's +64.54 row is gone.
        d.getActionButton(DialogAction.POSITIVE).performClick();
        row(list, "+36.28");
        assertFalse(texts(list).contains("+64.54"));

        // An income row's own screen lists today's income too.
        MyIncomeInfoActivity info = open(MyIncomeInfoActivity.class, new Intent(app(), MyIncomeInfoActivity.class).putExtra("status", 1));
        assertTrue(texts(row(list(info, R.id.incomerecyclerview), "+22.46")).contains("团队奖励"));
    }

    // ---- the rules ----

    @Test
    public void transferRefusesUnknownMemberWrongPasswordOverBalanceAndOddAmounts() {
        TurnMoneyActivity t = from(wallet(), R.id.turnmoney_btn, TurnMoneyActivity.class);
        // This number belongs to no stub user.
        type(t, R.id.turn_account, "13600000000");
        type(t, R.id.turn_money, "1000");
        t.findViewById(R.id.turnmoney_btn).performClick();
        password("123456");
        waitForToast("收款账户不存在");

        type(t, R.id.turn_account, OTHER);
        t.findViewById(R.id.turnmoney_btn).performClick();
        password("654321");
        waitForToast("支付密码错误");

        // 300000 is more than the 236900 balance.
        type(t, R.id.turn_money, "300000");
        t.findViewById(R.id.turnmoney_btn).performClick();
        password("123456");
        waitForToast("余额不足");

        // 150 is not a whole hundred and is refused before any password is asked, so the toast is
        // read at once without waiting.
        type(t, R.id.turn_money, "150");
        t.findViewById(R.id.turnmoney_btn).performClick();
        assertEquals("请输入100以上的整百数", ShadowToast.getTextOfLatestToast());
        // None of the refusals moved any money.
        assertEquals(236900, api().user(DEMO).Balance, 1e-9);
        assertEquals(45700, api().user(OTHER).Balance, 1e-9);
    }

    @Test
    public void withdrawRefusesWrongPasswordAndOverBalance() {
        TakeMoneyActivity t = from(wallet(), R.id.takemoney_btn, TakeMoneyActivity.class);
        waitForText(t, R.id.bank_name, "尾号3445");
        // The transaction count is taken so the test can prove the refusals write nothing.
        int entries = api().txns.size();
        type(t, R.id.take_money, "1000");
        t.findViewById(R.id.pay).performClick();
        password("000000");
        waitForToast("支付密码错误");
        type(t, R.id.take_money, "300000");
        t.findViewById(R.id.pay).performClick();
        password("123456");
        waitForToast("余额不足");
        assertEquals(236900, api().user(DEMO).Balance, 1e-9);
        assertEquals(entries, api().txns.size());
    }

    @Test
    public void withdrawPicksTheDefaultCardElseTheFirstAndNeedsOne() {
        // The first card loses its default flag and a second card is added for the same user.
        // loggedIn comes after this setup.
        ApiState.Card first = api().cards.get(0);
        first.IsDefault = false;
        ApiState.Card second = new ApiState.Card();
        second.BID = 2;
        second.UserID = first.UserID;
        second.BankID = 5;
        second.BankNum = "6225888812345678";
        api().cards.add(second);
        loggedIn();
        TakeMoneyActivity t = open(TakeMoneyActivity.class, new Intent(app(), TakeMoneyActivity.class));
        // With no default card, the first card is used.
        waitForText(t, R.id.bank_name, "中国工商银行(尾号3445)");

        // The stub object is changed in place, and a freshly opened screen then picks the default
        // card.
        second.IsDefault = true;
        t = open(TakeMoneyActivity.class, new Intent(app(), TakeMoneyActivity.class));
        waitForText(t, R.id.bank_name, "招商银行(尾号5678)");

        // With no cards, the label asks for one, and the withdrawal is refused after the password
        // is given.
        api().cards.clear();
        t = open(TakeMoneyActivity.class, new Intent(app(), TakeMoneyActivity.class));
        assertEquals("请添加银行卡", text(t, R.id.bank_name));
        type(t, R.id.take_money, "100");
        t.findViewById(R.id.pay).performClick();
        password("123456");
        waitForToast("请选择银行卡");
    }

    @Test
    public void transactionsAskAFailedPageAgain() {
        TransactionActivity t = from(wallet(), R.id.transaction_btn, TransactionActivity.class);
        RecyclerView list = list(t, R.id.transactionrecyclerview);
        row(list, "T00000003");
        // The idle scroll fails while the path is stopped; this screen's toast text differs from
        // the product list's by one character.
        withPathStopped("/api/Transfer/TransferList", () -> {
            list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
            waitForToast("网络较差，请稍候重试");
        });
        // The rows already shown survive the failure, and the next idle state asks for the same
        // page again.
        row(list, "T00000003");
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        row(list, "T00000001");
    }

    @Test
    public void longPressUnbindsTheCardAndKeepsTheListOpen() {
        loggedIn();
        BankBindListActivity cards = open(BankBindListActivity.class);
        RecyclerView list = list(cards, R.id.orderrecyclerview);
        // The long press opens a confirm dialog and must not finish the list screen.
        longPress(row(list, "中国工商银行(尾号3445)"));
        assertFalse(cards.isFinishing());
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        d.getActionButton(DialogAction.POSITIVE).performClick();
        // Unbinding the only card empties the list, yet the new-card row stays and the screen
        // stays open.
        waitForToast("暂无银行信息");
        assertTrue(api().cards.isEmpty());
        row(list, "使用新卡提现");
        assertFalse(texts(list).contains("尾号3445"));
        assertFalse(cards.isFinishing());
    }

    @Test
    public void bindRefusesWrongCardLengthAndWrongPassword() {
        loggedIn();
        AddBankActivity add = open(AddBankActivity.class);
        // The number has 4 + 4 + 4 + 3 = 15 digits, which is refused locally with no loading
        // dialog shown.
        fillCardForm(add, "6225 8888 1234 567");
        type(add, R.id.pay_password, "123456");
        add.findViewById(R.id.bind_btn).performClick();
        assertEquals("请填写正确的银行卡卡号", ShadowToast.getTextOfLatestToast());
        assertFalse(loading());

        // With the number corrected, the wrong password is refused by the server, no card is
        // added, and the form stays open.
        type(add, R.id.bank_num, "6225 8888 1234 5678");
        type(add, R.id.pay_password, "111111");
        add.findViewById(R.id.bind_btn).performClick();
        waitForToast("支付密码错误");
        assertEquals(1, api().cards.size());
        assertFalse(add.isFinishing());
    }

    // ---- helpers ----

    /** The wallet as the Mine tab opens it, income and cash passed as text. */
    private static Intent walletIntent() {
        // Both values go in as strings; cash is the stub balance as the text form of a double.
        Intent i = new Intent(app(), MyWalletActivity.class);
        i.putExtra("charge_income", "852");
        i.putExtra("cash.png", String.valueOf(api().user(DEMO).Balance));
        return i;
    }

    /**
     * Returns once the balance has loaded and been formatted to two decimals.
     */
    private static MyWalletActivity wallet() {
        loggedIn();
        MyWalletActivity w = open(MyWalletActivity.class, walletIntent());
        waitForText(w, R.id.cash_pay, "￥236900.00");
        return w;
    }

    /**
     * Taps the button and hands over to follow for the screen that tap started.
     */
    private static <T extends Activity> T from(Activity a, int button, Class<T> next) {
        a.findViewById(button).performClick();
        return follow(next);
    }

    private static void menu(Activity a, int item) {
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
    }

    /**
     * A showing latest dialog is taken to mean a request is still in flight.
     */
    private static boolean loading() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    private static ApiState.Txn lastTxn() {
        // The stub appends transactions, so the last one in the list is the newest.
        return api().txns.get(api().txns.size() - 1);
    }

    private static RecyclerView list(Activity a, int id) {
        return (RecyclerView) a.findViewById(id);
    }

    /** Waits until the list, laid out whole, has a row showing the text, and returns that row. */
    private static View row(RecyclerView list, String part) {
        // A one-element array holds the found row, because the lambda can only capture effectively
        // final variables.
        View[] row = new View[1];
        waitFor(() -> {
            // The list is measured and laid out at 480 by 4000 on every poll, so enough children
            // are bound and new adapter data is picked up.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(part)) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return row[0];
    }

    /** Picks the entry with this text in the list dialog the click opens. */
    private static void pick(Activity a, int id, String entry) {
        a.findViewById(id).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        // The dialog's entries live in its RecyclerView, which row lays out and searches.
        row(((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView(), entry).performClick();
    }

    /** Presses the row as a finger does, past the long-press timeout, and lifts. */
    private static void longPress(View v) {
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The clock runs past the tap timeout plus the long-press timeout, with a 100ms margin, so
        // the long-press callback fires before the finger lifts.
        ShadowLooper.idleMainLooper(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100,
                TimeUnit.MILLISECONDS);
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Hands the result the finished screen set back to the screen that started it. */
    private static void returnResult(Activity done, Activity caller, Intent request) {
        ShadowActivity s = shadowOf(done);
        assertTrue(done.isFinishing());
        // Delivers the finished screen's result code and intent to the caller as the result of the
        // original request.
        shadowOf(caller).receiveResult(request, s.getResultCode(), s.getResultIntent());
    }

    /** Everything of the bind form but the payment password: bank 招商银行 from the bank list, region, holder, street. */
    private static void fillCardForm(AddBankActivity add, String number) {
        add.findViewById(R.id.choose_bank).performClick();
        // The bank list is opened with the very intent the form sent, so returnResult can match
        // the request.
        Intent toBanks = started(BankListActivity.class);
        BankListActivity banks = open(BankListActivity.class, toBanks);
        row(list(banks, R.id.orderrecyclerview), "招商银行").performClick();
        returnResult(banks, add, toBanks);
        assertEquals("招商银行", text(add, R.id.choose_bank));
        // Province, city and district are picked in that order, each from its own list dialog.
        pick(add, R.id.choose_province, "广东省");
        pick(add, R.id.choose_city, "广州市");
        pick(add, R.id.choose_area, "天河区");
        type(add, R.id.bank_people, "张三");
        type(add, R.id.bank_num, number);
        type(add, R.id.bank_address, "体育西路1号");
    }
}
