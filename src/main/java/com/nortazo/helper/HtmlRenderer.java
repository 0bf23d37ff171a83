/*
 * Renders HTML strings into Android widgets. setButtonContent turns text that carries an inline
 * image into a radio button with a left drawable plus a text label. setContent shows HTML
 * containing a data URI in a WebView and all other HTML in a TextView, hiding the other view.
 */
package com.nortazo.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

public class HtmlRenderer {
    private static final String logTag = HtmlRenderer.class.getSimpleName();
    /**
     * Only the first inline base64 image is shown, scaled to three times its size, as the button's left
     * drawable. The text before its img tag and after its "/>" is kept as the label.
     */
    public static void setButtonContent(String htmlText, RadioButton rbOption) {
        Log.d(logTag, "setOptions: ");

        if(htmlText.contains("data:image")){
            // start of the base64 payload, just after the comma of ";base64," following "data:image"
            int index1 = htmlText.indexOf(";base64,", htmlText.indexOf("data:image")) + ";base64,".length();
            // The quote that closes the src attribute ends the payload.
            int index3 = htmlText.indexOf("\"", index1);
            String Base64ImageString = htmlText.substring(index1, index3);
            byte[] imageData = Base64.decode(Base64ImageString, Base64.DEFAULT);
            Bitmap bmp = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            Drawable drawable = new BitmapDrawable(rbOption.getContext().getResources(),
                    Bitmap.createScaledBitmap(bmp, 3 * bmp.getWidth(), 3 * bmp.getHeight(), false));
            rbOption.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            // Cut at the first "<img" in the whole string: for "<p>Yes<img
            // src=\"data:image/png;base64,...\" />!</p>" the parts are "<p>Yes" and "!</p>",
            // joined to "<p>Yes!</p>" and shown as "Yes!".
            String textFirst = htmlText.substring(0, htmlText.indexOf("<img"));
            int secondImgEndIndex = htmlText.indexOf("/>", index3);
            String textSecond = htmlText.substring(secondImgEndIndex + "/>".length(), htmlText.length());
            String text = textFirst + textSecond;
            // When only the paragraph wrapper remains the label is not set, so the button keeps
            // any text it had before.
            if(text.equals("<p></p>")){
                Log.d("QuestionFragment", "textEmpty:"+ text);
            }else {
                // Paragraph tags are removed so Html.fromHtml adds no paragraph line breaks around
                // the label.
                rbOption.setText(AppHelper.trimTrailingNewlines(Html.fromHtml(text.replace("<p>", "").replace("</p>", ""))));
            }
        }else{
            rbOption.setText(AppHelper.trimTrailingNewlines(Html.fromHtml(htmlText.replace("<p>", "").replace("</p>", ""))));
        }

    }

    public static void setContent(String htmlText, TextView textviewWithImage, WebView webViewWithImage) {
        Log.d(logTag, "setData: ");

        // Any data URI sends the HTML unchanged to the WebView; exactly one of the two views is
        // left visible.
        if(htmlText.contains("data:image")) {
            Log.d(logTag, "setData: Image available ");
            webViewWithImage.loadData(htmlText, "text/html; charset=utf-8", null);
            webViewWithImage.getSettings().setLoadWithOverviewMode(true);
            webViewWithImage.setVisibility(View.VISIBLE);
            textviewWithImage.setVisibility(View.GONE);
        }
        else{
            textviewWithImage.setText(AppHelper.trimTrailingNewlines(Html.fromHtml(htmlText.trim())));
            webViewWithImage.setVisibility(View.GONE);
            textviewWithImage.setVisibility(View.VISIBLE);
        }
    }
}
