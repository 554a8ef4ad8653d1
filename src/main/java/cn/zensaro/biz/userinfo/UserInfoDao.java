/*
 * Maps rows of the user table (named by STRINGS[0]) to ImUser objects and writes ImUser fields
 * back as ContentValues, mostly through DbExecutor. Reads turn a Cursor into an int, a string, an
 * ID, a key pair, one user or a list, and every read helper closes the cursor itself. Saves first
 * count rows matching username plus app key, then update or insert. After each successful write,
 * applyUserValues passes the written values to ConversationManager, ConversationHelper and
 * UserCacheSync. Most public entry points first check a CallbackUtil flag and return a neutral
 * result (0, null or false) when it fails.
 */
package cn.zensaro.biz.userinfo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.zensaro.biz.ConversationHelper;
import cn.zensaro.biz.manager.ConversationManager;
import cn.zensaro.biz.manager.UserManager;
import cn.zensaro.biz.model.ImUser;
import cn.zensaro.biz.utils.CallbackUtil;
import cn.zensaro.biz.utils.UserCacheSync;
import cn.zensaro.biz.utils.WhereClauseBuilder;
import cn.zensaro.common.log.Logger;
import cn.zensaro.common.task.AsyncTask;
import cn.zensaro.common.task.TaskContinuation;
import cn.zensaro.core.config.AppKeyProvider;
import cn.zensaro.storage.db.TransactionContext;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.exceptions.JMessageException;
import cn.jpush.im.android.api.model.UserInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class UserInfoDao {

    /**
     * Column names, conditions, SQL prefixes and log texts, decoded once when the class loads.
     * There are 43 entries (indices 0 to 42), all referenced by index in the code below, so
     * reordering them changes every query.
     */
    static final String[] STRINGS = decodeAll(new String[]{
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", ""
    }, new int[]{117, 87, 36, 86, 88});

    /**
     * 对编码后的字符串逐字符按密钥异或解码
     */
    private static String[] decodeAll(String[] encoded, int[] key) {
        String[] decoded = new String[encoded.length];
        // Each entry is decoded on its own, and the key position restarts at 0 for every string.
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            do {
                // The key repeats through the modulo: with a 5-entry key, character 7 uses key[2]
                // and character 10 uses key[0].
                chars[position] = (char) (chars[position] ^ key[position % key.length]);
                position++;
            } while (position < chars.length);
            // Interning lets equal decoded names share one String instance.
            decoded[index] = new String(chars).intern();
        }
        return decoded;
    }


    // ========== 查询操作 ==========

    /**
     * 根据用户查询，并对查询结果进行处理
     */
    private static int queryIntWhere(String where, String[] whereArgs, String column) {
        // The condition is built by appending STRINGS[1] to the caller's where text. Callers pass
        // a bare column name as where and the value in whereArgs. Only the first row is read, and
        // 0 comes back when nothing matches.
        Cursor cursor = DbExecutor.query(
                STRINGS[0], new String[]{}, where + STRINGS[1], whereArgs, null, null);
        return queryIntColumn(cursor, column);
    }

    /**
     * String counterpart of queryIntWhere with the same condition building. It yields an empty
     * string rather than null when no row matches.
     */
    private static String queryStringWhere(String where, String[] whereArgs, String column) {
        Cursor cursor = DbExecutor.query(
                STRINGS[0], new String[]{}, where + STRINGS[1], whereArgs, null, null);
        return queryStringColumn(cursor, column);
    }

    /**
     * Reads the first row only; further rows are ignored. Every branch closes the cursor,
     * including a null-safe close of an empty one, so callers must not reuse it.
     */
    private static int queryIntColumn(Cursor cursor, String column) {
        int value = 0;
        if (cursor != null && cursor.getCount() > 0) {
            try {
                if (cursor.moveToNext()) {
                    value = cursor.getInt(cursor.getColumnIndex(column));
                }
            } finally {
                cursor.close();
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }


    /**
     * Same flow as queryIntColumn, but the default is an empty string. A stored SQL NULL still
     * comes back as null from getString.
     */
    private static String queryStringColumn(Cursor cursor, String column) {
        String value = "";
        if (cursor != null && cursor.getCount() > 0) {
            try {
                if (cursor.moveToNext()) {
                    value = cursor.getString(cursor.getColumnIndex(column));
                }
            } finally {
                cursor.close();
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * 根据计数列的值，判断记录是否存在
     */
    private static boolean hasPositiveCount(Cursor cursor) {
        // A null or empty cursor counts as no record. An empty cursor is still closed here.
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) cursor.close();
            return false;
        }

        int count = 0;
        try {
            // Walks all rows and keeps only the last count value. For a single-row aggregate
            // result this is simply that row's count.
            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex(STRINGS[29]));
            }
        } finally {
            cursor.close();
        }

        return count > 0;
    }

    /**
     * Maps the cursor's current row without moving or closing it; the caller owns its position and
     * lifetime. Every column read here must be in the projection, or getColumnIndex fails for that
     * column.
     */
    private static ImUser readUserInfo(Cursor cursor) {
        if (cursor == null) return null;
        ImUser userInfo = new ImUser();

        userInfo.setUserID(
                cursor.getLong(cursor.getColumnIndex(STRINGS[2])));
        userInfo.setUserName(
                cursor.getString(cursor.getColumnIndex(STRINGS[3])));
        userInfo.setNickname(
                cursor.getString(cursor.getColumnIndex(STRINGS[21])));
        userInfo.setNotename(cursor.getString(cursor.getColumnIndex(STRINGS[23])));
        userInfo.setNoteText(cursor.getString(cursor.getColumnIndex(STRINGS[25])));
        userInfo.setSignature(cursor.getString(cursor.getColumnIndex(STRINGS[10])));
        userInfo.setBirthday(
                cursor.getString(cursor.getColumnIndex(STRINGS[17])));
        userInfo.setRegion(
                cursor.getString(cursor.getColumnIndex(STRINGS[13])));
        userInfo.setAddress(
                cursor.getString(cursor.getColumnIndex(STRINGS[15])));

        userInfo.setStar(
                cursor.getInt(cursor.getColumnIndex(STRINGS[20])));
        userInfo.setBlacklist(
                cursor.getInt(cursor.getColumnIndex(STRINGS[12])));
        userInfo.setNoDisturb(
                cursor.getInt(
                        cursor.getColumnIndex(STRINGS[27])));

        String gender = cursor.getString(cursor.getColumnIndex(STRINGS[16]));
        // The friend flag is true only for a stored 1, matching the 1/0 that buildValues writes.
        userInfo.setFriend(
                cursor.getInt(cursor.getColumnIndex(STRINGS[11])) == 1);
        userInfo.setMarkName(cursor.getString(cursor.getColumnIndex(STRINGS[14])));
        // Raw gender is stored first so that resolveGender can derive the enum value from it.
        userInfo.setRawGender(gender);
        resolveGender(userInfo);

        userInfo.setAvatar(
                cursor.getString(cursor.getColumnIndex(STRINGS[24])));
        userInfo.setmTime(cursor.getInt(cursor.getColumnIndex(STRINGS[19])));
        String appKeyStr = cursor.getString(cursor.getColumnIndex(STRINGS[22]));

        // A row without an app key gets the current one from AppKeyProvider in memory. When the
        // CallbackUtil check passes and the username is known, an update is also started to store
        // that key on the row.
        if (TextUtils.isEmpty(appKeyStr)) {
            appKeyStr = AppKeyProvider.getAppKey();
            userInfo.setAppKey(appKeyStr);

            String username = userInfo.getUserName();

            if (CallbackUtil.isEnabled(STRINGS[18])) {
                if (username != null) {
                    ContentValues values = new ContentValues();
                    values.put(STRINGS[22], AppKeyProvider.getAppKey());

                    String where = WhereClauseBuilder.build(new String[]{STRINGS[3]});
                    String[] whereArgs = {username};
                    // The update is started but not awaited, so the returned user may exist before
                    // the row carries its app key. It matches only by username, so every row with
                    // that username gets the key.
                    DbExecutor.updateAsync(STRINGS[0], values, where, whereArgs);
                    return userInfo;
                }
                // Reached only when the check passes but the username is null; nothing is written
                // back.
                Logger.e(STRINGS[5], STRINGS[26]);
            }
            AsyncTask.forResult(false);
        } else {
            userInfo.setAppKey(appKeyStr);
        }

        return userInfo;
    }

    /**
     * 读取用户列表
     */
    private static List<UserInfo> readUserList(Cursor cursor) {
        // Always returns a list, empty for a null or empty cursor, so callers need no null check
        // here.
        List<UserInfo> userInfos = new ArrayList<UserInfo>();
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) cursor.close();
            return userInfos;
        }

        try {
            while (cursor.moveToNext()) {
                // Each row becomes one user, so duplicate rows produce duplicate entries.
                userInfos.add(readUserInfo(cursor));
            }
        } finally {
            cursor.close();
        }
        return userInfos;
    }

    /**
     * 读取用户信息，有多条记录时返回最后一条。
     */
    private static ImUser readLastUserInfo(Cursor cursor) {
        // Looping to the end leaves the last matching row in userinfo. With two rows for one ID,
        // the second wins.
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) cursor.close();
            return null;
        }

        ImUser userinfo = null;
        try {
            while (cursor.moveToNext()) {
                userinfo = readUserInfo(cursor);
            }
        } finally {
            cursor.close();
        }
        return userinfo;
    }

    private static long readUserId(Cursor cursor) {
        // 0 doubles as the not-found value for both a missing row and a missing cursor.
        long uid = 0;
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) cursor.close();
            return uid;
        }

        try {
            if (cursor.moveToNext()) {
                uid = cursor.getLong(cursor.getColumnIndex(STRINGS[2]));
            }
        } finally {
            cursor.close();
        }

        return uid;
    }

    private static String[] readUserKeys(Cursor cursor) {
        // Index 0 holds the username and index 1 the app key. Both stay null when no row matches,
        // so the array is never null.
        String[] result = new String[2];
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) cursor.close();
            return result;
        }

        try {
            if (cursor.moveToNext()) {
                result[0] = cursor.getString(cursor.getColumnIndex(STRINGS[3]));
                result[1] = cursor.getString(cursor.getColumnIndex(STRINGS[22]));
            }
        } finally {
            cursor.close();
        }

        return result;
    }

    // ========== 逻辑实现 ==========

    /**
     * 获取 UID 方法
     */
    public static long queryUserId(SQLiteDatabase db, String username) {
        // Unlike most reads here, this one goes straight through the given SQLiteDatabase instead
        // of DbExecutor. It returns 0 when the check fails or no row matches.
        if (!CallbackUtil.isEnabled(STRINGS[4])) return 0;

        String[] columns = {STRINGS[2]};
        String selection = WhereClauseBuilder.build(new String[]{STRINGS[3]});
        String[] selectionArgs = {username};

        long userId = 0;

        // The projection holds only the ID column, and only the first matching row is used.
        Cursor cursor = db.query(STRINGS[0], columns, selection, selectionArgs,
                null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            try {
                if (cursor.moveToNext()) {
                    userId = cursor.getLong(cursor.getColumnIndex(STRINGS[2]));
                }
            } finally {
                cursor.close();
            }
        } else {
            if (cursor != null) cursor.close();
        }
        return userId;
    }

    public static long queryUserIdByKey(String username, String appKey) {
        // Matches on both username and app key, so the same username under another app key yields
        // 0.
        if (!CallbackUtil.isEnabled(STRINGS[35])) {
            return 0;
        }

        String selection = WhereClauseBuilder.build(new String[]{STRINGS[3], STRINGS[22]});
        String[] selectionArgs = {username, appKey};

        Cursor cursor = DbExecutor.query(
                STRINGS[0], new String[]{}, selection, selectionArgs, null, null);

        return readUserId(cursor);
    }

    /**
     * 获取指定好友备注名称
     */
    public static String getNoteName(long userId) {
        // The user ID is bound as its decimal string. Unknown IDs yield an empty string.
        String[] whereArgs = {String.valueOf(userId)};

        return queryStringWhere(STRINGS[2], whereArgs, STRINGS[23]);
    }


    public static String getNoteText(long userId) {
        String[] whereArgs = {String.valueOf(userId)};

        // Same lookup as getNoteName, reading the STRINGS[25] column instead.
        return queryStringWhere(STRINGS[2], whereArgs, STRINGS[25]);
    }


    /**
     * 获取指定用户的黑名单
     */
    public static int getBlacklist(long userId) {
        // Raw int column value; 0 means either a stored 0 or no such user.
        String[] whereArgs = {String.valueOf(userId)};

        return queryIntWhere(STRINGS[2], whereArgs, STRINGS[12]);
    }

    /**
     * 获取指定用户的从不提醒
     */
    public static int getNoDisturb(long userId) {
        // Same lookup as getBlacklist on the STRINGS[27] column; the missing-row result is also 0.
        String[] whereArgs = {String.valueOf(userId)};

        return queryIntWhere(STRINGS[2], whereArgs, STRINGS[27]);
    }


    /**
     * 获取指定用戶是否為好友關係
     */
    public static int getFriendFlag(long userId) {
        // Returns the stored flag as an int; readUserInfo treats only 1 as a friend.
        String[] whereArgs = {String.valueOf(userId)};

        return queryIntWhere(STRINGS[2], whereArgs, STRINGS[11]);
    }

    /**
     * 根据用户ID更改用户资料
     */
    public static AsyncTask<Boolean> updateAsync(final ContentValues values, final long userId) {
        // The row is matched by user ID alone, unlike saveAsync, which matches by username plus
        // app key.
        if (!CallbackUtil.isEnabled(STRINGS[28])) {
            return AsyncTask.forResult(false);
        }

        String where = WhereClauseBuilder.build(new String[]{STRINGS[2]});
        String[] whereArgs = {String.valueOf(userId)};
        return DbExecutor.updateAsync(STRINGS[0], values, where, whereArgs)
                .continueWith(new TaskContinuation<Boolean, Boolean>() {
                    @Override
                    public Boolean then(AsyncTask<Boolean> task) throws Exception {
                        boolean result = task.getResult();
                        if (result) {
                            // Only the copy cached by UserManager is updated in memory. When no
                            // user is cached, applyUserValues returns at once, so conversations
                            // and the cache sync are not told about the change.
                            ImUser user = UserManager.getInstance().getCachedUser(userId);
                            applyUserValues(user, values);
                        }
                        return result;
                    }
                });
    }

    public static AsyncTask<Boolean> updateUsersAsync(final Collection<Long> userIds,
                                                      final ContentValues values) {
        // A null or empty ID collection returns false without touching the database.
        if (!CallbackUtil.isEnabled(STRINGS[28]) || userIds == null || userIds.isEmpty()) {
            return AsyncTask.forResult(false);
        }

        String where = WhereClauseBuilder.buildIn(STRINGS[2], userIds);
        // No whereArgs are bound, so the IN clause from buildIn carries the IDs itself.
        return DbExecutor.updateAsync(STRINGS[0], values, where, null)
                .continueWith(new TaskContinuation<Boolean, Boolean>() {
                    @Override
                    public Boolean then(AsyncTask<Boolean> task) throws Exception {
                        if (task.getResult()) {
                            // On success, every ID in the collection gets the values applied, even
                            // one whose row did not exist.
                            for (Long uid : userIds) {
                                ImUser user = UserManager.getInstance().getCachedUser(uid);
                                applyUserValues(user, values);
                            }
                        }
                        return task.getResult();
                    }
                });
    }

    /**
     * 插入或修改用户信息
     */
    public static AsyncTask<Boolean> saveAsync(final ImUser userInfo) {
        // A null user is logged and reported as false instead of throwing.
        if (userInfo == null) {
            Logger.w(STRINGS[5], STRINGS[41]);
            return AsyncTask.forResult(false);
        }

        // Gender is resolved before the write so that the ImUser passed to applyUserValues carries
        // a consistent enum value.
        resolveGender(userInfo);

        final String username = userInfo.getUserName();
        final String appkey = userInfo.getAppKey();
        AsyncTask<Boolean> checkTask;
        // When the check fails, checkTask is already false, so the chain below inserts instead of
        // updating.
        if (!CallbackUtil.isEnabled(STRINGS[39])) {
            checkTask = AsyncTask.forResult(false);
        } else {
            String sql = STRINGS[38] + WhereClauseBuilder.build(new String[]{STRINGS[3], STRINGS[22]});
            // The count query uses the same username and app key pair as the update below, so both
            // look at the same row.
            checkTask = DbExecutor.rawQueryAsync(sql, new String[]{username, appkey})
                    .continueWith(new TaskContinuation<Cursor, Boolean>() {
                        @Override
                        public Boolean then(AsyncTask<Cursor> task) throws Exception {
                            return hasPositiveCount(task.getResult());
                        }
                    });
        }
        return checkTask.continueWithTask(new TaskContinuation<Boolean, AsyncTask<Boolean>>() {
            @Override
            public AsyncTask<Boolean> then(AsyncTask<Boolean> task) throws Exception {
                boolean hasUser = task.getResult();
                if (!hasUser) {
                    // A new row always gets every optional column: blacklist, no-disturb, friend,
                    // note name and note text.
                    final ContentValues insertValues = buildValues(userInfo, true, true, true);
                    return DbExecutor.insertAsync(STRINGS[0], insertValues)
                            .continueWithTask(new TaskContinuation<Long, AsyncTask<Boolean>>() {
                                @Override
                                public AsyncTask<Boolean> then(AsyncTask<Long> task) throws Exception {
                                    long result = task.getResult();
                                    // A row ID above 0 counts as success; only then do the values
                                    // reach the in-memory user and the listeners.
                                    if (result > 0) {
                                        applyUserValues(userInfo, insertValues);
                                    }
                                    return AsyncTask.forResult(result > 0);
                                }
                            });
                }
                if (!CallbackUtil.isEnabled(STRINGS[28]) || userInfo == null) {
                    return AsyncTask.forResult(false);
                }
                // Existing rows are also overwritten with all optional columns here. saveUserInfo
                // is the path that can leave some of them untouched.
                final ContentValues values = buildValues(userInfo, true, true, true);
                String where = WhereClauseBuilder.build(new String[]{STRINGS[3], STRINGS[22]});
                String[] whereArgs = {username, appkey};
                return DbExecutor.updateAsync(STRINGS[0], values, where, whereArgs)
                        .continueWith(new TaskContinuation<Boolean, Boolean>() {
                            @Override
                            public Boolean then(AsyncTask<Boolean> task) throws Exception {
                                boolean result = task.getResult();
                                if (result) {
                                    // The caller's own ImUser is passed on here, not the
                                    // UserManager cached copy that updateAsync uses.
                                    applyUserValues(userInfo, values);
                                }
                                return result;
                            }
                        });
            }
        });
    }

    /**
     * Core profile columns are always written. Each flag adds one group, so buildValues(u, false,
     * true, false) writes the core plus no-disturb only, and an update with it leaves the stored
     * blacklist, friend, note name and note text unchanged.
     */
    static ContentValues buildValues(ImUser userInfo, boolean updateBlackList, boolean updateNoDisturb, boolean updateFriend) {
        ContentValues values = new ContentValues();

        values.put(STRINGS[2], userInfo.getUserID());
        values.put(STRINGS[3], userInfo.getUserName());
        values.put(STRINGS[21], userInfo.getNickname());


        values.put(STRINGS[10], userInfo.getSignature());
        values.put(STRINGS[16], userInfo.getRawGender());
        values.put(STRINGS[17], userInfo.getBirthday());
        values.put(STRINGS[13], userInfo.getRegion());
        values.put(STRINGS[24], userInfo.getAvatar());
        values.put(STRINGS[22], userInfo.getAppKey());
        values.put(STRINGS[20], userInfo.getStar());
        values.put(STRINGS[15], userInfo.getAddress());

        values.put(STRINGS[19], userInfo.getmTime());
        values.put(STRINGS[14], userInfo.getMarkName());

        if (updateBlackList) {
            values.put(STRINGS[12], userInfo.getBlacklist());
        }

        if (updateNoDisturb) {
            values.put(STRINGS[27], userInfo.getNoDisturb());
        }
        if (updateFriend) {
            // The friend flag is stored as 1 or 0; note name and note text go in the same group.
            values.put(STRINGS[11], userInfo.isFriend() ? 1 : 0);
            values.put(STRINGS[23], userInfo.getNotename());
            values.put(STRINGS[25], userInfo.getNoteText());
        }
        return values;
    }

    /**
     * The raw gender must be non-null, since equals is called on it. The three literals are
     * checked in order and the first match wins. Text matching none of them leaves the current
     * gender value unchanged.
     */
    private static void resolveGender(ImUser userInfo) {
        String value = userInfo.getRawGender();
        if (value.equals("")) {
            userInfo.setGender(UserInfo.Gender.unknown);
        } else if (value.equals("")) {
            userInfo.setGender(UserInfo.Gender.male);
        } else if (value.equals("")) {
            userInfo.setGender(UserInfo.Gender.female);
        }
    }

    /**
     * 按条件获取用户信息列表
     */
    public static List<UserInfo> getAllUsers() {
        // Returns null when the check fails but an empty list when no rows match, so callers must
        // handle both.
        if (!CallbackUtil.isEnabled(STRINGS[36])) return null;

        // Null columns request every column, which readUserInfo needs. The fixed condition
        // STRINGS[37] takes no arguments.
        Cursor cursor = DbExecutor.query(STRINGS[0], null, STRINGS[37], null, null, null);

        return readUserList(cursor);
    }

    /**
     * 获取指定用户ID的用户全部信息
     */
    public static ImUser getUserInfo(long uid) {
        String where = WhereClauseBuilder.build(new String[]{STRINGS[2]});
        String[] whereArgs = {String.valueOf(uid)};
        // The where text is built before this check and is unused when it fails.
        if (!CallbackUtil.isEnabled(STRINGS[39])) return null;
        Cursor cursor = DbExecutor.query(STRINGS[0], null, where, whereArgs, null, null);
        // If several rows share the ID, the last one read is returned.
        return readLastUserInfo(cursor);
    }


    /**
     * 通过用户ID获取用户名和 AppKey
     */
    public static String[] getUserKeys(long userId) {
        // Null here means the check failed; a missing user gives a two-element array of nulls
        // instead.
        if (!CallbackUtil.isEnabled(STRINGS[42])) {
            return null;
        }
        String where = WhereClauseBuilder.build(new String[]{STRINGS[2]});
        String[] whereArgs = {String.valueOf(userId)};
        Cursor cursor = DbExecutor.query(
                STRINGS[0], new String[]{}, where, whereArgs, null, null);
        return readUserKeys(cursor);
    }

    /**
     * 保存单个用户
     */
    public static boolean saveUserInfo(final ImUser userInfo, boolean notifyCache, boolean updateBlacklist, boolean updateNoDisturb, boolean updateFriend) {
        // Synchronous counterpart of saveAsync; the flags only shape the update path.
        if (userInfo == null) {
            Logger.w(STRINGS[5], STRINGS[40]);
            return false;
        }

        resolveGender(userInfo);

        final String username = userInfo.getUserName();
        final String appkey = userInfo.getAppKey();
        boolean exists = false;
        // With the check failing, exists stays false and the user is inserted.
        if (CallbackUtil.isEnabled(STRINGS[39])) {
            String sql = STRINGS[38] + WhereClauseBuilder.build(new String[]{STRINGS[3], STRINGS[22]});
            String[] args = {username, appkey};

            Cursor cursor = DbExecutor.rawQuery(sql, args);
            exists = hasPositiveCount(cursor);
        }


        if (exists) {
            // An existing row is updated only with the groups the flags select. It is matched by
            // username plus app key, read again from userInfo.
            if (!CallbackUtil.isEnabled(STRINGS[28]) || userInfo == null) return false;

            ContentValues values = buildValues(userInfo, updateBlacklist, updateNoDisturb, updateFriend);
            String where = WhereClauseBuilder.build(new String[]{STRINGS[3], STRINGS[22]});
            String[] whereArgs = {userInfo.getUserName(), userInfo.getAppKey()};
            boolean result = DbExecutor.update(STRINGS[0], values, where, whereArgs);

            // Without notifyCache, the row changes but conversations, no-disturb state and
            // UserCacheSync hear nothing.
            if (result && notifyCache) {
                applyUserValues(userInfo, values);
            }

            return result;
        } else {
            // An insert ignores the flags and notifyCache: all groups are written, and listeners
            // are notified whenever the insert returns a row ID above 0.
            ContentValues values = buildValues(userInfo, true, true, true);
            long result = DbExecutor.insert(STRINGS[0], values, 4);
            if (result > 0) {
                applyUserValues(userInfo, values);
            }
            return result > 0;
        }
    }

    /**
     * 在事务中保存多个用户
     */
    public static AsyncTask<Void> saveAllAsync(final List<ImUser> userInfos, final boolean notifyCache,
                                               final boolean updateBlacklist, final boolean updateNoDisturb,
                                               final boolean updateFriend) {
        // The whole batch runs through DbExecutor.runInTransaction. The list must be non-null, and
        // it is read only when the transaction task runs.
        return DbExecutor.runInTransaction(new DbExecutor.TransactionTask<Void>() {
            // Log texts for the start and end of the batch, decoded with a key of their own when
            // the task object is created.
            private final String[] strings = decodeAll(new String[]{"", "", ""},
                    new int[]{43, 81, 38, 99, 83});

            @Override
            public Void execInTransaction(TransactionContext dbContext) throws JMessageException {
                Logger.d(strings[1], strings[0]);

                // The boolean result of each save is ignored, so a false result for one user
                // neither stops the loop nor reaches the caller.
                for (ImUser item : userInfos) {
                    saveUserInfo(item, notifyCache, updateBlacklist, updateNoDisturb, updateFriend);
                }

                Logger.d(strings[1], strings[2]);
                return null;
            }
        });
    }

    /**
     * Runs after a successful write, so the database reads below see the new row. A null user
     * skips all notification.
     */
    private static void applyUserValues(ImUser userInfo, ContentValues values) {
        if (userInfo == null) {
            return;
        }
        String username = userInfo.getUserName();
        String appkey = userInfo.getAppKey();
        long uid = userInfo.getUserID();
        // Two name sources are read from the written values: STRINGS[21] (nickNameWeb) and
        // STRINGS[23] (nickNameApp). Either is null when its key was not written.
        String nickNameWeb = values.getAsString(STRINGS[21]);
        String nickNameApp = values.getAsString(STRINGS[23]);
        boolean needChangeTitle = false;
        // Title choice: a non-empty nickNameApp wins at once. Otherwise a non-empty nickNameWeb is
        // used only when the stored STRINGS[23] value is empty. Example: values hold nickname "A"
        // without a note name (updateFriend false), the stored note name is empty, and the title
        // becomes "A".
        if (TextUtils.isEmpty(nickNameApp)) {
            if (!TextUtils.isEmpty(nickNameWeb)) {
                String nickNameOriginal = queryStringWhere(
                        STRINGS[2], new String[]{String.valueOf(uid)}, STRINGS[23]);
                if (TextUtils.isEmpty(nickNameOriginal)) {
                    needChangeTitle = true;
                    nickNameApp = nickNameWeb;
                    Logger.d(STRINGS[5], STRINGS[34]);
                } else {
                    nickNameApp = null;
                }
            } else if (nickNameApp != null) {
                nickNameWeb = queryStringWhere(STRINGS[2], new String[]{String.valueOf(uid)}, STRINGS[21]);
                if (!TextUtils.isEmpty(nickNameWeb)) {
                    needChangeTitle = true;
                    nickNameApp = nickNameWeb;
                    Logger.d(STRINGS[5], STRINGS[32]);
                } else {
                    nickNameApp = null;
                }
            } else {
                // Neither name was written, so the conversation title is left alone.
                nickNameApp = null;
            }
        } else {
            needChangeTitle = true;
            Logger.d(STRINGS[5], STRINGS[33]);
        }

        if (needChangeTitle) {
            Logger.d(STRINGS[5], STRINGS[30] + nickNameApp);
            // Only single conversations keyed by username and app key are retitled.
            ConversationManager.getInstance().setTitle(ConversationType.single, username, appkey, nickNameApp);
        }

        // The avatar path is pushed whenever the user has an avatar file, whether or not the
        // avatar column changed.
        if (userInfo.getAvatarFile() != null) {
            Logger.d(STRINGS[5], STRINGS[31] + userInfo.getAvatarFile());
            ConversationManager.getInstance().setAvatarPath(
                    ConversationType.single, username, appkey, userInfo.getAvatarFile().getAbsolutePath());
        }

        // The conversation layer gets the raw written values, as well as any title and avatar
        // changes above.
        ConversationManager.getInstance().updateUser(username, appkey, values);
        // The no-disturb refresh runs only when that column was written, which is when buildValues
        // had updateNoDisturb set.
        if (values.containsKey(STRINGS[27])) {
            ConversationHelper.refreshNoDisturb();
        }

        // Cache listeners are notified last, after the conversation state has been updated.
        UserCacheSync.notifyChanged(username, appkey, uid);
    }

    /**
     * 从数据库加载 Map 中各用户ID对应的用户信息并写回 Map
     */
    public static void loadUsers(Map<Long, ImUser> localUsers) {
        // The map's keys choose which users to load, and its values are replaced in place. Nothing
        // happens when the check fails.
        if (!CallbackUtil.isEnabled(STRINGS[6])) return;
        Set<Long> uids = localUsers.keySet();

        // An empty key set gives an empty IN clause. That case is logged and returns before any
        // query.
        String where = WhereClauseBuilder.buildIn(STRINGS[2], uids);
        String sql = null;
        if (TextUtils.isEmpty(where)) {
            Logger.d(STRINGS[5], STRINGS[8]);
        } else {
            sql = STRINGS[9] + where;
        }

        if (sql == null) {
            Logger.i(STRINGS[5], STRINGS[7]);
            return;
        }

        // The raw query takes no arguments; the IDs are inside the IN clause.
        fillUserMap(DbExecutor.rawQuery(sql, null), localUsers);
    }

    /**
     * 将游标中的用户信息按用户ID填入 Map
     */
    private static void fillUserMap(Cursor cursor, Map<Long, ImUser> container) {
        // Each row replaces the map entry for its user ID. Keys with no matching row keep their
        // old value, and a row whose ID is not yet a key adds a new entry.
        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    ImUser user = readUserInfo(cursor);
                    // readUserInfo cannot return null here because the cursor is non-null.
                    container.put(user.getUserID(), user);
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
    }
}
