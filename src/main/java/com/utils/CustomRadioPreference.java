package com.utils;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

import com.melvolio.contact.R;

/**
 * The auto-backup method as two radio buttons: 0 is email, 1 is Dropbox. The choice is stored
 * under the preference's key.
 */
public class CustomRadioPreference extends Preference {

	private int selectedRadioBtnId;

	public CustomRadioPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.custom_radio_preference);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		selectedRadioBtnId = getPersistedInt(0);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		RadioGroup group = (RadioGroup) view.findViewById(R.id.autoBackupMethodGroup);
		group.setOnCheckedChangeListener(null);
		group.check(selectedRadioBtnId == 1 ? R.id.radioDropbox : R.id.radioEmail);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				selectedRadioBtnId = checkedId == R.id.radioDropbox ? 1 : 0;
				persistInt(selectedRadioBtnId);
			}
		});
	}

	/** 0 when email is checked, 1 when Dropbox is. */
	public int getSelectedRadioBtnId() {
		return selectedRadioBtnId;
	}
}
