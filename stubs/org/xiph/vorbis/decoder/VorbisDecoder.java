// Stands in for the VorbisDecoder class of the native Android Vorbis decoder library
// (org.xiph.vorbis.decoder); decodes in Java with JOrbis (org.jcraft:jorbis).
package org.xiph.vorbis.decoder;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

/**
 * Decodes the first logical Vorbis stream of an Ogg feed into 16-bit PCM.
 */
public class VorbisDecoder {

    private static final int READ_SIZE = 4096;

    /**
     * Reads the feed until it returns 0 or the stream ends, calling startReadingHeader, then
     * start with the stream's rate and channels, then writePCMData with interleaved samples.
     * Returns early, without start, when the headers are missing or are not Vorbis.
     */
    public static void startDecoding(DecodeFeed feed) {
        SyncState sync = new SyncState();
        StreamState stream = new StreamState();
        Page page = new Page();
        Packet packet = new Packet();
        Info info = new Info();
        Comment comment = new Comment();
        DspState dsp = new DspState();
        Block block = new Block(dsp);
        byte[] readBuffer = new byte[READ_SIZE];

        sync.init();
        info.init();
        comment.init();
        feed.startReadingHeader();

        // The three header packets: identification, comment and codebooks.
        int headers = 0;
        while (headers < 3) {
            int result = sync.pageout(page);
            if (result == 0) {
                if (!read(feed, sync, readBuffer))
                    return;
            } else if (result == 1) {
                if (headers == 0)
                    stream.init(page.serialno());
                stream.pagein(page);
                while (headers < 3 && (result = stream.packetout(packet)) != 0) {
                    if (result < 0 || info.synthesis_headerin(comment, packet) < 0)
                        return;
                    headers++;
                }
            }
        }

        feed.start(new DecodeStreamInfo(info.rate, info.channels));
        dsp.synthesis_init(info);
        block.init(dsp);

        float[][][] pcm = new float[1][][];
        int[] index = new int[info.channels];
        short[] samples = new short[READ_SIZE * info.channels];
        // The last page's granule position is the stream's length in frames; the padding of the
        // last block beyond it is dropped.
        long written = 0;
        long limit = Long.MAX_VALUE;
        boolean endOfStream = false;
        while (!endOfStream) {
            int result = sync.pageout(page);
            if (result == 0) {
                endOfStream = !read(feed, sync, readBuffer);
            } else if (result == 1) {
                stream.pagein(page);
                endOfStream = page.eos() != 0;
                if (endOfStream && page.granulepos() >= 0)
                    limit = page.granulepos();
                while ((result = stream.packetout(packet)) != 0) {
                    // A negative result is a gap in the data; the next packet decodes as usual.
                    if (result < 0)
                        continue;
                    if (block.synthesis(packet) == 0)
                        dsp.synthesis_blockin(block);
                    int available;
                    while ((available = dsp.synthesis_pcmout(pcm, index)) > 0) {
                        int frames = (int) Math.min(Math.min(available, READ_SIZE), limit - written);
                        if (frames <= 0) {
                            dsp.synthesis_read(available);
                            continue;
                        }
                        int n = 0;
                        for (int i = 0; i < frames; i++) {
                            for (int channel = 0; channel < info.channels; channel++) {
                                int value = (int) (pcm[0][channel][index[channel] + i] * 32767);
                                samples[n++] = (short) Math.max(-32768, Math.min(32767, value));
                            }
                        }
                        feed.writePCMData(samples, n);
                        written += frames;
                        dsp.synthesis_read(frames);
                    }
                }
            }
        }

        stream.clear();
        block.clear();
        dsp.clear();
        info.clear();
        sync.clear();
    }

    /**
     * Moves the next bytes of the feed into the sync state; false once the feed returns 0.
     */
    private static boolean read(DecodeFeed feed, SyncState sync, byte[] readBuffer) {
        int count = feed.readVorbisData(readBuffer, readBuffer.length);
        if (count <= 0)
            return false;
        int offset = sync.buffer(count);
        System.arraycopy(readBuffer, 0, sync.data, offset, count);
        sync.wrote(count);
        return true;
    }
}
