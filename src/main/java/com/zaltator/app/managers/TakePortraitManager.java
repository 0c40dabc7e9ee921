/*
 * Lets the user pick a portrait from the camera or the photo library, crops it square, saves it
 * and hands it to a callback. The action sheet starts either the camera, which writes portrait.jpg
 * under the external root path, or a library picker. The host fragment must forward
 * onActivityResult, which sends either image to the system crop activity. The crop writes
 * temp.jpg, whose Uri is kept in tempPhotoUri; that file is decoded, saved under the portrait name
 * and passed to OnPickPortraitCallback. destroy drops the fragment and the callback.
 */
package com.zaltator.app.managers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import app.ralnovan.assistant.actionsheet.ActionHandler;
import app.ralnovan.assistant.actionsheet.ActionSheet;
import app.ralnovan.assistant.actionsheet.AlertAction;

import com.zaltator.app.utils.FileUtil;
import com.zaltator.app.utils.UriUtils;
import com.zaltator.protocol.models.UserDefaults;
import com.zaltator.wristbandhrpro.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class TakePortraitManager {

  /**
   * Tags tell the shared action handler which sheet entry was tapped; they are separate from the
   * request codes below.
   */
  private static final int ACTION_TAKE_PICTURES = 0x9001;
  private static final int ACTION_TAKE_ALBUM    = 0x9002;
  private static final int ACTION_CANCEL        = 0x9003;

	/**
	 * These codes come back through the host fragment's onActivityResult and select the next step
	 * of the flow.
	 */
	private static final int REQUESTCODE_TAKE     = 0;
	private static final int REQUESTCODE_PICK     = 1;
	private static final int REQUESTCODE_CUTTING  = 2;

	private static final String TAG               = "TakePortraitManager";
	private static final String IMAGE_FILE_NAME   = "portrait.jpg";   // portrait file name
	private static final String TEMP_IMAGE_FILE_NAME = "temp.jpg";    // temporary cropped portrait file name

	private ActionSheet mActionSheetDialog;

	private OnPickPortraitCallback mPickPortraitCallback;

	private Uri tempPhotoUri;

	private Fragment mFragment;

	public TakePortraitManager(Fragment fragment, OnPickPortraitCallback callback) {
		mFragment = fragment;
		mPickPortraitCallback = callback;
	}

	public void destroy() {
		mFragment = null;
		mPickPortraitCallback = null;
	}

	private String getRootPath() {
		String path = UserDefaults.getExternalRootPath(mFragment.requireContext());
		new File(path).mkdirs(); // the camera and the crop write into it
		return path;
	}

	/**
	 * Creates the crop target if it is absent, reusing an existing file, and records its Uri in
	 * tempPhotoUri. If creation throws, the previous Uri, or null, is returned instead.
	 */
	private Uri getTempUri() {
	  if(mFragment == null)
	    return null;
	  File outputFile = new File(getRootPath(), TEMP_IMAGE_FILE_NAME);
    try {
      outputFile.createNewFile();
      tempPhotoUri = Uri.fromFile(outputFile);
    } catch (IOException e) {
      e.printStackTrace();
    }
    return tempPhotoUri;
  }

	private File getOutPutFile() {
		File outPutFile = new File(getRootPath(), IMAGE_FILE_NAME);
		return outPutFile;
	}

	//region Actions
	public void showActionSheet() {
	  // The sheet is built on the first call and reused on later ones.
	  if(mActionSheetDialog == null) {
      mActionSheetDialog = new ActionSheet(getActivity());
      AlertAction action = new AlertAction(0, getString(R.string.selectPic_btn_TakeFromCamara), mActionHandler);
      action.setTag(ACTION_TAKE_PICTURES);
      mActionSheetDialog.addAlertAction(action);

      action = new AlertAction(0, getString(R.string.selectPic_btn_TakeFromAlbum), mActionHandler);
      action.setTag(ACTION_TAKE_ALBUM);
      mActionSheetDialog.addAlertAction(action);

      // The cancel entry matches no case in the handler, so tapping it starts nothing.
      action = new AlertAction(1, getString(R.string.all_Cancel), mActionHandler);
      action.setTag(ACTION_CANCEL);
      mActionSheetDialog.addAlertAction(action);
    }
		mActionSheetDialog.show(false);
	}
	//endregion

	private Activity getActivity() {
	  return mFragment.getActivity();
  }

  private String getString(int resId) {
	  return mFragment.getString(resId);
  }

	private ActionHandler mActionHandler = new ActionHandler() {
		@Override
		public void onActionClicked(@NonNull ActionSheet dialog, @NonNull AlertAction action) {
			switch (action.getTag()) {
				case ACTION_TAKE_PICTURES: {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
          File outPutFile = getOutPutFile();
					// The camera is told to write into portrait.jpg, and the take result reads the
					// image back from that file.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.fromFile(getActivity(), outPutFile));
					intent.putExtra("return-data", false);
					mFragment.startActivityForResult(intent, REQUESTCODE_TAKE);
					break;
				}
				case ACTION_TAKE_ALBUM: {
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					mFragment.startActivityForResult(intent, REQUESTCODE_PICK);
					break;
				}
			}
		}
	};

  // region Handler Result
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelling any step ends the flow; nothing is cropped or reported.
		if(resultCode == Activity.RESULT_CANCELED)
			return;

		switch (requestCode) {
			case REQUESTCODE_TAKE: {
				File outPutFile = getOutPutFile();
        // The image comes from the file written by the camera, not from data; UriUtils turns that
        // file into the Uri given to the crop.
        Uri contentUri = UriUtils.imageContentUri(mFragment.getActivity(), outPutFile);
				//启动裁剪
        startPhotoZoom(contentUri);
				break;
			}
			case REQUESTCODE_PICK: {
				try {
					//启动裁剪
					startPhotoZoom(data.getData());
				} catch (NullPointerException e) {
					// A pick result without data reaches here as a NullPointerException, which is
					// only printed, so no crop starts.
					e.printStackTrace();
				}
				break;
			}
			case REQUESTCODE_CUTTING: {
			  // cutting the portrait image and setting it.
        if(tempPhotoUri != null) {
          // tempPhotoUri is set only by getTempUri when a crop starts, so a crop result without it
          // is ignored.
          setPicWithUri(tempPhotoUri);
        }
			  break;
			}
		}
	}
	// endregion

	//region Cutting
	public void startPhotoZoom(Uri uri) {
	  // 300dp in pixels
		int outputSize = (int) (mFragment.getResources().getDisplayMetrics().density * 300);

		// With the 300dp size above, density 2.0 requests 600 by 600 pixels and density 2.625
		// requests 787 by 787, because the cast truncates.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(uri, "image/*");

		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputSize);
		intent.putExtra("outputY", outputSize);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true);
		// The crop writes its result to temp.jpg instead of returning it, and the
		// REQUESTCODE_CUTTING branch reads it back through tempPhotoUri.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
		intent.putExtra("return-data", false);

		// result is handled in onActivityResult when cropping finishes
		mFragment.startActivityForResult(intent, REQUESTCODE_CUTTING);
	}

	/**
	 * 裁剪头像的绘图
	 */
	private void setPicWithUri(Uri uri) {
		Bitmap bitmap = null;
		InputStream inputStream = null;
		// If the stream cannot be opened, the exception is printed and bitmap stays null, so
		// nothing is saved or reported.
		try {
			inputStream = mFragment.getActivity().getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(inputStream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (bitmap != null) {
			Drawable drawable = new BitmapDrawable(null, bitmap);
			// The cropped bitmap is saved through FileUtil under the portrait file name, and the
			// callback receives the returned path along with the drawable.
			String path = FileUtil.saveFile(mFragment.getActivity(), IMAGE_FILE_NAME, bitmap);

			// set imageView
			if(mPickPortraitCallback != null)
				mPickPortraitCallback.onPickPortraitCallback(drawable, path);
		}
	}
	//endregion

	public interface OnPickPortraitCallback {
		void onPickPortraitCallback(Drawable drawable, String path);
	}
}
