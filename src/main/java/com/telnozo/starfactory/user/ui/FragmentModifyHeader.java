/*
 * Replaces the user's profile photo through a chain of activity round trips. The two option rows
 * start either the gallery picker or the camera, writing to a timestamped file. onActivityResult
 * routes each request code: a shot or a picked image goes to cropImage, which asks
 * FileUtils.cropImage for a 300 by 300 crop saved to a fixed head.png path, and a finished crop
 * starts preparedUpload. The upload callback switches to the UI thread and passes the returned URL
 * to requestModifyTask, which updates UserManager and reloads the avatar. mTmpFilePath and
 * iconPath carry file paths between these round trips, while progressHUD is shown at upload start
 * and dismissed by whichever callback ends the chain.
 */
package com.telnozo.starfactory.user.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.aliyun.AliUploadListener;
import com.telnozo.starfactory.aliyun.AliUploadLogic;
import com.telnozo.starfactory.base.FragmentBase;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.user.model.UserInfo;
import com.telnozo.starfactory.user.model.UserModel;
import com.telnozo.starfactory.utils.AppUtil;
import com.telnozo.starfactory.utils.FileUtils;
import com.telnozo.starfactory.utils.Options;
import com.telnozo.starfactory.view.ProgressHUD;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.UUID;

public class FragmentModifyHeader extends FragmentBase implements View.OnClickListener {

	private static final String TAG = FragmentModifyHeader.class.getSimpleName();

	/**
	 * These three request codes only need to be distinct from each other so onActivityResult can
	 * tell the results apart.
	 */
	public static final int REQUESTCODE_PAI_IMAGE = 1514;
	private static final int USER_REQUEST_CODE_CROP_IMAGE = 1515;
	private static final int USER_REQUEST_CODE_PICK_IMAGE = 1513;

	private View v;
	private ImageView iv_userprofile;

	/**
	 * mTmpFilePath is set by getPicFromCamera and read when the camera result arrives. iconPath is
	 * set by cropImage and must be non-null before an upload starts.
	 */
	private String mTmpFilePath;
	private String iconPath;

	private UserInfo userInfo;
	private ProgressHUD progressHUD;

	public static FragmentModifyHeader newInstance(UserInfo userInfo) {
		FragmentModifyHeader fragment = new FragmentModifyHeader();
		fragment.userInfo = userInfo;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		// The view is inflated once and reused, then detached from any previous parent before
		// being returned.
		if (v == null) {
			v = inflater.inflate(R.layout.layout_user_modify_header, container, false);
			initTitle(v);
			initViews(v);
		}
		ViewGroup p = (ViewGroup) v.getParent();
		if (p != null) {
			p.removeView(v);
		}
		return v;
	}

	private void initTitle(View v) {
		
	}

	private void initViews(View v) {
		LinearLayout ll_from_photo = (LinearLayout) v.findViewById(R.id.ll_from_photo);
		ll_from_photo.setOnClickListener(this);

		LinearLayout ll_from_camera = (LinearLayout) v.findViewById(R.id.ll_from_camera);
		ll_from_camera.setOnClickListener(this);

		iv_userprofile = (ImageView) v.findViewById(R.id.iv_userprofile);
		iv_userprofile.setOnClickListener(this);

		// Requires userInfo to be non-null, since its photo field is read here without a check.
		ImageLoader.getInstance().displayImage(AppUtil.getDecoderString(userInfo.photo), iv_userprofile, Options.getChartHeaderOptions());
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume()");
	}

	/**
	 * 修改用户信息
	 */
	private void requestModifyTask(String... params) {
		// params[0] is the uploaded image URL. userInfo.id is dereferenced directly, so userInfo
		// must be set.
		UserUtilVolley.modifyUserInfo(userInfo.id, params[0], mContext, new VolleyRequest.IVolleyResListener<UserModel>() {
			
			@Override
			public void onSuccess(UserModel result) {
				// 关闭进度条
				if (progressHUD != null) {
					progressHUD.dismiss();
				}
				// Success needs a model, a user and retcode 0. The avatar is then reloaded from
				// the photo the server returned, not from the local file.
				if (result != null && result.result != null && result.retcode == 0) {
					UserManager.getInstance().updateUserInfo(result.result);
					ImageLoader.getInstance().displayImage(AppUtil.getDecoderString(result.result.photo), iv_userprofile, Options.getChartHeaderOptions());
					Toast.makeText(mContext, mContext.getString(R.string.st_hmm_text3015), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, mContext.getString(R.string.st_hmm_text3016), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError() {
				// Errors only close the HUD, with no toast.
				if (progressHUD != null) {
					progressHUD.dismiss();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_userprofile:
			// The profile image opens the header viewer only when UserManager holds a user. It
			// uses that cached user's photo rather than userInfo.
			if (UserManager.getInstance().getUserInfo() != null) {
				JumpMethod.jumpToUserHeader(getActivity(), UserManager.getInstance().getUserInfo().photo, v);
			}
			break;
		case R.id.ll_from_photo:
			getImageFromAlbum();
			break;
		case R.id.ll_from_camera:
			getPicFromCamera();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK, so a cancelled or failed picker, camera or crop stops the
		// chain here.
		if (resultCode != -1) {
			return;
		}
		if (REQUESTCODE_PAI_IMAGE == requestCode) {
			Log.d(TAG, "" + mTmpFilePath);
			// The camera wrote to the file given as EXTRA_OUTPUT, so its path comes from
			// mTmpFilePath rather than from data.
			Uri imageUri = Uri.fromFile(new File(mTmpFilePath));
			cropImage(imageUri);
		} else if (USER_REQUEST_CODE_CROP_IMAGE == requestCode) {
			// iconPath is assigned in cropImage before the crop activity starts, so a crop result
			// normally finds it set.
			if (iconPath != null) {
				// 这里做网络请求上传图片
				preparedUpload();
			}
		} else if (USER_REQUEST_CODE_PICK_IMAGE == requestCode) {
			// 调用系统裁剪
			Uri uri = data.getData();
			// The gallery picker returns the chosen image as the data Uri of the result intent.
			cropImage(uri);
		}
	}

	public void cropImage(Uri uri) {
		// The crop output path is fixed, so each crop overwrites the same head.png. Passing this
		// fragment makes the crop result come back to onActivityResult under
		// USER_REQUEST_CODE_CROP_IMAGE.
		iconPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LiZhiMi/imgpai" + "/head.png";
		FileUtils.cropImage(uri, 300, 300, USER_REQUEST_CODE_CROP_IMAGE, this, iconPath);
	}

	/**
	 * 获取相册图片
	 */
	protected void getImageFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, USER_REQUEST_CODE_PICK_IMAGE);
	}

	/**
	 * 获取摄像头照片
	 */
	public void getPicFromCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The file name is a timestamp in yyyyMMdd_HHmmss form under the imgpai folder of external
		// storage.
		mTmpFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "LiZhiMi/imgpai" + "/"
				+ DateFormat.format("yyyyMMdd_HHmmss", System.currentTimeMillis()) + ".jpg";
		// A missing folder is created. An existing one is emptied through
		// FileUtils.deleteAllFilesNoDir before the new shot is taken.
		if (!new File(mTmpFilePath).getParentFile().exists()) {
			new File(mTmpFilePath).getParentFile().mkdirs();
		} else {
			FileUtils.deleteAllFilesNoDir(new File(mTmpFilePath).getParentFile());
		}
		// With EXTRA_OUTPUT the camera saves the image to this file, so onActivityResult reads the
		// path rather than the returned intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile((new File(mTmpFilePath))));
		startActivityForResult(intent, REQUESTCODE_PAI_IMAGE);
	}

	private void preparedUpload() {
		// 加载进度条
		progressHUD = ProgressHUD.show(getActivity(), "", true, true, null);
		// A random UUID gives each upload its own key under the user's id, in the form
		// id/image/uuid.png.
		String objectKey = userInfo.id + "/image/" + UUID.randomUUID().toString() + ".png";
		AliUploadLogic aliUploadLogic = new AliUploadLogic(getActivity(), objectKey, iconPath, new AliUploadListener() {
			@Override
			public void onUploadSuccess(final String url) {
				// If the fragment has been detached, getActivity is null and the profile update is
				// skipped. Otherwise requestModifyTask runs on the UI thread because it updates
				// views and the HUD.
				Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					public void run() {
						requestModifyTask(url);
					}
				});
			}

			@Override
			public void onUploadFailed(String failedMessage) {
				// A failed upload closes the HUD and shows the same failure toast as a rejected
				// profile update.
				if (progressHUD != null) {
					progressHUD.dismiss();
				}
				Toast.makeText(mContext, getString(R.string.st_hmm_text3016), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onProgress(long currentSize, long totalSize) {

			}
		});
		aliUploadLogic.startUpload();
	}

	

}
