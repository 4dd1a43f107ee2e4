/*
 * Builds the same bottom tab bar, but each tab shows a support-library fragment in the container
 * instead of an activity, and it adds chainable setters for a title bar with a left and a right
 * button. addTab records a tab and, if the fragment manager already holds a fragment under its
 * tag, keeps that fragment and detaches it. setup builds the buttons and opens the selected tab; a
 * click slides the indicator and calls setCurrentTab. setCurrentTab detaches the old tab's
 * fragment, then creates or re-attaches the new one in one transaction, runs it at once, and sets
 * the title through the TabOnChange hook.
 */
package com.nordanor.libs.tab;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zhengtong.app.R;

import java.util.ArrayList;

public class TabFragmentActivity extends FragmentActivity{
	private int mContentViewID;
	private View mNavLayout;
	/**
	 * Besides display data, holds the fragment class and arguments used to create the tab's
	 * fragment on first show, and that fragment once it exists.
	 */
	public class TabInfo {
		public String tag;
		public int iconIdnormal;
		public int iconIdpress;
		public String title;
		public final Class<?> clss;
		public final Bundle bundle;
		
		/**
		 * Null until the tab is first shown, unless addTab found a fragment under the tag.
		 */
		public Fragment fragment;
		
		public TabInfo(String tag,String title, int iconIdnormal, int iconIdpress,
				Class<?> cls, Bundle bundle) {
				this.tag = tag;
				clss = cls;
				this.bundle = bundle;
				this.iconIdnormal = iconIdnormal;
				this.iconIdpress  = iconIdpress;
				this.title = title;
		}
	}
	private ArrayList<TabInfo> mTabList = new ArrayList<TabInfo>();
	private int selectTabIndex;
	private ImageView mTabIndicator;
	private RadioGroup mbottomTab;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.libs_tabbar_main);
		mContentViewID = R.id.tabcontainer;
		mbottomTab  =(RadioGroup)findViewById(R.id.tabradiogroup);
		mTabIndicator = (ImageView)findViewById(R.id.tabindicator);
		mNavLayout = findViewById(R.id.navlayout);
	}
	  
	public void addTab(String tag,String title,int iconOnId, int iconOffId, Class<?> clss, Bundle args  )
	{
		TabInfo info = new TabInfo(tag, title,iconOnId,iconOffId, clss, args);
		// A fragment the manager already holds under this tag is reused; detaching it hides it
		// until its tab is chosen, and setCurrentTab then attaches it instead of creating another.
		info.fragment =  getSupportFragmentManager().findFragmentByTag(
				info.tag);
		if (info.fragment != null && !info.fragment.isDetached()) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.detach(info.fragment);
			ft.commit();
		}
		mTabList.add(info);
	}
	int startLeft;
	public void setup() {
		if (mTabList.size() != 0) {
			mbottomTab.removeAllViews();
			//颜色色块的宽度
			int window_width = getResources().getDisplayMetrics().widthPixels; 
			// Equal share per tab, rounded down: 720 pixels over 3 tabs gives 240.
			int itemwidth = window_width / mTabList.size();
			RelativeLayout.LayoutParams rl=new RelativeLayout.LayoutParams(itemwidth, LayoutParams.FILL_PARENT);
			mTabIndicator.setLayoutParams(rl);
			for (int i = 0;i<mTabList.size();i++) {
				TabInfo info = mTabList.get(i);
				TabBarButton view = new TabBarButton(this);
				RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(itemwidth, LayoutParams.FILL_PARENT);
				// The id equals the list index, read back by the click handler.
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
	
	/**
	 * Ignores a click on the current tab; otherwise slides the indicator from startLeft to the
	 * button's left edge, keeps it there, and switches.
	 */
	private void tabChangeIndex(int index,View view) {
		if (selectTabIndex != index)
		{
			int endLeft = view.getLeft();
			TranslateAnimation animation = new TranslateAnimation(startLeft, endLeft, 0, 0);
			startLeft = endLeft;
			animation.setDuration(300);//设置动画持续时间
			animation.setFillAfter(true);
			mTabIndicator.startAnimation(animation);
			setCurrentTab(index);
		}
	}
	
	public void setCurrentTab(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// selectTabIndex still holds the outgoing tab here because it is updated only at the end.
		TabInfo lastinfo = mTabList.get(selectTabIndex);
		if (lastinfo!=null) {
		    if (lastinfo.fragment != null)
		    {
		    	ft.detach(lastinfo.fragment);
		    }
		}
		TabInfo info = mTabList.get(index);
		// The hook runs before the new fragment is added or attached.
		TabOnChange(info);
		if (info != null) {
			// First show creates the fragment from its class name and arguments and adds it under
			// the tab's tag, which is what lets addTab find it later; later shows re-attach the
			// kept instance.
			if (info.fragment == null) {
				info.fragment =  Fragment.instantiate(this,
						info.clss.getName(), info.bundle);
				ft.add(mContentViewID, info.fragment, info.tag);
			} else {
				ft.attach(info.fragment);
			}
		}
		ft.commit();
		// Running pending transactions now means the new fragment's view exists when this method
		// returns.
		getSupportFragmentManager().executePendingTransactions();
		selectTabIndex = index;
	}
	
	/**
	 * The default sets the title bar text to the tab's title; an override drops that unless it
	 * calls super.
	 */
	public void TabOnChange(TabInfo info){
		this.setNavTitle(info.title);
	}
	
	public TabFragmentActivity setNavTitle(String title )
	{
		// Each nav setter does nothing when the layout has no navlayout view, and returns this so
		// calls chain, e.g. setNavTitle(t).setNavLeftButton(View.GONE).
		if (mNavLayout != null) {
			TextView tx_title=  (TextView)this.findViewById(R.id.navtitle);
			tx_title.setText(title);
		}
		return this;
	}
	
	/*nav left*/
	
	public TabFragmentActivity setNavLeftButton(int visibility)
	{
		// visibility takes a View constant such as VISIBLE or GONE.
		if (mNavLayout != null) {
			Button btnleft=  (Button)this.findViewById(R.id.nav_btnleft);
			btnleft.setVisibility(visibility);
		}
		return this;
	}

	public TabFragmentActivity setNavLeftButtonText(String text)
	{
		if (mNavLayout != null) {
			Button btnleft=  (Button)this.findViewById(R.id.nav_btnleft);
			btnleft.setText(text);
		}
		return this;
	}
	
	public TabFragmentActivity setNavLeftButtonListener(OnClickListener listener)
	{
		if (mNavLayout != null) {
			Button btnleft=  (Button)this.findViewById(R.id.nav_btnleft);
			btnleft.setOnClickListener(listener);
		}
		return this;
	}
	
	/**
	 * right button
	 */

	public TabFragmentActivity setNavRightButton(int visibility)
	{
		if (mNavLayout != null) {
			Button btnright=  (Button)this.findViewById(R.id.nav_btnright);
			btnright.setVisibility(visibility);
		}
		return this;
	}

	public TabFragmentActivity setNavRightButtonText(String text)
	{
		if (mNavLayout != null) {
			Button btnright=  (Button)this.findViewById(R.id.nav_btnright);
			btnright.setText(text);
		}
		return this;
	}
	
	public TabFragmentActivity setNavRightButtonListener(OnClickListener listener)
	{
		if (mNavLayout != null) {
			Button btnright=  (Button)this.findViewById(R.id.nav_btnright);
			btnright.setOnClickListener(listener);
		}
		return this;
	}

}
