/*
 * Restores contacts from a vCard file or content Uri into the device contacts, then lets the user
 * settle name clashes. A constructor given a Context and a source starts the whole run: a Uri is
 * first copied to a cache file, restoreVCF reads every card into VCards on the calling thread, and
 * an AsyncTask inserts them in the background behind a progress dialog. Each card is counted as
 * added, full duplicate or failed, or is kept as a name-only duplicate; onPostExecute then shows a
 * summary dialog built from those counts. Name-only duplicates are resolved head-first by
 * loopThroughDuplicateNamesArray, steered by the static Constants.restore_result and
 * restore_result_options strings that the dialog buttons set.
 */
package com.melvolio.contactrestore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melvolio.activities.MainActivity;
import com.melvolio.contact.R;
import com.melvolio.restorecontact_options.Constants;
import com.utils.Utils;

import ezvcard.VCard;
import ezvcard.io.text.VCardReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state of one restore run: the background task fills the lists and counters, and the
 * result dialogs read them. None of them is ever reset, so a second restoreVCF call on the same
 * instance adds to the earlier totals.
 */
public class VCardParser {
	
	private ContactOperations operations;
	private Context context;
	private final String TEMP_NAME = "temp.vcf";
	/**
	 * Every card read from the file, in file order. Its size is the progress bar's maximum, and
	 * restoreContacts walks it by index.
	 */
	private ArrayList<VCard> VCards;
	private List<VCard> addedContacts;
	private List<DuplicateVCardInfo> duplicatesNumbers, duplicatesNames;
	/**
	 * Filled on the background thread and read only after onPostExecute, once every card has been
	 * processed.
	 */
	private int fullDuplicatesContacts = 0, failedContacts = 0;
	/**
	 * Set by restoreContacts just before each publishProgress call, which passes them on as the
	 * update's values.
	 */
	private String publishProgressValue, publishProgressString;
	long startTime =  0;
	
	/**
	 * Creates only the empty lists: context and operations stay null, and no file is read.
	 */
	public VCardParser() {
		VCards = new ArrayList<VCard>();
		addedContacts = new ArrayList<VCard>();
		duplicatesNumbers = new ArrayList<DuplicateVCardInfo>();
		duplicatesNames = new ArrayList<DuplicateVCardInfo>();

	}
	
	/**
	 * Runs the whole restore from within the constructor. context is later cast to Activity and to
	 * AppCompatActivity, so it must be an AppCompatActivity.
	 */
	public VCardParser(Context context, String VCardFile) {
		this.context = context;
		VCards = new ArrayList<VCard>();
		addedContacts = new ArrayList<VCard>();
		duplicatesNumbers = new ArrayList<DuplicateVCardInfo>();
		duplicatesNames = new ArrayList<DuplicateVCardInfo>();
		operations = new ContactOperations(context);
		
		// A null path only shows a toast: the lists stay empty and no task is started.
		if (VCardFile == null)
			Toast.makeText(context, "Invalid path", Toast.LENGTH_LONG).show();
		else {
			Toast.makeText(context, "Restoring. please wait...", Toast.LENGTH_LONG).show();
			parseFile(VCardFile);
		}
		
	} // VCardParser
	
	/**
	 * Same as the path constructor, but the source is a content Uri that is copied to the cache
	 * before it is read.
	 */
	public VCardParser(Context context, Uri VCardFile) {
		this.context = context;
		VCards = new ArrayList<VCard>();
		addedContacts = new ArrayList<VCard>();
		duplicatesNumbers = new ArrayList<DuplicateVCardInfo>();
		duplicatesNames = new ArrayList<DuplicateVCardInfo>();
		operations = new ContactOperations(context);

		if (VCardFile == null)
			Toast.makeText(context, "Invalid Uri", Toast.LENGTH_LONG).show();
		else {
			Toast.makeText(context, "Restoring. please wait...", Toast.LENGTH_LONG).show();
			parseFile(VCardFile);
		}
	} // VCardParser
	
	/**
	 * The Uri content is first copied to temp.vcf in the app's private cache, because restoreVCF
	 * reads from a file path. restoreVCF reads every card before it returns, so the copy is
	 * deleted right after.
	 */
	private void parseFile(Uri VCardFile) {
		String filePath = new File(context.getCacheDir(), TEMP_NAME).getPath();
		createFile(VCardFile, filePath);
		restoreVCF(filePath);
		new File(filePath).delete();
	} // parseFile
	
	/**
	 * A plain path needs no copy and is read in place.
	 */
	private void parseFile(String VCardFile) {
		restoreVCF(VCardFile);
	} // parseFile
	
	/**
	 * Copies src into dst in 4096-byte chunks. FileOutputStream truncates any earlier temp file,
	 * and try-with-resources closes both streams on success and on failure.
	 */
	private void createFile(Uri src, String dst) {
        try (InputStream in = context.getContentResolver().openInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {

            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }

        catch (Exception e) {
            // A failed copy leaves no file, so restoreVCF reports it as not found instead of
            // restoring an earlier or partial copy.
            e.printStackTrace();
            new File(dst).delete();
        }
	} // createFile
	
	/**
	 * Reads all cards on the caller's thread, so a large file delays the caller. The insert task
	 * is created only if reading threw nothing; a missing file shows a toast instead.
	 */
	@SuppressLint("StaticFieldLeak") public void restoreVCF(String filePath) {
	    File file = new File(filePath);
	    try {
	    	
	    	// The reader is closed before the task starts, so the task works only from the VCards
	    	// list.
	    	try (VCardReader vcardReader = new VCardReader(file)) {
            // custom scribe for extra vCard fields
            vcardReader.registerScribe(new AndroidCustomFieldScribe());
            
            VCard vcard;
            
            while ((vcard = vcardReader.readNext()) != null) {
                // collect each parsed vcard
                VCards.add(vcard);
            } // while
	    	}
	
            // restore contact
			new AsyncTask<String, String, String>() {

				// count holds the next progress value, and each progress update advances it by
				// one.
				ProgressDialog mProgDialog;
				int count = 0;
				
				@Override
				protected void onPreExecute() {
					
					mProgDialog = new ProgressDialog(context);
					
					mProgDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					mProgDialog.setMax(VCards.size());
					mProgDialog.setTitle("Restoring...");
					mProgDialog.setMessage("Prepearing...");
					mProgDialog.setCancelable(false);
					
					Window window = mProgDialog.getWindow();
					// Casts context to Activity to inflate the extra layout, which is laid over
					// the dialog's own content at full size.
					LayoutInflater inflater = ((Activity)context).getLayoutInflater();
					View rootView = inflater.inflate(R.layout.pbar_for_restoring_contact, null);
					window.addContentView(rootView,
							new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					
					mProgDialog.show();

				} // onPreExecute
				
				@Override
				protected String doInBackground(String... params) {
					// This opening update carries only a message and takes the bar to 0.
					publishProgress("It may take  several minutes based your number of contacts...");
					
					restoreContacts();
					return "Checking Complete";
				} // doInBackground


				@Override
				protected void onProgressUpdate(String... values) {

					// setProgress uses count before it is incremented. For 3 cards the four
					// updates (the opening message plus one per card) set 0, 1, 2 and 3, ending at
					// the maximum of 3.
					mProgDialog.setProgress(count);
					count++;
					// Only values[0] is shown. A name under 20 characters gets a leading newline,
					// so "Ann" becomes "\nAnn".
					if(values[0] != null && values[0].length()<20){
						mProgDialog.setMessage("\n"+values[0]);
					}
					else{
						mProgDialog.setMessage(values[0]);
					}

				} // onProgressUpdate
				
				@Override
				protected void onPostExecute(String result) {
					
					// Runs on the UI thread after every card is processed, so the counters that
					// showMessageAboutResult reads are final.
					mProgDialog.setMessage(result);
					mProgDialog.dismiss();
					
					showMessageAboutResult();
				} // onPostExecute

				private void restoreContacts() {
				    
				    // An empty list inserts nothing; onPostExecute still shows the summary with
				    // every count at zero.
				    if (VCards.isEmpty())
				        return;
				    if (VCards.size() == 0)
				        return;
				    
				    String name, number, email;
				    
				    for (int i=0; i<VCards.size(); i++) {
						// A card without a formatted name is matched and reported as "Anonymous".
						name = "Anonymous";
						if (VCards.get(i).getFormattedName() != null)
							name = VCards.get(i).getFormattedName().getValue();
						publishProgressValue = name;

				        // A card with no phone number is inserted without the existence check,
				        // because that check needs a number, and counted as added.
				        if (VCards.get(i).getTelephoneNumbers() == null ||
								VCards.get(i).getTelephoneNumbers().size() == 0) {
				            
				            try {
                                operations.insertContact(VCards.get(i));
                                addedContacts.add(VCards.get(i));
                            } catch (Exception e) {
                                e.printStackTrace();
                                failedContacts++;
                            }
				            publishProgress(publishProgressValue, publishProgressString);
				            continue;
				        }

						// Only the first number and the first email take part in the match; the
						// email is an empty string when the card has none.
						number = VCards.get(i).getTelephoneNumbers().get(0).getText();
						email = "";
						if (!VCards.get(i).getEmails().isEmpty())
							email = VCards.get(i).getEmails().get(0).getValue();
				        
				        // A card that matches an existing contact is counted as a full duplicate
				        // and is not inserted. A card whose name alone matches one is kept in
				        // duplicatesNames for the result dialog's choices, not inserted.
				        int existingId;
				        // The full match is checked first, so a card that passes it is never also
				        // listed as a name duplicate.
				        if (ContactOp.isExistsingContacts
								(context, number, email, name)) {
				            fullDuplicatesContacts++;
							publishProgressValue = name;
							publishProgressString = context.getResources().getString(
									R.string.contacts_exists_string);
				        } else if ((existingId = ContactOp.getContactIdByName(context, name)) != -1) {
				            duplicatesNames.add(new DuplicateVCardInfo(existingId, VCards.get(i), name, number));
							publishProgressValue = name;
							publishProgressString = context.getResources().getString(
									R.string.contacts_exists_string);
				        } else {

				            // An insert that throws is counted in failedContacts and leaves the
				            // card out of addedContacts.
				            try {
                                operations.insertContact(VCards.get(i));
                                addedContacts.add(VCards.get(i));
								publishProgressValue = name;
								publishProgressString = context.getResources().getString(
										R.string.contacts_creating_new_string);
                            } catch (Exception e) {
                                e.printStackTrace();
                                failedContacts++;
                            }
				        }
						// One update per card keeps count in step with the card index.
						publishProgress(publishProgressValue, publishProgressString);
				        
				    } // for
				} // restoreContacts

			}.execute();

	    } catch (FileNotFoundException fnfe) {
	    	Toast.makeText(context, "File not found", Toast.LENGTH_LONG).show();
         } catch (IOException ioe) {
             ioe.printStackTrace();
         } catch (Exception e) {
             e.printStackTrace();
         } // catch
	} // restoreVCF

	/**
	 * Joins the counters into one summary with no separators. For example, 5 added, 0 full
	 * duplicates and 2 name clashes give "Total 5 new contact(s) are added.No Duplicacy Found.2
	 * duplicate Name(s) ...". The failed sentence appears only when failedContacts is nonzero.
	 */
	private void showMessageAboutResult() {

		// show ad after process is complete
		if (Constants.CHECK_FOR_GOOGLE_DRIVE != 0)
			Utils.loadAdmobAd((AppCompatActivity) context);

		final StringBuilder stringBuilder = new StringBuilder();

		if (addedContacts.size() != 0) {
			stringBuilder.append("Total " + addedContacts.size()
					+ " new contact(s) are added.");
		} // if
		else if (addedContacts.size() == 0){
			stringBuilder.append("No new contact is added.");
		} // else

		if (fullDuplicatesContacts == 0) {
			stringBuilder.append("No Duplicacy Found.");
		} // if
		else if (fullDuplicatesContacts != 0) {
			stringBuilder.append(fullDuplicatesContacts
					+ " duplicate contact(s) are ignored.");
		} // elseIf

		if (failedContacts != 0) {
			stringBuilder.append(failedContacts + " contact(s) could not be added.");
		} // if

		if (duplicatesNames.size() != 0) {
			stringBuilder.append(duplicatesNames.size()
					+ " duplicate Name(s) having different number(s) that need to take below actions.");
		} // if

		showNextStepForResult(stringBuilder.toString());

	} // showMessageAboutResult

	/**
	 * Shows the summary dialog. Its buttons choose how the name duplicates are resolved and store
	 * that choice in static Constants fields, which loopThroughDuplicateNamesArray reads.
	 */
	private void showNextStepForResult(String resultDesctiption) {

		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.contact_restore_dialog3);
		dialog.setTitle("Results...");

		TextView processText = (TextView) dialog.findViewById(R.id.currentProcessResultForAllResults);
		processText.setText(resultDesctiption);

		Button replaceBtn = (Button) dialog.findViewById(R.id.replcaeBtnForAllResults);
		Button mergeBtn = (Button) dialog.findViewById(R.id.mergeBtnForAllResults);
		Button showOneByOneBtn = (Button) dialog.findViewById(R.id.myActionsForAllResults);
		Button ignoreBtn = (Button) dialog.findViewById(R.id.okForAllResults);

		// if there is no duplicate having same name but different number
		// then we hide below executing options
		if (duplicatesNames.size() == 0) {
			replaceBtn.setVisibility(View.GONE);
			mergeBtn.setVisibility(View.GONE);
			showOneByOneBtn.setVisibility(View.GONE);
			ignoreBtn.setVisibility(View.VISIBLE);
		} // if
		else {
			ignoreBtn.setVisibility(View.GONE);
		}

		// Replace all: each remaining name duplicate updates its existing contact with no further
		// prompts.
		replaceBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();

				Constants.restore_result = "all";
				Constants.restore_result_options = "replace";
				loopThroughDuplicateNamesArray();

			}
		});

		// Merge all: each remaining card is inserted as a new contact beside the existing one.
		mergeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();

				Constants.restore_result = "all";
				Constants.restore_result_options = "merge";
				loopThroughDuplicateNamesArray();
			}
		});

		// One by one sets replace as the mode but prompts for every entry, because the loop checks
		// for oneByOne first.
		showOneByOneBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();

				Constants.restore_result = "oneByOne";
				Constants.restore_result_options = "replace";
				loopThroughDuplicateNamesArray();
			}
		});

		// in case There is no duplicate contact with same name and different number
		ignoreBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();

				// goto main act
				Intent in = new Intent(context, MainActivity.class);
				// Starts MainActivity with the showAd extra and finishes this activity, so it is
				// no longer in the back stack.
				in.putExtra("showAd", "showAd");
				context.startActivity(in);
				((Activity)context).finish();
			}
		});

		// If the activity is already finishing, no dialog is shown, and nothing else moves the
		// duplicate handling forward.
		if (!((AppCompatActivity) context).isFinishing())
			dialog.show();

	} // showNextStepForResult

	/**
	 * Works through duplicatesNames from its head. In all mode each replace or merge removes the
	 * head and calls itself again, so the recursion is as deep as the list is long. In oneByOne
	 * mode it shows a prompt, and the prompt's buttons remove the head and call back here. An
	 * empty list ends the chain.
	 */
	private void loopThroughDuplicateNamesArray() {

		if (duplicatesNames.size() == 0) {

			// show ad after process is complete
			if (Constants.CHECK_FOR_GOOGLE_DRIVE != 0)
				Utils.loadAdmobAd((AppCompatActivity) context);

			return;
		} // if

		int id = duplicatesNames.get(0).getId();
		VCard vcard = duplicatesNames.get(0).getVcard();
		String name = duplicatesNames.get(0).getExistingName();
		String number = duplicatesNames.get(0).getContactNumber();

		if (Constants.restore_result.equals("oneByOne")) {
			showRestoreOptionsOfPartiallyDuplicatesContacts(id, vcard, name, number);
		} // if
		else {
			if (Constants.restore_result_options.equals("replace")) {
            	// Passes the card's name and first number, with the matched contact's id converted
            	// to a string.
            	ContactOp.updateContact(context, name, number, id+"");
				
				duplicatesNames.remove(0);
				loopThroughDuplicateNamesArray();
			} // if replace
			else if (Constants.restore_result_options.equals("merge")) {
				
				try {
					// If the insert throws, the head is not removed and the chain stops at that
					// entry.
					operations.insertContact(vcard);
					duplicatesNames.remove(0);
					loopThroughDuplicateNamesArray();
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (OperationApplicationException e) {
					e.printStackTrace();
				} // catch
				
			} // else if
			else if (Constants.restore_result_options.equals("ignore")) {
				// Ignore mode returns without removing anything, so the remaining entries stay in
				// the list.
				return;
				
			} // else if
		} // else
		
	} // loopThroughDuplicateNamesArray

	/**
	 * Shows one name duplicate with the card's name and first number. The single-entry buttons act
	 * on the head and continue the loop. The replace-all and merge-all buttons switch the static
	 * mode and continue with the shown entry included.
	 */
	public void showRestoreOptionsOfPartiallyDuplicatesContacts
        (final int duplicateContactId, final VCard vcard, final String contactName,
         final String contactNumber) {

		if (duplicatesNames.size() == 0)
			return;

		StringBuilder sb = new StringBuilder();

		sb.append("Name2: " + contactName + " \n");
		sb.append("Number2: " + contactNumber + " \n");

		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.contact_restore_dialog2);
		dialog.setTitle("Results");
		dialog.setCancelable(true);

		TextView processText = (TextView) dialog.findViewById(R.id.currentProcessResult);
		processText.setText(sb.toString());

		Button replaceBtn = (Button) dialog.findViewById(R.id.replcaeBtn);
		Button mergeBtn = (Button) dialog.findViewById(R.id.mergeBtn);
		Button ignoreBtn = (Button) dialog.findViewById(R.id.ignoreBtn);
		Button replaceAllBtn = (Button) dialog.findViewById(R.id.replcaeAllBtn);
		Button mergeAllBtn = (Button) dialog.findViewById(R.id.mergeAllBtn);
		Button ignoreAllBtn = (Button) dialog.findViewById(R.id.ignoreAllBtn);

		replaceBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The loop passes the head's values, so removing index 0 next drops the entry just
				// shown.
				ContactOp.updateContact(context, contactName, contactNumber, duplicateContactId+"");
				
				dialog.dismiss();
				duplicatesNames.remove(0);
				loopThroughDuplicateNamesArray();

			}

		});

		mergeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				try {
					operations.insertContact(vcard);
					duplicatesNames.remove(0);
					loopThroughDuplicateNamesArray();
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (OperationApplicationException e) {
					e.printStackTrace();
				} // catch
				// The dialog is dismissed only after the loop call, so the next prompt can open
				// before this one closes.
				dialog.dismiss();
				
			}
		});

		// Ignore drops the entry and leaves the existing contact unchanged.
		ignoreBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				
				duplicatesNames.remove(0);
				loopThroughDuplicateNamesArray();
			}
		});

		replaceAllBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();

				Constants.restore_result = "all";
				Constants.restore_result_options = "replace";
				loopThroughDuplicateNamesArray();
			}
		});

		mergeAllBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();

				Constants.restore_result = "all";
				Constants.restore_result_options = "merge";
				loopThroughDuplicateNamesArray();
			}
		});

		// Ignore all only records the mode and closes the dialog; the loop is not called from
		// here, so the remaining entries stay in duplicatesNames.
		ignoreAllBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();

				Constants.restore_result = "all";
				Constants.restore_result_options = "ignore";
			}
		});

		if (!((AppCompatActivity) context).isFinishing())
			dialog.show();

	} // showRestoreOptionsOfPartiallyDuplicatesContacts

}
