/*
 * Creates MediaPlayer instances that are prepared and ready to start and that release themselves
 * when playback completes. One factory resolves a symbol's sound through the ResourceLoader and
 * reads bundled assets through a file descriptor; the other plays a plain path. When setup hits an
 * IOException, both release the player and return null.
 */
package net.dorlavan.komunikator2.util;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

import net.dorlavan.komunikator2.ResourceLoader;
import net.dorlavan.komunikator2.Symbol;

public class MediaUtils {
	public static MediaPlayer createAutoreleaseMediaPlayer(final ResourceLoader resLoader, final Symbol symbol,
			boolean female, final MediaPlayer.OnCompletionListener p_listener) {
		MediaPlayer mediaPlayer = null;
		try {
			String filepath = resLoader.getSoundPath(symbol, female);
			Log.d("KOM", "filepath is " + filepath);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Asset paths cannot be opened as ordinary paths, so they are read through an
			// AssetFileDescriptor with its offset and length.
			if(filepath.startsWith("file:///android_asset")) {
				AssetFileDescriptor audioDescriptor =
						resLoader.getSoundDescriptor(symbol, female);
				mediaPlayer.setDataSource(audioDescriptor.getFileDescriptor(),
						audioDescriptor.getStartOffset(), audioDescriptor.getLength());
				// Closing right after setDataSource is allowed, because the player keeps its own
				// reference to the descriptor.
				audioDescriptor.close();
			} else {
				Log.d("KOM", "Sound does not originate from assets");
				Log.d("KOM", "Setting datasource as path: " + filepath);
				mediaPlayer.setDataSource(filepath);
			}
			// Synchronous prepare: the player is ready to start when this method returns.
			mediaPlayer.prepare();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {				
				public void onCompletion(MediaPlayer mp) {
					// The caller's listener runs first, then the player is stopped and released,
					// so nothing may use it after that listener returns.
					if(p_listener != null) {
						p_listener.onCompletion(mp);
					}
					mp.stop();
					mp.release();
				}
			});
			return mediaPlayer;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after an IOException; FileNotFoundException is a subclass that has its own
		// catch.
		mediaPlayer.release();
		return null;
	}
	
	/**
	 * Works like the other factory but takes the path directly, never using resLoader or the asset
	 * route.
	 */
	public static MediaPlayer createAutoreleaseMediaPlayer(final ResourceLoader resLoader, String filepath,
			final MediaPlayer.OnCompletionListener p_listener) {
		MediaPlayer mediaPlayer = null;
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			Log.d("KOM", "Sound does not originate from assets");
			Log.d("KOM", "Setting datasource as path: " + filepath);
			mediaPlayer.setDataSource(filepath);
			mediaPlayer.prepare();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {				
				public void onCompletion(MediaPlayer mp) {
					if(p_listener != null) {
						p_listener.onCompletion(mp);
					}
					mp.stop();
					mp.release();
				}
			});
			return mediaPlayer;
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		mediaPlayer.release();
		return null;
	}
}
