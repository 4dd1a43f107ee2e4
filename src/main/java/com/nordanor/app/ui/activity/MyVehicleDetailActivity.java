package com.nordanor.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.nordanor.app.ui.ActivityHelper;
import com.nordanor.app.ui.fragments.DetailActiveinfoFragment;
import com.nordanor.app.ui.fragments.DetailVehicleProFragment;
import com.nordanor.app.ui.fragments.DetailVehilceRecodeFragment;
import com.nordanor.libs.view.pagetitle.TabPageIndicator;
import com.zhengtong.app.R;

import java.util.ArrayList;

public class MyVehicleDetailActivity extends BaseFragmentActivity {

	DetailActiveinfoFragment infoFragment;
	DetailVehilceRecodeFragment recodeFragment;
	DetailVehicleProFragment proFragment;
	FragmentPagerAdapter mAdapter;
	String title;
	private boolean mHasExtStatus;
	ArrayList<Fragment> dataFragment=new ArrayList<Fragment>();
	private String objId;
	private String[] tabtitles=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vehicledetail);
		Intent intent=getIntent();
		int hasExtStatus=intent.getIntExtra("hasExtStatus",0);
		objId=intent.getStringExtra("objId");
		title=intent.getStringExtra("title");
		setNavTitle(getString(R.string.mycar));
		showNavLeftButton(R.string.goback);
		
		DetailActiveinfoFragment infoFragment=new DetailActiveinfoFragment(objId);
		DetailVehilceRecodeFragment recodeFragment=new DetailVehilceRecodeFragment(objId,title);
		DetailVehicleProFragment proFragment=new DetailVehicleProFragment(objId,title);
		if(hasExtStatus==0)
		{
			tabtitles=new String[]{"行车记录","车辆档案"};
			mHasExtStatus=false;
			dataFragment.add(recodeFragment);
			dataFragment.add(proFragment);
		}else{
			tabtitles=new String[]{"仪表盘","行车记录","车辆档案"};
			mHasExtStatus=true;
			dataFragment.add(infoFragment);
			dataFragment.add(recodeFragment);
			dataFragment.add(proFragment);
		}
		
		mAdapter=new VehicleDetailAdapter(getSupportFragmentManager());
		ViewPager pager=(ViewPager) findViewById(R.id.pager);
		pager.setAdapter(mAdapter);
		TabPageIndicator indicator=(TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		
		int index=intent.getIntExtra("tag", 0);
		indicator.setCurrentItem(index);
		
		
		//点击的的为“仪表盘”即dataFragment.get(0)则显示
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			
			}
			
			@Override
			public void onPageSelected(int position) {
				if(mHasExtStatus){
					DetailActiveinfoFragment fragment=(DetailActiveinfoFragment) dataFragment.get(0);
					if(position==0){
						fragment.startThread();
					}else{
						fragment.killThread();
					}
				}
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			
			}
		});
	}
	
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==ActivityHelper.ACTIVITY_TOCARDETAILEDIT&&resultCode==RESULT_OK){
			DetailVehicleProFragment pro=(DetailVehicleProFragment) dataFragment.get(dataFragment.size()-1);
			pro.startProperty();
		}
	}
	

	class VehicleDetailAdapter extends FragmentPagerAdapter{
		FragmentManager fm;
		public VehicleDetailAdapter(FragmentManager fm) {
			super(fm);
			this.fm=fm;
		}
		@Override
		public Fragment getItem(int position) {
			return dataFragment.get(position);
		}

		// After a rotation or restore the pager shows the fragments the framework made anew, not the
		// ones getItem gives: keep those in dataFragment, for the page listener and onActivityResult.
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment=(Fragment) super.instantiateItem(container, position);
			dataFragment.set(position, fragment);
			return fragment;
		}

		@Override
		public int getCount() {
			return tabtitles.length;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return tabtitles[position];
		}
	}
	
	
}
