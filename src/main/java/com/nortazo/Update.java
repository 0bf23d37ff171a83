package com.nortazo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.nortazo.careerflite.R;

public class Update extends Activity {

	private TextView centerText;
	private Button updateButton = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to be called before setContentView, or the window feature cannot be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_update);
		updateButton=(Button)findViewById(R.id.update);
		centerText = (TextView) findViewById(R.id.center_text2);
		centerText.setText("Update ".concat("Career Flite"));
		centerText.setVisibility(View.VISIBLE);
		updateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // The URI asks any installed store app for the details page of the given package
				 // id.
				 final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.nortazo.careerflite"));
				 try {
					 startActivity(intent);
				 } catch (ActivityNotFoundException e) {
					 // No store app is available to open the listing.
				 }
			}
		});
	}	

}
