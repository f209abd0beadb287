/*
 * STAND-IN for the phone system's theme manager, a host program that is not part of this app. A
 * content provider at the Themes authority over an in-memory SQLite table with the ThemeColumns
 * columns: query lists the recorded themes, insert records an installed theme, and an update of a
 * theme's URI from Themes.getThemeUri applies that theme (marks it applied and every other not)
 * and notifies the observers of the theme list. It keeps no styles apart from themes, so a
 * style-only change applies the whole theme.
 */
package com.valsaro.themes.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.valsaro.themes.provider.Themes.ThemeColumns;

public class ThemeManagerStub extends ContentProvider {
	private static final String TABLE = "themes";

	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE " + TABLE + " (" + ThemeColumns._ID + " INTEGER PRIMARY KEY, "
				+ ThemeColumns.THEME_PACKAGE + " TEXT NOT NULL, " + ThemeColumns.THEME_ID + " TEXT, "
				+ ThemeColumns.NAME + " TEXT, " + ThemeColumns.THUMBNAIL_URI + " TEXT, "
				+ ThemeColumns.PREVIEW_URI + " TEXT, " + ThemeColumns.IS_APPLIED
				+ " INTEGER NOT NULL DEFAULT 0)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor cursor = mDb.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), ThemeColumns.CONTENT_PLURAL_URI);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mDb.insertOrThrow(TABLE, null, values);
		getContext().getContentResolver().notifyChange(ThemeColumns.CONTENT_PLURAL_URI, null);
		return ContentUris.withAppendedId(ThemeColumns.CONTENT_PLURAL_URI, id);
	}

	/**
	 * Applies the theme named by the URI's package and id; an unknown theme changes nothing.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		ContentValues notApplied = new ContentValues();
		notApplied.put(ThemeColumns.IS_APPLIED, 0);
		int count;
		mDb.beginTransaction();
		try {
			mDb.update(TABLE, notApplied, null, null);
			count = mDb.update(TABLE, values,
					ThemeColumns.THEME_PACKAGE + " = ? AND " + ThemeColumns.THEME_ID + " = ?",
					new String[] { uri.getQueryParameter(ThemeColumns.THEME_PACKAGE),
							uri.getQueryParameter(ThemeColumns.THEME_ID) });
			if (count > 0) {
				mDb.setTransactionSuccessful();
			}
		} finally {
			mDb.endTransaction();
		}
		if (count > 0) {
			getContext().getContentResolver().notifyChange(ThemeColumns.CONTENT_PLURAL_URI, null);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the theme manager keeps its themes");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
