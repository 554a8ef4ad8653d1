/*
 * Groups stateless helper objects into one namespace. They cover package and app-state queries,
 * install and uninstall intents, dp/px conversion, decimal arithmetic through BigDecimal, random
 * strings and ints, date parsing, formatting and calendar arithmetic, null-or-empty checks, and
 * soft-keyboard control. Overloads usually funnel into one worker: the random-string helpers end
 * in getRandom(CharArray, Int), the date-to-string variants in date2Str(Date, String), and
 * str2Calendar in str2Date. The only shared state is XDate's three SimpleDateFormat instances,
 * which several of its format and parse functions reuse. No call order is needed between objects.
 */
package android.majiaqi.lib.tools

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import java.io.File
import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.Random

/**
 * Never holds instance state; every helper lives in a nested object, so callers use
 * Kits.XDate.now() and similar without creating a Kits.
 */
class Kits {
    /**
     * 包管理工具集
     * versionName  android:versionName
     * versionCode  android:versionCode
     */
    object XPackage {

        // 获取版本号
        fun getVersionCode(context: Context): Int {
            // Starts as null so that a failed lookup leaves it null; the non-null assertion on the
            // return line then throws NullPointerException instead of returning a fake version.
            var pi: PackageInfo? = null
            val pm = context.packageManager
            try {
                // Flag 0 asks for the basic PackageInfo only, which is enough for the version
                // fields read here.
                pi = pm.getPackageInfo(context.packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            // If the app's own package could not be found, the exception has already been printed
            // and this assertion throws.
            return pi!!.versionCode
        }

        // 获取版本号名字
        fun getVersionName(context: Context): String {
            var pi: PackageInfo? = null
            val pm = context.packageManager
            try {
                pi = pm.getPackageInfo(context.packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            // Follows the same lookup as getVersionCode; a missing package ends in
            // NullPointerException here.
            return pi!!.versionName
        }

        /**
         * 普通安装应用
         *
         * @param context  上下文
         * @param filePath 安装应用文件路径
         */
        fun installNormal(context: Context, filePath: String): Boolean {
            val i = Intent(Intent.ACTION_VIEW)
            val file = File(filePath)
            // Rejects a missing path, a directory or a zero-byte file before any intent is built,
            // so false means nothing was launched.
            if (!file.exists() || !file.isFile || file.length() <= 0) {
                return false
            }

            // The MIME type marks the data as an APK, so the system routes the VIEW intent to the
            // package installer rather than to a generic file viewer.
            i.setDataAndType(
                Uri.parse("file://$filePath"),
                "application/vnd.android.package-archive"
            )
            // NEW_TASK is required when startActivity is called from a non-Activity context such
            // as the application context.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(i)
            return true
        }


        /**
         * 普通卸载应用
         *
         * @param context     上下文
         * @param packageName 包名
         */
        fun uninstallNormal(context: Context, packageName: String?): Boolean {
            // An empty or null package name returns false without starting anything; otherwise
            // true only means the uninstall screen was requested, not that removal happened.
            if (packageName == null || packageName.length == 0) return false

            // The package: scheme URI tells ACTION_DELETE which installed app the confirmation
            // screen should offer to remove.
            val i = Intent(Intent.ACTION_DELETE, Uri.parse("package:$packageName"))
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            context.startActivity(i)
            return true
        }

        /**
         * 判断是否系统应用
         *
         * @param context     上下文
         * @param packageName 包名
         * @return `true`: 是<br></br>`false`: 否
         */
        fun isSystemApplication(context: Context?, packageName: String?): Boolean {
            if (context == null) return false
            val packageManager = context.packageManager
            // Every missing input gives false, so callers cannot tell "not a system app" apart
            // from "could not check".
            if (packageManager == null || packageName == null || packageName.isEmpty()) {
                return false
            }
            try {
                val app = packageManager.getApplicationInfo(packageName, 0)
                // FLAG_SYSTEM is a single bit in the flags mask; a non-zero AND means the app is
                // installed in the system image. An unknown package falls through to the catch and
                // yields false.
                return app != null && (app.flags and ApplicationInfo.FLAG_SYSTEM) > 0
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return false
        }

        /**
         * 判断指定包名是否处于前台
         *
         * @param context     上下文
         * @param packageName 包名
         * @return 是否处于前台，无法判断时为 null
         */
        @SuppressLint("NewApi")
        fun isTopActivity(context: Context?, packageName: String): Boolean? {
            // Returns null rather than false for a missing context or empty name, keeping "cannot
            // decide" distinct from "not on top".
            if (context == null || TextUtils.isEmpty(packageName)) return null
            val am = context
                .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Asks for at most one task, the most recent one, whose top activity is the one in the
            // foreground.
            val taskInfo = am.getRunningTasks(1)
            if (taskInfo != null && !taskInfo.isEmpty()) {
                var isTopActivity = false
                try {
                    val topActivity = taskInfo[0].topActivity

                    // A null topActivity makes the assertion throw; the catch below swallows it
                    // and the result stays false.
                    isTopActivity = (packageName == topActivity!!.packageName)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                return isTopActivity
            }
            // Reached when the system returns no task list or an empty one; the caller gets null
            // as the "cannot decide" signal.
            return null
        }


        /**
         * 获取 AndroidManifest 中meta-data值
         *
         * @param context 上下文
         * @param key     key
         * @return value
         */
        fun getAppMetaData(context: Context?, key: String): String? {
            // A null context or empty key returns null at once, the same value as a missing entry,
            // so callers need only one null check.
            if (context == null || TextUtils.isEmpty(key)) {
                return null
            }

            var resultData: String? = null
            try {
                val packageManager = context.packageManager
                if (packageManager != null) {
                    // GET_META_DATA is required; without it applicationInfo.metaData is not filled
                    // in and every lookup would give null.
                    val applicationInfo = packageManager.getApplicationInfo(
                        context.packageName, PackageManager.GET_META_DATA
                    )
                    if (applicationInfo != null) {
                        if (applicationInfo.metaData != null) {
                            // Bundle.getString returns null both when the key is absent and when
                            // the meta-data value is not a string, such as a number or boolean in
                            // the manifest.
                            resultData = applicationInfo.metaData.getString(key)
                        }
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            return resultData
        }

        /**
         * 应用是否后台遮挡
         *
         * @param context 上下文
         * @return 前台为其他应用时为 true
         */
        @SuppressLint("NewApi")
        fun isApplicationInBackground(context: Context): Boolean {
            // Any failure, including a missing ACTIVITY_SERVICE cast, is reported as false, so
            // this only returns true when another package is positively seen on top.
            try {
                val am = context.applicationContext
                    .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

                val taskList = am.getRunningTasks(1)

                if (taskList != null && !taskList.isEmpty()) {
                    val topActivity = taskList[0].topActivity
                    // True only when the top activity exists and belongs to a different package;
                    // an unknown top activity counts as not in the background.
                    return if (topActivity != null && topActivity.packageName != context.packageName) {
                        true
                    } else {
                        false
                    }
                }
                return false
            } catch (e: Exception) {
                return false
            }
        }
    }

    /**
     * 缩放工具集
     */
    object XDimens {

        /**
         * 将dp转换为px
         *
         * @param context
         * @param dp
         * @return
         */
        fun dpToPx(context: Context, dp: Float): Float {
            // density is the scale factor of the display, for example 3.0 on a 480 dpi screen, so
            // 10 dp gives 30 px.
            return dp * context.resources.displayMetrics.density
        }

        /**
         * 将px转换为dp
         *
         * @param context
         * @param px
         * @return
         */
        fun pxToDp(context: Context, px: Float): Float {
            // Inverse of dpToPx: 30 px on a density-3.0 display gives 10 dp.
            return px / context.resources.displayMetrics.density
        }

        /**
         * 将dp转换为px，结果四舍五入
         *
         * @param context
         * @param dp
         * @return
         */
        fun dpToPxInt(context: Context, dp: Float): Int {
            // Adding 0.5 before truncating rounds to the nearest int for positive values: 10 dp at
            // density 2.75 is 27.5 px, plus 0.5 is 28.0, which becomes 28.
            return (dpToPx(context, dp) + 0.5f).toInt()
        }

        /**
         * 将px转换为dp，结果四舍五入
         *
         * @param context
         * @param px
         * @return
         */
        fun pxToDpInt(context: Context, px: Float): Int {
            // Uses the same round-half-up trick as dpToPxInt: 28 px at density 3.0
            // is 9.33 dp, plus 0.5 is 9.83, which becomes 9.
            return (pxToDp(context, px) + 0.5f).toInt()
        }
    }

    /**
     * 计算类
     */
    object XArith {
        // 除法运算默认精度
        private val DEF_DIV_SCALE = 4

        /**
         * 相加加。
         */
        fun add(v1: Double, v2: Double): Double {
            // Building each BigDecimal from the double's shortest decimal string keeps 0.1 and 0.2
            // as exact decimals, so the sum converts back to 0.3 rather than 0.30000000000000004.
            // NaN or infinity makes the string constructor throw NumberFormatException.
            return BigDecimal(v1.toString()).add(BigDecimal(v2.toString())).toDouble()
        }

        /**
         * 相减减。
         */
        fun sub(v1: Double, v2: Double): Double {
            // Uses the same string-based conversion as add; for example 1.1 minus 1.0 yields 0.1
            // exactly instead of a binary rounding residue.
            return BigDecimal(v1.toString()).subtract(BigDecimal(v2.toString())).toDouble()
        }

        /**
         * 相乘乘。
         */
        fun mul(v1: Double, v2: Double): Double {
            return BigDecimal(v1.toString()).multiply(BigDecimal(v2.toString())).toDouble()
        }

        /**
         * 相除除。
         * scale 表示需要精确到小数点以后几位。
         */
        @JvmOverloads
        fun div(v1: Double, v2: Double, scale: Int = DEF_DIV_SCALE /*表示精确到小数后4位*/): Double {
            // A negative scale is rejected before dividing, so the division below always gets a
            // scale of zero or more.
            if (scale < 0) throw IllegalArgumentException("\u7cbe\u5ea6\u4e0d\u80fd\u5c0f\u4e8e0 ,\u8bf7\u68c0\u67e5scale")
            // Rounds the quotient half-up to scale digits, with 4 as the default: 1 divided by 3
            // gives 0.3333 and 2 divided by 3 gives 0.6667. A zero divisor makes BigDecimal.divide
            // throw ArithmeticException.
            return BigDecimal(v1.toString()).divide(BigDecimal(v2.toString()), scale, BigDecimal.ROUND_HALF_UP).toDouble()
        }

        /**
         * 四舍五入
         */
        fun round(v: Double, scale: Int): Double {
            if (scale < 0) throw IllegalArgumentException("\u7cbe\u5ea6\u4e0d\u80fd\u5c0f\u4e8e0 ,\u8bf7\u68c0\u67e5scale")

            var b = BigDecimal(v.toString())

            // Dividing by one with an explicit scale is how the value is rounded half-up: 2.345
            // with scale 2 becomes 2.35, and 2.344 becomes 2.34.
            b = b.divide(BigDecimal.ONE, scale, BigDecimal.ROUND_HALF_UP)

            return b.toDouble()
        }
    }

    /**
     * 生成随机数工具类
     */
    object XRandom {

        //数字和大小写字母
        private val NUMBERS_AND_LETTERS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
        //数字
        private val NUMBERS = "0123456789"
        //大小写字母
        private val LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
        //大写字母
        private val CAPITAL_LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
        //小写字母
        private val LOWER_CASE_LETTERS = "abcdefghijklmnopqrstuvwxyz"

        /**
         * 获得一个随机的字符串（只包含数字和字母）
         *
         * @param length
         * @return
         */
        fun getRandomNumbersAndLetters(length: Int): String? {
            // Works through the String overload, which turns the alphabet into a char array for
            // the shared worker.
            return getRandom(NUMBERS_AND_LETTERS, length)
        }

        /**
         * 获得一个随机的字符串（只包含数字）
         *
         * @param length
         * @return
         */
        fun getRandomNumbers(length: Int): String? {
            return getRandom(NUMBERS, length)
        }

        /**
         * 获得一个随机的字符串（只包含字母）
         *
         * @param length
         * @return
         */
        fun getRandomLetters(length: Int): String? {
            return getRandom(LETTERS, length)
        }

        /**
         * 获得一个随机的字符串（只包含大写字母）
         *
         * @param length
         * @return
         */
        fun getRandomCapitalLetters(length: Int): String? {
            return getRandom(CAPITAL_LETTERS, length)
        }

        /**
         * 获得一个随机的字符串（只包含小写字母）
         *
         * @param length
         * @return
         */
        fun getRandomLowerCaseLetters(length: Int): String? {
            return getRandom(LOWER_CASE_LETTERS, length)
        }

        /**
         * 根据传入的字符串随机生成；指定长度的字符串
         *
         * @param source 要生成的随机字符串的初始字符串
         * @param length 生成的字符串的长度
         * @return
         */
        fun getRandom(source: String, length: Int): String? {
            // An empty source returns null before the char-array worker is reached, so every
            // public string helper yields null rather than throwing on an empty alphabet.
            return if (TextUtils.isEmpty(source)) null else getRandom(source.toCharArray(), length)
        }

        /**
         * 根据传入的字符串随机生成；指定长度的字符串
         *
         * @param sourceChar 要生成的随机字符串的初始字符串(数组形式)
         * @param length     生成的字符串的长度
         * @return
         */
        fun getRandom(sourceChar: CharArray?, length: Int): String? {
            // A negative length returns null, while a length of zero passes and yields an empty
            // string.
            if (sourceChar == null || sourceChar.size == 0 || length < 0) {
                return null
            }

            val str = StringBuilder(length)
            // Each call creates a fresh java.util.Random seeded by the system, so results are not
            // reproducible between calls.
            val random = Random()
            for (i in 0 until length) {
                // nextInt(size) picks an index in 0 until size, so every character in the source
                // has the same chance; characters that appear twice in the source are picked twice
                // as often.
                str.append(sourceChar[random.nextInt(sourceChar.size)])
            }
            return str.toString()
        }


        /**
         * 获取 [0, max) 的随机数
         *
         * @return
         */
        fun getRandom(max: Int): Int {
            // Delegates with min 0, so getRandom(5) yields 0 to 4, a negative max yields 0, and
            // max 0 yields 0.
            return getRandom(0, max)
        }

        /**
         * 获取 [min, max) 的随机数，min 等于 max 时返回 min
         *
         * @param min
         * @param max
         * @return
         */
        fun getRandom(min: Int, max: Int): Int {
            // An inverted range returns 0 instead of throwing, which cannot be told apart from a
            // real 0 result.
            if (min > max) {
                return 0
            }
            // The upper bound is exclusive: min 5 and max 8 gives 5 + nextInt(3), that is 5, 6 or
            // 7; when min equals max, min is returned without drawing.
            return if (min == max) {
                min
            } else min + Random().nextInt(max - min)

        }

    }



    /*****************************
     * Date 相关操作
     * */

    object XDate {

        /*------------------------------------------------年月周日------------------------------------------------*/
        fun getYear(date: Date): Int {
            // Calendar.getInstance uses the device's default time zone and locale, so the year is
            // the local one for the given instant.
            val calendar = Calendar.getInstance()
            calendar.time = date
            return calendar.get(Calendar.YEAR)
        }

        fun getMonth(date: Date): Int {
            val calendar = Calendar.getInstance()
            calendar.time = date
            // Calendar.MONTH is zero-based (January is 0), so one is added to return 1 to 12.
            return calendar.get(Calendar.MONTH) + 1
        }

        fun getWeek(date: Date): Int {
            val calendar = Calendar.getInstance()
            calendar.time = date
            // Week numbering follows the default locale's first-day-of-week and minimal-days
            // rules, unlike calendar() below, which forces Monday.
            return calendar.get(Calendar.WEEK_OF_YEAR)
        }

        fun getDay(date: Date): Int {
            val calendar = Calendar.getInstance()
            calendar.time = date
            // Calendar.DATE is the same field as DAY_OF_MONTH, giving 1 to 31.
            return calendar.get(Calendar.DATE)
        }

        // 相差天数：end 早于 begin 时为 -1，相同时为 1
        fun getDayDiff(begin: Date, end: Date): Long {
            // Starts at 1 so that two equal instants count as one day, the same-day case.
            var diff = 1L
            if (end.time < begin.time) {
                diff = -1L
            } else if (end.time != begin.time) {
                // Counts whole elapsed 24-hour blocks plus one: begin and end 36 hours apart give
                // 1 + 1 = 2, and 23 hours apart give 1 + 0 = 1.
                diff = 1L + (end.time - begin.time) / (1000 * 60 * 60 * 24)
            }
            return diff
        }




        // 字符串转日期  默认 yyyy-MM-dd HH:mm:ss
        @JvmOverloads
        fun str2Date(str: String?, format: String? = null) : Date? {
            var format = format
            // A null or empty input returns null without trying to parse.
            if (str == null || str.isEmpty()) {
                return null
            }
            if (format == null || format.isEmpty()) {
                // 默认的日期格式
                format = "yyyy-MM-dd HH:mm:ss"
            }
            var date: Date? = null
            try {
                // 日期字符串转成Date
                date = SimpleDateFormat(format, Locale.CHINESE)
                    .parse(str)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return date
        }

        // 字符串转Calendar 默认格式
        fun str2Calendar(str: String): Calendar? {
            return str2Calendar(str, null)
        }

        // 字符串转Calendar 自定义格式 format
        fun str2Calendar(str: String, format: String?) : Calendar? {
            // Parsing is left to str2Date, so a null format falls back to its default pattern and
            // a parse failure gives null here too.
            val date = str2Date(str, format)
            if (date != null) {
                // Calendar.getInstance gives a calendar with the device's default week rules, not
                // the Monday-first calendar from calendar().
                val calendar = Calendar.getInstance()
                calendar.time = date
                return calendar
            }
            return null
        }

        // 日期转字符串
        fun date2Str(c: Calendar): String? {
            return date2Str(c, null)
        }
        // 日期转字符串---自定义时间 Calendar
        fun date2Str(c: Calendar?, format: String?) : String? {
            // Unwraps the Calendar into its Date so all string formatting goes through one place
            // and shares the same default pattern.
            return if (c == null) null else date2Str(c.time, format)
        }

        // 日期转字符串--- 默认 yyyy-MM-dd HH:mm:ss
        @JvmOverloads
        fun date2Str(d: Date?, format: String? = null) : String? {
            if (d == null) return null
            var format = format
            // 默认的日期格式
            if (format == null || format.isEmpty()) format = "yyyy-MM-dd HH:mm:ss"

            // 日期转字符串
            return SimpleDateFormat(format, Locale.CHINESE).format(d)
        }

        // 获取当前日期long
        fun getCurLongDate(): Long {
            // With the yyyyMMdd pattern the digits read as one number in which later days are
            // always larger, so the result can be compared or sorted as a long.
            val curDateStr = getCurDateStr("yyyyMMdd")  // 获得格式化的日期字符串
            // The empty check returns 0 rather than letting toLong throw on an empty string.
            return if (TextUtils.isEmpty(curDateStr)) 0 else curDateStr!!.toLong()
        }
        // 获取当前日期和时间，不补零 yyyy-M-d-H:m:s
        fun getCurDateStr(): String {
            val c = Calendar.getInstance()
            c.time = Date()
            // Fields are joined without zero padding, so single-digit months, days, hours, minutes
            // and seconds take one character and the string length varies.
            return c.get(Calendar.YEAR).toString() + "-" +
                    (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DATE) + "-" +
                    c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) +
                    ":" + c.get(Calendar.SECOND)
        }


        fun getTime(date: Date,rule: String):String{
            val format = SimpleDateFormat(rule, Locale.CHINESE)
            return format.format(date)
        }
        /**
         * Formats the current moment with the caller's pattern through date2Str, which falls back
         * to the default pattern for a null or empty one.
         */
        fun getCurDateStr(format: String): String? {
            val c = Calendar.getInstance()
            return date2Str(c, format)
        }

        fun getMillon(time: Long): String {
            val format = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINESE)
            // DateFormat.format(Object) accepts a Number and reads it as epoch milliseconds, so
            // time must be in milliseconds, not seconds.
            return format.format(time)
        }
        fun getDay(time: Long,rule: String): String {
            val format = SimpleDateFormat(rule, Locale.CHINESE)
            return format.format(time)
        }

        /**
         * Same as getMillon, but SSS adds three-digit milliseconds, so two calls within the same
         * second still give different strings.
         */
        fun getSMilton(time: Long): String {
            val format = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.CHINESE)
            return format.format(time)
        }
        fun stringToDate(dateStr: String, formatStr: String): Date? {
            val sdf = SimpleDateFormat(formatStr, Locale.CHINESE)

            // Unlike parseDate and parseDatetime, a parse failure here is printed and returns null
            // instead of throwing.
            try {
                return sdf.parse(dateStr)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return null
        }
        // 传入的timeStamp必须是XXX秒之前  获取xx这么久
        fun intervalTime(timestamp: Long): String {
            // Units are counted in seconds, so timestamp must be epoch seconds, compared against
            // the current time divided by 1000.
            val SECOND: Long = 1 //1秒为1
            val MINUTE = 60 * SECOND
            val HOUR = 60 * MINUTE
            val DAY = 24 * HOUR

            val currentTime = System.currentTimeMillis() / 1000
            val disTime = currentTime - timestamp
            // 一天的算法
            // 如果  > 一天
            return if (disTime > DAY) {
                (disTime / DAY).toString() + "\u5929\u524d"
            } else if (disTime > HOUR) {
                (disTime / HOUR).toString() + "\u5c0f\u65f6\u524d"
            } else if (disTime > MINUTE) {
                (disTime / MINUTE).toString() + "\u5206\u949f\u524d"
            } else {
                "\u521a\u521a"
            }

        }
        fun getStandardTime(timestamp: Long?, rule: String): String {
            val sdf = SimpleDateFormat(rule, Locale.CHINESE)
            // The timestamp is in seconds and is scaled to milliseconds for Date; a null timestamp
            // makes the assertion throw NullPointerException.
            val milliSecond = timestamp!! * 1000
            val date = Date(milliSecond)
            return sdf.format(date)
        }
        /*------------------------------------------------年月周日 End------------------------------------------------*/

        /** 当前时间所使用 */
        private val datetimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE)
        /**
         * Shared, locale-fixed instances are reused by several functions below; callers needing
         * another pattern use the overloads that build or clone their own formatter.
         */
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE)
        private val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.CHINESE)
        /**
         * 当前时间,"yyyy-MM-dd HH:mm:ss"
         */
        fun currentDatetime(): String {
            // Formats through the shared yyyy-MM-dd HH:mm:ss instance declared above.
            return datetimeFormat.format(now())
        }
        /**
         * 格式化日期,"yyyy-MM-dd HH:mm:ss"
         */
        fun formatDatetime(date: Date): String {
            return datetimeFormat.format(date)
        }
        /**
         * 当前时间,"HH:mm:ss"
         */
        fun currentTime(): String {
            return timeFormat.format(now())
        }

        /**
         * 格式化时间,"HH:mm:ss"
         */
        fun formatTime(date: Date): String {
            return timeFormat.format(date)
        }
        /**
         * 现在时间
         */
        fun now(): Date {
            // Each call builds a new Date, so two calls can differ by the time elapsed between
            // them.
            return Date()
        }

        /**
         * 日历实例，周一为一周的第一天
         */
        fun calendar(): Calendar {
            // The first day of the week is changed to Monday for week arithmetic, but DAY_OF_WEEK
            // values keep Calendar's fixed numbering where SUNDAY is 1 and SATURDAY is 7.
            val calendar = GregorianCalendar.getInstance(Locale.CHINESE)
            calendar.firstDayOfWeek = Calendar.MONDAY
            return calendar
        }

        /**
         * 当前时间毫秒
         */
        fun millis(): Long {
            return System.currentTimeMillis()
        }

        /**
         * 返回当前月
         */
        fun month(): Int {
            // Adds one to the zero-based month, returning 1 to 12 for the current moment.
            return calendar().get(Calendar.MONTH) + 1
        }

        /**
         * 返回当前是本月的第几天
         */
        fun dayOfMonth(): Int {
            return calendar().get(Calendar.DAY_OF_MONTH)
        }

        /**
         * 返回当前是本周的第几天
         *
         * @return
         */
        fun dayOfWeek(): Int {
            // Returns the Calendar constant for today, not the position counted from Monday: a
            // Monday gives 2 and a Sunday gives 1, even with the Monday-first week.
            return calendar().get(Calendar.DAY_OF_WEEK)
        }

        /**
         * 返回当前是本年的第几天
         */
        fun dayOfYear(): Int {
            return calendar().get(Calendar.DAY_OF_YEAR)
        }

        /**
         * 在xx之前
         *
         * @param src
         * @param dst
         */
        fun isBefore(src: Date, dst: Date): Boolean {
            return src.before(dst)
        }
        /**
         * 在xx之后
         *
         * @param src
         * @param dst
         * @return
         */
        fun isAfter(src: Date, dst: Date): Boolean {
            return src.after(dst)
        }

        /**
         * 日期等于
         */

        fun isEqual(date1: Date, date2: Date): Boolean {
            return date1.compareTo(date2) == 0
        }
        /*****
         * 判断日期在之间
         */
        fun between(beginDate: Date, endDate: Date, src: Date): Boolean {
            // Both ends are exclusive: a src equal to beginDate or endDate returns false.
            return beginDate.before(src) && endDate.after(src)
        }

        /**
         * 获取当月最后一天
         */
        fun lastDayOfMonth(): Date {
            // Clears the time to midnight on day 1 first, so that the month step below lands
            // exactly on the start of the next month.
            val cale = calendar()
            // 当月
            cale.set(Calendar.DAY_OF_MONTH, 1)
            // 小时
            cale.set(Calendar.HOUR_OF_DAY, 0)
            // 分
            cale.set(Calendar.MINUTE, 0)
            // 秒
            cale.set(Calendar.SECOND, 0)
            // 毫秒
            cale.set(Calendar.MILLISECOND, 0)

            // 因为每个月的天数不是固定的，所以采取直接过滤到下个月第一天再向前推一天的方法来求最后一天
            cale.set(Calendar.MONTH, cale.get(Calendar.MONTH) + 1)
            // The calendar is lenient by default, so month 12 rolls over into January of the next
            // year, and millisecond -1 resolves to one millisecond before the next month begins.
            // The result is 23:59:59.999 on the last day of the current month.
            cale.set(Calendar.MILLISECOND, -1)

            return cale.time
        }
        /**
         * 获取当月第一天
         */
        fun firstDayOfMonth(): Date {
            val cale = calendar()
            // Zeroes every time field below the day, so the result is midnight at the very start
            // of the month in the default time zone.
            cale.set(Calendar.DAY_OF_MONTH, 1)
            cale.set(Calendar.HOUR_OF_DAY, 0)
            cale.set(Calendar.MINUTE, 0)
            cale.set(Calendar.SECOND, 0)
            cale.set(Calendar.MILLISECOND, 0)

            return cale.time
        }

        /**
         * 一周的日期
         */
        private fun weekDay(week: Int): Date {
            val cale = calendar()
            // Moves to the given weekday within the current Monday-first week, keeping the current
            // time of day; for example sunday() gives the Sunday that ends this week, not the one
            // before.
            cale.set(Calendar.DAY_OF_WEEK, week)
            return cale.time
        }

        /**
         * 周五日期
         */
        fun friday(): Date {
            return weekDay(Calendar.FRIDAY)
        }

        /**
         * 周六日期
         */
        fun saturday(): Date {
             return weekDay(Calendar.SATURDAY)
        }

        /**
         * 周日日期
         */
        fun sunday(): Date {
            return weekDay(Calendar.SUNDAY)
        }

        /** 时间解析 */
        /**
         * 字符串转时间
         * @param datetime
         */
        fun parseDatetime(datetime: String): Date {
            // Uses the shared full date-time formatter and throws ParseException on a mismatch
            // rather than returning null.
            return datetimeFormat.parse(datetime)
        }
        /**
         * 字符串转日期
         * @param date
         */
        fun parseDate(date: String): Date {
            // Reads only yyyy-MM-dd, so the result is midnight of that day in the default time
            // zone.
            return dateFormat.parse(date)
        }

        /**
         * 字符串转时间
         * @param time
         */
        fun parseTime(time: String): Date {
            // With only HH:mm:ss given, the fields not in the pattern take SimpleDateFormat's
            // defaults, so the date part is that of the epoch.
            return timeFormat.parse(time)
        }
        /**
         * 字符串转时间
         * @param time
         */
        fun parseTime(time: String, rule: String): Date {
            val format = SimpleDateFormat(rule,Locale.CHINESE)

            return format.parse(time)
        }

        /**
         * 字符串转时间，自定义格式
         * @param datetime
         * @param pattern
         * @return
         */
        fun parseDatetime(datetime: String,
                          pattern: String): Date {
            // Clones the shared formatter before applyPattern so that the shared instance keeps
            // its default pattern for every other caller.
            val format = datetimeFormat.clone() as SimpleDateFormat
            format.applyPattern(pattern)
            return format.parse(datetime)
        }


        /** 时间操作 */

        /**
         * XX秒
         * @param second 多少秒
         */
        fun parseSecond(second: Int): String {
            // The largest whole unit is returned with its suffix, truncated: 125 seconds gives 2
            // minutes, 7200 gives 2 hours, 90000 gives 1 day; values below 60 return the seconds.
            return if (second >= 86400) {
                (second / 86400).toString() + "\u5929"
            } else if (second >= 3600) {
                (second / 3600).toString() + "\u65f6"
            } else if (second >= 60) {
                (second / 60).toString() + "\u5206"
            } else {
                second.toString() + "\u79d2"
            }
        }

        fun getDiffByTime(second: Int): String {
            // The largest whole unit (day, hour, minute), a newline and its suffix; anything below
            // 60, including zero and negative input, returns the same fixed one-minute string.
            return if (second >= 86400) {
                (second / 86400).toString() + "\n" + "\u5929"
            } else if (second >= 3600) {
                (second / 3600).toString() + "\n" + "\u5c0f\u65f6"
            } else if (second >= 60) {
                (second / 60 ).toString() + "\n" + "\u5206\u949f"
            } else {
                "1\n\u5206\u949f"
            }
        }
        fun compareDate(begin : String,end : String,rule: String) : Int{
            val format = SimpleDateFormat(rule,Locale.CHINESE)
            // Stays 0 when both parse to the same instant and also when either string fails to
            // parse, so 0 does not prove equality.
            var re = 0
            try{
                val beginDate = format.parse(begin)
                val endDate = format.parse(end)
                // Returns 1 when begin is earlier than end and -1 when it is later, the reverse of
                // the sign a Comparator would give.
                if (beginDate.time < endDate.time){
                    re  = 1
                }else if (beginDate.time > endDate.time){
                    re  = -1
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
            return re
        }


       // 距给定时间还剩的天、小时、分、秒
       fun getTimes(data : String) : LongArray{
           // Pre-filled with four zeros, which is what a parse failure returns.
           var ls = LongArray(4)
           val myFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINESE)
           var nd = 1000 * 24 * 60 * 60
           var nh = 1000 * 60 * 60
           var nm = 1000 * 60
           var ns = 1000

            try{
               val begin = myFormatter.parse(data)
               val end = Date(System.currentTimeMillis())
               // Positive when the given time is still in the future; a past time gives a negative
               // diff, and since Long remainder keeps the dividend's sign, every component is then
               // zero or negative.
               val diff = begin.time - end.time
               var day = diff / nd
               var hour = diff % nd / nh
               var min = diff % nd % nh / nm
               // Each unit is split off the remainder of the larger one: a diff of 90061000 ms
               // gives day 1 (86400000), then 3661000 left gives hour 1, then 61000 gives min 1,
               // then 1000 gives sec 1.
               var sec = diff % nd % nh % nm / ns

               val ret = day.toString() + "\u5929" + hour + "\u5c0f\u65f6" + min + "\u5206" + sec
               // The combined text is only printed to standard output; the caller receives just
               // the numbers.
               println(ret)
               // Fills the array in order day, hour, minute, second.
               ls.set(0,day)
               ls.set(1,hour)
               ls.set(2,min)
               ls.set(3,sec)
           }catch (e:Exception){
               return ls
           }
            return ls
       }
    }


    /**
     * Each overload treats null and an empty value as true; which one runs is chosen at compile
     * time from the declared type, so a list held in an Any? variable reaches the last overload
     * and only gets a null check.
     */
    object XEmpty {

        fun check(list: List<*>?): Boolean {
            return list == null || list.isEmpty()
        }

        fun check(array: Array<*>?): Boolean {
            return array == null || array.size == 0
        }

        fun check(str: String?): Boolean {
            // Only null or the exact empty string count, so a string of spaces is not empty here.
            return str == null || "" == str
        }

        fun check(map: Map<*, *>?): Boolean {
            return map == null || map.isEmpty()
        }

        fun check(set: Set<*>?): Boolean {
            return set == null || set.isEmpty()
        }

        fun check(obj: Any?): Boolean {
            // The fallback for other types tests only for null and never looks at contents.
            return obj == null
        }
    }

    /**
     * 虚拟键盘工具集
     */
    object XKeyboard {
        private val TAG = "XKeyboard"
        /**
         * Delay in milliseconds used when showKeyboard is asked to wait, for example until a newly
         * shown view can take input.
         */
        private val SHOW_KEYBOARD_DELAY_TIME = 200


        /**
         * 显示键盘/显示光标
         *
         * @param editText
         * @param delay 是否延时显示.true:延时显示;false:非延时显示;
         */
        fun showKeyboard(editText: EditText?, delay: Boolean) {
            if (editText == null) {
                return
            }

            // 显示键盘时必须获取焦点
            if (!editText.requestFocus()) {
                Log.w(TAG, "showSoftInput() can not get focus")
                return
            }

            if (delay) {
                editText
                    .postDelayed(object : Runnable {
                        override fun run() {
                            val imm = editText.context.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                            // SHOW_IMPLICIT marks the request as not user-initiated, so the system
                            // may decline it, for example when a hardware keyboard is in use.
                            imm?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
                        }
                    }, SHOW_KEYBOARD_DELAY_TIME.toLong())
            } else {
                val context = editText.context
                // The application context is used for the system service so that no Activity is
                // held by the lookup.
                val imm = context.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
            }
        }


        /**
         * 隐藏键盘
         *
         * @param view 输入控件所在的父容器控件
         */
        fun hideKeyboard(view: View): Boolean {
            val reference = WeakReference(view)
            // The view parameter is non-null, so this check does not return false for a real view;
            // the manager lookup decides the result.
            if (reference.get() == null) {
                return false
            }
            val context = reference.get()?.context
            val imm = context?.applicationContext?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            // Gives false when no InputMethodManager is found; otherwise it returns what
            // hideSoftInputFromWindow reports. HIDE_NOT_ALWAYS leaves a keyboard shown with
            // SHOW_FORCED on screen.
            return imm != null && imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }
}
