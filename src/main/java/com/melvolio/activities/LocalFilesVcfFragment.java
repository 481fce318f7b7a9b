/*
 * Lists contact files for the user: every entry in an app folder on external storage plus any
 * MediaStore file whose path ends in .vcf or .VCF, merged without repeats and shown newest first.
 * Tapping a row opens a bottom sheet whose menu shares, imports or deletes that file, while a
 * ContactsAsyncTask counts its cards with ez-vcard. The list, the sheet and the task share the
 * fields vcfArrayList, noOfContacts, runningAsync, menuListView and contactsAsyncTask. A delete
 * reruns the loader, which rebuilds the list and reselects the row above the removed one.
 */
package com.melvolio.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.melvolio.adapters.FileListAdapter;
import com.melvolio.contact.R;
import com.melvolio.contactrestore.RestoreContactsActivity;
import com.melvolio.data.LocalVcfFile;
import com.utils.Constants;
import com.utils.Utils;
import com.utils.dialog.DialogAdapter;

import ezvcard.Ezvcard;
import ezvcard.VCard;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("InflateParams")
public class LocalFilesVcfFragment extends Fragment {
    private FileListAdapter adapter;
    /**
     * Replaced on every load; row positions from the list view and from an open sheet both index
     * into it.
     */
    private ArrayList<LocalVcfFile> vcfArrayList = new ArrayList<>();
    private ListView fileList;
    private TextView txtStatus;
    private BottomSheetDialog bottomSheetDialog;
    private ListView menuListView;
    private DialogAdapter menuAdapter;
    /**
     * Holds the latest count task so the sheet listeners can cancel it.
     */
    private AsyncTask<String, Void, Integer> contactsAsyncTask;
    /**
     * True from onPreExecute to onPostExecute of a count; the share option is blocked meanwhile,
     * since the mail subject reads noOfContacts.
     */
    private boolean runningAsync;
    private Context context;
    private View view;
    /**
     * Card count of the file in the open sheet, reset to 0 when a count starts and used in the
     * share subject.
     */
    private int noOfContacts = 0;
    /**
     * The only id this fragment registers, so initLoader with it always reaches the same loader.
     */
    private int LOADER_ID = 1;

    /**
     * A back press or outside tap cancels the sheet; cancel(true) also interrupts the parsing
     * thread, and a cancelled AsyncTask skips onPostExecute.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            Log.d("DREG", "onCancel");
            contactsAsyncTask.cancel(true);
        }
    };

    /**
     * Runs on every dismissal, including the ones in onItemClick after an option is picked;
     * cancelling a task that has already finished has no effect.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            Log.d("DREG", "onDismiss");
            contactsAsyncTask.cancel(true);
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_localfiles_vcf_fragment, container, false);
        context = getContext();
        // initUI must run before loading, because setListView and refreshListView write to
        // fileList and txtStatus.
        initUI();
        // true builds the adapter and click listener; -1 means there is no row to reselect.
        loadVcfAndListView(true,-1);
        return view;
    }
    //load vcf and list view when activity create or any vcf file delete
    private void loadVcfAndListView(final boolean create,final int deletePosition) {
        // On a reload after a delete, initLoader finds the loader already registered under
        // LOADER_ID and passes its existing cursor to the new callbacks, so the rows are the same;
        // the exists() check below then drops the deleted path.
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @NonNull
            @Override
            public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
                Loader<Cursor> loader = null;
                if (id == LOADER_ID) {
                    Uri mediaUri = MediaStore.Files.getContentUri("external");
                    // Matches rows whose DATA path ends in .vcf or .VCF.
                    String selection = MediaStore.Files.FileColumns.DATA + " like '%.vcf'" + " or " + MediaStore.Files.FileColumns.DATA + " like '%.VCF'";
                    // This order does not matter, because sortFiles reorders the merged list.
                    String sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED;
                    loader = new CursorLoader(getContext(), mediaUri, null, selection, null, sortOrder);
                }
                return loader;
            }

            @Override
            public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
                ArrayList<File> dataFiles = new ArrayList<>();
                if (cursor != null) {
                    Log.d("cursorcount", " " + cursor.getCount() + " " + cursor.getColumnCount());
                    if (cursor.moveToFirst()) {
                        do {
                            // DATA holds the absolute file path; rows whose file is no longer on
                            // disk are skipped.
                            String dataPath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                            File file = new File(dataPath);
                            if (file.exists()) {
                                dataFiles.add(file);
                            }
                        } while (cursor.moveToNext());
                    }
                }
                vcfArrayList.clear();
                // The list is rebuilt from scratch on every load. The folder listing comes first,
                // then the MediaStore files not already in it are appended, then the whole list is
                // sorted.
                vcfArrayList = getFileListfromSDCard();
                for (LocalVcfFile listed : vcfArrayList) {
                    // File.equals compares pathnames, so a MediaStore row is dropped only when its
                    // path string equals one from the folder listing; remove drops one match per
                    // listed file.
                    dataFiles.remove(listed.getFile());
                }
                vcfArrayList = addFiles(vcfArrayList, dataFiles);
                vcfArrayList = sortFiles(vcfArrayList);
                if (create){
                    setListView();
                }else {
                    // Reselects the row above the deleted one: deleting position 3 selects 2, and
                    // deleting position 0 gives -1, which refreshListView ignores.
                    refreshListView(deletePosition - 1);
                }
            }

            @Override
            public void onLoaderReset(@NonNull Loader<Cursor> loader) {

            }
        });
    }
    private void initUI() {
        fileList = view.findViewById(R.id.localFilesListview);
        txtStatus = view.findViewById(R.id.txtStatus);
    }

    //get file from sdcard and load in array list
    private ArrayList<LocalVcfFile> getFileListfromSDCard() {
        // If this path is missing or is not a directory, the method returns an empty list.
        String pathUDisk = Environment.getExternalStorageDirectory().toString() + File.separator + Constants.STORAGE_FOLDER_NAME + File.separator + "VCF files";
        File file = new File(pathUDisk);
        ArrayList<LocalVcfFile> vcfArrayList = new ArrayList<LocalVcfFile>();
        if (file.isDirectory()) {
            File[] listFiles = file.listFiles();
            ArrayList<File> files = new ArrayList<>();
            // Every entry of the folder is added, with no extension filter.
            Collections.addAll(files, listFiles);
            vcfArrayList = addFiles(vcfArrayList, files);
        }
        return vcfArrayList;
    }

    //add all vcf file in array list
    private ArrayList<LocalVcfFile> addFiles(ArrayList<LocalVcfFile> vcfArrayList, ArrayList<File> files) {
        // For null or empty input the given list comes back unchanged; otherwise entries are
        // appended to it in place and that same list is returned.
        if (files != null && files.size() > 0) {
            for (File file : files) {
                LocalVcfFile fileModel = new LocalVcfFile();
                fileModel.setFileName(file.getName());
                fileModel.setFile(file);
                // The date is kept as a zero-padded string so that sortFiles can order it as text.
                fileModel.setFileDate(DateFormat.format("yyyy-MM-dd HH:mm:ss", new java.util.Date(file.lastModified())).toString());
                vcfArrayList.add(fileModel);
            }
        }
        return vcfArrayList;
    }

    //sort by date, newest first, while listing in ui
    private ArrayList<LocalVcfFile> sortFiles(ArrayList<LocalVcfFile> vcfArrayList) {
        // Comparing o2 to o1 puts the newest first. Text order matches time order because every
        // field has a fixed width, so month "09" sorts before "10". Pairs with a null date compare
        // as equal.
        Collections.sort(vcfArrayList, (o1, o2) -> {
            if (o1.getFileDate() != null && o2.getFileDate() != null) {
                return o2.getFileDate().compareTo(o1.getFileDate());
            }
            return 0;
        });
        return vcfArrayList;
    }

    //after loading file array then set listview and add on item click listener
    private void setListView() {
        // The status line shows the empty message when nothing was found and the save-location
        // message otherwise.
        if (vcfArrayList.size() == 0) {
            txtStatus.setText(getActivity().getResources().getString(R.string.nocontactfile_exists_toshow_string));
        } else {
            txtStatus.setText(getActivity().getResources().getString(R.string.vcf_are_saved_at_string));
        }
        // A new adapter is needed because each load replaces vcfArrayList with a new list object.
        adapter = new FileListAdapter(getActivity(), R.layout.listview_filelist, vcfArrayList);
        fileList.setAdapter(adapter);
        fileList.setOnItemClickListener((parent, view, position, id) -> {
            //show option dialog
            if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                bottomSheetDialog.dismiss();
            }
            showDialogOption(position);
        });
    }

    //refresh listview when any file delete
    private void refreshListView(int position) {
        // Works like setListView but keeps the existing item click listener, which reads
        // vcfArrayList at click time; it scrolls to position only when position is 0 or more.
        if (vcfArrayList.size() == 0) {
            txtStatus.setText(getActivity().getResources().getString(R.string.nocontactfile_exists_toshow_string));
        } else {
            txtStatus.setText(getActivity().getResources().getString(R.string.vcf_are_saved_at_string));
        }
        adapter = new FileListAdapter(getActivity(), R.layout.listview_filelist, vcfArrayList);
        fileList.setAdapter(adapter);
      if (position >= 0) {
            fileList.setSelection(position);
        }
    }

    //open restore screen for the file
    private void openBackup(File file) {
        try {
            Log.d(Constants.LOG_TAG, "file path: " + file.getAbsolutePath());
            Intent intent = new Intent(context, RestoreContactsActivity.class);
            // The restore screen gets the absolute path under the "path" extra; any failure to
            // start it is ignored.
            intent.putExtra("path", file.getAbsolutePath());
            startActivity(intent);
        } catch (Exception ignore) {
        }
    }

    /**
     * Counts the cards in one file for the bottom sheet. onPostExecute stores the result in the
     * fragment field noOfContacts, so a cancelled count leaves it alone.
     */
    private class ContactsAsyncTask extends AsyncTask<String, Void, Integer> {
        private File file;
        private TextView tvContacts;
        private BottomSheetDialog dialog;
        private ProgressBar progressBar;

        /**
         * The task keeps the views of the sheet that launched it, so its result only reaches that
         * sheet.
         */
        private ContactsAsyncTask(File file, TextView tvContacts, BottomSheetDialog dialog, ProgressBar progressBar) {
            this.file = file;
            this.tvContacts = tvContacts;
            this.dialog = dialog;
            this.progressBar = progressBar;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset before parsing, so a cancelled count leaves 0 rather than the previous sheet's
            // number.
            noOfContacts = 0;
            runningAsync = true;
        }

        @Override
        protected Integer doInBackground(String... strings) {
            int count = 0;
            try {
                // The whole file is parsed on the worker thread; an IOException, such as for an
                // unreadable file, becomes -1.
                List<VCard> all = Ezvcard.parse(file).all();
                if (all != null && all.size() > 0) {
                    // A file that parses to no cards keeps the count at 0.
                    count = all.size();
                }
            } catch (IOException e) {
                e.printStackTrace();
                count = -1;
            }
            return count;
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(Integer result) {
            // Stored even when the sheet is gone, so the next share subject uses it.
            noOfContacts = result;
            // Labels change only while this sheet is showing: -1 gives the error text, 0 gives
            // none, 1 the singular and anything above 1 the plural.
            if (dialog != null && dialog.isShowing()) {
                if (result == -1) {
                    tvContacts.setText("Contact Error");
                } else if (result == 0) {
                    tvContacts.setText("No Contact");
                } else if (result == 1) {
                    tvContacts.setText("Contact: " + result);
                } else {
                    tvContacts.setText("Contacts: " + result);
                }
                progressBar.setVisibility(View.GONE);
            }
            runningAsync = false;
            // Rebuilt with false and attached to menuListView, which holds the list of the newest
            // sheet.
            menuAdapter = new DialogAdapter(getActivity(), runningAsync);
            menuListView.setAdapter(menuAdapter);
        }
    }

    //when user menu click to list view
    private void onItemClick(BottomSheetDialog dialog, int position, int itemPosition) {
        // position is the file row captured when the sheet opened; itemPosition picks the menu
        // entry: 0 share, 1 import, 2 delete.
        File file = vcfArrayList.get(position).getFile();
        Log.d(Constants.LOG_TAG, "file path: " + file.getAbsolutePath());
        switch (itemPosition) {
            case 0:
                //send vcf to anywhere
                if (runningAsync) {
                    // Sharing waits for the count because the subject includes noOfContacts.
                    showToast("Please Wait.\nContacts are loading…", 1);
                } else {
                    dialog.dismiss();
                    // Gmail is targeted directly only when it is both installed and enabled.
                    boolean gmailInstalled = Utils.isAppInstalled(context, "com.google.android.gm") && Utils.isAppEnabled(context, "com.google.android.gm");
                    sendEmail((AppCompatActivity) getActivity(), Constants.LANGUAGE_CODE, file, gmailInstalled);
                }
                break;
            case 1:
                //import file to this device
                dialog.dismiss();
                importToDevice(file);
                break;
            case 2:
                //delete
                deleteFile(file,position);
                dialog.dismiss();
                break;
        }
    }

    //send vcf to anywhere through emai, google drive etc
    private void sendEmail(AppCompatActivity activity, String language, File file, boolean gmailInstalled) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_TEXT, Utils.getEmailBody(language));
            // For a file with 12 cards the subject reads "Contact backup [12 contacts] in VCF".
            intent.putExtra(Intent.EXTRA_SUBJECT, "Contact backup [" + noOfContacts + " contacts] in VCF");
            try {
                // If the FileProvider URI can't be made, the intent goes out with no attachment
                // and no type.
                Uri uri = FileProvider.getUriForFile(context, Constants.FILE_PROVIDER_AUTHORITY, file);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                if (gmailInstalled) {
                    intent.setType("application/*");
                } else {
                    intent.setType("vnd.android.cursor.dir/email");
                }
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If starting Gmail throws, the catch below retries once with gmailInstalled false,
            // which goes through a chooser; a failure there is swallowed, so the recursion stops
            // after one retry.
            if (gmailInstalled) {
                intent.setPackage("com.google.android.gm");
                activity.startActivity(intent);
            } else {
               activity.startActivity(Intent.createChooser(intent, "Email:"));
            }
            // The toast is queued 4 times, and only when the start call returned without throwing.
            showToast(getResources().getString(R.string.after_backup__go_to_gmail), 4);
        } catch (Exception e) {
            if (gmailInstalled) {
                sendEmail(activity, language, file, false);
            }
        }
    }

    //show the same long toast the given number of times
    private void showToast(String message, int number) {
        // Queues number copies of the same long toast, one after another; a number of 0 shows
        // nothing.
        for (int i = 0; i < number; i++) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    //delete file and refresh the list
    private void deleteFile(File file, int position) {
        // delete returns false on failure, and the list and display are then left untouched.
        if (file.delete()) {
            afterDeleteFile(file, position);
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.file_is_deleted_string), Toast.LENGTH_LONG).show();
        } else {
            Utils.showToast(getContext(), R.string.couldnt_delete_file, Toast.LENGTH_LONG);
        }
    }

    //remove deleted item from array list
    private void afterDeleteFile(File file, int position) {
        // Removes only the first entry with the same name, matching on name rather than path; the
        // reload that follows rebuilds the list anyway.
        for (int i = 0; i < vcfArrayList.size(); i++) {
            if (file.getName().equals(vcfArrayList.get(i).getFileName())) {
                vcfArrayList.remove(i);
                break;
            }
        }
        loadVcfAndListView(false,position);
    }

    //when 2nd item click aks a dialog
    private void importToDevice(File file) {
        // Only the Yes button opens the restore screen; No just closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(getActivity().getResources().getString(R.string.are_yousure_string))
                .setMessage(getActivity().getResources().getString(R.string.message_before_contactrestore_string))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        openBackup(file); // open restore screen
                    }

                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    //show dialog when click item from file list
    private void showDialogOption(int position) {
        Activity activity = getActivity();
        // When the fragment is not attached, no sheet is built.
        if (activity != null) {
            //attach the sheet to the content
            bottomSheetDialog = new BottomSheetDialog(activity);
            @SuppressLint("InflateParams") View view = activity.getLayoutInflater().inflate(R.layout.vcf_options_dialog, null);
            bottomSheetDialog.setContentView(view);

            TextView tvTitle = bottomSheetDialog.findViewById(R.id.tvTitle);
            if (tvTitle != null) {
                tvTitle.setText(vcfArrayList.get(position).getFile().getName());
            }

            TextView tvContacts = bottomSheetDialog.findViewById(R.id.tvContacts);
            ProgressBar progressBar = bottomSheetDialog.findViewById(R.id.progressBar);
            if (progressBar != null) {
                progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.progress_color), PorterDuff.Mode.MULTIPLY);
            }

            menuListView = bottomSheetDialog.findViewById(R.id.listView);
            // true marks the count as running for the menu adapter until onPostExecute swaps it
            // out.
            menuAdapter = new DialogAdapter(getActivity(), true);
            menuListView.setAdapter(menuAdapter);
            // The lambda captures the row position, so the menu always acts on the file whose
            // sheet is open.
            menuListView.setOnItemClickListener((parent, view1, itemPosition, id) -> onItemClick(bottomSheetDialog, position,  itemPosition));
            // THREAD_POOL_EXECUTOR lets counts run in parallel instead of waiting behind earlier
            // tasks on AsyncTask's serial default executor.
            contactsAsyncTask = new ContactsAsyncTask(vcfArrayList.get(position).getFile(), tvContacts, bottomSheetDialog, progressBar).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            bottomSheetDialog.show();
            // Both listeners cancel the task held in contactsAsyncTask, which at this point
            // belongs to this sheet.
            bottomSheetDialog.setOnCancelListener(cancelListener);
            bottomSheetDialog.setOnDismissListener(dismissListener);
        }
    }
}
