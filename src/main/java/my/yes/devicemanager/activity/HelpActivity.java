/*
 * Gathers device, router and network diagnostics into text files, zips them with the app's log
 * files, and opens an email chooser with the archive attached. showEmail builds a mailto intent
 * and starts an AttachFiles task. The task's onPreExecute creates the device info file and appends
 * phone build details. Its doInBackground writes ping output and, when the router is connected,
 * router settings and status. Its onPostExecute zips every file that exists and launches the
 * chooser. The task reads and writes outer fields (m_pingTestFilePath, waitDialog, m_detectInfo),
 * so the ping file path is only set once doInBackground has run.
 */
package my.yes.devicemanager.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import my.yes.devicemanager.R;
import my.yes.devicemanager.data.GlobalVar;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.CustomWaitDialog;
import my.yes.devicemanager.util.GetDetectInfo;
import my.yes.devicemanager.util.Log;
import my.yes.devicemanager.util.SharedPreferencesTool;

public class HelpActivity {


    private static final String TAG = "Contact Us";

    /**
     * File name appended to the log directory from Log.GetLogPath(); any existing file of that
     * name is replaced on each send.
     */
    private final String ZIP_NAME = "Yes_dev_manager.zip";
    /**
     * Size in bytes of both the read array and the BufferedInputStream buffer used by zip.
     */
    int BUFFER = 20000;
    /**
     * Number of output lines kept from each ping before its process is destroyed.
     */
    int PING_MAX_QUERY = 2;

    /**
     * Set by createPingTestResult and read by onPostExecute as one of the zip inputs; null when
     * the ping file could not be created, which zip skips.
     */
    String m_pingTestFilePath = "";
    private Locale locale = null;
    private AttachFiles attachFiles = null;
    private CustomWaitDialog waitDialog = null;
    private GetDetectInfo m_detectInfo = null;
    Context m_context = null;
    Activity m_activity = null;
    GetDetectInfo.ItemInfo wifiInfo;
    GetDetectInfo.ItemInfo simInfo;

    /**
     * Leaves m_context and m_activity null, while showEmail and the task use both, so only the
     * Context constructor prepares an instance for sending.
     */
    public HelpActivity() {
        super();
    }

    public HelpActivity(Context context) {
        super();
        this.m_context = context;
        // The cast throws ClassCastException unless the context is an Activity.
        this.m_activity = (Activity) context;
    }

    /**
     * Email send function
     */
    public void showEmail()

    {
        // Empty recipient arrays; the actual address comes from the mailto data below.
        String[] to = {""};
        String[] cc = {""};

        // ACTION_SENDTO with a mailto URI restricts the chooser to apps that handle email.
        Intent mIntent = new Intent(Intent.ACTION_SENDTO);
        mIntent.setType("text/plain");
        mIntent.setData(Uri.parse("mailto:support@helpdesk.example"));
        mIntent.putExtra(Intent.EXTRA_EMAIL, to);
        mIntent.putExtra(Intent.EXTRA_CC, cc);
        mIntent.putExtra(Intent.EXTRA_SUBJECT, m_context.getString(R.string.help_email_subject));

        // Created before the task starts because onPreExecute shows it straight away.
        this.waitDialog = new CustomWaitDialog(m_context);

        attachFiles = new AttachFiles(mIntent, m_activity);
        // execute runs onPreExecute on the calling thread first, then doInBackground on a worker
        // thread, then onPostExecute back on the main thread.
        attachFiles.execute();
    }

    // Helper class to send email
    private class AttachFiles extends AsyncTask<Void, Integer, Void> {
        float size = 0;
        Intent m_emailIntent;
        Activity m_activity;
        /**
         * Path of the device info file; null when Log.createDeviceInfoFile could not create it.
         */
        String strdevInfo;

        AttachFiles(Intent intent, Activity activity) {
            m_emailIntent = intent;
            m_activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.debug(TAG, "Attach file pre");
            waitDialog.show(m_context.getString(R.string.waiting_log_collect));

            // On a null path the build details are skipped, but the task still proceeds to
            // doInBackground and onPostExecute.
            strdevInfo = Log.createDeviceInfoFile();

            if (strdevInfo == null)
                return;

            // 24-hour pattern with seconds, formatted in the default locale.
            SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentDate = ft.format(new Date());

            // Each call reopens the file in append mode, so lines appear in the order of these
            // calls.
            fileWriter(strdevInfo, "Date : ", currentDate);
            fileWriter(strdevInfo, "OS version : ", android.os.Build.VERSION.RELEASE);
            fileWriter(strdevInfo, "App version : ", CommonMethods.getAppVersionName(m_activity));
            fileWriter(strdevInfo, "Phone model : ", android.os.Build.MODEL);
            fileWriter(strdevInfo, "Phone manufacturer : ", android.os.Build.MANUFACTURER);
            fileWriter(strdevInfo, "Phone SDK version : ", android.os.Build.VERSION.SDK);
            fileWriter(strdevInfo, "Phone Host : ", android.os.Build.HOST);
            fileWriter(strdevInfo, "Phone Board : ", android.os.Build.BOARD);
            fileWriter(strdevInfo, "Phone Bootloader : ", android.os.Build.BOOTLOADER);
            fileWriter(strdevInfo, "Phone Serial : ", android.os.Build.SERIAL);
            fileWriter(strdevInfo, "Phone ID : ", android.os.Build.ID);
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // The pings run within this call, so their output is in the file before the zip is
            // built.
            createPingTestResult();

            // Router values come from saved preferences rather than a live query; only the SIM and
            // Wi-Fi status lines below are fetched from GetDetectInfo.
            if (CommonMethods.isMiFiConnected()) {
 
                Log.debug(TAG, "Attachfile background mifi connected");

                fileWriter(strdevInfo, "Router name :  ", SharedPreferencesTool.readStrConfig("device_name", m_activity));
                fileWriter(strdevInfo, "Router model :  ", SharedPreferencesTool.readStrConfig("model_name", m_activity));
                fileWriter(strdevInfo, "Router Firmware version : ", SharedPreferencesTool.readStrConfig("version_num", m_activity));
                fileWriter(strdevInfo, "Router IMEI : ", SharedPreferencesTool.readStrConfig("mifi_imei", m_activity));
                fileWriter(strdevInfo, "Router IMSI : ", SharedPreferencesTool.readStrConfig("mifi_imsi", m_activity));
                fileWriter(strdevInfo, "Router Location : ", SharedPreferencesTool.readStrConfig("location", m_activity));
                fileWriter(strdevInfo, "Router Ip : ", SharedPreferencesTool.readStrConfig("ip", m_activity));
                fileWriter(strdevInfo, "Router mac addr : ", SharedPreferencesTool.readStrConfig("mac", m_activity));
                fileWriter(strdevInfo, "Router network type : ", SharedPreferencesTool.readStrConfig("networktype", m_activity));
                fileWriter(strdevInfo, "Router subscribe Id : ", SharedPreferencesTool.readStrConfig("ISP_name", m_activity));

                // existDetect is called on any earlier instance before it is replaced by a new
                // one.
                if (m_detectInfo != null) {
                    m_detectInfo.existDetect();
                    m_detectInfo = null;
                }
                m_detectInfo = new GetDetectInfo(m_activity);
                int simStatus = m_detectInfo.getSimCardStatus();
                wifiInfo = m_detectInfo.getWifiConnStatus();

                // Code 1 is written as the available string; any other code is turned into text by
                // CommonMethods.GetSIMStatusString.
                if (simStatus == 1) {
                    fileWriter(strdevInfo, "Router sim status: ", m_context.getString(R.string.sim_card_available));
                } else {
                    fileWriter(strdevInfo, "Router sim status: ", CommonMethods.GetSIMStatusString(m_activity, simStatus));
                }

                if (wifiInfo.status)
                    fileWriter(strdevInfo, "Router Network status: ", m_context.getString(R.string.sim_card_connected));
                else
                    fileWriter(strdevInfo, "Router Network status: ", m_context.getString(R.string.sim_card_not_connected));


            }

            try {
                // Waits GlobalVar.TWO_SEC before returning, so the wait dialog stays up at least
                // that long after the collection work.
                Thread.sleep(GlobalVar.TWO_SEC);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.debug(TAG, "Attachfile post");

            // Four inputs; zip skips null entries and paths that do not exist, so the archive
            // holds only the files that were actually created.
            String[] fileDir = {Log.GetLogFilePath(), Log.GetBackupLogFilePath(), strdevInfo, m_pingTestFilePath};
            String zipPath = Log.GetLogPath() + ZIP_NAME;

            zip(fileDir, zipPath);

            if (zipPath == null)
                return;

            m_emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(zipPath)));

            // The dialog is closed before the chooser opens, whether or not a mail app is found.
            waitDialog.close();
            try {
                // If no app can handle the chooser, ActivityNotFoundException is caught and a
                // toast is shown instead.
                m_context.startActivity(Intent.createChooser(m_emailIntent, m_context.getString(R.string.help_email_success_msg)));
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(m_activity, m_context.getString(R.string.help_email_fail_msg), GlobalVar.TOAST_DURATION).show();
                Log.debug(TAG, "Help No email client found, ActivityNotFoundException");
            }

        }
    }

    /**
     * Appends one line, msg + ":" + msgValue + CRLF, opening and closing the file on every call.
     * For example, ("Date : ", value) writes "Date : :value". Exceptions are only logged, never
     * thrown, so one failed line does not stop later writes. The writer may be closed up to three
     * times, and closing an already closed FileWriter has no effect.
     */
    private void fileWriter(String strdevInfo, String msg, String msgValue) {

        FileWriter filewriter = null;
        try {
            filewriter = new FileWriter(strdevInfo, true);
            filewriter.write(msg + ":" + msgValue + "\r\n");
            filewriter.close();

        } catch (Exception e) {
            if (filewriter != null) {
                try {
                    filewriter.close();
                } catch (IOException e1) {
                    Log.debug(TAG, "WriteDevInfo close file failed_1, IOException");
                }
            }
            Log.debug(TAG, "WriteDevInfo failed, Exception");

        } finally {
            if (filewriter != null) {
                try {
                    filewriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.debug(TAG, "WriteDevInfo close file failed, IoException");
                }
            }
        }
    }


    /**
     * Creates the ping file and stamps it with the date. If the router is not connected it writes
     * a note and returns. Otherwise it runs two pings one after another, each preceded by a marker
     * line naming the host.
     */
    private void createPingTestResult() {

        this.m_pingTestFilePath = Log.createPingTestFile();

        if (m_pingTestFilePath == null)
            return;

        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDate = ft.format(new Date());

        fileWriter(m_pingTestFilePath, "Date : ", currentDate);

        if (!CommonMethods.isMiFiConnected()) {
            fileWriter(m_pingTestFilePath, "Not connected to Yes Device", "");
            return;
        }

        fileWriter(m_pingTestFilePath, ">> Start Ping ", "www.yahoo.com");
        pingTest("www.yahoo.com");

        fileWriter(m_pingTestFilePath, ">> Start Ping ", "www.apple.com");
        pingTest("www.apple.com");
    }

    /**
     * Runs the ping on the calling thread and returns false once its output is written.
     */
    private boolean pingTest(final String strUrl) {

        Runnable taskExit = new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs GlobalVar.PING_PROGRAM with the host as its only argument;
                    // redirectErrorStream merges stderr into stdout, so error text also reaches
                    // the file.
                    Process p = new ProcessBuilder().command(GlobalVar.PING_PROGRAM, strUrl).redirectErrorStream(true).start();

                    BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
                    String line;
                    int iQueryLimit = 0;

                    // Each line read is appended to the ping file. Once PING_MAX_QUERY lines (2)
                    // are read, the reader is closed and the process destroyed, so the loop never
                    // waits for the process to finish on its own.
                    while ((line = r.readLine()) != null) {

                        fileWriter(m_pingTestFilePath, "Ping: ", line);
                        iQueryLimit++;

                        if (iQueryLimit >= PING_MAX_QUERY) {
                            r.close();
                            p.destroy();
                            break;
                        }
                    }

                    // If ping ended before reaching the limit, it is cleaned up here; the limit
                    // branch covers every other case.
                    if (iQueryLimit < PING_MAX_QUERY) {
                        r.close();
                        p.destroy();
                    }

                } catch (IOException e) {
                    // The exception is only logged, so pingTest still returns and the next host is
                    // still pinged.
                    Log.error(TAG, "Pingtest, IoException");
                }
            }
        };
        taskExit.run();
        return false;
    }

    /**
     * Writes each existing input as a flat entry named after the text following its last '/' (for
     * example "/logs/a.txt" becomes "a.txt"). Two inputs with the same entry name make
     * ZipOutputStream throw, which ends up in the catch block. Failures are logged and not
     * reported to the caller.
     */
    private void zip(String[] _files, String zipFileName) {
        Log.debug(TAG, "Zip enter");
        BufferedInputStream origin = null;
        ZipOutputStream out = null;
        try {
            // delete old log zip file if exist
            File f = new File(zipFileName);
            if (f.exists()) {
                f.delete();
            }

            // dest is wrapped by out, so closing out also closes dest.
            FileOutputStream dest = new FileOutputStream(zipFileName);
            out = new ZipOutputStream(new BufferedOutputStream(dest));

            // A single buffer is reused for every input file.
            byte data[] = new byte[BUFFER];

            for (int i = 0; i < _files.length; i++) {
                if (_files[i] == null) {
                    continue;
                }
                File flog = new File(_files[i]);
                if (!flog.exists()) {
                    continue;
                }

                FileInputStream fi = new FileInputStream(_files[i]);
                origin = new BufferedInputStream(fi, BUFFER);
                ZipEntry entry = new ZipEntry(_files[i].substring(_files[i].lastIndexOf("/") + 1));
                // putNextEntry closes any entry that is still open, so only the last entry is
                // finished by out.close().
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }
            // Closing the stream writes the archive's central directory; an archive left unclosed
            // cannot be read as a zip.
            out.close();
        } catch (Exception e) {
            Log.debug(TAG, "Zip file failed, Exception");
            // On failure the input stream and archive stream are closed without further errors
            // being raised.
            closeQuietly(origin);
            closeQuietly(out);
        }
    }

    /**
     * Ignores null and only logs an IOException from close, so cleanup never throws.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            Log.debug(TAG, "Zip close failed, IOException");
        }
    }

}
