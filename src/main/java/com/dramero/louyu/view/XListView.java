/*
 * Adds pull-to-refresh and load-more to a ListView, using a header and footer row built in code.
 * Drags on the top row grow the header by a damped amount. On release the header either stays open
 * at the threshold and calls onRefresh, or collapses. The refreshing and loading flags block
 * overlapping requests until the screen calls stopRefresh or stopLoadMore, which clear them.
 */
package com.dramero.louyu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * The header row is always there, so the adapter's rows start at position 1. Pulling the first
 * row down past the threshold and letting go calls onRefresh; with load enabled, tapping the footer
 * or scrolling to the end calls onLoadMore. The screen ends each with stopRefresh / stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private TextView headerText;
	private TextView footerText;
	private boolean pullRefresh = true;
	private boolean pullLoad;
	private boolean refreshing;
	private boolean loading;
	private String refreshTime = "";
	private float lastY = -1;
	/**
	 * 60 dp in pixels, used both as the header height that triggers a refresh and as the footer's
	 * height; on a density-2 screen it is 120 px.
	 */
	private final int threshold;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		LinearLayout header = new LinearLayout(context);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		// The header text starts at height 0, so the header row is hidden until a pull grows it.
		header.addView(headerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);
		LinearLayout footer = new LinearLayout(context);
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setText("查看更多");
		footerText.setVisibility(View.GONE);
		footerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(footerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, threshold));
		addFooterView(footer, null, false);
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setRefreshTime(String time) {
		refreshTime = time;
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footerText.setText("查看更多");
	}

	private int getHeaderHeight() {
		return headerText.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerText.getLayoutParams();
		lp.height = Math.max(0, height);
		headerText.setLayoutParams(lp);
		// The refreshing hint wins whatever the height. Otherwise the release hint shows from the
		// threshold up, and the pull hint below it.
		String hint = refreshing ? "正在刷新..." : (height >= threshold ? "松开刷新数据" : "下拉刷新");
		headerText.setText(hint + "\n最后更新：" + refreshTime);
	}

	private void startLoadMore() {
		// Only one load runs at a time, and none while a refresh is running; only stopLoadMore
		// clears the loading flag.
		if (pullLoad && !loading && !refreshing && listener != null) {
			loading = true;
			footerText.setText("正在加载...");
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// lastY is -1 when no ACTION_DOWN came first, so that first move counts as 0.
			float dy = lastY == -1 ? 0 : ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (pullRefresh && !refreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || dy > 0)) {
				// Dividing by 1.8 damps the pull: with a 120 px threshold the finger must travel
				// about 216 px. setSelection(0) keeps the list at the top, and returning true
				// stops it scrolling. A negative dy shrinks an open header.
				setHeaderHeight(getHeaderHeight() + (int) (dy / 1.8f));
				setSelection(0);
				return true;
			}
			break;
		default:
			lastY = -1;
			if (!refreshing && getHeaderHeight() > 0) {
				ev.setAction(MotionEvent.ACTION_CANCEL); // a pull, not a tap on the row under the finger
				// Past the threshold the header stays open at exactly the threshold until
				// stopRefresh. A short pull, or a missing listener, collapses it.
				if (getHeaderHeight() >= threshold && listener != null) {
					refreshing = true;
					setHeaderHeight(threshold);
					listener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so this fires when the footer row is on screen
		// as scrolling settles; startLoadMore then decides whether to load.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
