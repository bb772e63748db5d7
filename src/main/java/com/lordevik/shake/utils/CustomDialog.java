package com.lordevik.shake.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lordevik.shake.karshake.R;

/**
 * The app's own dialog. Type 1 is a message with one OK button, which runs the given listener or,
 * without one, dismisses the dialog.
 */
public class CustomDialog extends Dialog {

	private final TextView mMessage;

	public CustomDialog(Context context, int type, String title, final View.OnClickListener listener) {
		super(context);
		if (title.length() == 0)
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		else
			setTitle(title);
		setContentView(R.layout.custom_dialog);
		mMessage = (TextView) findViewById(R.id.dialog_message);
		findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onClick(v);
				else
					dismiss();
			}
		});
	}

	public void setTextDialogMessage(String message) {
		mMessage.setText(message);
	}
}
