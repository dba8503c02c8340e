/*
 * Stand-in for the pull-to-refresh list view me.maxwin.view.XListView, which no package registry
 * serves. Written from its callers only (filemanager/FileManagerBase, webfile/WebFileManagerActivity):
 * a ListView that calls onRefresh once when the list, scrolled to its top, is dragged down past a
 * threshold, and (when pull-load is enabled) onLoadMore when, scrolled to its end, it is dragged up.
 * stopRefresh/stopLoadMore allow the next pull; it draws no header or footer.
 */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ListView;

public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** How far (in dp) the list must be dragged to ask for a refresh or more items. */
	private static final float PULL_DISTANCE_DP = 60;

	private IXListViewListener mListener;
	private boolean mPullLoadEnable = false;
	private boolean mRefreshing = false;
	private boolean mLoadingMore = false;
	private String mRefreshTime;
	private float mDownY = -1;
	private final float mPullDistance;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPullDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PULL_DISTANCE_DP,
				context.getResources().getDisplayMetrics());
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		if (!enable) {
			mLoadingMore = false;
		}
	}

	public void stopRefresh() {
		mRefreshing = false;
	}

	public void stopLoadMore() {
		mLoadingMore = false;
	}

	/** The time of the last refresh, as text. */
	public void setRefreshTime(String time) {
		mRefreshTime = time;
	}

	public String getRefreshTime() {
		return mRefreshTime;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (mDownY >= 0) {
				float deltaY = ev.getY() - mDownY;
				if (deltaY > mPullDistance && isAtTop()) {
					mDownY = -1;
					startRefresh();
				} else if (-deltaY > mPullDistance && mPullLoadEnable && isAtEnd()) {
					mDownY = -1;
					startLoadMore();
				}
			}
			if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
				mDownY = -1;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mDownY = -1;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	private boolean isAtEnd() {
		int count = getCount();
		return count == 0 || getLastVisiblePosition() == count - 1;
	}

	private void startRefresh() {
		if (!mRefreshing && mListener != null) {
			mRefreshing = true;
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!mLoadingMore && mListener != null) {
			mLoadingMore = true;
			mListener.onLoadMore();
		}
	}
}
