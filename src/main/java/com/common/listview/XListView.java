/*
 * A ListView whose header row grows as the user drags down from the top, and whose footer row
 * works as a load-more button. onTouchEvent resizes the header only while the list sits at row 0.
 * On release past PULL_REFRESH_DISTANCE it sets mRefreshing and calls onRefresh. A footer click
 * goes through startLoadMore, which sets mLoading. Both flags block new requests until the caller
 * calls stopRefresh or stopLoadMore. The footer stays hidden and ignores clicks until
 * setPullLoadEnable(true).
 */
package com.common.listview;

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
 * 带下拉刷新头（占列表的第 0 行，所以调用方用 position-1）和加载更多脚的 ListView。
 * 把头拉下足够的距离松开时调用 onRefresh；脚在使能时点击调用 onLoadMore。
 */
public class XListView extends ListView {
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Header height above which a release starts a refresh: at 61 it refreshes, at 60 it
	 * collapses.
	 */
	private static final int PULL_REFRESH_DISTANCE = 60;
	/**
	 * Finger travel is divided by this, so a 90px drag adds 50px of header height (90 / 1.8).
	 */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListener;
	private LinearLayout mHeader;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private TextView mFooter;
	private boolean mRefreshing = false;
	private boolean mLoading = false;
	private boolean mPullLoadEnable = false;
	/**
	 * -1 means no gesture is tracked; it is reset on release so the next event re-seeds it.
	 */
	private float mLastY = -1;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = new LinearLayout(context);
		mHeader.setOrientation(LinearLayout.VERTICAL);
		mHeader.setGravity(Gravity.CENTER);
		mHeaderHint = new TextView(context);
		mHeaderHint.setText("下拉刷新");
		mHeaderTime = new TextView(context);
		mHeader.addView(mHeaderHint);
		mHeader.addView(mHeaderTime);
		// Collapses the header before it is added; setHeaderHeight never goes below 1px.
		setHeaderHeight(0);
		// Added as not selectable, so it takes position 0 but gives no item clicks.
		addHeaderView(mHeader, null, false);

		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setPadding(0, 30, 0, 30);
		mFooter.setText("查看更多");
		mFooter.setVisibility(View.GONE);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooter, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mFooter.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("最后更新：" + time);
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeaderHint.setText("下拉刷新");
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooter.setText("查看更多");
	}

	private void setHeaderHeight(int height) {
		// Height is clamped to 1 rather than 0, so onTouchEvent treats only a height above 1 as an
		// open header.
		mHeader.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, Math.max(height, 1)));
		mHeaderHint.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
		mHeaderTime.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
	}

	private void startLoadMore() {
		if (mPullLoadEnable && !mLoading && mListener != null) {
			mLoading = true;
			mFooter.setText("正在加载...");
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds mLastY when the down event was not seen here, so the first move has a zero delta
		// rather than one measured from -1.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int height = mHeader.getLayoutParams().height;
			// Resizes only while idle, at the top of the list, and either pulling down or with the
			// header already open; the last case lets an upward drag shrink it again.
			if (!mRefreshing && getFirstVisiblePosition() == 0 && (deltaY > 0 || height > 1)) {
				// Negative deltas shrink the header: height 40 with delta -18 gives 40 + (-10) =
				// 30. Returning true keeps the list from scrolling during the drag.
				int newHeight = height + (int) (deltaY / OFFSET_RADIO);
				setHeaderHeight(newHeight);
				mHeaderHint.setText(newHeight > PULL_REFRESH_DISTANCE ? "松开刷新数据" : "下拉刷新");
				return true;
			}
			break;
		// Up, cancel and any other action end the gesture. Past the threshold a refresh starts and
		// the header stays open until stopRefresh; otherwise it snaps shut.
		default:
			mLastY = -1;
			if (!mRefreshing && mHeader.getLayoutParams().height > PULL_REFRESH_DISTANCE) {
				mRefreshing = true;
				mHeaderHint.setText("正在刷新...");
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (!mRefreshing) {
				setHeaderHeight(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
