// Stand-in for SmartMediaPicker's (me.bzcoder.mediapicker) picker kinds: record with the camera, or pick
// from the device's media.
package me.bzcoder.mediapicker.config;

public enum MediaPickerEnum {
    CAMERA,
    PHOTO_PICKER
}
