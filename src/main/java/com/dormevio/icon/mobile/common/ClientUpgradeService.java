/*
 * Downloads a newer build of the application and hands it to the system installer. upgrade calls
 * downloadWithTask, which shows a cancelable progress dialog and starts one DownloadTask off the
 * UI thread. The downloadTask field stops a second download while one runs, and is cleared when
 * the task finishes or is cancelled. The task streams the file to disk under a wake lock, reports
 * percent progress to the dialog, and keeps the file only if its package name and signatures match
 * the installed app. onApkDownloaded then shows a failure dialog or launches the installer.
 */
package com.dormevio.icon.mobile.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import com.dormevio.icon.mobile.DashboardActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

/**
 * Downloads client APK for in-place upgrade to newly built application.
 */
class ClientUpgradeService
{
	/** The tag */
	private static final String TAG = ClientUpgradeService.class.getName();
	
	/** The dashboard activity. */
	private DashboardActivity _dashboard;
		
	/** The utility service. */
	private UtilityService utilityService;
	
	/**
	 * Non-null while a download runs; onPostExecute and onCancelled set it back to null, and both
	 * run on the UI thread.
	 */
	private DownloadTask downloadTask;
	
	/**
	 * Created for each download in downloadWithTask and dismissed in onApkDownloaded.
	 */
	private ProgressDialog progressDialog;	
	
	/**
	 * The constructor.
	 * 
	 * @param dashboard
	 */
	private ClientUpgradeService(DashboardActivity dashboard)
	{
		this._dashboard = dashboard;
		this.utilityService = UtilityService.getInstance(dashboard);
	}

    private void downloadWithTask()
    {
        // If already running, do nothing
        if (downloadTask != null) return;

        // Otherwise, download it
        URL url = null;
        try {
            // URI.resolve replaces the root's last path segment unless the root ends in a slash,
            // so a root of .../api/ gives .../api/Apk. A MalformedURLException skips the dialog
            // and the task entirely.
            url = utilityService.getRootURL(utilityService.getApplicationMode()).resolve("Apk").toURL();
            progressDialog = new ProgressDialog(_dashboard);
            // Stays indeterminate until the first progress update, which only comes when the
            // server sends a content length.
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Update in progress");
            progressDialog.setTitle("Downloading update...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // The read loop checks isCancelled between chunks, so cancelling stops the
                    // download after the current chunk and returns null.
                    if (downloadTask != null)
                        downloadTask.cancel(true);
                }
            });
            progressDialog.show();
            downloadTask = new DownloadTask();
            // doInBackground runs on a worker thread; the flow continues in the callbacks below.
            downloadTask.execute(url);
        } catch (MalformedURLException e) {
            Logger.error(TAG, "Unable to create download url", e);
        }
    }

    /**
	 * Starts an upgrade to the newly built application client.
	 */
	public void upgrade()
	{
		downloadWithTask();
	}

	/**
	 * Downloads the APK as an AsyncTask, returning the File containing the downloaded APK
	 */
	public class DownloadTask extends AsyncTask<URL, Integer, File> {
		private DownloadTask() {}

		@Override
		public File doInBackground(URL... params)
        {
			PowerManager pm = (PowerManager)_dashboard.getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running while the screen may turn off; the finally
			// block releases it on every path.
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			wl.acquire();
			
			try {
				HttpURLConnection c = (HttpURLConnection) params[0].openConnection();
				
				// Get contentLength if it exists
				int contentLength = c.getContentLength();

				// Create the file
                File upgradeApk = utilityService.createUpgradeApk();

                FileOutputStream fos = new FileOutputStream(upgradeApk);
                InputStream in = new BufferedInputStream(c.getInputStream());

                byte[] buffer = new byte[8192];
                int bytesRead;
                int totalBytesRead = 0;

				while ((bytesRead = in.read(buffer)) != -1) {
					// Cancel the async task if needed
					if (isCancelled()) {
						fos.close();
						in.close();
						c.disconnect();
						return null;
					}

					// Report updates to progress on the UI thread
					totalBytesRead += bytesRead;
					// Percent is computed in long so totalBytesRead * 100 cannot overflow int;
					// 4096 of 8192 bytes gives 50. A content length of -1 (unknown) or 0 skips
					// progress.
					if (contentLength > 0) publishProgress((int) ((totalBytesRead * 100L) / contentLength));

					// Write to the APK location on the filesystem
					fos.write(buffer, 0, bytesRead);
				}
				fos.close();
				in.close();
				c.disconnect();

				// Only hand over an APK signed like the installed application
				if (!hasInstalledSignatures(upgradeApk)) {
					Logger.error(TAG, "Downloaded apk is not signed like the installed application");
					// The rejected file is deleted so it is never passed to the installer.
					upgradeApk.delete();
					return null;
				}
				return upgradeApk;
			} catch (Exception e) {
				Logger.error(TAG, "Unable to download updated apk", e);
				// Any I/O or connection failure yields null, which onApkDownloaded shows as the
				// failure dialog.
				return null;
			}
            finally
			{
				wl.release();
			}
		}

		@Override
		public void onPostExecute(File result) {
			super.onPostExecute(result);
			// Clearing the field lets a later upgrade call start a new download.
			downloadTask = null;
			onApkDownloaded(result);
		}

		@Override
		public void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (progressDialog != null) {
				progressDialog.setIndeterminate(false);
				progressDialog.setMax(100);
				// values[0] is the 0 to 100 percent published in doInBackground.
				progressDialog.setProgress(values[0]);
			}
		}

        @Override
        public void onCancelled() {
            super.onCancelled();
            // After cancel, AsyncTask calls this instead of onPostExecute, so neither the failure
            // dialog nor the installer appears.
            downloadTask = null;
        }
	}

	/**
	 * Returns true only if the archive can be parsed, has signatures, has the installed package
	 * name, and its signature array equals the installed one element by element, so order and
	 * count must match too.
	 */
	private boolean hasInstalledSignatures(File apkFile) {
		try {
			PackageManager pm = _dashboard.getPackageManager();
			PackageInfo installed = pm.getPackageInfo(_dashboard.getPackageName(), PackageManager.GET_SIGNATURES);
			PackageInfo downloaded = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (downloaded == null || downloaded.signatures == null || downloaded.signatures.length == 0) return false;
			if (!installed.packageName.equals(downloaded.packageName)) return false;
			return Arrays.equals(installed.signatures, downloaded.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * A null file comes from a download error or a rejected signature check.
	 */
	private void onApkDownloaded(File apkFile) {
		// If result is null, the download failed
        if (apkFile == null) {
            progressDialog.dismiss();
            TextView textView = new TextView(_dashboard);
            SpannableString s = new SpannableString(utilityService.getUpdateRequiredMessage());
            // Web addresses in the message become tappable links, which LinkMovementMethod lets
            // the user open.
            Linkify.addLinks(s, Linkify.WEB_URLS);
            textView.setText(s);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            new AlertDialog.Builder(_dashboard)
                .setTitle("Failure")
                .setCancelable(false)
                .setPositiveButton("OK", null)
                .setView(textView)
                .show();
        }
        // Otherwise, the file downloaded successfully, so start the installation
		else {
			Intent upgradeIntent = new Intent(Intent.ACTION_VIEW);
			// ACTION_VIEW with the package-archive MIME type opens the system installer on the
			// file URI.
			upgradeIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
			_dashboard.startActivity(upgradeIntent);
			_dashboard.finish();
			progressDialog.dismiss();
		}
	}
}
