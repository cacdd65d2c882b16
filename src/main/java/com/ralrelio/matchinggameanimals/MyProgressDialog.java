package com.ralrelio.matchinggameanimals;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Horizontal progress bar dialog, as FileDownloadTask drives it (percent of the download).
 */
@SuppressWarnings("deprecation")
public class MyProgressDialog extends ProgressDialog {

    public MyProgressDialog(Context context, int theme) {
        super(context, theme);
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }
}
