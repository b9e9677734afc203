/*
 * Shows one of three drawable images in a pager page; the index passed to getInstance picks the
 * image, which is set once the base class has bound the layout.
 */
package com.meltara.bbus.fragment;

import android.view.View;
import android.widget.ImageView;

import com.meltara.bbus.R;
import com.meltara.bbus.base.BaseFragment;
import com.meltara.bbus.core.annotation.ContentById;
import com.meltara.bbus.core.annotation.ViewById;

@ContentById(R.layout.fragment_view_pager_item)
public class ViewPageItemFragment extends BaseFragment {

    @ViewById(R.id.img_view_pager_item)
    ImageView mImageView;

    int[] mImageRes = new int[]{R.drawable.page1,R.drawable.page2,R.drawable.page3};
    int mIndex = 0;

    public static ViewPageItemFragment getInstance(int index){
        ViewPageItemFragment fragment = new ViewPageItemFragment();
        fragment.mIndex = index;
        return fragment;
    }

    @Override
    public void onCreateView(View container) {
        super.onCreateView(container);
        // mIndex must be 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException here.
        mImageView.setImageResource(mImageRes[mIndex]);
    }

}
