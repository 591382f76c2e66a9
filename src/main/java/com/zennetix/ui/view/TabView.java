/*
 * Shows a horizontally scrolling row of equal-width text tabs and tracks which one is current.
 * Each tab exists twice, as an entry in tabItemList and as a child view of container. addTab,
 * removeTab and clearTab change both in the same order, because the selection code reads both with
 * one index. A tab becomes current by a tap or through selectTab. In both cases the other tabs are
 * deselected, the row scrolls to center the chosen tab and the OnTabSelectListener receives its id
 * and index.
 */
package com.zennetix.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetix.Config;
import com.zennetix.R;
import com.zennetix.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 自定义的Tab
 *
 */
public class TabView extends HorizontalScrollView {
    private LinearLayout container;
    /**
     * Parallel to the children of container, so entry i describes child i.
     */
    private List<TabItem> tabItemList = new ArrayList<TabItem>();
    /**
     * Compared by identity, since TabItem defines no equals of its own. It is used to ignore a
     * repeated selection of the current tab.
     */
    private TabItem currentSelectItem;
    private OnTabSelectListener onTabSelectListener;
    /**
     * 每个Tab的大小，Tab的大小相同
     */
    private int tabItemWidth;

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(params);
        container.setGravity(Gravity.CENTER);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container);
        tabItemWidth = (int) UIUtils.dp2px(52);
    }

    public void addTab(final TabItem tabItem) {
        tabItemList.add(tabItem);
        int margin = (int) UIUtils.dp2px(5);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tabItemWidth, LayoutParams.WRAP_CONTENT);
        params.leftMargin = margin;
        params.rightMargin = margin;

        // view表示当前Tab
        final TextView result = new TextView(getContext());
        // The view id is the tabId, which is how removeTab finds the view for an item.
        result.setId(tabItem.tabId);
        result.setTextAppearance(getContext(), R.style.find_channel_item_text);
        result.setGravity(Gravity.CENTER);
        result.setPadding(margin, margin, margin, margin);
        result.setText(tabItem.tabName);
        result.setTextColor(getResources().getColorStateList(R.color.find_channel_text_color));

        // Tab点击监听器
        result.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the current tab does nothing, so the listener fires once per change.
                if (tabItem.equals(currentSelectItem))
                    return;
                currentSelectItem = tabItem;
                tabItem.selected = !tabItem.selected;
                result.setSelected(tabItem.selected);

                // 其余Tab取消选中，文字恢复正常颜色
                int currentTabIndex = 0;
                for (int i = 0; i < container.getChildCount(); i++) {
                    // Tabs are matched by tabId, so every tab sharing the tapped tab's id is
                    // skipped and keeps its state.
                    if (tabItemList.get(i).tabId == tabItem.tabId) {
                        // 选中的Tab
                        currentTabIndex = i;
                        continue;
                    }
                    tabItemList.get(i).selected = false;
                    container.getChildAt(i).setSelected(false);
                }

                // 居中选中Tab
                for (int i = 0; i < container.getChildCount(); i++) {
                    View checkView = container.getChildAt(currentTabIndex);
                    int measuredWidth = checkView.getMeasuredWidth();
                    int left = checkView.getLeft();
                    // Puts the tab's center at the screen's center. For example, left 570, width
                    // 156 and screen width 1080 give 570 + 78 - 540 = 108.
                    int newScrollX = (left + measuredWidth / 2) - Config.SCREEN_WIDTH / 2;
                    smoothScrollTo(newScrollX, 0);
                }

                if (onTabSelectListener != null)
                    onTabSelectListener.onTabSelect(tabItem.tabId, currentTabIndex);
            }
        });
        container.addView(result, params);
    }

    /**
     * 移除一个tab
     */
    public void removeTab(TabItem tabItem) {
        // Removes only the first view whose id matches. The item itself is then removed from the
        // list by identity.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).getId() == tabItem.tabId) {
                container.removeViewAt(i);
                break;
            }
        }
        tabItemList.remove(tabItem);
    }

    /**
     * 清除所有的Tab
     */
    public void clearTab() {
        if (tabItemList.size() > 0)
            tabItemList.clear();
        container.removeAllViews();
        // Reset so that the next selection is never treated as a repeat of a removed tab.
        currentSelectItem = null;
    }

    /**
     * 把原有的Tab替换或者添加Tab集
     */
    public void setTabs(List<TabItem> tabs) {
        if (tabs == null)
            return;
        // A null list leaves the current tabs in place. Otherwise all old tabs go before the new
        // ones are added in list order.
        clearTab();
        container.removeAllViews();
        for (final TabItem item : tabs) {
            addTab(item);
        }
    }

    /**
     * 选择tab
     *
     * @param index Tab索引
     */
    public void selectTab(int index) {
        // Out-of-range indexes are ignored, and so is every index while there are no tabs.
        if (index < 0 || index >= tabItemList.size())
            return;

        if (tabItemList.get(index).equals(currentSelectItem))
            return;
        currentSelectItem = tabItemList.get(index);

        container.getChildAt(index).setSelected(true);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (i != index) {
                tabItemList.get(i).selected = false;
                container.getChildAt(i).setSelected(false);
            }
        }

        // Unlike a tap, this path calls the listener before the row scrolls.
        if (onTabSelectListener != null)
            onTabSelectListener.onTabSelect(tabItemList.get(index).tabId, index);

        // 居中选中Tab
        for (int i = 0; i < container.getChildCount(); i++) {
            View checkView = container.getChildAt(index);
            int measuredWidth = checkView.getMeasuredWidth();
            int left = checkView.getLeft();
            int newScrollX = (left + measuredWidth / 2) - Config.SCREEN_WIDTH / 2;
            smoothScrollTo(newScrollX, 0);
        }
    }

    /**
     * 设置Tab选择状态监听器
     */
    public void setOnTabSelectListener(OnTabSelectListener onTabSelectListener) {
        this.onTabSelectListener = onTabSelectListener;
    }

    /**
     * Tab数据
     */
    public static class TabItem {
        /**
         * Package-private, and changed by TabView when tabs are tapped or deselected.
         */
        boolean selected;
        public int tabId;
        public String tabName;
    }

    /**
     * Tab选择状态监听器
     */
    public interface OnTabSelectListener {
        public void onTabSelect(int tabId, int tabIndex);
    }
}
