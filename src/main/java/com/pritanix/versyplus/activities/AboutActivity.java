/*
 * Screen showing the app version and two web pages, the privacy policy and the terms, which both
 * load at creation and are then shown or hidden. Tapping a row reveals its web view and changes
 * the title. mIsWebViewVisible then makes Back and the toolbar Up button hide the page and restore
 * the About title instead of leaving the screen.
 */
package com.pritanix.versyplus.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.util.VersyApplicationUtils;
import com.pritanix.versyplus.misc.Utils;

public class AboutActivity extends BaseAppCompatActivity {

	private TextView mAboutTitle;
	private RelativeLayout mAboutLayout;
	private RelativeLayout mPrivacyLayout;
	private RelativeLayout mTermsLayout;
	private TextView mAppVersion;
	private TextView mPrivacyPolicy;
	private TextView mTermsConditions;
	private WebView mPrivacyWebView;
	private WebView mTermsWebView;
	private LinearLayout mWebViewLayout;
	/**
	 * True while either web view is shown; it decides whether Back or Up closes the page or the
	 * activity.
	 */
	private boolean mIsWebViewVisible = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		mAboutLayout = (RelativeLayout) this.findViewById(R.id.about_layout);
		mPrivacyLayout = (RelativeLayout) this.findViewById(R.id.privacy_layout);
		mTermsLayout = (RelativeLayout) this.findViewById(R.id.terms_layout);
		
		mAboutTitle = (TextView) findViewById(R.id.about_textview);
		mAboutTitle.setTypeface(Utils.RobotoRegular(this));
		Toolbar tb = (Toolbar) findViewById(R.id.about_tool_bar);
		setSupportActionBar(tb);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	
		mPrivacyWebView = (WebView) this.findViewById(R.id.webView);
		mPrivacyWebView.setWebViewClient(new WebViewClient());
		// Both pages start loading in onCreate, before any tap; a plain WebViewClient keeps link
		// navigation inside the view instead of handing it to a browser.
		mPrivacyWebView.loadUrl(VersyApplicationUtils.getLocalisedVersyPrivacyUrl());
		
		mTermsWebView = (WebView) this.findViewById(R.id.webView2);
		mTermsWebView.setWebViewClient(new WebViewClient());
		mTermsWebView.loadUrl(VersyApplicationUtils.getLocalisedVersyTermsUrl());
		
		mAppVersion = (TextView) findViewById(R.id.app_version_tv);
		mPrivacyPolicy = (TextView) findViewById(R.id.privacy_policy_tv);
		mTermsConditions = (TextView) findViewById(R.id.term_of_use_tv);
		
		mAppVersion.setTypeface(Utils.RobotoRegular(this));
		mPrivacyPolicy.setTypeface(Utils.RobotoRegular(this));
		mTermsConditions.setTypeface(Utils.RobotoRegular(this));
		try {
			// If the package lookup throws, the error is logged and the version label keeps its
			// layout text.
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			String appVersion = getResources().getString(R.string.app_version, versionName);
		
			mAppVersion.setText(appVersion);
		} catch (PackageManager.NameNotFoundException e) {
			L.e("App-Versy", "AboutActivity.onCreate - an error occurred", e);
		}
		
		mPrivacyLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the other page first, so only one web view is visible at a time.
				mTermsWebView.setVisibility(View.GONE);
				mPrivacyWebView.setVisibility(View.VISIBLE);
				mIsWebViewVisible = true;
				mAboutTitle.setText(R.string.privacy_policy);
			}
		});
		
		mTermsLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPrivacyWebView.setVisibility(View.GONE);
				mTermsWebView.setVisibility(View.VISIBLE);
				mIsWebViewVisible = true;
				mAboutTitle.setText(R.string.terms_title);
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean ret = false;
		
		// Handle item selection
		int id = item.getItemId();
		switch (id) {
			
			case android.R.id.home:
				// Up behaves like Back: with a page open it only hides the page, and true is
				// returned so the menu event is consumed.
				if(mIsWebViewVisible) {
					hideWebView();
				} else {
					onBackPressed();
				}
				ret = true;
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		
		return ret;
	}
	
	@Override
	public void onBackPressed() {
		if(mIsWebViewVisible) {
			hideWebView();
		} else {
			super.onBackPressed();
			// Applies the left-to-right slide animation after finishing.
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	}
	
	/**
	 * Resets both web views and the title together, so it works whichever page is open.
	 */
	private void hideWebView() {
		mIsWebViewVisible = false;
		mPrivacyWebView.setVisibility(View.GONE);
		mTermsWebView.setVisibility(View.GONE);
		mAboutTitle.setText(R.string.about);
	}
	
}
