package com.torradex;

import static com.torradex.start.AccountScreensTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.torradex.activities.app.HomeActivity;

import com.torradex.utils.Constants;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.services.DowloadIntentService;
import com.torradex.views.widgets.CustomClick;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

/** Runs each test against a fresh stubs/server on a free port, with the app pointed at it. */
public abstract class BackendTest {

    protected BackendServer server;
    /** Every reply handed to {@link #listener}, as (requestCode, data). */
    protected final BlockingQueue<Object[]> replies = new LinkedBlockingQueue<>();
    protected final OnGetApiDataListener listener = (obj, requestCode) -> replies.add(new Object[]{requestCode, obj});

    @Before
    public void startServer() throws Exception {
        // CustomClick drops a second tap on the same view id within 600 ms, across tests too.
        Field lastViewId = CustomClick.class.getDeclaredField("lastViewId");
        lastViewId.setAccessible(true);
        lastViewId.setInt(null, -333);
        server = BackendServer.start(0);
        Constants.HOST = server.apiUrl();
        System.setProperty("app.host", server.apiUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, as the app's network callbacks arrive. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the next reply with this request code and returns its data. */
    protected Object reply(int requestCode) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Object[] r = replies.poll(50, TimeUnit.MILLISECONDS);
            if (r != null && (int) r[0] == requestCode) {
                return r[1];
            }
        }
        throw new AssertionError("no reply for request " + requestCode);
    }

    /** Runs the download the hub asked for (Robolectric only records startService), then waits for the next screen. */
    protected Intent downloadAndWaitForNext(Activity hub) throws InterruptedException {
        Intent[] service = new Intent[1];
        waitFor(() -> {
            Intent i = shadowOf(hub).getNextStartedService();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(DowloadIntentService.class.getName())) service[0] = i;
            return service[0] != null;
        });
        Robolectric.buildIntentService(DowloadIntentService.class, service[0]).create().handleIntent();
        waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null);
        return shadowOf(hub).getNextStartedActivity();
    }

    /** The home page's sections, once they are in, laid out. */
    protected RecyclerView homeRows(HomeActivity home) throws Exception {
        RecyclerView rows = home.findViewById(R.id.rv_home);
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        tapRow(rows, -1);
        return rows;
    }

    /** Taps the home page's first course tile and waits for all its lesson pages. */
    protected RecyclerView openFirstCourse(HomeActivity home) throws Exception {
        RecyclerView rows = homeRows(home);
        assertEquals("Basic English", ((TextView) rows.getChildAt(0).findViewById(R.id.txt_title)).getText().toString());
        RecyclerView tiles = rows.getChildAt(0).findViewById(R.id.rv_course);
        tapRow(tiles, -1);
        tiles.getChildAt(0).findViewById(R.id.ly_item).performClick();
        return lessons(home);
    }

    /** The lesson list that home shows on its second page, once its lessons are in. */
    protected RecyclerView lessons(HomeActivity home) throws Exception {
        RecyclerView lessons = home.findViewById(R.id.rv_lesson);
        waitFor(() -> lessons.getVisibility() == View.VISIBLE && lessons.getAdapter().getItemCount() > 0);
        assertEquals(1, ((ViewPager) home.findViewById(R.id.view_pager)).getCurrentItem());
        return lessons;
    }
}
