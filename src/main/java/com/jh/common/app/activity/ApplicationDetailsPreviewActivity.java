/*
 * Shows a full-screen gallery of the image URLs passed in the intent's "images" list, through an
 * ApplicationDetailsGalleryAdapter created with true, and opens it at the intent's "index".
 */
package com.jh.common.app.activity;

import android.os.Bundle;
import android.widget.Gallery;

import com.jh.app.util.BaseActivity;
import com.jh.common.app.adapter.ApplicationDetailsGalleryAdapter;
import com.jh.common.appcenter.R;

import java.util.List;

public class ApplicationDetailsPreviewActivity extends BaseActivity{

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_app_appdetails_preview);
		List<String> imageUrlList = getIntent().getStringArrayListExtra("images");
		Gallery gallery=(Gallery) findViewById(R.id.app_detail_gallery_preview_big);
		// A missing index gives -1, which skips setSelection, so the gallery opens at its first
		// image.
		int selection = getIntent().getIntExtra("index", -1);
		gallery.setAdapter(new ApplicationDetailsGalleryAdapter(this,
				imageUrlList,true));
		if(selection != -1)
			gallery.setSelection(selection);
	}
	@Override
	public void init() {
		
	}
}
