/*
 * Holds four process-wide static lists (app readings, batch schedules, primary and secondary
 * questions) that any caller reads and replaces through static accessors; getters hand back the
 * live list, not a copy.
 */
package com.nortazo.helper;

import com.nortazo.api.AppReading;
import com.nortazo.api.BatchSchedule;
import com.nortazo.api.Question;

import java.util.ArrayList;
import java.util.List;

public class ContentCache {
    /**
     * Public as well as behind accessors, so code can swap this reference directly, bypassing
     * setAppReadings.
     */
    public static List<AppReading> appReadings = new ArrayList<>();
    private static List<BatchSchedule> options = new ArrayList<>();
    private static List<Question> primaryList = new ArrayList<>();
    private static List<Question> secondaryList = new ArrayList<>();

    public static List<AppReading> getAppReadings() {
        return appReadings;
    }

    public static void setAppReadings(List<AppReading> list) {
        // Stores the caller's list itself, so a later clearAppReadings also empties the list the
        // caller still holds.
        appReadings = list;
    }


    public static void clearAppReadings() {
        appReadings.clear();
    }

    public static List<BatchSchedule> getOptions() {
        return options;
    }

    public static void setOptions(List<BatchSchedule> list) {
        options = list;
    }

    public static void clearOptions() {
        options.clear();
    }

    public static List<Question> getSecondaryList() {
        return secondaryList;
    }

    public static void setSecondaryList(List<Question> list) {
        secondaryList = list;
    }

    public static List<Question> getPrimaryList() {
        return primaryList;
    }

    public static void setPrimaryList(List<Question> list) {
        primaryList = list;
    }

    public static void clearPrimaryList() {
        primaryList.clear();
    }
    public static void clearSecondaryList() {
        secondaryList.clear();
    }
}
