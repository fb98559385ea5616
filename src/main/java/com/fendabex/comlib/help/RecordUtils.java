/*
 * Records AMR-NB audio in segments. Each start() writes to a ".part" file, and each pause() stops
 * it, appends it to the main file and deletes the part. The main file therefore holds every
 * finished segment and can be played while paused. start(fileName) begins a new recording, start()
 * resumes it and cancel() discards it.
 */
package com.fendabex.comlib.help;

import android.media.MediaRecorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** 录音（AMR）：可暂停、继续；每段录完接到文件末尾，暂停后文件即可播放 */
public class RecordUtils {
	/**
	 * Length of the header each AMR segment begins with; it is skipped on append so the joined
	 * file has a single header.
	 */
	private static final int AMR_HEAD = 6;
	private final String dir;
	private String path;
	private File part;
	private MediaRecorder recorder;
	/**
	 * duration sums finished segments only; startTime marks the start of the current one.
	 */
	private long startTime, duration;

	public RecordUtils(String dir) {
		this.dir = dir;
	}

	/** 有一段录音（可能已暂停） */
	public boolean isRecording() {
		return path != null;
	}

	/** 开始新录音 dir/fileName */
	public void start(String fileName) {
		// Any segment still recording is finished into the previous file first.
		pause();
		path = new File(dir, fileName).getPath();
		duration = 0;
		start();
	}

	/** 继续录音 */
	public void start() {
		// Does nothing while already recording or before a file name is set.
		if (recorder != null || path == null)
			return;
		part = new File(path + ".part");
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(part.getPath());
			recorder.prepare();
			recorder.start();
			startTime = System.currentTimeMillis();
		} catch (Exception e) {
			// On a setup failure the recorder is dropped but path stays set, so isRecording stays
			// true and start() can try again.
			recorder.release();
			recorder = null;
		}
	}

	public void pause() {
		if (recorder == null)
			return;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// 录音太短
		}
		recorder.release();
		recorder = null;
		// The elapsed time is added even when stop failed.
		duration += System.currentTimeMillis() - startTime;
		File f = new File(path);
		try {
			InputStream in = new FileInputStream(part);
			OutputStream out = new FileOutputStream(f, true);
			// The first segment is copied whole, header included; later ones skip it. Append mode
			// does not truncate, so f.length() still reflects earlier content.
			if (f.length() > 0)
				in.skip(AMR_HEAD);
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;)
				out.write(b, 0, n);
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		part.delete();
	}

	/** 停止并删除录音 */
	public void cancel() {
		// pause() runs first so the recorder is released and the part file merged and removed
		// before the delete.
		pause();
		if (path != null)
			new File(path).delete();
		path = null;
		duration = 0;
	}

	public String getPath() {
		return path;
	}

	/** 已录的秒数 */
	public int getRecordDuration() {
		// Rounds to the nearest second: 1499 ms gives 1 and 1500 ms gives 2. A segment still
		// recording is not counted.
		return (int) ((duration + 500) / 1000);
	}
}
