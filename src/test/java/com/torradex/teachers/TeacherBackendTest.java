package com.torradex.teachers;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.BackendTest;
import com.torradex.R;
import com.torradex.activities.app.UILApplication;
import com.torradex.activities.stringee.OutgoingCallActivity;
import com.torradex.fragments.home.ListTeacherFragment;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.services.bubble.BubblesService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import callserver.CallServer;
import stubserver.Store;

/**
 * A signed-in learner with camera, microphone and overlay permission, and the calling stand-in running. The
 * tests run without Conscrypt, so the SDK's TLS socket trusts the stand-in's certificate through
 * the JVM's trust store (CallServer.trustInThisJvm).
 */
public abstract class TeacherBackendTest extends BackendTest {

    protected final UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();
    protected CallServer calls;
    protected Store.Account me;

    @Before
    public void signInAndStartCalling() throws Exception {
        CallServer.trustInThisJvm();
        calls = CallServer.start(0, server);
        System.setProperty("callserver.host", "127.0.0.1");
        System.setProperty("callserver.port", String.valueOf(calls.port()));
        me = server.store().create(1);
        me.fullname = "Lan Tran";
        CommonUtils.saveAccessToken(app, server.store().issueToken(me));
        new ApiProcessUtils().getProfile(app, listener, 900, false);
        reply(900);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * As BackendTest's, with the clock moving a frame each round: the call screen runs with the
     * Choreographer paused (frames only as the clock moves), as its ringing pulse never ends.
     */
    @Override
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stopCalling() {
        if (app.getClient() != null) app.getClient().disconnect();
        calls.stop();
    }

    /** The teachers tab as the home screen shows it, once its first page and the call connection are in. */
    protected ListTeacherFragment openTeacherList() throws InterruptedException {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ListTeacherFragment fragment = ListTeacherFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.rv_new_word);
        waitFor(() -> list.findViewHolderForAdapterPosition(2) != null && app.getClient().isConnected());
        return fragment;
    }

    /** The call screen as the list starts it, with frames paused (see waitFor) and the bubble service bound as the system binds it. */
    protected ActivityController<OutgoingCallActivity> openCall(Intent intent) {
        BubblesService bubbles = Robolectric.setupService(BubblesService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BubblesService.class), bubbles.onBind(null));
        ShadowChoreographer.setPaused(true);
        return Robolectric.buildActivity(OutgoingCallActivity.class, intent).setup();
    }
}
