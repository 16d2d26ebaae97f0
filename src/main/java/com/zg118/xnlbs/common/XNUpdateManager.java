/*
 * Runs the update in steps tied together by mHandler on the main looper. checkUpdate asks the
 * server and posts the result. The notice dialog's accept button opens the download dialog and
 * starts a worker thread, which reports progress, completion or failure back through handler
 * messages. The worker and the cancel button share only mCancelUpdate, which is volatile so the
 * worker sees the change. setUpdateVision must be called before checkUpdate, because every path
 * calls back into mVision.
 */
package com.zg118.xnlbs.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.zg118.dytechtracking.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks the server for a newer version, offers it, downloads it with a progress dialog and
 * hands the file to the package installer. checkUpdate does network work: call it off the main
 * thread; the dialogs and the UpdateVision callbacks run on the main thread.
 */
public class XNUpdateManager
{
	public interface UpdateVision
	{
		// The user accepted the update; the download starts.
		void update();
		// The user put the update off or cancelled the download.
		void cancelUpdate();
		// The server has no newer version.
		void noNewVisible();
		// The check is over (after one of the others).
		void checkCompeleted();
	}
	
	/**
	 * Message codes sent from the download thread to mHandler. arg1 of DOWN_UPDATE carries the
	 * percentage.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAILED = 3;
	
	private Context mContext;
	private UpdateVision mVision;
	private String mDownloadAddr;
	private File mApkFile;
	private Dialog mDownloadDialog;
	private ProgressBar mProgress;
	private volatile boolean mCancelUpdate = false;
	
	/**
	 * Bound to the main looper, so its messages reach the dialogs on the UI thread whatever thread
	 * sends them.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case DOWN_UPDATE:
					mProgress.setProgress(msg.arg1);
					break;
				case DOWN_OVER:
					mDownloadDialog.dismiss();
					installApk();
					break;
				case DOWN_FAILED:
					mDownloadDialog.dismiss();
					break;
			}
		}
	};
	
	public XNUpdateManager(Context context)
	{
		mContext = context;
	}
	
	public void setUpdateVision(UpdateVision vision)
	{
		mVision = vision;
	}
	
	public void checkUpdate()
	{
		// "" when the server has no newer version (or could not be asked).
		final String tmpAddr = XNGlobal.chkServerVer();
		// Posted so the dialog and the callbacks run on the main thread, even though the check ran
		// on the calling thread.
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (!tmpAddr.equals(""))
				{
					mDownloadAddr = tmpAddr;
					showNoticeDialog();
				}
				else
				{
					mVision.noNewVisible();
				}
				// Runs right after the notice dialog is shown, not when the user answers it.
				mVision.checkCompeleted();
			}
		});
	}
	
	private void showNoticeDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(R.string.soft_update_info);
		builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				// update() is called before the download dialog and thread are set up.
				mVision.update();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				mVision.cancelUpdate();
			}
		});
		builder.create().show();
	}
	
	private void showDownloadDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_updating);
		View tmpView = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) tmpView.findViewById(R.id.update_progress);
		builder.setView(tmpView);
		builder.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				// The download thread stops at its next read.
				mCancelUpdate = true;
				mVision.cancelUpdate();
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		
		// Reset before the thread starts, so a cancel from an earlier download does not stop this
		// one at once.
		mCancelUpdate = false;
		new Thread()
		{
			@Override
			public void run()
			{
				downloadApk();
			}
		}.start();
	}
	
	// Runs on a worker thread; tells the handler the percentage, the end or a failure.
	private void downloadApk()
	{
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(mDownloadAddr).openConnection();
			conn.connect();
			// Returns -1 when the server sends no length.
			int tmpLength = conn.getContentLength();
			InputStream is = conn.getInputStream();
			
			// getExternalFilesDir returns null when external storage is unavailable, and internal
			// storage is used instead.
			File tmpDir = mContext.getExternalFilesDir(null);
			if (tmpDir == null)
				tmpDir = mContext.getFilesDir();
			tmpDir.mkdirs();
			// The name is fixed, so each download overwrites the previous one.
			mApkFile = new File(tmpDir, "update.apk");
			FileOutputStream fos = new FileOutputStream(mApkFile);
			
			int tmpCount = 0;
			byte buf[] = new byte[1024];
			// A cancel ends the loop without sending DOWN_OVER or DOWN_FAILED; the cancel button
			// has already dismissed the dialog.
			while (!mCancelUpdate)
			{
				int tmpRead = is.read(buf);
				// End of stream (read returns -1) counts as a finished download and leads to the
				// install.
				if (tmpRead <= 0)
				{
					mHandler.sendEmptyMessage(DOWN_OVER);
					break;
				}
				fos.write(buf, 0, tmpRead);
				// The count is an int, but the percentage is computed in long so count * 100
				// cannot pass Integer.MAX_VALUE on files over about 21 MB. For example, 524288 of
				// 2097152 bytes gives 25.
				tmpCount += tmpRead;
				// Without a length the bar stays where it is.
				if (tmpLength > 0)
					mHandler.sendMessage(Message.obtain(mHandler, DOWN_UPDATE, (int) ((long) tmpCount * 100 / tmpLength), 0));
			}
			fos.close();
			is.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			mHandler.sendEmptyMessage(DOWN_FAILED);
		}
	}
	
	private void installApk()
	{
		// Returns without doing anything when no file was written.
		if (!mApkFile.exists())
			return;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(mApkFile), "application/vnd.android.package-archive");
		// NEW_TASK is required when mContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
