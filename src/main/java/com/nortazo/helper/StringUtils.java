package com.nortazo.helper;

import android.content.Context;
import android.text.Html;

/**
 * Turns post and comment text from the server into text for a TextView. A null text gives an
 * empty one.
 */
public class StringUtils {

    private static final String TAG = StringUtils.class.getSimpleName();

    /**
     * Post/comment text in HTML: tags and entities are rendered, and the newlines Html.fromHtml
     * leaves after block tags are trimmed off the end.
     */
    public static CharSequence formatText(String text, Context context) {
        if (text == null) {
            return "";
        }
        // The one-argument Html.fromHtml turns tags and entities into styled text.
        return AppHelper.trimTrailingNewlines(Html.fromHtml(text));
    }

    /**
     * Text typed by users (institute posts): its line breaks are kept, entities are rendered.
     */
    public static CharSequence formatString(String text, Context context) {
        if (text == null) {
            return "";
        }
        // "\r\n" must become "\n" before "\n" becomes "<br>", or a "\r" would stay before each
        // break. So "a\r\nb" becomes "a<br>b".
        return formatText(text.trim().replace("\r\n", "\n").replace("\n", "<br>"), context);
    }
}
