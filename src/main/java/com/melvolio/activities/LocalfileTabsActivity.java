/*
 * Hosts two tabs, VCF and PDF, and keeps a FragmentTabHost and a ViewPager on the same index. The
 * tab host only draws the tab labels over MyFragment placeholders, while the pager shows
 * LocalFilesVcfFragment and LocalFilesPdfFragment. A tab change recolours the labels and moves the
 * pager, and a swipe moves the tab host. The starting index comes from the "key_index" intent
 * extra.
 */
package com.melvolio.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTabHost;
import androidx.viewpager.widget.ViewPager;

import com.melvolio.contact.R;

import java.util.ArrayList;
import java.util.List;

public class LocalfileTabsActivity extends AppCompatActivity {
	private FragmentTabHost mTabHost;
	private ViewPager viewPager;
	RelativeLayout tabspec_vcf, tabspec_pdf;

	@SuppressLint({"InflateParams", "SetTextI18n"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("DREG", "LocalfileTabsActivity");
		setContentView(R.layout.layout_localfiles_tabs_fragment);
		// toolbar() looks up views, so it must run after setContentView.
		toolbar();
		// The window goes fullscreen on devices before Lollipop or with a screen diagonal of 4.2
		// inches or less.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || getScreenDiagonal()<=4.2){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// Initialise Tab Host
		mTabHost = findViewById(android.R.id.tabhost);
		viewPager = findViewById(R.id.viewPager);
		// realtabcontent receives the tab host's own fragments, which are the MyFragment
		// instances.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		// The default of 0 opens the VCF tab.
		int index = getIntent().getIntExtra("key_index", 0);
		// Tab Initialisation
		LayoutInflater inflater = (LayoutInflater) getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);

		if (inflater != null) {
			tabspec_vcf = (RelativeLayout) inflater.inflate(R.layout.tabspec_vcf, null);
			tabspec_pdf = (RelativeLayout) inflater.inflate(R.layout.tabspec_pdf, null);

		}
		// Tab 0 is VCF and tab 1 is PDF, the same order as the pager pages added below.
		mTabHost.addTab(mTabHost.newTabSpec("VCF Files").setIndicator(tabspec_vcf), MyFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("PDF Files").setIndicator(tabspec_pdf), MyFragment.class, null);
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// The current tab's title gets the first colour and the other tab's title gets the
				// second.
				if (mTabHost.getCurrentTab() == 0) {
					((TextView) tabspec_vcf.findViewById(R.id.tvTitle)).setTextColor(Color.parseColor("#cfcfcf"));
					((TextView) tabspec_pdf.findViewById(R.id.tvTitle)).setTextColor(Color.parseColor("#ffffff"));
				} else {
					((TextView) tabspec_pdf.findViewById(R.id.tvTitle)).setTextColor(Color.parseColor("#cfcfcf"));
					((TextView) tabspec_vcf.findViewById(R.id.tvTitle)).setTextColor(Color.parseColor("#ffffff"));
				}
				// The pager follows the tab host, so tapping a label changes the page shown.
				viewPager.setCurrentItem(mTabHost.getCurrentTab());
			}
		});
		((TextView) tabspec_vcf.findViewById(R.id.tvTitle)).setTextColor(Color.parseColor("#cfcfcf"));
		((TextView) tabspec_pdf.findViewById(R.id.tvTitle)).setTextColor(Color.parseColor("#FFFFFF"));

		// Pages are added in tab order, so a page index equals its tab index.
		PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager());
		adapter.addFragment(new LocalFilesVcfFragment(), "VCF Files");
		adapter.addFragment(new LocalFilesPdfFragment(), "PDF Files");
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// A swipe moves the tab host, whose listener then recolours the titles when the
				// index changes.
				mTabHost.setCurrentTab(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Both views are set, so a nonzero index moves the pager and the tab host together.
		viewPager.setCurrentItem(index);
		mTabHost.setCurrentTab(index);
	}

	/**
	 * Two parallel lists; addFragment keeps each fragment and its title at the same index.
	 */
	private class PagerAdapter extends FragmentPagerAdapter {
		private final List<Fragment> fragmentList = new ArrayList<>();
		private final List<String> fragmentTitleList = new ArrayList<>();


		PagerAdapter(FragmentManager manager) {
			super(manager);
		}

		void addFragment(Fragment fragment, String title) {
			fragmentList.add(fragment);
			fragmentTitleList.add(title);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return fragmentTitleList.get(position);
		}

	}

	private void toolbar() {
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.ic_chevron_left);
		}
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		AppCompatTextView toolbarTitle = findViewById(R.id.toolbar_title);
		// The fixed title replaces the action bar title, which is hidden above.
		toolbarTitle.setText("Contact Files");
	}

	//screen diagonal size in inches
	private double getScreenDiagonal() {
		// Inches per axis are pixels divided by that axis's dpi, combined by Pythagoras: 1080 by
		// 1920 pixels at 480 dpi each way gives 2.25 and 4.0 inches, a diagonal of about 4.59, so
		// the window is not made fullscreen.
		WindowManager windowManager = getWindowManager();
		android.view.Display display = windowManager.getDefaultDisplay();

		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		float yInches = metrics.heightPixels / metrics.ydpi;
		float xInches = metrics.widthPixels / metrics.xdpi;
		return Math.sqrt(xInches * xInches + yInches * yInches);
	}
}
