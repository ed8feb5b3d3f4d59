/*
 * Shows a web page inside the main shell: it opens the intent's "url" extra in a `WebViewFragment`
 * in place of a module view, and back goes through the page's history before the shell's back
 * handling.
 */
package com.solvaza.clarizen.activities;

import android.support.v7.app.ActionBar;
import android.view.View;

import com.solvaza.clarizen.R;
import com.solvaza.clarizen.definitions.base.ActionDefinition;
import com.solvaza.clarizen.fragments.webView.WebViewFragment;

public class MainWebViewActivity extends MainActivity{
	protected WebViewFragment webViewFragment;

	@Override
	protected void setupAddButton() {
	}

	@Override
	protected void fillContainer(Object definition) {
		setTitle("");
		// A fragment restored with the activity keeps its page and history.
		if (getFragmentManager().findFragmentById(R.id.container) instanceof WebViewFragment) {
			webViewFragment = (WebViewFragment) getFragmentManager().findFragmentById(R.id.container);
			return;
		}
		webViewFragment = new WebViewFragment();
		webViewFragment.url = getIntent().getStringExtra("url");
		getFragmentManager().beginTransaction().add(R.id.container, webViewFragment).commit();

	}

	@Override
	protected void onMenuItemCreated() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeAsUpIndicator(R.drawable.action_bar_hamburger);
		}
	}

	@Override
	public void onBackPressed() {
		// The web history is exhausted first; only when the page cannot go back do the drawer,
		// menu and toolbar checks of `MainActivity` apply.
		if (webViewFragment != null && webViewFragment.canGoBack())
			webViewFragment.goBack();
		else
			super.onBackPressed();
	}


	@Override
	protected void onAddButtonClicked(View source, String handler, String title, ActionDefinition actionDefinition) {

	}

}
