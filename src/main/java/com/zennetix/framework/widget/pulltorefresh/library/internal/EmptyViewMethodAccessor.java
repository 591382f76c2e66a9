/*
 * Pair of setters for attaching an empty-state view, one public and one internal.
 */
package com.zennetix.framework.widget.pulltorefresh.library.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {
	void setEmptyViewInternal(View paramView);

	void setEmptyView(View paramView);
}
