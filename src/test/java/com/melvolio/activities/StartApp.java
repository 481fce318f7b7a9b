/*
 * Drives MainActivity and then ShareContactActivity as a user would, gathering every visible text
 * into one buffer that is printed once at the end; its only assertion is that the third contact
 * reached the share list.
 */
package com.melvolio.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;


import com.melvolio.contact.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.TestContacts;

/**
 * The README's start (`mvn -q test -Dtest=StartApp`): the app under Robolectric, with the contacts
 * stand-in holding a few contacts. It launches the home screen past the first run, prints what it
 * shows, then opens "Share contacts" and prints its contact list. Its name keeps it out of the
 * plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Context context = RuntimeEnvironment.getApplication();
        TestContacts.install();
        TestContacts.add(context, "Ann Lee", "555-0101", "ann@example.com");
        TestContacts.add(context, "Bob Stone", "555-0102", null);
        TestContacts.add(context, "Cara Diaz", "555-0103", "cara@example.com");
        // Stored before the activity is built, since it is read at creation.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("key_first_time", false).commit();

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        StringBuilder screen = new StringBuilder("== Home screen ==\n");
        printTexts(home.getWindow().getDecorView(), screen);

        home.findViewById(R.id.btnShareContacts).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // Building from the Intent the button started gives the share screen the same component
        // and extras.
        Activity share = Robolectric.buildActivity(ShareContactActivity.class, next).setup().get();
        // Lets the contact list finish loading before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = share.findViewById(R.id.listView);
        screen.append("== Share contacts: ").append(list.getCount()).append(" contacts ==\n");
        for (int i = 0; i < list.getCount(); i++) {
            // getView with a null convertView inflates a new row for every position, so rows that
            // were never laid out are printed too.
            printTexts(list.getAdapter().getView(i, null, list), screen);
        }
        System.out.print(screen);
        // The buffer starts with the home header, so any match lies past index 0.
        assertTrue(screen.indexOf("Cara Diaz") > 0);
    }

    /**
     * Depth-first walk: a view that is not VISIBLE is skipped with its whole subtree, and only
     * TextViews with text are printed, which includes button labels.
     */
    private static void printTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
