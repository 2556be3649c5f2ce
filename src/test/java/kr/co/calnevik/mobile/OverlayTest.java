/*
 * Drives an incoming call end to end under Robolectric and checks the caller overlay the service
 * shows, with a fresh ShopServer started before each test and stopped after it. The ring helper
 * plays the phone's side: it sets the default subscription's number, sends the ringing broadcast,
 * fires the next scheduled alarm, and builds the service from the start intent that alarm
 * recorded. The tests then read the views added through the window manager, feed touch events to
 * the service, or check that it stopped itself.
 */
package kr.co.calnevik.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.List;

import kr.co.calnevik.mobile.Service.OverlayService;
import shopserver.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** An incoming call, from the PHONE_STATE broadcast to the caller overlay, against the shop stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShopServer server;

    @Before
    public void startServer() throws Exception {
        server = ShopServer.standard().start();
        // Makes Settings.canDrawOverlays report true, so the service is allowed to add its window.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The phone's part: the ringing broadcast, the alarm clock firing, the service it names started. */
    private ServiceController<OverlayService> ring(String ownNumber) throws Exception {
        shadowOf(app.getSystemService(SubscriptionManager.class)).setPhoneNumber(SubscriptionManager.DEFAULT_SUBSCRIPTION_ID, ownNumber);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        // Idling the main looper delivers the broadcast; without it the receivers have not run
        // when the alarm is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // Sending the alarm's PendingIntent only records the service start under Robolectric, so
        // the intent is read back and the service is built from it by hand.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ownNumber, started.getStringExtra("phoneNumber"));
        ServiceController<OverlayService> controller = Robolectric.buildService(OverlayService.class, started).create().startCommand(0, 1);
        OverlayService service = controller.get();
        // The condition given to AppHost.run holds once a window is added or the service has
        // called stopSelf, so either outcome ends the wait and each test asserts which one
        // happened.
        AppHost.run(null, () -> !windows(service).isEmpty() || shadowOf(service).isStoppedBySelf(), 5000);
        return controller;
    }

    /**
     * An empty list means no overlay is showing.
     */
    private static List<View> windows(Context service) {
        return ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void aVipCallerIsShownAndTheOverlayDragsRecentresAndGoes() throws Exception {
        ServiceController<OverlayService> controller = ring("01012345678");
        OverlayService service = controller.get();
        // The service must be in the foreground, with notification id 1234.
        assertEquals(1234, shadowOf(service).getLastForegroundNotificationId());
        View root = windows(service).get(0);
        assertEquals(service.getString(R.string.coin), text(root, R.id.tv_category));
        assertEquals("단골손님", text(root, R.id.tv_name));
        assertEquals(View.VISIBLE, root.findViewById(R.id.first).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.second).getVisibility());
        // The expected age is recomputed from the clock, so the assertion holds as time passes;
        // integer division truncates, so a difference of 40,000,000 seconds gives 1 and the text
        // starts "1년 전".
        long years = (System.currentTimeMillis() / 1000 - 1765000000L) / 31104000;
        assertEquals(years + "년 전 · 1시간 15분 통화", text(root, R.id.tv_latest));
        assertEquals("12회", text(root, R.id.tv_count));
        assertEquals("주말 오후 통화 선호", text(root, R.id.tv_memo));
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_memo).getVisibility());
        assertTrue(text(root, R.id.tv_ai).startsWith("원두 재주문 문의\n지난번"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_ai_title).getVisibility());

        View overlay = root.findViewById(R.id.overlay);
        // Press at (100, 100), move to (150, 180): the window position must equal the finger's
        // travel, 50 across and 80 down.
        service.onTouch(overlay, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        service.onTouch(overlay, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, 180, 0));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
        assertEquals(50, params.x);
        assertEquals(80, params.y);
        // Release resets only x, to 0, and keeps y at 80.
        service.onTouch(overlay, MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 150, 180, 0));
        assertEquals(0, ((WindowManager.LayoutParams) root.getLayoutParams()).x);
        assertEquals(80, ((WindowManager.LayoutParams) root.getLayoutParams()).y);

        controller.destroy();
        assertTrue(windows(service).isEmpty());
    }

    @Test
    public void aPlainFirstCallerShowsFirstCallZeroCountAndNoMemoOrSummary() throws Exception {
        View root = windows(ring("01022223333").get()).get(0);
        // A plain caller gets the second layout, so category and name are read from tv_category2
        // and tv_name2.
        assertEquals(View.GONE, root.findViewById(R.id.first).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.second).getVisibility());
        assertEquals(app.getString(R.string.not_coin), text(root, R.id.tv_category2));
        assertEquals("새손님", text(root, R.id.tv_name2));
        assertEquals(app.getString(R.string.first), text(root, R.id.tv_latest));
        assertEquals("0회", text(root, R.id.tv_count));
        // With no memo and no summary, each of these views, line and line1 included, must be
        // hidden.
        for (int id : new int[]{R.id.tv_memo_title, R.id.tv_memo, R.id.line, R.id.tv_ai_title, R.id.tv_ai, R.id.line1}) {
            assertEquals(View.GONE, root.findViewById(id).getVisibility());
        }
    }

    @Test
    public void noPopupAnUnknownNumberOrAServerErrorStopTheService() throws Exception {
        // Each of these numbers must end with the service stopping itself and no window added.
        for (String number : new String[]{"01044445555", "01099999999"}) {
            OverlayService service = ring(number).get();
            assertTrue(shadowOf(service).isStoppedBySelf());
            assertTrue(windows(service).isEmpty());
        }
        // With the server stopped, the number that gets an overlay in the first test must stop the
        // service instead.
        server.stop();
        OverlayService service = ring("01012345678").get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void anIdleOrOffhookCallStopsTheService() {
        for (String state : new String[]{TelephonyManager.EXTRA_STATE_IDLE, TelephonyManager.EXTRA_STATE_OFFHOOK}) {
            app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStoppedService consumes the record it returns, so the second pass reads the
            // stop caused by the second broadcast.
            assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        }
    }
}
