/*
 * Lets CompoundButtons nested at any depth inside this layout behave as one radio group. When a
 * child is added, every CompoundButton in its subtree gets a listener. When one becomes checked,
 * the group reports its id to the registered listener and then unchecks every other CompoundButton
 * in the whole tree.
 */
package com.meltara.bbus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * 多级嵌套RadioGroup方案,目前只支持CompoundButton对象
 * 
 * 模仿RadioGroup逻辑,自带监听处理,点击一个,其他取消
 * 
 */
public class NestRadioGroup extends LinearLayout {

	public NestRadioGroup(Context context) {
		super(context);
	}

	public NestRadioGroup(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

	/**
	 * Binding happens once, when the subtree reaches addView, and replaces any
	 * OnCheckedChangeListener already set on the button.
	 */
	private void bindChildViews(View view){
		if(view == null)
			return;
		if(view instanceof CompoundButton){
			final CompoundButton mCompoundButton = (CompoundButton)view;
			if(mCompoundButton != null){
				mCompoundButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Uncheck events are ignored, so the setChecked(false) calls below do not
						// re-enter this logic.
						if(isChecked){
							if(mOnChildCheckedChangeListener != null)
								mOnChildCheckedChangeListener.onCheckedChanged(buttonView.getId());
							bindCheckState(NestRadioGroup.this,buttonView);
						}
					}
				});
			}
		}else if(view instanceof ViewGroup){
			ViewGroup mViewGroup = (ViewGroup)view;
			int childCount = mViewGroup.getChildCount();
			for(int i=0;i<childCount;i++){
				bindChildViews(mViewGroup.getChildAt(i));
			}
		}
	}
	
	private void bindCheckState(View view,CompoundButton checkdView){
		if(view == null)
			return;
		// The checked button is skipped by identity; any other CompoundButton is cleared, and
		// CompoundButtons are not descended into.
		if(view instanceof CompoundButton && checkdView != view){
			((CompoundButton)view).setChecked(false);
		}else if(view instanceof ViewGroup){
			ViewGroup mViewGroup = (ViewGroup)view;
			int childCount = mViewGroup.getChildCount();
			for(int i=0;i<childCount;i++){
				bindCheckState(mViewGroup.getChildAt(i),checkdView);
			}
		}
	}
	
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params){
		// The other addView overloads and XML inflation funnel into this form, so every direct
		// child is bound before it is attached.
		bindChildViews(child);
		super.addView(child, index, params);
	}
	
	OnChildCheckedChangeListener mOnChildCheckedChangeListener;
	public void setOnChildCheckedChangeListener(OnChildCheckedChangeListener onChildCheckedChangeListener){
		this.mOnChildCheckedChangeListener = onChildCheckedChangeListener;
	}

	/**
	 * 子View的check事件监听器
	 * 
	 */
	public interface OnChildCheckedChangeListener{
		
		/**
		 * 向外提供的check点击事件
		 * @param id
		 */
		void onCheckedChanged(int id);
	}
}
