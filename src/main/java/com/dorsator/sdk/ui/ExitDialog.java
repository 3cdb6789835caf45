/*
 * Specializes the base dialog so that confirming ends the process. The setters store text and
 * listeners in inherited fields. The inherited onCreate calls this class's initUI, which reads
 * those fields once when the dialog is first created, so set everything before show().
 */
package com.dorsator.sdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorsator.webkit.R;

public class ExitDialog extends GbDialog {
	public ExitDialog(Context context) {
        super(context);
    }

    public ExitDialog(Context context, int theme) {
        super(context, theme);
    }
    
    /**
     * Overrides narrow the return type to ExitDialog, so a chain started here keeps this type.
     */
    @Override
    public ExitDialog setTitle(String title) {
    	this.title = title;
    	return this;
    }
    
    @Override
    public ExitDialog setMessage(String message) {
    	this.message = message;
    	return this;
    }
    
    /**
     * This is an overload, not an override, because the parameter type differs; a call with an
     * ExitDialogListener picks this more specific version.
     */
    public ExitDialog setPositiveText(String text, ExitDialogListener listener) {
    	this.positiveText = text;
    	this.positiveListener = listener;
    	return this;
    }
    
    public ExitDialog setNegativeText(String text, ExitDialogListener listener) {
    	this.negativeText = text;
    	this.negativeListener = listener;
    	return this;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }
    
    @Override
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
				// The listener runs first, then System.exit(0) ends the process, so the dialog is
				// never dismissed on this path.
				positiveListener.onClick();
				System.exit(0);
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
