/*
 * Routes a PreferenceActivity's content and lifecycle through one AppCompatDelegate, created
 * lazily. Subclasses call setContentView and setSupportActionBar as usual, and each of these calls
 * goes to the delegate. onCreate creates the delegate before the platform's own creation runs. The
 * other lifecycle callbacks pass the same event on to the delegate after super has run.
 */
package com.utils;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

/**
 * A PreferenceActivity whose content and action bar go through an AppCompatDelegate, so the
 * screen gets AppCompat's decor (with action_bar_root) and can use a Toolbar as its action bar.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity {

	private AppCompatDelegate mDelegate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both steps run ahead of super.onCreate, so AppCompat's view factory is in place before
		// anything is inflated and the delegate exists while the window is being set up.
		getDelegate().installViewFactory();
		getDelegate().onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		getDelegate().onPostCreate(savedInstanceState);
	}

	public ActionBar getSupportActionBar() {
		return getDelegate().getSupportActionBar();
	}

	public void setSupportActionBar(Toolbar toolbar) {
		getDelegate().setSupportActionBar(toolbar);
	}

	@Override
	public void setContentView(@LayoutRes int layoutResID) {
		getDelegate().setContentView(layoutResID);
	}

	@Override
	public void setContentView(View view) {
		getDelegate().setContentView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		getDelegate().setContentView(view, params);
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		getDelegate().addContentView(view, params);
	}

	@Override
	protected void onStart() {
		super.onStart();
		getDelegate().onStart();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		getDelegate().onPostResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		getDelegate().onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStop() {
		super.onStop();
		getDelegate().onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getDelegate().onDestroy();
	}

	/**
	 * Created on first use with no callback. Any content or action-bar call, even one made before
	 * onCreate, therefore gets a delegate, and every later call shares this same one.
	 */
	private AppCompatDelegate getDelegate() {
		if (mDelegate == null) {
			mDelegate = AppCompatDelegate.create(this, null);
		}
		return mDelegate;
	}
}
