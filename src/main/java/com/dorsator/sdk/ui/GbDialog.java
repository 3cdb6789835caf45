/*
 * Builds a two-button dialog from strings and listeners stored by chained setters, each of which
 * returns this. The fields are read only in initUI, which onCreate calls when the dialog is first
 * created, so all setters must run before the first show(). Subclasses replace initUI to change
 * what the buttons do.
 */
package com.dorsator.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorsator.webkit.R;

public class GbDialog extends Dialog {
	
	protected Context mContext;
	protected String title;
	protected String message;
	protected String positiveText;
	protected String negativeText;
	
	protected GbDialogListener positiveListener;
	protected GbDialogListener negativeListener;
	
	protected Button mConfirm, mCancel;
	
	public GbDialog(Context context) {
        // Without an explicit theme, the ExitDialog style is used.
        super(context, R.style.ExitDialog);
        mContext = context;
    }

    public GbDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }
    
    public GbDialog setTitle(String title) {
    	this.title = title;
    	return this;
    }
    
    public GbDialog setMessage(String message) {
    	this.message = message;
    	return this;
    }
    
    public GbDialog setPositiveText(String text, GbDialogListener listener) {
    	this.positiveText = text;
    	this.positiveListener = listener;
    	return this;
    }
    
    public GbDialog setNegativeText(String text, GbDialogListener listener) {
    	this.negativeText = text;
    	this.negativeListener = listener;
    	return this;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // initUI is dispatched virtually, so a subclass override replaces this base layout code.
        initUI();
    }
    
    protected void initUI() {
    	setContentView(R.layout.layout_exit_dialog);
    	this.setCanceledOnTouchOutside(false);
    	
    	mConfirm = (Button) findViewById(R.id.exit_dialog_confirm);
    	mCancel = (Button) findViewById(R.id.exit_dialog_cancel);
    	((TextView) findViewById(R.id.exit_dialog_title)).setText(title);
    	((TextView) findViewById(R.id.exit_dialog_content)).setText(message);
    	((TextView) findViewById(R.id.exit_dialog_confirm)).setText(positiveText);
		mConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm does not dismiss and leaves the next step to its listener, whereas
				// cancel always dismisses after its listener runs.
				positiveListener.onClick();
			}
		});
		((TextView) findViewById(R.id.exit_dialog_cancel)).setText(negativeText);
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				negativeListener.onClick();
				dismiss();
			}
		});
    }
}
