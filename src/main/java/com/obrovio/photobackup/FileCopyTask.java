/*
 * Copies the files a profile selects, from a local or SMB source to a new timestamped folder on a
 * local or SMB destination, on a background thread while a non-cancelable dialog shows per-file
 * and overall progress. The background thread reports through publishProgress, where the first
 * value is a code: zero sets up the list or a new file, a negative value raises an error dialog,
 * and a positive value is bytes copied. On a missing source or an unrecoverable copy error, the
 * background thread blocks on a fresh CountDownLatch until a dialog listener writes state and
 * counts down. onPreExecute builds the dialog and registers the unmount receiver; onPostExecute
 * unregisters it and dismisses the dialog.
 */
package com.obrovio.photobackup;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

final class FileCopyTask extends AsyncTask<Profile, Long, Long> {
	/**
	 * After a wait, stateWaiting means the user chose Skip, because SkipClickListener leaves it
	 * unchanged, while RetryClickListener sets stateRetry; the latch countDown makes the UI
	 * thread's write visible once await returns.
	 */
	final int stateIdle = 0;
	final int stateWaiting = 1;
	final int stateRetry = 2;
	final int stateAbort = 3;
	int state;

	/**
	 * Codes for the first publishProgress value: progressNormal with a zero total means the file
	 * list is ready, and with a nonzero total means a new file begins.
	 */
	final int progressNormal = 0;
	final int errorNotExist = -1;
	final int errorCopy = -2;

	/**
	 * Set in copyFiles before the first publishProgress, so onProgressUpdate already sees the
	 * final count.
	 */
	private int fileCount;

	final main activity;

	// Widgets of the dialog
	AlertDialog progressDialog;
	ProgressBar sizeProgressBar;
	TextView sizeText;
	ProgressBar filesProgressBar;
	TextView filesText;
	EditText messageText;
	StopReceiver unmountReceiver;
	ArrayList<String> files;
	String fileName;
	/**
	 * Replaced before each wait, so every prompt starts with a count of one for a listener to
	 * release.
	 */
	CountDownLatch latch;

	//Constructor
	FileCopyTask(final main activity) {
		this.activity = activity;
	}

	protected final Long doInBackground(Profile... profiles) {
		return copyFiles(profiles);
	}

	protected final void onProgressUpdate(Long... progress) {
		long byteCopied = progress[0];
		long byteTotal = progress[1];
		// The third value is the zero-based file index, so index 0 is shown as file 1 of
		// fileCount.
		long fileCopied = progress[2] + 1;

		// Dialog box progress
		Uri notification;
		Ringtone r;
		if (byteCopied == progressNormal) {
			if (byteTotal == 0) {
				filesProgressBar.setMax(fileCount);
				filesText.setText(this.activity.getResources().getString(R.string.copyFile, 0, fileCount));
				messageText.setText(fileName);
			} else {
				filesProgressBar.setProgress((int) fileCopied);
				filesText.setText(this.activity.getResources().getString(R.string.copyFile, fileCopied, fileCount));
				messageText.setText(fileName);
				sizeProgressBar.setProgress(0);
				// Sizes are scaled to units of 1000 bytes to keep them within int; a
				// 5,500,000-byte file gives a maximum of 5500.
				sizeProgressBar.setMax((int) (byteTotal / 1000));
				sizeText.setText(this.activity.getResources().getString(R.string.copySize, 0, byteTotal));
			}            	
		} else if (byteCopied < 0) {
			// A failure to play the sound is ignored, so the error dialog below still appears.
			try {
				notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				r = RingtoneManager.getRingtone(this.activity.getApplicationContext(), notification);
				r.play();
			} catch (Exception e) {
			}

			AlertDialog.Builder alert = new AlertDialog.Builder(this.activity);
			if (byteCopied == errorNotExist)
				alert.setMessage(this.activity.getResources().getString(R.string.errFileNotExist));
			else
				alert.setMessage(this.activity.getResources().getString(R.string.errFileCopyError));

			// The dialog cannot be dismissed with Back, so the user must pick a button; each
			// choice carries the decision to the waiting background thread.
			alert.setCancelable(false)
			.setPositiveButton(this.activity.getResources().getString(R.string.btnRetry), new RetryClickListener(this))
			.setNeutralButton(this.activity.getResources().getString(R.string.btnSkip), new SkipClickListener(this))
			.setNegativeButton(this.activity.getResources().getString(R.string.btnCancel), new AbortClickListener(this));
			alert.create().show();
		} else {
			sizeProgressBar.setProgress((int) (byteCopied / 1000));
			sizeText.setText(this.activity.getResources().getString(R.string.copySize, byteCopied, byteTotal));
		}
	}

	/**
	 * Runs after copyFiles returns, on the UI thread; the returned file index is not used here.
	 */
	protected final void onPostExecute(Long result) {
		Uri notification;
		Ringtone r;
		try {
			notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			r = RingtoneManager.getRingtone(this.activity.getApplicationContext(), notification);
			r.play();
		} catch (Exception e) {
		}

		//Unregister media unmount receiver
		this.activity.unregisterReceiver(unmountReceiver);

		//Remove dialog box
		progressDialog.dismiss();
	}

	protected final void onPreExecute() {
		LayoutInflater fileCopyDialog = this.activity.getLayoutInflater();
		View promptsView = fileCopyDialog.inflate(R.layout.filecopydlg, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		builder.setTitle(this.activity.getResources().getString(R.string.app_name)).setView(promptsView).
		setCancelable(false).
		setNegativeButton(this.activity.getResources().getString(R.string.btnCancel), new CancelClickListener(this));          
		progressDialog = builder.create();           
		progressDialog.setOnShowListener(new DialogShowListener(this));

		//Keep the soft keyboard hidden
		progressDialog.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// The widgets are looked up only after show() so the inflated layout is already installed
		// in the dialog's window.
		progressDialog.show();
		sizeProgressBar = (ProgressBar) progressDialog.findViewById(R.id.pbProgressSize);
		sizeText = (TextView) progressDialog.findViewById(R.id.tvProgressSize);
		filesProgressBar = (ProgressBar) progressDialog.findViewById(R.id.pbProgressFiles);
		filesText = (TextView) progressDialog.findViewById(R.id.tvProgressFiles);
		messageText = (EditText) progressDialog.findViewById(R.id.etMessage);
		messageText.setText(this.activity.getResources().getString(R.string.copyPrepare));

		//Register media unmount receiver
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media broadcasts carry a file: data URI, and a filter without a data scheme would not
		// match intents that have data.
		intentFilter.addDataScheme("file");                     
		unmountReceiver = new StopReceiver(this.activity);
		this.activity.registerReceiver(unmountReceiver, intentFilter);

		//Notification before starting
		Uri notification;
		Ringtone r;
		try {
			notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			r = RingtoneManager.getRingtone(this.activity.getApplicationContext(), notification);
			r.play();
		} catch (Exception e) {
		}
	}

	protected final void onCancelled() {
	}

	/**
	 * Returns the index reached in the file list, or 0 when the paths do not validate or the
	 * destination folder cannot be created.
	 */
	private Long copyFiles(Profile... profile) {
		if (profile[0].validatePaths() == true) {
			int foldNum = 0;
			boolean srcIsSmb = false, destIsSmb = false;
			String destFile, destFolder = "null";

			if (profile[0].destPath.startsWith("smb://")) {
				destIsSmb = true;
			}
			if (profile[0].srcPath.startsWith("smb://")) {
				srcIsSmb = true;
			}

			// With nameCont set, the profile's saved nameNumber is passed as the last argument;
			// otherwise 0 is passed.
			if (profile[0].folderNumberCont == true) {
				files = this.activity.listSourceFiles(profile[0]);
			} else if (profile[0].nameCont == true) {
				files = this.activity.listFilesRecursive(profile[0].srcPath, profile[0].namePrefix, profile[0].nameDigits, profile[0].nameNumber);
			} else {
				files = this.activity.listFilesRecursive(profile[0].srcPath, profile[0].namePrefix, profile[0].nameDigits, 0);
			}
			fileCount = files.size();

			// A zero total selects the list-ready branch of onProgressUpdate, which sets the file
			// bar's maximum.
			publishProgress((long) progressNormal, (long) 0, (long) fileCount);

			//Create destination folder
			Calendar calendar = Calendar.getInstance(); 
			// destPath is joined with no separator, then the name and a dash, then two digits each
			// for year, month, day, hour, minute and second; MONTH is zero-based, hence the +1.
			destFolder = profile[0].destPath + profile[0].name + "-";           
			destFolder += String.format("%02d", calendar.get(Calendar.YEAR) % 100);
			destFolder += String.format("%02d", calendar.get(Calendar.MONTH) + 1);
			destFolder += String.format("%02d", calendar.get(Calendar.DATE));
			destFolder += String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY));
			destFolder += String.format("%02d", calendar.get(Calendar.MINUTE));
			destFolder += String.format("%02d", calendar.get(Calendar.SECOND));

			// mkdir fails if the folder already exists, so a second run within the same second
			// ends here before anything is copied.
			if (destIsSmb) {
				try {
					new SmbFile(destFolder).mkdir();
				} catch (MalformedURLException e1) {
					return (long)0;
				} catch (SmbException e1) {
					return (long)0;
				}
			} else {
				File folder = new File(destFolder);
				if (folder.mkdir() == false)
					return (long)0;
			}

			byte[] buf = new byte[this.activity.bufferSize];

			// Keep the CPU running while copying
			this.activity.powerManager = (PowerManager) this.activity.getSystemService(Context.POWER_SERVICE);
			this.activity.wakeLock = this.activity.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.activity.getResources().getString(R.string.app_name));
			this.activity.wakeLock.acquire();

			// Get file size to copy
			long size = 0;
			int lastFoldNum = 0;

			// Go through the list and copy the files.
			int i = 0;
			for (; i < fileCount; i++) {
				int rep;

				// fileName is a field so the UI thread can show it in the message box.
				fileName = files.get(i).substring(files.get(i).lastIndexOf('/') + 1);

				// Number of the file according to the name prefix and digits
				int nameNum = main.parseFileNumber(fileName, profile[0].namePrefix, profile[0].nameDigits);

				if (profile[0].folderNumberCont == true) {
					// Replace folder number in file name
					String fullSrcFolder;
					String srcFolder;
					fullSrcFolder  = files.get(i).substring(0, files.get(i).lastIndexOf('/'));
					srcFolder = fullSrcFolder.substring(fullSrcFolder.lastIndexOf('/') + 1, fullSrcFolder.length());
					// folderStart is a 1-based start and folderEnd an inclusive end: folder
					// "100ABC" with start 1 and end 3 yields "100", and with prefix "IMG" file
					// "IMG0001.JPG" becomes "IMG1000001.JPG".
					foldNum = Integer.parseInt(srcFolder.substring(profile[0].folderStart - 1, profile[0].folderEnd));
					fileName = profile[0].namePrefix + srcFolder.substring(profile[0].folderStart - 1, profile[0].folderEnd) + fileName.substring(profile[0].namePrefix.length(), fileName.length());
				}

				// Avoid duplicated names in destination folder
				String tmpDestFileName = fileName;
				boolean exists = true;
				// On SMB a lookup error counts as not existing, so the loop stops on that name.
				for (rep = 0; exists == true; ) {
					if (destIsSmb == false)
						exists = new File(destFolder + "/" + tmpDestFileName).exists();
					else {
						exists = false;
						try {
							exists = new SmbFile(destFolder + "/" + tmpDestFileName).exists();
						} catch (SmbException e) {
						} catch (MalformedURLException e) {
						}
					}

					if (exists == true) {
						// On the first clash "_1" is inserted right after the prefix and digits.
						// With prefix "IMG" and 4 digits, "IMG1234.JPG" becomes "IMG1234_1.JPG",
						// then "IMG1234_2.JPG" and so on.
						int numberEnd = profile[0].namePrefix.length() + profile[0].nameDigits;
						if (rep == 0)
							tmpDestFileName = tmpDestFileName.substring(0, numberEnd) + "_1" + tmpDestFileName.substring(numberEnd);
						else
							tmpDestFileName = fileName.substring(0, numberEnd) + "_" + Integer.toString(rep + 1) + fileName.substring(numberEnd);
						rep++;
					}
				}

				destFile = destFolder + "/" + tmpDestFileName;

				// A missing source blocks for the user: Retry loops to check again, Skip leaves
				// stateWaiting and moves to the next file, and any other choice can end the run.
				do {        
					// Source file
					state = stateIdle;
					File srcFileObj = new File(files.get(i));					
					if (srcFileObj.isFile() == true) {
						size = srcFileObj.length();
					} else {
						srcFileObj = null;
						size = 0;
						latch = new CountDownLatch(1);
						state = stateWaiting;
						publishProgress((long) errorNotExist, 1L, 0L);
						try {
							latch.await();  //wait for a user decision
						} catch (InterruptedException e) {
						}
					}
				} while (state == stateRetry);  
				if (state == stateAbort)  //Cancel copy
					break;
				if (state == stateWaiting)  //Skip file and continue
					continue;

				// cont counts buffer writes since the last progress report, c counts bytes written
				// for this file, and rep now counts copy retries.
				int cont = 0;
				long c = 0;
				rep = 0;
				for ( ; ; ) {
					FileInputStream fromFile = null;
					FileOutputStream toFile = null;
					SmbFileOutputStream smbToFile = null;
					state = stateIdle;
					try {
						// Prepare both files
						fromFile = new FileInputStream(files.get(i));
						// On a retry with correction enabled, the destination is opened for
						// appending and the source skips the c bytes already written, so 3,000,000
						// written bytes resume at that offset.
						if ((this.activity.correctionEnabled == true) && (rep > 0)) {
							// Resume after the bytes already copied
							if (destIsSmb == true)
								smbToFile = new SmbFileOutputStream(destFile, true);
							else
								toFile = new FileOutputStream(destFile, true);
							publishProgress(c, size, (long) i);
							fromFile.skip(c);
						} else {
							if (destIsSmb == true)
								smbToFile = new SmbFileOutputStream(destFile);
							else
								toFile = new FileOutputStream(destFile);
							c = 0;
							publishProgress(c, size, (long) i);
						}
						// Stops at end of file or as soon as the task is cancelled; a cancelled
						// copy is handled after the streams close.
						for (int len; ;) {
							len = fromFile.read(buf);
							if (len <= 0)
								break;
							if (isCancelled() == true)
								break;
							cont++;
							if(destIsSmb == true)
								smbToFile.write(buf, 0, len);
							else
								toFile.write(buf, 0, len);
							c += len;
							// With an 8192-byte buffer, the bar moves about every 819,200 bytes.
							if (cont >= 100) {  // Report progress
								cont = 0;
								publishProgress(c, size, (long) i);
							}
						}
						publishProgress(c, size, (long) i);
						fromFile.close();      	  
						if (destIsSmb == true)
							smbToFile.close();
						else
							toFile.close();
						fromFile = null;
						toFile = null;
						smbToFile = null;
						// The partial destination is deleted and i steps back before the cancel
						// check below returns it.
						if (isCancelled() == true) {
							// Remove the partially copied file
							i--;
							if (i >= 0)
								fileName = files.get(i).substring(files.get(i).lastIndexOf('/') + 1);
							if (destIsSmb == true) {	            			  
								new SmbFile(destFile).delete();
							} else {
								File destFile1 = new File(destFile);
								destFile1.delete();
							}
						}
					} catch (IOException e) { //Problems during copy
						try {
							// Waits unmountDelay seconds before reading copyInProgress, then
							// either retries silently or asks the user.
							Thread.sleep(this.activity.unmountDelay * 1000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						if (this.activity.copyInProgress == true) {	//Problem copying
							// With retryTimes 3, failures at rep 0, 1 and 2 retry, and the fourth
							// failure aborts.
							if ((this.activity.correctionEnabled == true) && (rep < this.activity.retryTimes)) {
								state = stateRetry;
								rep++;
							} else {
								state = stateAbort;
							}
							this.activity.copyInProgress = false;
							try {
								if (fromFile != null)
									fromFile.close();	
								if (smbToFile != null)
									smbToFile.close();
								if (toFile != null)
									toFile.close();
								fromFile = null;
								toFile = null;
								smbToFile = null;
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							// retryDelay seconds pass before the next attempt reopens the streams.
							if (this.activity.correctionEnabled == true) {
								try {
									Thread.sleep(this.activity.retryDelay * 1000);
								} catch(InterruptedException ex) {
									ex.printStackTrace();
								}                       
							}
						} else {   	//Ask the user using a dialog box
							// When copyInProgress is false, the user decides through the error
							// dialog. The streams are closed first; Skip and Cancel then remove
							// the partial file below.
							try {
								if (fromFile != null)
									fromFile.close();
								if (smbToFile != null)
									smbToFile.close();
								if (toFile != null)
									toFile.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							latch = new CountDownLatch(1);
							state = stateWaiting;
							publishProgress((long) errorCopy, size, (long) i);
							try {
								latch.await();  //Wait for a user decision
							} catch (InterruptedException e1) {
							}
						}
					}
					// The destination is deleted only when an output stream reference is still
					// held; a Skip then moves to the next file.
					if ((state == stateAbort) || (state == stateWaiting)) { 	// Remove destination file
						try {
							if (fromFile != null) {
								fromFile.close();
							}
							if (destIsSmb == true) {
								if (smbToFile != null) {
									smbToFile.close();
									new SmbFile(destFile).delete();
								}
							} else {
								if (toFile != null) {
									toFile.close();
									File destFile1 = new File(destFile);
									destFile1.delete();
								}
							}
							if (state == stateAbort) { 	// Abort copying
								i--;
							}
						} catch (IOException e) {
							state = stateAbort;
						}
					}
					// c is kept across the retry so the next attempt can resume rather than
					// restart.
					if (state == stateRetry) {	// Retry copying
						continue;
					}

					// Stop on cancel or abort
					if ((isCancelled() == true) || (state == stateAbort)) {
						this.activity.wakeLock.release();
						return (long) i;
					}
					break;
				}

				// The profile is fetched again by selectedProfile, and after each copied file its
				// name number, and its folder number when that changed, are stored and mirrored in
				// memory.
				final Profile p = this.activity.profiles.getProfile(this.activity.selectedProfile);

				//Update configuration
				if ((p.folderNumberCont == true) && (foldNum != lastFoldNum)) {
					this.activity.profiles.setFolderNumber(p.profileId, foldNum);
					p.folderNumber = foldNum;
					lastFoldNum = foldNum;
				}

				this.activity.profiles.setNameNumber(p.profileId, nameNum);
				p.nameNumber = nameNum;
			}
			// A run that reaches the end returns fileCount, skipped files included.
			this.activity.wakeLock.release();
			return (long) i;
		}
		return (long) 0;
	}
}
