/*
 * The preview opened as Theme opens it: pages, bars, back, the error dialogs, the exit animation,
 * applying a theme and configuration changes (jobs 7-13).
 */
package com.valsaro.themechooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Each test opens ThemePreview on an intent carrying the theme count and the tapped package, then
 * drives it through clicks, swipes and looper idling; mController is kept so configuration changes
 * reach the same activity.
 */
public class ThemePreviewTest extends ThemesTestBase {
	private ActivityController<ThemePreview> mController;
	private ThemePreview mPreview;
	private ScrollLayout mScroll;

	/** Records five themes; their pages in name order: system, Grass, Ocean, Pink, Violet. */
	@Before
	public void setUpThemes() {
		// The recording order differs from the name order, so the page order can only come from
		// the sort on the name column; Violet starts applied, so an applied theme's mark must move
		// off it.
		install("com.example.violet", "Violet", "e violet", true);
		install("com.valsaro.theme.pink", "Pink", "d pink", false);
		install("", "system", "a system", false);
		install("com.example.ocean", "Ocean", "c ocean", false);
		install("com.valsaro.theme.grass", "Grass", "b grass", false);
	}

	private void open(String tappedPkg) {
		// sumItems is 5 to match the five recorded themes, and selectItemPkgName picks the first
		// page; the empty string picks the system theme's page.
		Intent intent = new Intent("com.valsaro.intent.action.SET_THEME")
				.putExtra("sumItems", 5).putExtra("selectItemPkgName", tappedPkg);
		mController = Robolectric.buildActivity(ThemePreview.class, intent).setup();
		mPreview = mController.get();
		// Idling lets the posted page loads and layout run before any assertion reads the pages.
		idle();
		mScroll = mPreview.findViewById(R.id.scroll);
	}

	/** Which pages hold an image, as "01110". */
	private String loaded() {
		StringBuilder pages = new StringBuilder();
		for (int i = 0; i < mScroll.getChildCount(); i++) {
			// Each page's ImageView is checked for a drawable, so an unloaded page reads '0'.
			pages.append(((ImageView) mScroll.getChildAt(i)).getDrawable() == null ? '0' : '1');
		}
		return pages.toString();
	}

	private void tapPage() {
		mScroll.getChildAt(0).performClick();
	}

	/** Lets a pending tap outlast the double-tap window and be handled. */
	private static void afterTaps() throws InterruptedException {
		Thread.sleep(600);
		idle();
	}

	private GridView openGrid() {
		// A Theme activity runs beside the preview, so its grid cursor follows the theme manager's
		// changes and shows which theme ends up applied.
		GridView grid = Robolectric.buildActivity(Theme.class).setup().get().findViewById(R.id.gridview);
		idle();
		return grid;
	}

	private void applyOnScreenTheme(String expectedMessage) {
		mPreview.findViewById(R.id.apply_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The click has started the change, so the progress dialog shows at once with the theme's
		// name.
		assertTrue(dialog.isShowing());
		assertEquals(expectedMessage, shadowOf((ProgressDialog) dialog).getMessage().toString());
		// Idling delivers the theme manager's change notice, which ends the change: the dialog is
		// dismissed and the preview finishes.
		idle();
		assertFalse(dialog.isShowing());
		assertTrue(mPreview.isFinishing());
	}

	@Test
	public void opensOnTheTappedThemeAndLoadsPagesAsTheUserSwipes() {
		open("com.example.ocean");
		// Ocean is page 2, so it and its neighbours, pages 1 and 3, are loaded while pages 0 and 4
		// are not.
		assertEquals("01110", loaded());
		assertEquals(2 * mScroll.getWidth(), mScroll.getScrollX());
		// A 200 px drag in 50 ms is a fling to the left, turning to page 3, so its neighbour, page
		// 4, loads too.
		ScrollLayoutTest.swipe(mScroll, 250, 50, 50);
		assertEquals("01111", loaded());
	}

	@Test
	public void opensOnTheFirstThemeWhenTheTappedOneIsAbsent() {
		open("com.example.absent");
		// An absent package falls back to page 0, so only it and page 1 load.
		assertEquals("11000", loaded());
		assertEquals(0, mScroll.getScrollX());
	}

	@Test
	public void singleTapTogglesTheBarsAndDoubleTapDoesNothing() throws InterruptedException {
		open("");
		View applyButton = mPreview.findViewById(R.id.apply_btn);
		tapPage();
		afterTaps();
		assertEquals(View.GONE, applyButton.getVisibility());
		tapPage();
		afterTaps();
		assertEquals(View.VISIBLE, applyButton.getVisibility());
		// Two taps within the double-tap window count as a double tap, which leaves the bars as
		// they are.
		tapPage();
		tapPage();
		afterTaps();
		assertEquals(View.VISIBLE, applyButton.getVisibility());
	}

	@Test
	public void applyAppliesTheThemeOnScreenAndTheGridMarksIt() {
		open("com.example.ocean");
		GridView grid = openGrid();
		// A quick drag to the right turns from Ocean, page 2, to Grass, page 1.
		ScrollLayoutTest.swipe(mScroll, 50, 250, 50);
		applyOnScreenTheme("Applying theme Grass…");
		// Grass now carries the mark and Violet has lost it.
		assertEquals("System theme, Grass*, c ocean, Pink, e violet", ThemeTest.cells(grid));
	}

	@Test
	public void applyWorksForTheSystemTheme() {
		open("");
		GridView grid = openGrid();
		// The system theme's empty package still reaches the theme manager as a query parameter,
		// so its row is matched and marked.
		applyOnScreenTheme("Applying theme System theme…");
		assertEquals("System theme*, Grass, c ocean, Pink, e violet", ThemeTest.cells(grid));
	}

	@Test
	public void backButtonAndHomeCloseThePreview() {
		open("");
		mPreview.findViewById(R.id.back_btn).performClick();
		assertTrue(mPreview.isFinishing());
		open("");
		shadowOf(mPreview).clickMenuItem(android.R.id.home);
		assertTrue(mPreview.isFinishing());
	}

	@Test
	public void configurationChangeKeepsThePageUnlessAChangeIsUnderWay() {
		open("com.example.ocean");
		Configuration config = new Configuration(mPreview.getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// With no change under way, the activity is not finished, and the scroll is put back on
		// Ocean's page.
		mController.configurationChange(config);
		idle();
		assertFalse(mPreview.isFinishing());
		assertEquals(2 * mScroll.getWidth(), mScroll.getScrollX());

		// The apply click starts a change, and the change notice waits for the looper, so the next
		// configuration change arrives first and finishes the preview.
		mPreview.findViewById(R.id.apply_btn).performClick();
		assertFalse(mPreview.isFinishing());
		config.orientation = Configuration.ORIENTATION_PORTRAIT;
		mController.configurationChange(config);
		assertTrue(mPreview.isFinishing());
	}

	@Test
	public void themeManagerChangesCloseThePreviewOnlyDuringAChange() {
		open("");
		// Recording a theme notifies the theme list, but with no change under way the preview
		// stays open.
		install("com.example.new", "New", "f new", false);
		idle();
		assertFalse(mPreview.isFinishing());
	}

	@Test
	public void errorDialogsBuildWithTitleMessageAndButtons() {
		open("");
		// Dialog 1 is built with a title, a message and two buttons; dialog 2 has a message and
		// one button.
		mPreview.showDialog(1);
		AlertDialog density = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(mPreview.getString(R.string.dialog_theme_error_title), shadowOf(density).getTitle());
		assertEquals(mPreview.getString(R.string.dialog_missing_host_density_msg), shadowOf(density).getMessage());
		assertEquals("Apply anyway", density.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		assertEquals("Cancel", density.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		mPreview.showDialog(2);
		AlertDialog scope = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(mPreview.getString(R.string.dialog_missing_theme_package_scope_msg), shadowOf(scope).getMessage());
		assertEquals("OK", scope.getButton(DialogInterface.BUTTON_POSITIVE).getText());
	}

	@Test
	public void exitAnimationFinishesWhenItEnds() {
		open("");
		mPreview.exitAnimation();
		assertFalse(mPreview.isFinishing());
		// Finishing waits for the animation to end, which the one-second advance of the main
		// looper's clock allows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(mPreview.isFinishing());
	}
}
