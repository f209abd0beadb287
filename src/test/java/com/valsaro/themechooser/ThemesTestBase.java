/*
 * Base of the Robolectric tests: registers the stand-in theme manager before each test and
 * records themes in it as the phone would.
 */
package com.valsaro.themechooser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.valsaro.themes.provider.Themes;
import com.valsaro.themes.stub.StartApp;
import com.valsaro.themes.stub.ThemeManagerStub;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public abstract class ThemesTestBase {
	protected Application mApp;

	@Before
	public void setUpThemeManager() {
		mApp = RuntimeEnvironment.getApplication();
		// A provider is registered before every test, its onCreate making a new, empty in-memory
		// table, so each test sees only the themes it records.
		Robolectric.setupContentProvider(ThemeManagerStub.class, Themes.AUTHORITY);
	}

	protected void install(String pkg, String id, String name, boolean applied) {
		// Every theme shares one image, given as an absolute file URI, as thumbnail and preview.
		String image = Uri.fromFile(new File("stubs/images/grass.png").getAbsoluteFile()).toString();
		StartApp.record(mApp.getContentResolver(), pkg, id, name, image, applied);
	}

	protected static void idle() {
		// Runs all work posted to the main looper without moving its clock; delayed work needs
		// idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
