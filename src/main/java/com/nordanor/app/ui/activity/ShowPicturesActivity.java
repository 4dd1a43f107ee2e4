/*
 * Shows a swipeable gallery of image URLs from the launching intent, opening at a given index,
 * with a page counter, a back button and a download button. onCreate reads the extras and builds
 * the display options and adapter before setListener wires the controls. The page listener keeps
 * currentPosition in step with the visible page, and the download button passes that page's URL to
 * an AsyncTask that checks the network, saves the file off the main thread and reports the result
 * with a toast.
 */
package com.nordanor.app.ui.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nordanor.app.utils.Utils;
import com.nordanor.libs.view.MyControlImageView;
import com.zhengtong.app.R;

public class ShowPicturesActivity extends BaseActivity {

	/**
	 * Extra keys: SHOW_IMAGES carries a String array of image URLs, SHOW_POSITION the zero-based
	 * index of the first page.
	 */
	public static final String SHOW_IMAGES = "show_pictures";
	public static final String SHOW_POSITION = "show_position";
	private ImagePagerAdapter mImagePagerAdapter;
	private ViewPager vViewPager;
	private String[] imageUrls;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private ImageButton vBackImageB;
	private ImageButton vDownLoadImageB;
	private TextView vCurrentNumText;
	/**
	 * Stays 0 when no URL array was passed; it is used only as the counter's denominator.
	 */
	private int imagesSize = 0;
	private int pagerPosition;
	private int currentPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		Bundle bundle = getIntent().getExtras();
		imageUrls = bundle.getStringArray(SHOW_IMAGES);
		if (imageUrls != null) {
			this.imagesSize = imageUrls.length;
		}
		this.pagerPosition = bundle.getInt(SHOW_POSITION, 0);
		// Seeded with the start page because the page listener is attached only after
		// setCurrentItem below, so it never reports this first page.
		currentPosition = pagerPosition;
		// Shared by every page: RGB_565 uses two bytes per pixel instead of four, images are
		// cached on disk, and each one fades in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.image_for_empty_url).resetViewBeforeLoading().cacheOnDisc()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		vViewPager = (ViewPager) findViewById(R.id.pager);
		vBackImageB = (ImageButton) findViewById(R.id.show_back_button);
		vDownLoadImageB = (ImageButton) findViewById(R.id.show_downLoad_button);
		vCurrentNumText = (TextView) findViewById(R.id.show_current_num_text);
		mImagePagerAdapter = new ImagePagerAdapter(imageUrls);
		vViewPager.setAdapter(mImagePagerAdapter);
		vViewPager.setCurrentItem(pagerPosition);
		// The counter is one-based, so opening index 2 of 10 images shows 3/10.
		vCurrentNumText.setText(new StringBuilder().append(pagerPosition + 1).append("/").append(imagesSize)
				.toString());

		setListener();
	}

	public void setListener() {
		vViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Saved so the download button acts on the page being viewed, not on the one first
				// opened.
				currentPosition = position;
				vCurrentNumText.setText(new StringBuilder().append(currentPosition + 1).append("/")
						.append(imagesSize).toString());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		vBackImageB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowPicturesActivity.this.finish();
			}
		});

		vDownLoadImageB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new task is created per click because an AsyncTask instance can be executed
				// only once.
				new MyAnsyTaskDownLoad().execute(imageUrls[currentPosition]);
			}
		});
	}

	/**
	 * onPreExecute records the network state on the UI thread, doInBackground downloads only if it
	 * was up, and onPostExecute picks the toast from the finished flag.
	 */
	public class MyAnsyTaskDownLoad extends AsyncTask<String, Void, Void> {

		private boolean finished = false;
		private boolean netOK = false;

		@Override
		protected void onPreExecute() {
			netOK = Utils.getNetState(getApplicationContext());
			if (!netOK) {
				Toast.makeText(getApplicationContext(), R.string.please_check_net_connecting, Toast.LENGTH_SHORT)
						.show();
			}
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			String param = params[0];
			if (netOK) {
				finished = Utils.getUrlToFile(param);

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// A false flag, whether from the helper's result or from a skipped download, selects
			// the file_exist message.
			if (!finished) {
				Toast.makeText(getApplicationContext(), R.string.file_exist, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), R.string.downLoad_finish, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event finishes; auto-repeat events from a held key have a repeat
		// count above zero and go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * instantiateItem returns the inflated layout itself as the page key, so isViewFromObject
	 * compares the view with that key and destroyItem removes the key as a view.
	 */
	class ImagePagerAdapter extends PagerAdapter {

		private String[] images;
		private LayoutInflater inflater;

		ImagePagerAdapter(String[] images) {
			this.images = images;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object instantiateItem(View view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, null);
			final MyControlImageView imageView = (MyControlImageView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			// The spinner shows while loading and is hidden again on both failure and success.
			imageLoader.displayImage(images[position], imageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					String message = null;
					switch (failReason.getType()) {
					case IO_ERROR:
						message = "Input/Output error";
						break;
					case OUT_OF_MEMORY:
						message = "Out Of Memory error";
						break;
					case UNKNOWN:
						message = "Unknown error";
						break;
					default:
						break;
					}
					Toast.makeText(ShowPicturesActivity.this, message, Toast.LENGTH_SHORT).show();

					spinner.setVisibility(View.GONE);
					// A failed page shows the platform's delete icon instead of the image.
					imageView.setImageResource(android.R.drawable.ic_delete);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

					spinner.setVisibility(View.GONE);
					imageView.setInitData();
				}
			});

			((ViewPager) view).addView(imageLayout, 0);
			// Added at index 0 of the pager before being returned as the key for this position.
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null keeps no adapter state across recreation, which matches the empty
			// restoreState.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
