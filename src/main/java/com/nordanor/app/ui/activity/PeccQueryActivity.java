/*
 * Traffic-violation query form. A city list dialog loads the supported cities. Once it finishes,
 * the city, plate, engine and VIN fields are prefilled from the car saved in MyApplication. When
 * the user picks a city, the plate label is set from the city code and the engine and VIN rows are
 * reshaped to that city's needs; cities whose provider is "1" instead lead to a web page. The
 * query button requires a city and plate text, then starts PeccResultsActivity with the plate,
 * engine number, VIN and city code. selectedCity is the shared state that every step reads or
 * writes.
 */
package com.nordanor.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nordanor.app.MyApplication;
import com.nordanor.app.model.PeccCityListInfo;
import com.nordanor.app.ui.dialog.PeccCityListDialog;
import com.nordanor.app.utils.Utils;
import com.nordanor.libs.view.IAlertDialog;
import com.nordanor.libs.view.MyEditText;
import com.zhengtong.app.R;

/**
 * 
 * 违章查询
 * 
 * 
 */
public class PeccQueryActivity extends BaseActivity {

	private TextView mCity;
	private MyEditText mBrandId;
	private MyEditText mEngineNo; 
	private Button mQuery;

	/**
	 * This is null until a city is picked or found from the saved plate. check() requires it, and
	 * doResults sends its cityCode.
	 */
	private PeccCityListInfo selectedCity;
	private PeccCityListDialog mDialog;

	private MyEditText mVinNo;
	private View vinNoView;
	private View enginNoView;
    private TextView mBrandIdText;
    private TextView mEnginNoText;
	/**
	 * This is the page opened in InsureWebActivity when a city whose provider is "1" is tapped.
	 */
	private static String peccancy = "https://www.pingan.com/ebusiness/auto/mobile/upingan/peccancyIndex.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.peccquery);
		setNavTitle(getString(R.string.peccquery));
		mDialog = new PeccCityListDialog(this);
		// Once the dialog reports its city list is done, the saved plate, if any, is used to look
		// up the city.
		mDialog.setOnGetPeccCityFinish(new PeccCityListDialog.OnGetPeccCityFinish() {

			@Override
			public void onFinish() {
				// 如果本地保存有车辆信息,自动填入城市列表中.
				if (!Utils.isStringEmpty(MyApplication.getLpno())) {
					setQueryContent(MyApplication.getLpno());
				} else {
					Toast.makeText(PeccQueryActivity.this, R.string.has_not_add_car, Toast.LENGTH_SHORT).show();
				}
			}
		});

		mDialog.setItemClickListener(new PeccCityListDialog.onItemOnclickListener() {

			@Override
			public void onItemClick(PeccCityListInfo info) {

			   // A provider "1" city is never selected, so selectedCity keeps its earlier value.
			   if ("1".equals(info.provider)) {
			    	showDialog();
			    } else {
					selectedCity = info;
					mCity.setText(new StringBuilder(String.valueOf(info.provinceName)).append("  ")
							.append(info.cityName).toString());
					// The city code becomes the plate label and text. Engine and VIN are cleared
					// because their expected lengths differ between cities.
					setBrandText(info.cityCode);
					mEngineNo.setText("");
					mVinNo.setText("");
					setHint(info);
				}
			}
		});
        mBrandIdText=(TextView)findViewById(R.id.brandidText);
        mEnginNoText=(TextView)findViewById(R.id.engintext);
		enginNoView =  findViewById(R.id.enginNoView);
		vinNoView = findViewById(R.id.vinNoView);
		mBrandId = (MyEditText) findViewById(R.id.brandid);
		mBrandId.getLabel().setTextSize(18);
		mEngineNo = (MyEditText) findViewById(R.id.enginNo);
		mVinNo = (MyEditText) findViewById(R.id.vinNo);
		mCity = (TextView) findViewById(R.id.city);
		mCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.show();
			}
		});

		// 牌照最多输入6位
		mBrandId.setMaxLength(6);
		// Engine number input is masked as password text.
		mEngineNo.setRawInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mQuery = (Button) findViewById(R.id.searchPecc);
		mQuery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (check()) {
					doResults();
				} else {
					Toast.makeText(PeccQueryActivity.this,
							R.string.toast_input_err, Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Focus is moved to this view so no input field starts focused.
		TextView textView = (TextView) findViewById(R.id.text_notuse);
		textView.requestFocus();

	}

	/**
	 * 设置查询违章内容
	 * 
	 * @param lpno
	 */
	private void setQueryContent(String lpno) {
		// Three characters matched anywhere in the plate map to fixed keys. Any other plate uses
		// its first two characters, so "AB12345" looks up "AB".
		if (lpno.contains("京")) {
			selectedCity = mDialog.getPeccCityInfo("京");
			mCity.setText(new StringBuilder(String.valueOf(selectedCity.provinceName))
					.append("  ").append(selectedCity.cityName).toString());
		} else if (lpno.contains("沪")){
			selectedCity = mDialog.getPeccCityInfo("沪");
			mCity.setText(new StringBuilder(String.valueOf(selectedCity.provinceName))
					.append("  ").append(selectedCity.cityName).toString());
		} else if (lpno.contains("渝")){
			selectedCity = mDialog.getPeccCityInfo("渝");
			mCity.setText(new StringBuilder(String.valueOf(selectedCity.provinceName))
					.append("  ").append(selectedCity.cityName).toString());
		} else if (lpno.length() >= 2) {
			// 牌照长度大于2时取前两位.
			String lpnoCity = lpno.substring(0, 2);
			selectedCity = mDialog.getPeccCityInfo(lpnoCity);
			if (selectedCity == null) {
				Toast.makeText(this, R.string.nosupportcity,
						Toast.LENGTH_SHORT).show();
			} else {
				mCity.setText(new StringBuilder(String.valueOf(selectedCity.provinceName))
						.append("  ").append(selectedCity.cityName).toString());
			}
		} else {
			Toast.makeText(this, R.string.nosupportcity, Toast.LENGTH_SHORT).show();
		}
		// In ein and vin, -1 means the full number, 0 means the field is not needed, and N means
		// the last N characters. For example, engine "ABC12345" with ein 6 gives "C12345". A
		// number of length N or shorter is left blank so the hint shows.
		if (selectedCity != null) {
			setBrandText(lpno);
			setHint(selectedCity);
			
			//发动机号
			int lastEinNum=selectedCity.ein;
			String engineNumber = MyApplication.getEngineNumber();
			if(lastEinNum==-1){
				mEngineNo.setText(engineNumber);
			}else if(lastEinNum!=0){
				int engineLen = engineNumber.length();
				//有后N位,取后N位;小于N位,不设置，使用hint
				if(engineLen>lastEinNum){
					mEngineNo.setText(engineNumber.substring(engineLen-lastEinNum));
				}
			}
			
		    //车架号
			int lastVinNum=selectedCity.vin;
			String vin = MyApplication.getVin();
			if(lastVinNum==-1){
				mVinNo.setText(vin);
			}else if(lastVinNum!=0){
				int vinLen = vin.length();
				//小于N位,不设置，使用hint
				if(vinLen>lastVinNum){
					mVinNo.setText(vin.substring(vinLen-lastVinNum));
				}
			}
		}
	}

	/**
	 * The first character becomes the label and the rest becomes the text, so "XY123" gives label
	 * "X" and text "Y123". An empty key gives an empty label and empty text.
	 */
	private void setBrandText(String key) {
		String label;
		if (key.length() > 0) {
			 label = key.substring(0, 1);
		}else{
			label=key;
		}
		
		mBrandId.setLable(label);
		String text="";
		if (key.length()>1) {
			text=key.substring(1);
		}
		mBrandId.setText(text);
	}

	/**
	 * Counts 3 through 8 map to the numeral word used in the hint strings, and any other count
	 * gives an empty string.
	 */
	private String getStringNum(int num) {
		String numString = "";
		if (3 == num) {
			numString = "三";
		} else if (4 == num) {
			numString = "四";
		} else if (5 == num) {
			numString = "五";
		} else if (6 == num) {
			numString = "六";
		} else if (7 == num) {
			numString = "七";
		} else if (8 == num) {
			numString = "八";
		}
		return numString;
	}

	/**
	 * A row with count 0 is hidden. The lowest visible row gets the bottom cell style, and the
	 * rows above it get the top style.
	 */
	private void setHint(PeccCityListInfo info) {
		boolean enginVisible=false;
		boolean vinVisible=false;
		if (info.ein == 0) {
			enginNoView.setVisibility(View.GONE);
		} else {
			enginNoView.setVisibility(View.VISIBLE);
			enginVisible=true;
		}

		if (info.vin == 0) {
			mEnginNoText.setBackgroundResource(R.drawable.table_cell_wbl);
			mEngineNo.setBackgroundResource(R.drawable.table_cell_wb);
			vinNoView.setVisibility(View.GONE);
		} else {
			if(enginVisible){
			mEnginNoText.setBackgroundResource(R.drawable.table_cell_wtl);
			mEngineNo.setBackgroundResource(R.drawable.table_cell_wt);
			}
			vinNoView.setVisibility(View.VISIBLE);
			vinVisible=true;
		}
		
        if(enginVisible||vinVisible){
        	mBrandIdText.setBackgroundResource(R.drawable.table_cell_wtl);
        	mBrandId.setBackgroundResource(R.drawable.table_cell_wt);
		}else{
		    mBrandIdText.setBackgroundResource(R.drawable.table_cell_wbl);
		    mBrandId.setBackgroundResource(R.drawable.table_cell_wb);
			}
		// Padding is set after the backgrounds, because setting a background resource can replace
		// a view's padding.
		mEnginNoText.setPadding(Utils.dip2px(this, 4), 0, 0,0);
		mBrandIdText.setPadding(Utils.dip2px(this, 4), 0, 0,0);
		mEngineNo.setPadding(Utils.dip2px(this, 2), 0, 0,0);
		mBrandId.setPadding(Utils.dip2px(this, 2), 0, 0,0);
		
		// A count of -1 gets the full-number hint, and any other count is formatted into the
		// last-N hint.
		if (-1 == info.ein) {
			mEngineNo.setHint(R.string.enstrall);
		} else {
			mEngineNo.setHint(String.format(getString(R.string.enstr),
					getStringNum(info.ein)));
		}
		if (-1 == info.vin) {
			mVinNo.setHint(R.string.vinstrall);
		} else {
			mVinNo.setHint(String.format(getString(R.string.vinstr),
					getStringNum(info.vin)));
		}
	}

	private boolean check() {
		// Only the city and the plate text are required, so engine and VIN may be sent empty.
		return selectedCity != null && !Utils.isStringEmpty(mBrandId.getText().toString());
	}

	private void doResults() {
		Intent intent = new Intent(this, PeccResultsActivity.class);
		// The plate is taken from getAllText and upper-cased, while check() looked only at
		// getText.
		intent.putExtra("brandId", mBrandId.getAllText().toUpperCase());
		intent.putExtra("engineNo", mEngineNo.getText().trim());
		intent.putExtra("vinNo", mVinNo.getText().trim());
		intent.putExtra("city", selectedCity.cityCode);
		startActivity(intent);
	}

	private void showDialog() {
		final IAlertDialog dialog = new IAlertDialog(this);
		dialog.setTitle(getString(R.string.notice));
		dialog.setContent(getString(R.string.remind_peccquery));
		dialog.setOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(PeccQueryActivity.this,
						InsureWebActivity.class);
				intent.putExtra("title", getString(R.string.recommendApp));
				intent.putExtra("url", peccancy);
				startActivity(intent);
			}
		});

		// Cancel only closes the dialog and leaves the current selection untouched.
		dialog.setCancleListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

}
