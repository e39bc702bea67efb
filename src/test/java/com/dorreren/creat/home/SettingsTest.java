/*
 * Robolectric tests of the settings screen and the screens it opens, run against a StandInServer
 * listening on the app's own HTTP and socket ports. setUp builds MainActivity; tests then tap
 * views, and open turns the intent each tap starts into a fully set-up activity, so screens are
 * chained the way a user reaches them. Every controller built goes into one list that tearDown
 * winds down before the server stops. Network replies are handled on the main looper, so tests
 * either advance its clock with idle or poll it with StandIn.await.
 */
package com.dorreren.creat.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorreren.creat.home.activity.AboutPhoneActivity;
import com.dorreren.creat.home.activity.AboutUsActivity;
import com.dorreren.creat.home.activity.BindPhoneActivity;
import com.dorreren.creat.home.activity.DisclaimerActivity;
import com.dorreren.creat.home.activity.LanguageSelectActivity;
import com.dorreren.creat.home.activity.MainActivity;
import com.dorreren.creat.home.activity.SettingActivity;
import com.dorreren.creat.home.app.EspTouchApp;
import com.dorreren.creat.home.utils.Constant;
import com.dorreren.creat.home.utils.UserMsgUtils;
import com.dorreren.creat.home.utils.WordUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private StandInServer server;
    /**
     * Holds every controller built, in build order, so tearDown can pause, stop and destroy each
     * one, starting with the home screen added in setUp.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private ActivityController<MainActivity> mainController;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Started before MainActivity is built, so the server is already listening when the app
        // first reaches out; StandIn.start also pushes ClickUtil's last tap far into the past.
        server = StandIn.start("--tick", "0");
        // Granted before setup, so MainActivity already holds these permissions when it is
        // created.
        shadowOf(getApplication()).grantPermissions(Constant.needPermissions);
        shadowOf(getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // setup runs create, start, resume and visible, so the home screen is fully up before each
        // test body.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(mainController);
        main = mainController.get();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) {
            // Screens are wound down in the order they were built, and only then is the server
            // stopped.
            c.pause().stop().destroy();
        }
        server.stop();
    }

    /** Taps the view and builds the screen it started, which must be a cls. */
    private <T extends Activity> ActivityController<T> open(Activity from, int id, Class<T> cls) {
        click(from, id);
        // getNextStartedActivity removes the intent it returns, so the same start is not seen
        // twice; a tap that starts nothing gives null, and the next line then fails with
        // NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Building from the started intent hands its extras and action to the new screen, as a
        // real start would.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        return c;
    }

    private SettingActivity settings() {
        // Each call taps the home screen's setting view again and builds a new SettingActivity, so
        // a test can check what a fresh screen reads back.
        return open(main, R.id.setting, SettingActivity.class).get();
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task that falls due, which lets
        // timed UI such as countdowns and tap windows run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static boolean checked(Activity a, int id) {
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A command over the socket; its reply comes back to the home screen. */
    private void switchOff() {
        // await runs the main looper until the socket client reports it is connected, and fails
        // the test after 15 seconds.
        StandIn.await(EspTouchApp.mNettyTcpClient::getConnectStatus);
        // The message carries the uuid the app stores for this user and an off switch for one
        // device; the test checks only what the reply sets off on the home screen.
        EspTouchApp.mNettyTcpClient.sendMsgToServer("{\"uuid\":\"" + UserMsgUtils.getUuId(main)
                + "\",\"type\":8,\"osType\":\"android\",\"content\":{\"eqType\":0,\"macAddr\":\"a0b1c2d30001\",\"onOff\":0}}");
    }

    @Test
    public void switchRowsKeepTheChoiceAndDriveGroupsSoundAndVibration() {
        List<MediaPlayer> players = new ArrayList<>();
        // Every data source reports empty media info, so players the app creates can prepare and
        // start without real files; the create listener keeps each player for checking.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ((AudioManager) main.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        // The group layout starts hidden, before the group row has been tapped.
        assertEquals(View.GONE, main.findViewById(R.id.group_layout).getVisibility());

        SettingActivity set = settings();
        click(set, R.id.group_switch_rl);
        click(set, R.id.voice_switch_rl);
        // A second settings screen reads the choices back: group and voice are on after one tap
        // each, while shock, never tapped, stays off.
        SettingActivity again = settings();
        assertTrue(checked(again, R.id.group_switch_btn));
        assertTrue(checked(again, R.id.voice_switch_btn));
        assertFalse(checked(again, R.id.shock_switch_btn));
        // The group layout is checked only after the home screen is paused and resumed.
        mainController.pause().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.group_layout).getVisibility());

        // sound only: the reply rings, nothing vibrates
        switchOff();
        // Exactly one player is created and started for the first reply while voice is on.
        StandIn.await(() -> players.size() == 1 && shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(0, shadowOf(vibrator).getMilliseconds());

        // vibration only; the list push (180) after the first reply stayed quiet too
        click(again, R.id.voice_switch_rl);
        // The same rows, tapped on the second screen, turn voice back off and shock on.
        click(again, R.id.shock_switch_rl);
        switchOff();
        // With only shock on, the reply vibrates for 200 ms and makes no new player, so the count
        // stays at the one from the first reply.
        StandIn.await(() -> shadowOf(vibrator).getMilliseconds() == 200);
        assertEquals(1, players.size());
    }

    @Test
    public void fiveQuickTapsOnTheVersionShowThePhoneInformation() {
        SettingActivity set = settings();
        // The label and 1.3 are joined with no space between them.
        assertEquals(set.getString(R.string.version) + "1.3", text(set, R.id.version));
        idle(1000);
        // five taps spread over more than a second open nothing; one more tap brings them within it
        long[] gaps = {0, 300, 300, 300, 300, 50};
        // Taps land at 0, 300, 600, 900 and 1200 ms, a first-to-fifth span of 1200 ms, so none
        // opens a screen; the sixth at 1250 ms makes the last five span 300 to 1250, which is 950
        // ms, under a second.
        for (int i = 0; i < 5; i++) {
            idle(gaps[i]);
            click(set, R.id.version);
            assertNull(shadowOf(set).getNextStartedActivity());
        }
        idle(gaps[5]);
        AboutPhoneActivity about = open(set, R.id.version, AboutPhoneActivity.class).get();
        String info = text(about, R.id.about_phone_info);
        assertTrue(info.contains(about.getString(R.string.info_app_version) + ": 1.3"));
        // Each entry of EspTouchApp.systemInfo must appear in the text as key, colon, space,
        // value.
        for (Map.Entry<String, String> item : EspTouchApp.systemInfo.entrySet()) {
            assertTrue(info.contains(item.getKey() + ": " + item.getValue()));
        }
    }

    @Test
    public void bindPhoneBySmsCode() {
        String phone = "13800138000";
        ActivityController<SettingActivity> setController = open(main, R.id.setting, SettingActivity.class);
        SettingActivity set = setController.get();
        // Before binding, the phone row shows the prompt to bind a phone.
        assertEquals(set.getString(R.string.please_bind_phone), text(set, R.id.phone));

        BindPhoneActivity tourist = open(set, R.id.activity_setting_bind_phone, BindPhoneActivity.class).get();
        // The tourist choice starts the home screen and finishes the bind screen.
        click(tourist, R.id.tv_tourist);
        assertEquals(MainActivity.class.getName(), shadowOf(tourist).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tourist.isFinishing());

        BindPhoneActivity bind = open(set, R.id.activity_setting_bind_phone, BindPhoneActivity.class).get();
        View login = bind.findViewById(R.id.btn_login);
        // With both fields empty the account check fails first; once a number is entered, the
        // missing code is reported instead.
        login.performClick();
        assertEquals(bind.getString(R.string.account_no), ShadowToast.getTextOfLatestToast());
        ((TextView) bind.findViewById(R.id.et_account)).setText(phone);
        login.performClick();
        assertEquals(bind.getString(R.string.sms_no), ShadowToast.getTextOfLatestToast());

        Button send = bind.findViewById(R.id.send_sms);
        send.performClick();
        // The button is checked only after the success toast has come back from the server; its
        // countdown label may then read 60 or 59, and both are accepted.
        StandIn.await(() -> bind.getString(R.string.sms_code_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(send.isEnabled());
        assertTrue(send.getText().toString().matches("(60|59)" + bind.getString(R.string.btn_second)));
        // Advancing 61 seconds runs the countdown out, which re-enables the button with the resend
        // text.
        idle(61000);
        assertTrue(send.isEnabled());
        assertEquals(bind.getString(R.string.btn_resend), send.getText().toString());

        String code = server.lastSmsCode(phone);
        TextView sms = bind.findViewById(R.id.et_input_sms);
        // Picks a six-digit code that differs from the one the server issued, so this login must
        // be refused: an issued 000000 gets 111111, anything else gets 000000.
        sms.setText(code.equals("000000") ? "111111" : "000000");
        login.performClick();
        StandIn.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());

        sms.setText(code);
        login.performClick();
        // With the issued code, the bind screen finishes once the reply arrives.
        StandIn.await(bind::isFinishing);
        assertEquals(bind.getString(R.string.binded_success), ShadowToast.getTextOfLatestToast());
        // The phone row is checked after settings is paused and resumed.
        setController.pause().resume();
        assertEquals(phone, text(set, R.id.phone));
    }

    @Test
    public void aboutAndDisclaimerLoadTheirPages() {
        SettingActivity set = settings();
        Activity about = open(set, R.id.activity_setting_about_us, AboutUsActivity.class).get();
        // Both screens are opened from the same settings screen; open consumes each started intent
        // before the next tap.
        Activity disclaimer = open(set, R.id.activity_setting_feed_us, DisclaimerActivity.class).get();
        assertEquals(disclaimer.getString(R.string.lb_disclaimer), text(disclaimer, R.id.title));
        String[] pages = {"about", "disclaimer"};
        Activity[] screens = {about, disclaimer};
        for (int i = 0; i < 2; i++) {
            // Both screens hold their page in a view with the same id; each must have loaded its
            // own page under the same html path and set a WebViewClient.
            ShadowWebView web = shadowOf((WebView) screens[i].findViewById(R.id.activity_disclaimer_webview));
            assertEquals("https://www.app-host.example/html/" + pages[i] + ".html", web.getLastLoadedUrl());
            assertNotNull(web.getWebViewClient());
            click(screens[i], R.id.activity_back_btn);
            assertTrue(screens[i].isFinishing());
        }
    }

    private static String in(String language, int id) {
        Configuration config = new Configuration();
        // A context built from a configuration holding only this locale reads the string in that
        // language, whatever locale the app is in.
        config.setLocale(new Locale(language));
        return getApplication().createConfigurationContext(config).getString(id);
    }

    /** After a choice, home and settings start again: the settings screen the user is back on. */
    private SettingActivity restarted(Activity select) {
        Intent set = shadowOf(select).getNextStartedActivity(); // the latest first
        // If the choice started only one screen, this call gives null and the next line fails with
        // NullPointerException.
        Intent home = shadowOf(select).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Only the settings intent is built into a screen; the home intent is only checked.
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class, set).setup();
        controllers.add(c);
        return c.get();
    }

    @Test
    public void languageChoiceRestartsTheScreensBehindInIt() {
        SettingActivity set = settings();
        LanguageSelectActivity select = open(set, R.id.activity_setting_language, LanguageSelectActivity.class).get();
        // English is the checked language when each test starts.
        assertTrue(checked(select, R.id.language_en));
        click(select, R.id.language_zh);
        assertTrue(select.isFinishing());
        // WordUtil returns Chinese strings right after the tap, before any screen is rebuilt.
        assertEquals(in("zh", R.string.lb_setting), WordUtil.getString(R.string.lb_setting));

        SettingActivity chinese = restarted(select);
        assertEquals(in("zh", R.string.version) + "1.3", text(chinese, R.id.version));
        select = open(chinese, R.id.activity_setting_language, LanguageSelectActivity.class).get();
        // The rebuilt chain now marks Chinese as checked, and choosing English again brings
        // English labels back.
        assertTrue(checked(select, R.id.language_zh));
        click(select, R.id.language_en);
        assertEquals(in("en", R.string.version) + "1.3", text(restarted(select), R.id.version));
    }

    @Test
    public void backClosesSettingsWithItsSlide() {
        SettingActivity set = settings();
        click(set, R.id.activity_back_btn);
        SettingActivity keyed = settings();
        // onKeyDown returns true for back, so the screen handles the key itself.
        assertTrue(keyed.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        for (SettingActivity s : new SettingActivity[]{set, keyed}) {
            assertTrue(s.isFinishing());
            // Both ways out finish the screen with the same pair of slide animations.
            assertEquals(R.anim.slide_in_right, shadowOf(s).getPendingTransitionEnterAnimationResourceId());
            assertEquals(R.anim.slide_out_left, shadowOf(s).getPendingTransitionExitAnimationResourceId());
        }
    }
}
