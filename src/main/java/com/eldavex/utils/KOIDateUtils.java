/*
 * Converts dates between "yyyy-MM-dd'T'HH:mm:ssZ", plain "yyyy-MM-dd" and the display form "MMM
 * dd, yyyy". Each method builds new SimpleDateFormat objects on every call, using the default
 * locale and time zone. When parsing fails, addYearToDate returns "Date Error", convertDate(int,
 * int, int) returns the string it built, and the other parsing methods return their input.
 */
package com.eldavex.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class KOIDateUtils {

    /**
     * Converts date string from "yyyy-MM-dd'T'HH:mm:ssZ" to "MMM dd, yyyy"
     *
     * @param fromDate Date to be converted
     * @return Converted date, or the input unchanged if it cannot be parsed
     */
    public static String convertDate(String fromDate) {
        // E.g. "2020-03-05T10:00:00+0000" gives "Mar 05, 2020" in an English locale; the day can
        // shift with the default time zone.
        SimpleDateFormat dateFormatFrom = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        SimpleDateFormat dateFormatTo = new SimpleDateFormat("MMM dd, yyyy");

        try {
            Date datePlayed = dateFormatFrom.parse(fromDate);
            fromDate = dateFormatTo.format(datePlayed);
        } catch (ParseException e) {
            return fromDate;
        }

        return fromDate;
    }

    /**
     * Formats a date as "MMM dd, yyyy"
     *
     * @param fromDate Date to be converted
     * @return Converted date
     */
    public static String convertDate(Date fromDate) {
        // Uses the default locale and time zone, e.g. 5 March 2020 gives "Mar 05, 2020" in
        // English.
        SimpleDateFormat dateFormatTo = new SimpleDateFormat("MMM dd, yyyy");

        return dateFormatTo.format(fromDate);
    }

    public static String addYearToDate(String fromDateStr) {

        // sdf parses and dateFormat formats with the same pattern, so the result keeps the input's
        // layout but shows the default time zone's offset.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        java.util.Date date = null;
        try {
            date = sdf.parse(fromDateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            // The literal "Date Error" also cannot be parsed by convertDate, so
            // addYearAndConvertDate returns it unchanged.
            return "Date Error";
        }

        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar pins the day, so 29 February 2020 becomes 28 February 2021.
        c.add(Calendar.YEAR, 1);
        java.util.Date newDate = c.getTime();

        return dateFormat.format(newDate);
    }

    public static String addYearAndConvertDate(String fromDate) {
        // E.g. "2020-03-05T10:00:00+0000" becomes "Mar 05, 2021".
        return KOIDateUtils.convertDate(KOIDateUtils.addYearToDate(fromDate));
    }

    /**
     * Converts a "yyyy-MM-dd" date built from the given parts to "MMM dd, yyyy"
     *
     * @param year  Year to convert
     * @param month Month to convert
     * @param day   Day to convert
     * @return Converted date
     */
    public static String convertDate(int year, int month, int day) {
        // Month must be 1 to 12, January being 1; the parts are not zero-padded, e.g. 2020, 3, 5
        // give "2020-3-5", which still parses to "Mar 05, 2020".
        String fromDate = String.valueOf(year) + "-" + String.valueOf(month) + "-" + String.valueOf(day);
        SimpleDateFormat dateFormatFrom = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateFormatTo = new SimpleDateFormat("MMM dd, yyyy");

        try {
            Date datePlayed = dateFormatFrom.parse(fromDate);
            fromDate = dateFormatTo.format(datePlayed);
        } catch (ParseException e) {
            return fromDate;
        }

        return fromDate;

    }

    public static String convertToDashedDate(String fromDate) {
        SimpleDateFormat dateFormatFrom = new SimpleDateFormat("MMM dd, yyyy");
        // Time and offset are quoted literals, so each result ends in 23:00:00+00:00, e.g. "Mar
        // 05, 2020" becomes "2020-03-05T23:00:00+00:00"; month names are read in the default
        // locale.
        SimpleDateFormat dateFormatTo = new SimpleDateFormat("yyyy-MM-dd'T'23:00:00+00:00");

        try {
            Date datePlayed = dateFormatFrom.parse(fromDate);
            fromDate = dateFormatTo.format(datePlayed);
        } catch (ParseException e) {
            return fromDate;
        }

        return fromDate;
    }

    /**
     * Uses the default time zone's numeric offset, e.g. "+0000".
     */
    public static String getCurrentDashedDate() {
        Date now = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ssZ" );
        return dateFormat.format(now);
    }

    public static String convertDate2(String fromDate) {
        // Keeps only the calendar date in the default time zone, e.g. "2020-03-05T10:00:00+0000"
        // gives "2020-03-05".
        SimpleDateFormat dateFormatFrom = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        SimpleDateFormat dateFormatTo = new SimpleDateFormat("yyyy-MM-dd");

        try {
            Date datePlayed = dateFormatFrom.parse(fromDate);
            fromDate = dateFormatTo.format(datePlayed);
        } catch (ParseException e) {
            return fromDate;
        }

        return fromDate;
    }

    public static String convertDate3(String fromDate) {
        // Turns the plain form into the display form, e.g. "2020-03-05" gives "Mar 05, 2020".
        SimpleDateFormat dateFormatFrom = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateFormatTo = new SimpleDateFormat("MMM dd, yyyy");

        try {
            Date datePlayed = dateFormatFrom.parse(fromDate);
            fromDate = dateFormatTo.format(datePlayed);
        } catch (ParseException e) {
            return fromDate;
        }

        return fromDate;
    }
}
