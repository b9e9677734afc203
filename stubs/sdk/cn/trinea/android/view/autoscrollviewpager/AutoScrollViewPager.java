// Stand-in for Trinea's AutoScrollViewPager: a support-v4 ViewPager that moves on one page every interval,
// wrapping from the last page to the first when cycle is on (otherwise it stops at the last page).
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class AutoScrollViewPager extends ViewPager {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private long interval = 1500;
	private boolean cycle;

	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			int count = getAdapter() == null ? 0 : getAdapter().getCount();
			if (count > 1) {
				int next = getCurrentItem() + 1;
				if (next >= count) {
					if (!cycle) {
						// Without cycle this ends the repeating post until startAutoScroll is
						// called again; Trinea's pager keeps its timer running and only skips the
						// move.
						return; // 不循环时停在最后一页
					}
					next = 0;
				}
				setCurrentItem(next);
			}
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAutoScroll() {
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, interval);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setCycle(boolean cycle) {
		this.cycle = cycle;
	}
}
