// Stands in for the DecodeStreamInfo class of the native Android Vorbis decoder library
// (org.xiph.vorbis.decoder): the rate and channel count of a decoded stream.
package org.xiph.vorbis.decoder;

public class DecodeStreamInfo {

    private final long sampleRate;
    private final long channels;

    public DecodeStreamInfo(long sampleRate, long channels) {
        this.sampleRate = sampleRate;
        this.channels = channels;
    }

    public long getSampleRate() {
        return sampleRate;
    }

    public long getChannels() {
        return channels;
    }
}
