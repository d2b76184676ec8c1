package com.lorritia.library.widget;

import java.util.ArrayList;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListAdapter;

/**
 * A simple horizontal list. Items are laid out left to right, all as high as this view, and only
 * the visible ones are added as children. A horizontal drag scrolls it; a tap on an item calls the
 * {@link AdapterView.OnItemClickListener}. All items are assumed to have the same width.
 */
public class HListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/** Views taken off screen, handed back to the adapter as convertView. */
	private final ArrayList<View> mRecycled = new ArrayList<View>();
	/** Horizontal scroll offset in pixels. */
	private int mOffset;
	/** Position to show first at the next layout, or -1. */
	private int mPendingSelection = -1;
	/** Width of one item in pixels, 0 while unknown. */
	private int mItemWidth;
	/** Adapter position of the first child. */
	private int mFirstPosition;
	private final int mTouchSlop;
	private float mDownX;
	private float mLastX;
	private boolean mDragging;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			onDataChanged();
		}

		@Override
		public void onInvalidated() {
			onDataChanged();
		}
	};

	public HListView(Context context) {
		this(context, null);
	}

	public HListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mOffset = 0;
		mPendingSelection = -1;
		mItemWidth = 0;
		clearViews();
	}

	/** Scrolls so that the item at position comes first (clamped at the next layout). */
	public void setSelection(int position) {
		mPendingSelection = Math.max(0, position);
		requestLayout();
	}

	/** Returns the position of the first visible item, or the pending selection before layout. */
	public int getFirstVisiblePosition() {
		if (mPendingSelection >= 0) {
			return mPendingSelection;
		}
		return mItemWidth > 0 ? mOffset / mItemWidth : 0;
	}

	/** Drops all views; the offset is kept as a pending position and re-clamped at layout. */
	private void onDataChanged() {
		forgetItemWidth();
		clearViews();
	}

	/** Keeps the offset as a pending position, so the item width can be measured again. */
	private void forgetItemWidth() {
		if (mPendingSelection < 0 && mItemWidth > 0) {
			mPendingSelection = mOffset / mItemWidth;
		}
		mItemWidth = 0;
	}

	/** Turns a pending position into the offset, once the item width is known. */
	private void applyPendingSelection() {
		if (mPendingSelection >= 0) {
			mOffset = mPendingSelection * mItemWidth;
			mPendingSelection = -1;
		}
	}

	private void clearViews() {
		removeAllViewsInLayout();
		mRecycled.clear();
		requestLayout();
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Square items change width with the height, so measure them again.
		forgetItemWidth();
	}

	private View obtainView(int position) {
		View convert = mRecycled.isEmpty() ? null : mRecycled.remove(mRecycled.size() - 1);
		View child = mAdapter.getView(position, convert, this);
		if (child.getLayoutParams() == null) {
			child.setLayoutParams(generateDefaultLayoutParams());
		}
		return child;
	}

	/** Measures a child: height exactly the given height, width fixed or else square. */
	private void measureItem(View child, int height) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		int width = lp != null && lp.width > 0 ? lp.width : height;
		child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	/** Measures the item at position 0 and keeps its view for reuse. */
	private int measureItemWidth(int height) {
		View v = obtainView(0);
		measureItem(v, height);
		mRecycled.add(v);
		return v.getMeasuredWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = getPaddingLeft() + getPaddingRight();
			int contentHeight = height - getPaddingTop() - getPaddingBottom();
			if (mAdapter != null && mAdapter.getCount() > 0 && contentHeight > 0) {
				width += mAdapter.getCount() * measureItemWidth(contentHeight);
			}
		}
		setMeasuredDimension(width, height);
	}

	private int maxOffset() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		return Math.max(0, count * mItemWidth - viewWidth);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			mRecycled.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		int top = getPaddingTop();
		int height = b - t - top - getPaddingBottom();
		int right = r - l - getPaddingRight();
		if (count == 0 || height <= 0) {
			mOffset = 0;
			return;
		}
		if (mItemWidth <= 0) {
			mItemWidth = measureItemWidth(height);
			if (mItemWidth <= 0) {
				return;
			}
		}
		applyPendingSelection();
		mOffset = Math.max(0, Math.min(mOffset, maxOffset()));
		mFirstPosition = mOffset / mItemWidth;
		int x = getPaddingLeft() + mFirstPosition * mItemWidth - mOffset;
		for (int p = mFirstPosition; p < count && x < right; p++) {
			View child = obtainView(p);
			addViewInLayout(child, -1, child.getLayoutParams(), true);
			measureItem(child, height);
			child.layout(x, top, x + child.getMeasuredWidth(), top + height);
			x += child.getMeasuredWidth();
		}
	}

	/** Takes every touch, so drags are never swallowed by the item views. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mLastX = x;
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
				mDragging = true;
				ViewParent parent = getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
			}
			if (mDragging && mItemWidth > 0) {
				applyPendingSelection();
				mOffset = Math.max(0, Math.min(mOffset - (int) (x - mLastX), maxOffset()));
				mLastX = x;
				requestLayout();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!mDragging) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						int position = mFirstPosition + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						break;
					}
				}
			}
			mDragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			return true;
		default:
			return true;
		}
	}
}
