/*
 * Carries an activity through a theme change. beginChange shows the apply dialog naming the theme;
 * the change ends when the theme manager reports that its themes changed (heard while the activity
 * is resumed) or when the configuration changes under it, and then the dialog goes and the
 * activity finishes.
 */
package com.valsaro.themechooser;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Handler;

import com.valsaro.themes.provider.Themes;

public class ChangeThemeHelper {
	private final Activity mActivity;
	private final int mDialogId;
	private ContentObserver mThemesObserver;
	private boolean mChanging;
	private String mThemeName;

	public ChangeThemeHelper(Activity activity, int dialogId) {
		mActivity = activity;
		mDialogId = dialogId;
	}

	public void dispatchOnCreate() {
		mThemesObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				if (mChanging) {
					finishChange();
				}
			}
		};
	}

	public void dispatchOnResume() {
		mActivity.getContentResolver().registerContentObserver(
				Themes.ThemeColumns.CONTENT_PLURAL_URI, true, mThemesObserver);
	}

	public void dispatchOnPause() {
		mActivity.getContentResolver().unregisterContentObserver(mThemesObserver);
	}

	/**
	 * Returns true when a change was in progress and the activity is finishing.
	 */
	public boolean dispatchOnConfigurationChanged(Configuration newConfig) {
		if (!mChanging) {
			return false;
		}
		finishChange();
		return true;
	}

	public Dialog dispatchOnCreateDialog(int id) {
		if (id != mDialogId) {
			return null;
		}
		ProgressDialog dialog = new ProgressDialog(mActivity);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		return dialog;
	}

	public void dispatchOnPrepareDialog(int id, Dialog dialog) {
		if (id == mDialogId) {
			((ProgressDialog) dialog).setMessage(
					mActivity.getString(R.string.applying_theme, mThemeName));
		}
	}

	public void beginChange(String name) {
		mChanging = true;
		mThemeName = name;
		mActivity.showDialog(mDialogId);
	}

	private void finishChange() {
		mChanging = false;
		mActivity.dismissDialog(mDialogId);
		mActivity.finish();
	}
}
