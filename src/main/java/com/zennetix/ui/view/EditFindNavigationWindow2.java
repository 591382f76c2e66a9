/*
 * Shows a drop-down popup for editing a channel list, with a selected grid and an available grid
 * that both support dragging. setData fills the two working lists and keeps a snapshot of them and
 * of the default index. In edit mode, taps and drops reported through onChange move channels
 * between the lists via onClickMySelect and onClickAllChanel, which keep defaultSelectIndex
 * pointing at the same channel. Cancel copies the snapshot back before dismissing. Every dismissal
 * runs the dismiss listener, which, when a listener is set, clears drag images, renumbers
 * positions with selected items first, saves through FindHealthManager and reports to the
 * OnEditListener.
 */
package com.zennetix.ui.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennetix.R;
import com.zennetix.controller.FindHealthManager;
import com.zennetix.framework.widget.DragGridView;
import com.zennetix.model.find.FindChannelItem;
import com.zennetix.ui.adapter.FindGridViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class EditFindNavigationWindow2 implements AdapterView.OnItemClickListener, DragGridView.OnChanageListener {
    /**
     * Working list of selected channels, given to mySelectAdapter. Each change to it is followed
     * by notifyDataSetChanged.
     */
    private List<FindChannelItem> mySelectItem = new ArrayList<>();
    /**
     * Working list of unselected channels, given to allChanelAdapter. Channels removed from the
     * selected side are appended here.
     */
    private List<FindChannelItem> availableItem = new ArrayList<>();

    /**
     * Snapshot of the selected and available split made by setData. Cancel copies these lists back
     * into the working lists.
     */
    private List<FindChannelItem> srcMySelectItem = new ArrayList<>();
    private List<FindChannelItem> srcAvailableItem = new ArrayList<>();
    private List<FindChannelItem> srcChannels = new ArrayList<>();

    private boolean isEdit = false;
    private DragGridView gv_mySelect;
    private DragGridView gv_allChanel;

    private PopupWindow popupWindow;
    private FindGridViewAdapter mySelectAdapter;
    private FindGridViewAdapter allChanelAdapter;
    private OnEditListener onEditListener;

    private FindHealthManager findHealthManager;

    private int defaultSelectIndex;
    /**
     * Default index exactly as given to setData. It is not touched by edits, so cancel can return
     * to it.
     */
    private int srcDefaultSelectIndex;

    public EditFindNavigationWindow2(Context context) {
        findHealthManager = FindHealthManager.getInstance();
        View contentView = LayoutInflater.from(context).inflate(R.layout.window_edit_nav, null);
        final TextView btn_modify = (TextView) contentView.findViewById(R.id.btn_modify);
        gv_mySelect = (DragGridView) contentView.findViewById(R.id.gv_mySelect);
        gv_allChanel = (DragGridView) contentView.findViewById(R.id.gv_allChanel);

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // Only dismisses the popup, so the dismiss listener saves and reports the lists as they
        // currently stand.
        contentView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the split and order from the last setData. The flags must be reset too,
                // because edits change them on the shared item objects that the snapshot lists
                // also hold.
                mySelectItem.clear();
                mySelectItem.addAll(srcMySelectItem);
                for (FindChannelItem findChannel : mySelectItem) findChannel.selected = true;
                availableItem.clear();
                availableItem.addAll(srcAvailableItem);
                for (FindChannelItem findChannel : availableItem) findChannel.selected = false;
                defaultSelectIndex = srcDefaultSelectIndex;
                // The adapter gets the restored default before both grids refresh, so the
                // refreshed grid shows the restored default.
                mySelectAdapter.setDefaultSelectIndex(defaultSelectIndex);
                mySelectAdapter.notifyDataSetChanged();
                allChanelAdapter.notifyDataSetChanged();
                List<FindChannelItem> data = new ArrayList<FindChannelItem>();
                int position = 0;
                for (FindChannelItem findChannel : mySelectItem) {
                    findChannel.position = position++;
                    data.add(findChannel);
                }
                for (FindChannelItem findChannel : availableItem) {
                    findChannel.position = position++;
                    data.add(findChannel);
                }
                // Dismissing after the restore makes the dismiss listener save and report the
                // restored lists rather than the edits.
                popupWindow.dismiss();
            }
        });
        btn_modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isEdit = !isEdit;
                // Dragging is enabled in both grids only while editing.
                gv_mySelect.setDragEnble(isEdit);
                gv_allChanel.setDragEnble(isEdit);
                if (isEdit) {
                    btn_modify.setText("完成");
                } else {
                    btn_modify.setText("编辑");
                    List<FindChannelItem> data = new ArrayList<FindChannelItem>();
                    int position = 0;
                    for (FindChannelItem findChannel : mySelectItem) {
                        findChannel.position = position++;
                        data.add(findChannel);
                    }
                    for (FindChannelItem findChannel : availableItem) {
                        findChannel.position = position++;
                        data.add(findChannel);
                    }
                    // Leaving edit mode closes the popup, so the finished edit is saved through
                    // the dismiss listener.
                    popupWindow.dismiss();
                }
                mySelectAdapter.setEditMode(isEdit);
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // When no listener is set, nothing runs here, including the drag-image cleanup.
                if (onEditListener != null) {
                    gv_mySelect.removeDragImage();
                    gv_allChanel.removeDragImage();
                    // 按当前顺序重新编号：已选频道在前，未选频道在后
                    ArrayList<FindChannelItem> data = new ArrayList<FindChannelItem>();
                    // For example, selected [A, B, C] and available [D, E] get positions 0 to 4,
                    // and data holds them in that order.
                    int position = 0;
                    for (FindChannelItem findChannel : mySelectItem) {
                        findChannel.position = position++;
                        data.add(findChannel);
                    }
                    for (FindChannelItem findChannel : availableItem) {
                        findChannel.position = position++;
                        data.add(findChannel);
                    }

                    for (FindChannelItem item1 : srcChannels) {
                        for (FindChannelItem i2 : data) {
                            if (item1.cateid.equals(i2.cateid) && (item1.selected != i2.selected || item1.position != i2.position)) {
                                break;
                            }
                        }
                    }
                    // The save happens before the callback, and both receive the same renumbered
                    // list.
                    findHealthManager.saveFindTitles(data);
                    onEditListener.onEditFinish(data, defaultSelectIndex);
                }
            }
        });
        gv_mySelect.setOnItemClickListener(this);
        gv_allChanel.setOnItemClickListener(this);
        mySelectAdapter = new FindGridViewAdapter(context, mySelectItem);
        allChanelAdapter = new FindGridViewAdapter(context, availableItem);
        gv_mySelect.setAdapter(mySelectAdapter);
        gv_allChanel.setAdapter(allChanelAdapter);

        gv_mySelect.setOnChangeListener(this);
        gv_allChanel.setOnChangeListener(this);
    }

    /**
     * Splits data by its selected flag and keeps the input order within each list. The lists hold
     * the caller's objects, so edits change them in place. srcChannels only ever grows across
     * calls.
     */
    public void setData(List<FindChannelItem> data, int defaultSelectIndex) {
        this.defaultSelectIndex = defaultSelectIndex;
        // Kept apart from defaultSelectIndex, which edits change, so that cancel can go back to
        // the value given here.
        srcDefaultSelectIndex = defaultSelectIndex;
        // Unlike srcChannels, the snapshot lists are rebuilt on every call and hold only this
        // call's items.
        srcMySelectItem.clear();
        srcAvailableItem.clear();
        srcChannels.addAll(data);
        if (mySelectItem.size() > 0) mySelectItem.clear();
        if (availableItem.size() > 0) availableItem.clear();
        for (final FindChannelItem channelItem : data) {
            if (channelItem.selected) {
                mySelectItem.add(channelItem);
                srcMySelectItem.add(channelItem);
            } else {
                availableItem.add(channelItem);
                srcAvailableItem.add(channelItem);
            }
        }
        mySelectAdapter.setDefaultSelectIndex(defaultSelectIndex);
        mySelectAdapter.notifyDataSetChanged();
        allChanelAdapter.notifyDataSetChanged();
    }

    public void setOnEditListener(OnEditListener onEditListener) {
        this.onEditListener = onEditListener;
    }

    public void showAsDropDown(View view) {
        popupWindow.showAsDropDown(view);
    }

    public void showAsDropDown(View anchor, int xoff, int yoff) {
        popupWindow.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The tapped grid decides which handler runs, and position indexes that grid's own list.
        if (adapterView.equals(gv_mySelect)) {
            onClickMySelect(position);
        } else if (adapterView.equals(gv_allChanel)) {
            onClickAllChanel(position);
        }
    }

    /**
     * 顶部频道编辑后用于回调数据
     */
    public interface OnEditListener {
        /**
         * Receives every channel, selected first, with positions renumbered from 0, plus the
         * default index within the selected ones.
         */
        public void onEditFinish(List<FindChannelItem> data, int defaultSelectIndex);

        /**
         * Receives a selected channel tapped outside edit mode, after the popup has closed.
         */
        public void onSelectChanel(FindChannelItem item);
    }

    /**
     * 点击已选择的频道
     */
    private void onClickMySelect(int position) {
        FindChannelItem item = mySelectItem.get(position);
        // Outside edit mode the popup is dismissed first, so onEditFinish fires before
        // onSelectChanel.
        if (!isEdit) {
            popupWindow.dismiss();
            if (onEditListener != null) onEditListener.onSelectChanel(item);
        } else {
            // Channels whose enabled flag is false stay in the selected list.
            if (!item.enabled) return;
            // For example, with four selected items, default 1 and index 1 tapped, the default
            // becomes 2, the last index of the three left. With default 3 and index 0 tapped, the
            // default becomes 2 and still names the same channel.
            if (position == defaultSelectIndex) {
                // 删除当前项时，把默认项移到移除后的最后一项
                defaultSelectIndex = mySelectItem.size() - 2;
                mySelectAdapter.setDefaultSelectIndex(defaultSelectIndex);
            } else if (defaultSelectIndex > position) {
                defaultSelectIndex--;
                mySelectAdapter.setDefaultSelectIndex(defaultSelectIndex);
            }
            item.selected = false;
            mySelectItem.remove(item);
            availableItem.add(item);
            mySelectAdapter.notifyDataSetChanged();
            allChanelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 点击未选择的频道
     */
    private void onClickAllChanel(int position) {
        // Does nothing outside edit mode. The channel is appended after all selected ones, so
        // defaultSelectIndex keeps its value.
        if (isEdit) {
            FindChannelItem item = availableItem.get(position);
            item.selected = true;
            mySelectItem.add(item);
            availableItem.remove(item);
            mySelectAdapter.notifyDataSetChanged();
            allChanelAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDrag(View view) {
        // view is the grid the drag started from, and the other grid gets the shape_drag_gv_bg
        // background. onChange later sets that background back to white.
        switch (view.getId()) {
            case R.id.gv_mySelect:
                gv_allChanel.setBackgroundResource(R.drawable.shape_drag_gv_bg);
                break;
            case R.id.gv_allChanel:
                gv_mySelect.setBackgroundResource(R.drawable.shape_drag_gv_bg);
                break;
        }
    }

    @Override
    public void onChange(View view, int moveX, int moveY, int mDragPosition) {
        // view is the grid the drag started from, and mDragPosition indexes that grid's list.
        switch (view.getId()) {
            case R.id.gv_mySelect:
                gv_allChanel.setBackgroundResource(R.color.white);
                // Positions 0 and 1 are never moved out by a drop. Any other dragged item goes
                // through onClickMySelect, so the enabled check and the default-index update
                // apply, and the drop point is not checked.
                if (mDragPosition != 0 && mDragPosition != 1) {
                    onClickMySelect(mDragPosition);
                }
                break;
            case R.id.gv_allChanel:
                gv_mySelect.setBackgroundResource(R.color.white);
                // pointToPosition returns -1 when the point lies over no item of gv_mySelect. Only
                // then is the dragged channel added, through onClickAllChanel, which does nothing
                // outside edit mode.
                int position = gv_mySelect.pointToPosition(moveX, moveY);
                if (position == -1) {
                    onClickAllChanel(mDragPosition);
                }
                break;
        }
    }

}
