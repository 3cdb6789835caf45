/*
 * Shows a caller-supplied View as the dialog's content and finishes the owning Activity when back
 * is pressed.
 */
package com.dorsator.sdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public class PayListDialog extends Dialog {
	
	View list = null;
	Context context = null;
	Activity activity = null;
	public PayListDialog(Context context) {
		super(context);
		this.context = context;
		
	}
	
	public PayListDialog(Context context, Activity activity, View list){
		
		super(context);
		this.list = list;
		this.context = context;
		this.activity = activity;
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// list is set only by the three-argument constructor, which also supplies the activity
		// that onKeyDown finishes; the one-argument constructor leaves both null.
		setContentView(list);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            activity.finish();
        }
        // Returns false for every key, so the back press is reported as not handled here.
        return false;
    }

	

}
