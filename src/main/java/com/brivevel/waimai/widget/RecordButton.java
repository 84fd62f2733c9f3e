/*
 * Records from the microphone while the button is held. onTouchEvent maps a press to
 * startRecording and a release or cancel to finishRecording, and the MediaRecorder in mRecorder
 * doubles as the recording flag. A finished clip goes to the listener with its length; a clip that
 * stop() rejects is deleted instead.
 */
package com.brivevel.waimai.widget;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import java.io.File;

/**
 * Hold to record: pressing starts MediaRecorder on the save path, releasing stops it and reports
 * the path and the recorded milliseconds.
 */
public class RecordButton extends Button {
    private String mSavePath;
    private OnFinishedRecordListener mFinishedListener;
    /**
     * Non-null only while recording; startRecording does nothing while it is set, so a second
     * press cannot open a second recorder.
     */
    private MediaRecorder mRecorder;
    private long mStartTime;

    public RecordButton(Context context) {
        super(context);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSavePath(String path) {
        mSavePath = path;
    }

    public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
        mFinishedListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecording();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finishRecording();
                break;
        }
        super.onTouchEvent(event);
        // Consuming the event, DOWN included, keeps the UP or CANCEL of this gesture coming to
        // this view, so a started recording gets finished.
        return true;
    }

    private void startRecording() {
        if (mSavePath == null || mRecorder != null) {
            return;
        }
        mRecorder = new MediaRecorder();
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(mSavePath);
            mRecorder.prepare();
            mRecorder.start();
            mStartTime = System.currentTimeMillis();
        } catch (Exception e) {
            // No microphone or no permission: nothing is recorded.
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
        }
    }

    private void finishRecording() {
        if (mRecorder == null) {
            return;
        }
        // The length is taken before stop() and release(), so it measures press to release: a
        // press at t and a release at t+1200 report 1200.
        long millis = System.currentTimeMillis() - mStartTime;
        boolean recorded = true;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop() fails when released right after start, before any audio was written.
            recorded = false;
        }
        mRecorder.release();
        mRecorder = null;
        if (!recorded) {
            // The partial file at the save path is removed so no empty clip is left behind.
            new File(mSavePath).delete();
        } else if (mFinishedListener != null) {
            mFinishedListener.onFinishedRecord(mSavePath, millis);
        }
    }

    public interface OnFinishedRecordListener {
        void onFinishedRecord(String audioPath, long millis);
    }
}
