/*
 * Builds a four-page welcome pager. onCreateView inflates four page layouts and wraps them in an
 * adapter that adds and removes those same View objects. It also attaches a page listener that
 * passes page selection and scroll progress to an optional OnPagerChanged callback. The listener
 * reads the callback field on each event, so the callback can be registered before or after the
 * pager is set up. setPagerPosition relies on the bound pager, so it belongs after onCreateView.
 * onDestroy inflates each page layout again, passes its background image view to
 * MobileUtil.recycle, and then requests garbage collection.
 */
package com.meltara.bbus.fragment;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meltara.bbus.R;
import com.meltara.bbus.base.BaseFragment;
import com.meltara.bbus.core.annotation.ContentById;
import com.meltara.bbus.core.annotation.ViewById;
import com.meltara.bbus.core.util.MobileUtil;

import java.util.ArrayList;
import java.util.List;

@ContentById(R.layout.fragment_welcome_pager)
public class WelcomePageFragment extends BaseFragment {

    @ViewById(R.id.view_pager_welcome)
    ViewPager mViewPager;

    private List<View> listViews;
    private MyPageAdapter myPageAdapter;
    /**
     * Optional receiver for page events; while null, events are dropped.
     */
    private OnPagerChanged onPagerChanged;

    public static WelcomePageFragment getInstance(){
        return new WelcomePageFragment();
    }

    public void setPagerChanged(OnPagerChanged onPagerChanged){
        this.onPagerChanged = onPagerChanged;
    }
    /**
     * Relies on mViewPager having been bound, so call it only after onCreateView has run.
     */
    public void setPagerPosition(int position) {
        mViewPager.setCurrentItem(position);
    }
    @Override
    public void onCreateView(View container) {
        super.onCreateView(container);

        // List order fixes page order: position 0 is page1_layout and position 3 is page4_layout.
        listViews = new ArrayList<View>();
        // Inflated without a parent, so each root view is free for the adapter to add to the pager
        // itself.
        listViews.add(LayoutInflater.from(getActivity()).inflate(R.layout.page1_layout, null));
        listViews.add(LayoutInflater.from(getActivity()).inflate(R.layout.page2_layout, null));
        listViews.add(LayoutInflater.from(getActivity()).inflate(R.layout.page3_layout, null));
        listViews.add(LayoutInflater.from(getActivity()).inflate(R.layout.page4_layout, null));
        myPageAdapter = new MyPageAdapter(listViews);
        mViewPager.setAdapter(myPageAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if(onPagerChanged != null){
                    onPagerChanged.pagerChanged(position);
                }
            }

            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
                if(onPagerChanged != null){
                    onPagerChanged.onPageScrolled(position,positionOffset,positionOffsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // These are freshly inflated views, not the ones held in listViews; only their pager_bg
        // image views are passed on.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.page1_layout, null);
        ImageView imageView = (ImageView)view.findViewById(R.id.pager_bg);
        MobileUtil.recycle(imageView);

        view = LayoutInflater.from(getActivity()).inflate(R.layout.page2_layout, null);
        imageView = (ImageView)view.findViewById(R.id.pager_bg);
        MobileUtil.recycle(imageView);

        view = LayoutInflater.from(getActivity()).inflate(R.layout.page3_layout, null);
        imageView = (ImageView)view.findViewById(R.id.pager_bg);
        MobileUtil.recycle(imageView);

        view = LayoutInflater.from(getActivity()).inflate(R.layout.page4_layout, null);
        imageView = (ImageView)view.findViewById(R.id.pager_bg);
        MobileUtil.recycle(imageView);
        System.gc();
    }

    /* 每个页面的view数据 */
    class MyPageAdapter extends PagerAdapter {
        private List<View> listViews;

        public MyPageAdapter() {

        }

        public MyPageAdapter(List<View> listViews) {
            this.listViews = listViews;
        }

        public void setData(List<View> listViews) {
            this.listViews = listViews;
        }

        // 获得当前界面数
        @Override
        public int getCount() {
            // A null or empty list reports zero pages, so the pager has nothing to create or
            // destroy.
            if (listViews != null && listViews.size() > 0) {
                return listViews.size();
            }
            return 0;
        }

        // 判断是否由对象生成界面
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        // 销毁position位置的界面
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (listViews != null && listViews.size() > 0) {
                // The position comes from the pager and is assumed to be within the list.
                container.removeView(listViews.get(position));
            }
        }

        // 初始化position位置的界面
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (listViews != null && listViews.size() > 0) {
                container.addView(listViews.get(position), 0);
                // The page view itself is returned as the key, which is what lets isViewFromObject
                // match by identity.
                return listViews.get(position);
            }
            return null;
        }
    }

    /**
     * pagerChanged receives the newly selected position, and onPageScrolled receives the pager's
     * scroll values unchanged; scroll-state changes are not forwarded.
     */
    public interface OnPagerChanged{
        public void pagerChanged(int position);
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
    }

}
