/*
 * Supplies drawables for img tags when Html.fromHtml parses text. Inline base64 data URIs are
 * decoded on the spot. Any other source gets an empty DelegatingDrawable at once, while
 * ImageDownloadTask fetches the URL in the background, then gives the result to that drawable and
 * invalidates the view so it redraws.
 */
package com.nortazo.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Base64;
import android.view.View;

import java.io.InputStream;
import java.net.URL;

public class HtmlImageGetter implements Html.ImageGetter  {

    Context context;
    View view;

    public HtmlImageGetter(View view, Context context){
        this.context = context;
        this.view = view;
    }
    @Override
    public Drawable getDrawable(String source) {
        BitmapDrawable bitmap;
        // The whole source must match, as in "data:image/png;base64,..."; replaceAll then strips
        // from "data:image" through the last "base64" before decoding.
        if(source.matches("data:image.*base64.*")){
            byte[] bytes = Base64.decode(source.replaceAll("data:image.*base64",""), Base64.DEFAULT);
            Bitmap imBitmap = BitmapFactory.decodeByteArray(bytes,0,bytes.length);
            bitmap = new BitmapDrawable(context.getResources(),imBitmap);
            // Without bounds the drawable has an empty size and shows nothing in the text.
            bitmap.setBounds(0,0,bitmap.getIntrinsicWidth(),bitmap.getIntrinsicHeight());
        }else{
            bitmap = new DelegatingDrawable();
            new ImageDownloadTask((DelegatingDrawable) bitmap).execute(source);
        }
        return bitmap;
    }

    public class ImageDownloadTask extends AsyncTask<String, Void, Drawable> {
        DelegatingDrawable placeholder;
        public ImageDownloadTask(DelegatingDrawable placeholder) {
            this.placeholder = placeholder;
        }

        @Override
        protected Drawable doInBackground(String... strings) {
            return fetchDrawable(strings[0]);
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            applyDrawable(drawable);
        }

        protected void applyDrawable(Drawable drawable) {
            // A failed download leaves the placeholder empty, so it keeps drawing nothing.
            if (drawable == null) {
                return;
            }
            placeholder.setBounds(0, 0,
                    0 + drawable.getIntrinsicWidth(),
                    0 + drawable.getIntrinsicHeight());
            placeholder.delegate = drawable;
            view.invalidate();
        }

        public Drawable fetchDrawable(String url) {
            Drawable d;
            try {
                // Any error ends in null, including a null from createFromStream, which fails at
                // setBounds.
                d = Drawable.createFromStream( (InputStream) new URL(url).getContent(), "src");
                d.setBounds(0, 0,
                        0 + d.getIntrinsicWidth(),
                        0+ d.getIntrinsicHeight());
                return d;
            } catch (Exception e) {
                return null;
            }
        }

    }
}
