// Stand-in for Tiny (com.zxy.tiny), the image compressor: decodes each source image no larger than the
// options allow (inSampleSize, then scaling), turns it upright after its EXIF orientation and writes it
// as a JPEG into the app's cache dir (cacheDir/tiny). The app's Application calls
// Tiny.getInstance().init(this); before that the files go to java.io.tmpdir (on Android the app's cache dir).
package com.zxy.tiny;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class Tiny {
    private static final Tiny INSTANCE = new Tiny();
    private File cacheDir;

    private Tiny() {
    }

    public static Tiny getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        cacheDir = application.getCacheDir();
    }

    public FileSource source(String path) {
        return new FileSource(path);
    }

    public BatchSource source(String[] paths) {
        return new BatchSource(paths);
    }

    public static class FileCompressOptions {
        /** JPEG quality, 0..100 */
        public int quality = 76;
        /** the longest side of the written image, px */
        public int maxSide = 1920;
    }

    public static class FileResult {
        /** the written file's path; null when the source could not be compressed */
        public String outfile;
    }

    public static class BatchFileResult {
        /** one path per source, in order; "" for a source that could not be compressed */
        public String[] outfiles;
    }

    public class FileSource {
        private final String path;

        FileSource(String path) {
            this.path = path;
        }

        public FileCompressEngine asFile() {
            return new FileCompressEngine(path);
        }
    }

    public class BatchSource {
        private final String[] paths;

        BatchSource(String[] paths) {
            this.paths = paths;
        }

        public BatchFileCompressEngine batchAsFile() {
            return new BatchFileCompressEngine(paths);
        }
    }

    public class FileCompressEngine {
        private final String path;

        FileCompressEngine(String path) {
            this.path = path;
        }

        public FileResult compressSync() {
            FileResult result = new FileResult();
            result.outfile = compress(path, new FileCompressOptions());
            return result;
        }
    }

    public class BatchFileCompressEngine {
        private final String[] paths;
        private FileCompressOptions options = new FileCompressOptions();

        BatchFileCompressEngine(String[] paths) {
            this.paths = paths;
        }

        public BatchFileCompressEngine withOptions(FileCompressOptions options) {
            this.options = options;
            return this;
        }

        public BatchFileResult batchCompressSync() {
            BatchFileResult result = new BatchFileResult();
            result.outfiles = new String[paths.length];
            for (int i = 0; i < paths.length; i++) {
                String out = compress(paths[i], options);
                result.outfiles[i] = out == null ? "" : out;
            }
            return result;
        }
    }

    private String compress(String path, FileCompressOptions options) {
        if (path == null || !new File(path).isFile()) return null;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        int longest = Math.max(bounds.outWidth, bounds.outHeight);
        while (longest / (decode.inSampleSize * 2) >= options.maxSide) decode.inSampleSize *= 2;
        Bitmap bitmap = BitmapFactory.decodeFile(path, decode);
        if (bitmap == null) return null;

        Matrix matrix = new Matrix();
        float scale = Math.min(1f, options.maxSide / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
        matrix.postScale(scale, scale);
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: matrix.postRotate(90); break;
                case ExifInterface.ORIENTATION_ROTATE_180: matrix.postRotate(180); break;
                case ExifInterface.ORIENTATION_ROTATE_270: matrix.postRotate(270); break;
                default: break;
            }
        } catch (IOException ignored) {
            // no EXIF: kept as decoded
        }
        Bitmap out = matrix.isIdentity() ? bitmap
                : Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        File dir = new File(cacheDir != null ? cacheDir : new File(System.getProperty("java.io.tmpdir")), "tiny");
        File file = new File(dir, System.nanoTime() + ".jpg");
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) return null;
            try (OutputStream stream = new FileOutputStream(file)) {
                if (!out.compress(Bitmap.CompressFormat.JPEG, options.quality, stream)) return null;
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != bitmap) out.recycle();
            bitmap.recycle();
        }
    }
}
