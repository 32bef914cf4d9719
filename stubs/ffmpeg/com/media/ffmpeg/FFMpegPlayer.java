// Stand-in for the native ffmpeg player, written for this project; it decodes nothing. Once
// prepared and started it writes a blank (black) RGB_565 frame into the display array and calls
// the listener every FRAME_MS from a daemon thread, until pause, suspend, stop or release.
package com.media.ffmpeg;

import java.io.IOException;
import java.util.Arrays;

public class FFMpegPlayer {

	public static final int WIDTH = 352;
	public static final int HEIGHT = 288;
	/** RGB_565: two bytes a pixel. */
	public static final int FRAME_BYTES = WIDTH * HEIGHT * 2;
	public static final long FRAME_MS = 40;

	public interface OnImageCompleteListener {
		void onImageComplete();
	}

	private String dataSource;
	private byte[] display;
	private OnImageCompleteListener listener;
	private byte[] decryptKey;
	private boolean prepared;
	/** The running frame thread, or null; a thread that is no longer this one ends. */
	private Thread frames;
	/** Play position in milliseconds: advances a frame at a time, moved by seekPosition. */
	private long position;
	private boolean listenerFailed;

	public void setDecryptKeyJni(byte[] key) throws IOException {
		if (key == null) {
			throw new IOException("no key");
		}
		decryptKey = key.clone();
	}

	public synchronized void setDataSource(String path) {
		dataSource = path;
		prepared = false;
	}

	public synchronized void setDisplay(byte[] pixels) {
		display = pixels;
	}

	public synchronized void setOnImageCompleteListener(OnImageCompleteListener l) {
		listener = l;
	}

	public synchronized void prepare() throws FFMpegException {
		if (dataSource == null || dataSource.length() == 0) {
			throw new FFMpegException("no data source");
		}
		prepared = true;
		position = 0;
	}

	/** Does nothing unless prepared: there is nothing to play. */
	public synchronized void start() {
		if (!prepared || frames != null) {
			return;
		}
		frames = new Thread(new Runnable() {
			public void run() {
				runFrames();
			}
		}, "FFMpegPlayer frames");
		frames.setDaemon(true);
		frames.start();
	}

	public void reStart() {
		start();
	}

	public synchronized boolean isPlaying() {
		return frames != null;
	}

	public void pause() {
		halt();
	}

	public void suspend() {
		halt();
	}

	public synchronized void stop() {
		halt();
		prepared = false;
	}

	public synchronized void release() {
		stop();
		display = null;
		listener = null;
	}

	/** msec is where the caller shows the bar; seek is the offset in seconds for the source. */
	public synchronized void seekPosition(long msec, long seek) {
		position = Math.max(0, position + seek * 1000);
	}

	public synchronized int getVideoWidth() {
		return prepared ? WIDTH : 0;
	}

	public synchronized int getVideoHeight() {
		return prepared ? HEIGHT : 0;
	}

	private synchronized void halt() {
		if (frames != null) {
			frames.interrupt();
			frames = null;
		}
	}

	private void runFrames() {
		while (true) {
			// Under the lock, so no frame arrives once pause, stop or release has returned.
			synchronized (this) {
				if (frames != Thread.currentThread()) {
					return;
				}
				if (display != null) {
					Arrays.fill(display, 0, Math.min(display.length, FRAME_BYTES), (byte) 0);
				}
				position += FRAME_MS;
				if (listener != null) {
					try {
						listener.onImageComplete();
					} catch (RuntimeException e) {
						// The native decoder outlives a failing callback; report only the first.
						if (!listenerFailed) {
							listenerFailed = true;
							e.printStackTrace();
						}
					}
				}
			}
			try {
				Thread.sleep(FRAME_MS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
