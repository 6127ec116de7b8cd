/*
 * Exercises the app's FirebaseMessagingService directly: a data message goes to onMessageReceived,
 * and the posted notification is read back from the shadowed NotificationManager. Its content
 * PendingIntent is unwrapped to the Intent a tap would launch. The clickAction value picks the
 * target: eSignDocument leads to ESignGateway with the request's fields as extras, and any other
 * value leads to SplashScreen. For onNewToken, the token must land in preferences and then reach
 * the server's PushTokens for the signed-in account during the startup session check.
 */
package com.dalvetix.esignpdf.helper.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.dalvetix.esignpdf.AppTest;
import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.postlogin.views.ESignGateway;
import com.dalvetix.esignpdf.postlogin.views.Home;
import com.dalvetix.esignpdf.prelogin.views.SplashScreen;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import standin.server.Account;
import standin.server.modules.Start;

/**
 * Push notifications: the messaging service turns a message into a notification whose tap opens
 * ESignGateway for an eSignDocument action and SplashScreen otherwise; a new token is stored and
 * goes to the server with the session check.
 */
public class NotificationsTest extends AppTest {

    @Test
    public void messageBecomesANotificationThatOpensItsScreen() {
        signIn("9210000001", "Meera Iyer");
        FirebaseMessagingService service = Robolectric.setupService(FirebaseMessagingService.class);
        // The data keys mirror a signing request's fields and come out as extras on the tap
        // Intent.
        service.onMessageReceived(new RemoteMessage.Builder("100000000000@fcm.googleapis.com")
                .addData("clickAction", "eSignDocument").addData("txnId", "TXN9210001")
                .addData("aspId", "ASP921").addData("aspName", "Stand-in Lender")
                .addData("responseURL", "https://asp.example/return").addData("responseCode", "RC921")
                .addData("signingType", "1").addData("noOfDocURL", "1").addData("initiatedFrom", "ASP")
                .addData("username", "Meera Iyer").build());

        Notification notification = postedNotification();
        assertEquals(context.getString(R.string.default_notification_channel_id), notification.getChannelId());
        // The saved Intent is what tapping the notification would launch.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ESignGateway.class.getName(), tap.getComponent().getClassName());
        assertEquals("TXN9210001", tap.getStringExtra("txnId"));
        assertEquals("RC921", tap.getStringExtra("responseCode"));

        // The gateway opens ready to sign the request, and leaving it goes through its screenName.
        ESignGateway gateway = Robolectric.buildActivity(ESignGateway.class, tap).setup().get();
        // The gateway shows the ASP name and transaction id taken from the extras, and has Perform
        // Sign wired.
        assertEquals("Stand-in Lender", ((TextView) gateway.findViewById(R.id.tv_eg_asp_name_result)).getText().toString());
        assertEquals("TXN9210001", ((TextView) gateway.findViewById(R.id.tv_eg_txn_id_result)).getText().toString());
        assertTrue(gateway.findViewById(R.id.btn_eg_perform_sign).hasOnClickListeners());
        gateway.onBackPressed();
        assertTrue(gateway.isFinishing());

        // Cleared so that postedNotification, which expects exactly one notification, sees only
        // the second message's.
        context.getSystemService(NotificationManager.class).cancelAll();
        // With no other keys, a clickAction other than eSignDocument opens SplashScreen.
        service.onMessageReceived(new RemoteMessage.Builder("100000000000@fcm.googleapis.com")
                .addData("clickAction", "kycUpdate").build());
        Intent other = shadowOf(postedNotification().contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), other.getComponent().getClassName());
    }

    @Test
    public void newTokenIsStoredAndSentWithTheSessionCheck() {
        Account account = signIn("9210000002", "Kiran Das");
        Robolectric.setupService(FirebaseMessagingService.class).onNewToken("stand-in-push-token-921");
        // The token is stored under the __PUSHNOTIFICATIONTOKEN__ preference as soon as it
        // arrives.
        assertEquals("stand-in-push-token-921", PrefsHelper.getString(context, "__PUSHNOTIFICATIONTOKEN__", ""));

        // Starting through the checks reaches Home for the signed-in account, and on the way the
        // stored token reaches the server, keyed by account id.
        assertEquals(Home.class.getName(), awaitStarted(startBehindTheChecks()).getComponent().getClassName());
        assertEquals("stand-in-push-token-921", server.state().of(Start.PushTokens.class, Start.PushTokens::new).of(account.accountId));
    }

    private Notification postedNotification() {
        List<Notification> posted = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        return posted.get(0);
    }
}
