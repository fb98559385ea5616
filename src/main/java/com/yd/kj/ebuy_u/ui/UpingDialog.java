/*
 * Non-cancelable dialog that lists upload status lines for files, one row per add(), keyed by
 * image URL. The adapter records a weak reference to each row's TextView under its URL. This lets
 * onTipsChange, the upload progress callback, rewrite both the visible text and the row's stored
 * name. Progress is coded as -1 for failed, 101 for done, and otherwise a percentage.
 */
package com.yd.kj.ebuy_u.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fendabex.comlib.entity.FileEntity;
import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.im.UpFileHelp;
import com.fendabex.comlib.o.ValueKey;
import com.fendabex.comlib.o.ValueKeyString;
import com.fendabex.comlib.ui.BaseView;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.ui.common.ValueKeyAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpingDialog  extends  BaseView implements UpFileHelp.OnTipsProgresAble
{
	/**
	 * Bound to the adapter in the constructor, so rows added here appear after
	 * notifyDataSetChanged.
	 */
	private final List<ValueKey> ls=new ArrayList<ValueKey>();
	private ListView mListView;
	private Dialog mDialog;
	private ValueKeyAdapter mValueKeyAdapter;
	private TextView tv_title;
	/**
	 * Weak references let recycled row views be released; because a view may be reused for another
	 * row, onTipsChange checks the tag first.
	 */
	private HashMap<String,WeakReference<TextView>> tipsMap=new HashMap<String,WeakReference<TextView>>();
	/**
	 * Lets the URL-based getTips find the entity; adding the same URL twice replaces the entity
	 * but adds a second row.
	 */
	private Map<String, FileEntity> imagesIndex = new HashMap<String, FileEntity>();
	
	public UpingDialog(Context context)
	{
		super(context);
		mView=new FrameLayout(getContext());
		// Inflating with a non-null root attaches the layout to it and returns that root, so mView
		// stays the FrameLayout.
		mView= LayoutInflater.from(getContext()).inflate(R.layout.dialog_uping, (ViewGroup)mView);
		mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mListView=(ListView)findViewById(android.R.id.list);
		tv_title=(TextView)findViewById(R.id.tv_title);
		mValueKeyAdapter=new ValueKeyAdapter(getContext()){
			@Override
			public void onGetView(int position, TextView textView,
					ViewGroup parent, ValueKey valueKey)
			{
				super.onGetView(position, textView, parent, valueKey);
				tipsMap.put(valueKey.getID().toString(), new WeakReference<TextView>(textView));
			}
		};
		mListView.setAdapter(mValueKeyAdapter);
		mValueKeyAdapter.binList(ls);
	}
	public void setTitle(String title)
	{
		tv_title.setText(title);
	}
	public void add(FileEntity file)
	{
		// An entity in none of the three states starts at 0 and shows "0%".
		int progress=0;
		if(file.isUping())
		{
			progress=file.getUping();
		}else if(file.isUpFail())
		{
			progress=-1;
		}else if(file.isUpSuccess())
		{
			progress=101;
		}
		imagesIndex.put(file.imageUrl, file);
		ls.add(new ValueKeyString(file.imageUrl, getTips(file, progress)));
		onTipsChange(file.imageUrl, progress);
		mValueKeyAdapter.notifyDataSetChanged();
	}
	public int getCount()
	{
		return CollectionHelp.getSize(ls);
	}
	public Dialog show(final Runnable onDismiss)
	{
		Dialog dialog=ViewHelp.showDialog(getContext());
		mDialog=dialog;
		dialog.setContentView(getView());
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				
				//核实做一些善后的收尾工作啊什么的，就可以用到这个
				if(onDismiss !=null){
					onDismiss.run();
				}
				mDialog=null;
			}
		});
		// Back and outside taps do not close it; only dismiss() or another direct dismiss call
		// does.
		dialog.setCancelable(false);
		return dialog;
	}
	
	public void dismiss()
	{
		if(mDialog !=null)
		{
			mDialog.dismiss();
		}
		// Also cleared by the dismiss listener, so a second call finds null and does nothing.
		mDialog=null;
	}
	@Override
	public void onTipsChange(String file, int progress)
	{
		// Files whose row has no live TextView, or whose row now shows another file, are skipped.
		WeakReference<TextView> rf =tipsMap.get(file);
		TextView tvTips=null;
		if(rf !=null)
		{
			tvTips=rf.get();
		}
		if(tvTips !=null && file.equals(((ValueKey)tvTips.getTag()).getID()))
		{
			String tips=getTips(file,progress);
			tvTips.setText(tips);
			((ValueKeyString)tvTips.getTag()).name=tips;
			mValueKeyAdapter.notifyDataSetChanged();
		}
	}
	
	private String getTips(String file, int progress)
	{
		return getTips(imagesIndex.get(file), progress);
	}
	
	private String getTips(FileEntity entity, int progress)
	{
		// An unknown file gives an empty tip. Example: label "X" with progress 45 gives
		// "X图片上传中：45%", -1 gives the failed text, and 101 gives the success text.
		String tips = "";
		if(entity != null){
		String s=entity.labelEntity.getName()+"图片";
		if (progress == -1)
		{
			tips = ""+s+"上传失败";
		} else if(progress==101)
		{
			tips = ""+s+"上传成功";
		} else
		{
			tips = ""+s+"上传中："+progress+"%";
		}
		}
		return tips;
	}
	
}
