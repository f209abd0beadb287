/*
 * A CursorAdapter over the theme manager's themes, in name order. One ThemeItem, mDAOItem, reads
 * the cursor's current row; the cursor follows the theme manager's changes, so the views rebind
 * when a theme is applied.
 */
package com.valsaro.themes.widget;

import android.app.Activity;
import android.widget.CursorAdapter;

import com.valsaro.themes.provider.ThemeItem;
import com.valsaro.themes.provider.Themes.ThemeColumns;

public abstract class ThemeAdapter extends CursorAdapter {
	protected final ThemeItem mDAOItem;

	public ThemeAdapter(Activity context) {
		super(context, context.managedQuery(ThemeColumns.CONTENT_PLURAL_URI, null, null, null,
				ThemeColumns.NAME), true);
		mDAOItem = new ThemeItem(getCursor());
	}

	public ThemeItem getDAOItem(int position) {
		getCursor().moveToPosition(position);
		return mDAOItem;
	}
}
