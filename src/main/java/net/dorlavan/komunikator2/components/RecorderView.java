package net.dorlavan.komunikator2.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import net.dorlavan.komunikator2.R;

/**
 * Record/playback control: the edit button records, the play button plays or stops, and the
 * progress bar tracks playback. State is one of IDLE, PLAYING or RECORDING.
 */
public class RecorderView extends LinearLayout implements View.OnClickListener, MediaPlayer.OnCompletionListener {


    /**
     * Milliseconds, passed to postDelayed. A recording stops itself 10000 ms after it starts.
     */
    public static final int RECORD_LIMIT = 10000; //limit recording time to 10 seconds

    public interface OnRecordingCompleteListener {
        void onRecordingComplete(RecorderView recorderView, String outputPath);
    }

    // resource ids
    private static final int RES_PLAY = android.R.drawable.ic_media_play;
    private static final int RES_PAUSE = android.R.drawable.ic_media_pause;

    private Handler m_handler;
    private MediaRecorder m_mediaRecorder;
    private MediaPlayer m_mediaPlayer;

    private OnRecordingCompleteListener m_recordingCompleteListener;

    // player progress bar runnable
    private ProgressUpdater m_progressUpdater;
    // recording animator async task
    private RecordAnimator m_recordAnimator;

    private ImageButton m_editButton;
    private ProgressBar m_progressBar;
    private ImageButton m_playButton;

    private Bitmap m_recordingActiveBitmap;
    private Bitmap m_recordingInactiveBitmap;

    private State m_state = State.IDLE;

    private String m_outputPath;
    private RecorderTimeout m_recordTimeout = new RecorderTimeout();

    private Animation m_touchAnimation;

    private Context m_context;

    public RecorderView(Context context) {
        this(context, null);
    }

    public RecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_context = context;

        // Decoded once here and shared by every RecordAnimator created later.
        m_recordingActiveBitmap = BitmapFactory
                .decodeResource(getResources(), R.drawable.rec_active);
        m_recordingInactiveBitmap = BitmapFactory
                .decodeResource(getResources(), R.drawable.rec_inactive);

        init();
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);

        inflate(m_context, R.layout.recorder_view, this);
        m_touchAnimation = AnimationUtils.loadAnimation(m_context, R.anim.touch_animation);

        m_editButton = (ImageButton) findViewById(R.id.recorder_edit);
        m_progressBar = (ProgressBar) findViewById(R.id.recorder_progress);
        m_playButton = (ImageButton) findViewById(R.id.recorder_play);

        m_editButton.setOnClickListener(this);
        m_progressBar.setOnClickListener(this);
        m_playButton.setOnClickListener(this);

        // Play stays disabled until setMediaPlayer supplies a player.
        m_playButton.setEnabled(false);

        // The Handler binds to the constructing thread's looper, so the record timeout runs on
        // that thread.
        m_handler = new Handler();
    }

    private enum State {
        IDLE, PLAYING, RECORDING
    }

    /**
     * setOutputPath must be called before this. A new MediaRecorder is needed every time, because
     * stopRecording releases the previous one. Source, format, encoder and output file are set
     * before prepare, the order MediaRecorder requires. Returns false, with the recorder released,
     * when prepare fails.
     */
    private boolean prepareRecorder() {
        m_mediaRecorder = new MediaRecorder();
        m_mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        m_mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        m_mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        m_mediaRecorder.setOutputFile(m_outputPath);

        try {
            m_mediaRecorder.prepare();
            return true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        m_mediaRecorder.release();
        return false;
    }

    /**
     * Stops playback and releases any earlier player. The duration is read at once, so the player
     * must already be prepared. The bar's max is in ms, matching getCurrentPosition.
     */
    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        if (m_state == State.PLAYING) stop();
        if (m_mediaPlayer != null) m_mediaPlayer.release();

        m_mediaPlayer = mediaPlayer;
        m_mediaPlayer.setOnCompletionListener(this);
        m_progressBar.setMax(m_mediaPlayer.getDuration());
        m_playButton.setEnabled(true);
    }

    public void setOutputPath(String outputPath) {
        m_outputPath = outputPath;
    }

    private void play() {
        // if m_state is idle
        // set edit button disabled
        // change play button icon
        // play track

        if (m_mediaPlayer == null) {
            return;
        }

        // Play only from IDLE. The play button is ignored while recording.
        if (m_state != State.IDLE) {
            // can only play from idle state
            return;
        }

        m_editButton.setEnabled(false);
        m_playButton.setImageResource(RES_PAUSE);

        if (m_state == State.PLAYING) {
            m_mediaPlayer.pause();
            m_mediaPlayer.seekTo(0);
        }

        m_mediaPlayer.start();

        // Position polling runs on its own thread until stop() sets its flag.
        m_progressUpdater = new ProgressUpdater();
        Thread progressUpdaterThread = new Thread(m_progressUpdater);
        progressUpdaterThread.start();

        m_state = State.PLAYING;
    }

    /**
     * Copies the player position to the bar every INTERVAL ms, about 31 times a second (1000 /
     * 32). The flag is atomic so a stop from the UI thread is seen by the polling thread. stop and
     * each read and write hold the updater's lock, so no position lands after the reset.
     */
    private class ProgressUpdater implements Runnable {
        public static final int INTERVAL = 32;
        private final AtomicBoolean m_stop = new AtomicBoolean(false);

        public synchronized void stop () {
            m_stop.set(true);
            m_progressBar.setProgress(0);
        }

        @Override
        public void run() {
            while (!m_stop.get()) {
                synchronized (this) {
                    if (!m_stop.get()) m_progressBar.setProgress(m_mediaPlayer.getCurrentPosition());
                }
                try {
                    Thread.sleep(INTERVAL);
                } catch (InterruptedException e) {
                    m_stop.set(true);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The updater is stopped first, so it stops reading the player before the rewind.
     */
    private void stop() {
        // change play button icon
        // stop
        // set edit button enabled

        // end progress updater thread
        if (m_progressUpdater != null) {
            m_progressUpdater.stop();
        }

        // Also reached from onCompletion, where the player is no longer playing and the rewind is
        // skipped.
        if (m_mediaPlayer.isPlaying()) {
            m_mediaPlayer.pause();
            m_mediaPlayer.seekTo(0);
        }

        m_editButton.setEnabled(true);
        m_playButton.setImageResource(RES_PLAY);

        m_state = State.IDLE;
    }

    private void startRecording() {
        if (!prepareRecorder()) return;
        m_mediaRecorder.start();
        m_recordAnimator = new RecordAnimator();
        m_playButton.setEnabled(false);
        m_recordAnimator.execute();
        m_state = State.RECORDING;
        // After RECORD_LIMIT ms, RecorderTimeout calls stopRecording.
        m_handler.postDelayed(m_recordTimeout, RECORD_LIMIT);
    }

    private void stopRecording() {
        // Drop the pending timeout first, so a manual stop is not followed by a second stop on the
        // released recorder.
        m_handler.removeCallbacks(m_recordTimeout);
        // stop recorder
        m_playButton.setEnabled(true);
        // if record animation is running cancel it
        if (m_recordAnimator != null) {
            // cancel(false) does not interrupt the sleep. The loop ends at its next isCancelled
            // check, up to INTERVAL ms later.
            m_recordAnimator.cancel(false);
        }
        m_mediaRecorder.stop();
        m_mediaRecorder.release();
        if (m_recordingCompleteListener != null)
            m_recordingCompleteListener.onRecordingComplete(this, m_outputPath);
        m_state = State.IDLE;
    }

    /**
     * Blinks the edit button between the active and inactive record images once per second while
     * recording. publishProgress hands each index to the UI thread.
     */
    private class RecordAnimator extends AsyncTask<Void, Integer, Void> {

        public static final int INTERVAL = 1000;

        private Bitmap[] m_states = {
            m_recordingActiveBitmap,
            m_recordingInactiveBitmap
        };

        /**
         * This m_state is the bitmap index, not the view's State.
         */
        private int m_state = 0;
        private int m_stateCount = m_states.length;

        @Override
        protected void onProgressUpdate(Integer... values) {
            m_editButton.setImageBitmap(m_states[values[0]]);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            while (!isCancelled()) {
                publishProgress(m_state);
                try {
                    // With two bitmaps the index cycles 0, 1, 0, 1.
                    m_state = ++m_state % m_stateCount;
                    Thread.sleep(INTERVAL);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        // The task ends only by cancel, which runs onCancelled instead of onPostExecute.
        @Override
        protected void onCancelled(Void aVoid) {
            // reset to default state
            m_editButton.setImageBitmap(m_states[0]);
        }
    }

    @Override
    public void onClick(View view) {

        if (view.isEnabled() && view.isClickable()) {
            view.startAnimation(m_touchAnimation);
        }

        switch (view.getId()) {

            // RECORDING

            case R.id.recorder_edit:
                // The edit button is disabled during playback, so here the state is IDLE or
                // RECORDING.
                if (m_state == State.RECORDING) {
                    stopRecording();
                } else {
                    startRecording();
                }
                break;

            // PLAYING

            case R.id.recorder_play:
                if (m_state == State.IDLE) {
                    play();
                } else if (m_state == State.PLAYING) {
                    stop();
                }
                break;
        }
    }

    public void setOnRecordingCompleteListener(OnRecordingCompleteListener recordingCompleteListener) {
        m_recordingCompleteListener = recordingCompleteListener;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // When playback ends, return to IDLE just as if stop was pressed.
        stop();
    }

    /**
     * Posted on m_handler with RECORD_LIMIT as the delay, so it runs on the UI thread.
     */
    private class RecorderTimeout implements Runnable {
        @Override
        public void run() {
            stopRecording();
        }
    }
}
