package com.sydalor.tiygaMyTeleDiary.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sydalor.tiygaMyTeleDiary.AppTestBase;
import com.sydalor.tiygaMyTeleDiary.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LoginTest extends AppTestBase {

	@Test
	public void storedCredentialsLogInAndOpenTheSliders() throws Exception {
		storeCredentials("slider_alice@diary-service.example", "secret");
		Settings.getInstance().setEulaAcceptVersion(1);
		app().getSharedPreferences("userSession", 0).edit().putBoolean("isLoginIN", false).commit();
		final ActivityController<TiygaActivity> controller = Robolectric.buildActivity(TiygaActivity.class).setup();
		waitFor("the sliders", () -> shadowOf(controller.get()).getNextStartedActivity() != null);
		System.out.println("CALLS " + server.soapCalls + " started " + shadowOf(controller.get()).getNextStartedActivity());
	}
}
