// Stand-in for the Persian date picker library's PersianCalendar (no registry serves it): today's
// date in the Persian calendar, worked out by the platform's ICU calendars.
package com.mohamadamin.persianmaterialdatetimepicker.utils;

import android.icu.util.Calendar;
import android.icu.util.ULocale;

/**
 * Unlike the library's class, which extends GregorianCalendar, this one holds an ICU calendar and
 * is not a Calendar itself.
 */
public class PersianCalendar {
    private final Calendar calendar = Calendar.getInstance(new ULocale("fa_IR@calendar=persian"));

    public PersianCalendar() {
        calendar.setTimeInMillis(System.currentTimeMillis());
    }

    public int getPersianYear() {
        return calendar.get(Calendar.YEAR);
    }

    // 0-based, as in java.util.Calendar
    public int getPersianMonth() {
        return calendar.get(Calendar.MONTH);
    }

    public int getPersianDay() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }
}
