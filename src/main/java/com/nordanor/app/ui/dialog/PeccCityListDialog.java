/*
 * Shows a dialog listing cities grouped under sticky province headers, and reports the tapped city
 * to a listener before closing. Loading starts in the constructor. With no cache file, the city
 * list is fetched from the server. With a cache file, a version request decides between reading
 * the file and a fresh fetch. A fresh reply is parsed into the shared data list, its lastModify
 * value is saved as a preference, and the raw text is written to the cache file. Both load paths
 * call the OnGetPeccCityFinish callback after handing the text to parsePeccCity.
 */
package com.nordanor.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nordanor.app.MyApplication;
import com.nordanor.app.model.PeccCityListInfo;
import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.app.utils.Utils;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.net.ResponseHandler;
import com.nordanor.libs.view.stickylist.StickyListHeadersAdapter;
import com.nordanor.libs.view.stickylist.StickyListHeadersListView;
import com.zhengtong.app.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeccCityListDialog extends Dialog {
	private onItemOnclickListener itemListener;
	/**
	 * Optional; read only when a load finishes, after parsePeccCity has run on the reply or the
	 * cached text.
	 */
	private OnGetPeccCityFinish onGetPeccCityFinish;
	/**
	 * Backing list read by the adapter on every call. parsePeccCity clears and refills it province
	 * by province, so the cities of one province are always contiguous.
	 */
	private ArrayList<PeccCityListInfo> data = new ArrayList<PeccCityListInfo>();
	Context context;
	TextView mTitle;
	StickyListHeadersListView mListview;
	CityAdapter mAdapter;
	ProgressBar mProbar;
	/**
	 * Name of the cache file in the app's private files directory. getPeccCityList checks it by
	 * full path, while the read and write calls open it by this bare name.
	 */
	String peccFileName = "pecc.json";  //查询省份城市缓存文件名

	public interface onItemOnclickListener {
		void onItemClick(PeccCityListInfo info);
	}

	public interface OnGetPeccCityFinish {
		void onFinish();
	}

	public PeccCityListDialog(Context context) {
		super(context, R.style.ThemeTranslucentDialog);
		this.context = context;
		setContentView(R.layout.dialog_pecc_citylist);
		setCanceledOnTouchOutside(true);

		mTitle = (TextView) findViewById(R.id.dialogtitle);
		mTitle.setText(R.string.selectcity_title);

		mListview = (StickyListHeadersListView) findViewById(R.id.stickylistview);
		mProbar = (ProgressBar) findViewById(R.id.dialog_progressbar);
		mAdapter = new CityAdapter();
		mListview.setAdapter(mAdapter);

		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(
					android.widget.AdapterView<?> parent,
					View view, int position, long id) {

				PeccCityListInfo info = mAdapter.getItem(position);
				if (itemListener != null) {
					itemListener.onItemClick(info);
				}
				// The dialog closes after every tap, whether or not a listener is set.
				dismiss();
			}
		});

		// Loading begins here, before any listener set later is in place; the callback field is
		// read only when a reply or the cached file has been parsed.
		getPeccCityList();

	}

	public void setItemClickListener(onItemOnclickListener itemListener) {
		this.itemListener = itemListener;
	}

	public void setOnGetPeccCityFinish(OnGetPeccCityFinish onGetPeccCityFinish)
	{
		this.onGetPeccCityFinish = onGetPeccCityFinish;
	}

	@Override
	public void show() {
		// data stays empty until a load has been parsed, so showing the dialog before that, or
		// after a failed load, starts another load.
		if (data.size() <= 0) {

			getPeccCityList();
		}
		super.show();
	}

	/**
	 * Reads the enclosing dialog's data field on each call, so rows reflect the latest parse once
	 * notifyDataSetChanged has been called.
	 */
	private class CityAdapter extends BaseAdapter implements
	StickyListHeadersAdapter {
		private LayoutInflater inflater;

		public CityAdapter() {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public PeccCityListInfo getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView name;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.dialog_pecc_citylistitem, null);
				name = (TextView) convertView.findViewById(R.id.txt_name);
				// The TextView is kept as the view's tag so that a recycled row skips
				// findViewById.
				convertView.setTag(name);
			} else {
				name = (TextView) convertView.getTag();
			}

			PeccCityListInfo info = getItem(position);
			name.setText(info.cityName);
			return convertView;
		}

		@Override
		public View getHeaderView(int position, View convertView,
				ViewGroup parent) {
			TextView txt_title;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.dialog_stickylistheader, null);
				txt_title = (TextView) convertView.findViewById(R.id.headtext);
				convertView.setTag(txt_title);
			} else {
				txt_title = (TextView) convertView.getTag();
			}

			PeccCityListInfo info = getItem(position);
			txt_title.setText(info.provinceName);
			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			// Header ids are the province's index in the reply, set by parsePeccCity. Cities of
			// the first province get 0, the second 1, and so on; equal ids are contiguous, so each
			// province gets one header.
			PeccCityListInfo info = getItem(position);
			try {
				return info.provinceId;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			return 0;
		}
	}

	private void getPeccCityList()
	{
		/*
		 * 检查本地是否有查询车辆省份城市的缓存文件
		 * 若没有，则调用api接口获取省份城市;且获取后保存到文件;且获取更新日期
		 * 若有，则调用api接口获取更新日期，进行判断。若是最新的，则直接从文件中读取省份城市，否则调用api接口获取审欣城市
		 */
		String peccFilePath = context.getFilesDir().getPath() + "/" + peccFileName;
		File peccFile = new File(peccFilePath);
		if (!peccFile.exists()) //不存在文件
		{
			try
			{
				// The empty file is created before the fetch, so later calls take the
				// version-check path even before a reply has been saved into it.
				peccFile.createNewFile();
				doGetPeccCityList(); //获取审欣城市
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		else //存在文件
		{
			doUpPeccCityList(); //检查更新
		}
	}

	private void doGetPeccCityList()
	{
		// The bar is hidden again in both onSuccess and onError.
		mProbar.setVisibility(View.VISIBLE);
		NetWorkThread net = new NetWorkThread("https://203.0.113.10:7999/peccancy/city", EventId.peccquery, new ResponseHandler()
		{
			@Override
			public void onSuccess(int eventId, String result)
			{
				mProbar.setVisibility(View.INVISIBLE);
				// Parsing runs before the callback, so a listener reacting to onFinish sees the
				// filled data list.
				parsePeccCity(result);

				//回调
				if (onGetPeccCityFinish != null) {
					onGetPeccCityFinish.onFinish();
				}

				//保存到本地文件
				try
				{
					JSONObject json = new JSONObject(result);
					String peccLastModify = json.getString("lastModify");
					// The stored time is what doUpPeccCityList compares against on the next load.
					// It is written even if saving the file below fails.
					MyApplication.setSharePre("lastModify", peccLastModify); //更新日期写到配置文件
				}
				catch (JSONException e2)
				{
					e2.printStackTrace();
				}

				Writer fw = null; //出错时用于关闭已打开的文件
				try
				{
					// Stores the raw server reply, so getLocalPeccCityList can feed the file to
					// parsePeccCity unchanged.
					fw = new BufferedWriter(
							new OutputStreamWriter(
									context.openFileOutput(peccFileName,Context.MODE_PRIVATE))); //Context.MODE_PRIVATE表示创建一个全新的文件对象，覆盖旧的MODE_APPEND，表示在原文件的基础上内容的添加
					fw.write(result);
					fw.close();
				}
				catch (IOException e1)
				{
					e1.printStackTrace();

					// close() is retried only if the writer was opened; when openFileOutput itself
					// throws, fw is still null.
					if(fw!=null)
					{
						try
						{
							fw.close();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}
			}

			@Override
			public void onError(int eventId, String error)
			{
				mProbar.setVisibility(View.INVISIBLE);
				Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
				dismiss(); //网络错误等，让dialog消失
			}
		});

		// Both requests send only the app code as their parameter string.
		String params = "appCode=" + PackagePostData.APPNAME;
		net.getStart(params);
	}

	private void doUpPeccCityList()
	{
		mProbar.setVisibility(View.VISIBLE);
		NetWorkThread net = new NetWorkThread("https://203.0.113.10:7999/peccancy/version", EventId.peccquery_up, new ResponseHandler()
		{
			@Override
			public void onSuccess(int eventId, String result)
			{
				mProbar.setVisibility(View.INVISIBLE);
				try
				{
					// A reply without lastModify throws here, and the catch leaves the list
					// unloaded and the bar hidden.
					JSONObject json = new JSONObject(result);
					String serverModifyTime =	json.getString("lastModify");
					String localModifyTime = MyApplication.getSharePre("lastModify", null);
					if(!"".equals(localModifyTime) && !Utils.compareTime(serverModifyTime, localModifyTime, "yyyy-MM-dd HH:mm:ss")) //说明服务端数据没更新，且本地已经缓存过
					{
						//省份城市从本地获取
						getLocalPeccCityList();
					}
					else
					{
						//省份城市从网络获取，顺便更新下缓存文件，在doGetPeccCityList方法中更新
						doGetPeccCityList();//从网络调用api获取省份城市
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int eventId, String error)
			{
				mProbar.setVisibility(View.INVISIBLE);
				Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
				dismiss(); //网络错误等，让dialog消失
			}
		});

		String params = "appCode=" + PackagePostData.APPNAME;
		net.getStart(params);
	}

	/**
	 * Flattens provinces[].cities[] into one row per city, each tagged with its province's index
	 * and name. For example, two provinces with 3 and 2 cities give 5 rows with provinceId
	 * 0,0,0,1,1.
	 */
	private void parsePeccCity(String results)
	{
		try
		{
			// Clearing first makes a repeated load replace the rows rather than append to them.
			data.clear();
			JSONObject json = new JSONObject(results);
			JSONArray peccProvinces = json.getJSONArray("provinces");
			for (int i = 0; i < peccProvinces.length() ;i++)
			{
				JSONObject eachProvince = peccProvinces.getJSONObject(i);
				String eachProvinceName = eachProvince.getString("provinceName");
				JSONArray eachProvinceCitys = eachProvince.getJSONArray("cities");

				for(int y = 0; y < eachProvinceCitys.length(); y++)
				{
					PeccCityListInfo cityInfo = new PeccCityListInfo();
					JSONObject eachCity = eachProvinceCitys.getJSONObject(y);
					cityInfo.provinceId = i;
					cityInfo.provinceName = eachProvinceName;
					cityInfo.cityName = eachCity.getString("cityName");
					cityInfo.cityCode = eachCity.getString("code");
					cityInfo.ein = eachCity.getInt("ein");
					cityInfo.vin = eachCity.getInt("vin");
					//provider字段下有时没有，所以需要判断
					if(eachCity.has("provider"))
					{
						cityInfo.provider = eachCity.getString("provider");
					}

					data.add(cityInfo);
				}
			}

			// Reached only when every province and city parsed. A missing required key jumps to
			// the catch without notifying the adapter.
			mAdapter.notifyDataSetChanged();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void getLocalPeccCityList()
	{
		try
		{
			InputStream is = context.openFileInput(peccFileName);
			// The whole file is read into one buffer sized by available() and decoded as UTF-8
			// below.
			int length = is.available();
			byte[] buffer = new byte[length];
			is.read(buffer);

			is.close();

			String peccCitys = EncodingUtils.getString(buffer, "UTF-8");

			parsePeccCity(peccCitys);
			// The callback runs even if parsePeccCity failed on the cached text; it is skipped
			// only when opening or reading the file throws.
			if (onGetPeccCityFinish != null) {
				onGetPeccCityFinish.onFinish();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 根据cityCode找出对应城市对象
	 * @param cityCode
	 *            cityCode
	 */
	public PeccCityListInfo getPeccCityInfo(String cityCode) {
		// Linear search that returns the first city whose code matches, or null when none does or
		// nothing has been loaded yet.
		PeccCityListInfo info = null;
		for (int i = 0; i < data.size(); i++) {
			PeccCityListInfo tmpInfo = data.get(i);
			if (tmpInfo.cityCode.equals(cityCode)) {
				info = tmpInfo;
				break;
			}
		}
		return info;
	}
}
