/*
 * Displays the nickname and avatar passed as Intent extras and lets the user replace the avatar.
 * Tapping the portrait checks camera and storage permissions and asks for them when missing. It
 * then offers a camera or album choice through PhotoPicker, which answers through onImagePicked
 * and needs onActivityResult forwarded to it. uploadAvatar wraps UploadManager's listener
 * callbacks in a Completable and shows a loading dialog while the signed upload runs. On success
 * it reloads the portrait from the local file.
 */
package com.fendabex.android.invest.ui.mine.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.net.RequestSigner;
import com.fendabex.android.invest.config.AppConstants;
import com.fendabex.android.invest.ui.common.util.ImageLoader;
import com.fendabex.android.invest.util.AutoDisposeUtils;
import com.fendabex.android.invest.util.PhotoPicker;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;
import com.fendabex.android.invest.util.UploadManager;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.dialog.LoadingDialogAir;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PersonInfoActivity extends BaseActivity implements PhotoPicker.PhotoPickCallback {
	/**
	 * Created in onPostCreate with this activity as its callback, then used by the pick dialog and
	 * by onActivityResult.
	 */
	PhotoPicker photoPicker;
	private SimpleDraweeView portrait;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_person_info;
	}

	@Override
	protected void onPostCreate(@Nullable Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		showBackNavigation();
		setCenterTitle("个人资料");

		TextView nickName = (TextView) findViewById(R.id.nickname_tv);
		String newNickname = getIntent().getStringExtra("userName");
		String userAvatar = getIntent().getStringExtra("userAvatar");
		nickName.setText(newNickname);
		portrait = (SimpleDraweeView) findViewById(R.id.portrait);
		// An empty avatar URL keeps whatever image the layout defines.
		if (!StringUtils.isEmpty((CharSequence) userAvatar)) {
			ImageLoader.load(portrait, userAvatar);
		}

		photoPicker = new PhotoPicker(this, this, true);
		findViewById(R.id.portrait_layout).setOnClickListener(v -> checkPermissionAndPick());

	}

	private void showPickDialog() {
		new AlertDialog.Builder(this)
				.setTitle("选择图像")
				.setItems(new String[]{"拍照", "从相册选择"}, (dialog, which) -> {
					// Item 0 is the camera; any other index, here only 1, opens the album.
					if (which == 0) photoPicker.takePhoto();
					else photoPicker.pickFromAlbum();
				})
				.show();
	}

	private void checkPermissionAndPick() {
		// Runtime permissions exist only from API 23, so older versions go straight to the dialog.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			boolean noPermission = (ActivityCompat.checkSelfPermission(this,
					Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) ||
					(ActivityCompat.checkSelfPermission(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager
							.PERMISSION_GRANTED) || (ActivityCompat.checkSelfPermission
					(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager
					.PERMISSION_GRANTED);
			// If any one of the three is missing, all three are requested together, and
			// RxPermissions emits true only when every one is granted.
			if (noPermission) {
				new RxPermissions(this)
						.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
								Manifest.permission.READ_EXTERNAL_STORAGE)
						.as(AutoDisposeUtils.autoDisposable(PersonInfoActivity.this))
						.subscribe(granted -> {
							if (granted) showPickDialog();
							else ToastUtils.showErrorTip(PersonInfoActivity.this,
									"请在【设置】中授权青禾金融访问摄像头权限");

						});
			} else {
				showPickDialog();
			}
		} else {
			showPickDialog();
		}

	}

	@Override
	public void onImagePicked(File file, Uri uri) {
		// The upload and the later portrait reload both use the File, so a null File is rejected
		// even if a Uri is present.
		if (file != null) uploadAvatar(file);
		else ToastUtils.showShort("无效的图片");
	}

	private void uploadAvatar(File file) {
		// A missing file is rejected before the loading dialog appears or any request is made.
		if (!file.exists()) {
			ToastUtils.showShort("图片错误，请重新选择");
			return;
		}

		final LoadingDialogAir loadingDialog = new LoadingDialogAir();

		Completable.create(new CompletableOnSubscribe() {
			@Override
			public void subscribe(final CompletableEmitter observableEmitter) throws Exception {
				UploadManager uploadManager = UploadManager.getInstance();
				// Disposing the Completable detaches the listener, so the shared UploadManager
				// instance no longer calls into an emitter that is gone.
				observableEmitter.setCancellable(() -> uploadManager.setOnUploadProcessListener(null));
				uploadManager.setOnUploadProcessListener(new UploadManager
						.UploadListener() {
					@Override
					public void onUploadDone(int requestCode, String fileUrl) {
						// Only a 2xx status completes: 201 completes, while 404 fails with "upload
						// failed: 404" and ends in onError below.
						if (requestCode >= 200 && requestCode < 300) observableEmitter.onComplete();
						else observableEmitter.onError(new IOException("upload failed: " + requestCode));
					}

					@Override
					public void onUploadProcess(int responseCode) {
					}

					@Override
					public void initUpload(int responseCode) {
					}
				});

				//设置包含的键值对
				Map<String, String> params = new HashMap<>();
				params.put("timeStamp", AppConstants.TIMESTAMP_FORMAT.format(System.currentTimeMillis
						()));
				// The signature covers the timestamp alone; it is then added under "Signature" and
				// is not part of the signed map. The file is sent under the field name "file".
				String signature = RequestSigner.sign(params);
				String requestURL = AppConstants.apiBaseUrl + "/api/customer/changephotourl";
				params.put("Signature", signature);
				uploadManager.uploadFile(file, "file", requestURL, params);
			}
		}).doOnSubscribe(new Consumer() {
			@Override
			public void accept(Object o) throws Exception {
				// Opens the loading dialog when the upload is subscribed, before UploadManager
				// starts; the Disposable itself is not kept.
				showLoadingDialog((Disposable) o);
			}

			public void showLoadingDialog(Disposable disposable) throws Exception {
				loadingDialog.showLoading(getSupportFragmentManager());
			}
		}).subscribeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new CompletableObserver() {
					@Override
					public void onSubscribe(Disposable disposable) {
					}

					@Override
					public void onComplete() {
						loadingDialog.dismiss();
						// The portrait shows the local file just uploaded rather than a URL from
						// the server.
						ImageLoader.load(portrait, Uri.fromFile(file), false, true);
						ToastUtils.showShort("上传成功");
					}

					@Override
					public void onError(Throwable e) {
						loadingDialog.dismiss();
						ToastUtils.showShort("上传失败，请重试");
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera and album results reach PhotoPicker through this call, and it reports back
		// through onImagePicked.
		photoPicker.onActivityResult(requestCode, resultCode, data);
	}
}
