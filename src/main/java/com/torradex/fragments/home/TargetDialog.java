/*
 * Edits the daily goal and the reminder plan. Nine reminder times are stored as "hour:minute"
 * strings in SharePreference by slot: 0–3 belong to high, 4–6 to medium and 7–8 to low.
 * setClickPlan shows only the chosen plan's row of labels, and each label opens a TimePickerDialog
 * that rejects times already used in its plan and stores its slot. Saving cancels the alarms of
 * every slot, schedules one daily repeating alarm per slot of the chosen plan, stores
 * plan and goal and sends them through ApiProcessUtils.saveTarget; its reply shrinks the dialog
 * and calls the listener's exitDialog. Opening and closing
 * are animated by scaling the window's decor view.
 */
package com.torradex.fragments.home;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.torradex.R;
import com.torradex.models.enums.RemindType;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.utils.SharePreference;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.receivers.AlarmReceiver;
import com.torradex.views.widgets.CustomClick;
import com.torradex.views.widgets.NumberPicker;

import java.util.ArrayList;
import java.util.Calendar;

public class TargetDialog extends DialogFragment implements OnGetApiDataListener, CustomClick.OnClickListener {

    private Context mContext;
    private SharePreference mPref;

    private NumberPicker npTarget;
    private ImageView imvClose;
    private Button btnSave;
    private RadioGroup rgRemind;
    private RadioButton rbHight, rbMedium, rbLow, rbNever;
    private LinearLayout lineHigh, lineMedium, lineLow;
    private TextView txtHigh1, txtHigh2, txtHigh3, txtHigh4, txtMedium1, txtMedium2, txtMedium3, txtLow1, txtLow2;

    /**
     * The nine time labels in slot order, matching the indices of getAlarmTime().
     */
    private ArrayList<TextView> mListTV;
    private AlarmManager mManager;
    /**
     * PendingIntents scheduled by this instance. setAlarm fills it and cancelAlarm walks it. It
     * starts empty in every new dialog.
     */
    private ArrayList<PendingIntent> mListPendingIntent;

    /**
     * Implemented by the opener to react once the dialog closes after a save or an API response.
     */
    public interface OnExitDialog {
        void exitDialog();
    }

    /**
     * Optional, so every call is guarded by a null check.
     */
    private OnExitDialog mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // These are set in onCreateDialog because DialogFragment builds the dialog before
        // onCreateView, and initComponents needs mPref there.
        mContext = getActivity();
        mPref = new SharePreference(mContext);
        mManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        mListPendingIntent = new ArrayList<>();
        // Back press is swallowed, so the dialog closes only through the close icon or save.
        return new Dialog(mContext, getTheme()) {
            @Override
            public void onBackPressed() {
                // do nothing
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content is set, which is why this
        // comes before inflation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View root = inflater.inflate(R.layout.dialog_target, container);
        initComponents(root);
        return root;
    }

    private void initComponents(View v) {
        npTarget = v.findViewById(R.id.np_target);
        imvClose = v.findViewById(R.id.imv_close);
        btnSave = v.findViewById(R.id.btn_save);
        rgRemind = v.findViewById(R.id.rg_remind);
        rbHight = v.findViewById(R.id.rb_high);
        rbMedium = v.findViewById(R.id.rb_medium);
        rbLow = v.findViewById(R.id.rb_low);
        rbNever = v.findViewById(R.id.rb_never);
        lineHigh = v.findViewById(R.id.line_high);
        lineMedium = v.findViewById(R.id.line_medium);
        lineLow = v.findViewById(R.id.line_low);
        txtHigh1 = v.findViewById(R.id.txt_high1);
        txtHigh2 = v.findViewById(R.id.txt_high2);
        txtHigh3 = v.findViewById(R.id.txt_high3);
        txtHigh4 = v.findViewById(R.id.txt_high4);
        txtMedium1 = v.findViewById(R.id.txt_medium1);
        txtMedium2 = v.findViewById(R.id.txt_medium2);
        txtMedium3 = v.findViewById(R.id.txt_medium3);
        txtLow1 = v.findViewById(R.id.txt_low1);
        txtLow2 = v.findViewById(R.id.txt_low2);

        // The goal can be 1 to 5, and the picker starts at the stored goal number.
        npTarget.setMinValue(1);
        npTarget.setMaxValue(5);
        npTarget.setValue(mPref.getTargetNumber());

        // At least nine entries are expected, in the same slot order as mListTV.
        String[] time = mPref.getAlarmTime();
        txtHigh1.setText(time[0]);
        txtHigh2.setText(time[1]);
        txtHigh3.setText(time[2]);
        txtHigh4.setText(time[3]);
        txtMedium1.setText(time[4]);
        txtMedium2.setText(time[5]);
        txtMedium3.setText(time[6]);
        txtLow1.setText(time[7]);
        txtLow2.setText(time[8]);


        mListTV = new ArrayList<>();
        mListTV.add(txtHigh1);
        mListTV.add(txtHigh2);
        mListTV.add(txtHigh3);
        mListTV.add(txtHigh4);
        mListTV.add(txtMedium1);
        mListTV.add(txtMedium2);
        mListTV.add(txtMedium3);
        mListTV.add(txtLow1);
        mListTV.add(txtLow2);

        // The stored plan is an enum constant name written by savePlanRemind, so valueOf reads it
        // back. A string that matches no constant throws IllegalArgumentException.
        setClickPlan(RemindType.valueOf(mPref.getPlanRemind()));

        CustomClick click = new CustomClick(this);
        click.setView(rbHight);
        click.setView(rbMedium);
        click.setView(rbLow);
        click.setView(rbNever);
        click.setView(btnSave);
        click.setView(imvClose);

        for (TextView t : mListTV) {
            // Maps the clicked label's id back to its slot: for example, txt_medium2 gives slot 5.
            // Unmatched ids fall to slot 0.
            t.setOnClickListener(v1 -> {
                int id = v1.getId();
                int pos = 0;
                switch (id) {
                    case R.id.txt_high1:
                        pos = 0;
                        break;
                    case R.id.txt_high2:
                        pos = 1;
                        break;
                    case R.id.txt_high3:
                        pos = 2;
                        break;
                    case R.id.txt_high4:
                        pos = 3;
                        break;
                    case R.id.txt_medium1:
                        pos = 4;
                        break;
                    case R.id.txt_medium2:
                        pos = 5;
                        break;
                    case R.id.txt_medium3:
                        pos = 6;
                        break;
                    case R.id.txt_low1:
                        pos = 7;
                        break;
                    case R.id.txt_low2:
                        pos = 8;
                        break;
                    default:
                        break;
                }
                setTimePicker((TextView) v1, pos);
            });
        }

    }

    /**
     * All rows are hidden first, so at most one is visible. The default branch covers never, which
     * shows no row and checks rb_never.
     */
    private void setClickPlan(RemindType plan) {
        lineHigh.setVisibility(View.GONE);
        lineMedium.setVisibility(View.GONE);
        lineLow.setVisibility(View.GONE);
        switch (plan) {
            case high:
                rgRemind.check(R.id.rb_high);
                lineHigh.setVisibility(View.VISIBLE);
                break;
            case medium:
                rgRemind.check(R.id.rb_medium);
                lineMedium.setVisibility(View.VISIBLE);
                break;
            case low:
                rgRemind.check(R.id.rb_low);
                lineLow.setVisibility(View.VISIBLE);
                break;
            default:
                rgRemind.check(R.id.rb_never);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Radio clicks only change which row is shown. Nothing is scheduled or stored until save.
        if (v == rbHight)
            setClickPlan(RemindType.high);
        if (v == rbMedium)
            setClickPlan(RemindType.medium);
        if (v == rbLow)
            setClickPlan(RemindType.low);
        if (v == rbNever)
            setClickPlan(RemindType.never);
        if (v == imvClose)
            getDialog().dismiss();
        if (v == btnSave) {
            // Alarms registered earlier for any slot are removed before the new plan's
            // slots are scheduled.
            cancelAlarm();
            // The loop bounds follow the slot layout: high schedules 0–3, medium 4–6 and low 7–8.
            // Never schedules nothing.
            int id = rgRemind.getCheckedRadioButtonId();
            RemindType plan;
            switch (id) {
                case R.id.rb_high:
                    plan = RemindType.high;
                    for (int i = 0; i < 4; i++) {
                        setAlarm(i);
                    }
                    break;
                case R.id.rb_medium:
                    plan = RemindType.medium;
                    for (int i = 4; i < 7; i++) {
                        setAlarm(i);
                    }
                    break;
                case R.id.rb_low:
                    plan = RemindType.low;
                    for (int i = 7; i < 9; i++) {
                        setAlarm(i);
                    }
                    break;
                default:
                    plan = RemindType.never;
                    break;
            }
            // Stored as the enum name, which initComponents reads back with valueOf.
            mPref.savePlanRemind(String.valueOf(plan));
            int target = npTarget.getValue();
            mPref.saveTargetNumber(target);
            // The server keeps goal and plan; its reply closes the dialog in onGetApiData.
            new ApiProcessUtils().saveTarget(mContext, this, 1, target, String.valueOf(plan));
        }
    }

    @Override
    public void onGetApiData(Object data, int code) {
        // Posting to the main looper with no delay runs the dismiss animation and callback on the
        // UI thread after the current work finishes.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            internalDismiss();
            if (mListener != null) {
                mListener.exitDialog();
            }
        }, 0);
    }

    /**
     * Opens a 24-hour picker preset to the slot's stored time. A chosen time is kept only if no
     * other slot of the same plan already holds it.
     */
    private void setTimePicker(final TextView txt, final int position) {
        String[] time = mPref.getAlarmTime();
        // For example, "7:05" splits into "7" and "05", which parse to hour 7 and minute 5.
        String[] value = time[position].split(":");
        int hourSet = Integer.parseInt(value[0]);
        int minuteSet = Integer.parseInt(value[1]);
        // time was read when the picker opened, so comparisons use the values stored at that
        // moment.
        TimePickerDialog.OnTimeSetListener t = (view, hourOfDay, minute) -> {
            // Reject a time already used by another reminder of the same plan
            for (int i = 0; i < 4; i++) {
                // For medium (4–6) and low (7–8) slots, one inner pass over the plan's range
                // decides, and break leaves the outer loop. For high slots, the outer loop itself
                // walks slots 0–3 and skips its own.
                if (position >= 4 && position < 7) {
                    for (int j = 4; j < 7; j++) {
                        String[] values = time[j].split(":");
                        int _hourOfDay = Integer.parseInt(values[0]);
                        int _minute = Integer.parseInt(values[1]);
                        if (j != position && _hourOfDay == hourOfDay && _minute == minute) {
                            CommonUtils.toastShort(mContext, mContext.getResources().getString(R.string.toast3));
                            return;
                        }
                    }
                    break;
                } else if (position >= 7) {
                    for (int j = 7; j < 9; j++) {
                        String[] values = time[j].split(":");
                        int _hourOfDay = Integer.parseInt(values[0]);
                        int _minute = Integer.parseInt(values[1]);
                        if (j != position && _hourOfDay == hourOfDay && _minute == minute) {
                            CommonUtils.toastShort(mContext, mContext.getResources().getString(R.string.toast3));
                            return;
                        }
                    }
                    break;
                } else {
                    if (i != position) {
                        String[] values = time[i].split(":");
                        int _hourOfDay = Integer.parseInt(values[0]);
                        int _minute = Integer.parseInt(values[1]);
                        if (_hourOfDay == hourOfDay && _minute == minute) {
                            CommonUtils.toastShort(mContext, mContext.getResources().getString(R.string.toast3));
                            return;
                        }
                    }
                }
            }
            String hourString = String.valueOf(hourOfDay);
            String minuteString = String.valueOf(minute);
            String timeTxt;
            // Only minutes are zero-padded, so 9 h 5 min becomes "9:05" and 14 h 30 min becomes
            // "14:30". This matches the split-and-parse format read above.
            if (minute < 10)
                timeTxt = hourString + ":0" + minuteString;
            else
                timeTxt = hourString + ":" + minuteString;
            // Only the stored time and label change here. Alarms take the new time on the next
            // save.
            mPref.saveAlarmTime(position, timeTxt);
            txt.setText(timeTxt);
        };

        TimePickerDialog dialog = new TimePickerDialog(getContext(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar,
                t, hourSet, minuteSet, true);
        dialog.setTitle(mContext.getResources().getString(R.string.dialog_target_content_choose_time));
        // Clearing the window background leaves only the picker's own themed frame visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }


    /**
     * Schedules the slot's stored time to repeat daily. It starts today if that minute has not
     * passed, otherwise tomorrow.
     */
    private void setAlarm(int cate) {
        String[] time = mPref.getAlarmTime();
        String[] value = time[cate].split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int day = calendar.get(Calendar.DATE);
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMin = calendar.get(Calendar.MINUTE);

        int hour = Integer.parseInt(value[0]);
        int minute = Integer.parseInt(value[1]);

        // Time already passed today: start from tomorrow
        if ((hour < currentHour) || ((hour == currentHour) && (minute < currentMin))) {
            day++;
        }
        // The default Calendar is lenient, so a day past the month's end rolls over. For example,
        // day 31 plus one becomes the 1st of the next month. A time equal to the current hour and
        // minute stays on today.
        calendar.set(Calendar.DATE, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        Intent intent = new Intent(mContext, AlarmReceiver.class);
        // The receiver gets the slot index under the "111" extra. Each slot has its own request
        // code, so the plan's alarms do not replace one another.
        intent.putExtra("111", cate);
        PendingIntent pIntent = PendingIntent.getBroadcast(mContext, 201 + cate, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mListPendingIntent.add(pIntent);

        // Inexact repeating alarms let the system shift each delivery to batch wakeups. RTC_WAKEUP
        // wakes the device at wall-clock time.
        mManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pIntent);
    }

    private void cancelAlarm() {
        // PendingIntents registered by this instance through setAlarm are cancelled, and so are
        // those of every slot registered by earlier dialogs.
        for (PendingIntent broadcast : mListPendingIntent) {
            mManager.cancel(broadcast);
        }
        // BootReceiver re-arms the plan after a reboot with request codes 1 to 9, so those are
        // cancelled as well.
        for (int i = 0; i < 9; i++) {
            for (int requestCode : new int[]{201 + i, i + 1}) {
                Intent intent = new Intent(mContext, AlarmReceiver.class);
                PendingIntent pIntent = PendingIntent.getBroadcast(mContext, requestCode, intent, PendingIntent.FLAG_NO_CREATE);
                if (pIntent != null) {
                    mManager.cancel(pIntent);
                    pIntent.cancel();
                }
            }
        }
    }

    @Override
    public void onResume() {
        Window window = getDialog().getWindow();
        Point size = new Point();
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);
        // The dialog is 95 percent of the display width: a 1080 px screen gives 1026 px.
        int width = (int) (size.x * 0.95);
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        super.onResume();
    }

    /**
     * Scales the window to zero and fades it out over 500 ms. dismiss runs only when the animation
     * ends.
     */
    public void internalDismiss() {
        ObjectAnimator shrink = ObjectAnimator.ofPropertyValuesHolder(getDialog().getWindow().getDecorView(),
                PropertyValuesHolder.ofFloat("scaleX", 1f, 0f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 0f),
                PropertyValuesHolder.ofFloat("alpha", 1, 0));
        shrink.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        shrink.setDuration(500);
        shrink.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Mirrors internalDismiss, growing the window from zero to full size and opacity over 500
        // ms each time the dialog starts.
        ObjectAnimator scale = ObjectAnimator.ofPropertyValuesHolder(getDialog().getWindow().getDecorView(),
                PropertyValuesHolder.ofFloat("scaleX", 0f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 0f, 1f),
                PropertyValuesHolder.ofFloat("alpha", 0, 1));
        scale.setDuration(500);
        scale.start();
    }

    /**
     * Must be called before the dialog is shown for exitDialog to reach the opener.
     */
    public void setListener(OnExitDialog aListener) {
        mListener = aListener;
    }
}
