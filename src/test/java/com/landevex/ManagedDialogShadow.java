/*
 * Shadows Activity so that showDialog, dismissDialog and removeDialog run the framework's real
 * methods. They go through a Robolectric reflector whose @Direct calls bypass this shadow, so they
 * do not come back into it. showDialog also writes the id into ShadowActivity's private
 * lastShownDialogId, so getLastShownDialogId still reports it; HeartbeatTest waits on that value.
 */
package com.landevex;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's ShadowActivity builds managed dialogs through onCreateDialog(int) only; a device
 * calls onCreateDialog(int, Bundle), which the app overrides. This runs the framework's own code.
 */
@Implements(Activity.class)
public class ManagedDialogShadow extends ShadowActivity {
	/**
	 * Robolectric injects the activity this shadow belongs to.
	 */
	@RealObject
	private Activity realActivity;

	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		// The field is set by reflection because it is private to ShadowActivity. It is set before
		// the real call, so the id is recorded even if that call throws.
		ReflectionHelpers.setField(ShadowActivity.class, this, "lastShownDialogId", id);
		return reflector(ActivityReflector.class, realActivity).showDialog(id, args);
	}

	@Implementation
	protected void dismissDialog(int id) {
		reflector(ActivityReflector.class, realActivity).dismissDialog(id);
	}

	@Implementation
	protected void removeDialog(int id) {
		reflector(ActivityReflector.class, realActivity).removeDialog(id);
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);

		@Direct
		void removeDialog(int id);
	}
}
