/*
 * Declares how a screen shows id-keyed dialogs with a click listener and a loading indicator.
 */
package com.jh.dialog;

import android.content.DialogInterface;

public interface IDialog {
	void showDialog(int id, String title, String msg, DialogInterface.OnClickListener listener);
	
	void showLoading(String msg);
	
	void hideLoading();
	
	void dismissDialog1(int id);
}
