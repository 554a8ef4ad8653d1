/*
 * Stand-in for Qiniu streaming's StreamingProfile: the publish url and encoding settings of a
 * stream. The stand-in encodes nothing, so it keeps the publish url only.
 */
package com.qiniu.pili.droid.streaming;

import java.net.URI;
import java.net.URISyntaxException;

public class StreamingProfile {

    public static final int AUDIO_QUALITY_MEDIUM2 = 3;

    public enum BitrateAdjustMode { Auto }

    public enum EncoderRCModes { QUALITY_PRIORITY }

    public enum ENCODING_ORIENTATION { PORT }

    /** Figures of a stream being sent; the stand-in sends none. */
    public static class StreamStatus {
    }

    private URI mPublishUrl;

    public void setPublishUrl(String url) throws URISyntaxException {
        mPublishUrl = new URI(url);
    }

    URI getPublishUrl() {
        return mPublishUrl;
    }

    public void setVideoQuality(int quality) {
    }

    public void setAudioQuality(int quality) {
    }

    public void setBitrateAdjustMode(BitrateAdjustMode mode) {
    }

    public void setEncodingSizeLevel(int level) {
    }

    public void setEncoderRCMode(EncoderRCModes mode) {
    }

    public void setEncodingOrientation(ENCODING_ORIENTATION orientation) {
    }

    /** The picture sent while the camera is paused. */
    public void setPictureStreamingResourceId(int resId) {
    }
}
