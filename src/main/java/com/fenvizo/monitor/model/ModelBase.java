/*
 * Abstract base for the SOAP models: it holds the shared event ids and web-service method names,
 * routes requests to the HttpConnectClient singleton and receives its callbacks as an
 * HttpObserver. A subclass builds its SoapObject, calls doRequset with an event id, and gets the
 * reply in clientInputStream with that id as what. Connection status goes through clientEvent to
 * the HandleObserver set by setObserver, and a failure whose value marks a lost or timed-out login
 * triggers a return to login through the handler.
 */
package com.fenvizo.monitor.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenvizo.monitor.engine.AppEngine;
import com.fenvizo.monitor.engine.WindowManager;
import com.fenvizo.monitor.httpEngine.HandleObserver;
import com.fenvizo.monitor.httpEngine.HttpConnectClient;
import com.fenvizo.monitor.httpEngine.HttpObserver;
import com.fenvizo.monitor.ui.MyToast;

import org.ksoap2.serialization.SoapObject;

/**
 * Model Base
 * 
 */
public abstract class ModelBase implements HttpObserver {

    /**
     * Event ids travel with each request and come back as what or event, so one model can tell
     * replies apart even when, as in RTSPModel, several events share a method.
     */
    public static final int login_event = 1;
    public static final int logout_event = 2;
    public static final int requestmethod_event_getverify = 3;
    public static final int requestmethod_resetpassword = 4;
    public static final int userdetailevent = 5;
    public static final int getstateevent = 6;
    public static final int setstateevent = 7;
    public static final int getdevicelist = 8;
    public static final int getvedioseach = 9;
    public static final int getdevicevedioseach = 10;
    public static final int getalertseacher = 11;

    public static final int getalertpush = 12;
    public static final int requestupdate = 13;
    public static final int getvideobyalert = 14;

    public static final int getroomlist = 15;

    public static final int requestptz = 16;
    public static final int requestrtsp = 17;

    public static final int requestroomdevice = 18;
    public static final int requestroomdevicestate = 19;
    public static final int requestsetroomdevicestate = 20;
    public static final int requestmutionertsp = 21;
    public static final int requestmutitwortsp = 22;

    public static final int getsdvideobyalert = 23;




    /**
     * SOAP operation names, used both as the SoapObject name and as the method passed to
     * HttpConnectClient.
     */
    protected static final String setorgetstatemethod = "wireSceneProcessAsJson";
    protected static final String userdetailMethod = "getUserPackageInfo";
    protected static final String loginmethod = "userLoginAsJson";
    protected static final String logoutmethod = "userLogout";
    protected static final String requestmethod_reset = "setPassword";
    protected static final String requestmethod_getverify = "resetPassword";
    protected static final String getvedioseachmethod = "getCdmRecordsAsJson";
    protected static final String getdevicevedioseachmethod = "GetDeviceRecordAsJson";
    protected static final String getalertseachermethod = "getAlarms";
    protected static final String getalertpushmethod = "AlarmQueryProcessAsJson";
    protected static final String updatemethod = "checkAppVersion";
    protected static final String getvideobyalertmethod = "GetAlarmRecordAsJson";

    protected static final String getdevicelistmethod = "getFrontendChannelsAsJsonNew";

    protected static final String requestptzmethod = "ptzControlMorePara";
    protected static final String requestrtspmethod = "getRtspUrlBySip";

    protected static final String roomdevicemethod = "SmartDeviceList";
    protected static final String roomdevicestatemethod = "DeviceStatusProcessAsJson";
    protected static final String roomdevicesetstatemethod = "DevCommandProcessMore";
    protected static final String getroomlistmethod = "IrLocateProcess";
    protected static final String getsdvideobyalertmethod ="GetAlarmSdRecordAsJson";



    protected Context context;
    /**
     * Observer for connection events; subclasses set it to null in release so it stops receiving
     * them.
     */
    protected HandleObserver ho = null;
    protected int event = 0;
    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that builds the
     * model. Every message triggers logobyhaslogin; only what 0 also shows msg.obj as a toast, and
     * clientEvent sends 1.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            WindowManager.getInstance().logobyhaslogin();
            if (msg.what == 0) {
                MyToast.makeText(msg.obj.toString()).show();
            }

        }
    };




    public void setObserver(final HandleObserver ho) {
        this.ho = ho;

    }

    public abstract SoapObject getSoapObject();

    public void   doRequset(int event, String methodname, SoapObject sob) {
        HttpConnectClient.getInstance().doRequset(methodname, this, event, sob);
    }

    /**
     * The observer is told first, then the login redirect is considered; value is compared with
     * equals, so it must be non-null whenever index is not HTTPCLIENT_SUCCESS.
     */
    @Override
    public void clientEvent(int index, String value, int event) {

        if (ho != null) {
            ho.handleEvent(index, value, event);
        }

        // session lost or timed out: go back to login, except for push polling and logout
        if (index != HTTPCLIENT_SUCCESS && (value.equals(AppEngine.hanlogin) || value.equals(AppEngine.timeoutlogin))) {
            if (event != getalertpush && event != logout_event) {
                handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Cancels this model's request for the given event; the static overload below passes no model,
     * only the stopthread flag.
     */
    public void cancelConnection(int event) {

        HttpConnectClient.getInstance().cancelHttp(this, event);

    }

    public static void cancelConnection(boolean stopthread) {

        HttpConnectClient.getInstance().cancelHttp(stopthread);

    }

    /**
     * Lets subclasses forward an event to the observer outside clientEvent; nothing happens while
     * ho is null.
     */
    public void handleObserver(int index, String value, int event) {
        if (ho != null) {
            ho.handleEvent(index, value, event);
        }
    }

    @Override
    public abstract int clientInputStream(int what, SoapObject sob);

    public abstract void release();

}
