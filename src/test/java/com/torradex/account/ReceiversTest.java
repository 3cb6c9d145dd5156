/*
 * Covers the app's broadcast and push entry points against the stub server. The dictionary's token
 * request is answered with a broadcast carrying the saved token or, with no token, opens
 * LoginActivity. SplashActivity registers the OneSignal player id on the account. PushSimulator
 * receives and opens a notification. NetworkChangeReceiver reports a lost connection, and two
 * RTDBService instances exchange a message and a player id.
 */
package com.torradex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.database.DataSnapshot;
import com.onesignal.OneSignal;
import com.onesignal.PushSimulator;
import com.torradex.activities.app.HomeActivity;
import com.torradex.activities.auth.LoginActivity;
import com.torradex.activities.auth.SplashActivity;
import com.torradex.views.services.NetworkChangeReceiver;
import com.torradex.views.services.RTDBService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/** The companion dictionary's token request, push notifications, network changes and RTDBService. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest extends SignedInTest {

    /**
     * Each send wraps this in new Intent(...) before setting the package, so the shared constant
     * is never changed.
     */
    private static final Intent REQUEST_TOKEN = new Intent("com.torradex.dictionary.REQUEST_TOKEN");

    @Test
    public void dictionaryRequestIsAnsweredWithTheToken() throws Exception {
        signIn("Lan Tran", "lan@example.com", "secret1");
        app.sendBroadcast(new Intent(REQUEST_TOKEN).setPackage(app.getPackageName()));

        List<Intent> answers = new ArrayList<>();
        // getBroadcastIntents returns every broadcast sent so far, so repeated polls can add the
        // same answer more than once; only the first is checked.
        waitFor(() -> {
            for (Intent i : shadowOf(app).getBroadcastIntents()) {
                if ("com.torradex.dictionary.ACCESS_TOKEN".equals(i.getAction())) answers.add(i);
            }
            return !answers.isEmpty();
        });
        // The answer is addressed to the dictionary's package explicitly, not sent to all apps.
        assertEquals("com.torradex.dictionary", answers.get(0).getPackage());
        assertEquals(token, answers.get(0).getStringExtra("access_token"));
    }

    @Test
    public void dictionaryRequestWithoutTokenOpensLogin() {
        // No signIn here, so the app has no token to answer with.
        app.sendBroadcast(new Intent(REQUEST_TOKEN).setPackage(app.getPackageName()));
        // One idle is enough, since no server reply is waited for before LoginActivity is
        // expected.
        ShadowLooper.idleMainLooper();
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login intent must carry the boolean extra "112" set to true.
        assertTrue(login.getBooleanExtra("112", false));
    }

    @Test
    public void startRegistersPushIdAndOpenedPromotionStartsStartScreen() throws Exception {
        signIn("Lan Tran", "lan@example.com", "secret1");
        Robolectric.buildActivity(SplashActivity.class).setup();
        String playerId = OneSignal.getDeviceState().getUserId();
        waitFor(() -> {
            // The list is read while holding the store's lock, so the read does not overlap
            // another thread's synchronized change to it.
            synchronized (server.store()) {
                return account.devices.contains(playerId);
            }
        });
        // With a saved token, the splash goes on to HomeActivity.
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        Notification shown = PushSimulator.receive(app, "Sale", "50% off VIP", new JSONObject());
        // The shown notification must use the colour 0xFF0000FF.
        assertEquals(0xFF0000FF, shown.color);

        // Opening a push whose data has this scene_name must start SplashActivity with the extra
        // "111" set to "Notification".
        PushSimulator.open("Sale", "50% off VIP",
                new JSONObject().put("scene_name", "atomic.notification.category.purchase"));
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("Notification", start.getStringExtra("111"));
    }

    @Test
    public void networkChangeAndRealtimeDatabaseCallBack() throws Exception {
        List<Boolean> network = new ArrayList<>();
        NetworkChangeReceiver receiver = new NetworkChangeReceiver();
        // The listener collects each boolean the receiver reports.
        receiver.setOnSmsReceivedListener(network::add);
        app.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        // With the active network set to a disconnected Wi-Fi network, one connectivity broadcast
        // must produce exactly one false.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(false), network);

        RTDBService learner = new RTDBService("11");
        RTDBService teacher = new RTDBService("22");
        List<Object> calls = new ArrayList<>();
        learner.callBroadCast(s -> calls.add(s.getValue()));
        // A message the teacher sends to id "11" must reach the learner's callBroadCast listener.
        teacher.sendMessage("11", "call:22");
        ShadowLooper.idleMainLooper();
        assertTrue(calls.contains("call:22"));

        // With the partner set to "11", getNotiApi must yield a snapshot whose value is this
        // device's OneSignal user id.
        teacher.setPartnerId("11");
        List<DataSnapshot> playId = new ArrayList<>();
        teacher.getNotiApi(playId::add);
        ShadowLooper.idleMainLooper();
        assertEquals(OneSignal.getDeviceState().getUserId(), playId.get(0).getValue());
    }
}
