/*
 * Drives the family-account screens end to end against a local API server bound to the port of the
 * student.base_url system property, with a new server for each test. The one test signs in and
 * links a second account, getting one wrong-password refusal first. It then switches to that
 * account through the account-switch list and deletes the first account from the same list. The
 * helpers read the switch list's texts and tap a row found by its text, and both look up the list
 * on whatever screen AppRunner shows now.
 */
package com.zendabex.student.family_account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.ListView;

import apiserver.ApiServer;

import com.zendabex.student.AppRunner;
import com.zendabex.student.R;
import com.zendabex.student.account_switch.AccountSwitchActivity;
import com.zendabex.student.login.AccountSteps;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Family accounts: link an account by its password, switch to it, unlink one. */
@RunWith(RobolectricTestRunner.class)
public class FamilyAccountTest {
    /**
     * The Robolectric application, used only to find the config file where the app stores the
     * signed-in user.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private AppRunner runner;

    @Before
    public void setUp() {
        // Only the port is taken from the base URL, so the app's own base URL reaches this server;
        // tearDown stops it so the next test can bind the same port again.
        server = ApiServer.start(URI.create(System.getProperty("student.base_url")).getPort());
        runner = new AppRunner(System.out);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Callers compare with containsAll or contains, so extra rows and row order don't affect the
     * checks.
     */
    private List<String> listed() {
        return AppRunner.texts(runner.current().findViewById(R.id.listview));
    }

    /** Taps the row of the account with this name (its delete button when asked). */
    private void tapRow(String name, boolean delete) {
        ListView list = runner.current().findViewById(R.id.listview);
        // Only rows currently laid out as children are scanned, not the adapter's full count, and
        // every row whose texts include the name is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppRunner.texts(row).contains(name)) {
                row.findViewById(delete ? R.id.btn_delete : R.id.content).performClick();
            }
        }
        // Lets the clicks' posted work, such as a switch or a dialog, finish before the caller
        // asserts.
        runner.idle();
    }

    @Test
    public void linkSwitchAndUnlink() {
        runner.signIn("13800000001", "123456");
        AccountSteps.closePrompts(runner);
        runner.click("id/mine");
        AccountSteps.closePrompts(runner);
        runner.click("id/family_account");
        assertTrue(runner.current() instanceof FamilyAccountActivity);

        runner.click("添加家庭账号");
        assertTrue(runner.current() instanceof FamilyAccountAddActivity);
        runner.step("id/mobile=13800000002");
        runner.step("id/password=654321");
        // The wrong password is submitted first so the refusal toast is checked while the add
        // screen stays open.
        runner.click("id/complete");
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        runner.step("id/password=123456");
        runner.step("id/remark_name=同桌");
        runner.click("id/complete");
        assertEquals("关联成功", ShadowToast.getTextOfLatestToast());
        assertTrue(runner.current() instanceof FamilyAccountActivity);

        runner.click("切换账号");
        assertTrue(runner.current() instanceof AccountSwitchActivity);
        assertTrue(listed().containsAll(Arrays.asList("小明", "妹妹", "同桌")));
        // The row is found by the remark name given when linking, but the toast names the account
        // itself, and the stored userId becomes u1002.
        tapRow("同桌", false);
        assertEquals("已切换到小红", ShadowToast.getTextOfLatestToast());
        assertEquals("u1002", ConfigFileUtils.getInstance(app, Constants.getConfigPath(app) + "/config").getString("userId", ""));

        runner.click("切换账号");
        assertTrue(listed().containsAll(Arrays.asList("小红", "小明")));
        // Taps the row's delete button rather than its content, which opens a confirmation.
        tapRow("小明", true);
        runner.click("确定");
        // After the switch, the list shows the previously signed-in account, and deleting it
        // leaves the current one listed.
        assertFalse(listed().contains("小明"));
        assertTrue(listed().contains("小红"));
    }
}
