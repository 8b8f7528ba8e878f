// Part of the host stand-in (Robolectric in place of Android): Android's Activity.showDialog(id,
// args) creates a managed dialog through onCreateDialog(id, args), and removeDialog and
// dismissDialog act on those dialogs; Robolectric's own version calls onCreateDialog(id) alone.
// This shadow lets the framework's own code run for the three, as on a device. robolectric.properties
// names it.
package host;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

@Implements(Activity.class)
public class ManagedDialogsShadowActivity extends ShadowActivity {

	@RealObject
	private Activity realActivity;

	@ForType(Activity.class)
	interface FrameworkActivity {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);

		@Direct
		void removeDialog(int id);
	}

	private FrameworkActivity framework() {
		return Reflector.reflector(FrameworkActivity.class, realActivity);
	}

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		return framework().showDialog(id, args);
	}

	@Implementation
	@Override
	protected void dismissDialog(int id) {
		framework().dismissDialog(id);
	}

	@Implementation
	@Override
	protected void removeDialog(int id) {
		framework().removeDialog(id);
	}
}
