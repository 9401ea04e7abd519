/*
 * Builds alert dialogs for three failures: startup, source update and column update. Each dialog
 * has a single positive button. With a null listener the button only dismisses the dialog;
 * otherwise the caller's listener handles the click. createOneDialog maps the DIALOG_* ids to
 * these builders using the default listener.
 */
package com.prilerex.chinadaily.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

public class DialogUtil {
	public static final int DIALOG_START_ERROR = 1;
	public static final int DIALOG_SOURCE_ERROR = 2;
	public static final int DIALOG_COLUMN_ERROR = 3;

	public static Dialog createStartErrorDialog(Activity owner, DialogInterface.OnClickListener listener){
		AlertDialog.Builder dlgbuilder = new AlertDialog.Builder(owner);
        dlgbuilder.setTitle("Start Error"); // set dialog title
        dlgbuilder.setMessage("No network and cached data, app exit!");
        // The built-in listener just dismisses, so the dialog closes with no further action.
        if (listener == null){
	        dlgbuilder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {  
		            @Override  
		            public void onClick(DialogInterface dialog, int which) {  
	                	dialog.dismiss();
		            }  
		        });
        } else {
	        dlgbuilder.setPositiveButton("Exit", listener);
        }
        // create builds the dialog without showing it; the caller must show it.
        return dlgbuilder.create();
	}
	
	public static Dialog createSourceErrorDialog(Activity owner, DialogInterface.OnClickListener listener){
		AlertDialog.Builder dlgbuilder = new AlertDialog.Builder(owner);
        dlgbuilder.setTitle("Source Error"); // set dialog title
        dlgbuilder.setMessage("Update source data failed!");
        if (listener == null){
	        dlgbuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {  
		            @Override  
		            public void onClick(DialogInterface dialog, int which) {  
	                	dialog.dismiss();

		            }  
		        });
        } else {
	        dlgbuilder.setPositiveButton("Exit", listener);
        }
        return dlgbuilder.create();
	}

	public static Dialog createColumnErrorDialog(Activity owner, DialogInterface.OnClickListener listener){
		AlertDialog.Builder dlgbuilder = new AlertDialog.Builder(owner);
        dlgbuilder.setTitle("Column Error"); // set dialog title
        dlgbuilder.setMessage("Update column data failed!");
        if (listener == null){
	        dlgbuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {  
		            @Override  
		            public void onClick(DialogInterface dialog, int which) {  
	                	dialog.dismiss();
		            }  
		        });
        } else {
	        dlgbuilder.setPositiveButton("Exit", listener);
        }
        return dlgbuilder.create();
	}
	
	/**
	 * Any id other than the three DIALOG_* values falls through and returns null, so callers must
	 * handle null.
	 */
	public static Dialog createOneDialog(Activity owner, int id){
		Dialog dialog = null;
		switch(id){
		case DIALOG_START_ERROR:
			dialog = createStartErrorDialog(owner, null);
			break;
		case DIALOG_SOURCE_ERROR:
			dialog = createSourceErrorDialog(owner, null);
			break;
		case DIALOG_COLUMN_ERROR:
			dialog = createColumnErrorDialog(owner, null);
			break;
		}
		return dialog;
	}
}
