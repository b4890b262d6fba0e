/*
 * Robolectric tests that drive LoginActivity against a local SchoolService HTTP server. The JVM
 * proxy properties route the app's HTTP requests to that server. logIn fills in the form and
 * clicks the login button, and await then polls the result text until the background callbacks
 * have run. The last test posts push messages to MyFirebaseMessagingService and opens the
 * resulting notification's intent in WebViewActivity.
 */
package pritevo.parimalam.nursery.and.primary.school.sunguvarchatram.tamil.nadu.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pritevo.parimalam.nursery.and.primary.school.sunguvarchatram.tamil.nadu.R;
import pritevo.parimalam.nursery.and.primary.school.sunguvarchatram.tamil.nadu.parser.SendGcmParser;
import pritevo.parimalam.nursery.and.primary.school.sunguvarchatram.tamil.nadu.service.MyFirebaseMessagingService;
import school.service.SchoolService;

@RunWith(RobolectricTestRunner.class)
public class SchoolAppTest {
    private static final String IMEI = "356938035643809";
    private SchoolService schoolService;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        schoolService = new SchoolService();
        // Whatever host the parsers call, their HTTP requests go to this local server, which
        // listens on a port the OS picked because it was created with port 0.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(schoolService.server.getAddress().getPort()));
        activity = Robolectric.setupActivity(LoginActivity.class);
        // Makes TelephonyManager.getDeviceId return IMEI, so the expected registration value is
        // known.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId(IMEI);
    }

    @After
    public void tearDown() {
        // A delay of 0 stops at once; loginErrorsAreShown has already stopped the server here.
        schoolService.server.stop(0);
    }

    private String logIn(String loginId, String password, String awaited) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.loginId)).setText(loginId);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login).performClick();
        return await(awaited);
    }

    private String await(String awaited) throws InterruptedException {
        TextView result = activity.findViewById(R.id.result);
        // Polls at most 200 times at 25 ms each, about 5 seconds. Each pass idles the main looper
        // so queued onPostExecute callbacks run. On timeout the current text is still returned, so
        // the assertion shows what actually appeared.
        for (int i = 0; i < 200 && !result.getText().toString().endsWith(awaited); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.getText().toString();
    }

    @Test
    public void loginShowsEachStudentAndRegistersPhone() throws Exception {
        // The two students stored under parent1 in stubs/students.csv are listed, followed by the
        // appended registration result.
        assertEquals("Anbu Selvan, III A, Sunrise School\nKavya Selvan, I B, Sunrise School\n"
                + "Registered for messages", logIn("parent1", "secret&1", "messages"));
        assertEquals("parent1", activity.getSharedPreferences("FCM_STUD_LOGIN", Context.MODE_PRIVATE).getString("loginid", null));
        // The stub records "deviceid,imeino", so the token and the shadowed IMEI must both arrive
        // unchanged.
        assertEquals(FirebaseInstanceId.getInstance().getToken() + "," + IMEI, schoolService.registrations.get("parent1"));
    }

    @Test
    public void loginErrorsAreShown() throws Exception {
        assertEquals("Invalid username or password", logIn("parent1", "wrong", "password"));
        // With the server gone, the connection fails and AsyncLoader reports CONNECTION_ERROR;
        // "ERROR" is waited for because it ends that text.
        schoolService.server.stop(0);
        assertEquals("CONNECTION_ERROR", logIn("parent1", "secret1", "ERROR"));
    }

    @Test
    public void registrationForUnknownLoginIdAsksToTryAgain() throws Exception {
        SendGcmParser sendGcmParser = new SendGcmParser(activity);
        sendGcmParser.setGcmParserListener(activity);
        // "nobody" is not in the CSV, so the stub answers ServiceStatus 0 and records nothing.
        sendGcmParser.sendGCMDetails(new ArrayList<>(Arrays.asList("nobody")), "token", IMEI);
        // The result text was empty before, so the appended message is the entire text.
        assertEquals("try again", await("again"));
        assertEquals(0, schoolService.registrations.size());
    }

    @Test
    public void messageOpensSchoolPageInWebView() {
        activity.getSharedPreferences("FCM_STUD_LOGIN", Context.MODE_PRIVATE).edit().putString("loginid", "parent1").commit();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // A message without a notification must post nothing, which is why the count is 1 after
        // the next message.
        service.onMessageReceived(new RemoteMessage(null));
        service.onMessageReceived(new RemoteMessage(new RemoteMessage.Notification("Homework", "Read page 4")));
        NotificationManager notificationManager = activity.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(notificationManager).size());
        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        assertEquals("Homework", shadowOf(notification).getContentTitle());
        assertEquals("Read page 4", shadowOf(notification).getContentText());
        assertEquals(R.drawable.monogram, notification.getSmallIcon().getResId());
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());

        // The notification's own intent is used, so its TITLE and URL extras reach onCreate.
        WebViewActivity webViewActivity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("Homework", webViewActivity.getTitle());
        WebView webView = (WebView) shadowOf(webViewActivity).getContentView();
        // The address is built from the notification title and the stored loginid.
        assertEquals("http://app.school-notify.example/mw/user/Homework?LoginId=parent1",
                shadowOf(webView).getLastLoadedUrl());

        service.onMessageReceived(new RemoteMessage(new RemoteMessage.Notification("Holiday", "No school")));
        assertEquals(2, shadowOf(notificationManager).size());
        // Checks that posting a second message did not overwrite the first notification's TITLE
        // extra.
        for (Notification posted : shadowOf(notificationManager).getAllNotifications()) {
            assertEquals(shadowOf(posted).getContentTitle(), shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("TITLE"));
        }
    }
}
