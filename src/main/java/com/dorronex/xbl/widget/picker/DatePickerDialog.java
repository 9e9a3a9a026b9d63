package com.dorronex.xbl.widget.picker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;

import com.dorronex.xbl.R;

import java.util.Calendar;

/**
 * Date picker dialog. The selected parts are given counted from 0 (year - 1, month - 1, day - 1),
 * the maximum as a plain date; the answer is {year, month from 1, day}.
 */
public class DatePickerDialog extends Dialog {

    public interface OnDateSelectedListener {
        void onDateSelected(int[] dates);

        void onCancel();
    }

    private final DatePicker datePicker;
    private final OnDateSelectedListener listener;
    private boolean answered;

    private DatePickerDialog(Context context, Builder builder) {
        super(context);
        setContentView(R.layout.dialog_date_picker);
        listener = builder.listener;
        datePicker = findViewById(R.id.date_picker);
        if (builder.maxYear > 0) {
            Calendar max = Calendar.getInstance();
            max.set(builder.maxYear, builder.maxMonth - 1, builder.maxDay, 23, 59, 59);
            datePicker.setMaxDate(max.getTimeInMillis());
        }
        // Past the maximum the picker stops at the maximum.
        datePicker.updateDate(builder.selectYear + 1, builder.selectMonth, builder.selectDay + 1);
        findViewById(R.id.tv_date_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answered = true;
                dismiss();
                if (listener != null) {
                    listener.onDateSelected(new int[]{datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()});
                }
            }
        });
        findViewById(R.id.tv_date_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Any close without the confirm button counts as cancel.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!answered && listener != null) {
                    answered = true;
                    listener.onCancel();
                }
            }
        });
    }

    public static class Builder {
        private final Context context;
        private OnDateSelectedListener listener;
        private int selectYear;
        private int selectMonth;
        private int selectDay;
        private int maxYear;
        private int maxMonth;
        private int maxDay;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOnDateSelectedListener(OnDateSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        /** The year minus 1. */
        public Builder setSelectYear(int selectYear) {
            this.selectYear = selectYear;
            return this;
        }

        /** The month counted from 0. */
        public Builder setSelectMonth(int selectMonth) {
            this.selectMonth = selectMonth;
            return this;
        }

        /** The day of the month minus 1. */
        public Builder setSelectDay(int selectDay) {
            this.selectDay = selectDay;
            return this;
        }

        public Builder setMaxYear(int maxYear) {
            this.maxYear = maxYear;
            return this;
        }

        /** The month counted from 1. */
        public Builder setMaxMonth(int maxMonth) {
            this.maxMonth = maxMonth;
            return this;
        }

        public Builder setMaxDay(int maxDay) {
            this.maxDay = maxDay;
            return this;
        }

        public DatePickerDialog create() {
            return new DatePickerDialog(context, this);
        }
    }
}
