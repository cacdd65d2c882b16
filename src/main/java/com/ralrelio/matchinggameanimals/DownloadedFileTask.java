package com.ralrelio.matchinggameanimals;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a downloaded archive of spoken names into folder/<language code>/, where the audio
 * player looks for them, then deletes the archive. params[0] is the archive, params[1] the folder.
 */
class DownloadedFileTask extends AsyncTask<String, Void, Boolean> {

    private Context context;
    private int requestId;
    private byte version;
    private String language;

    public DownloadedFileTask(Context context, int requestId, byte version) {
        // context must be the BaseActivity that started the download; its language is unpacked.
        this.context = context;
        this.requestId = requestId;
        this.version = version;
        this.language = ((BaseActivity) context).mLang;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        File archive = new File(params[0]);
        File target = new File(params[1], language);
        try (ZipFile zip = new ZipFile(archive)) {
            target.mkdirs();
            byte[] data = new byte[8192];
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory())
                    continue;
                // Only the file name is kept, so every name lands directly in the language folder.
                try (InputStream input = zip.getInputStream(entry);
                     OutputStream output = new FileOutputStream(new File(target, new File(entry.getName()).getName()))) {
                    int count;
                    while ((count = input.read(data)) != -1)
                        output.write(data, 0, count);
                }
            }
            return true;
        } catch (Exception e) {
            Log.e("DownloadedFileTask", "Unpacking failed", e);
            return false;
        } finally {
            archive.delete();
        }
    }

    @Override
    protected void onPostExecute(Boolean unpacked) {
        BaseActivity activity = (BaseActivity) context;
        if (unpacked) {
            activity.setPronunStatusSharedPreferences(version);
            if (requestId == BaseActivity.SHOW_TALK_OPTIONS_DLG)
                activity.showTalkOptionDialog();
        } else {
            activity.showErrorDialog(R.string.operationFailed, true, requestId);
        }
    }
}
