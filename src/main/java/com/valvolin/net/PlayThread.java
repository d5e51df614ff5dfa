package com.valvolin.net;

import java.io.InputStream;

/**
 * A thread that plays data read from an InputStream, with adjustable volume.
 */
public abstract class PlayThread extends Thread {
	/**
	 * Subclasses define playback; this class only fixes the stream, close and volume contract.
	 */
	public abstract void setInputStream(InputStream InSt);
	public abstract void close();
	public abstract void setVolume(float VolumePerc);
}
