/*
 * The theme manager's contract: its authority, the columns of its themes table and the URIs that
 * name them. changeTheme and changeStyle ask the theme manager, through the ContentResolver, to
 * apply the theme at a URI from getThemeUri.
 */
package com.valsaro.themes.provider;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

public class Themes {
	public static final String AUTHORITY = "com.valsaro.themes";

	public static class ThemeColumns implements BaseColumns {
		public static final Uri CONTENT_PLURAL_URI = Uri.parse("content://" + AUTHORITY + "/themes");
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/theme");

		public static final String THEME_PACKAGE = "theme_package";
		public static final String THEME_ID = "theme_id";
		public static final String NAME = "name";
		public static final String THUMBNAIL_URI = "thumbnail_uri";
		public static final String PREVIEW_URI = "preview_uri";
		public static final String IS_APPLIED = "is_applied";
	}

	/**
	 * The package and id travel as query parameters, so the system theme's empty package is kept.
	 */
	public static Uri getThemeUri(Context context, String packageName, String themeId) {
		return ThemeColumns.CONTENT_URI.buildUpon()
				.appendQueryParameter(ThemeColumns.THEME_PACKAGE, packageName)
				.appendQueryParameter(ThemeColumns.THEME_ID, themeId).build();
	}

	public static void changeTheme(Context context, Uri themeUri) {
		apply(context, themeUri);
	}

	public static void changeStyle(Context context, Uri themeUri) {
		apply(context, themeUri.buildUpon().appendQueryParameter("style_only", "1").build());
	}

	private static void apply(Context context, Uri uri) {
		ContentValues values = new ContentValues();
		values.put(ThemeColumns.IS_APPLIED, 1);
		context.getContentResolver().update(uri, values, null, null);
	}
}
