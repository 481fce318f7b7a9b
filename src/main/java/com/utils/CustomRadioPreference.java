/*
 * Writes the picked method as an int as soon as a button changes. Each time the preference is
 * bound, it redraws the buttons from the cached value. onAttachedToHierarchy loads that cached
 * value, so it has to run before onBindView uses it.
 */
package com.utils;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

import com.melvolio.contact.R;

/**
 * The auto-backup method as two radio buttons: 0 is email, 1 is Dropbox. The choice is stored
 * under key_autobackup_method, the key SettingsActivity and ContactBackupService read.
 */
public class CustomRadioPreference extends Preference {

	private static final String METHOD_KEY = "key_autobackup_method";

	private int selectedRadioBtnId;

	public CustomRadioPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.custom_radio_preference);
	}

	@Override
	protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
		super.onAttachedToHierarchy(preferenceManager);
		// The default is 0 when nothing has been stored yet, so email is the method until the user
		// picks Dropbox.
		selectedRadioBtnId = getSharedPreferences().getInt(METHOD_KEY, 0);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		RadioGroup group = (RadioGroup) view.findViewById(R.id.autoBackupMethodGroup);
		// The listener is cleared before check, so restoring the saved choice does not fire it and
		// write the same value back. A recycled view may also still hold the listener from an
		// earlier bind.
		group.setOnCheckedChangeListener(null);
		group.check(selectedRadioBtnId == 1 ? R.id.radioDropbox : R.id.radioEmail);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than the Dropbox button is taken as email, that is 0.
				selectedRadioBtnId = checkedId == R.id.radioDropbox ? 1 : 0;
				getSharedPreferences().edit().putInt(METHOD_KEY, selectedRadioBtnId).commit();
			}
		});
	}

	/** 0 when email is checked, 1 when Dropbox is. */
	public int getSelectedRadioBtnId() {
		return selectedRadioBtnId;
	}
}
