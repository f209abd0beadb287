/*
 * Base of the Robolectric tests: registers the stand-in theme manager before each test and
 * records themes in it as the phone would.
 */
package com.valsaro.themechooser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;

import com.valsaro.themes.provider.Themes;
import com.valsaro.themes.provider.Themes.ThemeColumns;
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
		Robolectric.setupContentProvider(ThemeManagerStub.class, Themes.AUTHORITY);
	}

	protected void install(String pkg, String id, String name, boolean applied) {
		String image = Uri.fromFile(new File("stubs/images/grass.png").getAbsoluteFile()).toString();
		ContentValues values = new ContentValues();
		values.put(ThemeColumns.THEME_PACKAGE, pkg);
		values.put(ThemeColumns.THEME_ID, id);
		values.put(ThemeColumns.NAME, name);
		values.put(ThemeColumns.THUMBNAIL_URI, image);
		values.put(ThemeColumns.PREVIEW_URI, image);
		values.put(ThemeColumns.IS_APPLIED, applied ? 1 : 0);
		mApp.getContentResolver().insert(ThemeColumns.CONTENT_PLURAL_URI, values);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
