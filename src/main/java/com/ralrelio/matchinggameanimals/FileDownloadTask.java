/*
 * Downloads a URL to a local file on a background thread while a modal progress dialog shows the
 * percentage and offers a way to cancel. onPreExecute builds and shows the dialog, doInBackground
 * streams the bytes through downloadFile and publishes percent strings that onProgressUpdate
 * passes to the dialog, and onPostExecute hands the saved path to DownloadedFileTask or shows an
 * error. Cancelling from the button or the back key goes to onCancelled instead, which closes the
 * dialog and reports the abort. The context must be an Activity that is also a BaseActivity,
 * because both casts are made.
 */
package com.ralrelio.matchinggameanimals;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

//downloads file and shows progress dialog
class FileDownloadTask extends AsyncTask<String, String, String> {

    /**
     * Cast to Activity in onPreExecute and to BaseActivity in the finish and cancel paths.
     */
    private Context context;
    private int requestId;
    private byte version;

    // progress dialog that shows file download progress
    private MyProgressDialog progressDialog = null;
    /**
     * Written on the background thread in downloadFile and read later on the UI thread in
     * onDownloadFinished.
     */
    private String outputPath = null;

    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects params as {url, output directory, file name}, and returns the full path of the saved
     * file or null on failure.
     */
    protected String downloadFile(String... params){

        int count;
        outputPath = params[1];
        String fileName = null;
        try {
            URL url = new URL(params[0]);

            URLConnection connection = url.openConnection();
            connection.connect();

            // -1 (or 0) when the server sends no length; no progress is published then.
            long fileLength = connection.getContentLength();
          
            // Directory and name are joined with no separator added, so params[1] must already end
            // with one.
            String target = outputPath + params[2];
            // Both streams are closed on every path, an exception or a cancel included.
            try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                 OutputStream output = new FileOutputStream(target)) {

                byte data[] = new byte[1024];
                long total = 0;

                // The read happens before the cancel check, so after a cancel the block just read
                // is dropped and the loop ends.
                while ((count = input.read(data)) != -1 && !isCancelled()) {
                    total += count;
                    // Multiplying before dividing keeps the percentage exact: 512 of 2048 bytes
                    // gives 512*100/2048 = 25, while 512/2048*100 would give 0.
                    if (fileLength > 0)
                        publishProgress("" + (int) ((total * 100) / fileLength));
                    output.write(data, 0, count);
                }

                output.flush();
            }
            // Also reached when the loop stopped on a cancel, but AsyncTask then calls onCancelled
            // rather than onPostExecute, so this path is not delivered.
            fileName = outputPath + params[2];
        } catch (Exception ex) {
            Log.e("Error: ", ex.getMessage());
            dismissProgressDialog();
            // Null is the failure signal that onDownloadFinished turns into an error dialog.
            fileName = null;
        }       
      
        return fileName;
    }

    protected void onDownloadFinished(String file) {
    	
    	 // The dialog is closed before either outcome, so it does not stay over the next task or
    	 // the error dialog.
    	 dismissProgressDialog();
    	
        if (file != null) {
        	
            // The finished file and its directory go to DownloadedFileTask with the same requestId
            // and version.
            new DownloadedFileTask(context, requestId, version).execute(file, outputPath);
        }
        else {
            ((BaseActivity)context).showErrorDialog(R.string.operationFailed, true, requestId);
        }

    }

    protected void updateProgress(String... progress) {
        if (progressDialog != null) {
        	
        	// The percent string is parsed back to an int from 0 to 100, which matches
        	// setMax(100).
        	progressDialog.setProgress(Integer.parseInt(progress[0]));
           
        }      		
    }

    public FileDownloadTask(Context context, int requestId, byte version) {
    	
        this.context = context;
        this.requestId = requestId;
        this.version = version;
        
    }

    @Override
    protected String doInBackground(String... params) {
        return downloadFile(params);
    }
    
    @Override
    protected void onCancelled() {
    	
    	super.onCancelled();
    	
    	dismissProgressDialog();
    	
    	((BaseActivity)context).showErrorDialog(R.string.operationAborted, false, BaseActivity.DO_NOTHING);
    }

    @Override
    protected void onPostExecute(String result) {
    	
    	onDownloadFinished(result);
    	
    }

    @Override
    protected void onPreExecute() {
    	
        super.onPreExecute();
       
        progressDialog = new MyProgressDialog(context, R.style.MyAlertDialogStyle);
        
        progressDialog.setMessage(context.getString(R.string.fileDownloading));
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        // Because the dialog is not cancelable, back does not close it by itself; the key listener
        // below cancels the task instead and returns false so the event is not consumed.
        progressDialog.setCancelable(false);       
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    cancel(true);
                }
                return false;
            }
        });
        
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.buttonCancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel(true) may interrupt the worker thread, and the copy loop also stops at
                // its next isCancelled check.
                cancel(true);
            }
        });

        progressDialog.setOwnerActivity((Activity)context);
        progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        updateProgress(progress);
    }


}
