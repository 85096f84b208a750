/*
 * Opens every activity the manifest declares, logged in as the demo member, and checks that each
 * one starts and that its @ViewInject fields were bound. Each activity gets the extras listed for
 * its simple class name in EXTRAS. After a screen has started, missingViews uses reflection to
 * look for annotated fields still null, on the activity and on each support fragment it holds.
 * Failures of all screens are collected in one list and reported together, so a single run names
 * every broken screen instead of stopping at the first.
 */
package com.obvidor.membermanagementsystem;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.obvidor.membermanagementsystem.Response.UserInfoResponse;
import com.obvidor.membermanagementsystem.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertTrue;

/**
 * Every activity of the manifest opens (logged in as the demo member, with the extras its callers pass), and
 * every view it and its fragments bind with @ViewInject exists: xUtils only logs a missing id or a wrong class.
 */
public class ScreensTest extends AppTestSupport {

    /**
     * Base for the contract page addresses passed to the contract screen.
     */
    private static final String CONTRACT = "http://api.member-system.example/contract/";

    /** Simple class name -> the extras its callers put, as key, value pairs. */
    private static final Map<String, Object[]> EXTRAS = new HashMap<>();

    static {
        // Values come in key, value pairs, read two at a time; a list of odd length would make the
        // loop index past its end.
        EXTRAS.put("NewContentActivity", new Object[]{"nid", "1"});
        EXTRAS.put("ProductContentActivity", new Object[]{"pid", "1"});
        EXTRAS.put("ProductPicActivity", new Object[]{"content", "<p>现场图片</p>"});
        EXTRAS.put("ProductProjectActivity", new Object[]{"content", "<p>建设方案</p>"});
        // The location is given as two comma-separated numbers, and the address as parts joined by
        // "~".
        EXTRAS.put("MapActivity", new Object[]{"product_location", "113.32,23.13", "product_address", "广东省~广州市~天河区"});
        EXTRAS.put("ToOrderActivtiy", new Object[]{"oid", "6"});
        EXTRAS.put("OrderInfoActivity", new Object[]{"oid", "6"});
        EXTRAS.put("ContractModelActivity", new Object[]{"OperateContractImg_Mode", CONTRACT + "operate.html?cid=9002",
                "BuyContractImg_Mode", CONTRACT + "buy.html?cid=9002", "cid", "9002", "flag", "2"});
        EXTRAS.put("SignActivity", new Object[]{"checkModel", "A", "cid", "9002"});
        EXTRAS.put("ChargeInfoActivity", new Object[]{"pid", "21"});
        EXTRAS.put("ChargeUseActivity", new Object[]{"pid", "21"});
        EXTRAS.put("ChargeIncomeActivity", new Object[]{"pid", "21"});
        EXTRAS.put("MyWalletActivity", new Object[]{"charge_income", "1280", "cash.png", "236900.0"});
        EXTRAS.put("MyIncomeActivity", new Object[]{"charge_income", "1280"});
        // Given as an Integer so it is put as an int extra, while TransactionActivity's "status"
        // is given as a String, because the two screens read them with different types.
        EXTRAS.put("MyIncomeInfoActivity", new Object[]{"status", 1});
        EXTRAS.put("TakeMoneyActivity", new Object[]{"cash.png", "236900.0"});
        EXTRAS.put("TurnMoneyActivity", new Object[]{"cash.png", "236900.0"});
        EXTRAS.put("TransactionActivity", new Object[]{"status", "5"});
        EXTRAS.put("SettingLoginPasswordActivity", new Object[]{"type", "1"});
        EXTRAS.put("MessageContentActivity", new Object[]{"title", "系统消息", "time", "2026-01-01 10:00:00", "content", "内容"});
        // The only String[] value, put through its own putExtra branch.
        EXTRAS.put("PermissionActivity", new Object[]{"KEY_INPUT_PERMISSIONS", new String[]{"android.permission.CAMERA"}});
    }

    @Test
    public void everyScreenOpensWithItsViews() throws Exception {
        loggedIn();
        // Built inside the test, because it needs the demo member's nickname from api() after
        // login. The map is static, so the entry stays for later runs as well.
        UserInfoResponse user = new UserInfoResponse();
        user.setNicknme(api().user(DEMO).NickName);
        user.setPhone(DEMO);
        EXTRAS.put("UserInfoActivity", new Object[]{"userInfoResponse", user});

        List<String> failures = new ArrayList<>();
        // GET_ACTIVITIES fills the activities array with every activity in the manifest, so a new
        // screen is checked without changes here.
        ActivityInfo[] declared = app().getPackageManager()
                .getPackageInfo(app().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : declared) {
            // Loading the class happens outside the try, so a declared class that cannot be loaded
            // fails the whole test rather than being recorded.
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            Intent intent = new Intent(app(), type);
            // Screens with no entry get an empty array and start with a bare intent.
            Object[] extras = EXTRAS.getOrDefault(type.getSimpleName(), new Object[0]);
            for (int i = 0; i < extras.length; i += 2) {
                Object v = extras[i + 1];
                if (v instanceof String) {
                    intent.putExtra((String) extras[i], (String) v);
                } else if (v instanceof Integer) {
                    intent.putExtra((String) extras[i], (int) (Integer) v);
                } else if (v instanceof String[]) {
                    intent.putExtra((String) extras[i], (String[]) v);
                } else {
                    // Any other value must be Serializable; the cast fails outside the try for one
                    // that is not.
                    intent.putExtra((String) extras[i], (Serializable) v);
                }
            }
            try {
                // Left open: a screen's answers may still arrive, and the fragments' callbacks need their activity.
                Activity a = Robolectric.buildActivity(type, intent).setup().get();
                // The charge and mine fragments of the main screen are created only when their
                // tabs are tapped, so both tabs are opened for their views to be checked.
                if (a instanceof MainActivity) {
                    a.findViewById(R.id.tab_charge).performClick();
                    a.findViewById(R.id.tab_mine).performClick();
                }
                // Runs the posted work, so views bound or fragments added later in start-up exist
                // before the check.
                ShadowLooper.idleMainLooper();
                missingViews(a, failures);
                if (a instanceof FragmentActivity) {
                    for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
                        missingViews(f, failures);
                    }
                }
            } catch (Throwable t) {
                failures.add(type.getSimpleName() + " does not open: " + t);
            }
        }
        // Guards against the loop passing because almost no activities were found.
        assertTrue(declared.length > 40);
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    /** Adds each @ViewInject field of the object (and its superclasses) that xUtils left null. */
    private static void missingViews(Object screen, List<String> failures) throws IllegalAccessException {
        // Walks up the class chain only while the class is in the app's own package, so framework
        // base classes are never scanned.
        for (Class<?> c = screen.getClass(); c != null && c.getName().startsWith("com.obvidor"); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(ViewInject.class)) {
                    // The annotated fields are usually private, so access is opened before reading
                    // them.
                    f.setAccessible(true);
                    if (f.get(screen) == null) {
                        failures.add(screen.getClass().getSimpleName() + "." + f.getName() + " is not bound");
                    }
                }
            }
        }
    }
}
