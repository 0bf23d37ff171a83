/*
 * Stateless static helpers shared by the app's screens, covering number and date formatting, input
 * checks, dialogs, network and package queries, view backgrounds and downloads. The only shared
 * state is the suffix table, filled once in the static initializer and read only by formatCount.
 * Each method stands alone; those given a Context or Activity use it for resources, assets, system
 * services or dialogs.
 */
package com.nortazo.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import com.nortazo.careerflite.R;
import com.nortazo.api.City;
import com.nortazo.util.CsvParser;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class AppHelper {

    private static final String TAG = AppHelper.class.getSimpleName();
    /**
     * A TreeMap gives floorEntry, which finds the largest threshold not above a value; that
     * threshold picks both the divisor and the letter.
     */
    private static final NavigableMap<Long, String> suffixes = new TreeMap<>();

    static {
        suffixes.put(1_000L, "K");
        suffixes.put(1_000_000L, "M");
        suffixes.put(1_000_000_000L, "G");
        suffixes.put(1_000_000_000_000L, "T");
        suffixes.put(1_000_000_000_000_000L, "P");
        suffixes.put(1_000_000_000_000_000_000L, "E");
    }

    public static String formatCount(long value) {
        //Long.MIN_VALUE == -Long.MIN_VALUE so we need an adjustment here
        if (value == Long.MIN_VALUE) return formatCount(Long.MIN_VALUE + 1);
        // Negative values are formatted by magnitude with a "_" prefix, so -1500 becomes "_1.5K".
        if (value < 0) return "_" + formatCount(-value);
        if (value < 1000) return Long.toString(value); //deal with easy case

        // The value is at least 1000 here, so floorEntry always finds an entry. Long.MAX_VALUE
        // lands on "E" and formats as 9.2E.
        Map.Entry<Long, String> e = suffixes.floorEntry(value);
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        // Dividing by a tenth of the threshold keeps one decimal digit: 1234 / 100 gives 12, which
        // is 1.2K.
        long truncated = value / (divideBy / 10); //the number part of the output times 10
        // A decimal appears only below ten units and when the tenth digit is not zero: 12 gives
        // "1.2K", 10 gives "1K" because 1.0 equals 1, and 150 gives "15K".
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }

    /**
     * If nowTime is earlier than the device clock, the current time replaces it, so the span is
     * measured against the later of the two. The 0 minimum resolution and abbreviated flag are
     * passed straight to DateUtils.
     */
    public static String getRelativeTimeSpan(Date postTime, Date nowTime) {
        if (nowTime.before(new Date())) {
            nowTime = new Date();
        }
        return String.valueOf(DateUtils.getRelativeTimeSpanString(postTime.getTime(), nowTime.getTime(), 0L, DateUtils.FORMAT_ABBREV_RELATIVE));
    }

    /**
     * The full timestamp pattern is tried first; the second pattern equals the output pattern, so
     * input already in output form is re-emitted. A "post" tag outputs day and month name; any
     * other tag outputs day-month-year. If neither pattern parses, IllegalArgumentException is
     * thrown. SimpleDateFormat.parse may stop before the end of the text, so trailing characters
     * after a match are ignored.
     */
    public static String formatDate(String inputDateString, String tag) {
        String[] date_formats;
        if (tag.equals("post")) {
            date_formats = new String[]{"yyyy-MM-dd HH:mm:ss", "dd MMMM"};
        } else {
            date_formats = new String[]{"yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy"};
        }
        for (String format : date_formats) {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
            try {
                if (tag.equals("post")) {
                    return new SimpleDateFormat("dd MMMM", Locale.ENGLISH).format(sdf.parse(inputDateString));
                } else {
                    return new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(sdf.parse(inputDateString));
                }
            } catch (ParseException err) {
                // Ignore...
            }
        }
        throw new IllegalArgumentException("Invalid input for date. Given '" + inputDateString + "', expecting format yyyy-MM-dd HH:mm:ss.SSS or dd MMMM or dd-MM-yyyy");
    }

    /**
     * Only '\n' characters are stripped, repeatedly from the end, so "a\n\n" becomes "a" while
     * "a\r\n" keeps its '\r'. Empty input is returned unchanged.
     */
    public static CharSequence trimTrailingNewlines(CharSequence source){
        if (source.length() > 0) {
            while (source.length() > 0 && source.charAt(source.length() - 1) == 10 /*'\n'*/) {
                source = source.subSequence(0, source.length() - 1);
            }
        }
        return source;
    }

    /**
     * Checks whether given string is a valid email
     * @param email
     * @return true or false
     */
    public static boolean isValidEmail(String email) {
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        // matches() requires the whole string to fit Android's EMAIL_ADDRESS pattern, not just a
        // substring.
        return pattern.matcher(email).matches();
    }

    /**
     * Get the version code
     *
     * @param context
     */
    public static int getVersionCode(Context context) {
        // Returns 0 when the package lookup fails.
        PackageInfo pInfo = null;
        int verCode = 0;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            verCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verCode;
    }

    /**
     * Returns null if the countries.csv asset cannot be opened or read, so callers must check for
     * null before using the list.
     */
    public static List<City> loadCountries(Context context) {
        List<City> resources = null;
        try {
            InputStream ims = context.getAssets().open("countries.csv");
            CsvParser parser = new CsvParser(ims);
            resources = parser.parse();
        } catch (IOException ex) {
            Log.e(TAG, "getStateCountryFromAsset: Exception : " + ex.getMessage());
            ex.printStackTrace();
        }
        return resources;
    }

    /**
     * The dialog is not cancelable, so only the Ok button closes it; with finishOnOk set, that
     * button also finishes the given activity.
     */
    public static void showAlertDialog(final Activity activity, final String title, final String message, final boolean finishOnOk) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (finishOnOk)
                            activity.finish();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as available; with no active network, the
        // result is false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Checks whether the given expiry date (yyyy-MM-dd) is already past
     * @return true if expired
     */
    public static boolean isAppExpired(String str) {
        Log.d(TAG, "checkAppExpiry: " + str);
        if (!str.isEmpty()) {
            try {
                Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(str);
                if (date.before(new Date()))
                    return true;
            } catch (ParseException e) {
                Log.e(TAG, "isAppExpired: " + e.getMessage() );
            }
        }
        return false;
    }

    public static void setBackgroundColor(Context context, View view, int colorId) {
        // On API levels above 23, the theme-aware getColor overload is used; older levels use the
        // single-argument form.
        if (android.os.Build.VERSION.SDK_INT > 23) {
            view.setBackgroundColor(context.getResources().getColor(colorId, context.getTheme()));
        } else {
            view.setBackgroundColor(context.getResources().getColor(colorId));
        }
    }

    public static void setIconBackground(Context context, View view, int colorId) {
        // Above API 16, the view gets the ic_play drawable and colorId is not used; at 16 and
        // below, the view is filled with the color instead.
        if (android.os.Build.VERSION.SDK_INT > 16) {
            view.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_play));
        } else {
            view.setBackgroundColor(context.getResources().getColor(colorId));
        }
    }

    /**
     * The file goes to the public Downloads directory under fileName, with a system notification
     * shown during the download and after it completes. The toast appears once the request is
     * queued, not when it finishes.
     */
    public static void downloadFile(Context context, Uri uri, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
        Toast.makeText(context, "Downloading File", Toast.LENGTH_LONG).show();
    }
}
