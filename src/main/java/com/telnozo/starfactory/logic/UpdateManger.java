/*
 * Checks the server for a newer app version and drives the download and install of the new
 * package. When the network is up, startCheckUpdate first refreshes and stores the gift list, then
 * requests the version info. A code-200 reply goes to checkVersion, which compares versions and
 * shows an update dialog. Confirming starts a download through AppUpdate, shows a progress dialog
 * that cannot be cancelled, and starts a 500 ms timer. The timer polls the DownloadManager row for
 * AppUpdate.downId, which the broadcast receiver also does on each intent. The poll updates
 * progress, installs and closes activities on success, and removes the download on failure.
 */
package com.telnozo.starfactory.logic;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.application.AppApplication;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.show.logic.ShowDataUtilsVolley;
import com.telnozo.starfactory.upgrade.AppUpdate;
import com.telnozo.starfactory.upgrade.UpgradeUtils;
import com.telnozo.starfactory.upgrade.VersionBean;
import com.telnozo.starfactory.utils.AppUtil;
import com.telnozo.starfactory.utils.DialogUtils;
import com.telnozo.starfactory.v1.dialog.TipDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateManger {
    private static final String TAG = UpdateManger.class.getSimpleName();
    public Activity mContext;
    /**
     * When true, an "already up to date" or error reply is reported with a toast; when false, the
     * check stays silent.
     */
    private boolean needNotice;
    /**
     * Set when the download is confirmed; the success branch of the poll uses it to find the
     * downloaded file.
     */
    private String apkName = "";
    Timer timer;
    /**
     * Stays null until a download starts, so the poll checks for null before updating it.
     */
    private ProgressDialog _pd;
    // 接受下载完成后的intent
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            queryDownloadStatus();

        }

    };
    
    public UpdateManger(Activity context) {
        mContext = context;
    }

    public void startCheckUpdate(boolean needNotice) {
        this.needNotice = needNotice;
        if (AppUtil.isNetworkAvaiable(mContext)) {
            loadGiftList();
            versionUpdateAsync();
        }
    }

    private void checkVersion(final VersionBean.Bean bean) {
        // Compares the server's version with the installed version name.
        if (AppUtil.isNewer(bean.verson, AppApplication.APP_VERSION_NAME)) {
            String cancelMsg = mContext.getString(R.string.st_cancel);
            // For a forced update (force == 1), the left button becomes "exit".
            if (bean.force == 1) {
                cancelMsg = mContext.getString(R.string.st_exit);
            }
            // The dialog is shown only while the activity is still alive.
            if (mContext != null && !mContext.isFinishing()) {
                DialogUtils.showUpdateDialog(mContext, 
            			mContext.getString(R.string.update_notice_title), 
                		bean.description, 
                		cancelMsg, 
                		mContext.getString(R.string.confirm), 
                		new TipDialog.OnDialogBtnClickListener() {

					@Override
					public void onLeftBtnClicked(TipDialog dialog) {
						if(bean.force == 1){
							// Ends the process, so a forced update cannot be skipped.
							System.exit(0);
						}						
					}

					@Override
					public void onRightBtnClicked(TipDialog dialog) {
						AppUpdate appUpdate = new AppUpdate(mContext);
						try {
							// The name is built from the installed version name, and the same name
							// finds the file when the download succeeds.
							apkName = "chuangxinggongchang_v" + AppApplication.APP_VERSION_NAME + ".apk";
							String apkPath = Environment
									.getExternalStorageDirectory().toString()
									+ "/Download/" + apkName;
							// Deletes any leftover file with the same name, so the path holds only
							// the new download.
							if (new File(apkPath).exists()) {
								new File(apkPath).delete();
							}
							appUpdate.downApk(bean.downloadUrl, apkName, mContext.getString(R.string.st_hmm_text36_3));
							showDownloadProgress();
							// Stops a poller from an earlier confirmation, so only one timer polls
							// at a time.
							if (timer != null) {
								timer.cancel();
								timer = null;
							}
							timer = new Timer();
							// First poll after 1 ms, then every 500 ms on the Timer's background
							// thread.
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									queryDownloadStatus();
								}
							}, 1, 500);
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}						
					}
				});
            }
        } else if (needNotice) {
            Toast.makeText(mContext, mContext.getString(R.string.st_hmm_text36_5), Toast.LENGTH_SHORT).show();
        }
    }

	
    protected void showDownloadProgress() {
		_pd = new ProgressDialog(mContext);
		_pd.setMessage(mContext.getString(R.string.st_hmm_text36_2));
		_pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		_pd.setProgressNumberFormat(null);
		_pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		_pd.setCanceledOnTouchOutside(false);
		_pd.setCancelable(false);
		_pd.show();
	}
    
    /** 查询下载进度*/
    private void queryDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(AppUpdate.downId);
        DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor c = downloadManager.query(query);
        // If no row matches the id, nothing is updated.
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
            // Paused and pending have no break, so they fall through to the running branch and all
            // three update the bar.
            case DownloadManager.STATUS_PAUSED:
                Log.v("down", "STATUS_PAUSED");
            case DownloadManager.STATUS_PENDING:
                Log.v("down", "STATUS_PENDING");
            case DownloadManager.STATUS_RUNNING:
                Log.v("down", "STATUS_RUNNING");
                long toalSize = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                long currentSize = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                // Example: 3,000,000 of 12,000,000 bytes gives 25; an unknown or zero total gives
                // 0.
                int tp = toalSize > 0 ? (int) (currentSize * 100 / toalSize) : 0;
                Log.d(TAG, "tp:" + tp);
                if(_pd!=null){
                    _pd.setProgress(tp);
                }
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                if(_pd!=null){
                    _pd.setProgress(100);
                }
                String apkPath = Environment.getExternalStorageDirectory().toString() + "/Download/" + apkName;
                // Launches the installer, then stops polling and pops every tracked activity.
                AppUpdate.setupApk(mContext, new File(apkPath));
                cancelTimeTask();
                AppActivityManager.getInstance().popAllActivity();
                break;
            case DownloadManager.STATUS_FAILED:
                Log.v("down", "STATUS_FAILED");
                cancelTimeTask();
                // The timer is cancelled first, so no later poll sees the removed row.
                downloadManager.remove(AppUpdate.downId);
                if(_pd!=null){
                    _pd.dismiss();
                }
                break;
            }
        }
        c.close();
    }
    
	public void cancelTimeTask(){
		if(timer != null){
			// Stops future runs but keeps the reference; checkVersion cancels it again before it
			// creates a new timer.
			timer.cancel();
		}
	}

	
	private void versionUpdateAsync(){
	    UpgradeUtils.getVersionBean(mContext, new VolleyRequest.IVolleyResListener<VersionBean>() {

            @Override
            public void onSuccess(VersionBean result) {

                // A null reply or a code other than 200 shows the network error, but only when
                // needNotice is set.
                if (result != null 
                        &&result.code == 200) {

                    checkVersion(result.data);

                } else if (needNotice) {
                    Toast.makeText(mContext, mContext.getString(R.string.st_network_error), Toast.LENGTH_SHORT).show();
                }
            }

            // Request errors are ignored, even when needNotice is set.
            @Override
            public void onError() {
                
            }
        });       
	}
	
    /**
     * Same reply handling as versionUpdateAsync, but it fetches with a blocking call on an
     * AsyncTask worker thread.
     */
    class VersionUpdateAsync extends AsyncTask<Void, Void, VersionBean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected VersionBean doInBackground(Void... params) {
            return UpgradeUtils.getVersionBean();
        }

        @Override
        protected void onPostExecute(VersionBean result) {
            super.onPostExecute(result);

            if (result != null 
                    &&result.code == 200) {

                checkVersion(result.data);

            } else if (needNotice) {
                Toast.makeText(mContext, mContext.getString(R.string.st_network_error), Toast.LENGTH_SHORT).show();
            }
        }

    }
	
	/** 获取并保存礼物列表 **/
    public void loadGiftList() {
        ShowDataUtilsVolley.getGoftListBySource(mContext, new VolleyRequest.IVolleyResListener() {
            
            @Override
            public void onSuccess(Object response) {
                // The reply is cast to String; an empty reply or an error keeps the gift list
                // already stored.
                String result = (String) response;
                if (!TextUtils.isEmpty(result)) {
                    InitParam.getInstance().saveGiftParams(result);
                }    
            }
            
            @Override
            public void onError() {
                
            }
        });
	}
	
}
