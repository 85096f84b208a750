/*
 * Exercises the mine tab of the main screen and each screen it opens against the API server that
 * AppTestSupport starts and re-seeds, checking both what the screens show and how the server's
 * in-memory ApiState records (users, orders, feedbacks, uploads, messages) change. Most tests go
 * through mineTab(), which logs in when no token is stored, builds MainActivity, switches to the
 * mine tab and waits for the profile to load; fromMine() then clicks an entry and follow() opens
 * the activity that the click started, with its intent. The controller is kept in the main field
 * so that a test can pause and resume the main screen to make it reload, and closeMain() shuts it
 * down after each test. The dialog(), answer() and row() helpers reach into MaterialDialog and
 * RecyclerView content that the tests must lay out and drive by hand.
 */
package com.obvidor.membermanagementsystem;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obvidor.membermanagementsystem.ui.AboutUsActivity;
import com.obvidor.membermanagementsystem.ui.FeedBackActivity;
import com.obvidor.membermanagementsystem.ui.LoginActivity;
import com.obvidor.membermanagementsystem.ui.MainActivity;
import com.obvidor.membermanagementsystem.ui.MessageActivity;
import com.obvidor.membermanagementsystem.ui.MessageContentActivity;
import com.obvidor.membermanagementsystem.ui.MyPeopleActivity;
import com.obvidor.membermanagementsystem.ui.MyWalletActivity;
import com.obvidor.membermanagementsystem.ui.NewContentActivity;
import com.obvidor.membermanagementsystem.ui.OrderActivity;
import com.obvidor.membermanagementsystem.ui.OrderInfoActivity;
import com.obvidor.membermanagementsystem.ui.RenZhengActivity;
import com.obvidor.membermanagementsystem.ui.SettingActivity;
import com.obvidor.membermanagementsystem.ui.SettingLoginPasswordActivity;
import com.obvidor.membermanagementsystem.ui.SettingPasswordActivity;
import com.obvidor.membermanagementsystem.ui.UserInfoActivity;
import com.obvidor.membermanagementsystem.utils.FenXiangUtils;
import com.obvidor.membermanagementsystem.utils.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import stubs.api.ApiState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mine tab and its entries (profile and real-name verification, passwords, partners, messages, feedback,
 * about us, sharing, WeChat registration), each started from the mine tab where a user starts it; then the rules
 * and error paths they rest on.
 */
public class MineJobsTest extends AppTestSupport {

    /**
     * Controller of the main screen, set by mineTab() or directly by a test; it stays null in
     * tests that open their screen with open(), and closeMain() checks for that.
     */
    private ActivityController<MainActivity> main;

    @After
    public void closeMain() {
        // Settling again here lets pending answers reach tabs whose host is still alive, rather
        // than a destroyed activity.
        settleBackgroundWork(); // while the main screen still hosts the tabs that asked
        // Skips a screen the test already destroyed, as mineTabBeforeItsProfileArrives does.
        if (main != null && !main.get().isDestroyed()) {
            main.pause().stop().destroy();
        }
    }

    /** The main screen on the mine tab, once its profile summary has loaded. */
    private MainActivity mineTab() {
        // An empty token means nobody is logged in; a token that the test stored itself is kept,
        // so the tab shows that member.
        if (SPUtils.get(app(), "token", "").equals("")) {
            loggedIn();
        }
        // setup() drives the activity through create, start and resume and makes it visible, so
        // the tab buttons can be clicked at once.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_mine).performClick();
        // The invite code prefix appears only after the profile answer arrives; until then the
        // entries that read the profile do nothing.
        waitForText(main.get(), R.id.user_code, "邀请码:");
        return main.get();
    }

    /**
     * Builds a new main screen on each call and replaces main, so each test calls it only once.
     */
    private <T extends Activity> T fromMine(int entry, Class<T> screen) {
        mineTab().findViewById(entry).performClick();
        return follow(screen);
    }

    /** The ACTION_SEND inside the share chooser started last. */
    private static Intent shared() {
        // The app wraps its ACTION_SEND in a chooser; this fails if the next started activity is
        // anything else.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Searches from the newest shown dialog back, skipping any that are dismissed or are not
     * MaterialDialogs, so an older input dialog still on screen is found.
     */
    private static MaterialDialog dialog() {
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog d = ShadowDialog.getShownDialogs().get(i);
            if (d instanceof MaterialDialog && d.isShowing()) {
                return (MaterialDialog) d;
            }
        }
        throw new AssertionError("no dialog shown");
    }

    /** Types into the shown input dialog and presses its positive button. */
    private static void answer(String input) {
        // Unlike password() in the base class, this does not check the input type; it only fills
        // the field and confirms.
        MaterialDialog d = dialog();
        d.getInputEditText().setText(input);
        d.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * Returns the server's live record, so assigning to its fields changes what the server answers
     * next.
     */
    private static ApiState.User demo() {
        return api().user(DEMO);
    }

    /** The row at this adapter position, the list laid out tall enough to show it. */
    private static View row(RecyclerView list, int position) {
        // Lays the list out again on each poll because rows may be bound only after the adapter
        // receives data between polls.
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        // Looked up again after the wait, which guarantees that a holder exists at this position.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Writes a blank square picture of size by size pixels at quality 90; the parent directories
     * under external storage may not exist yet, so they are created first.
     */
    private static void pictureFile(String path, int size, Bitmap.CompressFormat format) throws Exception {
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        }
    }

    // ---- the jobs ----

    @Test
    @SuppressWarnings("unchecked")
    public void mineTabShowsTheProfileAndEveryEntryOpensItsScreen() {
        // The expected name, invite code and unverified label come from the seeded demo member,
        // whose IsRealVerified is 0.
        MainActivity a = mineTab();
        assertEquals("演示会员", text(a, R.id.user_name));
        assertEquals("邀请码:DEMO88", text(a, R.id.user_code));
        assertEquals("未实名认证", text(a, R.id.isrealverified));

        a.findViewById(R.id.mywallet_btn).performClick();
        // The wallet entry passes the balance as a string extra under the key "cash.png"; 236900.0
        // is Double.toString of the seeded balance.
        assertEquals("236900.0", started(MyWalletActivity.class).getStringExtra("cash.png"));
        // Each pair gives an entry's id and the screen it must start; started() consumes one
        // started intent per click, in order, so an extra or missing start fails the next check.
        Object[][] entries = {{R.id.myorder_btn, OrderActivity.class}, {R.id.message_btn, MessageActivity.class},
                {R.id.mypeople_layout, MyPeopleActivity.class}, {R.id.setting_btn, SettingActivity.class},
                {R.id.user_layout, UserInfoActivity.class}, {R.id.feedback_layout, FeedBackActivity.class},
                {R.id.about_layout, AboutUsActivity.class}};
        for (Object[] e : entries) {
            a.findViewById((Integer) e[0]).performClick();
            started((Class<? extends Activity>) e[1]);
        }
        // Customer service hands a QQ chat link to the system.
        a.findViewById(R.id.service_layout).performClick();
        assertEquals("正在跳转到QQ", ShadowToast.getTextOfLatestToast());
        // The toast appears before the start, so the start is checked after it.
        Intent chat = nextStarted();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=123456789", chat.getDataString());
    }

    // The nickname, then an avatar from the album through the crop screen to the upload
    @Test
    public void profileChangesTheNicknameAndUploadsACroppedAvatar() throws Exception {
        UserInfoActivity info = fromMine(R.id.user_layout, UserInfoActivity.class);
        assertEquals("演示会员", text(info, R.id.nick_name));
        assertEquals("1990-05-01", text(info, R.id.birth));
        // The nickname row opens an input dialog; both the server record and the profile screen
        // must show the new name.
        info.findViewById(R.id.nickname_layout).performClick();
        answer("新昵称");
        waitForToast("资料修改成功");
        assertEquals("新昵称", demo().NickName);
        assertEquals("新昵称", text(info, R.id.nick_name));

        // This phone has a crop screen.
        ComponentName cropper = new ComponentName("com.example.gallery", "com.example.gallery.Crop");
        // Registers an activity that resolves the crop action for images, so the app's crop intent
        // finds a handler on this device.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(cropper);
        IntentFilter crop = new IntentFilter("com.android.camera.action.CROP");
        crop.addCategory(Intent.CATEGORY_DEFAULT);
        crop.addDataType("image/*");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(cropper, crop);

        info.findViewById(R.id.icon_layout).performClick();
        // Row 0 of the chooser dialog is the album choice, as the ACTION_PICK check below
        // confirms.
        MaterialDialog choose = dialog();
        row(choose.getRecyclerView(), 0).performClick();
        choose.getActionButton(DialogAction.POSITIVE).performClick();
        Intent album = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // The album result points at a 40-pixel PNG written to external storage.
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/picked.png");
        pictureFile(picked.getPath(), 40, Bitmap.CompressFormat.PNG);
        shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The crop request names its output file in EXTRA_OUTPUT; the test writes a 300-pixel JPEG
        // there, as a crop screen would.
        Intent cropping = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", cropping.getAction());
        Uri out = cropping.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        pictureFile(out.getPath(), 300, Bitmap.CompressFormat.JPEG);
        // Clears the earlier nickname toast, which has the same text, so the wait below only
        // passes on the upload's own answer.
        ShadowToast.reset();
        shadowOf(info).receiveResult(cropping, Activity.RESULT_OK, null);
        waitForToast("资料修改成功");
        // The stand-in serves the cropped picture at the avatar's new URL.
        byte[] uploaded = api().uploads.get(Uri.parse(demo().Icon).getPath());
        // A width of 300 shows that the cropped file was uploaded, not the 40-pixel album pick.
        assertEquals(300, BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length).getWidth());

        // Pausing and resuming the main screen makes the mine tab fetch the profile again.
        main.pause().resume();
        waitForText(main.get(), R.id.user_name, "新昵称");
    }

    // Real-name verification
    @Test
    public void realNameVerificationIsSubmittedForReview() {
        UserInfoActivity info = fromMine(R.id.user_layout, UserInfoActivity.class);
        // The button text reflects IsRealVerified, which is 0 for the seeded member.
        assertEquals("前去实名认证", text(info, R.id.renzheng_btn));
        info.findViewById(R.id.renzheng_btn).performClick();
        RenZhengActivity renZheng = follow(RenZhengActivity.class);
        type(renZheng, R.id.realname_edit, "张三");
        type(renZheng, R.id.idcard_edit, "110101199001011234");
        renZheng.findViewById(R.id.renzheng_submit).performClick();
        waitForToast("提交成功，请等待审核");
        // A successful submit closes the form and sets the member's IsRealVerified to 1, which
        // means under review.
        assertTrue(renZheng.isFinishing());
        assertEquals(1, demo().IsRealVerified);

        main.pause().resume();
        // After a reload the tab shows the review state, and the profile then shows the submitted
        // name and ID number.
        waitForText(main.get(), R.id.isrealverified, "认证审核中");
        main.get().findViewById(R.id.user_layout).performClick();
        info = follow(UserInfoActivity.class);
        assertEquals("张三", text(info, R.id.realname));
        assertEquals("110101199001011234", text(info, R.id.idcard_num));
        assertEquals("待认证审核", text(info, R.id.renzheng_btn));
        // While under review, the button is disabled so the member cannot submit again.
        assertFalse(info.findViewById(R.id.renzheng_btn).isEnabled());
    }

    /** Mine tab -> settings -> change password -> the row given; the form filled and sent. */
    private SettingLoginPasswordActivity changePassword(int row, String old, String now, String again) {
        // The row id picks which password the shared form changes: loginpassword_layout or
        // paypassword_layout.
        fromMine(R.id.setting_btn, SettingActivity.class).findViewById(R.id.password_layout).performClick();
        follow(SettingPasswordActivity.class).findViewById(row).performClick();
        SettingLoginPasswordActivity form = follow(SettingLoginPasswordActivity.class);
        type(form, R.id.old_password, old);
        type(form, R.id.new_password, now);
        type(form, R.id.renew_password, again);
        // sumbit_btn is the button's id as it is declared in the layout.
        form.findViewById(R.id.sumbit_btn).performClick();
        return form;
    }

    // The login password, then login again with the new one
    @Test
    public void changedLoginPasswordLogsOutAndTheNewOneLogsIn() {
        // The seeded login password is 123456.
        SettingLoginPasswordActivity form = changePassword(R.id.loginpassword_layout, "123456", "654321", "654321");
        waitForToast("登录密码修改成功");
        assertTrue(form.isFinishing());
        // Changing the login password clears the stored token and finishes both the form and the
        // main screen, then starts the login screen.
        assertTrue(main.get().isFinishing());
        assertEquals("", SPUtils.get(app(), "token", ""));

        LoginActivity login = follow(LoginActivity.class);
        type(login, R.id.account_et, DEMO);
        type(login, R.id.password_et, "123456");
        login.findViewById(R.id.login_btn).performClick();
        // The old password is refused, which shows that the server replaced it.
        waitForToast("密码错误");
        type(login, R.id.password_et, "654321");
        login.findViewById(R.id.login_btn).performClick();
        // Logging in with the new password starts the main screen and stores a new token.
        started(MainActivity.class);
        assertNotEquals("", SPUtils.get(app(), "token", ""));
    }

    // The payment password, then pay an order with the new one
    @Test
    public void changedPaymentPasswordPaysAnOrder() {
        SettingLoginPasswordActivity form = changePassword(R.id.paypassword_layout, "123456", "888888", "888888");
        waitForToast("支付密码修改成功");
        // Unlike a login password change, the form stays open and its old-password field is
        // cleared.
        assertEquals("", text(form, R.id.old_password));

        // Takes the demo member's first unpaid order, with Status 0; get() fails if the seed has
        // none.
        ApiState.Order unpaid = api().orders.stream().filter(o -> o.UserID == demo().ID && o.Status == 0).findFirst().get();
        double balance = demo().Balance;
        // The order id travels as a string extra.
        OrderInfoActivity order = open(OrderInfoActivity.class,
                new Intent(app(), OrderInfoActivity.class).putExtra("oid", String.valueOf(unpaid.OID)));
        waitForText(order, R.id.order_num, unpaid.SN);
        waitForText(order, R.id.wallet_btn, "余额支付（￥"); // the balance has loaded
        order.findViewById(R.id.tobuy_btn).performClick();
        // The old payment password is refused first, which proves the change reached the server.
        answer("123456");
        waitForToast("支付密码错误");
        order.findViewById(R.id.tobuy_btn).performClick();
        answer("888888");
        waitForToast("支付成功！");
        // Payment marks the order with Status 1 and lowers the balance by exactly its Amount,
        // within 0.001.
        assertEquals(1, unpaid.Status);
        assertEquals(balance - unpaid.Amount, demo().Balance, 0.001);
    }

    @Test
    public void partnersShowMeMyInviterAndTheMembersIInvited() {
        MyPeopleActivity people = fromMine(R.id.mypeople_layout, MyPeopleActivity.class);
        // The inviter label shows the phone number of the member who invited the demo member.
        waitForText(people, R.id.inviten_people, "所属部门：13700000000");
        assertEquals(DEMO, text(people, R.id.account));
        long piles = api().products.stream().filter(p -> p.OwnerID == demo().ID).count();
        // The pile count is shown as a double; for example, 3 owned products give "充电桩3.0台".
        assertEquals("充电桩" + (double) piles + "台", text(people, R.id.content));
        // The invited partner OTHER appears at adapter position 1 of the team list.
        String partner = texts(row((RecyclerView) people.findViewById(R.id.peoplerecyclerview), 1));
        assertTrue(partner, partner.contains(OTHER));
    }

    @Test
    public void messagesPageAndOpenTheirContent() {
        MessageActivity messages = fromMine(R.id.message_btn, MessageActivity.class);
        RecyclerView list = (RecyclerView) messages.findViewById(R.id.orderrecyclerview);
        // The adapter holds 2 more items than there are messages, so a first page of 10 gives 12.
        waitFor(() -> list.getAdapter().getItemCount() == 10 + 2);
        // Scrolled to the end, the list asks for page 2: the other 4 of the member's 14 messages.
        row(list, 10);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // Page 2 adds the remaining 4 messages, giving 14 + 2 = 16 items.
        waitFor(() -> list.getAdapter().getItemCount() == 14 + 2);

        View last = row(list, 14);
        last.performClick();
        MessageContentActivity content = follow(MessageContentActivity.class);
        // The content screen is matched to the server's message by its title, which must also
        // appear in the clicked row.
        String title = text(content, R.id.message_title);
        assertTrue(texts(last).contains(title));
        ApiState.Message shown = api().messages.stream().filter(m -> m.Title.equals(title)).findFirst().get();
        assertEquals(shown.Content, text(content, R.id.message_content));
        assertEquals(shown.CreateTime, text(content, R.id.message_time));
    }

    @Test
    public void feedbackIsSentOnlyWithBothFieldsFilled() {
        FeedBackActivity feedback = fromMine(R.id.feedback_layout, FeedBackActivity.class);
        // The content is checked before the contact field, and neither refusal sends a request.
        feedback.findViewById(R.id.addbtn).performClick();
        assertEquals("请填写意见", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.content, "希望增加更多充电站");
        feedback.findViewById(R.id.addbtn).performClick();
        assertEquals("请留下您的联系方式", ShadowToast.getTextOfLatestToast());
        assertTrue(api().feedbacks.isEmpty());

        type(feedback, R.id.phone, DEMO);
        feedback.findViewById(R.id.addbtn).performClick();
        waitForToast("感谢您的反馈！");
        ApiState.Feedback sent = api().feedbacks.get(0);
        assertEquals("希望增加更多充电站", sent.Content);
        assertEquals(DEMO, sent.Connection);
        assertEquals(demo().ID, sent.UserID);
        // A successful send clears the content field.
        assertEquals("", text(feedback, R.id.content));
    }

    @Test
    public void aboutUsShowsTheServersPage() {
        WebView page = (WebView) fromMine(R.id.about_layout, AboutUsActivity.class).findViewById(R.id.webview);
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // The page is loaded with loadDataWithBaseURL, and its data begins with the server's
        // aboutUs text.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.startsWith(api().aboutUs));
        // The web view refuses http resources inside the page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
    }

    // The mine tab shares the member's invite link
    @Test
    public void mineTabSharesTheInviteLink() {
        mineTab().findViewById(R.id.share_layout).performClick();
        Intent send = shared();
        assertEquals("桩伴生活", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The link carries the seeded invite code DEMO88.
        assertTrue(text, text.contains("http://api.member-system.example/share?code=DEMO88"));
    }

    // An article shares its title, introduction, link and its own picture
    @Test
    public void articleSharesItsOwnPicture() {
        // The article screen is opened directly rather than from the mine tab, so the login is
        // stored here.
        loggedIn();
        ApiState.News news = api().news.get(0);
        NewContentActivity article = open(NewContentActivity.class,
                new Intent(app(), NewContentActivity.class).putExtra("nid", String.valueOf(news.Id)));
        waitForText(article, R.id.news_title, news.Title);
        ((Toolbar) article.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent send = shared();
        assertEquals(news.Title, send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the introduction, the article URL built from its Id, and its Navmap, one per
        // line.
        assertEquals(news.Introduction + "\nhttp://website.api.chargehub.example/api/News/GetArticle/" + news.Id + "\n"
                + news.Navmap, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    // FenXiangUtils has no caller in the app (none is meant), so it is driven directly
    @Test
    public void fenXiangSharesToWeChatMoments() throws Exception {
        // Registers a share activity of the package com.tencent.mm that accepts image sends, so
        // the targeted share resolves.
        ComponentName weChat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(weChat);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("image/*");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(weChat, send);
        // A bare Activity is enough to host the share.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FenXiangUtils share = new FenXiangUtils(host, "邀请您加入", "http://api.member-system.example/share?code=DEMO88");
        // With external storage removed, showShare starts nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        share.showShare();
        assertNull("no storage card, no share", shadowOf(app()).getNextStartedActivity());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        share.showShare();
        Intent moments = shared();
        assertEquals("com.tencent.mm", moments.getPackage());
        assertEquals("桩伴生活装扮您的生活", moments.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("邀请您加入\nhttp://api.member-system.example/share?code=DEMO88", moments.getStringExtra(Intent.EXTRA_TEXT));
        // With storage mounted, the share icon is first written to the storage root as
        // fx_icon.png.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "fx_icon.png").length() > 0);
        // The icon written to storage arrives through the app's FileProvider, readable by the receiver.
        assertEquals("image/*", moments.getType());
        assertTrue((moments.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri picture = moments.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.obvidor.membermanagementsystem.fileprovider", picture.getAuthority());
        // The query goes through the app's FileProvider; it resolves this test's storage because
        // freshProcessState cleared the provider's cached roots.
        try (Cursor file = app().getContentResolver().query(picture, null, null, null, null)) {
            file.moveToFirst();
            assertEquals("fx_icon.png", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // The size reported by the provider equals the file that was written.
            assertEquals(new File(Environment.getExternalStorageDirectory(), "fx_icon.png").length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    // WeChat's refresh broadcast reaches AppRegister through the manifest, which registers the app
    @Test
    public void appRegisterRegistersTheAppWithWeChat() throws Exception {
        // WeChat installed, signed as the SDK expects it to be.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        // Reads the signature that the SDK expects from its private static field and installs a
        // package signed with it, so the SDK's signature check passes.
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(app().getPackageManager()).installPackage(weChat);

        // The manifest-registered receiver handles this refresh action and registers the app.
        app().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        Intent[] register = new Intent[1];
        // Scans every broadcast sent so far on each poll; the last matching register broadcast is
        // kept.
        waitFor(() -> {
            for (Intent i : shadowOf(app()).getBroadcastIntents()) {
                if ("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER".equals(i.getAction())) {
                    register[0] = i;
                }
            }
            return register[0] != null;
        });
        // The register message carries the app id that the app registers with and the app's own
        // package name.
        assertEquals("weixin://registerapp?appid=YOUR_WECHAT_APP_ID", register[0].getStringExtra("_mmessage_content"));
        assertEquals(app().getPackageName(), register[0].getStringExtra("_mmessage_appPackage"));
    }

    // ---- the rules they rest on ----

    // A member with no nickname, no avatar and a rejected verification; customer service without QQ.
    @Test
    public void bareRejectedMemberOnTheMineTabAndProfile() {
        // These fields are set before the tab loads, so its first profile answer carries them;
        // IsRealVerified 3 is the rejected state.
        demo().NickName = "";
        demo().Icon = "";
        demo().IsRealVerified = 3;
        MainActivity a = mineTab();
        assertEquals("未设置", text(a, R.id.user_name));
        assertEquals("未通过实名认证", text(a, R.id.isrealverified));
        // With activity checks on, startActivity throws ActivityNotFoundException when nothing
        // resolves the chat link, and the app falls back to its toast.
        shadowOf(app()).checkActivities(true);
        a.findViewById(R.id.service_layout).performClick();
        assertEquals("请检查手机是否安装QQ", ShadowToast.getTextOfLatestToast());
        // Switched off again so that later starts are recorded without needing a resolving
        // activity.
        shadowOf(app()).checkActivities(false);

        a.findViewById(R.id.user_layout).performClick();
        UserInfoActivity info = follow(UserInfoActivity.class);
        // A rejected member's button stays enabled, unlike the review state.
        assertTrue("a rejected member may try again", info.findViewById(R.id.renzheng_btn).isEnabled());
        assertEquals("未通过实名认证", text(info, R.id.renzheng_btn));
        info.findViewById(R.id.nickname_layout).performClick();
        // An empty nickname with no avatar is refused with a toast.
        answer("");
        waitForToast("请输入昵称或选择头像");
        // Still no avatar: the answer's Icon is null (Picasso refuses an empty one).
        info.findViewById(R.id.nickname_layout).performClick();
        answer("小明");
        waitForToast("资料修改成功");
        assertEquals("小明", demo().NickName);
        // The avatar stays an empty string after a nickname-only change.
        assertEquals("", demo().Icon);
    }

    @Test
    public void passwordFormChecksItsFieldsAndTheServerTheOldPassword() {
        // The mismatch between new and repeated passwords is caught on the form, before any
        // request.
        SettingLoginPasswordActivity form = changePassword(R.id.paypassword_layout, "123456", "888888", "888889");
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        type(form, R.id.old_password, "");
        type(form, R.id.renew_password, "888888");
        form.findViewById(R.id.sumbit_btn).performClick();
        // An empty field gets an animation rather than a toast.
        assertNotNull("the empty field shakes", form.findViewById(R.id.old_password).getAnimation());

        // The payment password is checked against the payment password, not the login one.
        demo().PayPwd = "111111";
        type(form, R.id.old_password, "123456");
        form.findViewById(R.id.sumbit_btn).performClick();
        waitForToast("原密码错误");
        // A refused change leaves the stored payment password as it was and keeps the form open.
        assertEquals("111111", demo().PayPwd);
        assertFalse(form.isFinishing());
    }

    @Test
    public void realNameWithAnEmptyFieldIsRefused() {
        loggedIn();
        RenZhengActivity renZheng = open(RenZhengActivity.class);
        type(renZheng, R.id.realname_edit, "张三");
        // Only the name is filled; the server-side state must stay at IsRealVerified 0.
        renZheng.findViewById(R.id.renzheng_submit).performClick();
        waitForToast("请填写真实姓名和身份证号");
        assertFalse(renZheng.isFinishing());
        assertEquals(0, demo().IsRealVerified);
    }

    @Test
    public void partnersOfAMemberWithNoInviterAndNoTeam() {
        // With ParentID 0, OTHER has no inviter; its token is stored directly, in place of the
        // demo login.
        api().user(OTHER).ParentID = 0;
        SPUtils.put(app(), "token", api().issueToken(OTHER));
        MyPeopleActivity people = open(MyPeopleActivity.class);
        waitForToast("暂无合伙人");
        // The inviter label keeps only its prefix when there is no inviter.
        assertEquals("所属部门：", text(people, R.id.inviten_people));
        assertEquals(OTHER, text(people, R.id.account));
    }

    @Test
    public void messagesSayWhenThereAreNoMore() {
        loggedIn();
        // Removing messages with ID over 10 leaves fewer than a full second page; the count of
        // every remaining message is used as the list's size, which the wait below requires.
        api().messages.removeIf(m -> m.ID > 10);
        int mine = api().messages.size();
        RecyclerView list = (RecyclerView) open(MessageActivity.class).findViewById(R.id.orderrecyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == mine + 2);
        row(list, mine);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // An empty second page gives a toast and adds no items.
        waitForToast("暂无更多消息");
        assertEquals(mine + 2, list.getAdapter().getItemCount());
    }

    // Before the profile arrives, the entries that read it do nothing; an answer after the screen left is dropped.
    @Test
    public void mineTabBeforeItsProfileArrives() {
        loggedIn();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets the home tab's own requests finish first, so that only the mine tab's requests are
        // held below.
        settleBackgroundWork();
        // The server answers nothing while the test holds the ApiState monitor, so the profile
        // cannot arrive inside this block.
        synchronized (api()) { // the stand-in answers nothing while the test holds its state
            main.get().findViewById(R.id.tab_mine).performClick();
            // Runs the tab switch on the main looper so that the tab sends its profile requests.
            ShadowLooper.idleMainLooper();
            for (int entry : new int[]{R.id.mywallet_btn, R.id.user_layout, R.id.share_layout}) {
                main.get().findViewById(entry).performClick();
            }
            // None of the wallet, profile or share entries starts anything before the profile
            // arrives.
            assertNull(shadowOf(app()).getNextStartedActivity());
            // Destroys the screen while its requests are still unanswered.
            main.pause().stop().destroy();
        }
        // The test passes if the late answers reach the tab without a screen and nothing throws.
        settleBackgroundWork(); // the profile's answers reach the tab with no screen
    }

    @Test
    public void messagesAskAgainForAPageThatFailed() {
        loggedIn();
        RecyclerView list = (RecyclerView) open(MessageActivity.class).findViewById(R.id.orderrecyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 10 + 2);
        row(list, 10);
        // While the message path answers 404, the page-2 request fails.
        withPathStopped("/api/SysMsg/GetSysMsg", () -> {
            list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
            // Settling inside the block makes the failure arrive before the route is restored.
            settleBackgroundWork();
        });
        assertEquals("网络较差，请稍候重试", ShadowToast.getTextOfLatestToast());
        // Scrolling to the end again asks for the same page 2, which now adds its 4 messages.
        row(list, 10);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        waitFor(() -> list.getAdapter().getItemCount() == 14 + 2);
    }
}
