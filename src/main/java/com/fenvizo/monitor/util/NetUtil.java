/*
 * Shows one shared, cancellable loading dialog over the context from AppEngine and maps network
 * result codes to localized messages. Both openLoaddialog variants replace any current dialog with
 * a new one. Cancelling the dialog starts a background cancelConnection(true). closeLoaddialog
 * dismisses the dialog and calls cancelConnection(false). The dialog and its progress bar are
 * static fields shared by all of these methods.
 */
package com.fenvizo.monitor.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvizo.monitor.engine.AppEngine;
import com.fenvizo.monitor.model.ModelBase;
import com.drasalor.R;

public class NetUtil {

    private static Dialog tipDialog;
    private static ProgressBar pb;


    public static void openLoaddialog() {
        // Any earlier dialog is dismissed and dropped, so at most one is held.
        if (tipDialog != null) {
            if (tipDialog.isShowing()) {
                tipDialog.dismiss();
            }
            tipDialog = null;
        }

        if (tipDialog == null) {
            tipDialog = new Dialog(AppEngine.getInstance().getContext());
        }

        // A newly built Dialog is not yet showing, so this block runs on each call.
        if (!tipDialog.isShowing()) {

            // Android needs window features requested before setContentView adds content.
            tipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            tipDialog.setContentView(R.layout.starloaddialog);
            pb = (ProgressBar) tipDialog.findViewById(R.id.progress);

            tipDialog.setOnCancelListener(
                    new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            LogUtil.d("onCancel");
                            // The cancel runs on a new thread, so the callback returns without
                            // waiting for it.
                            new Thread(new Runnable() {
                                public void run() {
                                    ModelBase.cancelConnection(true);
                                }
                            }).start();
                        }
                    });
            tipDialog.show();
        }
    }

    /**
     * Same steps as the no-argument form, but it also sets the title: the learning text when true,
     * the sending text when false.
     */
    public static void openLoaddialog(boolean islearning) {
        if (tipDialog != null) {
            if (tipDialog.isShowing()) {
                tipDialog.dismiss();
            }
            tipDialog = null;
        }

        if (tipDialog == null) {
            tipDialog = new Dialog(AppEngine.getInstance().getContext());
        }

        if (!tipDialog.isShowing()) {

            tipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            tipDialog.setContentView(R.layout.starloaddialog);
            pb = (ProgressBar) tipDialog.findViewById(R.id.progress);
            TextView tv = (TextView) tipDialog.findViewById(R.id.tv_title);
            if (islearning) {
                tv.setText(R.string.learning);
            } else {
                tv.setText(R.string.sending);
            }
            tipDialog.setOnCancelListener(
                    new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            new Thread(new Runnable() {
                                public void run() {
                                    ModelBase.cancelConnection(true);
                                }
                            }).start();
                        }
                    });
            tipDialog.show();
        }
    }

    /**
     * The dialog is dismissed and cleared only while showing. cancelConnection(false) runs on
     * every call, even when there is no dialog.
     */
    public static void closeLoaddialog() {

        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
            tipDialog = null;
        }
        ModelBase.cancelConnection(false);
    }

    /**
     * Codes -1 to -8 pick error_1 to error_8, while -9 and -10 pick error_10 and error_11. Any
     * other code, such as 0 or -11, gets the generic network error text.
     */
    public static String handlerErrorMessage(int messagecode) {
        String tiptext = "";
        switch (messagecode) {
            case -1:
                tiptext = AppEngine.getInstance().getResource().getString(R.string.error_1);
                break;
            case -2:
                tiptext = AppEngine.getInstance().getResource().getString(R.string.error_2);
                break;
            case -3:
                tiptext = AppEngine.getInstance().getResource().getString(R.string.error_3);
                break;
            case -4:
                tiptext = AppEngine.getInstance().getResource().getString(R.string.error_4);
                break;
            case -5:
                tiptext = AppEngine.getInstance().getResource().getString(R.string.error_5);
                break;
            case -6:
                tiptext = AppEngine.getInstance().getResource().getString(R.string.error_6);
                break;
            case -7:
                tiptext = AppEngine.getInstance().getResource().getString(R.string.error_7);
                break;
            case -8:
                tiptext = AppEngine.getInstance().getResource().getString(R.string.error_8);
                break;
            case -9:
                tiptext = AppEngine.getInstance().getResource().getString(R.string.error_10);
                break;
            case -10:
                tiptext = AppEngine.getInstance().getResource().getString(R.string.error_11);
                break;
            default:
                tiptext = AppEngine.getInstance().getResource().getString(R.string.neterror);
                break;

        }
        return tiptext;
    }

}
