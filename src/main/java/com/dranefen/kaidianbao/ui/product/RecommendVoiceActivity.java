/*
 * Lets the user record a voice description by holding a button, play it back, delete it, and hand
 * the clip path and duration back to the calling screen. A four-state VoiceStatus machine drives
 * everything: setStatus swaps which controls are visible and, for Recording and Playing, starts a
 * background thread that polls the recorded length or the player position every 10 ms. Those
 * threads post messages to mHandler, which runs on the main thread and updates the time text and
 * the circular progress bar. Recording ends either on finger release or when polling reaches the
 * 60-second cap, and both paths go through onEndRecord.
 */
package com.dranefen.kaidianbao.ui.product;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.base.BaseActivity;
import com.dranefen.kaidianbao.helper.AudioRecorderHelper;
import com.dranefen.kaidianbao.helper.FileHelper;
import com.dranefen.kaidianbao.helper.FileManager;
import com.dranefen.kaidianbao.helper.ToastManager;
import com.dranefen.kaidianbao.helper.UrlHelper;
import com.dranefen.kaidianbao.util.Strings;
import com.dranefen.kaidianbao.util.VoiceUtil;
import com.dranefen.kaidianbao.widget.CustomAlertDialog;
import com.dranefen.kaidianbao.widget.HoloCircularProgressBar;
import com.dranefen.kaidianbao.widget.NavBar;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.droidparts.annotation.inject.InjectView;

public class RecommendVoiceActivity extends BaseActivity implements Handler.Callback {

    /**
     * Largest duration read so far for the current recording, in milliseconds. It is static, so
     * every instance shares it, and only a starting recording thread resets it.
     */
    private static long longestRecordTime = 0;

    /**
     * Duration limits in seconds; callers multiply by 1000 to compare them with millisecond
     * readings.
     */
    private static final int MAX_TIME = 60;
    private static final int MIN_TIME = 1;

    /**
     * Message codes for mHandler; the two update messages carry the elapsed milliseconds in arg1.
     */
    private static final int MSG_RECORD_UPDATE = 0;
    private static final int MSG_RECORD_END = 1;
    private static final int MSG_PLAY_UPDATE = 2;

    @InjectView(id = R.id.txt_time)
    private TextView mPlayTimeTextView;
    @InjectView(id = R.id.txt_record_time)
    private TextView mRecordTimeTextView;
    @InjectView(id = R.id.holoCircularProgressBar)
    private HoloCircularProgressBar mHoloCircularProgressBar;
    @InjectView(id = R.id.layout_time)
    private RelativeLayout mLayoutTime;
    @InjectView(click = true, id = R.id.iv_play)
    private ImageView mIvPlay;
    @InjectView(id = R.id.iv_say)
    private ImageView mIvSay;
    @InjectView(click = true, id = R.id.iv_del)
    private ImageView mIvDel;

    /**
     * Recorded means a clip exists, as a local file or a remote URL, and is idle; NoRecord means
     * there is no clip.
     */
    enum VoiceStatus {
        NoRecord, Recording, Recorded, Playing
    }

    /**
     * Volatile because the polling threads read it in their loop conditions while the main thread
     * changes it.
     */
    private volatile VoiceStatus mVoiceStatus;
    private NavBar mNavBar;
    private MediaPlayer mediaPlayer;
    private AudioRecorderHelper audioRecorder;

    /**
     * Local working copy of the clip; when it is empty, playback and the result fall back to
     * voiceURL.
     */
    private String mRecordAudioPath = "";

    /**
     * 语音时长（秒）
     */
    private float voiceTime;
    /**
     * Remote clip reference, used only while no local file is set; it is cleared once a local copy
     * is taken.
     */
    private String voiceURL = "";
    /**
     * Set by a successful recording or a delete; Finish returns a result only when it is true.
     */
    protected boolean mChanged = false;

    /**
     * Created on the main thread with no Looper argument, so messages posted by the polling
     * threads are handled on the main thread.
     */
    private Handler mHandler = new Handler(this);

    private long mRecordStartTime;

    @Override
    public void onPreInject() {
        // The layout must be set before the superclass injects the annotated views.
        setContentView(R.layout.activity_recommend_voice);
        super.onPreInject();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavBar = (NavBar) findViewById(R.id.share_nav_bar);
        mNavBar.setTitle("语音描述");
        mPageName = getResources().getString(R.string.recommendactivity_voice_desc);

        registerListener();

        voiceURL = getIntent().getStringExtra("voicePath");
        String duration = getIntent().getStringExtra("duration");

        // Intent extras arrive as strings, so a duration such as "12.5" is parsed here into
        // seconds.
        voiceTime = Float.parseFloat(duration);
        // An empty path and a zero duration both mean there is no clip; resetting both keeps the
        // later checks consistent.
        if (Strings.isEmpty(voiceURL) || voiceTime == 0) {
            voiceTime = 0.0f;
            voiceURL = "";
        }

        // A voicePath that exists on disk is copied to the recorder's working file, so playback
        // and later edits act on the copy and not on the caller's file. voiceURL is then cleared
        // so that playback uses the local path.
        if (FileHelper.exist(voiceURL)) {
            mRecordAudioPath = voiceURL;
            FileHelper.copyFile(mRecordAudioPath, FileManager.manager.audioRecordFile());
            mRecordAudioPath = FileManager.manager.audioRecordFile();
            voiceURL = "";
        }

        // The starting state depends only on the duration: "0" gives NoRecord and "8.2" gives
        // Recorded.
        if (voiceTime == 0) {
            setStatus(VoiceStatus.NoRecord);
        } else {
            setStatus(VoiceStatus.Recorded);
        }
    }

    @Override
    protected void onDestroy() {
        // Ends a playback or recording still running, and with it the polling thread.
        stopAudio();
        unregisterListener();
        super.onDestroy();
    }

    private void registerListener() {

        // Cancel stops any audio and closes without setting a result.
        mNavBar.registerBackTextListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stopAudio();
                finish();

            }
        }, getString(R.string.cancel));
        mNavBar.registerRightTextListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stopAudio();
                // With no change the activity closes without a result, so the caller keeps its
                // previous clip.
                if (mChanged) {
                    if (!Strings.isEmpty(mRecordAudioPath)){
                        // The working file is moved to the final audio file, and that path is
                        // returned. After a delete both paths are empty, so the result carries an
                        // empty voicePath and a duration of "0.0".
                        boolean ret = FileHelper.renameFile(mRecordAudioPath, FileManager.manager.audioFile());
                        Log.w("demo", "FileHelper.renameFile(" + mRecordAudioPath + ", " + FileManager.manager.audioFile() + ")" + " ret==" + ret);
                        mRecordAudioPath = FileManager.manager.audioFile();
                    }

                    Intent intent = new Intent();
                    if (!Strings.isEmpty(mRecordAudioPath)) {
                        intent.putExtra("voicePath", mRecordAudioPath);
                    } else {
                        intent.putExtra("voicePath", voiceURL);
                    }
                    intent.putExtra("duration", "" + voiceTime);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    finish();
                }
            }
        }, getString(R.string.finish));

        mIvSay.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Press and hold: recording starts on finger down and ends on release or when the
                // gesture is cancelled.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        onStartRecord();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        onEndRecord();
                        break;
                    default:
                        break;
                }
                // Returning true consumes ACTION_DOWN, so the view keeps receiving the matching UP
                // or CANCEL.
                return true;
            }
        });

        mIvPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onPlay();
            }
        });

        mIvDel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onDelete();
            }
        });
    }

    private void unregisterListener() {
        mIvSay.setOnTouchListener(null);
        mIvPlay.setOnClickListener(null);
        mIvDel.setOnClickListener(null);
        mNavBar = null;
    }

    /**
     * Stops and releases the player and stops the recorder, then drops both references. A
     * recording in progress falls back to NoRecord, which also ends its polling loop.
     */
    private void stopAudio() {
        MediaPlayer player = mediaPlayer;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (audioRecorder != null && mVoiceStatus == VoiceStatus.Recording) {
            try {
                audioRecorder.stop();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        mediaPlayer = null;
        audioRecorder = null;
        if (mVoiceStatus == VoiceStatus.Playing) {
            setStatus(VoiceStatus.Recorded);
        } else if (mVoiceStatus == VoiceStatus.Recording) {
            setStatus(VoiceStatus.NoRecord);
        }
        if (player != null) {
            // The play polling thread reads the position under this lock only while Playing.
            synchronized (player) {
                player.release();
            }
        }
    }

    /**
     * Asks for confirmation first. Only the left button deletes, removing the working copy on disk
     * and resetting the path, URL and duration so that Finish reports no clip.
     */
    protected void onDelete() {
        final CustomAlertDialog dialog = new CustomAlertDialog(mContext);
        dialog.setMessage(getString(R.string.recommendactivity_del_sure));
        dialog.registerLeftButton(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Marks the change so that Finish returns the now-empty clip to the caller.
                mChanged = true;
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                File file = new File(FileManager.manager.audioRecordFile());
                if (file.exists()) {
                    file.delete();
                }
                mRecordAudioPath = "";
                voiceTime = 0f;
                voiceURL = "";
                dialog.cancel();
                setStatus(VoiceStatus.NoRecord);
            }
        });
        dialog.show();
    }

    /**
     * Does nothing while a clip is already playing. Each start builds a new player, which is
     * prepared synchronously before start.
     */
    protected void onPlay() {
        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
            try {
                mediaPlayer = new MediaPlayer();
                // Uses the local working file when there is one; otherwise it streams the remote
                // clip from the URL built from voiceURL.
                if (Strings.isEmpty(mRecordAudioPath)) {
                    mediaPlayer.setDataSource(UrlHelper.buildAudioUrl(voiceURL));
                } else {
                    mediaPlayer.setDataSource(mRecordAudioPath);
                }
                mediaPlayer.prepare();
                mediaPlayer.start();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // A delete during playback has already set NoRecord, and completion must
                        // not override that.
                        if (mVoiceStatus != VoiceStatus.NoRecord) {
                            setStatus(VoiceStatus.Recorded);
                        }
                    }
                });
                setStatus(VoiceStatus.Playing);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One recording can reach this method twice, once from the finger release and once from
     * MSG_RECORD_END. The status check turns the second call into a no-op, because the first call
     * has already left Recording.
     */
    protected void onEndRecord() {
        try {
            if (mVoiceStatus == VoiceStatus.Recording) {
                audioRecorder.stop();
                long time = getRecordTime();
                // The reading is capped at 60 000 ms, and anything under 1 000 ms is rejected as
                // too short.
                if (time > MAX_TIME * 1000) {
                    time = MAX_TIME * 1000;
                }
                if (time < MIN_TIME * 1000) {
                    ToastManager.manager.show(mContext, "录音时间太短!");
                    setStatus(VoiceStatus.NoRecord);
                } else {
                    mChanged = true;
                    // Milliseconds become seconds, so 12 345 ms gives a voiceTime of 12.345.
                    voiceTime = time * 1.0f / 1000;
                    setStatus(VoiceStatus.Recorded);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the recorded length in milliseconds, read from the AMR file. The result never falls
     * below an earlier reading since the last reset, so readings of 500 and then 480 both return
     * 500. If the read throws IOException, the value stays at Long.MAX_VALUE, which the callers
     * clamp to MAX_TIME.
     */
    protected long getRecordTime() {

        long time = Long.MAX_VALUE;
        try {
            time = VoiceUtil.getAmrDuration(new File(mRecordAudioPath));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (time > longestRecordTime) {
            longestRecordTime = time;
        } else {
            time = longestRecordTime;
        }
        return time;
    }

    /**
     * The path is cleared first, so a failed start leaves no stale clip path. A RuntimeException
     * from the recorder shows the record-permission toast.
     */
    protected void onStartRecord() {
        try {
            mRecordAudioPath = "";
            audioRecorder = new AudioRecorderHelper(FileManager.manager.audioRecordFile());
            audioRecorder.start();
            // The recorder's own path becomes the clip path that getRecordTime and playback read.
            mRecordAudioPath = audioRecorder.getPath();
            setStatus(VoiceStatus.Recording);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            ToastManager.manager.show(mContext, "录音权限未开启");
            e.printStackTrace();
        }
    }

    /**
     * Touches views, so it must run on the main thread. The state is stored before anything else,
     * so a polling thread for the previous state stops at its next loop check.
     */
    void setStatus(VoiceStatus status) {

        mVoiceStatus = status;
        switch (status) {
            case Recording:
                // While recording, the nav actions are disabled and all three buttons are hidden,
                // so no other action can start in the middle of a recording.
                mNavBar.setLeftEnable(false);
                mNavBar.setRightEnable(false);

                mLayoutTime.setVisibility(View.VISIBLE);
                mPlayTimeTextView.setVisibility(View.GONE);
                mRecordTimeTextView.setVisibility(View.VISIBLE);
                mIvPlay.setVisibility(View.GONE);
                mIvSay.setVisibility(View.GONE);
                mIvDel.setVisibility(View.GONE);
                mHoloCircularProgressBar.setmIsDrawPath(false);
                mHoloCircularProgressBar.setProgress(0);
                startRecordThread();
                break;
            case Recorded:
                mNavBar.setLeftEnable(true);
                mNavBar.setRightEnable(true);

                mLayoutTime.setVisibility(View.VISIBLE);
                mRecordTimeTextView.setVisibility(View.GONE);
                mPlayTimeTextView.setVisibility(View.VISIBLE);
                mIvPlay.setVisibility(View.VISIBLE);
                mIvSay.setVisibility(View.GONE);
                mIvDel.setVisibility(View.VISIBLE);

                // The bar shows the clip length as a fraction of 60 s, so 15 s gives 0.25.
                mPlayTimeTextView.setText(formatTime((long) (voiceTime * 1000)));
                float progress = getProgress(voiceTime);
                mHoloCircularProgressBar.setmIsDrawPath(true);
                mHoloCircularProgressBar.setPathProgress(progress);
                mHoloCircularProgressBar.setProgress(progress);
                break;
            case NoRecord:
                mNavBar.setLeftEnable(true);
                mNavBar.setRightEnable(true);

                mLayoutTime.setVisibility(View.GONE);
                mRecordTimeTextView.setVisibility(View.GONE);
                mPlayTimeTextView.setVisibility(View.GONE);
                mIvPlay.setVisibility(View.GONE);
                mIvSay.setVisibility(View.VISIBLE);
                mIvDel.setVisibility(View.GONE);
                break;
            case Playing:
                mNavBar.setLeftEnable(true);
                mNavBar.setRightEnable(true);

                mLayoutTime.setVisibility(View.VISIBLE);
                mRecordTimeTextView.setVisibility(View.GONE);
                mPlayTimeTextView.setVisibility(View.VISIBLE);
                mIvPlay.setVisibility(View.VISIBLE);
                mIvSay.setVisibility(View.GONE);
                mIvDel.setVisibility(View.VISIBLE);
                // The thread starts after the state is stored, so its loop condition is already
                // true on the first check.
                startPlayThread();
                break;
            default:
                break;
        }
    }

    /**
     * Turns seconds into a fraction of the 60-second maximum, so 30 s gives 0.5.
     */
    private float getProgress(Float time) {
        return time * 1000 * 1.0f / (MAX_TIME * 1000);
    }

    /**
     * Formats milliseconds as 00:seconds:centiseconds, so 12 345 ms gives "00:12:34". Any value
     * from 60 000 ms up shows "01:00:00".
     */
    private String formatTime(long time) {
        String sb;
        long second = time / 1000;

        if (second >= 60) {
            sb = "01:00:00";
        } else {
            long centisecond = time % 1000 / 10;
            sb = String.format(Locale.getDefault(), "00:%02d:%02d", second, centisecond);
        }

        return sb;
    }

    /**
     * Resets the shared maximum so that the previous recording's length does not carry into this
     * one.
     */
    private void startRecordThread() {
        mRecordStartTime = System.currentTimeMillis();
        longestRecordTime = 0;
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (mVoiceStatus == VoiceStatus.Recording) {
                    long time = getRecordTime();
                    boolean isStop = false;
                    Log.w("demo", "time:" + time);
                    // At the cap the loop sends a final update of 60 000 ms and stops.
                    // MSG_RECORD_END then finishes the recording on the main thread.
                    if (time >= MAX_TIME * 1000) {
                        isStop = true;
                        time = MAX_TIME * 1000;
                    }
                    Message message = Message.obtain();
                    message.what = MSG_RECORD_UPDATE;
                    // Every value sent is at most 60 000, so the int cast keeps it intact.
                    message.arg1 = (int) time;
                    mHandler.sendMessage(message);
                    if (isStop) {
                        break;
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Also sent when the status leaves Recording for another reason, in which case
                // onEndRecord does nothing.
                mHandler.sendEmptyMessage(MSG_RECORD_END);
            }
        }).start();
    }

    private void startPlayThread() {
        // stopAudio nulls the field and releases this player, so the thread keeps its own reference.
        final MediaPlayer player = mediaPlayer;
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (mVoiceStatus == VoiceStatus.Playing) {
                    int time;
                    synchronized (player) {
                        // Checked again under the lock because stopAudio changes the status before
                        // it releases the player under the same lock. This way a position is never
                        // read from a released player.
                        if (mVoiceStatus != VoiceStatus.Playing) {
                            break;
                        }
                        time = player.getCurrentPosition();
                    }
                    Message message = Message.obtain();
                    message.what = MSG_PLAY_UPDATE;
                    message.arg1 = time;
                    mHandler.sendMessage(message);
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Readings above 60 000 ms are clamped only for the bar. The text uses the raw value,
        // which formatTime shows as "01:00:00".
        long time = msg.arg1;
        switch (msg.what) {
            case MSG_RECORD_UPDATE:
                mRecordTimeTextView.setText(formatTime(msg.arg1));
                if (time > MAX_TIME * 1000) {
                    time = MAX_TIME * 1000;
                }
                mHoloCircularProgressBar.setProgress(time * 1.0f / (MAX_TIME * 1000));
                break;
            case MSG_RECORD_END:
                onEndRecord();
                break;
            case MSG_PLAY_UPDATE:
                mPlayTimeTextView.setText(formatTime(msg.arg1));
                if (time > MAX_TIME * 1000) {
                    time = MAX_TIME * 1000;
                }
                mHoloCircularProgressBar.setProgress(time * 1.0f / (MAX_TIME * 1000));
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well, and a plain Handler
        // does nothing there.
        return false;
    }
}
