/*
 * Shows one tone's details and lets the user stream it, share its public link, or download it and
 * set it as ringtone, notification or alarm sound. The tone comes from the arguments that
 * newInstance builds. Playback uses one lazily created MediaPlayer that is prepared
 * asynchronously. The playing and prepared flags are shared between the button handler and the
 * player callbacks.
 */
package com.xyz.rtmobi.fragments;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.xyz.rtmobi.BaseActivity;
import com.xyz.rtmobi.R;
import com.xyz.rtmobi.model.Tone;
import com.xyz.rtmobi.utils.Functions;

import java.io.File;

public class AudioPlayer extends Fragment implements View.OnClickListener {

    Tone tone;
    BaseActivity parent;
    Button play;
    MediaPlayer mediaPlayer;
    boolean prepared = false;
    boolean playing = false;

    public static AudioPlayer newInstance(Tone tone) {
        AudioPlayer audioPlayer = new AudioPlayer();

        Bundle args = new Bundle();
        args.putParcelable("tone", tone);
        audioPlayer.setArguments(args);
        return audioPlayer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.audio_player, container, false);
        tone = getArguments().getParcelable("tone");
        // The host must be a BaseActivity, because setTone uses its permission checks and its
        // shared dialog. Any other host activity makes this cast throw.
        parent = (BaseActivity) getActivity();

        ((TextView) v.findViewById(R.id.tone_title)).setText(tone.getNiceTitle());
        ((TextView) v.findViewById(R.id.tone_category)).setText(tone.getCategory() != null ? tone.getCategory().getTitle() : "");
        ((TextView) v.findViewById(R.id.tone_downloads)).setText(Functions.DecimalFormat(tone.getTotalDownloads()));
        ((TextView) v.findViewById(R.id.tone_age)).setText(Functions.TimeAgo(tone.getUploadDate()));

        play = (Button) v.findViewById(R.id.play);
        play.setOnClickListener(this);
        v.findViewById(R.id.set_ringtone).setOnClickListener(this);
        v.findViewById(R.id.set_notification).setOnClickListener(this);
        v.findViewById(R.id.set_alarm).setOnClickListener(this);
        v.findViewById(R.id.share).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.play:
                playPause();
                break;
            case R.id.set_ringtone:
                setTone("RingTone");
                break;
            case R.id.set_notification:
                setTone("MessageTone");
                break;
            case R.id.set_alarm:
                setTone("AlarmTone");
                break;
            case R.id.share:
                Functions.shareUrl(getActivity(), tone.getPublicUrl());
                break;
        }
    }

    void playPause() {
        // The flag is flipped first, so the rest of the method acts on the newly requested state.
        // For example, the first press sets it to true and creates the player.
        playing = !playing;
        if (playing) {
            if (mediaPlayer == null) {
                try {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setDataSource(tone.getStreamUrl());
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            prepared = true;
                            // Preparing is asynchronous, so the user may press pause before it
                            // finishes. In that case the player ends up prepared but silent, and
                            // the next press starts it through the prepared branch below.
                            if (playing) {
                                mp.start();
                            }
                        }
                    });
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Clearing the flag on completion makes the next press a start rather
                            // than a pause. The finished player is reused, and start() plays it
                            // again from the beginning.
                            playing = false;
                            play.setText(R.string.play);
                        }
                    });
                    mediaPlayer.prepareAsync();
                } catch (Exception e) {
                    e.printStackTrace();
                    releasePlayer();
                }
            } else if (prepared) {
                mediaPlayer.start();
            }
        } else if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        play.setText(playing ? R.string.pause : R.string.play);
    }

    void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        playing = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        releasePlayer();
        play.setText(R.string.play);
    }

    void setTone(final String toneType) {
        // Without both storage permissions the method returns and shows no message of its own.
        if (!parent.hasPermission(parent.REQUEST_STORAGE_PERMISSION) || !parent.hasPermission(parent.REQUEST_WRITE_PERMISSION)) {
            return;
        }
        final Context context = getActivity().getApplicationContext();
        final File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
        folder.mkdirs();
        final File file = new File(folder, tone.getTitle() + ".mp3");

        parent.dialog.show();
        // The host's dialog stays up until onPostExecute runs on the main thread after the
        // download reports its result.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return Functions.DownloadFile(context, tone.getStreamUrl(), file.getAbsolutePath(), toneType);
            }

            @Override
            protected void onPostExecute(Boolean done) {
                parent.dialog.dismiss();
                Toast.makeText(context, done ? R.string.tone_set : R.string.tone_failed, Toast.LENGTH_LONG).show();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
