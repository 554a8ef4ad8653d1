/*
 * Reads audio entries from the device's external media store and loads album artwork bitmaps for
 * them. loadMusic turns each row of a MediaStore cursor into a Music object and keeps only large
 * .mp3 files. getArtwork decodes an album's art at a reduced sample size; when the album art
 * cannot be opened it falls back to getArtworkFromFile and then to getDefaultArtwork.
 * computeSampleSize supplies the downscale factor from the bounds measured in a first decode pass.
 * The only shared state is the fixed album art content URI that both artwork paths use, while
 * formatTime and getAlbumArt stand alone.
 */
package com.selretro.zyc.ui.live.view.music

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.majiaqi.lib.XConf
import android.net.Uri
import android.os.ParcelFileDescriptor
import com.selretro.zyc.R
import java.io.FileDescriptor
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream

class LocalMusicUtils {

    /**
     * Base content URI for album art; an album id is appended to it to address one album's image,
     * in both getArtwork and getArtworkFromFile.
     */
    private val albumArtUri: Uri

    init {
        albumArtUri = Uri.parse("content://media/external/audio/albumart")
    }

    /**
     * Returns the external audio rows that pass the size and extension filter below, ordered by
     * the title sort key; a null cursor yields an empty list. Because the projection is null all
     * columns are fetched, and getColumnIndexOrThrow throws if any required column is absent.
     */
    fun loadMusic(): List<Music> {
        val musics = ArrayList<Music>()
        val cursor: Cursor? = XConf.context.contentResolver?.query(
            android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null
            , null, android.provider.MediaStore.Audio.Media.TITLE_KEY
        )
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val music = Music()
                val id = cursor.getLong(
                    cursor
                        .getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media._ID)
                )

                val singer = cursor
                    .getString(
                        cursor
                            .getColumnIndexOrThrow(
                                android.provider.MediaStore.Audio.Media.ARTIST
                            )
                    )
                val path = cursor
                    .getString(
                        cursor
                            .getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.DATA)
                    )
                val duration = cursor
                    .getInt(
                        cursor
                            .getColumnIndexOrThrow(
                                android.provider.MediaStore.Audio.Media.DURATION
                            )
                    )
                val size = cursor
                    .getLong(
                        cursor
                            .getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.SIZE)
                    )
                val albumId = cursor.getLong(
                    cursor
                        .getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.ALBUM_ID)
                )
                val name = cursor
                    .getString(
                        cursor
                            .getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.TITLE)
                    )

                music.name = name
                music.singer = singer
                music.path = path
                music.duration = duration
                music.size = size
                music.id = id
                music.albumId = albumId
                music.check = false
                // Keeps a track only when its size exceeds 800,000 bytes and its path ends in
                // lowercase ".mp3"; a null path is rejected by the == true check.
                if (size > 1000 * 800) {//只获取大于800KB的歌曲
                    if (path?.endsWith(".mp3") == true) {
                        musics.add(music)
                    }
                }
            }
        }
        // Runs after the loop, so the cursor is released whether or not any rows were read.
        cursor?.close()
        return musics
    }

    /**
     * Converts milliseconds to minutes:seconds and zero-pads seconds below 10; for example 125000
     * gives min 2 and sec 5, so "2:05". Minutes are never wrapped into hours.
     */
    fun formatTime(time: Int): String {
        val min = time / (1000 * 60)
        val sec = time / 1000 % 60

        return if (sec < 10) "$min:0$sec" else "$min:$sec"
    }


    /**
     * Decodes artwork for a song or album, downscaled toward 40 px when small is true and toward
     * 600 px otherwise. A negative album_id skips the album URI and tries the song's own art
     * instead. allowdefalut decides whether a default image may be returned in place of null. Only
     * FileNotFoundException leads to the fallback path; other exceptions from the stream or the
     * decoder propagate to the caller.
     */
    fun getArtwork(
        context: Context, song_id: Long, album_id: Long,
        allowdefalut: Boolean, small: Boolean
    ): Bitmap? {

        if (album_id < 0)
        {
            if (song_id >= 0) {
                var bm: Bitmap? = getArtworkFromFile(context, song_id, -1)
                if (bm != null) {
                    return bm
                }
            }
            return if (allowdefalut) {
                getDefaultArtwork(context, small)
            } else null
        }
        val res = context.contentResolver
        val uri = ContentUris.withAppendedId(albumArtUri, album_id)
        var `in` : InputStream? = null
        var retbitmap: Bitmap? = null
        var defaultBitmap: Bitmap? = null
        var isDefault = false
        try {
            // 第一次读取检查图片的边缘尺寸
            `in` = res.openInputStream(uri)
            val options = BitmapFactory.Options()
            options.inSampleSize = 1
            options.inJustDecodeBounds = true
            // With inJustDecodeBounds set, this pass only fills outWidth and outHeight, which
            // computeSampleSize reads next.
            BitmapFactory.decodeStream(`in`, null, options)
            if (small) {
                options.inSampleSize = computeSampleSize(options, 40)
            } else {
                options.inSampleSize = computeSampleSize(options, 600)
            }
            options.inJustDecodeBounds = false
            options.inDither = false
            options.inPreferredConfig = Bitmap.Config.ARGB_8888

            //关闭上一个输入流
            try {
                `in`?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // The first stream was consumed by the bounds pass, so a fresh stream is opened for
            // the real decode.
            `in` = res.openInputStream(uri)
            retbitmap = BitmapFactory.decodeStream(`in`, null, options)
        } catch (ex: FileNotFoundException) {
            // The album art URI could not be opened as a stream, so the same image is tried
            // through a file descriptor instead.
            retbitmap = getArtworkFromFile(context, song_id, album_id)
            if (retbitmap != null) {
                if (retbitmap.config == null) {
                    retbitmap = retbitmap.copy(Bitmap.Config.RGB_565, false)
                    if (retbitmap == null && allowdefalut) {
                        isDefault = true
                        defaultBitmap = getDefaultArtwork(context, small)
                    }
                }
            } else if (allowdefalut) {
                retbitmap = getDefaultArtwork(context, small)
            }
        } finally {
            try {
                `in`?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        // isDefault is set only when the RGB_565 copy failed and defaults are allowed; in that
        // case the default image replaces the null copy.
        return if (isDefault) defaultBitmap else retbitmap

    }

    /**
     * Opens the per-song album art URI when albumid is negative and the album art URI otherwise,
     * then decodes the image from its file descriptor. Throws IllegalArgumentException when both
     * ids are negative. A FileNotFoundException is printed and yields null.
     */
    private fun getArtworkFromFile(context: Context, songid: Long, albumid: Long): Bitmap? {
        var bm: Bitmap? = null
        if (albumid < 0 && songid < 0) {
            throw IllegalArgumentException("Must specify an album or a song id")
        }
        try {
            val options = BitmapFactory.Options()
            val fd: FileDescriptor?
            val pfd: ParcelFileDescriptor?
            if (albumid < 0) {
                val uri = Uri.parse(
                    "content://media/external/audio/media/"
                            + songid + "/albumart"
                )
                pfd = context.contentResolver!!.openFileDescriptor(uri, "r")
                fd = pfd?.fileDescriptor
            } else {
                val uri = ContentUris.withAppendedId(albumArtUri, albumid)
                pfd = context.contentResolver!!.openFileDescriptor(uri, "r")
                fd = pfd?.fileDescriptor
            }
            options.inSampleSize = 1
            // 只进行大小判断
            options.inJustDecodeBounds = true
            // 调用此方法得到options得到图片的大小
            BitmapFactory.decodeFileDescriptor(fd, null, options)
            //这里将图片读取出来有可能会内存溢出
            options.inSampleSize = 100
            options.inJustDecodeBounds = false
            options.inDither = false
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
            bm = BitmapFactory.decodeFileDescriptor(fd, null, options)
            pfd?.close()

        } catch (ex: FileNotFoundException) {
            ex.printStackTrace()
        }

        return bm
    }

    /**
     * Returns the bundled live_music drawable decoded as RGB_565 only when small is true. For
     * large requests it returns null, so a caller asking for large default artwork gets nothing.
     */
    fun getDefaultArtwork(context: Context, small: Boolean): Bitmap? {
        val opts = BitmapFactory.Options()
        opts.inPreferredConfig = Bitmap.Config.RGB_565
        if (small) {
            return BitmapFactory.decodeResource(
                context.resources,
                R.drawable.live_music, opts
            )
        }
        return null
    }

    /**
     * Picks the integer downscale factor from the bounds already stored in options. It then steps
     * the factor down by one when dividing a side by it would drop that side below target. Example
     * with target 600: for 1300 x 900 the candidates are 2 and 1, so 2 is taken; width 1300/2 =
     * 650 keeps it, but height 900/2 = 450 < 600, so the result is 1.
     */
    fun computeSampleSize(options: BitmapFactory.Options, target: Int): Int {
        val w = options.outWidth
        val h = options.outHeight
        val candidateW = w / target
        val candidateH = h / target
        var candidate = Math.max(candidateW, candidateH)

        // Both sides are smaller than target, so no downscaling is applied.
        if (candidate == 0) {
            return 1
        }

        if (candidate > 1) {
            if (w > target && w / candidate < target) {
                candidate -= 1
            }
        }

        if (candidate > 1) {
            if (h > target && h / candidate < target) {
                candidate -= 1
            }
        }

        return candidate
    }

    /**
     * Queries the album's row for its album_art column and returns the value from the first row,
     * or null when the cursor is null or empty.
     */
    fun getAlbumArt(context: Context, album_id: Long): String? {
        var album_art: String? = null
        val cur: Cursor? = context.contentResolver?.query(
            Uri.parse("content://media/external/audio/albums/" + album_id.toString()),
            arrayOf("album_art"), null, null, null
        )
        if (cur != null) {
            if (cur.count > 0 && cur.columnCount > 0) {
                cur.moveToNext()
                album_art = cur.getString(0)
            }
            cur.close()
        }
        return album_art
    }


}
