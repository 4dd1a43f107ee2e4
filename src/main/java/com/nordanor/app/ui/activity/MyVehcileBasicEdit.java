/*
 * Edits a vehicle's basic properties, held as one JSON object (basicProperty) that is parsed from
 * the intent's "json" extra and posted back to the server on save. show() fills the text fields
 * and drop-down boxes from that object and, on its first call, starts the dictionary requests.
 * Brand, product and displacement lists arrive asynchronously through uiSuccess, which routes each
 * event id to an init method that builds the drop-down adapter and reselects the stored value.
 * Every text edit, drop-down pick or accepted date is written straight into basicProperty, so it
 * always holds the pending record. Lists cascade: picking a brand fetches its products, and each
 * product load or pick fetches displacements; on a successful save, app-wide values are updated, a
 * home refresh broadcast goes out and the screen finishes.
 */
package com.nordanor.app.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nordanor.app.MyApplication;
import com.nordanor.app.model.VehicleProperty;
import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.app.ui.ActivityHelper;
import com.nordanor.app.ui.uview.EmissionWriteDialog;
import com.nordanor.app.utils.Utils;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.DateTimePickerDialog;
import com.nordanor.libs.view.DropDownBox;
import com.nordanor.libs.view.MyEditText;
import com.nordanor.libs.view.ProgressHUD;
import com.zhengtong.app.R;

import java.text.DecimalFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the text-change listener for the editable fields and as the pick listener
 * for every drop-down box, telling sources apart by comparing the passed view with its own fields.
 */
public class MyVehcileBasicEdit extends BaseActivity implements
		MyEditText.myTextWatcherChangedListener, MyEditText.myTextWatcherListener,
		DropDownBox.DropItemClickListener2 {
	/**车辆品牌*/
	private String[] brandkeys;
	/**
	 * Parallel to brandkeys: index i holds the brand name whose id is brandkeys[i]; both are
	 * rebuilt on every brand list response.
	 */
	private String[] brandvalues;
	private DropDownBox.DropDownListAdapter brandNameAdapter;
	/**品牌下车型*/
	private String[] productkeys;
	/**
	 * Parallel to productkeys (product ids), rebuilt on every product list response for the chosen
	 * brand.
	 */
	private String[] productvalues;
	private DropDownBox.DropDownListAdapter productNameAdapter;
	/**车型排量*/
	private String[] displacementkeys;
	/**
	 * Index 0 of this and displacementkeys is always the "custom" entry; server volumes start at
	 * index 1.
	 */
	private String[] displacementvalues;
	private DropDownBox.DropDownListAdapter displacementAdapter;
	private DropDownBox drop_brandName;
	private DropDownBox drop_productName;
	private MyEditText et_licensePlateNo;
	private MyEditText et_idName;
	private MyEditText et_seriesName;
	private MyEditText et_color;
	private DropDownBox drop_engineDisplacement;
	private DropDownBox drop_transmissionType;
	private DropDownBox drop_fuelType;
	private DropDownBox drop_emissionStd;
	private DropDownBox drop_vehicleType;
	private MyEditText et_ownerName;
	private MyEditText et_ownerTelephone;
	private TextView tv_produceTime;
	private DropDownBox drop_serviceType;
	private TextView tv_registTime;
	private MyEditText et_registAgency;
	private MyEditText et_curmile;

	/**
	 * Working copy of the vehicle record; all edits go here and modifyBasicpro sends it whole, so
	 * fields shown but never written into it are not saved.
	 */
	JSONObject basicProperty;

	/**
	 * Makes initDictionary run once; later show() calls reselect brand and product in the adapters
	 * that already exist.
	 */
	private boolean isgetDictionary = false;
	NetWorkThread mBrandNet;
	NetWorkThread mDisplacementNet;
	/**
	 * Product id passed to the displacement request; an empty value blocks picking a displacement
	 * in onClick.
	 */
	String productId;
	/**
	 * True while loading a stored record, so the product response reselects the stored productId;
	 * set false by a brand pick, so the product box's current key and name are copied into
	 * basicProperty instead.
	 */
	private boolean isNeedProductName = true;
	
	private DateTimePickerDialog produceTimeDialog;//生产日期
	private DateTimePickerDialog registTimeDialog;//登记日期
	/**
	 * Today's date in yyyy-MM-dd form, the upper bound used by both date pickers.
	 */
	private String currentTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vehicle_edit_basicproperty);

		// Must hold a JSON object string; it is parsed by show() only at the end of onCreate, once
		// every view and dialog exists.
		String jsonbasic = getIntent().getStringExtra("json");
		String title = getIntent().getStringExtra("title");

		setNavTitle(title);
		showNavLeftButton(R.string.goback);
		getNavRightButton().setVisibility(View.VISIBLE);
		getNavRightButton().setText(R.string.save);
		getNavRightButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				modifyBasicpro();
			}
		});
		
		Calendar rightNow = Calendar.getInstance();
		currentTime = Utils.formatDate(rightNow.get(Calendar.YEAR), rightNow.get(Calendar.MONTH), rightNow.get(Calendar.DAY_OF_MONTH));
		//初始化UI
		et_licensePlateNo = (MyEditText) this
				.findViewById(R.id.edit_basic_licensePlateNo);
		et_idName = (MyEditText) this.findViewById(R.id.edit_basic_idName);
		et_idName.setTextWatcherListener(this);
		et_licensePlateNo.setTextWatcherListener(this);

		drop_brandName = (DropDownBox) this
				.findViewById(R.id.edit_basic_brandName);
		drop_productName = (DropDownBox) this
				.findViewById(R.id.edit_basic_productName);
		et_seriesName = (MyEditText) this
				.findViewById(R.id.edit_basic_seriesName);
		et_seriesName.setTextWatcherListener(this);
		et_color = (MyEditText) this.findViewById(R.id.edit_basic_color);
		et_color.setTextWatcherListener(this);
		drop_engineDisplacement = (DropDownBox) this
				.findViewById(R.id.edit_basic_engineDisplacement);
		drop_transmissionType = (DropDownBox) this
				.findViewById(R.id.edit_basic_transmissionType);
		drop_fuelType = (DropDownBox) this.findViewById(R.id.edit_basic_fuelType);
		drop_emissionStd = (DropDownBox) this
				.findViewById(R.id.edit_basic_emissionStd);
		drop_vehicleType = (DropDownBox) this
				.findViewById(R.id.edit_basic_vehicleType);
		et_ownerName = (MyEditText) this.findViewById(R.id.edit_basic_ownerName);
		// Owner name is display only: it cannot take focus and has no watcher, so its text never
		// reaches basicProperty.
		et_ownerName.setFocusable(false);
		et_ownerName.setTextColor(getResources().getColor(R.color.gray));
		et_ownerTelephone = (MyEditText) this
				.findViewById(R.id.edit_basic_ownerTelephone);
		et_ownerTelephone.setRawInputType(InputType.TYPE_CLASS_PHONE);
		et_ownerTelephone.setTextWatcherListener(this);
		tv_produceTime = (TextView) this.findViewById(R.id.edit_basic_produceTime);
		drop_serviceType = (DropDownBox) this
				.findViewById(R.id.edit_basic_serviceType);
		tv_registTime = (TextView) this.findViewById(R.id.edit_basic_registTime);
		et_registAgency = (MyEditText) this
				.findViewById(R.id.edit_basic_registAgency);
		et_registAgency.setTextWatcherListener(this);
		et_curmile = (MyEditText) this.findViewById(R.id.edit_basic_curmile);
		et_curmile.setTextWatcherListener(this);

		// The cancel listener acts as the confirm path: when Utils.compareTime returns true for
		// (picked date, today) the date is rejected with a toast and nothing is stored; otherwise
		// it goes to the label and to basicProperty's "produceTime".
		produceTimeDialog = new DateTimePickerDialog(this, true, new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				if(Utils.compareTime(produceTimeDialog.getSetDate(), currentTime, "yyyy-MM-dd")){
					Toast.makeText(MyVehcileBasicEdit.this, "生产时间应该早于当前时间！", Toast.LENGTH_SHORT).show();
				}else{
					String producttime = produceTimeDialog.getSetDate();
					tv_produceTime.setText(producttime);
					try {
						basicProperty.put("produceTime", producttime);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		tv_produceTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				produceTimeDialog.showOwnPickDate();
			}
		});
		
		// Same rule as the production date, applied to "registTime"; the order between the two
		// dates is checked only at save time.
		registTimeDialog = new DateTimePickerDialog(this, true, new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				if(Utils.compareTime(registTimeDialog.getSetDate(), currentTime, "yyyy-MM-dd")){
					Toast.makeText(MyVehcileBasicEdit.this, "车辆登记时间应该早于当前时间！", Toast.LENGTH_SHORT).show();
				}else{
					String registtime = registTimeDialog.getSetDate();
					tv_registTime.setText(registtime);
					try {
						basicProperty.put("registTime", registtime);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		tv_registTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				registTimeDialog.showOwnPickDate();
			}
		});
		
		// Runs last because it writes into every view bound above.
		show(jsonbasic);
	}

	/**
	 * Requests the full brand list (empty filter); the response reaches uiSuccess through
	 * mJsonHandler and is handled by initBrandNames.
	 */
	private void getBrandInfo() {
		String params = PackagePostData.ztVehicleBrandInfo("");
		mBrandNet = new NetWorkThread("https://api.example:33080/gwapi/gwapi",
				EventId.vehicleBrandInfo, mJsonHandler);
		mBrandNet.postAuth(params);
	}

	/**
	 * Requests volumes for the current productId; the response is handled by initDisplacement,
	 * which rebuilds the displacement box.
	 */
	private void getVehicleDisplacementList() {
		String params = PackagePostData.vehicleDisplacementList(productId);
		mDisplacementNet = new NetWorkThread("https://api.example:33080/gwapi/gwapi",
				EventId.vehicleDisplacementList, mJsonHandler);
		mDisplacementNet.postAuth(params);
	}

	/**
	 * Shows the progress HUD, starts the brand and displacement requests, then fills the five
	 * fixed drop-downs from VehicleProperty's static key/value arrays; the network replies come
	 * later, so only these five have adapters when this returns.
	 */
	private void initDictionary() {

		mProgressHUD = ProgressHUD.show(this, false, null);
		getBrandInfo();
		getVehicleDisplacementList();

		// 初始化变速箱类型
		DropDownBox.DropDownListAdapter transmissionTypeAdapter = drop_transmissionType.new DropDownListAdapter(
				VehicleProperty.transmissionTypekeys,
				VehicleProperty.transmissionTypesvalues);
		drop_transmissionType.setDropDownListAdapter(transmissionTypeAdapter);
		drop_transmissionType.setDropItemClickListener2(this);

		// 初始化燃油类型
		DropDownBox.DropDownListAdapter fuelTypeAdapter = drop_fuelType.new DropDownListAdapter(
				VehicleProperty.fuelTypekeys, VehicleProperty.fuelTypevalues);
		drop_fuelType.setDropDownListAdapter(fuelTypeAdapter);
		drop_fuelType.setDropItemClickListener2(this);

		// 初始化排放标准
		DropDownBox.DropDownListAdapter emissionStdAdpter = drop_emissionStd.new DropDownListAdapter(
				VehicleProperty.emissionStdkeys,
				VehicleProperty.emissionStdvalues);
		drop_emissionStd.setDropDownListAdapter(emissionStdAdpter);
		drop_emissionStd.setDropItemClickListener2(this);

		// 初始化车辆类型
		DropDownBox.DropDownListAdapter vehicleTypeAdpter = drop_vehicleType.new DropDownListAdapter(
				VehicleProperty.vehicleTypekeys, VehicleProperty.vehicleTypevalues);
		drop_vehicleType.setDropDownListAdapter(vehicleTypeAdpter);
		drop_vehicleType.setDropItemClickListener2(this);

		// 初始化服务类型
		DropDownBox.DropDownListAdapter serviceTypeAdapter = drop_serviceType.new DropDownListAdapter(
				VehicleProperty.serviceTypekeys, VehicleProperty.serviceTypevalues);
		drop_serviceType.setDropDownListAdapter(serviceTypeAdapter);
		drop_serviceType.setDropItemClickListener2(this);

	}

	/**
	 * Checks run in order (plate empty, plate format, brandId, productId) and each failure shows a
	 * toast and returns; if a key is missing, getString throws and the exception is only printed,
	 * so that check is passed over.
	 */
	public void modifyBasicpro() {

		if (Utils.isStringEmpty(et_licensePlateNo.getText().toString())) {
			Toast.makeText(this, getString(R.string.vehicleIdnotnull),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if(!Utils.checkCarNumber(et_licensePlateNo.getText().toString())) {
			Toast.makeText(this, "请输入正确的车牌号", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			if (Utils.isStringEmpty(basicProperty.getString("brandId"))) {
				Toast.makeText(this, "请选择品牌!", Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if (Utils.isStringEmpty(basicProperty.getString("productId"))) {
				Toast.makeText(this, "请选择车型!", Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	    String produceTime = tv_produceTime.getText().toString();
	    String registTime = tv_registTime.getText().toString();
	    // The date order is checked only when both labels hold text: if compareTime returns true
	    // for (production, registration), a toast is shown and nothing is sent.
	    if(!"".equals(produceTime) && !"".equals(registTime) && Utils.compareTime(produceTime, registTime, "yyyy-MM-dd")){
	    	 Toast.makeText(this, "车辆登记时间应该晚于生产时间！", Toast.LENGTH_SHORT).show();
	    }else{
	    	 
			 // Posts the whole basicProperty; the reply is handled in uiSuccess under
			 // modVehicleProperty, and uiFinish dismisses the HUD.
			 mProgressHUD = ProgressHUD.show(this, false, null);
		     String params = PackagePostData.modVehicleProperty(basicProperty);
		     mNetWorkThread = new NetWorkThread("https://api.example:33080/gwapi/gwapi",
						EventId.modVehicleProperty, mJsonHandler);
				mNetWorkThread.postAuth(params);
	    }
	}

	/**
	 * Fetches the products of one brand; initProductNames handles the reply and then requests
	 * displacements for the selected product.
	 */
	private void getProducts(String brandId) { 
		String params = PackagePostData.ztVehicleProductInfo(brandId, "");
		NetWorkThread productNet = new NetWorkThread("https://api.example:33080/gwapi/gwapi",
				EventId.vehicleProductInfo, mJsonHandler);
		productNet.postAuth(params);
	}

	/**
	 * Suffix shown after a custom displacement: " L" by default, " T" while the unit checkbox in
	 * the custom dialog is ticked.
	 */
	String unitTString;

	/**
	 * Any missing key makes getString throw, so the catch shows a parse-error toast and every
	 * field after that key stays unfilled; products are fetched only when brandId is non-empty.
	 */
	public void show(String jsonbasic) {
		unitTString = " L";
		try {
			// If parsing fails on the first call, basicProperty is still null, and the catch
			// replaces it with an empty object so later put calls have something to write to.
			basicProperty = new JSONObject(jsonbasic);
			isNeedProductName = true;
			String brandId = basicProperty.getString("brandId");
			productId = basicProperty.getString("productId");
			if(!"".equals(brandId))
				getProducts(brandId);
			// 获取各字典数据
			if (!isgetDictionary) {
				initDictionary();
				isgetDictionary = true;
			} else {

				// 品牌名称
				String brandName = basicProperty.getString("brandId");
				VehicleProperty.setValue(drop_brandName, brandName);

				// 车型名称
				String productName = basicProperty.getString("productId");
				VehicleProperty.setValue(drop_productName, productName);

			}

			et_idName.requestFocus();
			// 车牌号
			String licensePlateNo = basicProperty.getString("licensePlateNo");
			VehicleProperty.setValue(et_licensePlateNo, licensePlateNo);

			// 车辆标签
			String idName = basicProperty.getString("idName");
			VehicleProperty.setValue(et_idName, idName);

			// 车系
			String seriesName = basicProperty.getString("seriesName");
			VehicleProperty.setValue(et_seriesName, seriesName);

			// 排量
			String engineDisplacement = basicProperty
					.getString("engineDisplacement");
			// Uses this class's setValue rather than VehicleProperty's, because a volume missing
			// from the list is shown with a unit suffix.
			setValue(drop_engineDisplacement, engineDisplacement);

			// 颜色
			String color = basicProperty.getString("color");
			VehicleProperty.setValue(et_color, color);

			// 变速箱类型
			String transmissionType = basicProperty
					.getString("transmissionType");
			VehicleProperty.setValue(drop_transmissionType, transmissionType);

			// 燃料类型
			String fuelType = basicProperty.getString("fuelType");
			VehicleProperty.setValue(drop_fuelType, fuelType);

			// 排放标准
			String emissionStd = basicProperty.getString("emissionStd");
			VehicleProperty.setValue(drop_emissionStd, emissionStd);

			// 生产时间
			String produceTime = basicProperty.getString("produceTime");
			VehicleProperty.setValue(tv_produceTime, produceTime);

			// 车辆类型
			String vehicleType = basicProperty.getString("vehicleType");
			VehicleProperty.setValue(drop_vehicleType, vehicleType);

			// 车主
			String ownerName = basicProperty.getString("ownerName");
			VehicleProperty.setValue(et_ownerName, ownerName);

			// 联系电话
			String ownerTelephone = basicProperty.getString("ownerTelephone");
			VehicleProperty.setValue(et_ownerTelephone, ownerTelephone);

			// 登记时间
			String registTime = basicProperty.getString("registTime");
			VehicleProperty.setValue(tv_registTime, registTime);

			// 登记单位
			String registAgency = basicProperty.getString("registAgency");
			VehicleProperty.setValue(et_registAgency, registAgency);

			// 里程表数
			String displayDistance = basicProperty
					.getString("displayDistance");
			VehicleProperty.setValue(et_curmile, displayDistance);

			// 服务类型
			String serviceType = basicProperty.getString("serviceType");
			VehicleProperty.setValue(drop_serviceType, serviceType);
		} catch (JSONException e) {
			if (basicProperty == null)
				basicProperty = new JSONObject();
			Toast.makeText(this, "返回数据解析错误", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * A blank value clears the box and shows the not-set hint; otherwise the entry is selected by
	 * key, and when none matches the raw text is shown plus UTIL_L, e.g. "1.6" becomes "1.6"
	 * followed by UTIL_L.
	 */
	public void setValue(DropDownBox view, String value) {

		if ("".equals(value.trim())) {
			view.setText("");
			view.setHint(getString(R.string.no_setvalue));
		} else {
			boolean flag = view.select(value);
			if (!flag)
				view.setText(value + VehicleProperty.UTIL_L);
		}
	}

	/**
	 * Rebuilds the displacement box with the custom entry first, e.g. volumes ["1.5","1.4T"] give
	 * keys [custom, 1.5, 1.4T] and labels [custom label, 1.5 + UTIL_L, 1.4T]; a "T" after index 0
	 * marks a value shown without the litre suffix.
	 */
	private void initDisplacement(JsonResult rj) {
		try {
			JSONArray list = rj.detail.getJSONArray("vehicleDisplacement");
			// One extra slot for the custom entry at index 0, so server item i lands at i + 1.
			int size = list.length() + 1;
			displacementvalues = new String[size];
			displacementkeys = new String[size];
			displacementvalues[0] = "自定义";
			displacementkeys[0] = "custom";
			for (int i = 0; i < size - 1; i++) {
				String displacementvalue = list.getJSONObject(i).getString("volume");
				if (displacementvalue.indexOf("T")>0)
					displacementvalues[i + 1] = displacementvalue;
				else
					displacementvalues[i + 1] = displacementvalue
							+ VehicleProperty.UTIL_L;
				displacementkeys[i + 1] = displacementvalue;
			}
			
			displacementAdapter = drop_engineDisplacement.new DropDownListAdapter(
					displacementkeys, displacementvalues);
			drop_engineDisplacement.setDropDownListAdapter(displacementAdapter);
			drop_engineDisplacement.setDropItemClickListener2(this);

			// Shows the stored displacement as text rather than selecting it, using the same "T"
			// rule, so custom values such as "2.0T" also display.
			String engineDisplacement = basicProperty
					.getString("engineDisplacement");
			if ("".equals(engineDisplacement.trim())) {
				drop_engineDisplacement.setText(getString(R.string.no_setvalue));
			} else {
				if (engineDisplacement.indexOf("T")>0)
					drop_engineDisplacement.setText(engineDisplacement);
				else	
					drop_engineDisplacement.setText(engineDisplacement + VehicleProperty.UTIL_L);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds id/name arrays from "brandList", installs the adapter, then reselects the record's
	 * brandId; a malformed entry aborts the whole rebuild through the catch.
	 */
	private void initBrandNames(JsonResult rj) {
		try {
			JSONArray brandArray = rj.detail.getJSONArray("brandList");
			int size = brandArray.length();
			brandkeys = new String[size];
			brandvalues = new String[size];
			for (int i = 0; i < size; i++) {
				JSONObject jobject = brandArray.getJSONObject(i);
				brandkeys[i] = jobject.getString("id");
				brandvalues[i] = jobject.getString("name");
			}
			brandNameAdapter = drop_brandName.new DropDownListAdapter(
					brandkeys, brandvalues);
			drop_brandName.setDropDownListAdapter(brandNameAdapter);
			drop_brandName.setDropItemClickListener2(this);

			// 品牌名称
			String brandName = basicProperty.getString("brandId");
			VehicleProperty.setValue(drop_brandName, brandName);
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Builds the product adapter from "productList", then sets productId to the box's current key
	 * and requests displacements, so every product load also reloads the displacement list.
	 */
	private void initProductNames(JsonResult rj) {
		try {
			JSONArray productArray = rj.detail.getJSONArray("productList");
			int size = productArray.length();
			productkeys = new String[size];
			productvalues = new String[size];
			for (int i = 0; i < size; i++) {
				JSONObject product = productArray.getJSONObject(i);
				productkeys[i] = product.getString("id");
				productvalues[i] = product.getString("name");
			}
			productNameAdapter = drop_productName.new DropDownListAdapter(
					productkeys, productvalues);
			drop_productName.setDropDownListAdapter(productNameAdapter);
			drop_productName.setDropItemClickListener2(this);

			// On the initial load the stored productId is reselected; after a brand change the
			// box's current key and name are written into basicProperty.
			if (isNeedProductName) {
				// 车型名称
				String productName = basicProperty.getString("productId");
				VehicleProperty.setValue(drop_productName, productName);
			}else {
				basicProperty.put("productId", drop_productName.getKey());
			    basicProperty.put("productName", drop_productName.getValue());
			}
			productId = drop_productName.getKey();
			getVehicleDisplacementList();
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}
	
	/**
	 * Dialog for entering a custom displacement; the unit checkbox switches the shown suffix, and
	 * OK writes both the label and basicProperty.
	 */
	public void showPublicDialog() {
			final EmissionWriteDialog dialog = new EmissionWriteDialog(this);
			final MyEditText met_customEmissions = (MyEditText) dialog.findViewById(R.id.et_input);
		   
			final CheckBox unitT = (CheckBox) dialog.findViewById(R.id.unit);
			final TextView unitName = (TextView) dialog.findViewById(R.id.unitname);
			
		    met_customEmissions.setHint(R.string.customemissions);
		    met_customEmissions.setNumber();
		    met_customEmissions.setRawInputType(InputType.TYPE_CLASS_PHONE);
		    met_customEmissions.setFilters();
			// Keeps one decimal place and at least one integer digit, e.g. "2" gives "2.0" and
			// ".5" gives "0.5".
			final DecimalFormat decimalFormater = new DecimalFormat("########0.0");
			unitT.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
						unitTString = " T";
						unitName.setText(" T");
					}else {
						unitTString = VehicleProperty.UTIL_L;
						unitName.setText(VehicleProperty.UTIL_L);
					}
				}
			});
			
			final Button btn_cancle = (Button) dialog.findViewById(R.id.alert_dialog_CancelBtn);
			btn_cancle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ActivityHelper.hideSoftKeyboard(met_customEmissions);
					// Cancel only resets the label; basicProperty keeps whatever displacement it
					// held before.
					drop_engineDisplacement.setText("未设置");
					dialog.dismiss();
				}
			});
			final Button btn_ok = (Button) dialog.findViewById(R.id.alert_dialog_OkBtn);
			btn_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ActivityHelper.hideSoftKeyboard(met_customEmissions);
					String emissions = met_customEmissions.getText();
					// Accepts digits with an optional decimal part, or a leading dot followed by
					// digits; anything else leaves the displacement not set.
					if (Utils.isStringEmpty(emissions) || !emissions.matches("\\d+\\.?\\d*|\\.\\d+")) {
						drop_engineDisplacement.setText("未设置");
					} else {
						drop_engineDisplacement.setText(decimalFormater.format(Float.parseFloat(emissions)) + unitTString);
						try {
							// The stored value gets a bare "T" when ticked (e.g. "2.0T") while the
							// label gets " T" ("2.0 T"); that stored "T" is what initDisplacement
							// looks for.
							basicProperty.put("engineDisplacement", decimalFormater.format(Float.parseFloat(emissions)) + (unitT.isChecked()?"T":""));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					dialog.dismiss();
				}
			});
		dialog.show();
   }

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
       
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Keeps the text as it was before the edit for the length check in afterTextChanged.
		textBeforeChange = s;
	}
	private CharSequence textBeforeChange;

	/**
	 * If the text before the edit was longer than 7 characters, the character before the cursor is
	 * deleted and the text is put back into et_idName with the cursor restored; cursor positions
	 * are always read from et_idName, whichever field fired.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		editStart = et_idName.getSelectionStart();
		editEnd = et_idName.getSelectionEnd();
		if (textBeforeChange.length() > 7) {
			Toast.makeText(this, "你输入的字数已经超过了限制！", Toast.LENGTH_SHORT).show();
			s.delete(editStart - 1, editEnd);
			int tempSelection = editStart;
			et_idName.setText(s);
			et_idName.setSelection(tempSelection);
		}
	}

	private int editStart;
	private int editEnd;

	/**
	 * Copies the edited text into the basicProperty key of the field that changed; a field
	 * matching none of the branches is ignored.
	 */
	@Override
	public void afterMyEditTextChanged(MyEditText myEditText, String s) {

		try {
			if (myEditText.equals(et_seriesName)) {
				// 车系
				basicProperty.put("seriesName", s.toString());
			} else if (myEditText.equals(et_color)) {
				// 颜色
				basicProperty.put("color", s);
			} else if (myEditText.equals(et_ownerTelephone)) {
				// 联系电话
				basicProperty.put("ownerTelephone", s);
			} else if (myEditText.equals(et_registAgency)) {
				// 登记机构
				basicProperty.put("registAgency", s);
			} else if (myEditText.equals(et_curmile)) {
				// 当前里程
				basicProperty.put("displayDistance", s);
			} else if (myEditText.equals(et_idName)) {
				// 标签
				basicProperty.put("idName", s);
			} else if (myEditText.equals(et_licensePlateNo)) {
				//车牌
				basicProperty.put("licensePlateNo", s);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles a pick in any drop-down by writing the picked key into basicProperty, plus follow-up
	 * requests for brand and product picks.
	 */
	@Override
	public void onClick(DropDownBox dropbox, int position, String text, String key) {
		
		try {
			if (dropbox.equals(drop_brandName)) {
				// A brand pick makes the next product response adopt the new list's current entry,
				// and clears the displacement because it belonged to the old product.
				isNeedProductName = false;
				getProducts(key);
				basicProperty.put("brandId", key);
				basicProperty.put("brandName", text);
				basicProperty.put("engineDisplacement", "");
				drop_engineDisplacement.setText(getString(R.string.no_setvalue));

			} else if (dropbox.equals(drop_productName)) {

				productId = key;
				basicProperty.put("productId", key);
				basicProperty.put("productName", text);
				// The old displacement is cleared in the record, and the list is refetched for the
				// new product.
				basicProperty.put("engineDisplacement", "");

				getVehicleDisplacementList();
				
			} else if (dropbox.equals(drop_engineDisplacement)) {
				// A displacement needs a product first; "custom" resets the unit to litres so a
				// ticked "T" from an earlier dialog does not carry over.
				if (Utils.isStringEmpty(productId)) {
					Toast.makeText(this, "请先选择车系!", Toast.LENGTH_SHORT).show();
					return;
				} else if ("custom".equals(key)) {
					unitTString = VehicleProperty.UTIL_L;
					showPublicDialog();
					return;
				}
				// The key is the raw server volume, e.g. "1.4T", without the display suffix.
				basicProperty.put("engineDisplacement", key);
			} else if (dropbox.equals(drop_fuelType)) {
				basicProperty.put("fuelType", key);

			} else if (dropbox.equals(drop_transmissionType)) {
				basicProperty.put("transmissionType", key);

			} else if (dropbox.equals(drop_emissionStd)) {
				basicProperty.put("emissionStd", key);

			} else if (dropbox.equals(drop_vehicleType)) {
				basicProperty.put("vehicleType", key);

			} else if (dropbox.equals(drop_serviceType)) {
				basicProperty.put("serviceType", key);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void uiSuccess(JsonResult jr) {
		// A result of 0 means success and is dispatched by event id; any other result shows the
		// server's resultNote.
		if (jr.result == 0) {
			switch (jr.eventId) {
			case EventId.vehicleBrandInfo:
				initBrandNames(jr);
				break;
			case EventId.vehicleProductInfo:
				initProductNames(jr);
				break;
			case EventId.vehicleDisplacementList:
				initDisplacement(jr);
				break;
			case EventId.modVehicleProperty:
				Toast.makeText(this, getString(R.string.savesucess),
						Toast.LENGTH_SHORT).show();
				
				try {
					// After a save, the app-wide phone, product and brand values are updated from
					// the record so other screens see them; a missing key stops the remaining
					// updates.
					String ownerTelephone = basicProperty.getString("ownerTelephone");
					MyApplication.setMobilephone(ownerTelephone);
					MyApplication.setProductId(basicProperty.getString("productId"));
					MyApplication.setProductName(basicProperty.getString("productName"));
					MyApplication.setBrandId(basicProperty.getString("brandId"));
					MyApplication.setBrandName(basicProperty.getString("brandName"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Tells the home screen to refresh, then returns RESULT_OK to the caller and
				// closes.
				Intent i = new Intent(ActivityHelper.HOME_REFRESH);
				sendBroadcast(i);

				setResult(RESULT_OK);
				finish();
			}

		} else {
		Toast.makeText(this, jr.resultNote, Toast.LENGTH_SHORT).show();
     }
	}

	/**
	 * Called once per finished request; the HUD field is shared, so the first request to finish
	 * dismisses it.
	 */
	@Override
	public void uiFinish(int eventId) {
		super.uiFinish(eventId);

		if (mProgressHUD != null) {
			mProgressHUD.dismiss();
		}
	}

}
