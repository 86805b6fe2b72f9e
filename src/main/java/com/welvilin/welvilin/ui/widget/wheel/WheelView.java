package com.welvilin.welvilin.ui.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.welvilin.welvilin.ui.widget.wheel.adapters.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * Vertical picker wheel: shows VISIBLE_ITEMS items of its adapter around the current one, between
 * two lines. Dragging or flinging scrolls it; each item that passes the centre becomes the current
 * item and is reported to the changing listeners. When cyclic, the last item is followed by the first.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private WheelViewAdapter mAdapter;
	private int mCurrentItem;
	private boolean mCyclic;
	private int mItemHeight;
	/** How far the items are drawn below their rest position, within half an item. */
	private int mOffset;
	/** Reused item views, one per drawn slot (the visible ones and one beyond each edge). */
	private final View[] mItemViews = new View[VISIBLE_ITEMS + 2];

	private final List<OnWheelChangedListener> mChangingListeners = new LinkedList<OnWheelChangedListener>();

	private final Scroller mScroller;
	private int mLastScrollY;
	private VelocityTracker mVelocityTracker;
	private float mLastTouchY;
	private final Paint mLinePaint = new Paint();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		mLinePaint.setColor(0xFFCCCCCC);
		mLinePaint.setStrokeWidth(2);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		mAdapter = adapter;
		mItemHeight = 0;
		for (int i = 0; i < mItemViews.length; i++) {
			mItemViews[i] = null;
		}
		// A shorter list (such as 28 days after 31) keeps the current item within range.
		if (mCurrentItem >= adapter.getItemsCount()) {
			mCurrentItem = Math.max(adapter.getItemsCount() - 1, 0);
		}
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * Out-of-range indexes wrap around when cyclic and are ignored otherwise.
	 */
	public void setCurrentItem(int index) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		int count = mAdapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!mCyclic) {
				return;
			}
			index = (index % count + count) % count;
		}
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			for (OnWheelChangedListener listener : mChangingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	/**
	 * Height of one item, taken from the adapter's first item (40dp while there is none).
	 */
	private int getItemHeight() {
		if (mItemHeight == 0) {
			View item = mAdapter == null ? null : mAdapter.getItem(0, null, null);
			if (item != null) {
				item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				mItemHeight = item.getMeasuredHeight();
			}
			if (mItemHeight == 0) {
				return (int) (40 * getResources().getDisplayMetrics().density);
			}
		}
		return mItemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		int count = mAdapter.getItemsCount();
		int h = getItemHeight();
		int top = getHeight() / 2 - h / 2;
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int k = -half; k <= half; k++) {
			int index = mCurrentItem + k;
			if (index < 0 || index >= count) {
				if (!mCyclic) {
					continue;
				}
				index = (index % count + count) % count;
			}
			View item = mAdapter.getItem(index, mItemViews[k + half], null);
			mItemViews[k + half] = item;
			item.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			item.layout(0, 0, getWidth(), h);
			canvas.save();
			canvas.translate(0, top + k * h + mOffset);
			item.draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, top, getWidth(), top, mLinePaint);
		canvas.drawLine(0, top + h, getWidth(), top + h, mLinePaint);
	}

	/**
	 * Moves the items by dy pixels; every half item passed changes the current item by one.
	 */
	private void doScroll(int dy) {
		int h = getItemHeight();
		int count = mAdapter.getItemsCount();
		int item = mCurrentItem;
		mOffset += dy;
		while (mOffset > h / 2) {
			mOffset -= h;
			item--;
		}
		while (mOffset < -h / 2) {
			mOffset += h;
			item++;
		}
		if (!mCyclic) {
			if (item < 0 || (item == 0 && mOffset > 0)) {
				item = 0;
				mOffset = 0;
			} else if (item >= count - 1 && (item > count - 1 || mOffset < 0)) {
				item = count - 1;
				mOffset = 0;
			}
		}
		setCurrentItem(item);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return true;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastTouchY = event.getY();
				mScroller.forceFinished(true);
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int dy = (int) (event.getY() - mLastTouchY);
				if (dy != 0) {
					mLastTouchY += dy;
					doScroll(dy);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mVelocityTracker.computeCurrentVelocity(1000);
				int velocity = (int) mVelocityTracker.getYVelocity();
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				mLastScrollY = 0;
				if (Math.abs(velocity) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
					mScroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				} else {
					justify();
				}
				invalidate();
				break;
		}
		return true;
	}

	/**
	 * Scrolls back so the current item sits exactly between the lines.
	 */
	private void justify() {
		mLastScrollY = 0;
		if (mOffset != 0) {
			mScroller.startScroll(0, 0, 0, -mOffset);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			doScroll(y - mLastScrollY);
			mLastScrollY = y;
			if (mScroller.isFinished()) {
				justify();
			}
			invalidate();
		}
	}
}
