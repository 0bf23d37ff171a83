/*
 * Shows one image full screen with zoom, taking its address from the "img" intent extra. Universal
 * Image Loader fetches it into a PhotoView with memory and disk caching, shows a loading drawable
 * meanwhile and an empty icon when the address is empty or loading fails, then fades the bitmap in
 * over 300 ms. A PhotoViewAttacher is then bound to the same view so the user can pinch and pan.
 */
package com.nortazo.edudiscussion;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nortazo.careerflite.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class FullScreenImage extends Activity {
	
	private static final String tag = FullScreenImage.class.getSimpleName();
	
	private String imageUrl;
	private PhotoView photoView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_screen_image);
		
		Log.d(tag, "onCreate");
		
		// The EXACTLY scale type and EXIF handling decode the image to the view's size and the
		// orientation stored in the file.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888)
				.cacheOnDisk(true).showImageOnLoading(R.drawable.loading_image1)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_empty)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();

		imageUrl = getIntent().getStringExtra("img");
		
		photoView = (PhotoView) findViewById(R.id.ivFullScreenImage);
		ImageLoader.getInstance().displayImage(imageUrl, photoView, options);
		
		// The attacher is created after displayImage starts loading, and update() refreshes its
		// matrix for whatever drawable the view holds at that moment.
		PhotoViewAttacher attacher = new PhotoViewAttacher(photoView);
		attacher.update();
	}

}
