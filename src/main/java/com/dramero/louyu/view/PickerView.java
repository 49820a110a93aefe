/*
 * Turns vertical drags into a selected index and draws the strings around it. Touch handling moves
 * a pixel offset and steps selected by one row each time the offset passes half a row. onDraw
 * places rows from selected and offset. Release snaps the offset back to zero and reports a
 * changed selection.
 */
package com.dramero.louyu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器：shows a list of strings, the selected one in the middle; dragging up or down moves
 * the selection, and letting go reports a changed selection to the listener.
 */
public class PickerView extends View {

	public interface onSelectListener {
		void onSelect(String text);
	}

	private static final int VISIBLE = 5;
	private List<String> data = new ArrayList<String>();
	private int selected;
	private int selectedAtDown;
	/**
	 * The rows' shift in pixels from their resting places, positive when dragged down; touch
	 * handling keeps it within half a row either way.
	 */
	private float offset;
	private float lastY;
	private onSelectListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.BLACK);
	}

	public void setData(List<String> data) {
		this.data = data;
		selected = 0;
		invalidate();
	}

	public void setSelected(int index) {
		selected = index;
		offset = 0;
		invalidate();
	}

	public void setOnSelectListener(onSelectListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float itemHeight = getHeight() / (float) VISIBLE;
		// VISIBLE is 5, so i runs from -3 to 3. That draws one row past each visible edge, so a
		// row sliding in during a drag is already drawn.
		for (int i = -VISIBLE / 2 - 1; i <= VISIBLE / 2 + 1; i++) {
			int index = selected + i;
			if (index < 0 || index >= data.size()) {
				continue;
			}
			float y = getHeight() / 2f + i * itemHeight + offset;
			// Rows shrink and fade with their distance from the middle.
			float scale = Math.max(0f, 1f - Math.abs(y - getHeight() / 2f) / (getHeight() / 2f + itemHeight));
			// With a height of 500, rows are 100 tall. The row below the middle, at rest, gets
			// scale 1 - 100/350 ≈ 0.71, so text size 55 and alpha about 205, against 65 and 255 in
			// the middle.
			paint.setTextSize(itemHeight * (0.3f + 0.35f * scale));
			paint.setAlpha((int) (80 + 175 * scale));
			canvas.drawText(data.get(index), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float itemHeight = getHeight() / (float) VISIBLE;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			selectedAtDown = selected;
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// Loops let one fast move cross several rows. For example, offset 30 plus a move of 40
			// is 70, which is over half of 100, so the previous row is selected and the offset
			// becomes -30. At the first or last row the loops stop and the clamp below holds the
			// offset at half a row.
			while (offset > itemHeight / 2 && selected > 0) {
				selected--;
				offset -= itemHeight;
			}
			while (offset < -itemHeight / 2 && selected < data.size() - 1) {
				selected++;
				offset += itemHeight;
			}
			offset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, offset));
			invalidate();
			break;
		default:
			offset = 0;
			invalidate();
			if (selected != selectedAtDown && listener != null && selected < data.size()) {
				listener.onSelect(data.get(selected));
			}
			break;
		}
		return true;
	}
}
