/*
 * Starts the camera writing into a new image file and, in onActivityResult, reports that file or a
 * cancel to the callback.
 */
package com.fendabex.comlib.help;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/** 用相机拍一张照片到临时文件 */
public class ImageSelectForCarmenHelp {
	public interface ImageSelectForCarmenHelpBC {
		void onImageSelectForCarmen(Uri carmenFileUri, String img_uri);

		void onImageSelectForCarmenCancel();
	}

	private final Activity activity;
	private final int requestCode;
	private ImageSelectForCarmenHelpBC bc;
	private File file;

	public ImageSelectForCarmenHelp(Activity a, int requestCode) {
		activity = a;
		this.requestCode = requestCode;
	}

	public void setImageSelectForCarmenHelpBC(ImageSelectForCarmenHelpBC bc) {
		this.bc = bc;
	}

	public void startSelectCarmen() {
		// The file is remembered in this helper. A new helper, for example after the screen is
		// recreated, has none and reports a cancel.
		file = ImageSelectNotCompHelp.newImageFile(activity);
		activity.startActivityForResult(cameraIntent(file), requestCode);
	}

	/** 相机拍照到 file：输出地址同时放在 ClipData 中并授权写入（相机应用写这个文件） */
	static Intent cameraIntent(File file) {
		Uri u = Uri.fromFile(file);
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, u).addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		i.setClipData(ClipData.newRawUri("", u));
		return i;
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes return false so the caller can offer the result elsewhere. A
		// matching code always returns true.
		if (requestCode != this.requestCode)
			return false;
		if (resultCode == Activity.RESULT_OK && file != null)
			bc.onImageSelectForCarmen(Uri.fromFile(file), file.getPath());
		else
			bc.onImageSelectForCarmenCancel();
		return true;
	}
}
