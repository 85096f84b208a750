package com.obvidor.membermanagementsystem;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obvidor.membermanagementsystem.ui.FrogetPasswordActivity;
import com.obvidor.membermanagementsystem.ui.LoginActivity;
import com.obvidor.membermanagementsystem.ui.MainActivity;
import com.obvidor.membermanagementsystem.ui.RegisterActivity;
import com.obvidor.membermanagementsystem.ui.SplshActivity;
import com.obvidor.membermanagementsystem.ui.WeclcomeActivity;
import com.obvidor.membermanagementsystem.utils.SPUtils;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.api.ApiState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Launch, intro, version check, login, register, forgot password, the main screen's tabs and
 * the session's expiry, each driven from its screen against the API stand-in.
 */
public class AccountJobsTest extends AppTestSupport {

    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE};

    /** The main screen built by a test; destroyed after it, since its three tab fragments are app-wide singletons. */
    private ActivityController<MainActivity> mainScreen;

    @After
    public void closeMain() {
        settleBackgroundWork(); // while the main screen still hosts the tabs that asked
        if (mainScreen != null) {
            mainScreen.pause().stop().destroy();
        }
    }

    private MainActivity openMain() {
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        return mainScreen.get();
    }

    /** A first start asks for the five permissions, then after 1.5 s opens the intro; later starts go to login or main. */
    @Test
    public void launchRoutesToIntroLoginOrMain() {
        long start = SystemClock.uptimeMillis();
        Robolectric.buildActivity(WeclcomeActivity.class).setup();
        assertEquals(Arrays.asList(PERMISSIONS), grantAsTheUser());
        assertEquals(SplshActivity.class.getName(), routeAfterDelay(start));

        SPUtils.put(app(), "isfirst", "1");
        start = SystemClock.uptimeMillis();
        Robolectric.buildActivity(WeclcomeActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), routeAfterDelay(start));

        loggedIn();
        start = SystemClock.uptimeMillis();
        Robolectric.buildActivity(WeclcomeActivity.class).setup();
        assertEquals(MainActivity.class.getName(), routeAfterDelay(start));
    }

    /** The intro's button stores isfirst and goes on to login. */
    @Test
    public void introStoresIsfirstAndOpensLogin() {
        SplshActivity intro = open(SplshActivity.class);
        intro.findViewById(R.id.splash_btn).performClick();
        assertEquals("1", SPUtils.get(app(), "isfirst", ""));
        started(LoginActivity.class);
        assertTrue(intro.isFinishing());
    }

    /** A newer published version offers the update; the download, an unsigned build of the app, is refused. */
    @Test
    public void newerVersionOffersUpdateAndUnsignedDownloadIsRefused() throws Exception {
        api().version.InVersion = 2;
        api().version.Remark = "修复登录问题";
        api().apk = Files.readAllBytes(Paths.get("target/resources.ap_")); // the app's package, unsigned
        File apk = updateFile();
        LoginActivity login = open(LoginActivity.class);
        MaterialDialog update = waitForDialog(null);
        assertEquals("发现新版本", update.getTitleView().getText().toString());
        assertEquals("修复登录问题", update.getContentView().getText().toString());
        update.getActionButton(DialogAction.POSITIVE).performClick();
        waitForToast("文件下载失败，请稍后重试");
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(apk.exists());
        assertFalse(login.isFinishing());
    }

    /** Empty fields and a wrong password are refused on the screen; the right one stores a token and opens main. */
    @Test
    public void loginRightWrongAndEmpty() {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.login_btn).performClick();
        waitForToast("请输入账号");
        type(login, R.id.account_et, DEMO);
        login.findViewById(R.id.login_btn).performClick();
        waitForToast("请输入密码");
        type(login, R.id.password_et, "654321");
        login.findViewById(R.id.login_btn).performClick();
        waitForToast("密码错误");
        assertEquals("", SPUtils.get(app(), "token", ""));
        assertNull(shadowOf(app()).getNextStartedActivity());

        type(login, R.id.password_et, "123456");
        login.findViewById(R.id.login_btn).performClick();
        started(MainActivity.class);
        String token = (String) SPUtils.get(app(), "token", "");
        assertEquals(api().user(DEMO).ID, (int) api().tokens.get(token));
        assertTrue(login.isFinishing());
    }

    /** From login to register; a wrong SMS code is refused, the right one creates the member under its inviter. */
    @Test
    public void registerWithWrongThenRightCode() {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.to_register_btn).performClick();
        RegisterActivity reg = follow(RegisterActivity.class);
        type(reg, R.id.register_accout, "newmember");
        type(reg, R.id.register_phone, "13600000000");
        reg.findViewById(R.id.getcodebtn).performClick();
        waitForToast("获取验证码成功");
        String code = api().lastCode("13600000000");
        type(reg, R.id.register_password, "abc123");
        type(reg, R.id.register_repasswrod, "abc123");
        type(reg, R.id.register_invitecode, "DEMO88");
        type(reg, R.id.register_code, wrong(code));
        reg.findViewById(R.id.register_btn).performClick();
        waitForToast("验证码错误或已过期");
        assertNull(api().user("newmember"));
        assertFalse(reg.isFinishing());

        type(reg, R.id.register_code, code);
        reg.findViewById(R.id.register_btn).performClick();
        waitForToast("注册成功");
        assertTrue(reg.isFinishing());
        ApiState.User member = api().user("newmember");
        assertEquals("13600000000", member.Phone);
        assertEquals("abc123", member.Pwd);
        assertEquals(api().user(DEMO).ID, member.ParentID);
    }

    /** From login to forgot password; the SMS code sets the new login password. */
    @Test
    public void forgotPasswordSetsNewPassword() {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.to_password_btn).performClick();
        FrogetPasswordActivity forgot = follow(FrogetPasswordActivity.class);
        type(forgot, R.id.forget_phone, DEMO);
        forgot.findViewById(R.id.getcodebtn).performClick();
        waitForToast("获取验证码成功");
        type(forgot, R.id.forget_code, api().lastCode(DEMO));
        type(forgot, R.id.forget_password, "654321");
        type(forgot, R.id.forget_repassword, "654321");
        forgot.findViewById(R.id.sumbit_btn).performClick();
        waitForToast("密码修改成功");
        assertTrue(forgot.isFinishing());
        assertEquals("654321", api().user(DEMO).Pwd);
    }

    /** The main screen opens on home (news ticker), and its tabs show my piles and my profile. */
    @Test
    public void mainScreenShowsItsThreeTabs() {
        loggedIn();
        MainActivity main = openMain();
        waitForText(main, R.id.autorunrecycleview, "新能源汽车充电桩建设提速");

        main.findViewById(R.id.tab_charge).performClick();
        waitForText(main, R.id.chargerecyclerview, "珠江新城7kW交流充电桩");
        assertTrue(texts(main.findViewById(R.id.tablayout)).contains("建设中"));

        main.findViewById(R.id.tab_mine).performClick();
        waitForText(main, R.id.user_code, "邀请码:DEMO88");
        waitForText(main, R.id.user_name, "演示会员");
        assertEquals(DEMO, SPUtils.get(app(), "phone1", ""));
    }

    /** A -1000 answer on the main screen clears the stored data and returns to one login screen. */
    @Test
    public void expiredSessionReturnsToLoginWithDataCleared() {
        loggedIn();
        SPUtils.put(app(), "phone1", DEMO);
        api().tokens.clear();
        MainActivity main = openMain();
        started(LoginActivity.class);
        assertTrue(main.isFinishing());
        waitFor(() -> prefs().getAll().isEmpty());
        settleBackgroundWork(); // the home tab's second request has been answered too
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** Answers AndPermission's screens as a user who grants everything (as AppStart does); returns what was asked. */
    private static List<String> grantAsTheUser() {
        List<String> asked = new ArrayList<>();
        for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                continue; // the system's permission dialog, answered below
            }
            assertEquals(PermissionActivity.class.getName(), next.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(PermissionActivity.class, next).setup().get();
            ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
            if (request != null) {
                asked.addAll(Arrays.asList(request.requestedPermissions));
                shadowOf(app()).grantPermissions(request.requestedPermissions);
                screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[request.requestedPermissions.length]);
            }
        }
        return asked;
    }

    /** Runs the clock to just short of 1.5 s after from (nothing opens yet), then past it: the screen opened. */
    private static String routeAfterDelay(long from) {
        ShadowLooper.idleMainLooper(from + 1499 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        assertNull(shadowOf(app()).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return shadowOf(app()).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * The file the login screen downloads the update to. Its path is fixed when LoginActivity is first loaded; the
     * storage root is put back under it, as on a device, where that root never changes.
     */
    static File updateFile() throws Exception {
        Field base = LoginActivity.class.getDeclaredField("BASE_PATH");
        base.setAccessible(true);
        File apk = new File(base.get(null) + "memberSystem.apk");
        ShadowEnvironment.setExternalStorageDirectory(apk.getParentFile().getParentFile().getParentFile().toPath());
        return apk;
    }

    private static String wrong(String code) {
        return (code.charAt(0) == '9' ? "0" : String.valueOf(code.charAt(0) - '0' + 1)) + code.substring(1);
    }

    private static SharedPreferences prefs() {
        return app().getSharedPreferences("member_data", Context.MODE_PRIVATE);
    }
}
