/*
 * Shows one news or marketing article fetched from the server by the "newsId" extra. onCreate
 * hides both the content panel and the failure panel, then starts the request. uiSuccess dismisses
 * the progress HUD and routes the cmsInfo4zt result to showCmsInfo4zt, which fills in the title,
 * store name and date, then builds text and image views from the "newsContent" array in order.
 * uiError shows the failure panel, whose retry button sends the request again. Each image view
 * gets a 1-based id that lines up with the urls array, so a tap opens the picture viewer at that
 * image.
 */
package com.nordanor.app.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.app.utils.Utils;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.ProgressHUD;
import com.zhengtong.app.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketingDetailsActivity extends BaseActivity {

	/**
	 * Shared singleton loader; every image in the article goes through it.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	LinearLayout mainContentLinearLayout;
	LinearLayout loadingFailLinearLayout;
	private String mutualID;
	private String msgId;

	private TextView titleTv, authorTv, dateTv;
	private LinearLayout msgcontent;
	/**
	 * Counts "img" items as they are laid out; the running value becomes the 1-based id of each
	 * image view.
	 */
	private int imageCount = 0;
	
	/**
	 * Every image URL in content order, built before any view so each click listener hands the
	 * viewer the full list.
	 */
	private String[] urls;
	private String newsId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.marketing_details);

		Bundle bundle = getIntent().getExtras();
		// A menuId of "1" picks the brand-news title; any other value, or none, picks the
		// marketing title.
		if ("1".equals(bundle.getString("menuId"))) {
			setNavTitle(getResources().getString(R.string.title_brandsnewsdetail));
		} else {
			setNavTitle(getResources().getString(R.string.title_marketingdetail));
		}

		Button left = getNavLeftButton();
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleTv = (TextView) findViewById(R.id.marketing_detail_title);
		authorTv = (TextView) findViewById(R.id.marketing_detail_author);
		dateTv = (TextView) findViewById(R.id.marketing_detail_date);
		msgcontent = (LinearLayout) findViewById(R.id.marketing_msgcontent_LinearLayout);
		loadingFailLinearLayout = (LinearLayout) findViewById(R.id.loading_fail);
		mainContentLinearLayout = (LinearLayout) findViewById(R.id.main_content);
		if (msgcontent != null)
			msgcontent.removeAllViews();

		// Both panels stay hidden until the response decides which one to show.
		loadingFailLinearLayout.setVisibility(View.INVISIBLE);
		mainContentLinearLayout.setVisibility(View.INVISIBLE);

		newsId = bundle.getString("newsId");
		getMarketingDetail();

	}

	/*
	 * 获取活动详情
	 */
	public void getMarketingDetail() {
		// The HUD shown here is dismissed in uiSuccess or uiError.
		mProgressHUD = ProgressHUD.show(this, false, null);
		String postData = PackagePostData.getCmsInfo4zt(newsId);
		// Tagging the request with EventId.cmsInfo4zt lets uiSuccess recognise the reply that
		// comes back through mJsonHandler.
		mNetWorkThread = new NetWorkThread("https://api.example:33080/gwapi/gwapi", EventId.cmsInfo4zt, mJsonHandler);
		mNetWorkThread.postAuth(postData);
	}

	@Override
	public void uiSuccess(JsonResult jsonresult) {
		super.uiSuccess(jsonresult);

		// Dismissed before the switch, so the spinner closes whatever event id arrives.
		mProgressHUD.dismiss();

		switch (jsonresult.eventId) {
		case EventId.cmsInfo4zt:
			showCmsInfo4zt(jsonresult);
			break;

		default:
			break;
		}

	}

	public void showCmsInfo4zt(JsonResult jsonResult) {
		mProgressHUD.dismiss();
		mainContentLinearLayout.setVisibility(View.VISIBLE);
		Calendar calendar = Calendar.getInstance();
		// sdf must match the server's publishTime; sdf2 re-renders the same moment without the
		// year.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd HH:mm");

		try {
			String title = jsonResult.detail.getString("title");
			String pubtime = jsonResult.detail.getString("publishTime");
			String storeName = jsonResult.detail.getString("storeName");
			JSONArray msgcontentList = jsonResult.detail.getJSONArray("newsContent");

			titleTv.setText(title);
			authorTv.setText(storeName);
			// If publishTime does not match sdf, a ParseException is caught below after title and
			// author are set but before any body view is built.
			calendar.setTime(sdf.parse(pubtime));
			dateTv.setText(sdf2.format(calendar.getTime()));

			int childcount = msgcontentList.length();

			msgcontent = (LinearLayout) findViewById(R.id.marketing_msgcontent_LinearLayout);
			msgcontent.removeAllViews();
			
			// 记录下所有的URL
			ArrayList<String> urlList = new ArrayList<String>();
			// First pass only gathers image URLs, so urls is complete before any image can be
			// tapped.
			for (int i = 0; i < childcount; i++) {
				JSONObject item = msgcontentList.getJSONObject(i);
				String contenttype = item.getString("contentType");
				if("img".equals(contenttype)){
					urlList.add(item.getString("contentString"));
				}
			}
			int size = urlList.size();
			urls = new String[size];
			for(int i=0;i<size;i++){
				urls[i] = urlList.get(i);
			}

			// Second pass builds the views in content order; "txt" and "img" items are handled,
			// and other types add nothing.
			for (int i = 0; i < childcount; i++) {
				JSONObject item = msgcontentList.getJSONObject(i);
				String contenttype = item.getString("contentType");
				String contentString = item.getString("contentString");
				if ("txt".equals(contenttype)) {
					TextView tv = new TextView(this);
					tv.setText("\t\t\t" + contentString);
					tv.setTextColor(Color.parseColor("#373737"));
					tv.setLineSpacing(3.4f, 1f);
					// New size is the current pixel size plus 6, applied in pixel units so it is
					// not scaled a second time.
					int textsize = (int) tv.getTextSize() + 6;
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);// 设置文字大小
					LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					msgcontent.addView(tv, params);
				}
				if ("img".equals(contenttype)) {
					// Counted before the zero-size check, so a skipped image still uses up its
					// slot and later ids still equal the urls index plus one.
					imageCount++;
					final ImageView imageView = new ImageView(this);
					int imageWidth = Integer.parseInt(item.getString("imgWidth"));
					int imageHeight = Integer.parseInt(item.getString("imgHeight"));
					// A zero dimension skips the image, which also keeps the height calculation
					// from dividing by zero.
					if (imageWidth == 0 || imageHeight == 0) {
						continue;
					}
					Drawable drawable = this.getResources().getDrawable(R.drawable.widget_carpic_border);
					imageView.setBackgroundDrawable(drawable);
					DisplayMetrics displayMetrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
					int displaywidth = displayMetrics.widthPixels;
					// Keeps the aspect ratio against the full screen width: with a 1080 px screen
					// and a 600 by 400 image, the height is 1080 * 400 / 600 = 720.
					int displayheight = displaywidth * imageHeight / imageWidth;
					// The view is 28 dp narrower than the screen but keeps the height above, and
					// FIT_XY fills that box.
					LayoutParams params = new LayoutParams(displaywidth - Utils.dip2px(MarketingDetailsActivity.this, 28), displayheight);
					params.gravity = Gravity.CENTER_HORIZONTAL;
					imageView.setLayoutParams(params);
					imageView.setScaleType(ScaleType.FIT_XY);
					imageView.setPadding(6, 6, 6, 6);

					imageLoader.displayImage(contentString, imageView, options, new SimpleImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							String message = null;
							// Turns the failure type into toast text, then swaps in the system
							// delete icon.
							switch (failReason.getType()) {
							case IO_ERROR:
								message = "读取图片失败!";
								break;
							case OUT_OF_MEMORY:
								message = "内存溢出!";
								break;
							case UNKNOWN:
								message = "未知错误!";
								break;
							}
							Toast.makeText(MarketingDetailsActivity.this, message, Toast.LENGTH_SHORT).show();

							imageView.setImageResource(android.R.drawable.ic_delete);

						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						}
					});
					// The 1-based id is read back in the click listener to find the matching
					// picture.
					imageView.setId(imageCount);
					msgcontent.addView(imageView);
					
					// 为ImageView设置监听器
					imageView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(), ShowPicturesActivity.class);
							// show_position从0开始计数
							intent.putExtra("show_position", imageView.getId() - 1);
							intent.putExtra("show_pictures", urls);
							startActivity(intent);
						}
					});
					
				}

			}

		} catch (JSONException e) {
			// On a JSON error, whatever views were already added stay on screen.
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void uiError(int eventId, String message) {
		super.uiError(eventId, message);
		mProgressHUD.dismiss();
		// Hides any partially shown content and reveals the retry panel.
		mainContentLinearLayout.setVisibility(View.INVISIBLE);
		loadingFailLinearLayout.setVisibility(View.VISIBLE);
		Button reButton = (Button) findViewById(R.id.btn_loadcontacts);
		reButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadingFailLinearLayout.setVisibility(View.INVISIBLE);
				// The retry hides the failure panel again and reissues the request with a fresh
				// HUD.
				getMarketingDetail();

			}

		});
	}

}
