/*
 * Builds a bottom tab bar whose tabs each show a whole activity inside one container of an
 * ActivityGroup. A caller adds tabs with addTab, then calls setup after onCreate has loaded the
 * layout. setup makes one radio button per tab, sizes the buttons and the sliding indicator to
 * equal shares of the screen width, and opens the tab at selectTabIndex. A click goes through
 * tabChangeIndex, which slides the indicator, calls the TabOnChange hook and then setCurrentTab.
 * setCurrentTab starts the tab's intent under its title and puts the returned window's decor view
 * into the container.
 */
package com.nordanor.libs.tab;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.zhengtong.app.R;

import java.util.ArrayList;

public class TabActivityGroup  extends ActivityGroup{
	private LinearLayout mContentViewLayout;
	private LocalActivityManager mActivityManager;
	public class TabInfo {
		private int iconIdnormal;
		private int iconIdpress;
		private String title;
		private Intent intent; 
		
		public TabInfo(String title, int iconIdnormal, int iconIdpress ,Intent i) {
				intent = i;
				this.iconIdnormal = iconIdnormal;
				this.iconIdpress  = iconIdpress;
				this.title = title;
		}
	}
	/**
	 * Tabs in the order added; a tab's index here is also its button's view id and the value kept
	 * in selectTabIndex.
	 */
	private ArrayList<TabInfo> mTabList = new ArrayList<TabInfo>();
	private int selectTabIndex;
	private ImageView mTabIndicator;
	private RadioGroup mbottomTab;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.libs_tabbar_main);
		mActivityManager = getLocalActivityManager();
		mContentViewLayout = (LinearLayout)findViewById(R.id.tabcontainer);
		mbottomTab  =(RadioGroup)findViewById(R.id.tabradiogroup);
		mTabIndicator = (ImageView)findViewById(R.id.tabindicator);
	}
	  
	public void addTab(String title,int iconOnId, int iconOffId, Intent intent)
	{
		TabInfo info = new TabInfo(title,iconOnId,iconOffId, intent);
		mTabList.add(info);
	}
	/**
	 * Left edge in pixels where the indicator's last slide ended; it starts at 0, the first
	 * button's position.
	 */
	int startLeft;
	public void setup() {
		// With no tabs nothing is built or started, which also keeps the width division from
		// dividing by zero.
		if (mTabList.size() != 0) {
			mbottomTab.removeAllViews();
			//颜色色块的宽度
			int window_width = getResources().getDisplayMetrics().widthPixels; 
			// Equal share per tab, rounded down: 1080 pixels over 4 tabs gives 270 each, and the
			// indicator gets the same width.
			int itemwidth = window_width / mTabList.size();
			RelativeLayout.LayoutParams rl=new RelativeLayout.LayoutParams(itemwidth, LayoutParams.FILL_PARENT);
			mTabIndicator.setLayoutParams(rl);
			for (int i = 0;i<mTabList.size();i++) {
				TabInfo info = mTabList.get(i);
				TabBarButton view = new TabBarButton(this);
				RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(itemwidth, LayoutParams.FILL_PARENT);
				// The id equals the list index, so the click handler reads the tab index straight
				// from the view.
				view.setId(i);
				view.setImageDrawables(info.title,info.iconIdnormal, info.iconIdpress);
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						tabChangeIndex(v.getId(),v);
					}
				});
				mbottomTab.addView(view,lp);
			}
			mbottomTab.check(selectTabIndex);
			setCurrentTab(selectTabIndex);
		}
	}
	
	private void tabChangeIndex(int index,View view) {
		// A click on the tab already showing does nothing, so its activity is not started again.
		if (selectTabIndex != index)
		{
			// getLeft is the button's offset in the group, e.g. 540 for the third 270-pixel tab;
			// with fill-after the indicator stays there.
			int endLeft = view.getLeft();
			TranslateAnimation animation = new TranslateAnimation(startLeft, endLeft, 0, 0);
			startLeft = endLeft;
			animation.setDuration(300);//设置动画持续时间
			animation.setFillAfter(true);
			mTabIndicator.startAnimation(animation);
			TabOnChange(index);
			setCurrentTab(index);
		}
	}
	public void setCurrentTab(int index) {
		TabInfo info = mTabList.get(index);
		startGroupActivity(info.title, info.intent);
		selectTabIndex = index;
	}
	/*
	 * 
	 * 功能：启动activity，并将其试图加入主容器.  
	 * */ 
	public void startGroupActivity(String id, Intent intent) {  
		// Clearing first leaves only the newest tab's view in the container.
		mContentViewLayout.removeAllViews();
	   //Activity等同于视图  
	   Window window = mActivityManager.startActivity(id, intent);  

	   View view = window.getDecorView();  
	   LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);  
	   mContentViewLayout.addView(view, lp);  
	}  
	
	public void setTabIndicator(int drawableId)
	{
		mTabIndicator.setBackgroundResource(drawableId);
	}
	
	/**
	 * Empty hook for subclasses, called only on a click that changes tab, not from setup or a
	 * direct setCurrentTab call.
	 */
	public void TabOnChange(int index){}

}
