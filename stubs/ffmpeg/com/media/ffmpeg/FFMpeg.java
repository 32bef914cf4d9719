// Stand-in for the native ffmpeg library's entry point, written for this project; it decodes
// nothing and loads no library.
package com.media.ffmpeg;

public class FFMpeg {

	/** The native one throws when the library can't start; this one always succeeds. */
	public FFMpeg() throws FFMpegException {
	}
}
