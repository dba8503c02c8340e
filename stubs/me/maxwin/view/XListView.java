/*
 * Stand-in for the pull-to-refresh list view me.maxwin.view.XListView, which no package registry
 * serves. Written from its callers only (filemanager/FileManagerBase, webfile/WebFileManagerActivity):
 * a ListView that calls onRefresh once when the list, scrolled to its top, is dragged down past a
 * threshold. Both callers turn pull-load off, so onLoadMore is never called. stopRefresh allows the
 * next pull; it draws no header or footer.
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

	/** How far (in dp) the list must be dragged to ask for a refresh. */
	private static final float PULL_DISTANCE_DP = 60;

	private IXListViewListener mListener;
	private boolean mRefreshing = false;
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

	/** Load-more is not offered (both callers pass false). */
	public void setPullLoadEnable(boolean enable) {
	}

	public void stopRefresh() {
		mRefreshing = false;
	}

	public void stopLoadMore() {
	}

	/** The time of the last refresh; no header shows it. */
	public void setRefreshTime(String time) {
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

	private void startRefresh() {
		if (!mRefreshing && mListener != null) {
			mRefreshing = true;
			mListener.onRefresh();
		}
	}
}
