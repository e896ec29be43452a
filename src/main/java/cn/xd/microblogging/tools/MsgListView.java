/*
 * A ListView with a pull-to-refresh header. The header is inflated and measured once, then hidden
 * above the first row by a top padding of minus its own height. While the list sits at its first
 * item, touch moves shift that padding with the finger. Releasing with the header fully shown
 * switches to the refreshing state and calls the listener. Pulling stays off until the caller
 * invokes onRefreshComplete, and the header joins the list only when setonRefreshListener is
 * called.
 */
package cn.xd.microblogging.tools;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradato.zjj_client_2.R;

import java.util.Date;

/**
 * 下拉刷新列表: 下拉超过头部高度后松开即刷新
 */
public class MsgListView extends ListView {
	private View headView, arrowImageView, progressBar;
	private TextView tipsTextView, lastUpdatedTextView;
	private int headHeight;
	/**
	 * -1 means no pull is in progress; it holds a real Y only when the gesture started with the
	 * first item visible.
	 */
	private float startY = -1;
	private boolean isRefreshing;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public MsgListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.head, null);
		arrowImageView = headView.findViewById(R.id.head_arrowImageView);
		progressBar = headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Zero specs are UNSPECIFIED, so the measured height is the header's natural height, known
		// before any layout pass.
		headView.measure(0, 0);
		headHeight = headView.getMeasuredHeight();
		// Puts the header into the hidden idle state and stamps the update time.
		onRefreshComplete();
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		addHeaderView(headView, null, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isRefreshing) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A touch that starts below the first item records -1, so the MOVE and UP branches
				// below do nothing for that gesture.
				startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (startY >= 0) {
					// Example with headHeight 60: moving 90 px down gives top 30, fully shown plus
					// 30; moving 20 gives -40, partly shown; moving up clamps at -60, hidden.
					int top = Math.max((int) (ev.getY() - startY) - headHeight, -headHeight);
					headView.setPadding(0, top, 0, 0);
					tipsTextView.setText(top >= 0 ? "松开刷新" : "下拉刷新");
					arrowImageView.setRotation(top >= 0 ? 180 : 0);
				}
				break;
			case MotionEvent.ACTION_UP:
				// Refreshes only if the last MOVE left the padding at 0 or more, that is, the
				// finger travelled at least headHeight; otherwise the header hides again.
				if (startY >= 0 && headView.getPaddingTop() >= 0) {
					isRefreshing = true;
					headView.setPadding(0, 0, 0, 0);
					arrowImageView.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					tipsTextView.setText("正在刷新...");
					if (refreshListener != null)
						refreshListener.onRefresh();
				} else
					headView.setPadding(0, -headHeight, 0, 0);
				startY = -1;
				break;
			}
		}
		// Every event still reaches ListView, so normal scrolling continues during a pull.
		return super.onTouchEvent(ev);
	}

	public void onRefreshComplete() {
		isRefreshing = false;
		headView.setPadding(0, -headHeight, 0, 0);
		arrowImageView.setRotation(0);
		arrowImageView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		tipsTextView.setText("下拉刷新");
		lastUpdatedTextView.setText("最近更新:" + DateFormat.format("yyyy-MM-dd HH:mm", new Date()));
	}
}
