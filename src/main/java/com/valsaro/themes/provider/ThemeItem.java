/*
 * One theme row of the theme manager, read from the current row of the cursor it was made for;
 * moving that cursor moves the item.
 */
package com.valsaro.themes.provider;

import android.database.Cursor;
import android.net.Uri;

import com.valsaro.themes.provider.Themes.ThemeColumns;

public class ThemeItem {
	private final Cursor mCursor;

	public ThemeItem(Cursor cursor) {
		mCursor = cursor;
	}

	private String get(String column) {
		return mCursor.getString(mCursor.getColumnIndexOrThrow(column));
	}

	public String getPackageName() {
		return get(ThemeColumns.THEME_PACKAGE);
	}

	public String getThemeId() {
		return get(ThemeColumns.THEME_ID);
	}

	public String getName() {
		return get(ThemeColumns.NAME);
	}

	public Uri getThumbnailUri() {
		return Uri.parse(get(ThemeColumns.THUMBNAIL_URI));
	}

	public boolean isApplied() {
		return mCursor.getInt(mCursor.getColumnIndexOrThrow(ThemeColumns.IS_APPLIED)) != 0;
	}
}
