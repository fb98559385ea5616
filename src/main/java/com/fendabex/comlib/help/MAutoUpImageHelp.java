/*
 * Sets up a horizontal add-image view for uploads: 100dp thumbnails, add and close buttons, and a
 * delete listener. The listener keeps the add button in step with IMAGE_MAX_COUNT and cancels the
 * removed image's running upload.
 */
package com.fendabex.comlib.help;

import android.util.TypedValue;

import com.fendabex.comlib.entity.FileEntity;
import com.fendabex.comlib.im.UpFileServer;
import com.fendabex.comlib.image_select.ui.HorizobtalADDImageLsLabelView;

public class MAutoUpImageHelp {

	/** 图片 100dp，显示添加与删除按钮；删除后少于上限时重新显示添加，并取消该图正在进行的上传 */
	public static void InitHorizobtalADDImageLsLabelView(final HorizobtalADDImageLsLabelView imgs, final int IMAGE_MAX_COUNT) {
		// Converts 100dp to pixels for this display; at density 2.0 that is 200px.
		imgs.init((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, imgs.getContext().getResources().getDisplayMetrics()));
		imgs.setOnDeleteImageAfterListener(new HorizobtalADDImageLsLabelView.OnDeleteImageAfterListener() {
			@Override
			public void onRemove(String imgUrl, FileEntity entity) {
				// With a limit of 9, deleting one of 9 images leaves 8, so the add button shows
				// again.
				imgs.setIsShowAddBtn(imgs.getCount() < IMAGE_MAX_COUNT);
				// Upload tasks are looked up by the image's local path.
				UpFileServer.UpImageTask task = UpFileServer.getUpIngTask(imgs.getContext(), entity.imageUrl);
				if (task != null)
					task.cancel();
			}
		});
		imgs.setIsShowAddBtn(true);
		imgs.setIsShowCloseBtn(true);
	}
}
