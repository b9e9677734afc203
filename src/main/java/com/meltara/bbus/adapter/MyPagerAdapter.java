/*
 * Supplies a ViewPager with a list of prebuilt page views: instantiateItem adds the view at a
 * position to the container and returns it as the page key, destroyItem removes it, and
 * isViewFromObject matches them by identity.
 */
package com.meltara.bbus.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

//适配器类；
public class MyPagerAdapter extends PagerAdapter
{
	private List<View> listViews;

	public MyPagerAdapter()
	{
	}

	public MyPagerAdapter(List<View> listViews)
	{
		this.listViews = listViews;//构造方法，参数是页卡
	}

	public void setData(List<View> listViews){
		// The old list is cleared before the new reference is taken, so a caller still holding it
		// sees it emptied.
		if (this.listViews != null)
			this.listViews.clear();
		this.listViews = listViews;
		this.notifyDataSetChanged();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		if (listViews==null||listViews.size()<=0)
			return;
		container.removeView((View) object);//删除页卡
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{	//这个方法用来实例化页卡
		if(listViews==null||listViews.size()<=0)
			return null;
		container.addView(listViews.get(position), 0);//添加页卡
		return listViews.get(position);
	}

	@Override
	public int getCount()
	{
		return (listViews==null||listViews.size()<=0)?0:listViews.size();//返回页卡的数量
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view==object;
	}

	@Override
	public int getItemPosition(Object object)
	{
		// POSITION_NONE makes the ViewPager rebuild every page on notifyDataSetChanged, so setData
		// shows the new views.
		return POSITION_NONE;
	}
}
