/*
 * The grid, the booted property and its receivers, and ThemeUtil (jobs 1-6 and 14).
 */
package com.valsaro.themechooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemProperties;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ThemeTest extends ThemesTestBase {
	/**
	 * Property whose value the grid's tap checks; each test sets it or leaves it unset.
	 */
	private static final String BOOTED = "persist.sys.vanzo.booted";

	private GridView openGrid() {
		install("", "system", "System", false);
		install("com.example.theme.ocean", "Ocean", "Ocean Blue", false);
		// Grass starts applied, so its cell alone shows the selected bar.
		install("com.valsaro.theme.grass", "Grass", "grass", true);
		Theme theme = Robolectric.buildActivity(Theme.class).setup().get();
		idle();
		return theme.findViewById(R.id.gridview);
	}

	/** The cells in name order, each "name" or "name*" where its selected bar shows. */
	static String cells(GridView grid) {
		StringBuilder cells = new StringBuilder();
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			cells.append(((TextView) cell.findViewById(R.id.themeName)).getText());
			if (cell.findViewById(R.id.selectedBar).getVisibility() == View.VISIBLE) {
				cells.append('*');
			}
			cells.append(i + 1 < grid.getChildCount() ? ", " : "");
		}
		return cells.toString();
	}

	private void tapFirstCell(GridView grid) {
		// Position 0 is the first cell in name order, which is Ocean Blue.
		grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
	}

	@Test
	public void gridShowsEachThemeNamedAndMarksTheAppliedOne() {
		// The binary name sort puts upper case before lower case: "Ocean Blue" < "System" <
		// "grass".
		assertEquals("Ocean Blue, System theme, Grass*", cells(openGrid()));
	}

	@Test
	public void tapWhenBootedStartsThePreviewOfThatTheme() {
		SystemProperties.set(BOOTED, "1");
		GridView grid = openGrid();
		tapFirstCell(grid);

		Intent intent = shadowOf(mApp).getNextStartedActivity();
		assertEquals("com.example.theme.ocean", intent.getStringExtra("selectItemPkgName"));
		// The count is of all three themes, not of the tapped position.
		assertEquals(3, intent.getIntExtra("sumItems", 0));
		ResolveInfo target = mApp.getPackageManager().resolveActivity(intent, 0);
		assertEquals(ThemePreview.class.getName(), target.activityInfo.name);
	}

	@Test
	public void tapCountsEveryThemeAlsoWhenTheyOverflowTheScreen() {
		SystemProperties.set(BOOTED, "1");
		// Thirty more themes make 33 in all.
		for (int i = 10; i < 40; i++) {
			install("com.example.theme.t" + i, "T" + i, "Theme " + i, false);
		}
		GridView grid = openGrid();
		// The grid lays out fewer cells than themes, yet the count sent below is still 33, so it
		// must come from the cursor.
		assertTrue(grid.getChildCount() < 33);
		tapFirstCell(grid);
		assertEquals(33, shadowOf(mApp).getNextStartedActivity().getIntExtra("sumItems", 0));
	}

	@Test
	public void tapBeforeBootOnlyToasts() {
		// BOOTED is unset here, so a tap only toasts the busy message and starts nothing.
		tapFirstCell(openGrid());
		assertEquals(mApp.getString(R.string.system_busy_exception), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(mApp).getNextStartedActivity());
	}

	@Test
	public void gridSetsBootedThirtySecondsAfterCreation() {
		openGrid();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		// Until 30 seconds have passed the property is unset and reads as the default "0".
		assertEquals("0", SystemProperties.get(BOOTED, "0"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("1", SystemProperties.get(BOOTED));
	}

	@Test
	public void bootAndShutdownBroadcastsSetTheProperty() {
		// Boot completion sets the property to "1" and shutdown sets it back to "0".
		mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals("1", SystemProperties.get(BOOTED));
		mApp.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
		idle();
		assertEquals("0", SystemProperties.get(BOOTED));
	}

	@Test
	public void themeUtilLooksUpPackagesAndThemeNames() {
		String self = mApp.getPackageName();
		assertEquals("1.0", ThemeUtil.getVersion(mApp, self));
		assertEquals("Themes", ThemeUtil.getProgramNameByPackageName(mApp, self));
		// An unknown package gives an empty version and name, and an unknown or null theme id an
		// empty local name.
		assertEquals("", ThemeUtil.getVersion(mApp, "com.example.absent"));
		assertEquals("", ThemeUtil.getProgramNameByPackageName(mApp, "com.example.absent"));
		assertEquals("Star Trek", ThemeUtil.getLocalThemeName(mApp, "Stars"));
		assertEquals("", ThemeUtil.getLocalThemeName(mApp, "Ocean"));
		assertEquals("", ThemeUtil.getLocalThemeName(mApp, null));
	}
}
