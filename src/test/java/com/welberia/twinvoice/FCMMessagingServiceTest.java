/*
 * Robolectric tests of the messaging service cover three cases. A new token is sent as one GET to
 * the server named in shared preferences. A data message picks its notification text from its code
 * field and falls back to the first text. A notification message is shown with its own title and
 * body.
 */
package com.welberia.twinvoice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FCMMessagingServiceTest {

    /**
     * JUnit makes a new test instance for each method, so every test gets a freshly created
     * service.
     */
    private final FCMMessagingService service = Robolectric.buildService(FCMMessagingService.class).create().get();

    @Test
    public void newTokenIsRegisteredWithTheServer() throws Exception {
        // The queue holds one item because exactly one registration request is expected.
        final BlockingQueue<String> requests = new ArrayBlockingQueue<>(1);
        // Port 0 lets the system pick a free port, and binding to loopback keeps the server local.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The raw path and query are recorded so the URL encoding is compared exactly as sent.
            requests.add(exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery());
            // A length of -1 sends the 200 with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            // commit writes synchronously, so the server address is stored before onNewToken reads
            // it.
            service.getSharedPreferences("TWInvoiceSharedPrefs", Context.MODE_PRIVATE).edit()
                    .putString("server", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
            service.onNewToken("token-1");
            MyApp app = (MyApp) service.getApplication();
            // The expected user is built the same way: package, ":FCM:(1.0):", and the device
            // name, then URL-encoded as UTF-8.
            String user = URLEncoder.encode("com.welberia.twinvoice:FCM:(1.0):" + app.rtnDeviceName(), "UTF-8");
            // The request may arrive from another thread, so poll waits up to ten seconds; a
            // timeout gives null and fails the comparison.
            assertEquals("/android/twinvoice/admin/regAndroid.php?regid=token-1&lang=en&user=" + user,
                    requests.poll(10, TimeUnit.SECONDS));
        } finally {
            // Stopping in finally frees the port even when the assertion fails.
            server.stop(0);
        }
    }

    private Notification posted() {
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every post uses id 1, so each new message replaces the last and this always returns the
        // newest one.
        return shadowOf(manager).getNotification(1);
    }

    @Test
    public void dataMessageCodePicksTheText() {
        service.onMessageReceived(new RemoteMessage.Builder("sender").addData("code", "2").build());
        Notification notification = posted();
        assertEquals(service.getString(R.string.fcm_title), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(service.getString(R.string.fcm_msg_2), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // A message without a code field gets the first text.
        service.onMessageReceived(new RemoteMessage.Builder("sender").addData("other", "x").build());
        assertEquals(service.getString(R.string.fcm_msg_1), posted().extras.getString(Notification.EXTRA_TEXT));

        // An unknown code, such as 99, also falls back to the first text.
        service.onMessageReceived(new RemoteMessage.Builder("sender").addData("code", "99").build());
        assertEquals(service.getString(R.string.fcm_msg_1), posted().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void notificationMessageShowsItsOwnTitleAndBody() {
        Bundle bundle = new Bundle();
        // This flag makes RemoteMessage treat the bundle as carrying a notification payload, read
        // from the gcm.n.title and gcm.n.body keys.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "New draw");
        bundle.putString("gcm.n.body", "Numbers for 2026-11/12 are out");
        service.onMessageReceived(new RemoteMessage(bundle));
        assertEquals("New draw", posted().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Numbers for 2026-11/12 are out", posted().extras.getString(Notification.EXTRA_TEXT));
    }
}
