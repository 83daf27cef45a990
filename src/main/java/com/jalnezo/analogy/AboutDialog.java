/*
 * Shows R.layout.about in a dialog titled with the about menu string and closes it from its OK
 * button.
 */
package com.jalnezo.analogy;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * The about box: R.layout.about, closed by its OK button.
 */
public class AboutDialog extends Dialog {

	public AboutDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.menu_about);
		setContentView(R.layout.about);

		// This lookup must follow setContentView, because the button exists only once the layout
		// is inflated.
		findViewById(R.id.buttonOK).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
