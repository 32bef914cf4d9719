/*
 * Singleton model that asks the server for RTSP stream details for a channel, on one main and two
 * extra streams. Each request builds its SoapObject with a fresh RSA key pair, sends the public
 * key, and copies the new private key into the stream's own field straight away. Replies are
 * routed by event id into rr, muti1 or muti2, and the getters return the URL or decrypt the
 * encrypted string with that stream's key. All three streams use the same SOAP method and differ
 * only in event id.
 */
package com.fenvizo.monitor.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvizo.monitor.dataobject.RtspResult;
import com.fenvizo.monitor.util.EncryptTools;
import com.fenvizo.monitor.util.LogUtil;
import com.fenvizo.monitor.util.StringUtils;

import java.security.PrivateKey;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * RTSP Model
 * 
 * 
 */
public class RTSPModel extends ModelBase {
    private static RTSPModel instance;
    private String username;
    private String validateToken;
    private String channelSip;
    private PrivateKey privatekey;
    // each stream's reply is decrypted with the key its own request sent
    private PrivateKey rrkey;
    private PrivateKey muti1key;
    private PrivateKey muti2key;

    RtspResult rr;
    RtspResult muti1;
    RtspResult muti2;

    public static RTSPModel getInstance() {
        if (instance == null) {
            instance = new RTSPModel();
        }
        return instance;
    }

    @Override
    public SoapObject getSoapObject() {

        // A new key pair on every call overwrites privatekey, which is why the request methods
        // copy it out immediately.
        Map<String, String> keyMap = EncryptTools.generateKeyPairRSA();
        privatekey = EncryptTools.getPrivateKeyRSA(keyMap.get("privateKey"));
        SoapObject sob = new SoapObject("http://main.webservice.vendor.example", requestrtspmethod);
        sob.addProperty("in0", username);
        sob.addProperty("in1", validateToken);
        sob.addProperty("in2", channelSip);
        sob.addProperty("in3", keyMap.get("publicKey"));

        return sob;
    }

    public String getRTSPURL() {

        // The URL is returned only when the reply also carries an encrypted string; otherwise
        // null.
        return ((rr != null && rr.getEncryptString() != null) ? rr.getRtspUrl() : null);
    }

    public String getRTSPURLmuti1() {

        return ((muti1 != null && muti1.getEncryptString() != null) ? muti1.getRtspUrl() : null);
    }

    public String getRTSPURLmuti2() {

        return ((muti2 != null && muti2.getEncryptString() != null) ? muti2.getRtspUrl() : null);
    }

    public String getdecryptString() {

        return ((rr != null && rr.getEncryptString() != null) ? EncryptTools.decryptRSA(rr.getEncryptString(), rrkey) : null);
    }

    public String getdecryptStringmuti1() {

        return ((muti1 != null && muti1.getEncryptString() != null) ? EncryptTools.decryptRSA(muti1.getEncryptString(), muti1key) : null);
    }

    public String getdecryptStringmuti2() {

        return ((muti2 != null && muti2.getEncryptString() != null) ? EncryptTools.decryptRSA(muti2.getEncryptString(), muti2key) : null);
    }

    /**
     * request RTSP
     * 
     * @param username
     * @param validateToken
     * @param channelSip
     */
    public void requestRTSP(String username, String validateToken, String channelSip) {
        this.username = username;
        this.validateToken = validateToken;
        this.channelSip = channelSip;

        // getSoapObject has to run before the copy, because it is the step that creates the key;
        // copying first would pair the request with the previous key.
        SoapObject sob = getSoapObject();
        rrkey = privatekey;
        doRequset(requestrtsp, requestrtspmethod, sob);
    }

    public void requestMutiOneRTSP(String username, String validateToken, String channelSip) {
        this.username = username;
        this.validateToken = validateToken;
        this.channelSip = channelSip;

        SoapObject sob = getSoapObject();
        muti1key = privatekey;
        doRequset(requestmutionertsp, requestrtspmethod, sob);
    }

    public void requestMutitwoRTSP(String username, String validateToken, String channelSip) {
        this.username = username;
        this.validateToken = validateToken;
        this.channelSip = channelSip;

        SoapObject sob = getSoapObject();
        muti2key = privatekey;
        doRequset(requestmutitwortsp, requestrtspmethod, sob);
    }

    @Override
    public int clientInputStream(int what, SoapObject sob) {

        String data = sob.getProperty(0).toString();
        JSONObject jobj = JSON.parseObject(data.toString());
        LogUtil.d(jobj.toString());
        // Renames EncryptString to encryptString in the JSON text so it binds to the encryptString
        // property of RtspResult.
        String temp = StringUtils.replaceString(jobj.toString(), "EncryptString", "encryptString");

        RtspResult temprr = JSON.parseObject(temp, RtspResult.class);

        // Routing by what: requestmutionertsp fills muti1, requestmutitwortsp fills muti2, and any
        // other event, such as requestrtsp, fills rr.
        if (what == requestmutionertsp) {
            muti1 = temprr;
        } else if (what == requestmutitwortsp) {
            muti2 = temprr;
        } else {
            rr = temprr;
        }
        // -100 when parsing yields no RtspResult; the stored field for that stream is then null.
        int ideviceresult = -100;
        if (temprr != null) {
            LogUtil.d(temprr.getEncryptString());
            ideviceresult = temprr.getResultCode();
        }

        return ideviceresult;
    }

    @Override
    public void release() {
        muti2 = null;
        muti1 = null;
        username = null;
        validateToken = null;
        channelSip = null;
        privatekey = null;
        rr = null;
        this.ho = null;
        instance = null;
    }
}
