/*
 * Shows full-screen previews of all themes as swipeable pages and applies the chosen one.
 * initialization reads the tapped package from the intent and loads the name-sorted theme list. It
 * adds one empty ImageView per theme to the ScrollLayout and opens on the tapped theme. Preview
 * images load lazily for the current page and its neighbours, and the page index kept in mLastIdx
 * marks the theme on screen. A single tap on a preview slides the title and apply bar away or
 * back. The apply button resolves the theme URI and starts the change through ChangeThemeHelper.
 * Lifecycle and dialog callbacks are forwarded to the same helper.
 */
package com.valsaro.themechooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valsaro.themes.provider.Themes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class ThemePreview extends Activity implements View.OnClickListener {
	private static final String TAG = ThemePreview.class.getSimpleName();

	/**
	 * Receives this activity's create, resume, pause, configuration and dialog calls, and is told
	 * when a theme change begins.
	 */
	private final ChangeThemeHelper mChangeHelper = new ChangeThemeHelper(this, DIALOG_APPLY);

	/**
	 * onCreateDialog builds only the two error dialogs; DIALOG_APPLY and any other id fall through
	 * to the helper.
	 */
	private static final int DIALOG_APPLY = 0;
	private static final int DIALOG_MISSING_HOST_DENSITY = 1;
	private static final int DIALOG_MISSING_THEME_PACKAGE_SCOPE = 2;

	private Button mBackBtn;
	private Button mApplyBtn;
	private Button mApplyBut;
	private static final int GET_CODE = 0;

	private RelativeLayout mApplyLayout;
	private RelativeLayout mGlanceOverTitle;
	private FrameLayout mPreviewLayout;
	private ScrollLayout mScroll;
	private ArrayList<HashMap<String, Object>> mPreviewListItems;
	
	/**
	 * Window in milliseconds within which a second tap counts as a double click.
	 */
	private final static int DOUBLE_CLICK_TIME = 350;
	
	private static final int MENU_APPLY = Menu.FIRST;
	private static final int MENU_UNINSTALL = Menu.FIRST + 1;
	private static final int MENU_ABOUT = Menu.FIRST + 2;

	private final int ANIM_DURATION = 500;

	/**
	 * True while the title and apply bar are on screen; each single tap flips it.
	 */
	private boolean mShowGlanceOver = true;
	
	private final int MSG_SINGLECLICK = 1;
	private final int MSG_DOUBLECLICK = 2;
	
	/**
	 * True when no first tap is pending; shared by every preview image and by the timer threads,
	 * so it is read and reset atomically.
	 */
	private final AtomicBoolean mWaitDouble = new AtomicBoolean(true);
	
	/**
	 * Index of the page last treated as current, or -1 before the first load; apply and
	 * getThemeName use it as the theme on screen.
	 */
	private int mLastIdx = -1;
	
	/**
	 * Click handling is posted here so that it runs on the main thread rather than on the tap
	 * timer thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SINGLECLICK:
				singleClick();
				break;
			case MSG_DOUBLECLICK:
				doubleClick();
				break;
			default:
				break;
			}
		}
	};

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.preview);

		overridePendingTransition(R.anim.push_in, R.anim.push_out);

		initialization();
		
		mChangeHelper.dispatchOnCreate();
	}

	/**
	 * The order matters: retrieveThemes fills the list, initScroll needs that list to add one
	 * image per theme, and genPagesDelayed needs those images before loading pictures into them.
	 */
	public void initialization() {
		mPreviewListItems = new ArrayList<HashMap<String, Object>>();

		Intent intent = getIntent();

		int sumItems = intent.getIntExtra("sumItems", 0);
		String selectItemPkgName = intent.getStringExtra("selectItemPkgName");

		// Position of the tapped theme in the sorted list, or 0 if its package is not found.
		int i = retrieveThemes(selectItemPkgName);

		mBackBtn = (Button) findViewById(R.id.back_btn);
		mApplyBtn = (Button) findViewById(R.id.apply_btn);
		mApplyLayout = (RelativeLayout) findViewById(R.id.apply);
		mGlanceOverTitle = (RelativeLayout) findViewById(R.id.glanceover_title);
		mScroll = (ScrollLayout) findViewById(R.id.scroll);
		mPreviewLayout = (FrameLayout) findViewById(R.id.preview_layout);

		mBackBtn.setOnClickListener(this);
		mApplyBtn.setOnClickListener(this);

		mApplyLayout.setOnClickListener(this);
		mGlanceOverTitle.setOnClickListener(this);
		
		initScroll();
		genPagesDelayed(i);

		// Jumps straight to the tapped theme; the listener set next loads neighbouring pages as
		// the user swipes.
		mScroll.setToScreen(i);
		mScroll.setPageListener(new PageListener());
	}

	/**
	 * The first call loads idx-1, idx and idx+1; later calls load one page in the direction of
	 * travel. For example, opening on 3 loads 2, 3 and 4; swiping to 4 then loads only 5, and
	 * swiping back to 3 reloads 2.
	 */
	private void genPagesDelayed(int idx) {
		if (mLastIdx != idx) {
			if (mLastIdx == -1) {
				genPage(idx - 1);
				genPage(idx);
				genPage(idx + 1);
			} else {
				if (idx > mLastIdx) {
					genPage(idx + 1);
				} else {
					genPage(idx - 1);
				}
			}
			mLastIdx = idx;
		}
	}
	
	private void genPage(int idx) {
		// Neighbours outside the list, such as -1 on the first page or size on the last, are
		// skipped silently.
		if (idx < 0 || idx >= mPreviewListItems.size()) {
			return;
		}
		
		HashMap<String, Object> map = mPreviewListItems.get(idx);
		// Child idx matches list entry idx because initScroll adds the images in list order.
		if (map.get("itemPkgName").equals("")) {
			((ImageView) mScroll.getChildAt(idx))
					.setImageResource(R.drawable.systempreview);

		} else {
			Uri previewUri = (Uri) map.get("itemImgId");
			((ImageView) mScroll.getChildAt(idx)).setImageURI(previewUri);

		}
	}

	public void initScroll() {
		// Images start empty; genPage fills them later, so only pages near the current one decode
		// a preview.
		for (int i = 0; i < mPreviewListItems.size(); i++) {
			ImageView scrollImg = new ImageView(this);

			mScroll.addView(scrollImg);
			scrollImg.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// A first tap clears the flag and starts a timer thread. A second tap within
					// DOUBLE_CLICK_TIME sets the flag back and posts a double click, so the
					// sleeping thread finds it true and posts nothing.
					if (mWaitDouble.get()) {
						mWaitDouble.set(false);

						Thread thread = new Thread() {
							@Override
							public void run() {
								try {
									// If no second tap came during the sleep, the flag is still
									// false; it is reset and a single click is posted.
									sleep(DOUBLE_CLICK_TIME);
									if (mWaitDouble.compareAndSet(false, true)) {

										Message message = new Message();
										message.what = MSG_SINGLECLICK;
										mHandler.sendMessage(message);
									}
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						};
						thread.start();
					} else {
						mWaitDouble.set(true);//reset ,otherwise ,only one click listener
						Message message = new Message();
						message.what = MSG_DOUBLECLICK;
						mHandler.sendMessage(message);
					}

				}
			});
		}
	}
	
	private void singleClick() {
		// mShowGlanceOver true means the bars are visible, so a tap hides them; otherwise it
		// brings them back.
		if (mShowGlanceOver) {
			showGlanceover();
		} else {
			showApply();
		}
	}
	
	private void doubleClick() {
		// Do nothing 
	}
	
	public void showGlanceover() {
		// Slides the apply bar down by its own height and the title up by its own height.
		// fillAfter keeps both off screen when the animation ends.
		Animation applyAnimation = new TranslateAnimation(0, 0, 0,
				mApplyLayout.getHeight());
		applyAnimation.setDuration(ANIM_DURATION);
		applyAnimation.setFillAfter(true);
		mApplyLayout.startAnimation(applyAnimation);

		Animation titleAnimation = new TranslateAnimation(0, 0, 0,
				-mGlanceOverTitle.getHeight());
		titleAnimation.setDuration(ANIM_DURATION);
		titleAnimation.setFillAfter(true);
		mGlanceOverTitle.startAnimation(titleAnimation);

		// Hidden as well, because a view animation moves only the drawing and the button would
		// otherwise still take taps at its old place.
		mApplyBtn.setVisibility(View.GONE);
		mShowGlanceOver = false;
	}

	public void showApply() {
		// Reverses showGlanceover, starting both bars at their off-screen offsets and sliding them
		// back to zero.
		Animation applyAnimation = new TranslateAnimation(0, 0,
				mApplyLayout.getHeight(), 0);
		applyAnimation.setDuration(ANIM_DURATION);
		applyAnimation.setFillAfter(true);
		mApplyLayout.startAnimation(applyAnimation);

		Animation titleAnimation = new TranslateAnimation(0, 0,
				-mGlanceOverTitle.getHeight(), 0);
		titleAnimation.setDuration(ANIM_DURATION);
		titleAnimation.setFillAfter(true);
		mGlanceOverTitle.startAnimation(titleAnimation);

		mApplyBtn.setVisibility(View.VISIBLE);
		mShowGlanceOver = true;
	}

	// plays the exit animation, then finishes the activity
	public void exitAnimation() {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.exit_anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				ThemePreview.this.finish();
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
		// Holds the last frame of the exit animation until finish takes effect.
		anim.setFillAfter(true);
		mPreviewLayout.startAnimation(anim);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	class PageListener implements ScrollLayout.PageListener {

		/**
		 * Called by ScrollLayout on each page change; this keeps mLastIdx equal to the page on
		 * screen.
		 */
		public void page(int page) {
			genPagesDelayed(page);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.apply_btn:
			// Skips the apply when no valid page has been recorded yet.
			if (mLastIdx >= 0 && mLastIdx < mPreviewListItems.size()) {
				HashMap<String, Object> map = mPreviewListItems.get(mLastIdx);
				String pkgName = (String) map.get("itemPkgName");
				setTheme(pkgName);
			}
			break;

		}
	}

	private static class ViewHolder {

		public ImageView preview;

		public ViewHolder(View row) {
			preview = (ImageView) row.findViewById(R.id.theme_preview);
		}
	}
	
	@Override
	 public void onConfigurationChanged(Configuration newConfig) {
	     super.onConfigurationChanged(newConfig);
	     // The helper reports whether it is finishing the activity, in which case no state is
	     // carried over.
	     boolean finishing = mChangeHelper.dispatchOnConfigurationChanged(newConfig);
	     if (!finishing) {
	         // persist our state across configuration change
	         Bundle state = new Bundle();
	         onSaveInstanceState(state);
	         onRestoreInstanceState(state);
	     }
	 }
	
	@Override
	protected void onResume() {
		// The helper is notified before the framework's own lifecycle call, here and in onPause.
		mChangeHelper.dispatchOnResume();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		mChangeHelper.dispatchOnPause();
		super.onPause();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder;
		switch (id) {
		case DIALOG_MISSING_HOST_DENSITY:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dialog_theme_error_title);
			builder.setMessage(R.string.dialog_missing_host_density_msg);
			builder.setPositiveButton(R.string.dialog_apply_anyway_btn, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface d, int which) {
				}
			});
			builder.setNegativeButton(R.string.dialog_bummer_btn, null);
			dialog = builder.create();
			break;
		case DIALOG_MISSING_THEME_PACKAGE_SCOPE:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dialog_theme_error_title);
			builder.setMessage(R.string.dialog_missing_theme_package_scope_msg);
			builder.setPositiveButton(android.R.string.ok, null);
			dialog = builder.create();
			break;
		default:
			dialog = mChangeHelper.dispatchOnCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	 protected void onPrepareDialog(int id, Dialog dialog) {
		mChangeHelper.dispatchOnPrepareDialog(id, dialog);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			break;
		}

		// Returns true for every item, so items other than home are also reported as handled.
		return true;
	}
	
	private String getThemeName() {
		
		// Returns "" when mLastIdx is out of range; for the system theme (empty package) it
		// returns the translated system-theme string.
		String name = "";
		
		if(mLastIdx>=0 && mLastIdx<mPreviewListItems.size()){
			HashMap<String, Object> map = mPreviewListItems.get(mLastIdx);
			if(map.get("itemPkgName").equals("")){
				name = getResources().getString(R.string.system_theme);
			}else{
				name = (String) map.get("itemName");
			}
		}
		return name;
		
	}

	// add list items
	private int retrieveThemes(String currPkgName) {
		// j counts only the rows actually added, so a skipped system row does not shift later
		// indices. For example, with rows A, system (skipped), B and B selected, B is returned as
		// 1.
		int j = 0;
		int ret = 0;
		
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(Themes.ThemeColumns.CONTENT_PLURAL_URI, null,
				null, null, "name");
		cursor.moveToPosition(-1);
		while (cursor != null && cursor.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			String themePackage = cursor.getString(cursor.getColumnIndex("theme_package"));
			if (themePackage.equals("") && !Theme.isShowingSystemTheme()) {
				continue;
			}
			
			// ret stays 0 when no row matches, which includes a null currPkgName.
			if (themePackage.equals(currPkgName)) {
				ret = j;
			}
			
			String id = cursor.getString(cursor.getColumnIndex("theme_id"));
			
			String localName = ThemeUtil.getLocalThemeName(this, id);
			String name;
			if (localName.equals("")) {
				name = cursor.getString(cursor.getColumnIndex("name"));
			} else {
				name = localName;
			}
			
			String imgUriString = cursor.getString(cursor.getColumnIndex("preview_uri"));

			Uri uri = Uri.parse(imgUriString);

			// Each map holds the preview image URI, the package name ("" for the system theme) and
			// the display name under the keys genPage, onClick and getThemeName read.
			map.put("itemImgId", uri);
			map.put("itemPkgName", themePackage);
			map.put("itemName", name);

			mPreviewListItems.add(map);

			j = j + 1;
		}

		cursor.close();
		
		return ret;
	}

	public void setTheme(String pkgName) {
		// A null package name does nothing at all.
		if (pkgName != null) {
			Uri uri = null;

			// Maps this package to "" so that it matches the system theme row, whose theme_package
			// is empty.
			if (pkgName.equals("com.android.systemui")) {
				pkgName = "";
			}

			// check available
			ContentResolver cr = getContentResolver();
			Cursor cursor = cr.query(Themes.ThemeColumns.CONTENT_PLURAL_URI,
					null, null, null, "name");

			cursor.moveToPosition(-1);
			// Scans for the first row with this package; if none matches, uri stays null and is
			// passed on as is.
			while (cursor != null && cursor.moveToNext()) {
				String pkg = cursor.getString(cursor
						.getColumnIndex("theme_package"));
				if (pkg.equals(pkgName)) {
					String id = cursor.getString(cursor
							.getColumnIndex("theme_id"));
					uri = Themes.getThemeUri(this, pkg, id);
					break;
				}
			}
			
			String appName = getThemeName();
			
			// Hands the helper the name of the theme on screen before the change is requested.
			mChangeHelper.beginChange(appName);

			// The config_change_style_only resource chooses between a style-only change and a full
			// theme change.
			if (getResources().getBoolean(R.bool.config_change_style_only)) {
				Themes.changeStyle(this, uri);
			} else {
				Themes.changeTheme(this, uri);
			}

			cursor.close();
		}
	}
}
