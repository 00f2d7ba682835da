/*
 * Shows one message at a time in an AlertDialog whose window content is replaced by an inflated
 * layout holding a text view and a confirm button. The dialog field is the single shared handle:
 * showing a new message cancels the old dialog first, and confirm or any cancel clears the field.
 * showToast and showLongToast differ only in the layout resource they inflate.
 */
package com.evberex.telematic.function;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evberex.telematic.R;

public class ToastDialogHelper {
	private Context context;
	private AlertDialog dialog;
	
	public ToastDialogHelper(Context ctx){
		context = ctx;
	}
	
	public void showToast(String msg){
		// The old cancel listener is removed before cancelling, so its callback cannot null the
		// field after the field already points at the new dialog.
		if(dialog != null){
			dialog.setOnCancelListener(null);
			dialog.cancel();
			dialog = null;
		}
		ToastLayout toast = new ToastLayout(context);
		toast.setMessage(msg);
		dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		// setContentView comes after show because the AlertDialog sets up its own content when
		// first shown, which would replace a layout set earlier.
		dialog.getWindow().setContentView(toast);
		// Touches outside do not dismiss the dialog, but the back key still cancels it and reaches
		// the listener below.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface arg0) {
				dialog = null;
			}
		});
	}
	
	public void showLongToast(String msg){
		if(dialog != null){
			dialog.setOnCancelListener(null);
			dialog.cancel();
			dialog = null;
		}
		LongToastLayout toast = new LongToastLayout(context);
		toast.setMessage(msg);
		dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.getWindow().setContentView(toast);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface arg0) {
				dialog = null;
			}
		});
	}
	private class LongToastLayout extends RelativeLayout{
		TextView messageView;
		Button confirmButton;
		public LongToastLayout(Context ctx) {
			super(ctx);
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    inflater.inflate(R.layout.toastlongdialog,this);
		    
		    messageView = (TextView) findViewById(R.id.tv_message);
		    
		    confirmButton = (Button) findViewById(R.id.btn_confirm);
		    confirmButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// Cancels through the field rather than a captured dialog, so it acts on
					// whichever dialog the helper currently holds.
					if(dialog != null){
						dialog.cancel();
						dialog = null;
					}
				}
		    });
		}
		
		public void setMessage(String msg){
			messageView.setText(msg);
		}
	}
	
	private class ToastLayout extends RelativeLayout{
		TextView messageView;
		Button confirmButton;
		public ToastLayout(Context ctx) {
			super(ctx);
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    inflater.inflate(R.layout.toastdialog,this);
		    
		    messageView = (TextView) findViewById(R.id.tv_message);
		    
		    confirmButton = (Button) findViewById(R.id.btn_confirm);
		    confirmButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if(dialog != null){
						dialog.cancel();
						dialog = null;
					}
				}
		    });
		}
		
		public void setMessage(String msg){
			messageView.setText(msg);
		}
	}
}
