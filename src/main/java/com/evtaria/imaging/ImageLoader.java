package com.evtaria.imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.widget.ImageView;

/** Shows images given as base64 data. */
public class ImageLoader {

	/** Decodes the base64 PNG and sets it on the view, scaled for the context's screen. */
	public static void setImage(Context context, ImageView view, String base64Png) {
		// Input that is not valid base64 throws IllegalArgumentException here.
		byte[] png = Base64.decode(base64Png, Base64.DEFAULT);
		// Bytes that are not a decodable image give null, and the view then shows nothing.
		Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
		view.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
	}
}
