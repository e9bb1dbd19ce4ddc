/*
 * Takes speech-recognition results returned for the SEARCH_RESULT request and lets the user pick
 * one candidate from a list dialog. The chosen phrase is then written into whichever text fields
 * were registered through setEditText and setAutoTextView. If sound search is on, the registered
 * AudioListener is told to stop before the dialog opens. The fields and listener are shared state
 * set beforehand, and any field left null is skipped when writing the result.
 */
package com.jh.news.more.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Selection;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.jh.news.R;
import com.jh.news.com.activity.BaseActivity;

import java.util.ArrayList;

public  class SearchEditTextActivity extends BaseActivity {

	private AutoCompleteTextView autoTextView;
	private EditText editText;
	private boolean isSoundSearch;
	private String DiaLogTitle;
	public static final int SEARCH_RESULT = 1234;
	private AudioListener listener;



	public boolean isSoundSearch() {
		return isSoundSearch;
	}

	/**
	 * The flag and listener are set together; onActivityResult calls stopAudioSearch only when the
	 * flag is true and the listener is non-null.
	 */
	public void setSoundSearch(boolean isSoundSearch,AudioListener listener) {
		this.isSoundSearch = isSoundSearch;
		this.listener = listener;
	}

	public String getDiaLogTitle() {
		return DiaLogTitle;
	}



	public void setDiaLogTitle(String diaLogTitle) {
		DiaLogTitle = diaLogTitle;
	}



	public void setAutoTextView(AutoCompleteTextView autoTextView) {
		this.autoTextView = autoTextView;
	}



	public void setEditText(EditText editText) {
		this.editText = editText;
	}



    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

   
    /**
     * Inserts at the cursor's start, so text on both sides of the caret is kept: "ab|cd" with "x"
     * chosen becomes "abxcd".
     */
    private  void setEditTextContent(final String[] arrays,int which){
    	
    	if(editText != null){
    		editText.getText().insert(editText.getSelectionStart(), arrays[which]);
    	}
    	
    }
    
    /**
     * Appends at the end instead of at the cursor, then moves the cursor to the end so typing
     * continues after the inserted phrase.
     */
    private void setAutoTextViewContent(String[] arrays,int which){
    	if(autoTextView != null){
    		autoTextView.setText(autoTextView.getText().toString()+arrays[which]);
    		Selection.setSelection(autoTextView.getText(), autoTextView.getText().length());
    	}
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this screen's own SEARCH_RESULT request with RESULT_OK is handled; a cancelled
		// recognition does nothing.
		if (requestCode == SEARCH_RESULT && resultCode == RESULT_OK) {
			
			 if(isSoundSearch()){
				 if(listener != null){
					 listener.stopAudioSearch();
				 }
			 }
			
			// EXTRA_RESULTS holds the recognizer's candidate phrases; a missing or empty list
			// opens no dialog.
			ArrayList<String> result = data.getStringArrayListExtra(
					RecognizerIntent.EXTRA_RESULTS);
			if(result != null && result.size() > 0){
				setDialogContent(result);
			}
			

		}
	}

	public  void setDialogContent(ArrayList<String> result){
		// Copied into an array because setItems takes a CharSequence array; it is final so the
		// click listener can index it by `which`.
		final String arrays[] = new String[result.size()];
		if(result != null && result.size() > 0){
			for (int i = 0;i<result.size();i++) {
				
				arrays[i] = result.get(i);

				
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Only an empty title falls back to the choice_please string; any other value, null
		// included, is passed to setTitle as it is.
		builder.setTitle("".equals(getDiaLogTitle()) ? getString(R.string.choice_please) : getDiaLogTitle());
		builder.setItems(arrays, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
               
				// Both helpers run, so a phrase lands in both fields when both were registered.
				setEditTextContent(arrays, which);
				setAutoTextViewContent(arrays,which);
				
			}
		});
		builder.create();
		builder.show();
	
	}

	@Override
	public void init() {
		
		
	}


	/**
	 * Callback used to end an ongoing audio search before its results are shown.
	 */
	public interface AudioListener{
		
		public void stopAudioSearch();
	}
	
}
