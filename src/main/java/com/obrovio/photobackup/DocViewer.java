/*
 * Fills the screen with a WebView and loads the page named by the docname extra from the app's
 * assets; an intent with no extras makes getExtras() return null here.
 */
package com.obrovio.photobackup;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Document viewer: shows the bundled asset page named by the "docname" extra, such as
 * "html/help_main.html".
 */
public final class DocViewer extends Activity {

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView view = new WebView(this);
		setContentView(view);
		view.loadUrl("file:///android_asset/" + getIntent().getExtras().getString("docname"));
	}
}
