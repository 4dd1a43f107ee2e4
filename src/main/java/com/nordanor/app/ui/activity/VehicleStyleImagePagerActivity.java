/*
 * Shows a swipeable gallery of photos for one vehicle series passed in the Intent under "series".
 * onCreate sets up the pager and the counter label, then netgroupId fetches the series' album
 * groups from a remote endpoint. It takes the first group's id and chains into netSerialimage,
 * which replaces the adapter data with that group's image URLs and shows the count. A failure at
 * either step hides the counter and shows the error label. The pager adapter inflates one page per
 * URL and loads each one through the shared ImageLoader, showing a spinner while the image loads.
 */
package com.nordanor.app.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nordanor.app.model.vehicletype.Series;
import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.net.ResponseHandler;
import com.nordanor.libs.view.ProgressHUD;
import com.zhengtong.app.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车型图片展示
 * 
 */
public class VehicleStyleImagePagerActivity extends BaseActivity {

	Series series;
	TextView txtcount, txterror;
	ViewPager mViewPager;
	ImagePagerAdapter mAdapter;
	ProgressHUD mProgressHUD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vehiclestyleimagepager);
		series = getIntent().getParcelableExtra("series");
		setNavTitle(series.name);
		showNavLeftButton(R.string.goback);
		txtcount = (TextView) findViewById(R.id.imagecounts);
		txterror = (TextView) findViewById(R.id.errorlabel);
		mViewPager = (ViewPager) findViewById(R.id.imagepager);
		mAdapter = new ImagePagerAdapter(this);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Positions are zero-based, so page 0 reads 第1张/共N张 with N the adapter's current
				// size.
				String s = String.format("第%1$s张/共%2$s张", position + 1, mAdapter.getCount());
				txtcount.setText(s);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Loading starts straight from onCreate using the series id; the dialog opened there
		// cannot be cancelled.
		netgroupId(series.iD);
	}

	private void getVehiclePics() {
		mProgressHUD = ProgressHUD.show(this, true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelNetThread();
				finish();
			}
		});
		mNetWorkThread = new NetWorkThread(EventId.vehicleProductPic, mJsonHandler);
		String params = PackagePostData.vehicleProductPic(series.iD);
		mNetWorkThread.postAuth(params);
	}

	/**
	 * 解析车型图片
	 * 
	 * @param jr
	 */
	private void parseVehiclePics(JsonResult jr) {
		try {
			if (jr.result == 0) {
				JSONArray picList = jr.detail.getJSONArray("picList");
				int length = picList.length();
				mAdapter.getData().clear();
				for (int i = 0; i < length; i++) {
					String imagePath = picList.getString(i);
					mAdapter.getData().add(imagePath);
				}
				mAdapter.notifyDataSetChanged();
				if (length > 0) {
					String s = String.format("第%1$s张/共%2$s张", 1, length);
					showcountLabel(s);
				} else {
					showerrorLabel(getString(R.string.nono_vehicle_pics));
				}
			} else {
				showerrorLabel(jr.resultNote);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void uiSuccess(JsonResult jr) {
		super.uiSuccess(jr);
		if (mProgressHUD != null) {
			mProgressHUD.dismiss();
		}
		parseVehiclePics(jr);
	}

	private class ImagePagerAdapter extends PagerAdapter {
		/**
		 * Image URLs in page order; netSerialimage clears and refills this list.
		 */
		ArrayList<String> data = new ArrayList<String>();
		private LayoutInflater inflater;
		DisplayImageOptions options;

		public ArrayList<String> getData() {
			return data;
		}

		public ImagePagerAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			// Empty URLs get a placeholder, each view is reset before loading, images are
			// disc-cached and decoded with an integer sample size as RGB_565, which uses 2 bytes
			// per pixel instead of 4, then faded in over 300 ms.
			options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.image_for_empty_url)
					.resetViewBeforeLoading().cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the inflated page view itself, so a page belongs to its key
			// exactly when the two are the same view.
			return view.equals(object);
		}

		/**
		 * The object here is the view that instantiateItem added, so removing it detaches that
		 * page.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {			
			// Each page gets a fresh layout, and the listener captures that page's own ImageView
			// and spinner.
			View imageLayout = inflater.inflate(R.layout.vehiclestyleimageitem, null);
			final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.imageview);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loadingprobar);
			String imageurl = data.get(position);
			ImageLoader.getInstance().displayImage(imageurl, imageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					spinner.setVisibility(View.GONE);
					// On a failed load, a system delete icon takes the photo's place.
					imageView.setImageResource(android.R.drawable.ic_delete);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
				}
			});
			((ViewPager) container).addView(imageLayout, 0);
			return imageLayout;
		}

	}
	
	/**
	 * Same as the no-argument form, plus setting the error text.
	 */
	private void showerrorLabel(String s){
		showerrorLabel();
		txterror.setText(s);
	}
	
	/**
	 * Dismisses any dialog and swaps the counter for the error label, which keeps whatever text it
	 * already has.
	 */
	private void showerrorLabel(){
		if (mProgressHUD != null) {
			mProgressHUD.dismiss();
		}
		txtcount.setVisibility(View.GONE);
		txterror.setVisibility(View.VISIBLE);
	}

	private void showcountLabel(String s){
		if (mProgressHUD != null) {
			mProgressHUD.dismiss();
		}
		txtcount.setVisibility(View.VISIBLE);		
		txtcount.setText(s);
		txterror.setVisibility(View.GONE);
	}

	/**
	 * 获取车系图集的第一个分组id
	 */
	private void netgroupId(String id) {
		mProgressHUD = ProgressHUD.show(this, false, null);
		// The series id is appended as the serialid query value.
		String url = "https://m.bitauto.com/iphoneapi/v2/ext/album.aspx?serialid=" + id;
		NetWorkThread mNet = new NetWorkThread(url,0,new ResponseHandler() {
			@Override
			public void onSuccess(int eventId, String response) {
				try {
					JSONObject jsonObj = new JSONObject(response);
					JSONArray serialgroup = jsonObj.getJSONArray("serialgroup");	
					// Only the first group is used; an empty group list shows the error label with
					// its existing text.
					if(serialgroup.length()>0){
						JSONObject jsonobj = serialgroup.getJSONObject(0);
						String id = jsonobj.getString("id");
						netSerialimage(id);
					}else{
						showerrorLabel();
					}
				} catch (JSONException e) {
					showerrorLabel();
					e.printStackTrace();
				}
			}
			@Override
			public void onError(int eventId, String error) {
				showerrorLabel();
				// The base handler's onError still runs after the label is shown.
				super.onError(eventId, error);
			}
		});
		mNet.getStart();
	}
	
	/**
	 * 获取分组内的图片列表
	 * @param id 分组id
	 */
	private void netSerialimage(String id){
		// The second request repeats the series id alongside the chosen group id.
		String url = String.format("https://m.bitauto.com/iphoneapi/v2/ext/album.aspx?serialid=%1$s&groupid=%2$s", series.iD,id);
		NetWorkThread mNetImage = new NetWorkThread(url,0,new ResponseHandler() {
			@Override
			public void onSuccess(int eventId, String response) {
				try {
					JSONObject jsonObj = new JSONObject(response);
					JSONArray serialimage = jsonObj.getJSONArray("serialimage");
					int count=serialimage.length();					
					mAdapter.getData().clear();
					for(int j=0;j<count;j++){
						JSONObject image = serialimage.getJSONObject(j);
						// Each {0} in the URL is filled with "3" before it is stored; a URL
						// without {0} is stored unchanged.
						String imageurl = image.getString("url").replace("{0}", "3");
						mAdapter.getData().add(imageurl);
					}	
					// With zero images the counter still appears, reading 第1张/共0张, and the pager
					// has no pages.
					String s = String.format("第%1$s张/共%2$s张", 1, count);
					showcountLabel(s);
					// Notifying after the list is cleared and refilled keeps the pager's page
					// count equal to the data size.
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					showerrorLabel();
					e.printStackTrace();
				}	
			}
			@Override
			public void onError(int eventId, String error) {
				showerrorLabel();
				super.onError(eventId, error);
			}
		});
		mNetImage.getStart();
	}

}
