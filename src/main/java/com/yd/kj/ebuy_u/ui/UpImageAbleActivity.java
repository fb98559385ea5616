/*
 * Abstract base for screens that hold a horizontal, labelled image list and upload each picked
 * image. Subclasses supply the layout (which must contain VADDImageLsView), request codes, maximum
 * count, upload server type and the change and commit hooks. onCreate wires an AutoUpImageUIHelp
 * subclass to the list view. It uploads new selections, saves and restores the list, and forwards
 * commits to onRequestCommitIfCan. Clicking an image either retries failed uploads or opens the
 * label editor, whose result comes back through onActivityResult.
 */
package com.yd.kj.ebuy_u.ui;

import android.content.Intent;
import android.os.Bundle;

import com.fendabex.comlib.entity.FileEntity;
import com.fendabex.comlib.entity.FileLabelEntity;
import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.help.MAutoUpImageHelp;
import com.fendabex.comlib.im.UpFileServer;
import com.fendabex.comlib.image_select.ui.HorizobtalADDImageLsLabelView;
import com.fendabex.comlib.ui.BaseFragmentActivity;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.help.AutoUpImageUIHelp;

import java.util.ArrayList;
import java.util.List;

public abstract class UpImageAbleActivity extends BaseFragmentActivity
		implements HorizobtalADDImageLsLabelView.OnImageItemClickListener,
		HorizobtalADDImageLsLabelView.OnDeleteImageAfterListener
{
	/**
	 * Image whose label is being edited: set when a non-failed image is clicked, and cleared when
	 * the editor returns.
	 */
	FileEntity curEditImageLabelBoundEntity;
	private AutoUpImageUIHelp mAutoUpImageHelp;

	public abstract int getREQUEST_CODE_ADDIMAGE();

	public abstract int getREQUEST_CODE_ADDCarmen();

	public abstract int getIMAGE_MAX_COUNT();

	public abstract int getrequestCodeImageSetLabel();

	public void startAddImage()
	{
		mAutoUpImageHelp.startSelectImage(getCycleHelp(), imgs,true);
	}

	/**
	 * Assigned in onCreate and null before it, which is why several helper callbacks check it for
	 * null.
	 */
	private HorizobtalADDImageLsLabelView imgs;

	protected abstract void onRequestCommitIfCan();

	protected abstract void onImagesChange(List<FileEntity> ls, boolean isAdd);

	/**
	 * 检查是否所有图片都上传完成
	 * 
	 * @return 如果存则返回List<FileEntity>
	 */
	public List<FileEntity> checkImageIsUpOk()
	{
		List<FileEntity> ls = null;
		// Returns null when the helper's check fails; otherwise it returns a non-null list, empty
		// if the view holds no images.
		if (mAutoUpImageHelp.Check(activity, imgs))
		{
			ls = imgs.getImage();
			if (ls == null)
			{
				ls = new ArrayList<FileEntity>();
			}
		}
		return ls;
	}


	protected abstract int configeContentLayout();

	public HorizobtalADDImageLsLabelView getImgs()
	{
		return imgs;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(configeContentLayout());
		// The cast assumes the subclass layout holds this id with that view type; anything else
		// fails here.
		imgs = (HorizobtalADDImageLsLabelView) findViewById(R.id.VADDImageLsView);

		mAutoUpImageHelp = new AutoUpImageUIHelp(application, holdCycleHelp(),
				getREQUEST_CODE_ADDIMAGE(), getREQUEST_CODE_ADDCarmen(),getIMAGE_MAX_COUNT())
		{
			@SuppressWarnings("unchecked")
			@Override
			protected void onImageSelectResult(FileEntity[] ls)
			{
				super.onImageSelectResult(ls);
				imgs.setIsShowAddBtn(true);
				// The selected array is copied into a new list and reported as an addition.
				onImagesChange(CollectionHelp.toList(ls,new ArrayList<FileEntity>()), true);
			}

			@Override
			protected String getSaveListTag()
			{
				// The key is the concrete class's toString plus "list", so each subclass saves its
				// images under its own key.
				return UpImageAbleActivity.this.getClass()+"list";
			}

			@Override
			protected List<FileEntity> getSaveList()
			{
				return imgs ==null ?null: imgs.getImage();
				
			}

			@Override
			protected void onRestoreList(List<FileEntity> ls)
			{
				if ( imgs !=null)
				{
					 // A restore replaces the whole current list rather than merging into it.
					 imgs.clearImages();
					 imgs.addImage(ls);
					onImagesChange(ls, true);
				}
			}

			@Override
			protected void onCommit()
			{
				onRequestCommitIfCan();
			}

			@Override
			protected List<FileEntity> getImage()
			{
				return imgs != null ? imgs.getImage() : null;
			}

			@Override
			protected void autoUpImage(FileEntity[] ls)
			{
				if (ls != null)
				{
					// Each selected file is uploaded on its own, all to the same server type.
					for (FileEntity filex : ls)
					{
						upFile(getUpFileServerType(), filex, null, null);
					}
				}
			}
		};
		imgs.setOnClickAddListener(new Runnable()
		{
			@Override
			public void run()
			{
				startAddImage();
			}
		});

		// Applies the maximum image count to the view.
		MAutoUpImageHelp.InitHorizobtalADDImageLsLabelView(imgs,
				getIMAGE_MAX_COUNT());

		imgs.setOnImageItemClickListener(this);
		imgs.setOnDeleteImageAfterListener(this);
	}

	@Override
	public void onRemove(String imgUrl, FileEntity imageEntity)
	{
		// Deletions are reported as a one-element list with isAdd false.
		List<FileEntity> ls = new ArrayList<FileEntity>();
		ls.add(imageEntity);
		onImagesChange(ls, false);
	}

	protected abstract UpFileServer.Type getUpFileServerType();

	@Override
	protected void onDestroy()
	{
		if (imgs != null)
		{
			imgs.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Result of the label editor. On cancel the pending entity is just forgotten. On OK the
		// label from the "data" extra is copied into the entity remembered in onImageItemClick (or,
		// after the screen was recreated, the one with the returned "imageUrl"), and the list is
		// redrawn.
		if (requestCode == getrequestCodeImageSetLabel())
		{
			if (resultCode != RESULT_OK)
			{
				curEditImageLabelBoundEntity = null;
			} else
			{
				FileLabelEntity label = (FileLabelEntity) data
						.getSerializableExtra("data");
				// 界面重建后记住的图片已丢失，按返回的图片地址找回
				if (curEditImageLabelBoundEntity == null)
				{
					for (FileEntity filex : imgs.getImage())
					{
						// If several images share the URL, the last match is used.
						if (filex.imageUrl.equals(data.getStringExtra("imageUrl")))
							curEditImageLabelBoundEntity = filex;
					}
				}
				curEditImageLabelBoundEntity.labelEntity.set(label);
				imgs.getAdapter().notifyDataSetChanged();
				// Cleared so a later result without a matching click falls back to the URL lookup.
				curEditImageLabelBoundEntity = null;
			}
		}
	}

	@Override
	public void onImageItemClick(int index)
	{
		FileEntity fileEntity = imgs.getImage().get(index);
		if (fileEntity.isUpFail())
		{
			// Clicking any failed image retries every failed one, clearing each error tip before
			// its upload restarts.
			for (FileEntity filex : imgs.getImage())
			{
				if (filex.isUpFail())
				{
					imgs.setTipsError(filex.imageUrl, null);
					mAutoUpImageHelp.upFile(getUpFileServerType(), filex,
							null, null);
				}
			}
		} else
		{
			// Remembered so the editor's result can be applied to this entity; the current label's
			// id is passed so the editor starts from it.
			curEditImageLabelBoundEntity = fileEntity;
			ActivityRequest.goImageSetLabelActivityEdit(this,
					fileEntity.imageUrl,
					fileEntity.labelEntity.getIDLong(), getrequestCodeImageSetLabel());
		}
	}

}
