// Stand-in for SmartMediaPicker (me.bzcoder.mediapicker): show() starts MediaPickerActivity for the
// fragment; PHOTO_PICKER answers request 23 (paths read by Matisse.obtainPathResult), CAMERA answers
// request 101 with the recorded video's path in the "CAMERA_PATH" list, or result 103 when the camera
// could not be used (permission refused, no camera app).
package me.bzcoder.mediapicker;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.zhihu.matisse.engine.ImageEngine;

import me.bzcoder.mediapicker.config.MediaPickerEnum;

public class SmartMediaPicker {
    public static final int REQUEST_PICK = 23;
    public static final int REQUEST_CAMERA = 101;

    private final Builder builder;

    private SmartMediaPicker(Builder builder) {
        this.builder = builder;
    }

    public static Builder builder(Fragment fragment) {
        return new Builder(fragment);
    }

    public void show() {
        Builder b = builder;
        MediaPickerActivity.engine = b.imageEngine;
        boolean camera = b.type == MediaPickerEnum.CAMERA;
        Intent intent = new Intent(b.fragment.requireContext(), MediaPickerActivity.class)
                .putExtra(MediaPickerActivity.CAMERA, camera)
                .putExtra(MediaPickerActivity.MAX_IMAGES, b.maxImageSelectable)
                .putExtra(MediaPickerActivity.MAX_VIDEOS, b.maxVideoSelectable)
                .putExtra(MediaPickerActivity.COUNTABLE, b.countable)
                .putExtra(MediaPickerActivity.MAX_VIDEO_LENGTH, b.maxVideoLength)
                .putExtra(MediaPickerActivity.MAX_VIDEO_SIZE, b.maxVideoSize)
                .putExtra(MediaPickerActivity.MAX_IMAGE_SIZE, b.maxImageSize)
                .putExtra(MediaPickerActivity.MAX_WIDTH, b.maxWidth)
                .putExtra(MediaPickerActivity.MAX_HEIGHT, b.maxHeight);
        b.fragment.startActivityForResult(intent, camera ? REQUEST_CAMERA : REQUEST_PICK);
    }

    public static class Builder {
        private final Fragment fragment;
        private MediaPickerEnum type = MediaPickerEnum.PHOTO_PICKER;
        private ImageEngine imageEngine;
        private int maxImageSelectable = 9, maxVideoSelectable = 1;
        private boolean countable = true, mirror;
        /** ms */
        private long maxVideoLength = 60_000;
        /** MB */
        private int maxVideoSize = 100, maxImageSize = 20;
        /** px */
        private int maxWidth = Integer.MAX_VALUE, maxHeight = Integer.MAX_VALUE;

        Builder(Fragment fragment) {
            this.fragment = fragment;
        }

        public Builder withMaxImageSelectable(int count) {
            maxImageSelectable = count;
            return this;
        }

        public Builder withMaxVideoSelectable(int count) {
            maxVideoSelectable = count;
            return this;
        }

        /** picked items show their order number instead of a tick */
        public Builder withCountable(boolean countable) {
            this.countable = countable;
            return this;
        }

        public Builder withMaxVideoLength(long ms) {
            maxVideoLength = ms;
            return this;
        }

        public Builder withMaxVideoSize(int mb) {
            maxVideoSize = mb;
            return this;
        }

        public Builder withMaxHeight(int px) {
            maxHeight = px;
            return this;
        }

        public Builder withMaxWidth(int px) {
            maxWidth = px;
            return this;
        }

        public Builder withMaxImageSize(int mb) {
            maxImageSize = mb;
            return this;
        }

        /** mirroring the front camera: the system camera app records here and decides that itself */
        public Builder withIsMirror(boolean mirror) {
            this.mirror = mirror;
            return this;
        }

        public Builder withImageEngine(ImageEngine engine) {
            imageEngine = engine;
            return this;
        }

        public Builder withMediaPickerType(MediaPickerEnum type) {
            this.type = type;
            return this;
        }

        public SmartMediaPicker build() {
            return new SmartMediaPicker(this);
        }
    }
}
