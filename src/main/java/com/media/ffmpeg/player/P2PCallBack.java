/*
 * Forwards a surface's lifecycle to a P2P player: creation hands it the holder to draw on,
 * destruction releases the player and then clears the holder, and size changes are only logged.
 */
package com.media.ffmpeg.player;

import DordaTo.p2p.P2P;

import android.util.Log;
import android.view.SurfaceHolder;

public class P2PCallBack implements SurfaceHolder.Callback {
    public static String TAG = "P2PPlayerSurfaceCallback";

    private P2P p2pplayer;//connect P2P
    
    public P2PCallBack(P2P p2pplayer){
    	this.p2pplayer = p2pplayer;
    }

    /**
	 * 获取变量的值
	 *
	 * @return p2pplayer
	 */
	public P2P getP2pplayer() {
		return p2pplayer;
	}

	/**
	 * 设置变量的值
	 *
	 * @param p2pplayer 
	 */
	public void setP2pplayer(P2P p2pplayer) {
		this.p2pplayer = p2pplayer;
	}

	/*
     * @see android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder, int, int, int)
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        Log.d(TAG, "surfaceChanged: w[" + w + "]:h[" + h + "]");
    }

    /*
     * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder)
     */
    public void surfaceCreated(SurfaceHolder holder) {
    	p2pplayer.setmSurfaceHolder(holder);
    }

    /*
     * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The player is not null-checked, so one must be set through the constructor or
        // setP2pplayer before the surface is destroyed.
        p2pplayer.release();
        p2pplayer.setmSurfaceHolder(null);
    }

}
