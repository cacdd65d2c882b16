package com.ralrelio.matchinggameanimals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.xiph.vorbis.decoder.DecodeFeed;
import org.xiph.vorbis.decoder.DecodeStreamInfo;
import org.xiph.vorbis.decoder.VorbisDecoder;

/** The JOrbis replacement of the native decoder, fed the way LoopedOggPlayer feeds it. */
public class VorbisDecoderTest {

    /** Records what the decoder hands on: calls in order, the stream info and the samples. */
    private static class RecordingFeed implements DecodeFeed {
        final InputStream in;
        final List<String> calls = new ArrayList<>();
        final List<Short> samples = new ArrayList<>();
        DecodeStreamInfo info;

        RecordingFeed(InputStream in) {
            this.in = in;
        }

        public int readVorbisData(byte[] buffer, int amount) {
            try {
                int count = in.read(buffer, 0, amount);
                return count == -1 ? 0 : count;
            } catch (IOException e) {
                return 0;
            }
        }

        public void writePCMData(short[] pcmData, int size) {
            if (calls.isEmpty() || !calls.get(calls.size() - 1).equals("write"))
                calls.add("write");
            for (int i = 0; i < size; i++)
                samples.add(pcmData[i]);
        }

        public void start(DecodeStreamInfo decodeStreamInfo) {
            calls.add("start");
            info = decodeStreamInfo;
        }

        public void startReadingHeader() {
            calls.add("header");
        }

        public void stop() {
            calls.add("stop");
        }
    }

    // sign changes of one channel of interleaved samples
    private static int crossings(List<Short> samples, int channel, int channels) {
        int count = 0;
        for (int i = channel + channels; i < samples.size(); i += channels)
            if ((samples.get(i) < 0) != (samples.get(i - channels) < 0))
                count++;
        return count;
    }

    @Test
    public void decodesStereoOggToInterleavedSamplesOfItsLength() throws IOException {
        // 0.3 s at 22050 Hz, 440 Hz left and 660 Hz right (made with sox and oggenc)
        RecordingFeed feed = new RecordingFeed(getClass().getResourceAsStream("/stereo_22050.ogg"));

        VorbisDecoder.startDecoding(feed);

        assertEquals(22050, feed.info.getSampleRate());
        assertEquals(2, feed.info.getChannels());
        // the last page's granule position trims the padding of the last block: 6615 frames
        assertEquals(2 * 6615, feed.samples.size());
        assertEquals("[header, start, write]", feed.calls.toString());
        int left = crossings(feed.samples, 0, 2);
        int right = crossings(feed.samples, 1, 2);
        assertTrue(left + " crossings left", Math.abs(left - 2 * 440 * 0.3) < 10);
        assertTrue(right + " crossings right", Math.abs(right - 2 * 660 * 0.3) < 10);
    }

    @Test
    public void returnsWithoutStartOnDataThatIsNotOgg() {
        RecordingFeed feed = new RecordingFeed(new ByteArrayInputStream(new byte[5000]));

        VorbisDecoder.startDecoding(feed);

        assertNull(feed.info);
        assertEquals("[header]", feed.calls.toString());
    }
}
