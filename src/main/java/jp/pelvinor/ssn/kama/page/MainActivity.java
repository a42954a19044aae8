/*
 * Runs the splash screen. When the application's save slot is 1, it shows package, version and
 * device information. Otherwise it starts PageLoader on a worker thread with a Handler whose
 * callback is this activity. Message 1 shows progress dialog 0, and message -1 closes it and reads
 * the settings status. Status 1 opens the title screen, or the expansion downloader when the
 * expansion assets are missing, and any other status shows error dialog 1. Both dialogs are
 * managed through showDialog and onCreateDialog and are dismissed in onPause.
 */
package jp.pelvinor.ssn.kama.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.pelvinor.ssn.kama.page.ExpansionFiles.ExpansionAssets;
import jp.pelvinor.ssn.kama.ja.pages.PageLoader;
import jp.pelvinor.ssn.kama.ja.device.DeviceInfo;
import jp.pelvinor.ssn.kama.ja.util.AppConfig;

/**
 * スプラッシュ画面
 *
 */

public class MainActivity extends Activity
implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, Handler.Callback {
    /**
     *  データダウンローダ
     */
    private PageLoader downloader;

    /**
     *  ダウンローダ実行スレッド
     */
    private java.lang.Thread workerThread;

    /**
     * Set together with errorCode by checkDownloadResult just before showDialog(1), so
     * onCreateDialog can read the message.
     */
    private AlertDialog errorDialog;
    private String errorMessage;

    /**
     * Created in startDownload on the thread that calls onCreate, so PageLoader's messages are
     * delivered to handleMessage on that thread's looper.
     */
    private Handler handler;

    private ProgressDialog progressDialog;

    int errorCode;

    /**
     *  端末情報を表示
     */
    private void showDeviceInfo() {
        DeviceInfo devInfo = ((KMApplication)getApplication()).getDeviceInfo();

        SimpleDateFormat dateFormatter;
        String formattedDateTime;
        // The Japanese locale and fixed pattern keep the timestamp format the same on every
        // device.
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN);
        formattedDateTime = dateFormatter.format(new Date());
        int verCode = AppConfig.getVersionCode(getApplicationContext());
        String verName = AppConfig.getVersionName(getApplicationContext());

        String msg = (
                this.getText(R.string.hello_world) +
                "\npackageName : " + this.getPackageName() +
                "\nversionCode : " + verCode +
                "\nversionName : " + verName +
                "\nlocale : " + Locale.getDefault() +
                "\nmodel : " + devInfo.getModel() +
                "\nAPI lvl : " + devInfo.getSdkVersion() +
                "\nOS Ver : " + devInfo.getOsVersion() +
                "\n");

        TextView v = (TextView)this.findViewById(R.id.main_textView);
        v.setTypeface(Typeface.SERIF);
        v.setText(msg);
    }

    private void onProgressUpdate(int what) {
    }

    private void startDownload() {
        this.handler = new Handler(this);
        this.downloader = new PageLoader(
                this.handler, this.getApplicationContext(),
                (KMApplication)this.getApplication());
        // The loader runs off the UI thread and reports back only through the handler.
        this.workerThread = new java.lang.Thread(this.downloader);
        this.workerThread.start();
    }

    private void showProgress() {
        this.showDialog(0);
    }

    private void onDownloadDone() {
    }

    private void onCheckComplete() {
        // Dismisses dialog 0 only while the field is set, and clears the field first so onPause
        // will not dismiss it a second time.
        if (this.progressDialog != null) {
            this.progressDialog = null;
            this.dismissDialog(0);
        }

        this.workerThread = null;
        int result = this.checkDownloadResult();
        // Only status 1 moves on. Any other status has already shown the error dialog inside
        // checkDownloadResult.
        if (result == 1) {
            this.openNextScreen();
        }
    }

    private int checkDownloadResult() {
        KMApplication app =
                (KMApplication)this.getApplication();

        int status = app.getSettings().getStatus();
        String errorText = "";

        // Statuses 0 and 3 share the retry text, 2 uses the not-allowed text and 4 the error text.
        // A status outside 0 to 4 keeps an empty message but still shows the dialog.
        switch (status) {
            case 0:
                errorText = this.getString(R.string.LV_message_retry);
                break;
            case 1: // OK
                break;
            case 2:
                errorText = this.getString(R.string.LV_message_dontAllow);
                break;
            case 3:
                errorText = this.getString(R.string.LV_message_retry);
                break;
            case 4:
                errorText = this.getString(R.string.LV_message_error);
                break;
        }

        // Example: status 2 stores the not-allowed text and errorCode 2, shows dialog 1 and
        // returns 2, so onCheckComplete opens nothing.
        if (status != 1) {
            this.errorMessage = errorText;
            this.errorCode = status;
            this.showDialog(1);
        }

        return status;
    }

    private void openNextScreen() {
        // When the expansion assets exist, the title screen opens with no flags. Otherwise the
        // downloader opens with CLEAR_TOP.
        if (ExpansionAssets.isAvailable(getApplicationContext())) {
            startActivity(new Intent(
                    getApplicationContext(), KMTitleActivity.class));
        } else {
            Intent intent = new Intent(
                    getApplicationContext(),
                    ExpansionFilesDownloaderActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    // Consumes the back key's ACTION_DOWN, so back cannot leave the splash screen
                    // while it is loading.
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }


    @Override
    public boolean handleMessage(final Message msg) {
        boolean result = true;

        switch (msg.what) {
            // ダウンロード開始をリクエストの受領
            case 1:
                this.showProgress();
                break;

                // ダウンロード関連の通信が完了したことの通知
            case 2:
                this.onDownloadDone();
                break;

                // ダウンロード状況のプログレス通知
            case 3:
                this.onProgressUpdate((int)msg.arg1);
                break;

            case -1:
                this.onCheckComplete();
                break;

            // An unknown what value clears the thread reference and returns false, which lets the
            // Handler's own handleMessage process the message.
            default:
                this.workerThread = null;
                result = false;
                break;
        }

        return result;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        KMApplication app =
                (KMApplication)this.getApplication();
        int saveSlot = app.getSaveSlot();

        // KMTitleActivity's menu sets slot 1 so that this branch only displays information and
        // skips the download.
        if (saveSlot == 1) {
            this.showDeviceInfo();
        } else {
            this.startDownload();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids other than 0 and 1 return whatever the superclass creates.
        Dialog dialog = super.onCreateDialog(id);

        switch (id) {
            case 0:
                dialog = this.progressDialog = new ProgressDialog(this);
                this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                this.progressDialog.setTitle(this.getString(R.string.hello_world));
                this.progressDialog.setMessage(this.getString(R.string.LV_message_wait));
                this.progressDialog.setOnDismissListener(this);
                // Touching outside cannot close the spinner, so dialog 0 ends only through the
                // dismiss paths in this class.
                this.progressDialog.setCanceledOnTouchOutside(false);
                break;

            case 1:
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(this.getString(R.string.LV_message_title));
                dialogBuilder.setMessage(this.errorMessage);
                dialogBuilder.setPositiveButton(this.getString(R.string.LV_message_OK), new ExitDialogListener(this));
                dialogBuilder.setOnKeyListener(new BackKeyListener(this));
                // The dialog is kept in errorDialog so onPause can find and dismiss it.
                dialog = this.errorDialog = dialogBuilder.create();
                this.errorDialog.setOnDismissListener(this);
                this.errorDialog.setCanceledOnTouchOutside(false);
                break;
        }

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each managed dialog that is still tracked is dismissed here, and its field is cleared
        // first, matching the guard in onCheckComplete.
        if (this.progressDialog != null) {
            this.progressDialog = null;
            this.dismissDialog(0);
        }

        if (this.errorDialog != null) {
            this.errorDialog = null;
            this.dismissDialog(1);
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }


}
