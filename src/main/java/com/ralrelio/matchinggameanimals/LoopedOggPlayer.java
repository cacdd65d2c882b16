package com.ralrelio.matchinggameanimals;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.util.Log;

import com.medio.catchexception.CatchException;

import org.xiph.vorbis.decoder.DecodeFeed;
import org.xiph.vorbis.decoder.DecodeStreamInfo;
import org.xiph.vorbis.decoder.VorbisDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class is capable of playing an OGG file for as long as is necessary.
 */
class LoopedOggPlayer implements PlaybackListener {

    // True if the decode thread should continue looping playing the audio in the file.
    private boolean looping = false;

    // Reference to the ogg decoder audio track - allows continual feeding of audio.
    private AudioTrack audioTrack = null;

    // The newest decode thread. An older one stops at its next check and leaves the flag alone.
    private volatile Thread decodeThread = null;

    // Cache of the context used by this object.
    private Context context = null;

    // Current volume for playing the ogg file.
    private float volume = 100.0f;

    // The set of playback listeners that this looped ogg player will notify when
    // playback completes.
    private List<PlaybackListener> listeners = new ArrayList<>();

    /**
     * Events from this player are ignored by the player itself.
     */
    @Override
    public void onPlaybackEnded() {
    }

    /**
     * Opens a stream to a raw resource.
     */
    private InputStream openRawResource(int resourceID) {

        return context.getResources().openRawResource(resourceID);
    }

    /**
     * Starts the thread that loops and decodes the given resource.
     */
    private void startDecodeThread(final int resourceID) {

        final Thread previousThread = decodeThread;

        // Start the thread that will loop and decode the ogg file.
        (decodeThread = new Thread(new Runnable() {

            // Each pass reopens the resource with a new feed, so the file replays from its start
            // until looping is cleared or a newer thread starts.
            public void run() {

                // The previous thread ends and releases its track before this one makes its own.
                try {
                    if (previousThread != null)
                        previousThread.join();
                } catch (InterruptedException e) {
                    return;
                }

                // Loop until looping is stopped...
                while (loopsOnThisThread()) {
                    // Get a feed for OGG data.
                    final OggDecodeFeed feed = new OggDecodeFeed(resourceID);

                    // Decode the stream... This will block until end of stream.
                    VorbisDecoder.startDecoding(feed);

                    // Stop the input stream for the OGG file.
                    feed.stop();
                }

                // Clear the audio track resources used.
                if (audioTrack != null) {
                    // The field is cleared before release so that setVolume and start never touch
                    // a released track.
                    AudioTrack oldAudioTrack = audioTrack;
                    audioTrack = null;
                    oldAudioTrack.release();
                }

                // Now notify everyone and anyone if still flagged as looping for this thread.
                // startLooping sets the flag and the thread under the same lock.
                synchronized (LoopedOggPlayer.this) {
                    if (loopsOnThisThread()) {
                        looping = false;
                        Iterator<PlaybackListener> i = listeners.iterator();
                        while (i.hasNext()) {
                            PlaybackListener listener = i.next();
                            listener.onPlaybackEnded();
                        }
                    }
                }
            }

        })).start();
    }

    /**
     * True while looping is on and the calling thread is the newest decode thread.
     */
    private boolean loopsOnThisThread() {

        return looping && decodeThread == Thread.currentThread();
    }

    /**
     * Returns true if the looped ogg player will loop.
     */
    public synchronized boolean isLooping() {

        return looping;
    }

    /**
     * Stops the ogg stream from looping.
     */
    public void stop() {

        // Same effect as halt and stopLooping.
        stopLooping();
    }

    /**
     * Starts the ogg stream looping.
     */
    public synchronized boolean startLooping(int resourceID) {

        looping = true;

        // Each call starts a new decode thread, which waits for the previous one to end; the flag
        // must be set first or the thread's loop would exit at once.
        startDecodeThread(resourceID);

        return true;
    }

    /**
     * Stops the ogg stream from looping.
     */
    public void halt() {

        // Same effect as stop and stopLooping.
        stopLooping();
    }

    /**
     * Sets the playback volume and applies it to the current audio track, if any.
     */
    public synchronized void setVolume(float newVolume) {
        if (audioTrack != null) {
            try {
                // setStereoVolume is used below API 21, where setVolume is not available.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                audioTrack.setStereoVolume(newVolume, newVolume);
                else
                audioTrack.setVolume(newVolume);
            }
            catch (Exception e) {
                CatchException.logException(e);
            }
        }

        // The volume is kept even without a track, so start applies it to the next track it
        // creates.
        volume = newVolume;
    }

    /**
     * Stops the ogg stream from looping; the decode feed stops supplying data.
     */
    public synchronized void stopLooping() {

        // This only clears the flag. The thread sees it at its next read, write or loop check, and
        // then releases the track.
        looping = false;
    }

    /**
     * Creates a new looping ogg player using the specified context.
     */
    public LoopedOggPlayer(Context context) {

        this.context = context;
    }

    /**
     * Feeds OGG data from a raw resource to the vorbis decoder and writes the
     * decoded PCM data to the audio track.
     */
    private class OggDecodeFeed implements DecodeFeed {

        // Stream to the file containing the OGG data.
        private InputStream stream = null;

        // The size of the buffer used for the audio track.
        private int bufferSize = 32768;

        // Create a new OGG file feed.
        private OggDecodeFeed(int resourceID) {

            // Get the stream to the OGG file
            this.stream = openRawResource(resourceID);
            // The exception is thrown on the decode thread, not to the caller of startLooping.
            if (this.stream == null) {

                // You cannot decode from a null input stream.
                throw new IllegalArgumentException("Stream to decode must not be null.");
            }
        }

        private AudioTrack createTrack(final DecodeStreamInfo streamInfo, int channelConfig, int minBufferSize) {
            // Below Android O the legacy constructor is always used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                return createLegacyTrack(streamInfo, channelConfig, minBufferSize);
            final int sampleRate = (int) streamInfo.getSampleRate();
            AudioAttributes aa = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build();
            AudioFormat af = new AudioFormat.Builder()
                    .setChannelMask(channelConfig)
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setSampleRate(sampleRate)
                    .build();
            // If the builder rejects the format, the legacy constructor is tried instead.
            try {
                return new AudioTrack.Builder()
                        .setAudioFormat(af)
                        .setBufferSizeInBytes(minBufferSize)
                        .setAudioAttributes(aa)
                        .setTransferMode(AudioTrack.MODE_STREAM)
                        .build();
            } catch (UnsupportedOperationException e) {
                // Fall back to the legacy constructor.
                return createLegacyTrack(streamInfo, channelConfig, minBufferSize);
            }
        }

        private AudioTrack createLegacyTrack(final DecodeStreamInfo streamInfo, int channelConfig, int minBufferSize) {
            return new AudioTrack(AudioManager.STREAM_MUSIC,
                    (int) streamInfo.getSampleRate(), channelConfig, AudioFormat.ENCODING_PCM_16BIT,
                    minBufferSize, AudioTrack.MODE_STREAM);
        }

        public int readVorbisData(final byte[] buffer, final int amount) {

            // Check to see if we are still playing.  If not then abort...
            if (!loopsOnThisThread()) {
                // This returns 0, the same value as end of stream, so the decoder gets no more
                // data once stopped.
                return 0;
            }

            try {
                int bytesRead = ((stream != null) ? stream.read(buffer, 0, amount) : -1);

                // A null stream and end of stream (-1) both come back as 0.
                return ((bytesRead != -1) ? bytesRead : 0);
            } catch (IOException e) {
                Log.e("LoopedOGGPlayer", "Failed to read vorbis data from file.  Aborting.", e);
                return 0;
            }
        }

        public void start(DecodeStreamInfo streamInfo) {
            // Only mono and stereo map to an output channel mask below.
            if (streamInfo.getChannels() != 1 && streamInfo.getChannels() != 2)
                throw new IllegalArgumentException("Channels can only be one or two");
            if (streamInfo.getSampleRate() <= 0)
                throw new IllegalArgumentException("Invalid sample rate, must be above 0");

            // We got the stream info.  Now we can get an audio track, unless one already exists.
            if (audioTrack != null)
            return;
            final int channelConfig = ((streamInfo.getChannels() == 1) ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO);
            final int minBufferSize = AudioTrack.getMinBufferSize((int) streamInfo.getSampleRate(),
                channelConfig, AudioFormat.ENCODING_PCM_16BIT);
            // Four times the minimum, e.g. 3528 gives 14112 bytes. If the minimum is an error
            // code, 16384 is used.
            bufferSize = ((minBufferSize == AudioTrack.ERROR || minBufferSize == AudioTrack.ERROR_BAD_VALUE) ? 16384 : minBufferSize * 4);

            // The enlarged bufferSize is passed, not the raw minimum.
            audioTrack = createTrack(streamInfo, channelConfig, bufferSize);

            // Set the stream volume.
            setVolume(volume);

            // Start playback.
            try {
                audioTrack.play();
            } catch (IllegalStateException e) {
                // A failed play is retried once on a fresh track. A second failure is only
                // printed, and the track stays set.
                if (audioTrack != null)
                    audioTrack.release();
                audioTrack = createTrack(streamInfo, channelConfig, bufferSize);

                // Set the stream volume.
                setVolume(volume);

                // Start playback.
                try {
                    audioTrack.play();
                } catch (IllegalStateException e2) {
                    e2.printStackTrace();
                }
            }
        }

        public void startReadingHeader() {
        }

        public void stop() {

            // Close the file input stream.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    Log.e("LoopedOGGPlayer", "Failed to close file input stream", e);
                }

                stream = null;
            }
        }

        public void writePCMData(short[] pcmData, int size) {  // size is data count, not data size in bytes.

            // Nothing is written once looping has been stopped or a newer thread has started.
            if (!loopsOnThisThread()) {
                return;
            }

            // Any write failure closes the input stream, so later reads return 0.
            try {

                // If there is a track and size is greater than 0, let's play.
                if (pcmData != null && size > 0) {
                    // PCM arriving before a track exists is dropped.
                    if (audioTrack != null)
                    audioTrack.write(pcmData, 0, size);
                }

            } catch (Exception e) {
                // Close the input stream on a write failure.
                stop();
            }
        }
    }
}
