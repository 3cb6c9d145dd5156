/*
 * A filter panel that collects a date range, a sort order and an understood/not-understood choice,
 * held as strings that stay null until set. Radio buttons and date pickers fill the fields. Apply
 * passes all four to the callback, and Reset clears the widgets and fields, then calls
 * onRemoveFilter. The start and end pickers limit each other through the text in the two date
 * fields. Clicks go through CustomClick, so a quick second tap on the same control is ignored.
 */
package com.torradex.views.widgets;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torradex.R;
import com.torradex.utils.CommonUtils;

import java.util.Calendar;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class FilterVocalView extends LinearLayout implements CustomClick.OnClickListener, CompoundButton.OnCheckedChangeListener {


    private Context mContext;
    private TextView txtStartDate;
    private TextView txtEndDate;
    private RadioButton rbWordUnderstand;
    private RadioButton rbWordNotUnderstand;
    private ImageView imgPickStartDate;
    private ImageView imgPickEndDate;
    private Button btnApplyFilter;
    private FrameLayout lyReset;
    private FilterVocalCallback mListener;
    private RadioButton rbAToZ;
    private RadioButton rbZToA;
    /**
     * These are the values sent on apply, and null means not chosen. The dates use dd/MM/yyyy, the
     * sort is "a-z" or "z-a", and understood is "1" or "0".
     */
    private String mStart = null;
    private String mEnd = null;
    private String mSort = null;
    private String mUnderstand = null;


    public void setFilterCallback(FilterVocalCallback listener) {
        mListener = listener;
    }

    public FilterVocalView(@NonNull Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public FilterVocalView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Passing true attaches view_filter's views directly as children of this LinearLayout.
        View v = inflater.inflate(R.layout.view_filter, this, true);
        initComponents(v);
    }

    private void initComponents(View v) {
        txtStartDate = (TextView) v.findViewById(R.id.txt_start_date);
        txtEndDate = (TextView) v.findViewById(R.id.txt_end_date);
        rbWordUnderstand = (RadioButton) v.findViewById(R.id.rb_understand);
        rbWordNotUnderstand = (RadioButton) v.findViewById(R.id.rb_not_understand);
        imgPickStartDate = (ImageView) v.findViewById(R.id.img_pick_start_date);
        imgPickEndDate = (ImageView) v.findViewById(R.id.img_pick_end_date);
        btnApplyFilter = (Button) v.findViewById(R.id.btn_apply_filter);
        lyReset = (FrameLayout) v.findViewById(R.id.ly_reset);
        rbAToZ = (RadioButton) v.findViewById(R.id.rb_a_z);
        rbZToA = (RadioButton) v.findViewById(R.id.rb_z_a);

        rbWordUnderstand.setOnCheckedChangeListener(this);
        rbWordNotUnderstand.setOnCheckedChangeListener(this);
        rbAToZ.setOnCheckedChangeListener(this);
        rbZToA.setOnCheckedChangeListener(this);
        // One CustomClick serves all four controls. Its static state also compares against clicks
        // elsewhere in the app, but only a repeat on the same view id within 600 ms is dropped.
        CustomClick customClick = new CustomClick(this);
        customClick.setView(imgPickStartDate);
        customClick.setView(imgPickEndDate);
        customClick.setView(btnApplyFilter);
        customClick.setView(lyReset);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_pick_start_date:
                showDialogPickStartDate();
                break;
            case R.id.img_pick_end_date:
                showDialogPickEndDate();
                break;
            case R.id.btn_apply_filter:
                // Each field is passed as it stands. For example, with only A-Z picked, the
                // callback receives (null, null, "a-z", null).
                if (mListener != null)
                    mListener.onApplyFilter(mStart, mEnd, mSort, mUnderstand);
                break;
            case R.id.ly_reset:
                // Unchecking a checked button fires onCheckedChanged, which writes that button's
                // value and sets its colour to primary. The colour resets and the nulls below must
                // therefore come after these calls.
                rbAToZ.setChecked(false);
                rbZToA.setChecked(false);
                rbWordNotUnderstand.setChecked(false);
                rbWordUnderstand.setChecked(false);
                rbAToZ.setTextColor(getResources().getColor(R.color.grey_700));
                rbZToA.setTextColor(getResources().getColor(R.color.grey_700));
                rbWordNotUnderstand.setTextColor(getResources().getColor(R.color.grey_700));
                rbWordUnderstand.setTextColor(getResources().getColor(R.color.grey_700));
                txtEndDate.setText("");
                txtStartDate.setText("");

                // These must follow the setChecked calls; otherwise the listener would put "a-z",
                // "z-a", "1" or "0" back into the fields.
                mStart = null;
                mEnd = null;
                mSort = null;
                mUnderstand = null;
                if (mListener != null) {
                    mListener.onRemoveFilter();
                }
                break;
        }
    }

    private void showDialogPickStartDate() {
        DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, dayOfMonth);
                // The picker's month is zero-based and Joda's is one-based. For example, March
                // arrives as 2 and becomes 3, printed as "03".
                DateTime dateTime = new DateTime(year, month + 1, dayOfMonth, 0, 0);
                // Locale.US fixes the digit format, so the text can later be split on "/" and
                // parsed by the picker code below.
                DateTimeFormatter dtf = DateTimeFormat.forPattern("dd/MM/yyyy").withLocale(Locale.US);

                mStart = dtf.print(dateTime);
                txtStartDate.setText(mStart);
                // The field just set is highlighted, and the other date field is set back to the
                // neutral colour.
                txtStartDate.setTextColor(getResources().getColor(R.color.colorPrimary));
                txtEndDate.setTextColor(getResources().getColor(R.color.grey_900));
            }

        };


        DateTime today = new DateTime();
        DatePickerDialog mDateStartDialog;
        String currentDateText = txtStartDate.getText().toString();
        // The picker reopens on the date shown in the field. Splitting on "/" gives [day, month,
        // year], and the month is reduced by 1. For example, "05/03/…" opens on day 5 with month
        // index 2.
        if (!currentDateText.equals("")) {
            String[] dateTxt = currentDateText.split("/");
            mDateStartDialog = new DatePickerDialog(mContext, mDateSetListener, Integer.valueOf(dateTxt[2]), Integer.valueOf(dateTxt[1]) - 1, Integer.valueOf(dateTxt[0]));
        } else {
            // With no date chosen yet, the picker starts on today, again with Joda's one-based
            // month made zero-based.
            mDateStartDialog = new DatePickerDialog(mContext, mDateSetListener, today.getYear(), today.getMonthOfYear() - 1, today.getDayOfMonth());
        }

        String currentEndDatePicker = txtEndDate.getText().toString();
        if (!currentEndDatePicker.equals("")) {
            // The start picker's latest date is the chosen end date when there is one, and today
            // otherwise, so the start cannot fall after the end.
            long endDatePicker = CommonUtils.convertDateFormatToLong(currentEndDatePicker, "dd/MM/yyyy");
            mDateStartDialog.getDatePicker().setMaxDate(endDatePicker);
        } else {
            long maxDatePicker = CommonUtils.convertDateFormatToLong(CommonUtils.getCurrentDate(), "dd/MM/yyyy");
            mDateStartDialog.getDatePicker().setMaxDate(maxDatePicker);
        }

        // The view lives in the floating bubble (a service context), so the picker needs an
        // overlay window type: TYPE_APPLICATION_OVERLAY from API 26, TYPE_PHONE below, as HoverView.
        mDateStartDialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE);
        mDateStartDialog.show();
    }

    private void showDialogPickEndDate() {
        DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, dayOfMonth);
                // Same month conversion and format as the start picker, so both fields parse the
                // same way.
                DateTime dateTime = new DateTime(year, month + 1, dayOfMonth, 0, 0);
                DateTimeFormatter dtf = DateTimeFormat.forPattern("dd/MM/yyyy").withLocale(Locale.US);

                mEnd = dtf.print(dateTime);
                txtEndDate.setText(mEnd);
                txtEndDate.setTextColor(getResources().getColor(R.color.colorPrimary));
                txtStartDate.setTextColor(getResources().getColor(R.color.grey_900));
            }
        };

        DateTime today = new DateTime();
        DatePickerDialog mDateEndDialog;
        String currentDateText = txtEndDate.getText().toString();
        if (!currentDateText.equals("")) {
            String[] dateTxt = currentDateText.split("/");
            mDateEndDialog = new DatePickerDialog(mContext, mDateSetListener, Integer.valueOf(dateTxt[2]), Integer.valueOf(dateTxt[1]) - 1, Integer.valueOf(dateTxt[0]));
        } else {
            mDateEndDialog = new DatePickerDialog(mContext, mDateSetListener, today.getYear(), today.getMonthOfYear() - 1, today.getDayOfMonth());
        }
        // The earliest end date is the chosen start date, so the range cannot be reversed. With no
        // start date there is no lower bound.
        String currentStartDatePicker = txtStartDate.getText().toString();
        if (!currentStartDatePicker.equals("")) {
            long startDatePicker = CommonUtils.convertDateFormatToLong(currentStartDatePicker, "dd/MM/yyyy");
            mDateEndDialog.getDatePicker().setMinDate(startDatePicker);
        }

        // Unlike the start picker, the latest end date is always today.
        long maxDatePicker = CommonUtils.convertDateFormatToLong(CommonUtils.getCurrentDate(), "dd/MM/yyyy");
        mDateEndDialog.getDatePicker().setMaxDate(maxDatePicker);
        mDateEndDialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE);
        mDateEndDialog.show();

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Each pair is kept exclusive here by unchecking the partner. The field value depends on
        // which button fired, not on isChecked, so an uncheck event also writes its value.
        switch (buttonView.getId()) {
            case R.id.rb_understand:
                rbWordNotUnderstand.setChecked(false);
                rbWordUnderstand.setChecked(isChecked);
                rbWordNotUnderstand.setTextColor(getResources().getColor(R.color.grey_700));
                rbWordUnderstand.setTextColor(getResources().getColor(R.color.colorPrimary));
                mUnderstand = "1";
                break;
            case R.id.rb_not_understand:
                rbWordUnderstand.setChecked(false);
                rbWordNotUnderstand.setChecked(isChecked);
                rbWordUnderstand.setTextColor(getResources().getColor(R.color.grey_700));
                rbWordNotUnderstand.setTextColor(getResources().getColor(R.color.colorPrimary));
                mUnderstand = "0";
                break;
            case R.id.rb_a_z:
                rbZToA.setChecked(false);
                rbAToZ.setChecked(isChecked);
                rbZToA.setTextColor(getResources().getColor(R.color.grey_700));
                rbAToZ.setTextColor(getResources().getColor(R.color.colorPrimary));
                mSort = "a-z";
                break;
            case R.id.rb_z_a:
                rbAToZ.setChecked(false);
                rbZToA.setChecked(isChecked);
                rbAToZ.setTextColor(getResources().getColor(R.color.grey_700));
                rbZToA.setTextColor(getResources().getColor(R.color.colorPrimary));
                mSort = "z-a";
                break;
        }
    }

    public interface FilterVocalCallback {
        void onApplyFilter(String start, String end, String sort, String understood);

        void onRemoveFilter();
    }

}
