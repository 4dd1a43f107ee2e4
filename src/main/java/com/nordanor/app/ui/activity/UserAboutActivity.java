/*
 * Fills the about screen: it loads a remote picture from MyApplication's URL into the header
 * image, shows the store name and intro from MyApplication, and fills three more text views from
 * UTF-8 raw resources. Tapping the store name opens ZtLocationMapActivity. Each raw resource is
 * read in its own try block, so a failure leaves only that one view empty.
 */
package com.nordanor.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nordanor.app.MyApplication;
import com.zhengtong.app.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class UserAboutActivity extends BaseActivity {
	private ImageView imageView;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_help_about);
		setNavTitle(getString(R.string.systemabout));
		showNavLeftButton();
		imageView = (ImageView) findViewById(R.id.image);
		
		// Images are cached in memory and on disk, so reopening the screen can reuse them; a
		// RoundedBitmapDisplayer with radius 0 draws the corners unrounded.
		options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
		.displayer(new RoundedBitmapDisplayer(0)).build(); 
		imageLoader.displayImage(MyApplication.getPicUrl(), imageView, options);
		
		TextView companyName = (TextView)findViewById(R.id.shelp_companyname);
		TextView companyintro = (TextView)findViewById(R.id.shelp_companyintro);
		// companyIdea and companyHonor get their text from raw resources further down, not from
		// MyApplication.
		TextView companyIdea = (TextView)findViewById(R.id.shelp_companyidea);
		TextView companyHonor = (TextView)findViewById(R.id.shelp_companyhonor);
		
		companyName.setText(MyApplication.getStoreName());
		companyintro.setText(MyApplication.getStoreIntro());
		companyName.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(UserAboutActivity.this, ZtLocationMapActivity.class);
				startActivity(intent);
			}
		});
		TextView companyInfo = (TextView)findViewById(R.id.shelp_companyinfo);
		String intro = "";
		try {
			InputStream is = getResources().openRawResource(R.raw.companyintro);
			// The buffer is sized from available(), so one read is expected to fetch the whole
			// resource, and the bytes are then decoded as UTF-8.
			int length = is.available();
			byte[] buffer = new byte[length];
			is.read(buffer);
			intro = EncodingUtils.getString(buffer, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		companyInfo.setText(intro);
		
		String idea = "";
		try {
			InputStream is = getResources().openRawResource(R.raw.companyidea);
			int length = is.available();
			byte[] buffer = new byte[length];
			is.read(buffer);
			idea = EncodingUtils.getString(buffer, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		companyIdea.setText(idea);
		
		String honor = "";
		try {
			InputStream is = getResources().openRawResource(R.raw.companyhonor);
			int length = is.available();
			byte[] buffer = new byte[length];
			is.read(buffer);
			honor = EncodingUtils.getString(buffer, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		companyHonor.setText(honor);
	}
}
