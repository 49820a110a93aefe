/*
 * Turns a vertical drag into steps of the selected index and draws the rows around it.
 * onTouchEvent adds the finger's movement to offset. Each time offset passes half a row, it moves
 * currentItem one step through setCurrentItem, which clamps the index, or wraps it when cyclic.
 * onDraw then fetches each row's view from the adapter and draws it shifted by offset.
 */
package com.dramero.louyu.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dramero.louyu.wheelview.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：draws the adapter's item views in rows, the current item in the middle row between two
 * lines. Dragging moves the current item (round the ends when cyclic); the scrolling listeners
 * hear when a drag starts and when it ends.
 */
public class WheelView extends View {

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean cyclic;
	/**
	 * Drag in pixels not yet turned into a step; held within half a row either way.
	 */
	private float offset;
	private float lastY;
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	/** Parent handed to the adapter when it makes item views. */
	private final LinearLayout itemsParent;
	private final Paint linePaint = new Paint();
	/**
	 * 40 dp in pixels, for example 80 at density 2.0. Only measuring uses it; drawing divides the
	 * real height instead.
	 */
	private final int rowHeight;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsParent = new LinearLayout(context);
		linePaint.setColor(Color.GRAY);
		rowHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// Re-applies the index so it fits the new adapter's count.
		setCurrentItem(currentItem);
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	/**
	 * Must be positive, because drawing and touch handling divide the height by it.
	 */
	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		if (count > 0) {
			// With 10 items, -1 becomes 9 when cyclic and 0 when not, and 12 becomes 2 or 9. With
			// no items, the index is kept as given.
			index = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
		}
		currentItem = index;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(visibleItems * rowHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		int itemHeight = getHeight() / visibleItems;
		// Rows -middle-1 and middle+1 lie just outside the view, so a row sliding in by offset is
		// already drawn.
		int middle = visibleItems / 2;
		for (int i = -middle - 1; i <= middle + 1 && count > 0; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			View item = viewAdapter.getItem(index, null, itemsParent);
			item.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			item.layout(0, 0, getWidth(), itemHeight);
			canvas.save();
			// Row i sits (middle + i) rows down plus offset, so the current item, i = 0, fills the
			// middle row.
			canvas.translate(0, (middle + i) * itemHeight + offset);
			item.draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, middle * itemHeight, getWidth(), middle * itemHeight, linePaint);
		canvas.drawLine(0, (middle + 1) * itemHeight, getWidth(), (middle + 1) * itemHeight, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return false;
		}
		float itemHeight = getHeight() / (float) visibleItems;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingStarted(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			int last = viewAdapter.getItemsCount() - 1;
			// With 80 px rows, an offset of 50 steps back one item and leaves -30. Without cyclic,
			// the first item stops the stepping.
			while (offset > itemHeight / 2 && (cyclic || currentItem > 0)) {
				setCurrentItem(currentItem - 1);
				offset -= itemHeight;
			}
			while (offset < -itemHeight / 2 && (cyclic || currentItem < last)) {
				setCurrentItem(currentItem + 1);
				offset += itemHeight;
			}
			offset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, offset));
			invalidate();
			break;
		// Any other action, up and cancel included, snaps the row back and reports the end of the
		// drag.
		default:
			offset = 0;
			invalidate();
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingFinished(this);
			}
			break;
		}
		return true;
	}
}
