/*
 * Drives QQ and WeChat sign-in through UMShareAPI's static hooks. setInstalled decides whether the
 * WeChat client counts as present, and setPlatformInfo supplies the map the platform answers with;
 * tearDown resets both. account builds that map for one openid, authOf builds the JSON the two
 * older screens take as otherString, and signsInWith checks that a bound account later goes
 * straight home as its user. Each test uses a distinct openid, and boundWechatAccountSignsIn
 * relies on one that the server already links to u1002.
 */
package com.zendabex.student.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import apiserver.ApiServer;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zendabex.student.AppRunner;
import com.zendabex.student.R;
import com.zendabex.student.dialog.GuideDialog;
import com.zendabex.student.homepage.HomepageActivity;
import com.zendabex.student.homepage.NewHomepageActivity;
import com.zendabex.student.ui.CustomCodeInputView;
import com.zendabex.student.utils.ConfigFileUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.video.VideoActivity;

import java.net.URI;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * QQ / WeChat sign-in: without the apps it fails; with an answer from the platform, an account not yet
 * bound binds a phone (by its code; a new number registers on the way) and signs in, a bound one signs
 * in at once. The two older binding screens, which nothing starts, bind the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartySignInTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private AppRunner runner;

    @Before
    public void setUp() {
        server = ApiServer.start(URI.create(System.getProperty("student.base_url")).getPort());
        runner = new AppRunner(System.out);
    }

    @After
    public void tearDown() {
        server.stop();
        // The hooks are static, so without this reset an installed WeChat client or a platform
        // answer set by one test would carry into the next.
        UMShareAPI.setInstalled(SHARE_MEDIA.WEIXIN, false);
        UMShareAPI.setPlatformInfo(SHARE_MEDIA.WEIXIN, null);
        UMShareAPI.setPlatformInfo(SHARE_MEDIA.QQ, null);
    }

    /**
     * The openid fills both openid and unionid and prefixes the access token, so one string
     * identifies the account whichever key the app reads. The other fields are fixed.
     */
    private static Map<String, String> account(String openid) {
        Map<String, String> info = new HashMap<>();
        info.put("accessToken", "token-" + openid);
        info.put("expiration", "7200");
        info.put("openid", openid);
        info.put("unionid", openid);
        info.put("name", "小企鹅");
        info.put("iconurl", "");
        info.put("gender", "男");
        return info;
    }

    /**
     * Platform and openid are joined into the JSON unescaped, so they must hold no quotes or
     * backslashes. Gender here is the string 1, not the text that account uses.
     */
    private static String authOf(String platform, String openid) {
        return "{\"platform\":\"" + platform + "\",\"auth\":{\"openid\":\"" + openid + "\"},\"nickName\":\"小企鹅\",\"avatar\":\"\",\"gender\":\"1\"}";
    }

    private String userId() {
        return ConfigFileUtils.getInstance(app, Constants.getConfigPath(app) + "/config").getString("userId", "");
    }

    /** Signs out and signs in again with the platform's answer: a bound account goes home as its user. */
    private void signsInWith(SHARE_MEDIA platform, String userId) {
        AccountSteps.signOut(runner);
        // Only SHARE_MEDIA.QQ picks login_qq; any other platform clicks the WeChat button.
        runner.click(platform == SHARE_MEDIA.QQ ? "id/login_qq" : "id/login_wechat");
        assertTrue(runner.current() instanceof NewHomepageActivity);
        assertEquals(userId, userId());
    }

    @Test
    public void withoutTheAppsSignInFails() {
        runner.openLogin();
        // With nothing set, QQ fails with its toast, while WeChat first refuses with the install
        // prompt. After setInstalled(true), WeChat gets further and fails only because no platform
        // answer was set.
        runner.click("id/login_qq");
        assertEquals("QQ登录失败", ShadowToast.getTextOfLatestToast());
        runner.click("id/login_wechat");
        assertEquals("请先安装微信客户端!", ShadowToast.getTextOfLatestToast());
        UMShareAPI.setInstalled(SHARE_MEDIA.WEIXIN, true);
        runner.click("id/login_wechat");
        assertEquals("微信登录失败", ShadowToast.getTextOfLatestToast());
        assertTrue(runner.current() instanceof LoginActivity);
    }

    @Test
    public void unboundQqAccountBindsAPhoneThenSignsIn() {
        UMShareAPI.setPlatformInfo(SHARE_MEDIA.QQ, account("qq-12-new"));
        runner.openLogin();
        runner.click("id/login_qq");
        // An account not yet bound lands on RegisterActivity to bind a phone instead of going
        // home.
        assertTrue(runner.current() instanceof RegisterActivity);
        runner.step("id/phone_num=13800000003");
        runner.click("id/get_captcha");
        runner.step("id/captcha=" + ApiServer.lastCaptcha("13800000003"));
        runner.click("id/complete");
        assertEquals(runner.current().getString(R.string.bind_success), ShadowToast.getTextOfLatestToast());
        assertTrue(runner.current() instanceof NewHomepageActivity);
        // After the bind, a fresh QQ sign-in must go home as u1003, the user behind 13800000003.
        signsInWith(SHARE_MEDIA.QQ, "u1003");
    }

    @Test
    public void unboundWechatAccountRegistersANewNumberThenSignsIn() {
        UMShareAPI.setInstalled(SHARE_MEDIA.WEIXIN, true);
        UMShareAPI.setPlatformInfo(SHARE_MEDIA.WEIXIN, account("wx-12-new"));
        runner.openLogin();
        runner.click("id/login_wechat");
        // This number goes through setUpNewUser after the code, so completing it registers a new
        // user before home.
        runner.step("id/phone_num=13800000121");
        runner.click("id/get_captcha");
        runner.step("id/captcha=" + ApiServer.lastCaptcha("13800000121"));
        runner.click("id/complete");
        AccountSteps.setUpNewUser(runner, "new121", "小企鹅");
        // The expected id is whatever this registration saved, since the test cannot know it
        // beforehand; the second sign-in must return the same one.
        signsInWith(SHARE_MEDIA.WEIXIN, userId());
    }

    @Test
    public void boundWechatAccountSignsIn() {
        UMShareAPI.setInstalled(SHARE_MEDIA.WEIXIN, true);
        UMShareAPI.setPlatformInfo(SHARE_MEDIA.WEIXIN, account("wx-unionid-u1002"));
        runner.openLogin();
        runner.click("id/login_wechat");
        assertTrue(runner.current() instanceof NewHomepageActivity);
        assertEquals("u1002", userId());
    }

    /** The bind-phone screen, which nothing starts: it reads nickname, avatar, otherString and gender. */
    @Test
    public void bindPhoneScreenBindsTheAccount() {
        app.startActivity(new Intent(app, BindOtherActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("nickname", "小企鹅").putExtra("avatar", "").putExtra("gender", "1")
                .putExtra("otherString", authOf("qq", "qq-12-bind")));
        runner.idle();
        runner.step("id/phone_num=13800000003");
        runner.click("id/get_captcha");
        runner.step("id/captcha=" + ApiServer.lastCaptcha("13800000003"));
        runner.click("id/complete");
        assertEquals("绑定第三方信息成功", ShadowToast.getTextOfLatestToast());
        assertTrue(runner.current() instanceof NewHomepageActivity);
        // The platform answer is set only now, with the openid bound through otherString, so the
        // later QQ sign-in proves the bind screen linked that openid.
        UMShareAPI.setPlatformInfo(SHARE_MEDIA.QQ, account("qq-12-bind"));
        signsInWith(SHARE_MEDIA.QQ, "u1003");
    }

    /**
     * The code-entry screen, which nothing starts: it reads phone_num (the code is sent already) and
     * otherString; signed in and bound, it opens the older home page with the course collections.
     */
    @Test
    public void codeScreenBindsTheAccountAndOpensTheOlderHome() {
        app.startActivity(new Intent(app, CaptchaInputActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("phone_num", "13800000001").putExtra("otherString", authOf("weixin", "wx-12-code")));
        runner.idle();
        // Advances the main looper by 61 seconds before resend is clicked, so anything the screen
        // posted with a delay of up to 60 seconds has run. The code is read only after the resend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        runner.click("id/resend");
        CustomCodeInputView input = runner.current().findViewById(R.id.custom_code_input_view);
        for (char c : ApiServer.lastCaptcha("13800000001").toCharArray()) {
            // Each digit becomes its key code by offset from KEYCODE_0; for example '7' gives
            // KEYCODE_0 + 7, which is KEYCODE_7. The code must therefore contain only digits.
            input.onKeyDown(KeyEvent.KEYCODE_0 + c - '0', null);
        }
        runner.idle();
        assertEquals("绑定第三方信息成功", ShadowToast.getTextOfLatestToast());
        assertTrue(runner.current() instanceof HomepageActivity);
        // The two course collection titles are searched anywhere in the window's view tree, not in
        // one list.
        assertTrue(AppRunner.texts(runner.current().getWindow().getDecorView()).containsAll(Arrays.asList("启蒙故事", "小熊的一天")));
        // a video watched from it, as its watch history opens one, shows there on return
        runner.current().startActivity(new Intent(runner.current(), VideoActivity.class).putExtra("courseId", "c101")
                .putExtra("videoPath", server.baseUrl() + "/media/courses/c101.mp4").putExtra("video_name", "A Day of Bear"));
        runner.idle();
        runner.current().onBackPressed();
        runner.idle();
        assertEquals("A Day of Bear", ((TextView) runner.current().findViewById(R.id.history_name)).getText().toString());
        // replayed from the history, it keeps its name
        while (runner.dialog() instanceof GuideDialog) {
            runner.click("id/root");
        }
        runner.click("id/history_image");
        runner.click("确定"); // not on WiFi: play on
        runner.current().onBackPressed();
        runner.idle();
        assertEquals("A Day of Bear", ((TextView) runner.current().findViewById(R.id.history_name)).getText().toString());
    }
}
