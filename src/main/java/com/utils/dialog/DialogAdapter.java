/*
 * Backs a list of three fixed rows whose positions stand for the actions: 0 send, 1 import, 2
 * delete. getItemId returns that same position. The loading flag is final, so showing send enabled
 * after counting ends needs a new adapter.
 */
package com.utils.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvolio.contact.R;

/**
 * The menu of the contact file bottom sheet: send, import and delete, in that order. While the
 * file's contacts are still being counted (loading), send is shown disabled; it stays clickable
 * so the sheet can ask the user to wait.
 */
public class DialogAdapter extends BaseAdapter {
	private static final int[] ITEMS = { R.string.send_string,
			R.string.import_string, R.string.delete_string };

	private final Activity activity;
	private final boolean loading;

	public DialogAdapter(Activity activity, boolean loading) {
		this.activity = activity;
		this.loading = loading;
	}

	@Override
	public int getCount() {
		return ITEMS.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the resolved text, not the resource id held in ITEMS.
		return activity.getString(ITEMS[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = activity.getLayoutInflater().inflate(
					R.layout.dialog_menu_item, parent, false);
		}
		TextView tvMenu = row.findViewById(R.id.tvMenu);
		tvMenu.setText(ITEMS[position]);
		// Only row 0 is greyed out, and only while loading. The enabled state is set on every call
		// because a recycled view can come back for another position.
		tvMenu.setEnabled(!(loading && position == 0));
		return row;
	}
}
