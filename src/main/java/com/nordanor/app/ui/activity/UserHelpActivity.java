/*
 * Shows the help screen by reading the syshelp raw resource as UTF-8 text into a single text view;
 * if the read throws IOException, the view is left empty.
 */
package com.nordanor.app.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.zhengtong.app.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class UserHelpActivity extends BaseActivity {

	private TextView mHelp;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_help_note);
		setNavTitle(getString(R.string.systemhelp));
		showNavLeftButton();

		mHelp = (TextView) findViewById(R.id.shelp_txt);
		String syshelp = "";
		try {
			InputStream is = getResources().openRawResource(R.raw.syshelp);
			// available() sets the buffer size, so a single read call is expected to fetch the
			// whole resource.
			int length = is.available();
			byte[] buffer = new byte[length];
			is.read(buffer);
			syshelp = EncodingUtils.getString(buffer, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		mHelp.setText(syshelp);
	}

}
