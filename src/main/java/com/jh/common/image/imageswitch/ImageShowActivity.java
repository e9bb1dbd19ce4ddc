package com.jh.common.image.imageswitch;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.jh.common.image.ImageLoader;
import com.jh.contact.R;

/**
 * 显示传入的图片（"image"：网络地址或本地路径）
 */
public class ImageShowActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_show);
		ImageView image = (ImageView) findViewById(R.id.iv_image);
		// A missing "image" extra gives a null url, which leaves the transparent placeholder.
		ImageLoader.load(this, image, getIntent().getStringExtra("image"), R.drawable.transparent);
	}
}
