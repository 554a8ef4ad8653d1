// Stand-in for VideoCompressor (com.vincent.videocompressor). No video transcoder can be had here, so the
// task copies the source to the destination unchanged: onStart (main thread), onProgress with the copied
// percentage 0..100 (worker thread), then onSuccess, or onFail when the source is missing or the copy
// fails (main thread).
package com.vincent.videocompressor;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoCompress {
    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    @SuppressWarnings("deprecation")
    public static class VideoCompressTask extends AsyncTask<String, Float, Boolean> {
        private final CompressListener listener;

        /** quality: ignored, a copy has no quality to choose */
        public VideoCompressTask(CompressListener listener, int quality) {
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            listener.onStart();
        }

        /** paths[0]: the source, paths[1]: the destination */
        @Override
        protected Boolean doInBackground(String... paths) {
            File source = new File(paths[0]);
            if (!source.isFile()) return false;
            File dest = new File(paths[1]);
            File dir = dest.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) return false;
            long total = Math.max(source.length(), 1), done = 0;
            try (InputStream input = new FileInputStream(source); OutputStream output = new FileOutputStream(dest)) {
                byte[] buffer = new byte[256 * 1024];
                for (int n; (n = input.read(buffer)) > 0; ) {
                    output.write(buffer, 0, n);
                    done += n;
                    listener.onProgress(done * 100f / total);
                }
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) listener.onSuccess();
            else listener.onFail();
        }
    }
}
