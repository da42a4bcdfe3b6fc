/*
 * Loads a picture named by an intent, shows it in a dialog, and on confirm writes it as a JPEG to
 * a uniquely named file in the picture folder. A file under 63 KB goes back to the
 * ClientChatActivity at once with its bytes as RESULT_SMALL. A larger one is uploaded with
 * HttpMultipartPost and returned as RESULT_BIG, with the server URL and a small thumbnail. A
 * static flag under a lock lets only one editor exist at a time: show sets it and onDismiss clears
 * it. Results reach onActivityResult through a Handler, not from the worker thread.
 */
package com.weldazo.cssdk.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.weldazo.sdk.qplus.api.R;
import com.weldazo.sdk.qplus.api.login.QPlusLoginInfo;
import com.weldazo.sdk.qplus.net.http.HttpMultipartPost;
import com.weldazo.sdk.qplus.utils.FileUtil;
import com.weldazo.sdk.qplus.utils.Log;
import com.weldazo.sdk.qplus.utils.ThumbnailUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class ImageEditorDialog extends Dialog implements DialogInterface.OnDismissListener {
	public final static int REQUEST_CODE_CAMERA = 0x000000;
	public final static int REQUEST_CODE_FILE = 0x000001;
	/**
	 * Result codes passed as the second argument of activity.onActivityResult: FAILD when loading
	 * or writing fails, SMALL for files under the size limit, BIG after a successful upload.
	 */
	public static final int RESULT_FAILD = 0x0000001;
	public static final int RESULT_SMALL = 0x0000002;
	public static final int RESULT_BIG = 0x0000003;
	public static final String EXTRA_BITMAP_DATA = "extra_bitmap_data";
	public static final String EXTRA_BITMAP_THUMB_PATH = "extra_bitmap_thumb_PATH";
	public static final String WIDTH = "image_width";
	public static final String HEIGHT = "image_height";
	public static final String EXTRA_BITMAP_SRC_PATH = "extra_bitmap_PATH";
	public static final String EXTRA_BITMAP_RES_URL = "extra_bitmap_url";
	/**
	 * Intent extra holding the JPEG quality (0 to 100) used for every compress of the edited
	 * bitmap; onCreate defaults it to 30.
	 */
	public static final String QUALITY = "quality";

	/**
	 * Guards isShow, which is true from show() until onDismiss, so a second show() in that span
	 * opens nothing.
	 */
	private static Object lock = new Object();
	private static boolean isShow = false;

	/**
	 * 需要裁剪的图片地址
	 */
	private Intent intent;

	private ClientChatActivity activity;

	ImageView imageView;

	Button submit;
	int width;
	int height;
	int quality;
	Bitmap editBitmap;
	/**
	 * Bound to the looper of the thread that builds the dialog; posts from doInBackground and the
	 * upload callbacks run there.
	 */
	private Handler handler = new Handler();

	/**
	 * Package-private; callers go through show() so the single-instance flag is set first. The
	 * dialog is its own dismiss listener so cleanup runs on every dismiss.
	 */
	ImageEditorDialog(final ClientChatActivity context, Intent intent) {
		super(context, R.style.qplus_theme);
		activity = context;
		this.intent = intent;
		this.setCanceledOnTouchOutside(false);
		super.setOnDismissListener(this);
	}

	public Intent getIntent() {
		return intent;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The view is cleared before the recycle so it never draws a recycled bitmap.
		imageView.setImageBitmap(null);
		if (editBitmap != null) {
			editBitmap.recycle();
			editBitmap = null;
		}
		System.gc();
		synchronized (lock) {
			isShow = false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_editor);
		imageView = (ImageView) findViewById(R.id.edit_image);
		submit = (Button) findViewById(R.id.submit);
		submit.setText("确定");
		quality = getIntent().getIntExtra(QUALITY, 30);
		submit.setOnClickListener(new View.OnClickListener() {
			/**
			 * true表示已经点击，false表示未点击
			 */
			boolean isPress = false;

			@Override
			public void onClick(View v) {
				// 保存图片 然后获取图片存储的路径 返回给开发者的activity
				if (!isPress) {
					isPress = true;
					new AsyncTask<Void, Void, Void>() {
						ProgressDialog mloading;

						@Override
						protected void onPreExecute() {
							mloading = new ProgressDialog(getContext());
							mloading.setCanceledOnTouchOutside(false);
							mloading.setCancelable(true);
							mloading.setMessage("处理图片，请稍候...");
							mloading.show();
							// Back no longer closes the editor: its onDismiss would recycle editBitmap
							// while doInBackground encodes it. Every path below ends in a dismiss.
							ImageEditorDialog.this.setCancelable(false);
						}

						@Override
						protected Void doInBackground(Void... p) {
							String name = UUID.randomUUID().toString();
							// A random UUID gives each save its own file, with no extension.
							final File imageFile = new File(FileUtil.getPicFolder().getAbsolutePath() + "/" + name);
							if (imageFile.exists()) {
								imageFile.delete();
							}
							try {
								imageFile.createNewFile();
							} catch (IOException e1) {
								e1.printStackTrace();
								sendFaild();
								return null;
							}
							FileOutputStream out = null;
							try {
								out = new FileOutputStream(imageFile);
								editBitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
								out.flush();
							} catch (Exception e) {
								e.printStackTrace();
								sendFaild();
								return null;
							} finally {
								if (out != null)
									try {
										out.close();
										out = null;
									} catch (IOException e) {
										e.printStackTrace();
									}
							}
							Log.d("", "file len is = " + imageFile.length());
							// The limit is 63 * 1024 = 64512 bytes of JPEG on disk. Below it the
							// bitmap is compressed again into memory with the same quality, so the
							// returned bytes match the file; the buffer starts at width * height
							// bytes, e.g. 307200 for 640x480.
							if (imageFile.length() < 63 * 1024) {
								ByteArrayOutputStream stream = new ByteArrayOutputStream(editBitmap.getHeight()
										* editBitmap.getWidth());
								editBitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
								final Intent intent = new Intent();
								long fileLen = imageFile.length();
								Log.d("editor", "file len : " + fileLen + " " + stream.size());
								intent.putExtra(EXTRA_BITMAP_SRC_PATH, imageFile.getAbsolutePath());
								intent.putExtra(EXTRA_BITMAP_DATA, stream.toByteArray());
								mloading.dismiss();
								dismiss();
								// The callback is posted so the activity handles it on the
								// handler's thread; mloading is passed already dismissed.
								handler.post(new Runnable() {
									public void run() {
										activity.onActivityResult(getContext(), RESULT_SMALL, intent, mloading);
									}
								});
								return null;
							}
							try {
								// Only the thumbnail is kept in memory, at quality 40; the upload
								// sends the full-size file.
								Bitmap thumb = ThumbnailUtils.extractThumbnail(editBitmap, 200, 200);
								ByteArrayOutputStream stream = new ByteArrayOutputStream();
								thumb.compress(Bitmap.CompressFormat.JPEG, 40, stream);
								thumb.recycle();

								mloading.dismiss();
								final HttpMultipartPost post = new HttpMultipartPost(getContext(),
										imageFile.getAbsolutePath()) {

									@Override
									public void onSuccess(String resPath) {
										// 上传成功后返回压缩成40%的图片
										byte[] bitmapData = stream.toByteArray();
										// The returned URL is API_URL with the path the server
										// answered appended.
										String resUrl = QPlusLoginInfo.API_URL + resPath;
										Intent intent = new Intent();
										intent.putExtra(EXTRA_BITMAP_RES_URL, resUrl);
										intent.putExtra(EXTRA_BITMAP_SRC_PATH, imageFile.getAbsolutePath());
										intent.putExtra(EXTRA_BITMAP_DATA, bitmapData);
										mloading.dismiss();
										ImageEditorDialog.this.dismiss();
										handler.post(new Runnable() {
											public void run() {
												activity.onActivityResult(ImageEditorDialog.this.getContext(), RESULT_BIG, intent, mloading);
											}
										});
									}

									@Override
									public void onCancelUp() {
										ImageEditorDialog.this.dismiss();
									}

									@Override
									public void onFailed() {
										mloading.dismiss();
										ImageEditorDialog.this.dismiss();
										handler.post(new Runnable() {
											public void run() {
												Toast.makeText(ImageEditorDialog.this.getContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
											}
										});

									}
								};
								// The upload is started from the handler's thread rather than from
								// this worker thread.
								handler.post(new Runnable() {
									public void run() {
										post.execute();
									}
								});

								return null;
							} catch (Exception e) {
								mloading.cancel();
								mloading.dismiss();
								e.printStackTrace();
								Log.e("", "update pic error");
								sendFaild();
								return null;
							} finally {
								if (out != null)
									try {
										out.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
							}
						}
					}.execute();
				}
			}
		});
		// The URI's file is tried first, then a bitmap under the "data" extra; if neither gives an
		// image, failure is reported.
		Intent intent = getIntent();
		Uri uri = intent.getData();
		File file = getFile(uri);
		if (file != null) {
			editBitmap = getBitmap(file);
			if (editBitmap != null) {
				imageView.setImageBitmap(editBitmap);
				return;
			}
		}
		Bundle extra = intent.getExtras();
		editBitmap = getBitmap(extra);
		if (editBitmap != null) {
			imageView.setImageBitmap(editBitmap);
			return;
		}
		sendFaild();
		return;
	}

	/**
	 * Reports failure with the original request intent; the dismiss also releases the
	 * single-instance guard. It is posted, as a dismiss from onCreate, before show() ends, is
	 * ignored.
	 */
	private void sendFaild() {
		handler.post(new Runnable() {
			public void run() {
				dismiss();
				activity.onActivityResult(getContext(), RESULT_FAILD, intent, null);
			}
		});
	}

	protected Dialog builderwait() {
		return null;
	}

	/**
	 * A file URI gives its path directly, a content URI is looked up in MediaStore, and any other
	 * scheme or a null URI gives null.
	 */
	private File getFile(Uri uri) {
		File filePath = null;
		if (uri != null) {
			String scheme = uri.getScheme();
			if (ContentResolver.SCHEME_FILE.equals(scheme)) {
				filePath = new File(uri.getPath());
			} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
				String[] proj = { MediaStore.Images.Media.DATA };
				// Resolves a content URI to a filesystem path through the MediaStore DATA column;
				// only the first row is read. A provider with no such column or path (e.g. a
				// document picker's) gives no file, so the extras are tried next.
				Cursor actualimagecursor = activity.managedQuery(uri, proj, null, null, null);
				int actual_image_column_index = actualimagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (actual_image_column_index >= 0 && actualimagecursor.moveToFirst()) {
					String img_path = actualimagecursor.getString(actual_image_column_index);
					if (img_path != null)
						filePath = new File(img_path);
				}
			}
		}
		return filePath;
	}

	private Bitmap getBitmap(Bundle extras) {
		if (extras != null) {
			Object bitmapObj = extras.get("data");
			// Only a Bitmap stored under the key "data" is accepted; any other value gives null.
			if (bitmapObj != null && bitmapObj instanceof Bitmap) {
				return (Bitmap) bitmapObj;
			}
		}
		return null;
	}

	/**
	 * Decodes in two passes: bounds only, then with a power-of-two sample size, and finally scales
	 * to the display. Example: a 4000x3000 file on a 1080x1920 screen fails both tests at scale 1.
	 * At scale 2 the height, 1500, fits, so it decodes at 2000x1500. That is wider than 1080, so
	 * it is scaled to 1080x810. A file that can't be decoded reports bounds of -1, so the loop
	 * stops at 1 and the second decode returns null.
	 */
	public Bitmap getBitmap(File file) {
		Bitmap bitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		float w = opts.outWidth;
		float h = opts.outHeight;
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		float screenWidth = display.getWidth();
		float screenHeight = display.getHeight();
		int scale = 1;
		while (true) {
			// The loop stops once either dimension fits, so the other may still be larger than the
			// screen; the steps below handle that.
			if (w / scale <= screenWidth || h / scale <= screenHeight) {
				break;
			}
			scale *= 2;
			Log.d("", "调整大小4");
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = scale;
		opts.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		if (bitmap == null)
			return null;
		// Width is checked first, and only one dimension is fitted to the metrics; the other
		// follows the aspect ratio. If the width fits but the height doesn't, the height decides
		// instead.
		if (bitmap.getWidth() > metrics.widthPixels) {
			float sw = metrics.widthPixels;
			double sh = (1.0 * sw * bitmap.getHeight() / bitmap.getWidth());
			bitmap = Bitmap.createScaledBitmap(bitmap, (int) sw, (int) sh, true);
		} else if (bitmap.getHeight() > metrics.heightPixels) {
			float sh = metrics.heightPixels;
			double sw = (1.0 * sh * bitmap.getWidth() / bitmap.getHeight());
			bitmap = Bitmap.createScaledBitmap(bitmap, (int) sw, (int) sh, true);
		}
		return bitmap;
	}

	/**
	 * Check and set happen under the lock together, so repeated or concurrent calls create at most
	 * one dialog until onDismiss clears the flag.
	 */
	public static void show(ClientChatActivity context, Intent intent) {
		synchronized (lock) {
			if (isShow)
				return;
			isShow = true;
		}
		new ImageEditorDialog(context, intent).show();
	}
}
