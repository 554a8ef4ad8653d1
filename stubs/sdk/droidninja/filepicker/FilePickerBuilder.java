// Stand-in for FilePicker's (droidninja.filepicker) FilePickerBuilder: one shared builder
// (getInstance() or the `instance` field) whose options go to FilePickerActivity; the picked paths come
// back to onActivityResult under FilePickerConst.REQUEST_CODE_PHOTO / KEY_SELECTED_MEDIA.
package droidninja.filepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class FilePickerBuilder {
    public static final FilePickerBuilder instance = new FilePickerBuilder();

    private int maxCount = 9;
    private ArrayList<String> selectedFiles = new ArrayList<>();
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private int theme;
    private String title = "";
    private boolean videoPicker, imagePicker = true, cameraSupport = true, selectAll, gifs, folderView = true;

    public static FilePickerBuilder getInstance() {
        return instance;
    }

    public FilePickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    /** the paths already picked: shown picked, and part of the result unless unpicked */
    public FilePickerBuilder setSelectedFiles(ArrayList<String> selectedFiles) {
        this.selectedFiles = selectedFiles == null ? new ArrayList<>() : new ArrayList<>(selectedFiles);
        return this;
    }

    public FilePickerBuilder withOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public FilePickerBuilder setActivityTheme(int theme) {
        this.theme = theme;
        return this;
    }

    public FilePickerBuilder setActivityTitle(String title) {
        this.title = title;
        return this;
    }

    public FilePickerBuilder enableVideoPicker(boolean enable) {
        videoPicker = enable;
        return this;
    }

    public FilePickerBuilder enableImagePicker(boolean enable) {
        imagePicker = enable;
        return this;
    }

    public FilePickerBuilder enableCameraSupport(boolean enable) {
        cameraSupport = enable;
        return this;
    }

    public FilePickerBuilder enableSelectAll(boolean enable) {
        selectAll = enable;
        return this;
    }

    public FilePickerBuilder showGifs(boolean show) {
        gifs = show;
        return this;
    }

    public FilePickerBuilder showFolderView(boolean show) {
        folderView = show;
        return this;
    }

    public void pickPhoto(Activity context) {
        context.startActivityForResult(intent(context), FilePickerConst.REQUEST_CODE_PHOTO);
    }

    public void pickPhoto(Fragment context) {
        context.startActivityForResult(intent(context.requireContext()), FilePickerConst.REQUEST_CODE_PHOTO);
    }

    private Intent intent(Context context) {
        return new Intent(context, FilePickerActivity.class)
                .putExtra(FilePickerActivity.MAX_COUNT, maxCount)
                .putStringArrayListExtra(FilePickerActivity.SELECTED, selectedFiles)
                .putExtra(FilePickerActivity.ORIENTATION, orientation)
                .putExtra(FilePickerActivity.THEME, theme)
                .putExtra(FilePickerActivity.TITLE, title)
                .putExtra(FilePickerActivity.VIDEOS, videoPicker)
                .putExtra(FilePickerActivity.IMAGES, imagePicker)
                .putExtra(FilePickerActivity.CAMERA, cameraSupport)
                .putExtra(FilePickerActivity.SELECT_ALL, selectAll)
                .putExtra(FilePickerActivity.GIFS, gifs)
                .putExtra(FilePickerActivity.FOLDERS, folderView);
    }
}
