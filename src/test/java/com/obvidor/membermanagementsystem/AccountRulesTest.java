/*
 * Drives the app's real screens under Robolectric to test their refusal and error paths. Each test
 * sets up the server side through api() or the shadow PackageManager, then presses buttons or
 * answers dialogs. It then checks the toasts, dialogs, started intents, stored preferences and
 * server records that follow. ShadowToast and ShadowDialog keep what earlier screens showed, so a
 * loop that opens several login screens resets them between rounds. The expiry test rebuilds the
 * process state and closes its main screen on every round.
 */
package com.obvidor.membermanagementsystem;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.widget.Button;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obvidor.membermanagementsystem.ui.FrogetPasswordActivity;
import com.obvidor.membermanagementsystem.ui.LoginActivity;
import com.obvidor.membermanagementsystem.ui.MainActivity;
import com.obvidor.membermanagementsystem.ui.RegisterActivity;
import com.obvidor.membermanagementsystem.ui.WeclcomeActivity;
import com.obvidor.membermanagementsystem.utils.SPUtils;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules and error paths the account jobs rest on: permissions refused for good, declining an optional or
 * a forced update, the APK's package and signature check, the register and reset refusals, and the session's
 * expiry on the other two tabs.
 */
public class AccountRulesTest extends AppTestSupport {

    /** Permissions denied for good: the settings dialog shows and the launcher goes nowhere. */
    @Test
    public void launchWithPermissionsDeniedShowsSettingsDialog() {
        // Building the launcher queues the permission screens it starts, and the loop below drains
        // that queue.
        Robolectric.buildActivity(WeclcomeActivity.class).setup();
        for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
            // The system's own permission request is skipped and answered through
            // onRequestPermissionsResult instead.
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                continue;
            }
            Activity screen = Robolectric.buildActivity(PermissionActivity.class, next).setup().get();
            ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
            if (request != null) {
                // A new int array is all 0, which is PERMISSION_GRANTED, so it must be filled with
                // PERMISSION_DENIED (-1) to refuse.
                int[] denied = new int[request.requestedPermissions.length];
                Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
                // grantPermissions is never called, so later permission checks still find every
                // permission ungranted.
                screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
            }
        }
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        assertTrue(texts(settings.getWindow().getDecorView()).contains("权限申请失败"));
        // Two seconds is past the 1.5 s launch delay, so no route that was due has been left
        // unrun.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** Declining an update keeps login open; declining a forced one closes it, and the back key does not pass it by. */
    @Test
    public void declinedUpdateClosesLoginOnlyWhenForced() {
        // A published version code of 2 makes the login screen offer an update.
        api().version.InVersion = 2;
        LoginActivity optional = open(LoginActivity.class);
        MaterialDialog first = waitForDialog(null);
        first.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(optional.isFinishing());

        // IsUpdate marks the same version as forced, so declining it must close login.
        api().version.IsUpdate = true;
        LoginActivity forced = open(LoginActivity.class);
        MaterialDialog update = waitForDialog(first);
        // The dialog stays up after a back press, so a forced update can only be accepted or
        // declined.
        update.onBackPressed();
        assertTrue(update.isShowing());
        update.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(forced.isFinishing());
    }

    /** The download is installed only when both its package name and its signature are the app's own. */
    @Test
    public void downloadIsInstalledOnlyWhenSignedLikeTheApp() throws Exception {
        // Points external storage at the root that LoginActivity's fixed download path lies under,
        // and returns that file.
        File apk = AccountJobsTest.updateFile();
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        // Two different signatures, so the check can be seen to compare them and not just their
        // presence.
        Signature ours = new Signature("30820122"), theirs = new Signature("30820133");
        // The installed package now carries our signature, the one the download is compared
        // against.
        pm.getInternalMutablePackageInfo(app().getPackageName()).signatures = new Signature[]{ours};
        api().version.InVersion = 2;

        // One archive has the right signature under a foreign package, the other the right package
        // with a foreign signature; each must be refused.
        for (PackageInfo refused : new PackageInfo[]{archive("com.example.other", ours), archive(app().getPackageName(), theirs)}) {
            // Reading the downloaded file's package info now returns this archive, whatever bytes
            // were downloaded.
            pm.setPackageArchiveInfo(apk.getPath(), refused);
            open(LoginActivity.class);
            waitForDialog(null).getActionButton(DialogAction.POSITIVE).performClick();
            waitForToast("文件下载失败，请稍后重试");
            assertNull(shadowOf(app()).getNextStartedActivity());
            // A refused download is deleted, not left on storage.
            assertFalse(apk.exists());
            // Clears this round's toast and dialog so the next round's waits only see its own.
            ShadowToast.reset();
            ShadowDialog.reset();
        }

        // Matching package name and signature is the one case that is installed.
        pm.setPackageArchiveInfo(apk.getPath(), archive(app().getPackageName(), ours));
        open(LoginActivity.class);
        waitForDialog(null).getActionButton(DialogAction.POSITIVE).performClick();
        Intent started = nextStarted();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("application/vnd.android.package-archive", started.getType());
        // The APK is handed over as a FileProvider content URI under external_files, not as a raw
        // file path.
        assertEquals("content://com.obvidor.membermanagementsystem.fileprovider/external_files/memberSystem/File/memberSystem.apk",
                started.getData().toString());
        assertTrue(apk.exists());
        waitForToast("文件下载完成");
    }

    /** Register: a registered phone gets no code; a new one counts down; unknown invite codes and taken accounts are refused. */
    @Test
    public void registerRefusals() {
        RegisterActivity reg = open(RegisterActivity.class);
        Button getCode = reg.findViewById(R.id.getcodebtn);
        // OTHER is already registered, so no code is sent and the button keeps its enabled state.
        type(reg, R.id.register_phone, OTHER);
        getCode.performClick();
        waitForToast("该手机号已注册");
        assertTrue(getCode.isEnabled());

        type(reg, R.id.register_phone, "13600000000");
        getCode.performClick();
        waitForToast("获取验证码成功");
        // After a code is sent, the button is disabled and shows a countdown whose text ends in
        // "s".
        waitFor(() -> !getCode.isEnabled() && getCode.getText().toString().endsWith("s"));

        type(reg, R.id.register_accout, "newmember");
        type(reg, R.id.register_password, "abc123");
        // The repeat password differs by one character, so this submission fails on the password
        // match first.
        type(reg, R.id.register_repasswrod, "abc124");
        type(reg, R.id.register_code, api().lastCode("13600000000"));
        type(reg, R.id.register_invitecode, "NOSUCH");
        reg.findViewById(R.id.register_btn).performClick();
        waitForToast("请重复输入密码");
        type(reg, R.id.register_repasswrod, "abc123");
        reg.findViewById(R.id.register_btn).performClick();
        // With the passwords matching, the unknown invite code is the next refusal.
        waitForToast("邀请码不存在");
        type(reg, R.id.register_invitecode, "DEMO88");
        // DEMO is an existing account, so this last submission fails on the account check.
        type(reg, R.id.register_accout, DEMO);
        reg.findViewById(R.id.register_btn).performClick();
        waitForToast("该账号已存在");
        // A count of three shows that no refused submission added a member.
        assertEquals(3, api().users.size());
    }

    /** Forgot password: an unknown phone gets no code; a wrong code leaves the password as it was. */
    @Test
    public void forgotPasswordRefusals() {
        FrogetPasswordActivity forgot = open(FrogetPasswordActivity.class);
        type(forgot, R.id.forget_phone, "13600000000");
        forgot.findViewById(R.id.getcodebtn).performClick();
        waitForToast("该手机号未注册");

        type(forgot, R.id.forget_phone, DEMO);
        forgot.findViewById(R.id.getcodebtn).performClick();
        waitForToast("获取验证码成功");
        String code = api().lastCode(DEMO);
        // Changes the first digit so the code is surely wrong, e.g. 482913 becomes 982913 and
        // 912345 becomes 012345.
        type(forgot, R.id.forget_code, (code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
        type(forgot, R.id.forget_password, "654321");
        type(forgot, R.id.forget_repassword, "654321");
        forgot.findViewById(R.id.sumbit_btn).performClick();
        waitForToast("验证码错误或已过期");
        assertFalse(forgot.isFinishing());
        // The stored password is unchanged from its starting value.
        assertEquals("123456", api().user(DEMO).Pwd);
    }

    /** A session ended on the server while the main screen is open: the piles tab and the mine tab each return to login. */
    @Test
    public void expiryOnPilesAndMineTabsReturnsToLogin() {
        // One round per tab, each with its own main screen, because the tab fragments outlive a
        // screen.
        for (int tab : new int[]{R.id.tab_charge, R.id.tab_mine}) {
            freshProcessState();
            loggedIn();
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            try {
                MainActivity main = controller.get();
                // The home ticker loading shows the session worked before the server ends it.
                waitForText(main, R.id.autorunrecycleview, "新能源汽车充电桩建设提速");
                // Clearing the server's tokens ends every session, so the tab's next request is
                // answered as expired.
                api().tokens.clear();
                main.findViewById(tab).performClick();
                started(LoginActivity.class);
                assertTrue(main.isFinishing());
                // The local token is cleared once the expiry has been handled.
                waitFor(() -> "".equals(SPUtils.get(app(), "token", "")));
            } finally {
                // Destroying the screen in finally releases the tabs even when an assertion fails.
                controller.pause().stop().destroy();
            }
        }
    }

    /**
     * Builds the package info the shadow PackageManager reports for a downloaded archive, with a
     * single signature.
     */
    private static PackageInfo archive(String packageName, Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[]{signature};
        return info;
    }
}
