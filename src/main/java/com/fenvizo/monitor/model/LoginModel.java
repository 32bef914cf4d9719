/*
 * Singleton model that logs a user in and out over SOAP. requestLogin stores the username and the
 * password (optionally MD5-hashed) and sends them with locale, platform and version fields; the
 * reply is parsed into a UserInfo that getUserInfo exposes. requestLogout reads the validate token
 * from that UserInfo, so it needs a parsed login reply first. clientInputStream tells the two
 * replies apart by the event id.
 */
package com.fenvizo.monitor.model;

import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvizo.monitor.dataobject.UserInfo;
import com.fenvizo.monitor.engine.AppEngine;
import com.fenvizo.monitor.util.LogUtil;
import com.fenvizo.monitor.util.StringUtils;

import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

/**
 * Login Model
 * 
 */
public class LoginModel extends ModelBase {
    private static LoginModel instance;
    private String username;
    private String password;
    private UserInfo ui;

    public static LoginModel getInstance() {
        if (instance == null) {
            instance = new LoginModel();
        }
        return instance;
    }

    public String getUserName() {
        return this.username;
    }

    public String getPassword() {
        return this.password;
    }

    @Override
    public SoapObject getSoapObject() {
        SoapObject sob = new SoapObject("http://main.webservice.vendor.example", loginmethod);

        sob.addProperty("in0", username);
        sob.addProperty("in1", password);
        // Uses the country code, not the language: a CN locale sends zh, and any other country,
        // e.g. US, sends en.
        String lagu = Locale.getDefault().getCountry();
        if (lagu != null && lagu.toLowerCase().startsWith("cn")) {
            LogUtil.d("zh");
            sob.addProperty("in2", "zh");
        } else {
            sob.addProperty("in2", "en");
        }
        sob.addProperty("in3", 2);
        // Sends the Android release string and the app's version name.
        sob.addProperty("in4", Build.VERSION.RELEASE);
        sob.addProperty("in5", AppEngine.versionName);
        sob.addProperty("in6", null);

        return sob;
    }

    /**
     * Commit login data.
     * 
     * @param username
     * @param loginPppassword
     * @param isMD5
     */
    public void requestLogin(String username, String loginPppassword, boolean isMD5) {
        this.username = username;
        // getPassword returns this stored value, so after an isMD5 login it is the hash rather
        // than the typed password.
        this.password = (isMD5) ? StringUtils.Md5(loginPppassword) : loginPppassword;

        LogUtil.d(username);
        doRequset(login_event, loginmethod, getSoapObject());
    }

    /**
     * Logout.
     * 
     */
    public void requestLogout() {
        doRequset(logout_event, logoutmethod, getLogoutSoapObject());
    }

    private SoapObject getLogoutSoapObject() {
        SoapObject sob = new SoapObject("http://main.webservice.vendor.example", logoutmethod);
        LogUtil.d(username);

        sob.addProperty("in0", username);
        // Reads the token from the UserInfo of the last login reply; ui is null before any login
        // reply is parsed and after release.
        sob.addProperty("in1", ui.getValidateToken());

        return sob;
    }

    /**
     * Only login replies are parsed; any other event, such as logout, is logged and returns -100.
     */
    @Override
    public int clientInputStream(int what, SoapObject sob) {
        int resultcode = -100;
        if (what == login_event) {
            resultcode = parserLogin(sob);
        } else {
            LogUtil.d(sob.toString()); // you should Handle Logout event if you
                                       // need.
        }
        return resultcode;
    }

    private int parserLogin(SoapObject sob) {

        String data = sob.getProperty(0).toString();
        JSONObject jobj = JSON.parseObject(data.toString());
        LogUtil.d(jobj.toString());
        ui = JSON.parseObject(jobj.toString(), UserInfo.class);
        return (ui != null) ? ui.getResultCode() : -100;
    }

    public UserInfo getUserInfo() {
        return ui;
    }

    @Override
    public void release() {
        username = null;
        password = null;
        ui = null;
        this.ho = null;
        instance = null;
    }
}
