/*
 * Activity that keeps one Fragment per tab in a SparseArray keyed by each Tab's tabId, so
 * fragments are stored and read back by that id rather than by position.
 */
package com.zennetix.framework;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.widget.FrameLayout;

/**
 * 采用Fragment来实现Tab切换。
 * 
 */
public class TabFragmentActivity extends FragmentActivity {

  private FrameLayout container;

  private SparseArray<Fragment> tabs = new SparseArray<Fragment>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The container exists only after onCreate has run.
    container = new FrameLayout(this);
  }

  public void addTabFragment(Tab tab, Fragment fragment) {
    // A second fragment with the same tabId replaces the first, and a null tab throws a
    // NullPointerException.
    tabs.put(tab.tabId, fragment);
  }

  public void selectTab(Tab tab) {

  }

  public Fragment getTab(int index) {
    // The argument is matched against tabId, not a position; an id that was never added returns
    // null.
    return tabs.get(index);
  }

  /**
   * Only tabId is read by the activity; the other public fields are plain data.
   */
  public static class Tab {

    public int tabId;

    public int tabIconResId;

    public int tabStyleResId;

    public String tabName;

    public void setTabTextColor() {

    }

    public void setTabName(String name) {

    }

    public void setTabId(int id) {

    }

    public void setTabIcon(Drawable icon) {

    }

    public void setTabIcon(int icon) {

    }

    public void setTabIconBackgroid() {

    }

  }
}
