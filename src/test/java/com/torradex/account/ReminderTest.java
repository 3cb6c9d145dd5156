/*
 * Checks daily reminders from both ends. A signed-in learner with two recorded lessons picks a
 * target and the medium plan in TargetDialog; the plan is saved, the target is sent to the server
 * and alarms are scheduled. Firing the first alarm enqueues MyJobIntentService, whose work posts a
 * notification that opens SplashActivity. A second test saves a low plan and a time, then checks
 * that the boot broadcast schedules them again.
 */
package com.torradex.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.view.View;


import com.torradex.R;
import com.torradex.activities.app.HomeActivity;
import com.torradex.activities.auth.SplashActivity;
import com.torradex.fragments.home.TargetDialog;
import com.torradex.utils.SharePreference;
import com.torradex.views.services.MyJobIntentService;
import com.torradex.views.widgets.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Daily reminders: TargetDialog's plan, the alarm, the posted notification and BootReceiver. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest extends SignedInTest {

    private final SharePreference pref = new SharePreference(app);
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    @Test
    public void savedPlanAlarmPostsNotificationWithProgressText() throws Exception {
        signIn("Lan Tran", "lan@example.com", "secret1");
        server.store().recordLesson(account, 1, "2301");
        server.store().recordLesson(account, 1, "2201");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.action_item3).performClick();
        // Waiting until the learned count is 2, one for each recorded lesson, makes sure the
        // statistics have loaded before the target is edited.
        waitFor(() -> pref.getLearnedNumber() == 2);
        home.findViewById(R.id.imv_edit_target).performClick();
        ShadowLooper.idleMainLooper();
        // TargetDialog sits in a child fragment manager of one of home's fragments, so the search
        // looks one level down.
        TargetDialog dialog = (TargetDialog) home.getSupportFragmentManager().getFragments().stream()
                .flatMap(f -> f.getChildFragmentManager().getFragments().stream())
                .filter(f -> f instanceof TargetDialog).findFirst().get();
        View root = dialog.getView();
        ((NumberPicker) root.findViewById(R.id.np_target)).setValue(4);
        root.findViewById(R.id.rb_medium).performClick();
        root.findViewById(R.id.btn_save).performClick();

        assertEquals("medium", pref.getPlanRemind());
        // The server keeps the picked goal, which the statistics reload with.
        waitFor(() -> account.dailyTarget == 4);
        List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        // The medium plan must give three alarms; times() sorts them, so the order they were set
        // in does not matter.
        assertEquals(List.of("7:30", "12:00", "20:00"), times(scheduled));

        // Sending the alarm's PendingIntent is what leads to the job being enqueued; Robolectric
        // only records the job without running it.
        scheduled.get(0).operation.send();
        ShadowLooper.idleMainLooper();
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(MyJobIntentService.class.getName(),
                jobs.getAllPendingJobs().get(0).getService().getClassName());

        // onHandleWork is called by reflection, because it is not public, with the intent saved in
        // the fired alarm.
        MyJobIntentService service = Robolectric.setupService(MyJobIntentService.class);
        Method work = MyJobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, shadowOf(scheduled.get(0).operation).getSavedIntent());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(nm).getAllNotifications().get(0);
        // The text must be the notification_msg5 string, and tapping the notification must open
        // SplashActivity.
        assertEquals(app.getString(R.string.notification_msg5), posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(SplashActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void bootReArmsTheStoredPlan() {
        pref.savePlanRemind("low");
        // With the low plan and these saved values, the boot broadcast must schedule exactly 8:00
        // and 21:15.
        pref.saveAlarmTime(8, "21:15");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("8:00", "21:15"), times(shadowOf(alarms).getScheduledAlarms()));
    }

    /**
     * Formats each trigger time in the local time zone as hour, colon, two-digit minute, with no
     * padding on the hour. It then sorts by the number left after removing the colon, so "7:30" is
     * 730, "12:00" is 1200 and "20:00" is 2000. That gives time-of-day order, which plain string
     * order would not ("12:00" before "7:30").
     */
    private static List<String> times(List<ScheduledAlarm> scheduled) {
        List<String> out = new ArrayList<>();
        for (ScheduledAlarm a : scheduled) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(a.triggerAtTime);
            out.add(c.get(Calendar.HOUR_OF_DAY) + ":" + String.format("%02d", c.get(Calendar.MINUTE)));
        }
        java.util.Collections.sort(out, java.util.Comparator.comparingInt(t -> Integer.parseInt(t.replace(":", ""))));
        return out;
    }
}
