/*
 * Builds the PDF list once per view creation. getPdfFiles scans the folder, sorts the files by
 * modification time and wraps each in a LocalVcfFile row model, which FileListAdapter shows as a
 * name and a date. The status text depends only on whether the list is empty, and the click
 * listener reads the same list the adapter holds.
 */
package com.melvolio.activities;

import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melvolio.adapters.FileListAdapter;
import com.melvolio.contact.R;
import com.melvolio.data.LocalVcfFile;
import com.utils.Constants;
import com.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The PDF tab of the contact files screen: lists the PDFs of the app's "PDF files" folder, newest
 * first. Tapping a row opens the file in a PDF viewer.
 */
public class LocalFilesPdfFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same views as the VCF tab: a status line above the file list.
        View view = inflater.inflate(R.layout.layout_localfiles_vcf_fragment, container, false);
        ListView fileList = view.findViewById(R.id.localFilesListview);
        TextView txtStatus = view.findViewById(R.id.txtStatus);

        // The folder is scanned only when the view is created; files added later appear only after
        // the view is recreated.
        ArrayList<LocalVcfFile> pdfArrayList = getPdfFiles();
        if (pdfArrayList.size() == 0) {
            txtStatus.setText(R.string.nopdffile_exists_toshow_string);
        } else {
            txtStatus.setText(R.string.pdf_are_saved_at_string);
        }
        fileList.setAdapter(new FileListAdapter(getActivity(), R.layout.listview_filelist, pdfArrayList));
        // The lambda captures the list the adapter was given, so position indexes the tapped row.
        fileList.setOnItemClickListener((parent, row, position, id) ->
                Utils.openFile(getActivity(), pdfArrayList.get(position).getFile()));
        return view;
    }

    //the pdf files of the folder, newest first
    private ArrayList<LocalVcfFile> getPdfFiles() {
        // The folder sits under the external storage root inside the app's folder. If it is
        // missing, listFiles returns null and the list stays empty.
        File dir = new File(Environment.getExternalStorageDirectory(), Constants.STORAGE_FOLDER_NAME + File.separator + "PDF files");
        ArrayList<LocalVcfFile> pdfArrayList = new ArrayList<>();
        // Names ending in .pdf in any letter case pass, such as Report.PDF. Subfolders are not
        // searched.
        File[] files = dir.listFiles((d, name) -> name.toLowerCase().endsWith(".pdf"));
        if (files != null) {
            // f2 is compared to f1, so larger (newer) lastModified values come first. Long.compare
            // avoids the overflow that subtracting the times could cause.
            Arrays.sort(files, (f1, f2) -> Long.compare(f2.lastModified(), f1.lastModified()));
            for (File file : files) {
                LocalVcfFile fileModel = new LocalVcfFile();
                fileModel.setFileName(file.getName());
                fileModel.setFile(file);
                // HH is 24-hour time, so a file saved at 2 pm shows 14 as the hour.
                fileModel.setFileDate(DateFormat.format("yyyy-MM-dd HH:mm:ss", file.lastModified()).toString());
                pdfArrayList.add(fileModel);
            }
        }
        return pdfArrayList;
    }
}
