/*
 * Drives AuthSDK through Robolectric activity lifecycles against an AuthServer on the configured
 * port, with the server clock fixed in each test. Each test resets the shared singletons, resumes
 * an activity, and waits with idle for request threads and main-looper posts. It then reads the
 * latest showing dialog by child index.
 */
package com.wh.authsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.time.Clock;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.concurrent.TimeUnit;

import stub.authserver.AuthServer;
import stub.helper.HelperProvider;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthSDKTest {

    /**
     * ID numbers the tests treat as an adult's and a minor's.
     */
    static final String ADULT = "110101199003071233";
    static final String MINOR = "11010120150307123X";

    AuthSDK sdk = AuthSDK.getInstance();
    AuthServer server;

    @Before
    public void setUp() throws Exception {
        reset();
        // Started on the port from server_url, so the SDK's requests reach it.
        server = new AuthServer(new URL(ConfigManager.get().getServerUrl()).getPort());
        at("2026-12-21T10:00:00+08:00"); // a Monday: no play time for minors
    }

    /** Robolectric keeps the singletons from one test to the next. */
    void reset() throws Exception {
        sdk.mActivityList.clear();
        field("mNeedSync").set(sdk, true);
        field("mReq").set(sdk, false);
        AuthApplication.setVS(false);
        // clearDialogs also forgets the last dialog class, so no dialog from an earlier test is
        // restored.
        DialogManager.get().clearDialogs();
    }

    /**
     * getDeclaredField finds AuthSDK's own private fields; setAccessible lifts the access check.
     */
    static Field field(String name) throws Exception {
        Field field = AuthSDK.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    void at(String time) {
        // Fixes the server clock in UTC+8, so the play-time answers do not depend on when the
        // tests run.
        server.clock = Clock.fixed(OffsetDateTime.parse(time).toInstant(), ZoneOffset.ofHours(8));
    }

    /**
     * Each step runs main-looper tasks due within 100 ms of looper time, then sleeps 50 ms of real
     * time for the request threads; for example, 40 steps wait at least 2 s.
     */
    static void idle(int steps) throws Exception {
        for(int i = 0; i < steps; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /**
     * setup runs create, start, resume and visible; the idle then lets the check's request and
     * dialog finish.
     */
    static ActivityController<Activity> resume() throws Exception {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        idle(40);
        return activity;
    }

    /**
     * Also null when the latest dialog was dismissed, since ShadowDialog keeps returning it.
     */
    static Dialog dialog() {
        Dialog dlg = ShadowDialog.getLatestDialog();
        return dlg != null && dlg.isShowing() ? dlg : null;
    }

    // The tip is view 0, fields and buttons follow.
    static TextView view(int index) {
        return (TextView) ((ViewGroup) ((ViewGroup) dialog().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index);
    }

    static void store(String id, boolean verified, boolean adult) {
        // Records the flags and makes the id current, as a sync and an auth would, without the
        // server.
        AuthInfo.save(id, verified, adult);
        ConfigManager.get().saveUserId(id);
    }

    @Test
    public void startRegistersCallbacksAndResumeShowsSettingsTip() throws Exception {
        assertSame(resume().get(), sdk.mActivityList.get(0));
        assertEquals(ConfigManager.get().getTipMessage(), view(0).getText().toString());
    }

    @Test
    public void tracksActivitiesOnceAndDropsDestroyedOnes() throws Exception {
        // Before any activity, the current context is expected to be the application's base
        // context.
        assertSame(RuntimeEnvironment.getApplication().getBaseContext(), sdk.getCurrentContext());
        ActivityController<Activity> first = resume();
        Dialog tip = dialog();

        // Pausing and resuming the same activity must not add it twice; the list reaches 2 only
        // with the second activity.
        first.pause().resume();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(2, sdk.mActivityList.size());
        assertSame(second, sdk.getCurrentContext());

        // Destroying the first activity is expected to drop it from the list and dismiss its tip.
        first.pause().stop().destroy();
        assertEquals(1, sdk.mActivityList.size());
        assertFalse(tip.isShowing());
    }

    @Test
    public void vsTracksWithoutCheck() throws Exception {
        // With VS set, activities are expected to be tracked while no check dialog appears.
        AuthApplication.setVS(true);

        assertSame(resume().get(), sdk.getCurrentContext());
        assertNull(dialog());
    }

    @Test
    public void checkShowsWhatTheUserNeeds() throws Exception {
        // An empty tip_message is expected to fall back to a built-in tip.
        ConfigManager.get().mProps.setProperty("tip_message", "");
        resume();
        assertEquals("游客（未实名用户）请完成实名认证才可游戏。", view(0).getText().toString());

        reset();
        // A stored, unverified user gets the auth dialog; a minor's auth at the fixed time then
        // shows the adult_tip set here.
        store("u9", false, false);
        resume();
        ConfigManager.get().mProps.setProperty("adult_tip", "今日游戏时间已结束");
        submit("小明", MINOR);
        assertEquals("今日游戏时间已结束", view(0).getText().toString());

        reset();
        // auth_flag no_need_auth is expected to show no dialog at all.
        ConfigManager.get().mProps.setProperty("auth_flag", "no_need_auth");
        resume();
        assertNull(dialog());
    }

    @Test
    public void serverDownSkipsAdultsToastsOthersAndLocksMinors() throws Exception {
        // With the server down, a stored adult plays on without toast or dialog, a user with no id
        // gets the network toast and the tip, and a stored minor gets the time-over dialog.
        server.stop();
        store("u9", true, true);
        resume();
        assertNull(dialog());
        assertNull(ShadowToast.getTextOfLatestToast());

        reset();
        // Saving null removes the key, so this user has no id.
        ConfigManager.get().saveUserId(null);
        resume();
        assertEquals("网络连接失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog() instanceof AuthTipDialog);

        reset();
        store("u9", true, false);
        resume();
        assertTrue(dialog() instanceof AdultTimeOverDialog);
    }

    @Test
    public void minorCountsDownThenLocks() throws Exception {
        at("2026-12-18T20:59:57+08:00"); // a Friday, 3 seconds before 21:00
        // The id the server assigns to the registered minor becomes the current user.
        ConfigManager.get().saveUserId(server.register("小明", MINOR));
        Robolectric.buildActivity(Activity.class).setup();
        // Waits up to 100 steps for AuthSDK to start its timer.
        for(int i = 0; i < 100 && !field("mTimerRunning").getBoolean(sdk); i++) idle(1);

        long start = System.currentTimeMillis();
        for(int i = 0; i < 100 && dialog() == null; i++) idle(1);

        // The 3 seconds left on the server clock must pass in real time, so more than 2.5 s must
        // elapse before the dialog shows.
        assertTrue(System.currentTimeMillis() - start > 2500);
        assertTrue(view(0).getText().toString().contains("20:00-21:00"));
    }

    @Test
    public void lastDialogIsRestoredOnTheNextActivity() throws Exception {
        // Destroying the activity keeps the last dialog class, so the next activity is expected to
        // show that dialog again, owned by the new activity.
        resume().pause().stop().destroy();

        Activity second = resume().get();

        assertTrue(dialog() instanceof AuthTipDialog);
        assertSame(second, dialog().getOwnerActivity());
    }

    static void submit(String name, String idCard) throws Exception {
        // Indexes 1 and 2 are the name and ID fields and 3 is the submit button, in the order
        // AuthDialog adds them; 10 steps give the request at least 500 ms.
        view(1).setText(name);
        view(2).setText(idCard);
        view(3).performClick();
        idle(10);
    }

    @Test
    public void realNameAuthStoresTheAdult() throws Exception {
        resume();
        // Index 1 on the tip is the go-to-auth button, which opens the AuthDialog.
        view(1).performClick();
        // Changing the last character is expected to make the server refuse the number, shown as a
        // toast while the AuthDialog stays.
        submit("张三", ADULT.substring(0, 17) + "0");
        assertEquals("身份证号不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog() instanceof AuthDialog);

        submit("张三", ADULT);
        // After a valid submit, the current user is stored as an adult and no dialog remains.
        assertTrue(AuthInfo.of(ConfigManager.get().getUserId()).isAdult());
        assertNull(dialog());
    }

    @Test
    public void realNameAuthChecksTheMinorsTime() throws Exception {
        resume();
        view(1).performClick();
        // The minor is verified, but at the fixed time play is over, so the time-over dialog is
        // expected next.
        submit("小明", MINOR);
        assertTrue(dialog() instanceof AdultTimeOverDialog);
    }

    String installHelper() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "stub.helper";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);

        ContentValues user = new ContentValues();
        user.put("id", server.register("小明", MINOR));
        user.put("verified", 1);
        user.put("adult", 0);
        Robolectric.setupContentProvider(HelperProvider.class, "stub.helper.auth").insert(Uri.EMPTY, user);
        resume();
        return user.getAsString("id");
    }

    @Test
    public void thirdPartyRealNameUsesTheHelpersUser() throws Exception {
        String id = installHelper();
        // With a helper user present, the first dialog is expected to be the helper-app choice.
        assertTrue(dialog() instanceof ThirdAuthTipDialog);

        // Index 2 is the already-verified button; the helper's minor becomes the current user and
        // then meets the time-over dialog.
        view(2).performClick();
        idle(10);
        assertEquals("虫虫助手快速认证成功，正在开始游戏~", ShadowToast.getTextOfLatestToast());
        assertEquals(id, ConfigManager.get().getUserId());
        assertTrue(dialog() instanceof AdultTimeOverDialog);
    }

    @Test
    public void thirdPartyNotRealNameOffersItInTheAuthDialog() throws Exception {
        String id = installHelper();

        // Index 1 is the not-verified button; in the AuthDialog it opens, the quick-auth button is
        // index 4, after the tip, two fields and submit.
        view(1).performClick();
        assertTrue(dialog() instanceof AuthDialog);
        view(4).performClick();

        assertEquals(id, ConfigManager.get().getUserId());
    }
}
