/*
 * Shows the user's assay sheets in three swipeable lists, one per status tab. Each list is a
 * ListView inside a ViewPager, and each tab has a text label and an indicator bar. Tapping a label
 * and swiping a page both set currentIndex and call selectTab to recolour the labels. currentIndex
 * is the shared state that decides which list receives loaded sheets and which list an item tap
 * reads from. The fragment attaches itself to the AssaySheetManager singleton as load listener
 * when its view is built and detaches when the view is destroyed. Tapping a sheet pushes a result
 * screen for the first tab and an image screen for the other two.
 */
package com.zennetix.ui.assaysheet;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennetix.R;
import com.zennetix.controller.AssaySheetLoadListener;
import com.zennetix.controller.AssaySheetManager;
import com.zennetix.model.assaysheet.AssaySheetInListView;
import com.zennetix.ui.BaseFragment;
import com.zennetix.ui.adapter.AllReportAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AssaySheetCenter extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, AssaySheetLoadListener, AdapterView.OnItemClickListener{
	/**
	 * Tab labels, whose order (finish, doing, no) matches pager positions 0, 1 and 2 and the three
	 * data lists below.
	 */
	private TextView rb_finish, rb_doing, rb_no;
	/**
	 * Bars under each label; exactly one is VISIBLE after selectTab runs with an index from 0 to
	 * 2.
	 */
	private View indicator_finish, indicator_doing, indicator_no;
	private ViewPager viewPager;
	private AllReportAdapter finishAdapter, doingAdapter, noAdapter;

	/**
	 * Page titles handed to the pager adapter, indexed by page position.
	 */
	private static final String[] TITLE = {  "已解读", "解读中", "非化验单"};// Tab信息
	
	/** 当前选定的Tab序号 */
	private int currentIndex = -1;
	/**
	 * Built once in onActivityCreated and kept with the fragment instance, so the same three
	 * ListViews and adapters are reused when the view is recreated.
	 */
	private ListView[] views;// Tab页面列表
	/**
	 * Backing lists for the three tabs, only ever cleared and refilled, never reassigned.
	 */
	private List<AssaySheetInListView> finishData = new ArrayList<AssaySheetInListView>();
	private List<AssaySheetInListView> doingData  = new ArrayList<AssaySheetInListView>();
	private List<AssaySheetInListView> noData     = new ArrayList<AssaySheetInListView>();
	
	/**
	 * Singleton manager; this fragment attaches itself as its load listener in onCreateView and
	 * detaches in onDestroyView.
	 */
	AssaySheetManager assaySheetManager = AssaySheetManager.getInstance();
	
	public AssaySheetCenter() {
		
	}
	
	@Override
	public void onDestroyView() {
		// Detaching here pairs with the registration in onCreateView, so the manager is not left
		// holding this fragment after its views are gone.
		assaySheetManager.setAssaySheetLoadListener(null);
		super.onDestroyView();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = createContentView(R.layout.fragment_assay_sheet_center);
		rb_finish = (TextView) rootView.findViewById(R.id.rb_finish);
		rb_doing  = (TextView) rootView.findViewById(R.id.rb_doing);
		rb_no     = (TextView) rootView.findViewById(R.id.rb_no);
		
		indicator_finish = rootView.findViewById(R.id.indicator_finish);
		indicator_doing  = rootView.findViewById(R.id.indicator_doing);
		indicator_no     = rootView.findViewById(R.id.indicator_no);
		
		viewPager = (ViewPager) rootView.findViewById(R.id.pager);
		rb_finish.setOnClickListener(this);
		rb_doing.setOnClickListener(this);
		rb_no.setOnClickListener(this);
		viewPager.setOnPageChangeListener(this);
		// Until onActivityCreated sets currentIndex to 0, a success callback changes nothing,
		// because currentIndex stays at -1 and no branch matches; on a first creation this keeps
		// the still-null adapters from being used.
		assaySheetManager.setAssaySheetLoadListener(this);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.myReport);
		// On a recreated view the existing ListViews are reused, and
		// TabPagerAdapter.instantiateItem detaches them from the old pager before adding them.
		if (views == null)
	    {	
			views = new ListView[3];
	        views[0] = createListView();
	        finishAdapter = new AllReportAdapter(getActivity(), finishData);
	        views[0].setAdapter(finishAdapter);
	        views[0].setOnItemClickListener(this);
	        views[1] = createListView();
	        doingAdapter = new AllReportAdapter(getActivity(), doingData);
	        views[1].setAdapter(doingAdapter);
	        views[1].setOnItemClickListener(this);
	        views[2] = createListView();    
	        noAdapter = new AllReportAdapter(getActivity(), noData);
	        views[2].setAdapter(noAdapter);
	        views[2].setOnItemClickListener(this);
	    }
	        // 设置ViewPager的页面List，就是Fragment中的3个列表页面
	        viewPager.setAdapter(new TabPagerAdapter(views, TITLE));
	        // Every new view starts on the first tab, even if another tab was selected before the
	        // view was destroyed.
	        currentIndex = 0;
	        selectTab(currentIndex);
	        // setCurrentItem may fire onPageSelected, which calls selectTab again with the same
	        // index and sets the same colours.
	        viewPager.setCurrentItem(currentIndex);
	}
	
	/** 初始化ListView */
    private ListView createListView()
    {
        ListView view = new ListView(getActivity());
        // -1 and -1 are MATCH_PARENT, so each list fills its page.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
        view.setLayoutParams(layoutParams);
        return view;
    }
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Swipes reach here, and so do taps routed through setCurrentItem, which keeps
		// currentIndex in step with the visible page.
		currentIndex = position;
		selectTab(position);
		if (position == 0)
	    {
	        if (finishData.size()==0)
	        {
	        }
	    }
	    else if (position == 1)
	    {
	        if (doingData.size() == 0)
	        {   
	        }
	    }
	    else if (position == 2)
	    {
	        if (noData.size() == 0)
	        {   
	        }
	    }
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();	
		// Each branch skips work when that tab is already current; otherwise it updates the labels
		// at once and moves the pager, which then reports back through onPageSelected.
		if (vId == R.id.rb_finish)
	    {
	       if (currentIndex != 0)
	       {
	           currentIndex = 0;
	           selectTab(currentIndex);
	           viewPager.setCurrentItem(currentIndex);
	       }
	    }
	    else if (vId == R.id.rb_doing)
	    {
	        if (currentIndex != 1)
	        {
	            currentIndex = 1;
	            selectTab(currentIndex);
	            viewPager.setCurrentItem(currentIndex);
	        }
	    }
	    else if (vId == R.id.rb_no)
	    {
	        if (currentIndex != 2)
	        {
	            currentIndex = 2;
	            selectTab(currentIndex);
	            viewPager.setCurrentItem(currentIndex);
	        }
	    }
	}
	
	/**
	 * Highlights tab 0, 1 or 2 by giving its label the action bar colour and the other labels
	 * gray, and shows only its indicator; any other index leaves the labels unchanged.
	 */
	private void selectTab(int tab)
    {
		Resources res = getResources();
        int colorSelect = res.getColor(R.color.actionbar_background);
        int colorNot    = res.getColor(R.color.gray);         
        if (tab == 0)
        {
        	rb_finish.setTextColor(colorSelect);
        	rb_doing.setTextColor(colorNot);
        	rb_no.setTextColor(colorNot);
        	indicator_finish.setVisibility(View.VISIBLE);
        	indicator_doing.setVisibility(View.INVISIBLE);
        	indicator_no.setVisibility(View.INVISIBLE);
        }
        else if (tab == 1)
        {
        	rb_finish.setTextColor(colorNot);
        	rb_doing.setTextColor(colorSelect);
        	rb_no.setTextColor(colorNot);
        	indicator_finish.setVisibility(View.INVISIBLE);
        	indicator_doing.setVisibility(View.VISIBLE);
        	indicator_no.setVisibility(View.INVISIBLE);
        }
        else if (tab == 2)
        {
        	rb_finish.setTextColor(colorNot);
        	rb_doing.setTextColor(colorNot);
        	rb_no.setTextColor(colorSelect);
        	indicator_finish.setVisibility(View.INVISIBLE);
        	indicator_doing.setVisibility(View.INVISIBLE);
        	indicator_no.setVisibility(View.VISIBLE);
        }
    }
	
	 /** 翻页适配器 */
    class TabPagerAdapter extends PagerAdapter
    {
        private View[] views;
        private String[] titles;
        
        public TabPagerAdapter(View[] views, String[] titles)
        {
            super();
            this.views = views;
            this.titles = titles;
        }

        @Override
        public int getCount()
        {
            return views.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            ((ViewPager)container).removeView(views[position]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // A reused ListView may still sit in the pager of a previous view, and a View can have
            // only one parent, so it is detached first; adding it while still attached would
            // throw.
            ViewGroup oldParent = (ViewGroup) views[position].getParent();
            if (oldParent != null)
            {
                oldParent.removeView(views[position]);
            }
            ((ViewPager)container).addView(views[position]);
            return views[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // Matches because instantiateItem returns the page view itself as the key object.
            return view == object;
        }
        
        @Override
        public int getItemPosition(Object object)
        {
            // The default reports every page as unchanged, so the pager keeps its existing pages
            // when the adapter is notified of a change.
            return super.getItemPosition(object);
        }
        
        @Override
        public CharSequence getPageTitle(int position)
        {
            return titles[position];
        }
    }

    @Override
    public void onLoadAssaySheetStart() {
        
    }
 
    @Override
    public void onLoadAssaySheetFinish() {
        
    }

    @Override
    public void onLoadAssaySheetSuccess(List<AssaySheetInListView> assaySheets) {
    	// Loaded sheets go to whichever tab is current when the result arrives. Example: if the
    	// user is on tab 1 at arrival, doingData is replaced and the other two lists keep their
    	// old rows.
    	if (currentIndex == 0)
		{
			// Cleared and refilled in place, so the list stays the same object that was passed to
			// the adapter's constructor.
			finishData.clear();
			finishData.addAll(assaySheets);
			finishAdapter.notifyDataSetChanged();
		}
		else if (currentIndex == 1)
		{
			doingData.clear();
			doingData.addAll(assaySheets);
			doingAdapter.notifyDataSetChanged();
		}
		else if (currentIndex == 2)
		{
			noData.clear();
			noData.addAll(assaySheets);
			noAdapter.notifyDataSetChanged();
		}
    }
    
    @Override
    public void onLoadAssaySheetFail() {
        
    }

    @Override
    public void onLoadCancel() {
        
    }
    
    @Override
    public void onRefreshAssaySheet(List<AssaySheetInListView> newAssaySheets) {
        
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Only the first branch fills this bundle; the other two branches build their own.
		Bundle bundle = new Bundle();
		if (currentIndex == 0) {
			// position indexes the data list directly, because these lists have no header views.
			AssaySheetInListView assaySheet = finishData.get(position);
			AnalysisSuccessFragment analysisSuccessFragment = new AnalysisSuccessFragment();
			//友盟统计
			MobclickAgent.onEvent(getActivity(), "jdbg_success");
			// The result screen receives the whole sheet, plus its category id and name as
			// separate extras.
			bundle.putSerializable("assaySheet", assaySheet);
			bundle.putInt("categoryID", assaySheet.categoryId);
			bundle.putString("categoryName", assaySheet.categoryName);
			analysisSuccessFragment.setArguments(bundle);
			controller.pushFragment(analysisSuccessFragment);
			
		} else if (currentIndex == 1) {
			// Sheets still being read open a screen that receives only the local image path and
			// the remote URL.
			AssaySheetInListView assaySheet = doingData.get(position);
			AnalyzingFragment analyzingFrag     = new AnalyzingFragment();
			//友盟统计
			MobclickAgent.onEvent(getActivity(), "jdbg_wait");
			Bundle b = new Bundle();
			b.putString("imgPath", assaySheet.imagePath);
			b.putString("imgUrl",  assaySheet.imgUrl);
			analyzingFrag.setArguments(b);
			controller.pushFragment(analyzingFrag);
			
		} else if (currentIndex == 2) {
			// Non-assay-sheet items open the same image screen as in-progress ones and differ only
			// in the analytics event.
			AssaySheetInListView assaySheet = noData.get(position);
			AnalyzingFragment analyzingFrag = new AnalyzingFragment();
			//友盟统计
			MobclickAgent.onEvent(getActivity(), "jdbg_fail");
			Bundle b = new Bundle();
			b.putString("imgPath", assaySheet.imagePath);
			b.putString("imgUrl",  assaySheet.imgUrl);
			analyzingFrag.setArguments(b);
			controller.pushFragment(analyzingFrag);
		}
		
	}

    
}
