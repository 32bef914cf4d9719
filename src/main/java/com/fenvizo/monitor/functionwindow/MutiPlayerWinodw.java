/*
 * Shows two P2P video players under a title bar and lets the user pick two online devices to watch
 * at once. init builds the views, registers as the RTSPModel observer and posts message 0, whose
 * handler opens a multi-choice device dialog. Ticking the second device starts a thread that
 * requests one RTSP stream per chosen device. handleEvent turns each result into a message on the
 * static handler, which on success looks up the chosen device again and starts the matching player
 * on a worker thread, then hides that player's overlay and starts video. Players, overlays,
 * selection and dialog are static, so the handler, dialog listener and worker threads share them,
 * and a class-wide lock orders player starts against release.
 */
package com.fenvizo.monitor.functionwindow;

import DordaTo.p2p.P2P;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvizo.monitor.dataobject.Frontend;
import com.fenvizo.monitor.engine.AppEngine;
import com.fenvizo.monitor.httpEngine.HandleObserver;
import com.fenvizo.monitor.httpEngine.HttpConnectClient;
import com.fenvizo.monitor.model.DeviceListModel;
import com.fenvizo.monitor.model.LoginModel;
import com.fenvizo.monitor.model.ModelBase;
import com.fenvizo.monitor.model.RTSPModel;
import com.fenvizo.monitor.ui.CanClickSpinner;
import com.fenvizo.monitor.ui.MultiChoicDialog;
import com.fenvizo.monitor.util.LogUtil;
import com.drasalor.R;

import java.util.ArrayList;

/**
 * Implements HandleObserver so that RTSPModel reports stream request results through handleEvent.
 */
public class MutiPlayerWinodw extends BaseWindow implements HandleObserver {

    /**
     * Handler what codes for the result of each stream request and for the start of each player.
     * They are negative so they cannot clash with the 0 that init posts to open the dialog.
     */
    final static int rtsponesucc = -200;
    final static int rtsponefail = -201;
    final static int rtsptwosucc = -202;
    final static int rtsptwofail = -203;
    final static int playonestart = -204;
    final static int playtwostart = -205;

    /**
     * Overlays over each player. They are static so the static handler and dialog listener can
     * show or hide them, and they are null before the player views are built and after release.
     */
    static LinearLayout waitLayout;
    static LinearLayout waitLayout1;
    FrameLayout playFrame;
    FrameLayout playFrame1;
    /**
     * One flag per online device, in getOnLineDevice order. getDevicesName rebuilds it all false
     * each time the dialog is built, and the handler maps ticked indices back to a Frontend
     * through the same order.
     */
    static boolean[] select;
    static MultiChoicDialog mMultiChoicDialog;

    /**
     * Three colour resources for the overlay image; getRadomIndex picks one of them.
     */
    int[] waitbm;

    /**
     * Created by AppEngine.createP2P in the two player view builders. release clears them, and the
     * start threads compare against them to see whether their window is still current.
     */
    static P2P playv;
    static P2P playv1;

    private ImageView waitimg;
    private ImageView waitimg1;

    /**
     * Created with no Looper argument, so it runs messages on the looper of the thread that first
     * loads this class, while worker threads only post to it.
     */
    static Handler hander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            String info = null;
            if (msg.obj != null)
                info = (String) msg.obj;
            switch (what) {
                case 0:
                    // delayed after init: open the device selection dialog
                    initselectdialog();
                    break;
                case rtsponesucc:
                    // The online list is read again here, so the indices in select match it only
                    // while the online set is unchanged since the dialog was built.
                    ArrayList al = getOnLineDevice();
                    // The first ticked index goes to player one, matching the order the selection
                    // thread used when it sent requestMutiOneRTSP.
                    for (int i = 0; i < select.length; i++) {
                        if (select[i]) {
                            LogUtil.d("rtsponesucc" + i);
                            Frontend fe = (Frontend) al.get(i);
                            startplayer(fe);
                            break;
                        }

                    }
                    break;
                // On failure only the overlay is hidden, which lets back and the spinner work
                // again; the player is not restarted.
                case rtsponefail:
                    if (waitLayout != null) {
                        waitLayout.setVisibility(View.GONE);
                    }
                    break;
                case rtsptwosucc:
                    // the second selected device goes to the second player
                    ArrayList al2 = getOnLineDevice();
                    // count skips the first ticked index, which belongs to player one. For
                    // example, with select {false, true, false, true}, index 1 is skipped and
                    // index 3 is started.
                    int count = 0;
                    for (int i = 0; i < select.length; i++) {
                        if (select[i]) {
                            if (count == 0) {
                                count++;
                                LogUtil.d("rtsptwosucc" + i);
                            } else {
                                LogUtil.d("rtsptwosuccelse" + i);
                                Frontend fe = (Frontend) al2.get(i);
                                startplayer1(fe);
                                break;
                            }
                        }
                    }
                    break;
                case rtsptwofail:
                    if (waitLayout1 != null) {
                        waitLayout1.setVisibility(View.GONE);
                    }
                    break;
                // Reached once a start thread has given the player its key and URL. Any exception
                // from hiding the overlay or starting video is caught and dropped, so the handler
                // keeps running.
                case playonestart:
                    try {
                        waitLayout.setVisibility(View.GONE);
                        LogUtil.d("playstart");
                        playv.startVideo();
                    } catch (Exception e) {
                    }

                    break;
                case playtwostart:
                    try {
                        waitLayout1.setVisibility(View.GONE);
                        LogUtil.d("playstart");
                        playv1.startVideo();
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    };

    /**
     * playv and playv1 become null here; stop and release run on new threads, on the players this
     * window had, once a start still running on them has finished. A window opened meanwhile keeps
     * its own players.
     */
    public void release() {
        if (playv != null) {
            // The thread captures this local copy, so clearing the field below does not change
            // which player it stops.
            final P2P playv = MutiPlayerWinodw.playv;
            Thread f = new Thread(new Runnable() {

                @Override
                public void run() {
                    synchronized (MutiPlayerWinodw.class) {
                    playv.stop();
                    playv.release();
                    }
                }
            });
            f.start();
            MutiPlayerWinodw.playv = null;
        }
        if (playv1 != null) {
            final P2P playv1 = MutiPlayerWinodw.playv1;
            Thread f = new Thread(new Runnable() {

                @Override
                public void run() {
                    synchronized (MutiPlayerWinodw.class) {
                    playv1.stop();
                    playv1.release();
                    }
                }
            });
            f.start();
            MutiPlayerWinodw.playv1 = null;
        }
        // View fields are cleared too. A null waitLayout is what the fail messages, the spinner
        // and onBackEvent check before touching an overlay.
        playFrame = null;
        waitLayout = null;
        waitimg = null;

        playFrame1 = null;
        waitLayout1 = null;
        waitimg1 = null;
        super.release();
    }

    /**
     * The same P2P object is stopped, released and then given a new key and URL. playonestart is
     * posted only after initP2PVideo returns. The thread keeps the player it was started on, and
     * nothing starts once the window is released.
     */
    private static void startplayer(final Frontend fe) {
        final P2P playv = MutiPlayerWinodw.playv;
        if (playv == null) {
            return;
        }
        Thread f = new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (MutiPlayerWinodw.class) {
                if (MutiPlayerWinodw.playv != playv)
                    return;
                playv.stop();
                playv.release();

                playv.setKey(RTSPModel.getInstance().getdecryptStringmuti1());

                String url = RTSPModel.getInstance().getRTSPURLmuti1() + "?tcp";
                // Only the host part of ipandport is passed. For example, "host:8080" gives
                // "host", and a value with no colon is passed whole.
                playv.initP2PVideo(url, HttpConnectClient.ipandport.split(":")[0],
                        LoginModel.getInstance().getUserName(), fe.getSipUid(), fe.getChannelNum());

                if (hander != null) {
                    Message msg = new Message();
                    msg.obj = "";
                    msg.what = playonestart;
                    hander.sendMessage(msg);
                }
                }
            }
        });
        f.start();
    }

    /**
     * Unlike startplayer, playv1 is not stopped here; the selection thread stops it earlier, and
     * only if it is playing. Like startplayer, it keeps its player.
     */
    private static void startplayer1(final Frontend fe) {
        final P2P playv1 = MutiPlayerWinodw.playv1;
        if (playv1 == null) {
            return;
        }
        Thread f = new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (MutiPlayerWinodw.class) {
                // The same lock and identity check as startplayer, so this thread gives up if
                // release cleared the field or another window replaced it.
                if (MutiPlayerWinodw.playv1 != playv1)
                    return;
                playv1.setKey(RTSPModel.getInstance().getdecryptStringmuti2());
                String url = RTSPModel.getInstance().getRTSPURLmuti2() + "?tcp";
                playv1.initP2PVideo(url, HttpConnectClient.ipandport.split(":")[0],
                        LoginModel.getInstance().getUserName(), fe.getSipUid(), fe.getChannelNum());

                if (hander != null) {
                    Message msg = new Message();
                    msg.obj = "";
                    msg.what = playtwostart;
                    hander.sendMessage(msg);
                }
                }
            }
        });
        f.start();
    }

    public MutiPlayerWinodw(Context context) {
        super(context);
    }

    /**
     * Builds the first player slot: a frame holding the P2P view, with the hidden overlay stacked
     * on top and the whole frame pushed down by mergetop, which init computes first. If createP2P
     * returns null, the window backs out and nothing is added, so waitLayout stays null.
     */
    private void initplayview() {

        playFrame = new FrameLayout(AppEngine.getInstance().getContext());
        LinearLayout.LayoutParams layoutp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                AppEngine
                        .getInstance()
                        .getResource()
                        .getDimensionPixelSize(R.dimen.devicesplayheight));
        layoutp.gravity = Gravity.CENTER;
        layoutp.topMargin = mergetop;

        playv = AppEngine.getInstance().createP2P();
        if (playv == null) {
            AppEngine.getInstance().onBack();
        } else {

            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppEngine.getInstance().getResource()
                    .getDimensionPixelSize(R.dimen.devicesplayheight));
            playFrame.addView(playv, p);
            waitLayout = new LinearLayout(AppEngine.getInstance().getContext());
            LinearLayout.LayoutParams pbp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            pbp.gravity = Gravity.CENTER;
            waitLayout.setGravity(Gravity.CENTER);
            waitLayout.addView(createwaitview());
            waitLayout.setVisibility(View.GONE); // shown once two cameras are chosen
            playFrame.addView(waitLayout, pbp);
            addView(playFrame, layoutp);
        }

    }

    /**
     * Same as initplayview for the second player, with the same height and top margin.
     */
    private void initplayview1() {
        playFrame1 = new FrameLayout(AppEngine.getInstance().getContext());
        LinearLayout.LayoutParams layoutp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                AppEngine
                        .getInstance()
                        .getResource()
                        .getDimensionPixelSize(R.dimen.devicesplayheight));
        layoutp.gravity = Gravity.CENTER;
        layoutp.topMargin = mergetop;

        playv1 = AppEngine.getInstance().createP2P();
        if (playv1 == null) {
            AppEngine.getInstance().onBack();
        } else {

            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppEngine.getInstance().getResource()
                    .getDimensionPixelSize(R.dimen.devicesplayheight));
            playFrame1.addView(playv1, p);
            waitLayout1 = new LinearLayout(AppEngine.getInstance().getContext());

            LinearLayout.LayoutParams pbp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            pbp.gravity = Gravity.CENTER;
            waitLayout1.setGravity(Gravity.CENTER);
            waitLayout1.addView(createwait1view());
            waitLayout1.setVisibility(View.GONE); // shown once two cameras are chosen
            playFrame1.addView(waitLayout1, pbp);
            addView(playFrame1, layoutp);
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onClick(View arg0) {

    }

    /**
     * Inflates the alert title layout. The back arrow calls onBack, the title uses the textsize
     * set in init, and the right spinner acts as a button that reopens the device dialog.
     */
    private void initTitleBar() {
        LayoutInflater mInflater = (LayoutInflater) AppEngine.getInstance()
                .getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.alerttitlelayout, null);
        ImageView iv = (ImageView) view.findViewById(R.id.icon_left);
        iv.setImageResource(R.drawable.back);
        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppEngine.getInstance().onBack();
            }
        });
        TextView tv = (TextView) view.findViewById(R.id.titletext);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        tv.setText(R.string.mutititle);
        tv.setTextColor(textcolor);

        CanClickSpinner spinner = (CanClickSpinner) view.findViewById(R.id.rightButton);

        // The adapter holds a single entry, so the spinner never shows anything but the device
        // label.
        ArrayAdapter adapter = new ArrayAdapter(AppEngine.getInstance().getContext(),
                android.R.layout.simple_spinner_item, new String[]{AppEngine.getInstance().getResource()
                .getString(R.string.device)});

        spinner.setSelection(0);

        spinner.setAdapter(adapter);

        spinner.setOnClickMyListener(new CanClickSpinner.OnClickMyListener() {
            @Override
            public void onClick() {
                // only reselect while neither player is waiting for a stream
                if ((waitLayout == null || waitLayout.getVisibility() != View.VISIBLE)
                        && (waitLayout1 == null || waitLayout1.getVisibility() != View.VISIBLE))
                    initselectdialog();
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
                // Whatever was selected, the label is reset to the device string in the title
                // colour.
                parent.setVisibility(View.GONE);
                TextView v = (TextView) selectedView;
                v.setText(R.string.device);
                v.setTextColor(textcolor);
                parent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        this.addView(view);
    }

    /**
     * Static so that the handler can call it. It builds a dialog over the current online devices,
     * with select as the checked state, and shows it.
     */
    private static void initselectdialog() {
        DialogInterface.OnMultiChoiceClickListener mutiListener = new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
                // The listener writes straight into the shared select array, then counts the
                // ticks.
                select[which] = isChecked;
                int selectcount = 0;
                for (int i = 0; i < select.length; i++) {
                    if (select[i])
                        selectcount++;
                }
                // once two devices are chosen, request both streams
                if (selectcount > 1) {
                    // The work runs on a new thread. Players already playing are stopped and
                    // released, then the first ticked device is requested as stream one and any
                    // later one as stream two. Because getDevicesName clears select whenever the
                    // dialog is built, this fires as the second box is ticked, so normally exactly
                    // two flags are set.
                    Thread f = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            int count = 0;
                            ArrayList al = getOnLineDevice();
                            if (playv != null) {
                                if (playv.isPlaying()) {
                                    playv.stop();
                                    playv.release();
                                }
                            }

                            if (playv1 != null) {
                                if (playv1.isPlaying()) {
                                    playv1.stop();
                                    playv1.release();
                                }
                            }
                            for (int i = 0; i < select.length; i++) {
                                if (select[i]) {
                                    Frontend fe = (Frontend) al.get(i);
                                    if (count == 0) {
                                        count++;
                                        RTSPModel.getInstance().requestMutiOneRTSP(
                                                LoginModel.getInstance().getUserName(),
                                                LoginModel.getInstance().getUserInfo()
                                                        .getValidateToken(),
                                                fe.getSipUid());
                                    } else {
                                        RTSPModel.getInstance().requestMutitwoRTSP(
                                                LoginModel.getInstance().getUserName(),
                                                LoginModel.getInstance().getUserInfo()
                                                        .getValidateToken(),
                                                fe.getSipUid());
                                    }

                                }

                            }
                        }
                    });
                    f.start();

                    // Both overlays show until their fail or start message hides them. While
                    // either is visible, back is consumed and the spinner will not reopen the
                    // dialog.
                    // An overlay is missing when its player could not be created.
                    if (waitLayout != null)
                        waitLayout.setVisibility(View.VISIBLE);
                    if (waitLayout1 != null)
                        waitLayout1.setVisibility(View.VISIBLE);

                    // Cancelling closes the dialog right after the second tick. The OK button also
                    // cancels, but starts nothing.
                    mMultiChoicDialog.cancel();
                }

            }
        };

        // Any earlier dialog is dismissed and dropped before a new one is made, so at most one is
        // showing.
        if (mMultiChoicDialog != null) {
            if (mMultiChoicDialog.isShowing())
                mMultiChoicDialog.dismiss();
            mMultiChoicDialog = null;
        }
        mMultiChoicDialog = new MultiChoicDialog(AppEngine.getInstance().getContext(),
                getDevicesName(), select, mutiListener);
        mMultiChoicDialog.setTitle(AppEngine.getInstance().getResource()
                .getString(R.string.selecttitle));
        mMultiChoicDialog.setOnOKButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mMultiChoicDialog.cancel();
            }
        });

        mMultiChoicDialog.show();
    }

    /**
     * Lists the names of online devices and resets select to one false flag per device. With no
     * device online it returns null and leaves select as it was.
     */
    private static ArrayList getDevicesName() {
        ArrayList al = getOnLineDevice();
        if (al.size() == 0) {
            return null;
        }
        ArrayList devices = new ArrayList();
        select = new boolean[al.size()];
        for (int i = 0; i < al.size(); i++) {
            devices.add(((Frontend) al.get(i)).getFrontendName());
            select[i] = false;
        }
        return devices;
    }

    /**
     * Keeps only the online entries of the device list model's channel array, in their original
     * order. The dialog, the selection thread and the handler all index into this list.
     */
    static ArrayList getOnLineDevice() {
        Frontend[] fe = DeviceListModel.getInstance()
                .getFrontendResult()
                .getFrontendChannelArr();
        ArrayList al = new ArrayList();
        for (int i = 0; i < fe.length; i++) {
            // online status 1 means the device is online
            if (fe[i].getOnlineStatus() == 1) {
                al.add(fe[i]);
                LogUtil.d(fe[i].getSipUid());
            }
        }
        return al;
    }

    /**
     * The order of steps matters: textsize before the title bar, mergetop before the player views,
     * the observer before any request, and the dialog opening 100 ms later through message 0.
     */
    @Override
    public void init() {
        waitbm = new int[]{R.color.listnocolor, R.color.listnocolor, R.color.listnocolor};
        textsize = AppEngine.getInstance().getResource().getDimensionPixelSize(R.dimen.titletextsize);
        initTitleBar();
        // spread the height left beside title bar and two players over three gaps
        mergetop = (AppEngine.getInstance().getHeihgt() - AppEngine.getInstance().getResource()
                .getDimensionPixelSize(R.dimen.titlebarheight) - AppEngine.getInstance()
                .getResource().getDimensionPixelSize(R.dimen.devicesplayheight) * 2) / 3;
        initplayview();
        initplayview1();
        // Registering as the observer routes the results of both stream requests to handleEvent.
        RTSPModel.getInstance().setObserver(this);

        hander.sendEmptyMessageDelayed(0, 100);

    }

    /**
     * Math.random() is below 1, so the result is 0, 1 or 2, always a valid index into waitbm. All
     * three entries are the same colour, so the overlay looks the same whichever is picked.
     */
    private int getRadomIndex() {
        return (int) (Math.random() * 3);
    }

    /**
     * Builds the overlay image from waitbm, which init sets before the player views are built.
     */
    private View createwaitview() {

        waitimg = new ImageView(AppEngine.getInstance().getContext());
        waitimg.setImageResource(waitbm[getRadomIndex()]);
        return waitimg;
    }

    private View createwait1view() {
        waitimg1 = new ImageView(AppEngine.getInstance().getContext());
        waitimg1.setImageResource(waitbm[getRadomIndex()]);
        return waitimg1;
    }

    /**
     * Returns true, consuming back, while either overlay is showing, so the window cannot be left
     * while a stream is pending.
     */
    public boolean onBackEvent() {
        if ((waitLayout != null && waitLayout.getVisibility() == View.VISIBLE)
                || (waitLayout1 != null && waitLayout1.getVisibility() == View.VISIBLE)) {
            return true;
        }
        return false;
    }

    /**
     * Only forwards the result: the request type and index pick one of four what codes, and data
     * travels as msg.obj to the handler.
     */
    public void handleEvent(int index, String data, int event) {
        // index 0 是OK 1为faile

        if (hander == null)
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        // event 21: first stream request, event 22: second stream request
        if (event == ModelBase.requestmutionertsp) {
            // Any index other than 0 counts as a failure and only hides that player's overlay.
            if (index == 0) {
                Message msg = new Message();
                msg.obj = data;
                msg.what = rtsponesucc;
                hander.sendMessage(msg);
            } else {

                Message msg = new Message();
                msg.obj = data;
                msg.what = rtsponefail;
                hander.sendMessage(msg);
            }
        } else if (event == ModelBase.requestmutitwortsp) {
            if (index == 0) {
                Message msg = new Message();
                msg.obj = data;
                msg.what = rtsptwosucc;
                hander.sendMessage(msg);
            } else {

                Message msg = new Message();
                msg.obj = data;
                msg.what = rtsptwofail;
                hander.sendMessage(msg);
            }
        }
    }
}
