// Stand-in for Matisse (com.zhihu.matisse): reads the paths a media picker returned
// (me.bzcoder.mediapicker.MediaPickerActivity puts them under EXTRA_RESULT_SELECTION_PATH).
package com.zhihu.matisse;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class Matisse {
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";

    private Matisse() {
    }

    public static List<String> obtainPathResult(Intent data) {
        ArrayList<String> paths = data == null ? null : data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH);
        return paths == null ? new ArrayList<>() : paths;
    }
}
