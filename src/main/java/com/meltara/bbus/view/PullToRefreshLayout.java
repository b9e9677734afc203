/*
 * Moves a header, a pullable content view and a footer together by offsetting their layout, driven
 * by touch handling in dispatchTouchEvent. Drags update pullDownY or pullUpY, never both at once;
 * these choose the state and trigger requestLayout, and onLayout places the three children from
 * them. Releasing past a threshold enters REFRESHING or LOADING and calls the listener, which must
 * later call refreshFinish or loadmoreFinish. hide animates the offsets back, and the layout
 * returns to INIT only once fully collapsed.
 */
package com.meltara.bbus.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltara.bbus.R;

/**
 * 下拉刷新、上拉加载布局。子View依次为：头部(refresh_head)、实现Pullable的内容、底部(load_more)
 */
public class PullToRefreshLayout extends RelativeLayout {

	// 状态
	public static final int INIT = 0;
	public static final int RELEASE_TO_REFRESH = 1;
	public static final int REFRESHING = 2;
	public static final int RELEASE_TO_LOAD = 3;
	public static final int LOADING = 4;
	public static final int DONE = 5;

	// 刷新或加载结果
	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	/**
	 * 结果状态显示的时间
	 */
	private static final long SHOW_RESULT_TIME = 1000;
	/**
	 * Length in milliseconds of every spring-back animation run by hide.
	 */
	private static final long BACK_DURATION = 200;
	/**
	 * 手指移动距离与布局移动距离之比
	 */
	private static final float RATIO = 2f;

	private int state = INIT;
	private OnRefreshListener mListener;

	/**
	 * 下拉距离(>=0)与上拉距离(<=0)
	 */
	private float pullDownY = 0;
	private float pullUpY = 0;
	/**
	 * Pull needed to arm refresh or load; recomputed from the measured header and footer heights
	 * on every layout, so it is 0 until the first layout.
	 */
	private float refreshDist = 0;
	private float loadmoreDist = 0;
	/**
	 * Y of the previous touch event, used to compute each move's delta.
	 */
	private float lastY;
	/**
	 * True once a gesture has actually moved the layout, so release sends the children a cancel
	 * instead of the up event.
	 */
	private boolean isPulling = false;
	/**
	 * Set once the three children and their inner views have been looked up.
	 */
	private boolean isLayout = false;

	private View refreshView;
	private View pullView;
	private View refreshingView;
	private View refreshStateImageView;
	private TextView refreshStateTextView;

	private View pullableView;

	private View loadmoreView;
	private View pullUpView;
	private View loadingView;
	private View loadStateImageView;
	private TextView loadStateTextView;

	private Animation rotateAnimation;
	private Animation refreshingAnimation;
	private ValueAnimator backAnimator;
	/**
	 * Posts the delayed collapse on the thread that created this layout.
	 */
	private Handler handler = new Handler();

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	public PullToRefreshLayout(Context context) {
		super(context);
		initView(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.reverse_anim);
		refreshingAnimation = AnimationUtils.loadAnimation(context, R.anim.rotating);
		LinearInterpolator lir = new LinearInterpolator();
		rotateAnimation.setInterpolator(lir);
		refreshingAnimation.setInterpolator(lir);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * 刷新结束
	 * @param refreshResult 0成功 1失败 5完成(不显示结果直接收起)
	 */
	public void refreshFinish(int refreshResult) {
		// Inner views exist only after the first successful layout; before that the call does
		// nothing.
		if (refreshingView == null) {
			return;
		}
		showResult(refreshingView, refreshStateImageView, refreshStateTextView, refreshResult,
				R.string.refresh_succeed, R.string.refresh_fail);
		// pullDownY > 0 tells finish whether the header is on screen, so the result lingers only
		// when it can be seen.
		finish(refreshResult, pullDownY > 0);
	}

	/**
	 * 加载结束
	 * @param loadResult 0成功 1失败 5完成(不显示结果直接收起)
	 */
	public void loadmoreFinish(int loadResult) {
		if (loadingView == null) {
			return;
		}
		showResult(loadingView, loadStateImageView, loadStateTextView, loadResult,
				R.string.load_succeed, R.string.load_fail);
		finish(loadResult, pullUpY < 0);
	}

	/**
	 * 停止转圈，成功或失败时显示对应图标和文字(头部和底部共用)
	 */
	private void showResult(View spinner, View stateImage, TextView stateText, int result, int succeedText, int failText) {
		spinner.clearAnimation();
		spinner.setVisibility(View.GONE);
		// DONE clears the spinner but leaves the icon and text as they were.
		if (result == SUCCEED || result == FAIL) {
			stateImage.setVisibility(View.VISIBLE);
			stateImage.setBackgroundResource(result == SUCCEED ? R.drawable.succeed : R.drawable.failed);
			stateText.setText(result == SUCCEED ? succeedText : failText);
		}
	}

	/**
	 * 显示结果片刻后收起头部或底部
	 */
	private void finish(int result, boolean shown) {
		// DONE makes hide collapse fully rather than stopping at the header or footer height.
		changeState(DONE);
		if (!shown || result == DONE) {
			hide();
			return;
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A new drag meanwhile moves state away from DONE, and this delayed hide is then
				// dropped so it does not snap the user's pull shut.
				if (state == DONE) {
					hide();
				}
			}
		}, SHOW_RESULT_TIME);
	}

	private void changeState(int to) {
		state = to;
		// Before the children are found only the state is recorded; onLayout reapplies it.
		if (refreshView == null) {
			return;
		}
		switch (state) {
		// INIT resets both header and footer, since either may have been left showing a result.
		case INIT:
			refreshStateImageView.setVisibility(View.GONE);
			refreshStateTextView.setText(R.string.pull_to_refresh);
			pullView.clearAnimation();
			pullView.setVisibility(View.VISIBLE);
			refreshingView.clearAnimation();
			refreshingView.setVisibility(View.GONE);
			loadStateImageView.setVisibility(View.GONE);
			loadStateTextView.setText(R.string.pullup_to_load);
			pullUpView.clearAnimation();
			pullUpView.setVisibility(View.VISIBLE);
			loadingView.clearAnimation();
			loadingView.setVisibility(View.GONE);
			break;
		case RELEASE_TO_REFRESH:
			refreshStateTextView.setText(R.string.release_to_refresh);
			pullView.startAnimation(rotateAnimation);
			break;
		case REFRESHING:
			pullView.clearAnimation();
			pullView.setVisibility(View.GONE);
			refreshingView.setVisibility(View.VISIBLE);
			refreshingView.startAnimation(refreshingAnimation);
			refreshStateTextView.setText(R.string.refreshing);
			break;
		case RELEASE_TO_LOAD:
			loadStateTextView.setText(R.string.release_to_load);
			pullUpView.startAnimation(rotateAnimation);
			break;
		case LOADING:
			pullUpView.clearAnimation();
			pullUpView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			loadingView.startAnimation(refreshingAnimation);
			loadStateTextView.setText(R.string.loading);
			break;
		case DONE:
			break;
		}
	}

	/**
	 * 松手或结束后回弹：刷新中停在头部高度，加载中停在底部高度，否则收起
	 */
	private void hide() {
		// Targets: the header height while refreshing, the negative footer height while loading,
		// zero otherwise.
		float toDown = state == REFRESHING ? refreshDist : 0;
		float toUp = state == LOADING ? -loadmoreDist : 0;
		if (backAnimator != null) {
			backAnimator.cancel();
		}
		// Starting from the current offsets means a cancelled run resumes from wherever it
		// stopped; released at 300 px with a 100 px header, it moves from 300 to 100 in 200 ms.
		final float fromDown = pullDownY;
		final float fromUp = pullUpY;
		final float deltaDown = toDown - fromDown;
		final float deltaUp = toUp - fromUp;
		backAnimator = ValueAnimator.ofFloat(0f, 1f);
		backAnimator.setDuration(BACK_DURATION);
		backAnimator.setInterpolator(new DecelerateInterpolator());
		backAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = (Float) animation.getAnimatedValue();
				pullDownY = fromDown + deltaDown * f;
				pullUpY = fromUp + deltaUp * f;
				// Only the fields change here; onLayout reads them to move the children.
				requestLayout();
			}
		});
		backAnimator.addListener(new AnimatorListenerAdapter() {
			// Cancel also calls onAnimationEnd; the flag keeps a cancelled run from resetting
			// state to INIT.
			private boolean canceled = false;

			@Override
			public void onAnimationCancel(Animator animation) {
				canceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (canceled) {
					return;
				}
				// INIT is applied only after a full collapse outside REFRESHING or LOADING, so a
				// running refresh keeps its spinner and text.
				if (pullDownY == 0 && pullUpY == 0 && state != REFRESHING && state != LOADING) {
					changeState(INIT);
				}
			}
		});
		backAnimator.start();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Without a Pullable middle child the layout behaves as a plain RelativeLayout.
		if (pullableView == null || !(pullableView instanceof Pullable)) {
			return super.dispatchTouchEvent(ev);
		}
		Pullable pullable = (Pullable) pullableView;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			isPulling = false;
			// Touching during spring-back stops it so the finger picks up the layout where it is.
			if (backAnimator != null && backAnimator.isRunning()) {
				backAnimator.cancel();
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// 多指时以当前事件位置为准，避免跳动
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Halving makes the layout trail the finger: a 100 px drag moves it 50 px.
			float dy = (ev.getY() - lastY) / RATIO;
			lastY = ev.getY();
			boolean moved = false;
			// A down-pull continues once started even if the content could scroll, and starts only
			// when moving down with the content at its top; the pullUpY == 0 guard keeps the two
			// pulls exclusive.
			if (pullUpY == 0 && state != LOADING && (pullDownY > 0 || (dy > 0 && pullable.canPullDown()))) {
				pullDownY = Math.max(0, pullDownY + dy);
				moved = true;
			} else if (pullDownY == 0 && state != REFRESHING && (pullUpY < 0 || (dy < 0 && pullable.canPullUp()))) {
				pullUpY = Math.min(0, pullUpY + dy);
				moved = true;
			}
			if (moved) {
				isPulling = true;
				// 结果显示期间再次拉动，恢复初始显示
				if (state == DONE) {
					changeState(INIT);
				}
				if (state == INIT || state == RELEASE_TO_REFRESH) {
					// refreshDist > 0 stops an unmeasured layout, whose distance is 0, from arming
					// on the first pixel; with a 100 px header, reaching 100 arms and dropping to
					// 99 disarms.
					if (pullDownY >= refreshDist && refreshDist > 0 && state != RELEASE_TO_REFRESH) {
						changeState(RELEASE_TO_REFRESH);
					} else if (pullDownY < refreshDist && state == RELEASE_TO_REFRESH) {
						changeState(INIT);
					}
				}
				// Mirrors the header check using -pullUpY; when the first block arms, state leaves
				// INIT, so only one block can change state per move.
				if (state == INIT || state == RELEASE_TO_LOAD) {
					if (-pullUpY >= loadmoreDist && loadmoreDist > 0 && state != RELEASE_TO_LOAD) {
						changeState(RELEASE_TO_LOAD);
					} else if (-pullUpY < loadmoreDist && state == RELEASE_TO_LOAD) {
						changeState(INIT);
					}
				}
				requestLayout();
				// 拉动时取消内容的触摸，避免列表同时滚动或点击
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				// The move is consumed here, so the content never sees it.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel is handled like a release, so it can also start a refresh or load.
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD) {
				changeState(LOADING);
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			}
			if (pullDownY > 0 || pullUpY < 0) {
				// Springs to the header or footer height if the state just became REFRESHING or
				// LOADING, otherwise to zero.
				hide();
			}
			// After a drag the up event is replaced by a cancel so children do not treat the
			// gesture as a click.
			if (isPulling) {
				isPulling = false;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		}
		// Unpulled events reach the children normally; true is returned regardless, so this layout
		// keeps receiving the rest of the gesture.
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are looked up once; while fewer than three exist, RelativeLayout lays them out
		// and the lookup is retried on the next pass.
		if (!isLayout) {
			refreshView = getChildAt(0);
			pullableView = getChildAt(1);
			loadmoreView = getChildAt(2);
			if (refreshView == null || pullableView == null || loadmoreView == null) {
				super.onLayout(changed, l, t, r, b);
				return;
			}
			isLayout = true;
			pullView = refreshView.findViewById(R.id.pull_icon);
			refreshingView = refreshView.findViewById(R.id.refreshing_icon);
			refreshStateTextView = (TextView) refreshView.findViewById(R.id.state_tv);
			refreshStateImageView = refreshView.findViewById(R.id.state_iv);
			pullUpView = loadmoreView.findViewById(R.id.pullup_icon);
			loadingView = loadmoreView.findViewById(R.id.loading_icon);
			loadStateTextView = (TextView) loadmoreView.findViewById(R.id.loadstate_tv);
			loadStateImageView = loadmoreView.findViewById(R.id.loadstate_iv);
			// Applies the visuals for whatever state was set before the views were known.
			changeState(state);
		}
		View headView = refreshView.findViewById(R.id.head_view);
		View loadView = loadmoreView.findViewById(R.id.loadmore_view);
		// The threshold is the head_view height when that view exists, else the whole header's.
		refreshDist = headView != null ? headView.getMeasuredHeight() : refreshView.getMeasuredHeight();
		loadmoreDist = loadView != null ? loadView.getMeasuredHeight() : loadmoreView.getMeasuredHeight();

		int width = r - l;
		// Only one pull is non-zero, so offset is the down pull or the negative up pull; the
		// header sits just above the content and the footer just below, all shifted by it.
		int offset = (int) (pullDownY + pullUpY);
		int contentHeight = pullableView.getMeasuredHeight();
		refreshView.layout(0, offset - refreshView.getMeasuredHeight(), width, offset);
		pullableView.layout(0, offset, width, offset + contentHeight);
		loadmoreView.layout(0, offset + contentHeight, width, offset + contentHeight + loadmoreView.getMeasuredHeight());
	}
}
