/*
 * Stand-in for Qiniu streaming's CameraStreamingSetting: the camera settings of a
 * MediaStreamingManager. There is no camera here: the stand-in keeps which camera is chosen (the
 * manager switches it) and the face beauty levels, and takes the rest without effect.
 */
package com.qiniu.pili.droid.streaming;

public class CameraStreamingSetting {

    public enum PREVIEW_SIZE_LEVEL { MEDIUM }

    public enum PREVIEW_SIZE_RATIO { RATIO_16_9 }

    public enum VIDEO_FILTER_TYPE { VIDEO_FILTER_NONE, VIDEO_FILTER_BEAUTY }

    /** Levels of the built-in face beauty filter, each 0..1. */
    public static class FaceBeautySetting {
        public float beautyLevel;
        public float whiten;
        public float redden;
    }

    private int mCameraId;
    private final FaceBeautySetting mFaceBeautySetting = new FaceBeautySetting();

    /** One of Camera.CameraInfo.CAMERA_FACING_BACK / CAMERA_FACING_FRONT. */
    public void setCameraId(int cameraId) {
        mCameraId = cameraId;
    }

    int getCameraId() {
        return mCameraId;
    }

    public void setContinuousFocusModeEnabled(boolean enabled) {
    }

    public void setCameraPrvSizeLevel(PREVIEW_SIZE_LEVEL level) {
    }

    public void setCameraPrvSizeRatio(PREVIEW_SIZE_RATIO ratio) {
    }

    public void setBuiltInFaceBeautyEnabled(boolean enabled) {
    }

    public FaceBeautySetting getFaceBeautySetting() {
        return mFaceBeautySetting;
    }
}
