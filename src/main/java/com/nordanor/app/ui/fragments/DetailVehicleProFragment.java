/*
 * Fetches one vehicle's properties from the server and fills three grouped panels (basic, sales
 * and insurance), each with an edit button that opens an editor for that group. Control runs from
 * onCreate, which reads objId and title from the arguments, to onCreateView, which builds the
 * panels, to onActivityCreated, which requests data once. uiSuccess then routes each reply by
 * event id to showVehicleDetail or initInsurance. The last vehicle reply is kept in mStateData so
 * a rebuilt view can be refilled without a new request. Insurance vendor keys become names through
 * arrays in VehicleProperty, which a second request fills the first time details are shown.
 */
package com.nordanor.app.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordanor.app.model.VehicleProperty;
import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.app.ui.ActivityHelper;
import com.nordanor.app.ui.activity.MyVehcileBasicEdit;
import com.nordanor.app.ui.activity.MyVehicleInsurEdit;
import com.nordanor.app.ui.activity.MyVehicleSalesEdit;
import com.nordanor.app.utils.Utils;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.ProgressHUD;
import com.nordanor.libs.view.SpeechView;
import com.zhengtong.app.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 展示车辆属性
 *
 */
public class DetailVehicleProFragment extends BaseFragment {

	private String objId,title;//车辆信息
	/**
	 * Progress overlay opened by getVehicleDetail; uiSuccess and uiError dismiss it for any event,
	 * so the vendor-list reply also closes it if it is still open.
	 */
	ProgressHUD mHud;
	/**
	 * Set only by a successful vehicle-property reply; once true, onActivityCreated skips the
	 * request, and a rebuilt view relies on mStateData instead.
	 */
	private boolean hasSetData = false;//是否已接收到数据
	//基本
	private TextView basic_licensePlateNo,basic_idName,basic_brandName,basic_productName,
	basic_seriesName,basic_color,basic_engineDisplacement,basic_transmissionType,basic_fuelType,
	basic_emissionStd,basic_vehicleType,basic_ownerName,basic_ownerTelephone,
	basic_produceTime,basic_serviceType,basic_registTime,basic_registAgency,basic_curmile;
	//销售
	private TextView sales_salerVendor,sales_salerPhone,sales_salerStaff,sales_salerStaffPhone,
	sales_saleTime,sales_payByLoan,sales_saleContractNo;
	//保险
	private TextView insur_isCurrent,insur_insuranceVendor,insur_vendorPhone,insur_policyNo,
	insur_startTime,insur_dueTime,insur_serviceStaff,insur_serviceStaffPhone,insur_policyDetail,
	insur_note;
	/**
	 * Last vehicle-property reply given to showVehicleDetail; onCreateView replays it into freshly
	 * inflated views.
	 */
	private JsonResult mStateData;
	private SpeechView basicGroup,salesGroup,insurGroup;//属性分组视图
	/**
	 * Each holds its group's JSON text as received and stays empty until showVehicleDetail reaches
	 * that group; while it is empty, the matching edit button does nothing.
	 */
	private String json_basicProperty,json_salesProperty,json_insurProperty;//属性信息
	private Button btn_basic,btn_sales,btn_insur;
	/**
	 * Set to true right after the vendor-list request is sent, not when the reply arrives, so
	 * every later display reads the cached arrays.
	 */
	private boolean isInsuranceVendor = false;//保险公司是否已经赋值
	/**
	 * Vendor key from the latest insurance group, kept so initInsurance can label it when the
	 * vendor list arrives after showVehicleDetail has returned.
	 */
	private String insuranceVendorkey = "";
	LinearLayout vehicleProLayout;
	/** For the framework, which makes the fragment anew after a rotation or restore; objId and title come back from the arguments. */
	public DetailVehicleProFragment() {
	}

	/**
	 * Keeps the id and title in the fields and in a new argument bundle; onCreate reads them back
	 * from the bundle, which is what survives when the framework rebuilds the fragment through the
	 * empty constructor.
	 */
	public DetailVehicleProFragment(String objectId,
			String title) {
		this.objId = objectId;
		this.title =title;
		setArguments(new Bundle());
		getArguments().putString("objId", objectId);
		getArguments().putString("title", title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assumes an argument bundle exists, which the two-argument constructor always supplies;
		// with the empty constructor the fields start null and are set only here.
		objId = getArguments().getString("objId");
		title = getArguments().getString("title");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout parameters are not resolved against
		// container.
		View view = inflater.inflate(R.layout.detail_property, null);
		initProperty(view);//初始化属性
		// Refills the new views when this instance already holds a reply; this also resets the
		// group JSON strings, and it requests the vendor list only if that request never ran.
		if (mStateData != null){
			showVehicleDetail(mStateData);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Issues the first request; its reply arrives through uiSuccess as
		// EventId.vehicleProperty.
		if (!hasSetData)//尚未接收到数据
			startProperty();
	}

	/**
	 * 属性初始化
	 */
	private void initProperty(View view){
		// Builds the three groups in a fixed order (basic, sales, insurance) and caches every
		// value view, so showVehicleDetail can write to them directly; this must run before
		// showVehicleDetail, which uses these fields.
		vehicleProLayout = (LinearLayout) view.findViewById(R.id.vehiclepropertylayout);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		//基本属性
		View basic = inflater.inflate(R.layout.vehicle_basicproperty, null);
		basicGroup = new SpeechView(getActivity(),getActivity().getString(R.string.basicpro), basic,false);
		//销售属性
		View sales = inflater.inflate(R.layout.vehicle_salesproperty, null);
		salesGroup = new SpeechView(getActivity(),getActivity().getString(R.string.salespro), sales,false);
		//保险属性
		View insur = inflater.inflate(R.layout.vehicle_insurproperty, null);
		insurGroup = new SpeechView(getActivity(),getActivity().getString(R.string.insurpro), insur,false);
		// One params object is shared by all three groups: full width, wrapped height, and margins
		// of 15 pixels on the left, top and right and 5 at the bottom.
		LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);//spe布局属性
		slp.setMargins(15, 15, 15, 5);
		vehicleProLayout.addView(basicGroup,slp);
		vehicleProLayout.addView(salesGroup,slp);
		vehicleProLayout.addView(insurGroup,slp);
		//赋值
		//基本
		basic_licensePlateNo = (TextView)basic.findViewById(R.id.basic_licensePlateNo);
		basic_idName = (TextView)basic.findViewById(R.id.basic_idName);
		basic_brandName = (TextView)basic.findViewById(R.id.basic_brandName);
		basic_productName = (TextView)basic.findViewById(R.id.basic_productName);
		basic_seriesName = (TextView)basic.findViewById(R.id.basic_seriesName);
		basic_color = (TextView)basic.findViewById(R.id.basic_color);
		basic_engineDisplacement = (TextView)basic.findViewById(R.id.basic_engineDisplacement);
		basic_transmissionType = (TextView)basic.findViewById(R.id.basic_transmissionType);
		basic_fuelType = (TextView)basic.findViewById(R.id.basic_fuelType);
		basic_emissionStd = (TextView)basic.findViewById(R.id.basic_emissionStd);
		basic_vehicleType = (TextView)basic.findViewById(R.id.basic_vehicleType);
		basic_ownerName = (TextView)basic.findViewById(R.id.basic_ownerName);
		basic_ownerTelephone = (TextView)basic.findViewById(R.id.basic_ownerTelephone);
		basic_produceTime = (TextView)basic.findViewById(R.id.basic_produceTime);
		basic_serviceType = (TextView)basic.findViewById(R.id.basic_serviceType);
		basic_registTime = (TextView)basic.findViewById(R.id.basic_registTime);
		basic_registAgency = (TextView)basic.findViewById(R.id.basic_registAgency);
		basic_curmile = (TextView)basic.findViewById(R.id.basic_curmile);
		//销售
		sales_salerVendor = (TextView)sales.findViewById(R.id.sales_salerVendor);
		sales_salerPhone = (TextView)sales.findViewById(R.id.sales_salerPhone);
		sales_salerStaff = (TextView)sales.findViewById(R.id.sales_salerStaff);
		sales_salerStaffPhone = (TextView)sales.findViewById(R.id.sales_salerStaffPhone);
		sales_saleTime = (TextView)sales.findViewById(R.id.sales_saleTime);
		sales_saleContractNo = (TextView)sales.findViewById(R.id.sales_saleContractNo);
		sales_payByLoan = (TextView)sales.findViewById(R.id.sales_payByLoan);
		//保险
		insur_isCurrent = (TextView)insur.findViewById(R.id.insur_isCurrent);
		insur_insuranceVendor = (TextView)insur.findViewById(R.id.insur_insuranceVendor);
		insur_vendorPhone = (TextView)insur.findViewById(R.id.insur_vendorPhone);
		insur_policyNo = (TextView)insur.findViewById(R.id.insur_policyNo);
		insur_startTime = (TextView)insur.findViewById(R.id.insur_startTime);
		insur_dueTime = (TextView)insur.findViewById(R.id.insur_dueTime);
		insur_serviceStaff = (TextView)insur.findViewById(R.id.insur_serviceStaff);
		insur_serviceStaffPhone = (TextView)insur.findViewById(R.id.insur_serviceStaffPhone);
		insur_policyDetail = (TextView)insur.findViewById(R.id.insur_policyDetail);
		insur_note = (TextView)insur.findViewById(R.id.insur_note);
		//各按钮事件
		btn_basic = (Button)basic.findViewById(R.id.basic_edit);
		btn_basic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the basic editor with the group's JSON and the title. The host activity
				// starts it, not this fragment, so the ACTIVITY_TOCARDETAILEDIT result goes to the
				// activity's onActivityResult.
				if (!TextUtils.isEmpty(json_basicProperty)){
					Intent intent = new Intent(getActivity(),
							MyVehcileBasicEdit.class);
					intent.putExtra("json", json_basicProperty);
					intent.putExtra("title",title);
					getActivity().startActivityForResult(intent, ActivityHelper.ACTIVITY_TOCARDETAILEDIT);
				}
			}
		});
		btn_sales = (Button)sales.findViewById(R.id.sales_edit);
		btn_sales.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same pattern for the sales editor, with the same request code, so the activity
				// cannot tell the three editors apart by code alone.
				if (!TextUtils.isEmpty(json_salesProperty)){
					Intent intent = new Intent(getActivity(),
							MyVehicleSalesEdit.class);
					intent.putExtra("json", json_salesProperty);
					intent.putExtra("title",title);
					getActivity().startActivityForResult(intent, ActivityHelper.ACTIVITY_TOCARDETAILEDIT);
				}
			}
		});
		btn_insur = (Button)insur.findViewById(R.id.insur_edit);
		btn_insur.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same pattern for the insurance editor; nothing opens until a reply has filled
				// json_insurProperty.
				if (!TextUtils.isEmpty(json_insurProperty)){
					Intent intent = new Intent(getActivity(),
							MyVehicleInsurEdit.class);
					intent.putExtra("json", json_insurProperty);
					intent.putExtra("title",title);
					getActivity().startActivityForResult(intent, ActivityHelper.ACTIVITY_TOCARDETAILEDIT);
				}
			}
		});
	}

	/**
	 * Entry point used by onActivityCreated; each call fetches again with the id taken from the
	 * arguments.
	 */
	public void startProperty() {
		getVehicleDetail(objId);
	}

	/**
	 * 获取车辆信息
	 *
	 * @param vehicleId
	 */
	public void getVehicleDetail(String vehicleId) {
		mHud = ProgressHUD.show(getActivity(), false, null);
		// The id goes through Utils.encodeParam before PackagePostData packs it into the request
		// body.
		String vId = Utils.encodeParam(vehicleId);
		String params = PackagePostData.vehicleProperty(vId);
		mNetWorkThread = new NetWorkThread(
				"https://gateway.example:33080/api/api",
				EventId.vehicleProperty, mJsonHandler);
		// Replaces mNetWorkThread; getinsuranceVendor later reuses the same field for its own
		// request.
		mNetWorkThread.postAuth(params);
	}

	/**
	 * Stores r before parsing. A missing key makes getJSONObject or getString throw JSONException,
	 * which the catch only logs, so every field after the failing one keeps its previous text.
	 */
	public void showVehicleDetail(JsonResult r) {
		mStateData = r;
		// 显示车辆信息
		try {
			r.detail.getJSONObject("objProperty");
			JSONObject basic = r.detail.getJSONObject("basicProperty");
			json_basicProperty = basic.toString();
			String licensePlateNo = basic.getString("licensePlateNo");
			String idName = basic.getString("idName");
			basic_licensePlateNo.setText(licensePlateNo);
			setValue(basic_idName, idName);
			setValue(basic_brandName, basic.getString("brandName"));
			setValue(basic_productName, basic.getString("productName"));
			setValue(basic_seriesName, basic.getString("seriesName"));
			setValue(basic_color, basic.getString("color"));
			// Goes through setBasicEngine rather than setValue because the displacement may need a
			// unit appended.
			setBasicEngine(basic_engineDisplacement, basic.getString("engineDisplacement"));
			//数据转标签-变速箱
			String transmissionTypekey = basic.getString("transmissionType");
			// Each coded field is turned into a display label by VehicleProperty.getvalue from a
			// matching pair of key and label arrays.
			String transmissionType = VehicleProperty.getvalue(transmissionTypekey, VehicleProperty.transmissionTypekeys, VehicleProperty.transmissionTypesvalues);
			setValue(basic_transmissionType, transmissionType);
			//数据转标签-燃油
			String fuelTypekey = basic.getString("fuelType");
			String fuelType = VehicleProperty.getvalue(fuelTypekey, VehicleProperty.fuelTypekeys, VehicleProperty.fuelTypevalues);
			setValue(basic_fuelType, fuelType);
			//数据转标签-排放
			String emissionStd = VehicleProperty.getvalue(basic.getString("emissionStd")
					, VehicleProperty.emissionStdkeys
					, VehicleProperty.emissionStdvalues);
			setValue(basic_emissionStd, emissionStd );
			setValue(basic_produceTime, Utils.formatDate(basic.getString("produceTime")));
			//数据转标签-车辆类型
			String vehicleType = VehicleProperty.getvalue(basic.getString("vehicleType")
					, VehicleProperty.vehicleTypekeys
					, VehicleProperty.vehicleTypevalues);
			setValue(basic_vehicleType, vehicleType);
			setValue(basic_ownerName, basic.getString("ownerName"));
			setValue(basic_ownerTelephone, basic.getString("ownerTelephone"));
			setValue(basic_registTime, Utils.formatDate(basic.getString("registTime")));
			setValue(basic_registAgency, basic.getString("registAgency"));
			// The unit is appended before setValue trims, so an empty distance still gives
			// non-empty text (the unit alone) and the not-set placeholder never appears for
			// mileage.
			setValue(basic_curmile, basic.getString("displayDistance")+" 公里");
			//数据转标签-业务类型
			String serviceType = VehicleProperty.getvalue(basic.getString("serviceType")
					, VehicleProperty.serviceTypekeys
					, VehicleProperty.serviceTypevalues);
			setValue(basic_serviceType, serviceType );
			//销售属性
			JSONObject sales = r.detail.getJSONObject("salesProperty");
			json_salesProperty = sales.toString();
			setValue(sales_salerVendor, sales.getString("salerVendor"));
			setValue(sales_salerPhone, sales.getString("salerPhone"));
			setValue(sales_salerStaff, sales.getString("salerStaff"));
			setValue(sales_salerStaffPhone, sales.getString("salerStaffPhone"));
			setValue(sales_saleTime, Utils.formatDate(sales.getString("saleTime")));
			//数据转标签-是否按揭
			String payByLoan = VehicleProperty.getvalue(sales.getString("payByLoan")
					, VehicleProperty.payByLoankeys
					, VehicleProperty.payByLoanvalues);
			setValue(sales_payByLoan, payByLoan);
			setValue(sales_saleContractNo, sales.getString("saleContractNo"));
			//保险属性
			JSONObject insur = r.detail.getJSONObject("insurProperty");
			json_insurProperty = insur.toString();
			String isCurrent = VehicleProperty.getvalue(insur.getString("isCurrent")
					, VehicleProperty.isCurrentkeys
					, VehicleProperty.isCurrentvalues);
			setValue(insur_isCurrent, isCurrent);
			setValue(insur_policyNo, insur.getString("policyNo"));
			setValue(insur_policyDetail, insur.getString("policyDetail"));
			setValue(insur_startTime, Utils.formatDate(insur.getString("startTime")));
			setValue(insur_dueTime, Utils.formatDate(insur.getString("dueTime")));
			setValue(insur_note, insur.getString("note"));
			setValue(insur_serviceStaff, insur.getString("serviceStaff"));
			setValue(insur_serviceStaffPhone, insur.getString("serviceStaffPhone"));
			setValue(insur_vendorPhone, insur.getString("vendorPhone"));
			//数据转标签-保险公司，首次需从服务器获取列表
			insuranceVendorkey = insur.getString("insuranceVendor");
			if (!isInsuranceVendor){
				getinsuranceVendor();
				isInsuranceVendor = true;
			}
			else{
				String insuranceVendor = VehicleProperty.getvalue(insuranceVendorkey
						, VehicleProperty.insurancekeys
						, VehicleProperty.insurancevalues);
				setValue(insur_insuranceVendor, insuranceVendor);
			}
			//扩展属性
			basic.getString("hasExtStatus");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * 判断是否有设置值
	 * @param editView
	 * @param value
	 */
	private void setValue(TextView editView,String value){
		// Trims before both the empty check and the display, so "  red " shows as "red" and a
		// whitespace-only value shows the no_setvalue text; a null value would throw
		// NullPointerException at trim.
		if ("".equals(value.trim()))
			editView.setText(getActivity().getString(R.string.no_setvalue));
		else
			editView.setText(value.trim());
	}
	/**
	 * 发动机
	 * @param editView
	 * @param value
	 */
	private void setBasicEngine(TextView editView,String value){
		// Example: "1.6" has no T and becomes "1.6 L"; "1.4T" has T at index 3, which is greater
		// than 0, so it is shown unchanged; "T2" has T at index 0 and becomes "T2 L".
		if ("".equals(value.trim()))
			editView.setText(getActivity().getString(R.string.no_setvalue));
		else
			if (value.trim().indexOf("T")>0)
				editView.setText(value.trim()+"");
			else
				editView.setText(value.trim()+" L");
	}
	/**
	 * 获取保险公司列表
	 */
	private void getinsuranceVendor(){
		// No progress overlay is shown for this request; the reply comes back as
		// EventId.insuranceCorpList.
		String params = PackagePostData.getAllInsuranceCorpList();
		mNetWorkThread = new NetWorkThread(
				"https://gateway.example:33080/api/api",
				EventId.insuranceCorpList, mJsonHandler);
		mNetWorkThread.postAuth(params);
	}
	private void initInsurance(JsonResult rj){
		try {
			JSONArray group = rj.detail.getJSONArray("corpList");
			// One slot more than the list: index 0 pairs an empty key with the not-set label, so
			// an empty vendor key gets that label. With two corps the size is 3, and slots 1 and 2
			// take corpId and name from list positions 0 and 1.
			int size = group.length()+1;
			// Replaces static arrays in VehicleProperty, so every other reader of insurancekeys
			// and insurancevalues sees the new list.
			VehicleProperty.insurancekeys = new String[size];
			VehicleProperty.insurancevalues = new String[size];
			VehicleProperty.insurancekeys[0] = "";
			VehicleProperty.insurancevalues[0] = "未设置";
			for(int i =1;i<size;i++){
				JSONObject corp = group.getJSONObject(i-1);
				VehicleProperty.insurancekeys[i] = corp.getString("corpId");
				VehicleProperty.insurancevalues[i] = corp.getString("name");
			}
			// Labels the key that showVehicleDetail saved, since that call returned before this
			// reply arrived.
			String insuranceVendor = VehicleProperty.getvalue(insuranceVendorkey
					, VehicleProperty.insurancekeys
					, VehicleProperty.insurancevalues);
			setValue(insur_insuranceVendor, insuranceVendor);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	@Override
	public void uiSuccess(JsonResult jr) {
		super.uiSuccess(jr);
		if (mHud != null)
			mHud.dismiss();
		// A reply with a non-zero result is ignored here, apart from closing the overlay.
		switch (jr.eventId){
		case EventId.insuranceCorpList://保险公司
			if (jr.result == 0)
				initInsurance(jr);
			break;
		case EventId.vehicleProperty://车辆属性详情
			if (jr.result == 0){
				// Set before the display, so the flag stays true even if parsing then fails part
				// way.
				hasSetData = true;
				showVehicleDetail(jr);
			}
			break;
		}
	}

	@Override
	public void uiError(int eventId, String error) {
		// Closes the overlay before the error is handed to the base class.
		if (mHud != null)
			mHud.dismiss();
		super.uiError(eventId, error);
	}

}
