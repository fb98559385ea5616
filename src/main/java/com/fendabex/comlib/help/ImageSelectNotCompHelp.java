/*
 * Shows a camera-or-album chooser from a fragment, then turns the activity result into FileEntity
 * objects handed to the overridable onResult. startSelectBoth must run first: it stores the
 * context and maxCount, and for an unlabeled photo the cameraFile that onActivityResult later
 * reads. Album picks are copied into the app's image cache. When isSetLabel is on, the first
 * copied image goes to the app's label screen instead, and that screen's reply comes back through
 * onActivityResult carrying the chosen label.
 */
package com.fendabex.comlib.help;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.fendabex.comlib.AppBridge;
import com.fendabex.comlib.Config;
import com.fendabex.comlib.entity.FileEntity;
import com.fendabex.comlib.entity.FileLabelEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 从相册或相机选图（不压缩），结果交给 onResult。isSetLabel 时每张图先经应用的标签界面设置标签（一次一张）。
 */
public class ImageSelectNotCompHelp {
	/**
	 * These codes mark both this helper's own launches and the replies from the label screens.
	 */
	private final int requestCodeAlbum, requestCodeCamera;
	private final boolean isSetLabel;
	/**
	 * Set only by startSelectBoth; every later use of it relies on that call having happened.
	 */
	private Context context;
	private int maxCount;
	/**
	 * Target of the last unlabeled camera capture, read back when requestCodeCamera returns
	 * without label extras.
	 */
	private File cameraFile;

	public ImageSelectNotCompHelp(Activity a, int requestCodeAlbum, int requestCodeCamera, boolean isSetLabel) {
		this.requestCodeAlbum = requestCodeAlbum;
		this.requestCodeCamera = requestCodeCamera;
		this.isSetLabel = isSetLabel;
	}

	/** 从 f 启动相册或相机，结果回到 f */
	public void startSelectBoth(final Fragment f, final int maxCount) {
		context = f.getActivity();
		this.maxCount = maxCount;
		new AlertDialog.Builder(context).setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Index 1 is the album item and index 0 the camera item. With isSetLabel the
				// camera is opened through the app's label flow rather than a plain capture into a
				// new cache file.
				if (which == 1) {
					Intent i = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
					// Multiple selection is allowed only when more than one image is wanted and no
					// label step follows, since labels are set one image at a time.
					i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1 && !isSetLabel);
					f.startActivityForResult(i, requestCodeAlbum);
				} else if (isSetLabel)
					AppBridge.getInstance(context).goImageSetLabelCameraActivity(f, requestCodeCamera);
				else
					f.startActivityForResult(ImageSelectForCarmenHelp.cameraIntent(cameraFile = newImageFile(context)), requestCodeCamera);
			}
		}).show();
	}

	/** 是自己的请求时返回 true */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false for other request codes so the caller can pass them on; a cancelled result
		// is still claimed (true) but produces nothing.
		if (requestCode != requestCodeAlbum && requestCode != requestCodeCamera)
			return false;
		if (resultCode != Activity.RESULT_OK)
			return true;
		// Checked before the request code because both label screens reply with this helper's
		// codes: the camera one with requestCodeCamera, the album one with requestCodeAlbum.
		if (data != null && data.hasExtra("data") && data.hasExtra("imageUrl")) {
			// 标签界面的结果
			FileEntity fe = newFileEntity(data.getStringExtra("imageUrl"));
			fe.labelEntity = (FileLabelEntity) data.getSerializableExtra("data");
			onResult(new FileEntity[] { fe });
		} else if (requestCode == requestCodeCamera) {
			if (cameraFile != null)
				onResult(new FileEntity[] { newFileEntity(cameraFile.getPath()) });
		} else if (data != null) {
			List<Uri> uris = new ArrayList<Uri>();
			// A multi-select result arrives as ClipData, a single pick as getData.
			ClipData cd = data.getClipData();
			if (cd != null)
				for (int i = 0; i < cd.getItemCount(); i++)
					uris.add(cd.getItemAt(i).getUri());
			else if (data.getData() != null)
				uris.add(data.getData());
			List<FileEntity> fs = new ArrayList<FileEntity>();
			// Caps the list at maxCount and treats 0 or less as 1. With maxCount 3 and five
			// picked, only the first three are copied.
			for (Uri u : uris.subList(0, Math.min(uris.size(), Math.max(maxCount, 1)))) {
				String path = copyToCache(u);
				// Items that fail to copy are dropped, so fewer files than picked may be
				// delivered.
				if (path != null)
					fs.add(newFileEntity(path));
			}
			// Only the first image goes to the label screen; its reply re-enters at the
			// label-extras branch with requestCodeAlbum.
			if (isSetLabel && !fs.isEmpty())
				AppBridge.getInstance(context).goImageSetLabelActivity((Activity) context, fs.get(0).imageUrl, requestCodeAlbum);
			else if (!fs.isEmpty())
				onResult(fs.toArray(new FileEntity[fs.size()]));
		}
		return true;
	}

	/** 选中的图片 */
	public void onResult(FileEntity[] files) {
	}

	Context getContext() {
		return context;
	}

	private static FileEntity newFileEntity(String path) {
		FileEntity fe = new FileEntity();
		fe.imageUrl = path;
		return fe;
	}

	static File newImageFile(Context c) {
		// Names take the form <millis>_<0..999>.jpg in the cache directory, so two calls in the
		// same millisecond can still differ.
		return new File(Config.getImageFileCache(c), System.currentTimeMillis() + "_" + (int) (Math.random() * 1000) + ".jpg");
	}

	/**
	 * Copies the content URI into a new cache file and returns its path, or null on any exception.
	 */
	private String copyToCache(Uri u) {
		File f = newImageFile(context);
		try {
			InputStream in = context.getContentResolver().openInputStream(u);
			OutputStream out = new FileOutputStream(f);
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;)
				out.write(b, 0, n);
			out.close();
			in.close();
			return f.getPath();
		} catch (Exception e) {
			return null;
		}
	}
}
