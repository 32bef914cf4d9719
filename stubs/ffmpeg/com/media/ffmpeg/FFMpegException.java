// Stand-in for the native ffmpeg player's exception, written for this project; it decodes nothing.
package com.media.ffmpeg;

public class FFMpegException extends Exception {

	public FFMpegException(String message) {
		super(message);
	}
}
