/*
 * Walks the EULA screen's two buttons. Agreeing stores the acceptance in Settings, finishes the
 * screen and starts SlidersActivity. Exiting finishes the screen with nothing stored, so a later
 * TiygaActivity start with saved credentials leads back to EulaActivity.
 */
package com.sydalor.tiygaMyTeleDiary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;

import com.sydalor.tiygaMyTeleDiary.AppTestBase;
import com.sydalor.tiygaMyTeleDiary.R;
import com.sydalor.tiygaMyTeleDiary.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class EulaTest extends AppTestBase {

	@Test
	public void agreeStoresTheVersionAndOpensTheSliders() throws Exception {
		logIn("alice", "secret");
		EulaActivity eula = Robolectric.buildActivity(EulaActivity.class).setup().get();
		// The agreement text is a bundled asset loaded into the WebView, checked through the
		// shadow's last loaded URL.
		assertEquals("file:///android_asset/eula.html",
				shadowOf((WebView) eula.findViewById(R.id.eula_web_view)).getLastLoadedUrl());

		eula.findViewById(R.id.eula_button_agree).performClick();

		assertTrue(Settings.getInstance().isEulaAccepted());
		assertTrue(eula.isFinishing());
		waitForStart(SlidersActivity.class);
	}

	@Test
	public void leavingWithoutAgreeingShowsTheEulaAgainOnTheNextStart() throws Exception {
		EulaActivity eula = Robolectric.buildActivity(EulaActivity.class).setup().get();
		eula.findViewById(R.id.eula_button_exit).performClick();
		assertTrue(eula.isFinishing());
		assertFalse(Settings.getInstance().isEulaAccepted());

		// a later start with the stored credentials, past the first login
		storeCredentials("slider_alice@diary-service.example", "secret");
		RuntimeEnvironment.getApplication().getSharedPreferences("userSession", Context.MODE_PRIVATE).edit()
				.putBoolean("isLoginIN", false).commit();
		Robolectric.buildActivity(TiygaActivity.class).setup();
		// With no accepted version, the stored credentials lead to EulaActivity here, whereas the
		// login tests with an accepted version reach SlidersActivity.
		waitForStart(EulaActivity.class);
	}
}
