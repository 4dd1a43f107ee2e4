/*
 * Prints the server's address and starts the app, then prints the screen it reaches after runs of
 * 1000 and 2000 ms. Only if that screen is the login form does it press login with whatever the
 * fields already hold, run 3000 ms more and print again.
 */
package com.nordanor;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.nordanor.app.ui.activity.LoginActivity;
import com.zhengtong.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command: the app opened from its launcher on the Robolectric phone against
 * the replacement server, following its own flow (splash and init, then auto-login or the login
 * form with the demo account), printing each screen it reaches and saving target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Phone phone = new Phone();
		System.out.println("replacement server: " + phone.server.address());
		try {
			phone.launch();
			phone.later(1000);
			phone.run(2000);
			System.out.println("screen: " + phone.describe());
			Activity top = phone.top();
			if (top instanceof LoginActivity) {
				EditText name = (EditText) top.findViewById(R.id.et_userName);
				EditText password = (EditText) top.findViewById(R.id.et_psw);
				System.out.println("log in as " + name.getText() + " / " + password.getText());
				((Button) top.findViewById(R.id.btn_login)).performClick();
				phone.run(3000);
				System.out.println("screen: " + phone.describe());
			}
			phone.screenshot(new File("target/screenshot.png"));
			System.out.println("screenshot: target/screenshot.png");
		} finally {
			// Runs even when a step above throws, so the phone is always closed.
			phone.close();
		}
	}
}
