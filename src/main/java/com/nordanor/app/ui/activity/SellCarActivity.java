/*
 * Collects a used-car sale listing (seller name, phone, brand, model, age, accident flag, mileage,
 * price and one photo) and posts it to the server. Fields are prefilled from MyApplication. Brand,
 * model and age come from picker dialogs built in initDialog. The photo comes from the camera or a
 * gallery pick through onActivityResult, which scales it to 800 pixels on its long side into
 * newBitmap, while the chosen file is shared through the static MyApplication.mCurrentPhotoFile. A
 * commit click runs check, then doSaleSecondhandVehicle, and uiSuccess handles the reply, sending
 * an SMS request and finishing on result 0.
 */
package com.nordanor.app.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nordanor.app.MyApplication;
import com.nordanor.app.network.EventId;
import com.nordanor.app.network.PackagePostData;
import com.nordanor.app.ui.dialog.AllBrandlistDialog;
import com.nordanor.app.ui.dialog.AllProductlistDialog;
import com.nordanor.app.ui.dialog.SelectorDialog;
import com.nordanor.app.ui.dialog.SelectorInfo;
import com.nordanor.app.utils.Utils;
import com.nordanor.libs.net.JsonResult;
import com.nordanor.libs.net.NetWorkThread;
import com.nordanor.libs.view.ProgressHUD;
import com.zhengtong.app.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class SellCarActivity extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	/**
	 * Request codes that tell the two picker results apart in onActivityResult; any code other
	 * than CAMERA_WITH_DATA is handled as a gallery pick.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;

	private static final int CAMERA_WITH_DATA = 3023;

	/**
	 * Camera shots are written here, each under a new millisecond-timestamp name; the folder is
	 * created on demand before each capture.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");

	private EditText sellingName, sellingPhone;

	private View sellingBrandview, sellingModelsview, sellingAgelimitview;

	private TextView sellingBrand, sellingModels, sellingAgelimit;

	private RadioGroup sellingAccident;

	private EditText sellingMileage, sellingSale;

	private ImageView sellingPicture;

	private Button sellingPhotograph, sellingCommitbtn;

	private AllBrandlistDialog builderBrand;

	private AllProductlistDialog builderModel;

	private SelectorDialog builderAgelimit, builderPhotograph;

	/**
	 * Null means no brand is chosen yet, and onClick then refuses to open the model picker.
	 */
	private String mBrandId;

	/**
	 * 1 for accident, 0 for none; it keeps Java's default 0 until a radio button is checked, so an
	 * untouched group is sent as 0.
	 */
	private int hasAccident;

	/**
	 * One reused Toast, so successive validation messages replace its text instead of queueing
	 * several toasts.
	 */
	private Toast toast;

	/**
	 * Scaled photo that is both shown and uploaded; it is recycled before each replacement and in
	 * onDestroy.
	 */
	private Bitmap newBitmap;

	/**
	 * The file newBitmap was read from; a cancelled camera goes back to it.
	 */
	private File newBitmapFile;

	private View imageDetailView;

	private ImageView imageDetail;

	private Dialog imageDetailDialog;

	/**
	 * Full-size decode for the preview dialog, made afresh on each click of the picture.
	 */
	private Bitmap imageDetailBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sellingcar);
		initContent();
		// Must follow initContent, because the dialog listeners and the initial model search use
		// mBrandId and the views found there.
		initDialog();
	}

	private void initContent() {
		setNavTitle(getString(R.string.sellcar));
		showNavLeftButton(R.string.btn_left_default);
		sellingName = (EditText) findViewById(R.id.selling_name);
		sellingName.setText(MyApplication.getRealName());
		sellingPhone = (EditText) findViewById(R.id.selling_phone);
		sellingPhone.setText(MyApplication.getMobilephone());
		sellingBrandview = findViewById(R.id.selling_brandview);
		sellingBrandview.setOnClickListener(this);
		sellingBrand = (TextView) findViewById(R.id.selling_brand);
		sellingBrand.setText(MyApplication.getBrandName());
		mBrandId = MyApplication.getBrandId();
		sellingModelsview = findViewById(R.id.selling_modelsview);
		sellingModelsview.setOnClickListener(this);
		sellingModels = (TextView) findViewById(R.id.selling_models);
		sellingModels.setText(MyApplication.getProductName());
		sellingAgelimitview = findViewById(R.id.selling_agelimitview);
		sellingAgelimitview.setOnClickListener(this);
		sellingAgelimit = (TextView) findViewById(R.id.selling_agelimit);
		sellingAccident = (RadioGroup) findViewById(R.id.selling_accident);
		sellingAccident.setOnCheckedChangeListener(this);
		sellingMileage = (EditText) findViewById(R.id.selling_mileage);
		sellingMileage.setText(MyApplication.getCurrentMile());
		sellingSale = (EditText) findViewById(R.id.selling_sale);
		sellingPicture = (ImageView) findViewById(R.id.selling_picture);
		sellingPicture.setOnClickListener(this);
		sellingPhotograph = (Button) findViewById(R.id.selling_photograph);
		sellingPhotograph.setOnClickListener(this);
		sellingCommitbtn = (Button) findViewById(R.id.selling_commitbtn);
		sellingCommitbtn.setOnClickListener(this);
		// Created with empty text; each caller sets the message before showing it.
		toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
	}

	@Override
	public void uiSuccess(JsonResult jr) {
		super.uiSuccess(jr);
		// Only the sale reply is handled here; replies to other events, such as the SMS request,
		// get only the base handling.
		if (jr.eventId == EventId.saleSecondhandVehicle) {
			if (jr.result == 0) {
				mProgressHUD.dismiss();
				Toast.makeText(this, "您的车辆已经提交示例车行审核，审核通过后即可在二手车市场挂出销售",
						Toast.LENGTH_LONG).show();
				// Sent only after a successful sale, using the current name and phone fields;
				// finish runs straight after posting, without waiting for the SMS reply.
				ztSendSMS();
				finish();
			} else {
				Toast.makeText(this, jr.resultNote, Toast.LENGTH_LONG).show();
				if (mProgressHUD != null) {
					mProgressHUD.dismiss();
				}
			}
		}

	}

	private void ztSendSMS(){
		NetWorkThread mInfoNet = new NetWorkThread(
				"https://gateway.example:33080/gwapi/gwapi", EventId.ztSendSMS, mJsonHandler);
		// Passes the user id and the sale-vehicle phone held by MyApplication, then the seller's
		// phone and name from the form.
		String params = PackagePostData.ztSendSMS(MyApplication.getUSER_ID(), MyApplication.getSaleVehiclePhone(), "5", "", sellingPhone.getText().toString(), sellingName.getText().toString());
		mInfoNet.postAuth(params);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared static so the next opening of this screen starts with no photo and
		// check asks for one again.
		MyApplication.mCurrentPhotoFile = null;
		if (newBitmap != null)
			newBitmap.recycle();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(sellingBrandview)) {
			builderBrand.show();
		} else if (v.equals(sellingModelsview)) {
			// A known brand means the model dialog has already been searched for it, either in
			// initDialog or by the brand listener.
			if (mBrandId != null) {
				builderModel.show();
			} else {
				toast.setText("请选择品牌");
				toast.show();
			}
		} else if (v.equals(sellingAgelimitview)) {
			builderAgelimit.show();
		} else if (v.equals(sellingPhotograph)) {
			builderPhotograph.show();
		} else if (v.equals(sellingPicture)) {
			// The preview opens only once a photo is chosen; it decodes the whole file without the
			// 800px scaling.
			if (MyApplication.mCurrentPhotoFile != null) {
				imageDetailBitmap = BitmapFactory.decodeFile(
						MyApplication.mCurrentPhotoFile.getPath(), null);
				imageDetail.setImageBitmap(imageDetailBitmap);
				imageDetailDialog.show();
			}
		} else if (v.equals(sellingCommitbtn)) {
			// check returns true when a field is missing, so the request goes out only on false.
			if (!check()) {
				doSaleSecondhandVehicle();
			}
		}
	}

	/**
	 * Tests the fields in form order and stops at the first empty one, setting its message and
	 * showing the toast once. Example: name filled, phone blank gives the phone message and
	 * returns true. The photo test needs both the shared file and the scaled bitmap.
	 */
	private boolean check() {
		boolean check = false;
		if (sellingName.getText().toString().trim().equals("")) {
			toast.setText("请填写姓名");
			check = true;
		} else if (sellingPhone.getText().toString().trim().equals("")) {
			toast.setText("请填写联系电话");
			check = true;
		} else if (sellingBrand.getText().toString().trim().equals("")) {
			toast.setText("请选择品牌");
			check = true;
		} else if (sellingModels.getText().toString().trim().equals("")) {
			toast.setText("请选择车型");
			check = true;
		} else if (sellingMileage.getText().toString().trim().equals("")) {
			toast.setText("请填写行驶里程");
			check = true;
		} else if (sellingAgelimit.getText().toString().trim().equals("")) {
			toast.setText("请选择年限");
			check = true;
		} else if (sellingSale.getText().toString().trim().equals("")) {
			toast.setText("请填写卖价");
			check = true;
		} else if (MyApplication.mCurrentPhotoFile == null || newBitmap == null) {
			toast.setText("请选择照片");
			check = true;
		}
		if (check) {
			toast.show();
		}
		return check;
	}

	/**
	 * Sends the age label without its "年", e.g. "12年" becomes "12". The photo is the
	 * 800px bitmap, Base64-encoded and then URL-encoded so it can travel as a form parameter.
	 */
	private void doSaleSecondhandVehicle() {
		// Runs before a new NetWorkThread is assigned to mNetWorkThread for this request.
		cancelNetThread();
		mProgressHUD = ProgressHUD.show(this, false, null);
		// The accident flag goes out as the string "0" or "1".
		String param = PackagePostData.saleSecondhandVehicle(sellingName
				.getText().toString(), sellingPhone.getText().toString(),
				sellingBrand.getText().toString(), sellingModels.getText()
						.toString(), sellingMileage.getText().toString(),
				sellingAgelimit.getText().toString().replace("年", ""), new StringBuilder().append(hasAccident)
						.toString(), sellingSale.getText().toString(),
				URLEncoder.encode(Base64.encodeToString(Utils.Bitmap2Bytes(newBitmap), Base64.DEFAULT)));
		mNetWorkThread = new NetWorkThread(EventId.saleSecondhandVehicle, mJsonHandler);
		mNetWorkThread.postAuth(param);
	}

	// ============================ 与相机调用有关
	private Intent getTakePickIntent(File f) {
		// The camera writes its full image to f instead of returning a thumbnail, so
		// onActivityResult reads the photo back from mCurrentPhotoFile and ignores data.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	protected Intent doPickPhotoFromGallery() {
		// The gallery result is read through its content URI; getPath turns it into a file path.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * Decodes in two passes: bounds only, then a subsampled decode with inSampleSize equal to the
	 * long side divided by w (integer division), then an exact scale so the long side becomes w.
	 * Example: 3264x2448 with w 800 gives inSampleSize 4, a decode near 816x612, scale about 0.98
	 * and a result of 800x600. A long side under w gives inSampleSize 0, which the decoder treats
	 * as 1, and the scale then enlarges.
	 */
	private Bitmap zoomBitmap(String photopath, int w) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photopath, opts);
		int width = opts.outWidth;
		int height = opts.outHeight;
		// A square image takes the width branch; either side gives the same value.
		if (width >= height) {
			opts.inSampleSize = width / w;
		} else {
			opts.inSampleSize = height / w;
		}
		opts.inJustDecodeBounds = false;
		Bitmap newBmp = BitmapFactory.decodeFile(photopath, opts);
		int nowWidth = newBmp.getWidth();
		int nowHeight = newBmp.getHeight();
		float scale;
		if (nowWidth >= nowHeight) {
			scale = ((float) w) / nowWidth;
		} else {
			scale = ((float) w) / nowHeight;
		}
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		Bitmap lastBmp = Bitmap.createBitmap(newBmp, 0, 0, nowWidth, nowHeight,
				matrix, false);
		// A scale of 1 hands back the decode itself; otherwise the intermediate decode is freed here.
		if (lastBmp != newBmp)
			newBmp.recycle();
		return lastBmp;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result replaces the photo; the camera path relies on the file named
		// before launch.
		if (resultCode == RESULT_OK) {
			if (requestCode == CAMERA_WITH_DATA) {
				if (MyApplication.mCurrentPhotoFile == null) {
					return;
				}
			} else {
				// A null URI or path shows a prompt to switch to the camera and keeps the previous
				// photo.
				Uri uri = data.getData();
				String path = uri == null ? null : getPath(uri);
				if (path == null) {
					toast.setText("获取图片失败，请切换拍照方式！");
					toast.show();
					return;
				}
				MyApplication.mCurrentPhotoFile = new File(path);
			}
			// The old bitmap is freed before the new decode. newBitmapFile then records the file
			// so a later cancelled capture can fall back to it.
			if (newBitmap != null)
				newBitmap.recycle();
			newBitmap=zoomBitmap(MyApplication.mCurrentPhotoFile.getPath(), 800);
			newBitmapFile = MyApplication.mCurrentPhotoFile;
			sellingPicture
					.setImageBitmap(newBitmap);
		} else if (requestCode == CAMERA_WITH_DATA) {
			// The camera was given a new file that it never wrote.
			MyApplication.mCurrentPhotoFile = newBitmapFile;
		}
	}

	/**
	 * The DATA column of the URI's first MediaStore row; null when the URI has no such row or
	 * column.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		// managedQuery ties the cursor to the activity's lifecycle, so it is not closed here.
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor == null ? -1 : cursor
				.getColumnIndex(MediaStore.Images.Media.DATA);
		if (column_index < 0 || !cursor.moveToFirst())
			return null;
		return cursor.getString(column_index);
	}

	private File getFileFromBytes(byte[] b, String outputFile) {
		BufferedOutputStream stream = null;
		File file = null;
		try {
			file = new File(outputFile);
			FileOutputStream fstream = new FileOutputStream(file);
			stream = new BufferedOutputStream(fstream);
			stream.write(b);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return file;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any other id leaves hasAccident unchanged.
		if (checkedId == R.id.selling_accidentyes) {
			hasAccident = 1;
		} else if (checkedId == R.id.selling_accidentno) {
			hasAccident = 0;
		}
	}

	private void initDialog() {
		builderBrand = new AllBrandlistDialog(SellCarActivity.this);
		builderBrand
				.setOnItemOnclickListener(new AllBrandlistDialog.OnItemOnclickListener() {
					@Override
					public void onItemClick(String brandId, String brandName) {
						mBrandId = brandId;
						sellingBrand.setText(brandName);
						// A brand change clears the model, so check demands a fresh choice, and
						// the model list is reloaded for the new brand.
						sellingModels.setText("");
						builderModel.doSearch(brandId);
					}
				});

		builderModel = new AllProductlistDialog(SellCarActivity.this);
		builderModel
				.setOnItemOnclickListener(new AllProductlistDialog.OnItemOnclickListener() {
					@Override
					public void onItemClick(String modelId, String modelName) {
						sellingModels.setText(modelName);
					}
				});
		// A brand prefilled from MyApplication loads its models up front, so the picker is ready
		// on first open.
		if (mBrandId != null) {
			builderModel.doSearch(mBrandId);
		}

		builderAgelimit = new SelectorDialog(this);
		builderAgelimit.setTitle("请选择年限");

		ArrayList<SelectorInfo> agelimitData = builderAgelimit.getData();
		// Twenty entries, 1 to 20. Only the value with its "年" suffix reaches the field, and
		// doSaleSecondhandVehicle strips that suffix again before sending.
		for (int i = 1; i <= 20; i++) {
			SelectorInfo info = new SelectorInfo();
			info.key = new StringBuilder().append(i).toString();
			info.value = new StringBuilder().append(i).append("年").toString();
			agelimitData.add(info);
		}
		builderAgelimit
				.setItemClickListener(new SelectorDialog.onItemOnclickListener() {
					@Override
					public void onItemClick(SelectorInfo info) {
						sellingAgelimit.setText(info.value);
					}
				});

		//查看大图页
		imageDetailView = LayoutInflater.from(this).inflate(
				R.layout.imagedetaildialog, null);
		imageDetail = (ImageView) imageDetailView.findViewById(R.id.imagedetail);
		imageDetailDialog = new Dialog(this, R.style.Dialog_Fullscreen);
		imageDetailDialog.setContentView(imageDetailView);
		imageDetailDialog.setCancelable(true);
		imageDetailDialog.setCanceledOnTouchOutside(true);
		imageDetailDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Frees the preview bitmap when the dialog is dismissed by back or an
						// outside touch, since each picture click decodes a new one.
						imageDetailBitmap.recycle();
					}
				});

		//选择拍照或相册  对话框
		builderPhotograph = new SelectorDialog(this);
		builderPhotograph.hintTitle();
		ArrayList<SelectorInfo> photographData = builderPhotograph.getData();
		SelectorInfo cameraItem = new SelectorInfo();
		cameraItem.key = "1";
		cameraItem.value = "拍照";
		photographData.add(cameraItem);
		SelectorInfo galleryItem = new SelectorInfo();
		galleryItem.key = "2";
		galleryItem.value = "从相册中选择";
		photographData.add(galleryItem);
		builderPhotograph
				.setItemClickListener(new SelectorDialog.onItemOnclickListener() {
					@Override
					public void onItemClick(SelectorInfo info) {
						// Key "1" is the camera item; any other key opens the gallery.
						if ("1".equals(info.key)) {
							if (!PHOTO_DIR.exists()) {
								PHOTO_DIR.mkdirs();
							}
							// The shared file is set before the camera starts, because
							// onActivityResult reads it back. A cancelled capture restores
							// newBitmapFile.
							MyApplication.mCurrentPhotoFile = new File(PHOTO_DIR, String
									.valueOf(System.currentTimeMillis())
									+ ".jpg");// 用当前时间给取得的图片命名
							Intent intent = getTakePickIntent(MyApplication.mCurrentPhotoFile);
							startActivityForResult(intent, CAMERA_WITH_DATA);
						} else {
							Intent intent = doPickPhotoFromGallery();
							startActivityForResult(intent,
									PHOTO_PICKED_WITH_DATA);
						}
					}
				});
	}
}
