/*
 * The start: does the phone's part under Robolectric, the host here. It registers the stand-in
 * theme manager, records the themes of stubs/themes.txt, opens the app's MAIN/LAUNCHER activity
 * and prints what its grid shows: each cell's name and whether its selected bar is visible.
 * Run it with `mvn -B -q test -Dtest=StartApp`; it is not part of the test run.
 */
package com.valsaro.themes.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsaro.themes.provider.Themes;
import com.valsaro.themes.provider.Themes.ThemeColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
	/**
	 * Records an installed theme in the theme manager, as the phone does; the image serves as
	 * thumbnail and preview.
	 */
	public static void record(ContentResolver resolver, String pkg, String id, String name,
			String image, boolean applied) {
		ContentValues values = new ContentValues();
		values.put(ThemeColumns.THEME_PACKAGE, pkg);
		values.put(ThemeColumns.THEME_ID, id);
		values.put(ThemeColumns.NAME, name);
		values.put(ThemeColumns.THUMBNAIL_URI, image);
		values.put(ThemeColumns.PREVIEW_URI, image);
		values.put(ThemeColumns.IS_APPLIED, applied ? 1 : 0);
		resolver.insert(ThemeColumns.CONTENT_PLURAL_URI, values);
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(ThemeManagerStub.class, Themes.AUTHORITY);
		for (String line : Files.readAllLines(Paths.get("stubs/themes.txt"))) {
			if (line.startsWith("#")) {
				continue;
			}
			String[] field = line.split("\\|", -1);
			String image = field[3].isEmpty() ? ""
					: Uri.fromFile(new File("stubs/images", field[3]).getAbsoluteFile()).toString();
			record(app.getContentResolver(), field[0], field[1], field[2], image, field[4].equals("1"));
		}

		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		String launcher = app.getPackageManager().resolveActivity(main, 0).activityInfo.name;
		Activity activity = Robolectric.buildActivity(
				Class.forName(launcher).asSubclass(Activity.class), main).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		ViewGroup grid = activity.findViewById(com.valsaro.themechooser.R.id.gridview);
		System.out.println(launcher + " shows " + grid.getChildCount() + " themes:");
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			TextView name = cell.findViewById(com.valsaro.themechooser.R.id.themeName);
			boolean selected = cell.findViewById(com.valsaro.themechooser.R.id.selectedBar)
					.getVisibility() == View.VISIBLE;
			System.out.println("  " + name.getText() + (selected ? "  [applied: selected bar shown]" : ""));
		}
	}
}
