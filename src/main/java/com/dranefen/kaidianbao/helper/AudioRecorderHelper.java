package com.dranefen.kaidianbao.helper;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone as AMR-NB (the "#!AMR" file VoiceUtil reads) into one file, replacing
 * any earlier recording there.
 */
public class AudioRecorderHelper {
	private final String path;
	private MediaRecorder recorder;

	public AudioRecorderHelper(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public void start() throws IOException {
		File file = new File(path);
		// Missing directories are created. Deleting the old file means stop()'s check only finds a
		// file this recording wrote.
		file.getParentFile().mkdirs();
		file.delete();
		recorder = new MediaRecorder();
		try {
			// MediaRecorder needs this order: source, format, encoder, file, prepare, start. Calls
			// out of order throw IllegalStateException.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
		} catch (IOException | RuntimeException e) {
			// A failed setup frees the native recorder, and the null makes a later stop() return
			// at once.
			recorder.release();
			recorder = null;
			throw e;
		}
	}

	/** Stops and releases the recorder; IOException when nothing was written. */
	public void stop() throws IOException {
		// Calling stop without a running recording does nothing.
		if (recorder == null) {
			return;
		}
		try {
			// stop() throws a RuntimeException when no data was captured. The finally block still
			// releases the recorder.
			recorder.stop();
		} finally {
			recorder.reset();
			recorder.release();
			recorder = null;
		}
		if (!new File(path).isFile()) {
			throw new IOException("no recording in " + path);
		}
	}
}
