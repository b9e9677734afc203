/*
 * A vertical wheel picker built from a scroll view of inflated text rows, padded with wrap-around
 * copies of the list so scrolling appears to loop. init inflates the layout, sizes the scroll view
 * to visItemNum rows and wires the scroll and touch listeners; initData then fills the rows
 * through addData and scrolls to index. Dragging moves the scroll in fixed steps, and on release
 * doMoveUp either starts a fling thread or calls xiaoyan directly. xiaoyan eases the scroll to
 * index*item_height and then sets currNum from the centred row's tag. Background threads post
 * every scroll change through mHandler and stop once a newer thread or touch replaces their name
 * token, while draw_item restyles the rows and reports currNum to the Callback.
 */
package com.velrenex.demo.myview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltara.bbus.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class MyWheelView extends LinearLayout {
	private final static int scroll_speed = 1;// 滚动速度系数
	private final static int move_sleep_time = 3;// 滚动速度系数，越快越小
	private final static int move_step = 300;// 快速滑动的步数

	private final static String font_color = "#A3A3A3";// 默认字体颜色
	private final static String curr_select_color = "#E37600";// 当前选中字体颜色

	private final static int max_apaha = 180;// 当前数字透明度
	private final static int min_alpha = 50;// 最小透明度

	private static int max_fontsize = 22;// 当前数字大小
	private static int min_fontsize = 18;// 除当前数字外最大的一个据当前数字相差scale^1的大小，依次减小

	private float density = 0;// 屏幕密度

	LinearLayout data_div;
	View rootView;
	private ObservableScrollView sc1;
	Typeface typeface;

	private List<TextView> listTv = new ArrayList<TextView>();

	/**
	 * Created with the constructing thread's looper, so the runnables posted by the worker threads
	 * change the scroll on that thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * While true, the xiaoyan loop stops and skips its final snap, leaving the settling to the
	 * next release.
	 */
	private boolean isMove = false;// 滚动中
	private int dingweiY = 0;// 定位Y值
	private String currNum = "0";// 当前选择的号码
	/**
	 * Index of the row at the top of the visible window; the centred row is listTv[index +
	 * visItemNum / 2].
	 */
	private int index = 0;// 排号

	private int item_height = 30;// 子Item高度
	private int visItemNum = 5;// 可见子item

	LayoutInflater inflater;
	Context context;
	private boolean isDrawSelectColor = true;

	private static final int FONT_SIZE_DIVISOR = 2;// 非中间位置字体大小差值的除数

	Callback callback;

	public MyWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public MyWheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public MyWheelView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public void setCallBack(Callback callback) {
		this.callback = callback;
	}

	void init() {
		typeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/EXISTENCE-LIGHT.OTF");
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		density = dm.density;

		// 都默认可见子item不少与3
		if (visItemNum < 3) {
			visItemNum = 3;
		}

		inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.wheel_layout, null);
		data_div = (LinearLayout) rootView.findViewById(R.id.data_div);
		data_div.removeAllViews();

		// 设置可上下滚动布局组件高度
		sc1 = (ObservableScrollView) rootView.findViewById(R.id.scrollView1);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) sc1.getLayoutParams();
		item_height = (int) (item_height * density);
		// The row height used everywhere is the layout height of num_tv in the row layout, in
		// pixels; with a 90 px row the scroll view becomes 5 × 90 = 450 px tall.
		item_height = inflater.inflate(R.layout.data_div, null)
				.findViewById(R.id.num_tv).getLayoutParams().height;
		lp.height = visItemNum * (item_height);

		sc1.setScrollViewListener(new ScrollViewListener() {

			@Override
			public void onScrollChanged(ObservableScrollView scrollView, int x,
					int y, int oldx, int oldy) {
				// index is the floor of y / item_height, e.g. y = 170 with 90 px rows gives 1, so
				// a later snap goes back to 90 rather than forward to 180; crossing a row boundary
				// resets every row to plain style.
				if (index != y / item_height) {
					index = y / item_height;
					isDrawSelectColor = false;
					recoverItem();
				}
			}

		});

		sc1.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					isMove = true;
					isDrawSelectColor = false;
					if (Math.abs((event.getY() - moveY)) > 1) {

						draw_item(index);

						// 滚动过程中到了第一个或最后一个，preloading
						int scrollY = sc1.getScrollY();
						int scviewHeight = sc1.getHeight();
						int scrollViewMeasuredHeight = sc1.getChildAt(0)
								.getMeasuredHeight();
						if (scrollY == 0) {
							sc1.setScrollY(scrollViewMeasuredHeight - 1);
						} else if (scrollY + scviewHeight == scrollViewMeasuredHeight) {
							sc1.setScrollY(1);
						}

						// Each move event shifts the scroll by 6 dp regardless of the finger
						// distance (18 px at density 3), against the finger's direction; way
						// records that direction for a later fling.
						if (event.getY() - moveY > 0) {
							way = 1;
							sc1.setScrollY((int) (sc1.getScrollY() - 6
									* density));
						} else {
							way = -1;
							sc1.setScrollY((int) (sc1.getScrollY() + 6
									* density));
						}
						moveY = (int) event.getY();
						invalidate();
					} else {
						Log.e("xiaqy", "滑动距离太小 " + event.getY() + ","
								+ moveY);
					}
					doMove();

					break;

				case MotionEvent.ACTION_UP:
					isDrawSelectColor = true;
					isMove = false;

					// 快速滑动
					Log.e("xiaqy", "快速滑动 =="
							+ (System.currentTimeMillis() - downTime));
					// lastMoveY is only set on ACTION_DOWN, so this measures total travel: a
					// release within 200 ms of the touch and more than 10 px from its start counts
					// as a fling.
					if (System.currentTimeMillis() - downTime < 200) {
						if (Math.abs(event.getY() - lastMoveY) > 10) {
							Log.e("xiaqy", "快速滑动-----------"
									+ "currNum=" + currNum);
							// 判断为快速滑动
							isFastMoveUp = true;
						}
					}

					doMoveUp();// 放手，校验偏移
					break;
				case MotionEvent.ACTION_DOWN:
					draw_item(index);
					lastMoveY = (int) event.getY();
					moveY = lastMoveY;
					isMove = true;
					isDrawSelectColor = false;
					scorrOver = false;
					downTime = System.currentTimeMillis();
					isFastMoveUp = false;
					fastMoveUp_thread_name = "";// 新的触摸，抛弃运行中的快速滑动线程
					break;
				}
				return true;
			}
		});

		addView(rootView);
		LayoutParams lParams = (LayoutParams) rootView.getLayoutParams();
		lParams.gravity = Gravity.CENTER;
		rootView.setLayoutParams(lParams);
	}

	public String getSelVal() {
		return currNum;
	}

	int lastScrollY = 0;// 上次Y坐标值
	int lastMoveY = 0;// 上次Y坐标值
	int moveY = 0;// 上次滚动时的Y坐标值
	boolean scorrOver = false;// 是否以滚动到位

	// 快速移动跟随手指
	@SuppressLint("NewApi")
	void doMove() {

	}

	int way = 1;// 1 动画下滑 -1 动画上滑
	long downTime = 0;

	// 放手,缓慢校验
	@SuppressLint("NewApi")
	void doMoveUp() {
		// draw_item calls callback.change, so setCallBack must be called before any touch or
		// initData, and currNum must parse as an int.
		draw_item(index);

		if (isFastMoveUp) {
			if (way == 1) {
				Log.e("xiaqy", "快速下滑");
				fastMoveUpAfter();
			} else {
				Log.e("xiaqy", "快速上滑");
				fastMoveUpAfter();
			}
		} else {
			xiaoyan(0);
		}
	}

	// 滑动后快速滑到位
	boolean isFastMoveUp = false;// 是否为快速滑动
	Thread fastMoveUpThread = null;
	String fastMoveUp_thread_name = "";

	/**
	 * Drifts 300 steps of 1 px, about 3 ms apart, then snaps. Starting a new drift or a new touch
	 * renames the token, so an older thread stops on its next step.
	 */
	void fastMoveUpAfter() {
		SystemClock.sleep(2);
		fastMoveUpThread = new Thread() {
			public void run() {
				// Each step posts a 1 px scroll (scroll_speed × way; way 1 lowers scrollY) and
				// sleeps 3 ms, so a fling covers about 300 px in at least 900 ms before settling.
				for (int i = 0; i < move_step; i++) {
					if (!getName().equals(fastMoveUp_thread_name)) {// 线程标示改变，抛弃运行中的线程
						return;
					}
					mHandler.post(new Runnable() {
						public void run() {
							invalidate();

							// 滚动过程中到了第一个或最后一个，preloading
							int scrollViewMeasuredHeight = sc1.getChildAt(0)
									.getMeasuredHeight();// 获取滚动内容的高度

							if (sc1.getScrollY() == 0) {

								sc1.setScrollY(scrollViewMeasuredHeight - 1);

							} else if (sc1.getScrollY() + sc1.getHeight() == scrollViewMeasuredHeight) {

								sc1.setScrollY(1);
							}
							sc1.scrollTo(
									sc1.getScrollX(),
									sc1.getScrollY()
											- scroll_speed
											* (way));

							invalidate();
						}
					});

					SystemClock.sleep(move_sleep_time);
				}
				xiaoyan(0);

			};
		};

		fastMoveUp_thread_name = (System.currentTimeMillis() + "");
		fastMoveUpThread.setName(fastMoveUp_thread_name);
		fastMoveUpThread.start();
	}

	// 缓慢校验
	Thread xiaoyanThread = null;
	String xiaoyan_thread_name = "";

	void xiaoyan(int sleep) {
		lastScrollY = 0;
		SystemClock.sleep(2);
		xiaoyanThread = new Thread() {
			public void run() {
				int newPoast = 0;// 新的XY值

				// The target is the top of the row whose boundary scrollY last crossed, read when
				// the thread starts.
				dingweiY = index * item_height;
				int _scroll_speed = 1;
				int curr_speed = 10;

				while (Math.abs(newPoast - dingweiY) > 1 && !isMove) {
					SystemClock.sleep(move_sleep_time);
					// speed 特殊处理，初始速度为最快，接近目标值速度递减，绝对值小于1时强制变为目标值
					int distance = Math.abs(newPoast - dingweiY);
					if (Math.abs(newPoast - dingweiY) >= curr_speed) {
						_scroll_speed = curr_speed * scroll_speed;
					} else {
						_scroll_speed = distance * scroll_speed;
					}

					if (sc1.getScrollY() > dingweiY) {

						newPoast = sc1.getScrollY() - _scroll_speed;

					} else {

						newPoast = sc1.getScrollY() + _scroll_speed;
					}

					final int n = newPoast;
					mHandler.post(new Runnable() {
						public void run() {
							sc1.setScrollY(n);
						}
					});

					// 新的线程启动，这清除本线程
					if (!getName().equals(xiaoyan_thread_name)) {
						return;
					}

				}

				// 新的触摸开始，由其放手时重新校验
				if (isMove) {
					return;
				}
				mHandler.post(new Runnable() {
					public void run() {
						dingweiY = index * item_height;
						sc1.setScrollY(dingweiY);
						Log.e("xiaqy", "校验完成");

						// The settled value is the tag of the centred row.
						currNum = "" + listTv.get(index + visItemNum / 2)
								.getTag();

						isDrawSelectColor = true;
						draw_item(index);
					}
				});

			};
		};

		xiaoyan_thread_name = (System.currentTimeMillis() + "");
		xiaoyanThread.setName(xiaoyan_thread_name);
		xiaoyanThread.start();

	}

	public void initData(final List<String> list) {
		// 延迟加载数据
		new Handler().postDelayed(new Runnable() {
			public void run() {
				addData(list);
				mHandler.postDelayed(new Runnable() {
					public void run() {
						sc1.setScrollY(item_height * index);
						currNum = "" + listTv.get(index + visItemNum / 2)
								.getTag();
						isDrawSelectColor = true;
						draw_item(index);
					}
				}, 10);

			}
		}, 10);
	}

	public void setSelectVal(int val) {
		// Maps a list position to index so that list[val] is centred: with 5 visible rows, val 0
		// gives index 1, whose centre row listTv[3] holds list[0].
		this.index = val + visItemNum / 2 - 1;
	}

	public String getSelectVal() {
		return currNum;
	}

	public void recoverItem() {
		for (TextView num_tv : listTv) {
			num_tv.getPaint().setFakeBoldText(false);
			// Alpha is left unchanged here; only size, colour and weight are reset.
			num_tv.setTextSize(min_fontsize);
			num_tv.setTextColor(Color.parseColor(font_color));
		}
	}

	// 添加数据
	void addData(List<String> list) {
		// 上一个周期：半个visItemNum个
		for (int i = visItemNum - visItemNum / 2; i > 0; i--) {
			LinearLayout item = (LinearLayout) inflater.inflate(
					R.layout.data_div, null);
			TextView num_tv = (TextView) item.findViewById(R.id.num_tv);
			num_tv.setTypeface(typeface);
			num_tv.setText(list.get(list.size() - i) + "");
			num_tv.setTextSize(min_fontsize);
			num_tv.setTextColor(Color.parseColor(font_color));
			num_tv.setTag(list.get(list.size() - i) + "");
			listTv.add(num_tv);
			data_div.addView(item);
		}

		// 中间周期：完整列表
		for (int j = 0; j < 1; j++) {
			for (int i = 0; i < list.size(); i++) {
				LinearLayout item = (LinearLayout) inflater.inflate(
						R.layout.data_div, null);
				TextView num_tv = (TextView) item.findViewById(R.id.num_tv);
				num_tv.setTypeface(typeface);
				num_tv.setText(list.get(i));
				num_tv.setTextSize(min_fontsize);
				num_tv.setTextColor(Color.parseColor(font_color));
				num_tv.setTag(list.get(i));
				listTv.add(num_tv);
				data_div.addView(item);
			}
		}

		// 下一个周期：半个visItemNum个
		for (int i = 0; i < visItemNum / 2; i++) {
			LinearLayout item = (LinearLayout) inflater.inflate(
					R.layout.data_div, null);
			TextView num_tv = (TextView) item.findViewById(R.id.num_tv);
			num_tv.setTypeface(typeface);
			num_tv.setText(list.get(i));
			num_tv.setTextSize(min_fontsize);
			num_tv.setTextColor(Color.parseColor(font_color));
			num_tv.setTag(list.get(i));
			listTv.add(num_tv);
			data_div.addView(item);
		}

	}

	// 非中间位置字符着色
	void draw_other_item(int num, int addNum) {
		for (int i = 0; i < visItemNum / 2; i++) {
			// addNum −1 styles rows num+3 and num+4, below the centre num+2; addNum 1 styles num+1
			// and num. Indices past the end of listTv are skipped.
			int index = num + (visItemNum / 2 - (i + 1) * addNum);
			if (listTv.size() <= index) {
				continue;
			}
			TextView curr_tView = listTv.get(index);
			curr_tView.setTextColor(Color.parseColor(font_color));
			curr_tView.getPaint().setFakeBoldText(false);

			// Integer division happens before the float conversion: (22 − 18) / 2 = 2, so the
			// nearest neighbours get 20 sp and the next ones 18 sp.
			float curr_fontSize = (max_fontsize - min_fontsize) / (FONT_SIZE_DIVISOR);
			curr_tView.setTextSize(min_fontsize + curr_fontSize - scale(i));

			curr_tView.setAlpha(1);
		}
	}

	int scale(int w) {
		return 2 * w;
	}

	// 中间位置字符着色
	void draw_center_item(int num) {
		TextView curr_tView = listTv.get(visItemNum / 2 + num);
		curr_tView.setTextSize(max_fontsize);

		curr_tView.setAlpha(max_apaha);
		
		// Orange bold text only appears once a snap has finished; during a drag the centre row is
		// large but grey.
		if (isDrawSelectColor) {
			curr_tView.getPaint().setFakeBoldText(true);
			curr_tView.setTextColor(Color.parseColor(curr_select_color));
		} else {
			curr_tView.getPaint().setFakeBoldText(false);
			curr_tView.setTextColor(Color.parseColor(font_color));
		}
	}

	// 字符着色
	void draw_item(int num) {

		invalidate();
		recoverItem();
		
		// Order matters: recoverItem first clears every row, then the two neighbour passes and the
		// centre pass restyle only the visible window.
		draw_other_item(num, -1);

		draw_center_item(num);

		draw_other_item(num, 1);

		invalidate();
		
		// currNum changes only when a snap finishes or initData runs, so during a drag this
		// repeats the last settled value.
		callback.change(Integer.parseInt(currNum));

	}

	/**
	 * Receives the settled value as an int on every draw_item call, so list entries must be
	 * numeric strings.
	 */
	public interface Callback {
		public void change(int num);
	}

}
