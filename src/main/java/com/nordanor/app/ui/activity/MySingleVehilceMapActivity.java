package com.nordanor.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.nordanor.app.model.VehiclesManager;
import com.nordanor.libs.map.Mark;
import com.zhengtong.app.R;

/*只显示单个车辆的车机*/
public class MySingleVehilceMapActivity extends BaseCarMapActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mysinglecarmap);
		super.onCreate(savedInstanceState);
		Intent intent=getIntent();
		String objId=intent.getStringExtra("objId");//车机的objId
		String title=intent.getStringExtra("title");
		setNavTitle(title).showNavLeftButton(R.string.goback);

		Mark mark=VehiclesManager.getInstance().getCarLayer().get(objId);
		if(mark!=null){
			markLayer.clearPoiPath();//先清空后显示
			markLayer.addPoi(objId,mark);
			mMapView.removeView(poupController);
			initPoupController(mark);
			mapController.animateTo(mark.getPosition());
			mMapView.invalidate();
		}
	}


}
