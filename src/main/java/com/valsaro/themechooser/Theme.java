/*
 * Shows the installed themes in a grid backed by the theme provider and opens a preview when one
 * is tapped. Taps are refused with a toast until the persistent booted property reads "1". If the
 * property is not "1" at creation time, a handler sets it after a delay. ThemeChooserAdapter
 * inflates grid cells and caches their children in a ViewHolder tag. It binds either the built-in
 * system theme (empty package name) or a packaged theme with its thumbnail and local name. getItem
 * hands the tapped row to startPreviewActivity as a ThemeItem.
 */
package com.valsaro.themechooser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaro.themes.provider.ThemeItem;
import com.valsaro.themes.widget.ThemeAdapter;

public class Theme extends Activity {
    /**
     * Always returns true, so the system theme entry is listed both in this grid and in the
     * preview list.
     */
    public static boolean isShowingSystemTheme() {
        return true;
    }
	
    private GridView mGridView;
    
    private static final int AUTO_SET_BOOTED = 0;      
    /**
     * Delay in milliseconds (30 seconds) before the booted flag is forced to "1".
     */
    private static final int AUTO_SET_BOOTED_TIME = 30 * 1000;            

    public ThemeChooserAdapter mAdapter;
    
	/**
	 * Starts the activity handling the SET_THEME action. It passes the tapped theme's package
	 * name, which the preview uses to choose its first page, and the number of themes in the
	 * grid, including those scrolled off screen.
	 */
	private void startPreviewActivity(ThemeItem item) {
		
		final Intent intent = new Intent("com.valsaro.intent.action.SET_THEME");
		int sumItems = mGridView.getCount(); 
		intent.putExtra("sumItems", sumItems);	
		intent.putExtra("selectItemPkgName", item.getPackageName());
		startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mAdapter = new ThemeChooserAdapter(this);
		mGridView = (GridView) findViewById(R.id.gridview);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(mItemClick);

        // A missing property reads as "0", so without any receiver event the screen starts out as
        // not booted.
        final boolean isBootCompleted = "1".equals(SystemProperties.get("persist.sys.vanzo.booted", "0"));

        if (!isBootCompleted) {
            // Once the delay passes, the handler writes "1", so taps work after 30 seconds even if
            // no boot broadcast arrived.
            mHandler.sendEmptyMessageDelayed(Theme.AUTO_SET_BOOTED,Theme.AUTO_SET_BOOTED_TIME);
        }
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AUTO_SET_BOOTED:
				SystemProperties.set("persist.sys.vanzo.booted", "1");
				break;
			default:
				break;
			}
		}
	};
	
	private final AdapterView.OnItemClickListener mItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        // Re-read on every tap, because the receivers or the delayed message can change the
	        // property while this screen is open.
	        final boolean isBootCompleted = "1".equals(SystemProperties.get("persist.sys.vanzo.booted", "0"));

	        if (!isBootCompleted) {
	            Toast.makeText(Theme.this,
	                    Theme.this.getString(R.string.system_busy_exception),
	                    Toast.LENGTH_SHORT).show();
	        } else {
	            // getItemAtPosition goes through the adapter's getItem, which returns the
	            // ThemeItem for this row.
	            final ThemeItem item = (ThemeItem) parent.getItemAtPosition(position);
	            startPreviewActivity(item);
	        }
		}
	};

	/**
	 * Holds the three child views of a grid cell; newView builds it once and stores it as the
	 * cell's tag for bindView.
	 */
	public static class ViewHolder {

		/**
		 * Cache the image view to avoid invoking findViewById() for each item
		 * on bindView()
		 */
		public ImageView mThemeThumbnail;
		
		public ImageView mSelectedBar;

		/**
		 * Cache the text view to avoid invoking findViewById() for each item on
		 * bindView()
		 */
		public TextView mThemeName;

		public ViewHolder(View row) {
			mThemeThumbnail = (ImageView) row
					.findViewById(R.id.themethumbnail);
			mSelectedBar = (ImageView) row.findViewById(R.id.selectedBar);
			mThemeName = (TextView) row.findViewById(R.id.themeName);
		}
	}

	/**
	 * Extends ThemeAdapter, providing theme chooser specific view binding and
	 * new view inflation.
	 */
	public static class ThemeChooserAdapter extends ThemeAdapter {
		public ThemeChooserAdapter(Activity context) {
			super(context);
		}

        @Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final LayoutInflater inflater = LayoutInflater.from(context);
			// Inflated without attaching, since the grid adds the returned view itself.
			final View view = inflater.inflate(R.layout.gridview_item, parent, false);

			// Cache this View's children,avoid invoking findViewById() for each
			// item in bindView()
			final ViewHolder holder = new ViewHolder(view);
			view.setTag(holder);
			return view;
		}

        @Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Reads the item from the inherited mDAOItem field rather than from the cursor
			// argument.
			final ViewHolder holder = (ViewHolder) view.getTag();

			// An empty package name marks the built-in system theme, shown with a bundled drawable
			// and a fixed string.
			if (mDAOItem.getPackageName().equals("")) {
			    if (!isShowingSystemTheme()) {
			        view.setVisibility(View.GONE);
			    }
				holder.mThemeThumbnail.setImageResource(R.drawable.system);
				// Visibility is set in both directions because a reused cell keeps the selection
				// bar state of its previous item.
				if (mDAOItem.isApplied()) {
					holder.mSelectedBar.setVisibility(View.VISIBLE);
				} else {
					holder.mSelectedBar.setVisibility(View.GONE);
				}
				holder.mThemeName.setText(R.string.system_theme);
			} else {
				holder.mThemeThumbnail.setImageURI(mDAOItem.getThumbnailUri());
				if (mDAOItem.isApplied()) {
					holder.mSelectedBar.setVisibility(View.VISIBLE);
				} else {
					holder.mSelectedBar.setVisibility(View.GONE);
				}
				String id = mDAOItem.getThemeId();

				// A known built-in theme id yields its translated name; otherwise "" comes back
				// and the provider's name is used.
				String localName = ThemeUtil.getLocalThemeName(context, id);

				String name;
				if (localName.equals("")) {
					name = mDAOItem.getName();
				} else {
					name = localName;
				}

				holder.mThemeName.setText(name);
			}
		}

        @Override
		public Object getItem(int position) {
			// Returns the ThemeItem for the position, which the click listener casts and passes
			// on.
			return super.getDAOItem(position);
		}
	}

}
