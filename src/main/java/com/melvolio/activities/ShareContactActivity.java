/*
 * Shows the device's contacts as a checkable list and shares the checked ones as SMS text, as an
 * emailed vCard file, or as a printed PDF. The adapter draws `items`, and `listItem` holds the
 * same ListItem objects. Checks live on those shared objects, so the select-all box and the row
 * listeners change the same state. `bottomLayoutVisibility` re-reads that state to show or hide
 * the action bar. Each share action copies the checked rows into a new list and runs an AsyncTask
 * with a modal progress dialog. The task reads contacts off the UI thread, and `onPostExecute`
 * then starts the SMS, email or print step.
 */
package com.melvolio.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfWriter;
import com.melvolio.contact.R;
import com.utils.Constants;
import com.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tos.wifidirect.FileTransferService;

public class ShareContactActivity extends AppCompatActivity {
	private AppCompatActivity activity;
	/**
	 * Rows the adapter draws and the share actions read checks from; `setListItem` and
	 * `checkedAll` rebuild it.
	 */
	private List<ListItem> items;
	/**
	 * Holds the same instances as `items` as loaded by `setListItem`, so a flag set through either
	 * list is seen through the other.
	 */
	private List<ListItem> listItem;
	/**
	 * Rebuilt on every `bottomLayoutVisibility` call, which reads only its size.
	 */
	private List<String> trueValue;
	private CheckBox selectAllCheckBox;
	/**
	 * Entries for ShareAdapter; their order fixes the dialog positions, 0 for Email and 1 for
	 * Message, that `showPopUp` switches on.
	 */
	private List<ShareItem> shareItem;
	private RelativeLayout bottomLayout;
	private EfficientAdapter adapter;
	private ListView listView;
	private String languageCode;
	/**
	 * Toggle state of the select-all box; only its click handler changes it, so checking rows one
	 * by one leaves it as it was.
	 */
	private boolean isChecked;
	/**
	 * Email body read by the email task's `onPostExecute`; the SMS task declares its own `message`
	 * field, which hides this one there.
	 */
	private String message;

	/**
	 * One contact row; `isChecked` is mutable and shared between `items` and `listItem`.
	 */
	class ListItem {
		String displayName;
		String lookUpKey;
		/**
		 * Passed to `Utils.phoneNumbers` to fetch the contact's numbers, while `lookUpKey` builds
		 * the vCard URI.
		 */
		String id;
		boolean isChecked;

		public ListItem(String displayName, String lookUpKey, String id) {
			this.displayName = displayName;
			this.lookUpKey = lookUpKey;
			this.id = id;
			isChecked = false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// resources are only available once the activity is attached
		message = getResources().getString(
				R.string.sharecontacts_activity_message_string);

		setContentView(R.layout.layout_tab_2_screen_1);

		activity = this;

		selectAllCheckBox = (CheckBox) findViewById(R.id.checkBox1);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);


		languageCode = Locale.getDefault().getISO3Language();
		items = new ArrayList<ListItem>();
		listItem = new ArrayList<ListItem>();
		trueValue = new ArrayList<String>();

		shareItem = new ArrayList<ShareItem>();
		// Positions here must match the cases in `showPopUp`.
		shareItem.add(new ShareItem(R.drawable.email_button, "Email"));
		shareItem.add(new ShareItem(R.drawable.sms_button, "Message"));

		listView = (ListView) findViewById(R.id.listView);
		adapter = new EfficientAdapter(activity);
		listView.setAdapter(adapter);
		// Must run after the adapter is created, because `setListItem` ends with
		// `adapter.notifyDataSetChanged()`.
		setListItem("");

		// The box and the toggle field start out agreeing: nothing is selected.
		selectAllCheckBox.setChecked(false);
		isChecked = false;

		selectAllCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The field, not the box's own checked state, decides the new value, which is then
				// pushed to every row before the bar is refreshed.
				if (isChecked == false) {
					isChecked = true;
					checkedAll(true);
				} else {
					isChecked = false;
					checkedAll(false);
				}
				bottomLayoutVisibility();
			}
		});

		
		  findViewById(R.id.smsView).setOnClickListener(new
		  View.OnClickListener() {
		  
		  @Override public void onClick(View v) {
		 
		  createSelectedListAndSendSMS(); } });
		 

		findViewById(R.id.emailView).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createSelectedListAndEmail();
			}
		});

		findViewById(R.id.printView).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Printing is only attempted with a network connection; otherwise a toast is shown
				// and nothing is exported.
				if(Utils.isNetworkAvailable(activity))
					createSelectedListAndPrint();
				else
					Toast.makeText(
							activity,
							ShareContactActivity.this.getResources()
							.getString(R.string.internet_connection_string), 500)
							.show();
			}
		});

		// Every freshly loaded ListItem starts unchecked, so this first call hides the action bar.
		bottomLayoutVisibility();
	}

	/**
	 * Both lists are cleared first, so repeated calls don't duplicate rows, and new ListItem
	 * objects mean every check is reset.
	 */
	private void setListItem(String filter) {
		items.clear();
		listItem.clear();
		
		List<String[]> contactList = Utils.getUniqueNameList(activity, filter);
		
		for (int i = 0; i < contactList.size(); i++) {
			// Each entry from `Utils.getUniqueNameList` is read as [0] lookup key, [1] display
			// name, [2] id.
			ListItem itm = new ListItem(contactList.get(i)[1],
			contactList.get(i)[0], contactList.get(i)[2]);
			items.add(itm);
			listItem.add(itm);
		}
		 
		adapter.notifyDataSetChanged();
	}

	private void createSelectedListAndSendSMS() {

		// The checked rows are copied into new ListItem objects, so the task works on this list
		// even if the user toggles rows afterwards.
		List<ListItem> selectedList = new ArrayList<ListItem>();
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isChecked)
				selectedList.add(new ListItem(items.get(i).displayName,
						items.get(i).lookUpKey, items.get(i).id));
		}

		// With nothing checked, an alert is shown and no task is started.
		if (selectedList.size() > 0) {
			smsSelectedContact(selectedList);
		} else {
			Utils.showAlertMessage(
					activity,
					android.R.drawable.ic_dialog_alert,
					null,
					getResources().getString(
							R.string.not_checked_any_contact_string));
		}

	}

	private void createSelectedListAndEmail() {

		List<ListItem> selectedList = new ArrayList<ListItem>();
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isChecked)
				selectedList.add(new ListItem(items.get(i).displayName, items
						.get(i).lookUpKey, items.get(i).id));
		}

		if (selectedList.size() > 0) {
			mailSelectedContact(selectedList);
		} else {
			// The email and print paths use a literal alert text, while the SMS path reads it from
			// resources.
			Utils.showAlertMessage(activity, android.R.drawable.ic_dialog_alert,
					null, "You have not checked any contacts");
		}

	}

	private void createSelectedListAndPrint() {

		List<ListItem> selectedList = new ArrayList<ListItem>();
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isChecked)
				selectedList.add(new ListItem(items.get(i).displayName, items
						.get(i).lookUpKey, items.get(i).id));
		}

		if (selectedList.size() > 0) {
			printSelectedContact(selectedList);
		} else {
			Utils.showAlertMessage(activity, android.R.drawable.ic_dialog_alert,
					null, "You have not checked any contacts");
		}
	}

	/**
	 * Builds the message text in the background, because it queries phone numbers per contact,
	 * then hands it to `Utils.sendSMS` on the UI thread.
	 */
	public void smsSelectedContact(List<ListItem> listItems) {
		try {
			new AsyncTask<String, String, String>() {

				// Written in `doInBackground` and read in `onPostExecute`, which AsyncTask runs
				// after the background work finishes.
				private String message;
				private ProgressDialog progressDialog;

				protected void onPreExecute() {
					try {
						progressDialog = new ProgressDialog(activity);
						progressDialog.setTitle("Creating message");
						progressDialog.setMessage("Please wait...");
						progressDialog.setIndeterminate(false);
						progressDialog.setCancelable(false);
						progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progressDialog.show();
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				protected String doInBackground(String... params) {

					message = createStringForSelectedContact(listItems);
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					// The dialog is dismissed before the SMS screen is opened.
					progressDialog.dismiss();
					Utils.sendSMS(activity, message);
				}
			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends each selected contact's vCard into one file on external storage, advances a
	 * horizontal progress bar, then emails that file as an attachment.
	 */
	public void mailSelectedContact(List<ListItem> items) {
		try {
			new AsyncTask<String, String, String>() {

				private ProgressDialog progressDialog;
				private List<ListItem> item;
				// Captured when the task is created, and used as the loop bound and the progress
				// maximum.
				private int totalContacts = items.size();
				private int contactCount = 0;
				private String fileName = "Contacts.vcf";
				// The path is fixed, so each export replaces the previous one.
				private String path = Environment.getExternalStorageDirectory().toString() + File.separator
						+ fileName;

				protected void onPreExecute() {
					try {
						File file = new File(path);
						// The file is opened in append mode below, so without this delete the
						// vCards of an earlier export would stay in the file.
						if (file.exists()) {
							file.delete();
						}
						
						progressDialog = new ProgressDialog(activity);
						progressDialog.setTitle("Exporting contacts");
						progressDialog.setMessage("Please wait...");
						progressDialog.setIndeterminate(false);
						progressDialog.setCancelable(false);
						progressDialog.setMax(totalContacts);
						progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						progressDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				protected void onProgressUpdate(String... values) {
					try {
						progressDialog.setProgress(contactCount);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				protected String doInBackground(String... params) {

					// Both branches advance `contactCount`, so each contact is tried exactly once.
					while (contactCount < totalContacts) {
						// The vCard URI with a contact's lookup key appended serves that contact's
						// vCard as a stream.
						Uri uri = Uri.withAppendedPath(
								ContactsContract.Contacts.CONTENT_VCARD_URI,
								items.get(contactCount).lookUpKey);

						// Try-with-resources closes the descriptor and both streams after each
						// contact, in reverse order of opening.
						try (AssetFileDescriptor fd = getContentResolver().openAssetFileDescriptor(uri, "r");
							 FileInputStream fis = fd.createInputStream();
							 FileOutputStream mFileOutputStream = new FileOutputStream(path, true)) {
							FileTransferService.copyFile(fis, mFileOutputStream);

							contactCount ++;
							// No values are passed, because `onProgressUpdate` reads
							// `contactCount` directly; for example, after 3 of 5 contacts the bar
							// shows 3/5.
							publishProgress();
						} catch (Exception e) {
							e.printStackTrace();
							// A failed contact still advances the counter, so the loop ends.
							contactCount ++;
						}
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					progressDialog.dismiss();
					File file = new File(path);
					// Here `message` is the activity's resource string, and the file is attached
					// even if some contacts failed to copy.
					sendEmail(activity, message + "\n\n -- SampleSoft.", file);
				}
			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the selected contacts into a PDF with iText, one line per phone number, then passes
	 * the file path to `Utils.printWithGoolePrint`.
	 */
	public void printSelectedContact(List<ListItem> items)
    {
        try
        {
            new AsyncTask<String, String, String>()
            {
                private ProgressDialog progressDialog;
                private int totalContacts = items.size();
                // Shared by the loop in `doInBackground` and `onProgressUpdate`, which reads it as
                // the progress value.
                private int index = 0;
                private String fileName = "contactspdf.pdf";
                String path = Environment.getExternalStorageDirectory().toString() + File.separator + fileName;

                @Override
                protected void onPreExecute()
                {
                    try
                    {
                        File file = new File(path);
                        // The old PDF is removed before the dialog is shown.
                        if (file.exists())
                        {
                            file.delete();
                        }

                        progressDialog = new ProgressDialog(activity);
                        progressDialog.setTitle("Exporting contacts to pdf");
                        progressDialog.setMessage("Please wait...");
                        progressDialog.setIndeterminate(false);
                        progressDialog.setCancelable(false);
                        progressDialog.setMax(totalContacts);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.show();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                protected void onProgressUpdate(String... values)
                {
                    try
                    {
                        progressDialog.setProgress(index);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                protected String doInBackground(String... params)
                {

                    File file = new File(path);

                    Document document = new Document();
                    try
                    {
                        // PdfWriter ties the document to the file stream; the document must be
                        // opened before anything is added.
                        PdfWriter.getInstance(document, new FileOutputStream(
                                file));
                        document.open();

                        Paragraph para = new Paragraph("Your contact List :");
                        para.setAlignment(PdfContentByte.ALIGN_CENTER);
                        document.add(para);

                        // A contact with no numbers adds no line. For example, Ann with 111 and
                        // 222 plus Bob with none gives two lines, both for Ann.
                        for (index = 0; index < items.size(); index++)
                        {
                            ListItem itm = items.get(index);
                            List<String> mobNoList = Utils
                                    .phoneNumbers(
                                            activity,
                                            itm.id);

                            
                            String name = itm.displayName;
                            for (int i = 0; i < mobNoList.size(); i++)
                            {
                                String mob = mobNoList.get(i);
                                // For example, Ann with number 111 gives "Name:     Ann       (
                                // 111 )".
                                Paragraph para1 = new Paragraph("Name:     " + name + "       ( " + mob + " )");
                                para1.setAlignment(PdfContentByte.ALIGN_LEFT);
                                document.add(para1);
                            }
                            publishProgress();
                        }
                    } catch (DocumentException de)
                    {
                        // The error text becomes the result; the `finally` block still closes the
                        // document.
                        return de.toString();
                    } catch (IOException e)
                    {
                        return e.toString();
                    } finally
                    {
                        // Runs on success and on both error paths, closing the document and its
                        // writer.
                        document.close();
                    }

                    // Null signals success to `onPostExecute`.
                    return null;
                }

                @Override
                protected void onPostExecute(String result)
                {
                    progressDialog.dismiss();
                    // result holds the error when the PDF could not be written
                    if (result != null)
                    {
                        Toast.makeText(activity, "Could not create the PDF", Toast.LENGTH_LONG).show();
                        return;
                    }

                    Utils.printWithGoolePrint(
							activity,
                            path);
                }
            }.execute();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }


	private void showPopUp(final List<ListItem> item) {

		// Rows come from `shareItem` through ShareAdapter.
		ShareAdapter adapter = new ShareAdapter(activity);

		AlertDialog.Builder menuBox = new AlertDialog.Builder(activity);
		menuBox.setTitle("Share");

		menuBox.setAdapter(adapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// `which` is the tapped row's position in `shareItem`: 0 is Email, which runs the
				// vCard export, and 1 is Message.
				switch (which) {
				case 0:
					
					 mailSelectedContact(item);
					 break;
				case 1:
					
					createStringForSelectedContact(item);
				
					break;
				default:
					break;
				}
				// The dialog is closed after any choice, including positions with no case.
				dialog.cancel();
			}
		});

		menuBox.create().show();

	}

	/**
	 * Builds one text block with the name and numbers of each contact, e.g. Ann with 111 and 222
	 * gives "\nAnn\n111;\n222;\n", then the footer "\n -- SampleSoft". It calls
	 * `Utils.phoneNumbers` once per contact, and the SMS task runs it off the UI thread.
	 */
	public String createStringForSelectedContact(List<ListItem> items) {

		String allContact = "";

		for (int i = 0; i < items.size(); i++) {
			List<String> mobNoList = Utils.phoneNumbers(activity,
					items.get(i).id);

			String name = "\n" + items.get(i).displayName;
			allContact += (name + "\n");
			for (int x = 0; x < mobNoList.size(); x++) {
				allContact += (mobNoList.get(x) + ";" + "\n");
			}
		}

		allContact += "\n -- SampleSoft";
		return allContact;

	}

	/**
	 * `items` is refilled from `listItem` with every flag set, so it again holds every loaded row,
	 * and because the objects are shared, `listItem`'s flags change too.
	 */
	private void checkedAll(final boolean isChecked) {
		items.clear();
		for (int i = 0; i < listItem.size(); i++) {
			ListItem item = listItem.get(i);
			item.isChecked = isChecked;
			items.add(item);
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * Shows the action bar when at least one row in `items` is checked, and removes it from layout
	 * when none is.
	 */
	public void bottomLayoutVisibility() {
		trueValue = new ArrayList<String>();
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isChecked)
				trueValue.add("1");
		}

		if (trueValue.size() > 0)
			bottomLayout.setVisibility(View.VISIBLE);
		else
			bottomLayout.setVisibility(View.GONE);
	}

	/**
	 * Binds `items` to rows, each a checkbox labelled with the contact's name plus a send icon.
	 */
	public class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		public EfficientAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			// Reads `items` live, so every change to that list must be followed by
			// `notifyDataSetChanged`.
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so rows are known only by position.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unnecessary calls findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is
			// no need to reinflate it. We only inflate a new View when the
			// convertView supplied by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.selection_list_container, null);

				// Creates a ViewHolder and store references to the two children
				// views
				// we want to bind data to.
				holder = new ViewHolder();
				
				holder.sendView = (ImageView) convertView
						.findViewById(R.id.sendView);

				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the CheckBox
				// and the ImageView.
				holder = (ViewHolder) convertView.getTag();
			}


			holder.checkBox.setText(items.get(position).displayName);
			// The old listener is cleared first, because a recycled row still carries the previous
			// row's listener, and `setChecked` would fire it and change another contact's flag.
			holder.checkBox.setOnCheckedChangeListener(null);
			holder.checkBox.setChecked(items.get(position).isChecked);
			// A new listener is bound to this position's ListItem.
			holder.checkBox
					.setOnCheckedChangeListener(new CheckedChangeListener(items
							.get(position)));

			// The send icon sends one contact by SMS without looking at the checks.
			holder.sendView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					List<String> mobNoList = Utils.phoneNumbers(activity,
							items.get(position).id);
					// For example, Ann with 111 gives "Ann\n111;\n -- SampleSoft", with no leading
					// blank line, unlike `createStringForSelectedContact`.
					String allContact = items.get(position).displayName + "\n";
					for (int x = 0; x < mobNoList.size(); x++) {
						allContact += (mobNoList.get(x) + ";" + "\n");
					}

					allContact += " -- SampleSoft";

					Utils.sendSMS(activity,
							allContact);

				}
			});

			return convertView;
		}

		class ViewHolder {
			CheckBox checkBox;
			ImageView sendView;
		}
	}

	/**
	 * Writes a row's checkbox state into its ListItem, redraws the list and updates the action
	 * bar.
	 */
	public class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		private ListItem listItem;

		public CheckedChangeListener(ListItem listItem) {
			this.listItem = listItem;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			this.listItem.isChecked = isChecked;
			// The redraw rebinds rows; `getView` clears listeners before `setChecked`, so the
			// redraw doesn't fire this listener again.
			adapter.notifyDataSetChanged();
			bottomLayoutVisibility();
		}
	}

	/**
	 * One option in the share dialog: an icon resource and a title.
	 */
	class ShareItem {
		int icon;
		String title;

		public ShareItem(int icon, String title) {
			this.icon = icon;
			this.title = title;
		}
	}

	/**
	 * Draws each `shareItem` entry as an icon and a title in the share dialog.
	 */
	public class ShareAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		public ShareAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			return shareItem.size();
		}

		@Override
		public Object getItem(int position) {
			return shareItem.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unnecessary calls findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is
			// no need to reinflate it. We only inflate a new View when the
			// convertView supplied by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.layout_share_list_container, null);

				// Creates a ViewHolder and store references to the two children
				// views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imageView);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.titleView);

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView
				// and the ImageView.
				holder = (ViewHolder) convertView.getTag();
			}

			// `position` indexes `shareItem`, so the rows follow the order set in `onCreate`.
			holder.imageView.setImageResource(shareItem.get(position).icon);
			holder.titleView.setText(shareItem.get(position).title);

			return convertView;
		}

		class ViewHolder {
			ImageView imageView;
			TextView titleView;
		}
	}

	/**
	 * Opens a send chooser with the text, a fixed subject and the file as a content URI.
	 */
	private void sendEmail(Context context, String message, File file) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		// Needed when `context` is not an activity; here it is the activity itself.
		emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Contact Backup");
		try {
			// attach the exported contacts file
			emailIntent.putExtra(Intent.EXTRA_STREAM, androidx.core.content.FileProvider.getUriForFile(
					context, Constants.FILE_PROVIDER_AUTHORITY, file));
			// Lets the app chosen in the chooser read the attached URI.
			emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Asks for email apps rather than every app that accepts ACTION_SEND.
		emailIntent.setType("vnd.android.cursor.dir/email");
		context.startActivity(Intent.createChooser(emailIntent, "Email:"));

	}
}
