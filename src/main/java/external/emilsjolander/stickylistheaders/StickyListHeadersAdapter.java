/*
 * Extends ListAdapter so each position can also supply a header view and a numeric header id.
 */
package external.emilsjolander.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public  interface StickyListHeadersAdapter extends ListAdapter {

    /*
     * 获取某种类型的View
     */
    public abstract View getHeaderView(int position, View convertView, ViewGroup parent);

    public abstract long getHeaderId(int position);

}
