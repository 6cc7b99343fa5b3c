/*
 * Chooses a season from the given list: it sorts the list in place by start date, newest first,
 * then walks it and returns the first season whose start and end dates both parse and that passes
 * a comparison against the current time. A null or empty list, or no passing season, yields null.
 * Dates use the "yyyy-MM-dd'T'HH:mm:ss" pattern in the default time zone.
 */
package com.eldavex.utils;

import com.eldavex.network.models.Season;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class WSCUtils
{
    private static final Integer payBypassUserID = 999;

    public static Season getSeasonForWSC(List<Season> seasons) {
        final DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        if (seasons != null && !seasons.isEmpty()) {
            Date currDate = new Date();
            // newest start date first
            Collections.sort(seasons, new Comparator<Season>() {
                @Override
                public int compare(Season lhs, Season rhs) {
                    Date l = new Date();
                    Date r = new Date();
                    try {
                        l = format.parse(lhs.startDate);
                        r = format.parse(rhs.startDate);
                    } catch (ParseException e) {
                        // Parse failures are only printed, never rethrown.
                        e.printStackTrace();
                    }
                    return r.compareTo(l);
                }
            });
            for (Season season : seasons) {
                Date sd = null;
                Date ed = null;
                Date cd = null;
                try {
                    sd = format.parse(season.startDate);
                    ed = format.parse(season.endDate);
                    long diff = ed.getTime() - sd.getTime();
                    cd = new Date(diff);
                } catch (ParseException e) {
                    // When either date fails to parse, sd or ed stays null and the check below
                    // skips that season.
                    e.printStackTrace();
                }
                if (sd != null && ed != null && currDate.compareTo(cd) >= 0) {
                    return season;
                }
            }
        }
        return null;
    }
}
