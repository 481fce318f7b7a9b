/*
 * Walks the first-run tutorial: the language choice, then the auto-backup prompt, then the
 * first-backup prompt, and what each answer stores or starts. JUnit makes a new instance per test,
 * so the field initialisers build a fresh activity in setup state each time. The helpers chain:
 * answerAutoBackup builds on chooseLanguage, and each returns the dialog the last click opened,
 * taken from ShadowDialog.getLatestDialog.
 */
package com.melvolio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioGroup;

import com.melvolio.contact.R;
import com.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UserFirstTimeTutorialActivityTest {

    /**
     * setup() drives the activity through create, start and resume before any test method runs.
     */
    private final ActivityController<UserFirstTimeTutorialActivity> controller =
            Robolectric.buildActivity(UserFirstTimeTutorialActivity.class).setup();
    private final UserFirstTimeTutorialActivity activity = controller.get();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

    /** Picks the language at position index and returns the dialog that follows. */
    private Dialog chooseLanguage(int index) {
        ((RadioGroup) activity.findViewById(R.id.languageRadioButtonGroup)).getChildAt(index).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Picks French, answers the auto-backup prompt and returns the first-backup prompt. */
    private Dialog answerAutoBackup(int answerId) {
        // answerId is a view inside the auto-backup dialog that the language pick opened.
        chooseLanguage(3).findViewById(answerId).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void choosingLanguageStoresItSwitchesLocaleAndAsksForAutoBackup() {
        Dialog next = chooseLanguage(3);

        assertEquals("france", prefs.getString("key_language", null));
        assertEquals("fr", Locale.getDefault().getLanguage());
        // Both the default locale and the resources' configuration must change for later strings
        // to load in French.
        assertEquals("fr", activity.getResources().getConfiguration().locale.getLanguage());
        assertTrue(next.isShowing());
        assertTrue(next.findViewById(R.id.agreeAutoBackup) != null);
    }

    @Test
    public void agreeingToAutoBackupStoresItAndAsksForFirstBackup() {
        Dialog next = answerAutoBackup(R.id.agreeAutoBackup);

        assertEquals("Auto backup", prefs.getString("key_backup_type", null));
        assertTrue(next.isShowing());
        assertTrue(next.findViewById(R.id.agree) != null);
    }

    @Test
    public void agreeingToFirstBackupOpensProgressScreenWithEmail() {
        // Declines auto backup, then agrees to the first backup in the prompt that follows.
        answerAutoBackup(R.id.disagreeAutoBackup).findViewById(R.id.agree).performClick();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RestoreActivityWithCircularProgress.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("email", started.intent.getStringExtra("backupoption"));
        // Started for a result, so the return from the restore screen is matched by this request
        // code.
        assertEquals(Constants.REQUEST_RESTORE_PROGRESS, started.requestCode);
    }

    @Test
    public void decliningFirstBackupGoesToMainActivity() {
        answerAutoBackup(R.id.disagreeAutoBackup).findViewById(R.id.disagree).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reopeningBeforeAnyChoiceKeepsLanguageChoice() {
        // A full stop and restart with nothing chosen must leave the language options showing and
        // open no dialog.
        controller.pause().stop().restart().start().resume();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.languageOptions).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void returningFromRestoreClosesPromptAndShowsBackupNotice() {
        Dialog prompt = answerAutoBackup(R.id.disagreeAutoBackup);
        prompt.findViewById(R.id.agree).performClick();
        // This lifecycle cycle is the return from the restore screen; no result is delivered, yet
        // the prompt must close and the notice appear.
        controller.pause().stop().restart().start().resume();

        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(!prompt.isShowing() && notice.isShowing());
        notice.findViewById(R.id.okBtn).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }
}
