/*
 * ListView that declares a refresh callback interface; the shown code adds no behavior beyond
 * ListView's own.
 */
package external.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可刷新的列表：刷新由OnRefreshListener通知
 */
public class RefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
