/*
 * Inflates the given row layout only when no row can be reused, and fills its two text views from
 * the LocalVcfFile at that position. The list passed in becomes the adapter's backing list.
 */
package com.melvolio.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melvolio.contact.R;
import com.melvolio.data.LocalVcfFile;

import java.util.ArrayList;

/**
 * Rows of the contact files lists: each shows the file's name and date.
 */
public class FileListAdapter extends ArrayAdapter<LocalVcfFile> {
    private final Activity activity;
    private final int layout;

    public FileListAdapter(Activity activity, int layout, ArrayList<LocalVcfFile> files) {
        super(activity, layout, files);
        this.activity = activity;
        this.layout = layout;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View row = convertView;
        // A recycled row keeps its views and only gets new text.
        if (row == null) {
            // attachToRoot is false because ListView attaches the row itself; passing parent makes
            // the row's layout params apply.
            row = activity.getLayoutInflater().inflate(layout, parent, false);
        }
        LocalVcfFile item = getItem(position);
        ((TextView) row.findViewById(R.id.txtFileName)).setText(item.getFileName());
        ((TextView) row.findViewById(R.id.txtFileDate)).setText(item.getFileDate());
        return row;
    }
}
