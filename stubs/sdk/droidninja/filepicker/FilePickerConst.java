// Stand-in for FilePicker's (droidninja.filepicker) constants: the request code the picker is started with
// and the result extra holding the picked paths (ArrayList<String>). The app also reads them literally
// (233, "SELECTED_PHOTOS").
package droidninja.filepicker;

public final class FilePickerConst {
    public static final int REQUEST_CODE_PHOTO = 233;
    public static final String KEY_SELECTED_MEDIA = "SELECTED_PHOTOS";

    private FilePickerConst() {
    }
}
