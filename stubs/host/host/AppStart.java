// The start: runs the app in its host here, Robolectric, with the server stand-in. It launches a
// launcher activity (TiygaActivity, or the grid's SplashActivity with -Dapp=grid), does the
// host's part of following each activity that the app starts, prints each screen's texts and any
// open dialog, and saves each as a PNG under target/screens/. Given -Demail and -Dpassword, it
// types them into the login dialog and presses OK, as a user does. Run it with
//   mvn test -Dtest=AppStart [-Dapp=grid] [-Demail=alice -Dpassword=secret]
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sydalor.tiygaMyTeleDiary.Phorganiser.gridtest.activity.SplashActivity;
import com.sydalor.tiygaMyTeleDiary.R;
import com.sydalor.tiygaMyTeleDiary.activity.TiygaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.DiaryServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	private static final long QUIET_MS = 6000;
	private int mShot = 0;

	@Test
	public void start() throws Exception {
		DiaryServer.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Class<? extends Activity> launcher = "grid".equals(System.getProperty("app"))
				? SplashActivity.class : TiygaActivity.class;
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, launcher);
		Activity current = follow(launch);
		String email = System.getProperty("email");
		String password = System.getProperty("password");
		Dialog shownDialog = null;
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < QUIET_MS) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing() && dialog != shownDialog) {
				shownDialog = dialog;
				show("Dialog over " + current.getClass().getSimpleName(), dialog.getWindow().getDecorView());
				quietSince = System.currentTimeMillis();
				EditText user = (EditText) dialog.findViewById(R.id.dialog_username);
				if (user != null && email != null && password != null) {
					System.out.println("(typing " + email + " and the password, then OK)");
					user.setText(email);
					((EditText) dialog.findViewById(R.id.dialog_password)).setText(password);
					((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
					email = null;
				}
			}
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null
					&& next.getComponent().getPackageName().equals(app.getPackageName())) {
				current = follow(next);
				quietSince = System.currentTimeMillis();
			}
		}
		System.out.println("(nothing more happened for " + QUIET_MS / 1000 + " s: the start ends here)");
	}

	@SuppressWarnings("unchecked")
	private Activity follow(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		show("Screen " + type.getSimpleName() + (activity.isFinishing() ? " (finished at once)" : ""),
				activity.getWindow().getDecorView());
		return activity;
	}

	private void show(String title, View root) throws Exception {
		System.out.println("=== " + title);
		printTexts(root);
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File dir = new File("target/screens");
			dir.mkdirs();
			File file = new File(dir, String.format("%02d-%s.png", ++mShot, title.replaceAll("[^A-Za-z]+", "_")));
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("    (saved " + file + ")");
		}
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String kind = view instanceof EditText ? "field" : view.isClickable() ? "button" : "text";
			if (text.getText().length() > 0 || view instanceof EditText) {
				System.out.println("    " + kind + ": " + text.getText()
						+ (text.getHint() != null && text.getText().length() == 0 ? " [" + text.getHint() + "]" : ""));
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
