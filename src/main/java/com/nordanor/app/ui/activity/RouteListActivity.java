/*
 * Shows the driving route steps as a list, using the adapter that RoutePlanActivity keeps in a
 * static field and fills from each route result.
 */
package com.nordanor.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.nordanor.app.adapter.RouteListAdapter;
import com.zhengtong.app.R;

/**
 * 功能说明 导航路线列表
 * 
 */
public class RouteListActivity extends BaseActivity {

	RouteListAdapter routeListAdapter;

	private ListView routeList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_list);
		setNavTitle("导航列表");
		Button navLeftButton = getNavLeftButton();
		navLeftButton.setVisibility(View.VISIBLE);
		navLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RouteListActivity.this.finish();
			}
		});
		routeList = (ListView) findViewById(R.id.routeList);
		// 使用导航页面共享的路线列表适配器
		routeListAdapter = RoutePlanActivity.getRouteListAdapter();
		// The rows are whatever the last route search stored; this screen opens from
		// RoutePlanActivity's list button, which is enabled only once a route has items.
		routeList.setAdapter(routeListAdapter);
	}

}
