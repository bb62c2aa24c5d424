/*
 * Downloads voice archives over FTP and unpacks them into the per-language voices folder,
 * reporting progress through broadcasts. onHandleIntent starts one thread per language and voice
 * pair, keyed "langId_voiceId" in the static downloadThreads map, each wrapping a DownloadRunnable
 * built from the intent's extras; a stop intent only interrupts the thread under that key.
 * downloadVoice streams the file into a temp folder and checks for interruption after each read.
 * It then calls downloadVoiceFiles to extract the archive and deletes the temp copy. Progress
 * counts the download as the voice size plus an extra tenth for extraction. A successful
 * extraction broadcasts ACTION_FINISHED, and a failure or stop broadcasts ACTION_CANCELLED.
 */
package com.pelrolia.chitatelapp.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pelrolia.chitatelapp.TrialUtils;
import com.pelrolia.chitatelapp.helpers.VoiceHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class DownloadService  extends IntentService{
    /**
     * Shared by every instance and thread; an entry is overwritten when the same key is started
     * again.
     */
    public static Map downloadThreads = new ConcurrentHashMap();

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        String downloadedPath = workIntent.getStringExtra("FILE_NAME");
        int langId = workIntent.getIntExtra("LANGUAGE_ID", -1);
        int voiceId = workIntent.getIntExtra("VOICE_ID", -1);
        boolean stopDownload = workIntent.getBooleanExtra("STOP_DOWNLOAD", false);
        if(!stopDownload) {
            // Example: langId 1 and voiceId 4 give key "1_4". A live thread for that key is
            // interrupted before the replacement is stored, so the map tracks one thread per key.
            String key = String.valueOf(langId)+"_"+String.valueOf(voiceId);
            if(downloadThreads.containsKey(key))
            {
                Thread oldThread = (Thread) downloadThreads.get(key);
                if(oldThread.isAlive())
                {
                    oldThread.interrupt();
                }
            }
            // The work runs on its own thread, so onHandleIntent returns at once and the
            // IntentService can take a stop intent while a download is running.
            Thread thread = new Thread(new DownloadRunnable(DownloadService.this, downloadedPath, langId, voiceId));
            downloadThreads.put(key, thread);
            thread.start();
        }
        else
        {
            // Stopping only interrupts; the download thread notices through its own isInterrupted
            // check, and the map entry stays.
            String key = String.valueOf(langId)+"_"+String.valueOf(voiceId);
            if(downloadThreads.containsKey(key))
            {
                Thread oldThread = (Thread) downloadThreads.get(key);
                if(oldThread.isAlive())
                {
                    oldThread.interrupt();
                }
            }
        }
    }

    public void downloadVoice(String downloadedPath, int langId, int voiceId) {
        String filename = downloadedPath;

        FTPClient ar = new FTPClient();
            // onHandleIntent stores the thread in the map before starting it, so this lookup
            // normally finds the thread that is running this download; it stays null if nothing is
            // registered.
            String key = String.valueOf(langId)+"_"+String.valueOf(voiceId);
        Thread sThread = null;
        if(downloadThreads.containsKey(key))
        {
            sThread = (Thread) downloadThreads.get(key);
        }
        FileOutputStream out = null;
        InputStream in = null;
        try {
            // Адрес сервера голосов - настройка (по умолчанию 203.0.113.1, порт 21)
            SharedPreferences prefs = getSharedPreferences("APP_SHARED_PREFS", Context.MODE_PRIVATE);
            ar.connect(prefs.getString("FTP_HOST", "203.0.113.1"), prefs.getInt("FTP_PORT", 21));
            ar.login("FTP_LOGIN", TrialUtils.decodeSecondKey());
            // Binary type keeps the archive bytes unconverted, and passive mode has the client
            // open the data connection.
            ar.setFileType(FTP.BINARY_FILE_TYPE);
            ar.enterLocalPassiveMode();
            File path = new File(getExternalFilesDir(null) + "/temp/");
            path.mkdirs();
            File f = new File(path.getAbsolutePath() + "/" + downloadedPath);
            // Rejects names whose canonical path leaves the temp folder, such as ones containing
            // "../", before any file is created.
            if (!isWithinDir(path, f)) {
                throw new IOException("Invalid file name: " + downloadedPath);
            }
            f.createNewFile();
            out = new FileOutputStream(f.getAbsoluteFile());
            {
                long prevProgress = 0;
                in = new BufferedInputStream(ar.retrieveFileStream(filename));
                if (in != null) {
                    byte data[] = new byte[1024];
                    int count;

                    long totalSize = 0;
                    // Extraction is counted as an extra tenth of the voice size, so download
                    // progress peaks near 100/1.1, about 90. Example: for a size of 1000 KB,
                    // progressSum is 1100 KB, and 550 KB read reports 50.
                    long progressSize = (int) (VoiceHelper.getVoiceSize(voiceId, langId) * 0.1f);
                    long progressSum = VoiceHelper.getVoiceSize(voiceId, langId) + progressSize;
                    while ((count = in.read(data)) != -1) {
                        totalSize += count;
                        out.write(data, 0, count);
                        // A broadcast goes out only after more than 1000*1024 bytes have arrived
                        // since the last one; a failed broadcast still moves prevProgress forward,
                        // so the next attempt waits another full step.
                        if (totalSize - prevProgress > 1000 * 1024) {
                            try {
                                Intent progressUpdateIntent = new Intent();
                                progressUpdateIntent.setAction("com.pelrolia.chitatelapp.services.ACTION_PROGRESS");
                                progressUpdateIntent.putExtra("PROGRESS", (int) (totalSize * 100.0f / progressSum));
                                progressUpdateIntent.putExtra("LANGUAGE_ID", langId);
                                progressUpdateIntent.putExtra("VOICE_ID", voiceId);
                                sendBroadcast(progressUpdateIntent);
                                prevProgress = (totalSize);
                            } catch (Exception e) {
                                e.printStackTrace();
                                prevProgress = (totalSize);
                            }
                        }
                // Checked after every read. Interruption of the registered thread closes both
                // streams and throws, which reaches the outer catch and broadcasts
                // ACTION_CANCELLED; the finally block then deletes the partial file.
                if(sThread!=null &&sThread.isInterrupted())
                {
                    in.close();
                    out.close();
                    throw new Exception("INTERRUPTED and STOPPING LOADING");
                }

                    }
                    in.close();
                    out.flush();
                    out.close();
                    // Extraction reads the temp archive that the finally block deletes afterwards,
                    // so the archive exists only for this call.
                    if(downloadVoiceFiles(this, getExternalFilesDir(null) + "/temp/" + downloadedPath, langId, voiceId, true))
                    {
                        Intent finishedUpdateIntent = new Intent();
                        finishedUpdateIntent.setAction("com.pelrolia.chitatelapp.services.ACTION_FINISHED");
                        finishedUpdateIntent.putExtra("LANGUAGE_ID", langId);
                        finishedUpdateIntent.putExtra("VOICE_ID", voiceId);
                        DownloadService.this.sendBroadcast(finishedUpdateIntent);
                    }
                    else
                    {
                        Intent cancelUpdateIntent = new Intent();
                        cancelUpdateIntent.setAction("com.pelrolia.chitatelapp.services.ACTION_CANCELLED");
                        cancelUpdateIntent.putExtra("LANGUAGE_ID", langId);
                        cancelUpdateIntent.putExtra("VOICE_ID", voiceId);
                        DownloadService.this.sendBroadcast(cancelUpdateIntent);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, including connect, login, read, write or extraction errors, is reported
            // as ACTION_CANCELLED with the same language and voice ids.
            e.printStackTrace();
            Intent cancelUpdateIntent = new Intent();
            cancelUpdateIntent.setAction("com.pelrolia.chitatelapp.services.ACTION_CANCELLED");
            cancelUpdateIntent.putExtra("LANGUAGE_ID", langId);
            cancelUpdateIntent.putExtra("VOICE_ID", voiceId);
            DownloadService.this.sendBroadcast(cancelUpdateIntent);
        }

        finally
        {
            try {
                // The temp file is removed on success and on failure alike, again only if its
                // canonical path stays inside the temp folder; closing streams that are already
                // closed has no effect.
                File temp = new File(getExternalFilesDir(null) + "/temp/" + downloadedPath);
                if (isWithinDir(new File(getExternalFilesDir(null) + "/temp/"), temp)) {
                    temp.delete();
                }
                if(in != null) in.close();
                if(out != null) out.close();
                ar.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Appending the separator keeps a sibling such as "temp2" from passing as inside "temp";
     * canonical paths resolve ".." and symbolic links before the comparison.
     */
    private static boolean isWithinDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Static so that any Context can call it. It unpacks every entry of the zip at path into
     * voices/languages/<language>/Voices under the app's external files folder. It returns false
     * if the archive cannot be opened or any entry fails to extract, and entries extracted before
     * the failure are left in place.
     */
    public static boolean downloadVoiceFiles(Context c, String path, int langId, int voiceId, boolean sendUpdates) {
        String destPath = c.getExternalFilesDir(null).getAbsolutePath() + "/voices/languages/";
        // Only ids 0 and 1 add a language folder; any other id extracts directly into
        // voices/languages/Voices/.
        if(langId == 0)
        {
            destPath += "English/";
        }
        else if(langId == 1)
        {
            destPath += "Russian/";
        }
        destPath += "Voices/";
        File destDir = new File(destPath);
        destDir.mkdirs();
        ZipFile zipFile = null;
        List l;
        try {
            zipFile = new ZipFile(path);
            l = zipFile.getFileHeaders();
        } catch (ZipException e) {
            e.printStackTrace();
            return false;
        }
        if(l!=null){
            for(int i=0; i<l.size(); i++) {
                try {
                    zipFile.extractFile((FileHeader) l.get(i), destDir.getAbsolutePath());
                    // Errors while building or sending progress are swallowed, so they never stop
                    // extraction.
                    if(sendUpdates)
                    try {
                        long progressSize =  VoiceHelper.getVoiceSize(voiceId, langId) / 10;
                        long totalSize = VoiceHelper.getVoiceSize(voiceId, langId);
                        // Extraction progress starts at the full voice size and adds an equal
                        // share of the extra tenth for each entry. Example: size 1000 with 4
                        // entries gives a share of 25; after the second entry the total is 1050 of
                        // 1100, reported as 95. With more entries than a tenth of the size, the
                        // integer share rounds to 0.
                        long partSize = progressSize/l.size();
                        long progressSum = progressSize + totalSize;
                        totalSize+=partSize*(i+1);
                        Intent progressUpdateIntent = new Intent();
                        progressUpdateIntent.setAction("com.pelrolia.chitatelapp.services.ACTION_PROGRESS");
                        progressUpdateIntent.putExtra("PROGRESS", (int) (totalSize * 100.0f / progressSum));
                        progressUpdateIntent.putExtra("LANGUAGE_ID", langId);
                        progressUpdateIntent.putExtra("VOICE_ID", voiceId);
                        c.sendBroadcast(progressUpdateIntent);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }


            }
        }
        return true;
    }
}
