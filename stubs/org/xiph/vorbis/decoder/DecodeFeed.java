// Stands in for the DecodeFeed interface of the native Android Vorbis decoder library
// (org.xiph.vorbis.decoder); VorbisDecoder reads from and writes to it.
package org.xiph.vorbis.decoder;

/**
 * Source of Ogg Vorbis data and sink of the decoded PCM samples.
 */
public interface DecodeFeed {

    /**
     * Reads up to amount bytes of Ogg data into buffer from index 0; returns the count read, 0 at
     * the end of the stream.
     */
    int readVorbisData(byte[] buffer, int amount);

    /**
     * Receives size interleaved 16-bit samples from pcmData.
     */
    void writePCMData(short[] pcmData, int size);

    /**
     * Called when the stream headers have been read.
     */
    void start(DecodeStreamInfo decodeStreamInfo);

    /**
     * Called before the stream headers are read.
     */
    void startReadingHeader();
}
