/*
 * Turns synced group-approval events (types 56, 57 and 58) into notifications posted on
 * EventNotifier, after loading the user cache for every user they mention. handleSyncResult runs
 * first and gathers each sender and recipient uid into pendingUids. syncData then fetches those
 * users in one batch. When that call returns, with any result code, it hands each event to
 * handleEvent and reports success. handleEvent skips events that EventManager already records as
 * handled, builds the matching event object, and saves the event id afterwards so a later sync
 * does not post it again.
 */
package cn.zensaro.biz.sync;

import android.text.TextUtils;

import cn.zensaro.biz.cache.EventManager;
import cn.zensaro.biz.sync.protocol.message.SyncEvent;
import cn.zensaro.biz.util.CallbackUtil;
import cn.zensaro.biz.util.UserCacheSync;
import cn.zensaro.common.event.EventNotifier;
import cn.zensaro.common.json.JsonUtil;
import cn.zensaro.common.log.Logger;
import cn.zensaro.support.google.gson.JsonObject;
import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.event.GroupApprovalEvent;
import cn.jpush.im.android.api.event.GroupApprovalRefuseEvent;
import cn.jpush.im.android.api.event.GroupApprovedNotificationEvent;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ApprovalEventHandler extends BaseSyncTask {
    /**
     * Filled by the static initializer; index 0 is the argument passed to
     * CallbackUtil.isAvailable, index 5 is the JSON field read for type 58, and the other entries
     * are log text.
     */
    private static final String[] strings;
    private static final String tag;
    /**
     * Uids gathered by handleSyncResult for the batch fetch in syncData; a LinkedHashSet, so a
     * user named in several events is fetched once, in first-seen order. No method in this class
     * removes ids, so they accumulate across calls on one instance.
     */
    private final Set<Long> pendingUids = new LinkedHashSet();

    // Decodes the obfuscated string table.
    static {
        // Fills the six entries in order: the first pass (stage -1, the default branch) writes
        // slot 0, then stages 0 to 4 write slots 1 to 5, each resetting the input and restarting
        // the outer loop.
        String[] decoded = new String[6];
        String encoded = "";
        int stage = -1;
        int slot = 0;
        outer: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int index;
            int decoding;
            if (length <= 1) {
                index = 0;
                decoding = 1;
            } else {
                index = 0;
                decoding = 0;
            }
            while (true) {
                if (decoding != 0) {
                    int position = index;
                    while (true) {
                        char ch = chars[index];
                        int key;
                        // Each character is XORed with one of five keys chosen by its position
                        // modulo 5, so positions 0, 5 and 10 share a key.
                        switch (position % 5) {
                            case 0:
                                key = 121;
                                break;
                            case 1:
                                key = 16;
                                break;
                            case 2:
                                key = 78;
                                break;
                            case 3:
                                key = 41;
                                break;
                            default:
                                key = 28;
                                break;
                        }
                        chars[index] = (char) (ch ^ key);
                        position++;
                        if (length != 0) {
                            break;
                        }
                        index = length;
                    }
                    index = position;
                    decoding = 0;
                    continue;
                }
                if (length <= index) {
                    String value = new String(chars).intern();
                    switch (stage) {
                        case 0:
                            decoded[slot] = value;
                            encoded = "";
                            stage = 1;
                            slot = 2;
                            continue outer;
                        case 1:
                            decoded[slot] = value;
                            encoded = "";
                            stage = 2;
                            slot = 3;
                            continue outer;
                        case 2:
                            decoded[slot] = value;
                            encoded = "";
                            stage = 3;
                            slot = 4;
                            continue outer;
                        case 3:
                            decoded[slot] = value;
                            encoded = "";
                            slot = 5;
                            stage = 4;
                            continue outer;
                        case 4:
                            // The last entry also publishes the table and sets tag to the class's
                            // simple name, then leaves both loops; strings and tag are assigned
                            // nowhere else.
                            decoded[slot] = value;
                            strings = decoded;
                            tag = ApprovalEventHandler.class.getSimpleName();
                            break outer;
                        default:
                            decoded[slot] = value;
                            encoded = "";
                            stage = 0;
                            slot = 1;
                            continue outer;
                    }
                }
                decoding = 1;
            }
        }
    }

    private void handleEvent(SyncEvent serverEvent) {
        // When CallbackUtil reports strings[0] unavailable, the event is dropped before saveEvent,
        // so it is not marked handled and can be processed on a later sync.
        if (!CallbackUtil.isAvailable(strings[0])) {
            Logger.warn(tag, strings[1]);
            return;
        }
        Logger.verbose(tag, strings[4] + serverEvent.getEventId());
        // Stays 0 unless a type 58 event carries the id field in its JSON description.
        long validId = 0L;
        // Duplicate guard: an event id that saveEvent at the end of this method has already stored
        // under owner 0 is ignored.
        if (EventManager.getInstance().isHandled(0L, serverEvent.getEventId())) {
            Logger.debug(tag, strings[3] + serverEvent.getEventId());
            return;
        }
        long fromUserId;
        GetUserInfoListCallback callback;
        switch (serverEvent.getEventType()) {
            case 56:
                final GroupApprovalEvent.Builder builder = new GroupApprovalEvent.Builder();
                List<Long> toUidList = serverEvent.getToUidList();
                // A type 56 event with a null or empty recipient list posts nothing, yet it still
                // reaches saveEvent and is marked handled.
                if (toUidList != null && !toUidList.isEmpty()) {
                    builder.setcTime(serverEvent.getCTime()).setDesc(serverEvent.getDesc().toStringUtf8()).setEventId(serverEvent.getEventId()).setEventType(serverEvent.getEventType()).setExtra(serverEvent.getExtra()).setGid(serverEvent.getGid()).setFromUid(serverEvent.getFromUid()).setToUidList(serverEvent.getToUidList()).setFromGid(serverEvent.getFromGid())
                            .setReturnCode(serverEvent.getReturnCode());

                    fromUserId = serverEvent.getFromUid();
                    // Posting waits until the sender's info fetch completes and happens whatever
                    // the result code, so the notification goes out even if the fetch fails.
                    callback = new GetUserInfoListCallback(false) {
                        @Override
                        public final void gotResult(int resultCode2, String responseMessage2, List<UserInfo> userInfoList) {
                            EventNotifier.getInstance().post(builder.build());
                        }
                    };
                    UserCacheSync.fetchUserInfo(fromUserId, callback);
                }
                break;
            case 57:
                // Type 57 copies the same fields as type 56 but has no recipient check.
                final GroupApprovalRefuseEvent.Builder builder2 = new GroupApprovalRefuseEvent.Builder();
                builder2.setcTime(serverEvent.getCTime()).setDesc(serverEvent.getDesc().toStringUtf8()).setEventId(serverEvent.getEventId()).setEventType(serverEvent.getEventType()).setExtra(serverEvent.getExtra()).setGid(serverEvent.getGid()).setFromUid(serverEvent.getFromUid()).setToUidList(serverEvent.getToUidList()).setFromGid(serverEvent.getFromGid())
                        .setReturnCode(serverEvent.getReturnCode());

                fromUserId = serverEvent.getFromUid();
                callback = new GetUserInfoListCallback(false) {
                    @Override
                    public final void gotResult(int resultCode2, String responseMessage2, List<UserInfo> userInfoList) {
                        EventNotifier.getInstance().post(builder2.build());
                    }
                };
                UserCacheSync.fetchUserInfo(fromUserId, callback);
                break;
            case 58:
                // Type 58 posts at once, with no user fetch; validId comes from the description's
                // JSON only when it is non-empty and has the strings[5] field, e.g. that field
                // holding 42 yields validId 42, otherwise 0.
                String desc = serverEvent.getDesc().toStringUtf8();
                if (!TextUtils.isEmpty(desc)) {
                    JsonObject jsonObj = JsonUtil.fromJson(desc, JsonObject.class);
                    if (jsonObj.has(strings[5])) {
                        validId = jsonObj.getAsJsonPrimitive(strings[5]).getAsLong();
                    }
                }
                long fromGid = serverEvent.getFromGid();
                long fromUid = serverEvent.getFromUid();
                List<Long> toUid = serverEvent.getToUidList();
                GroupApprovedNotificationEvent event = new GroupApprovedNotificationEvent(false, validId, fromGid, fromUid, toUid);
                EventNotifier.getInstance().post(event);
                break;
            default:
                // Unknown types are logged but still fall through to saveEvent below.
                Logger.warn(tag, strings[2] + serverEvent.getEventType());
                break;
        }
        // Saved right after dispatch, before the asynchronous posts for 56 and 57 run, so the
        // event counts as handled even though its notification may follow later.
        EventManager.getInstance().saveEvent(0L, serverEvent.getEventId(), serverEvent.getCTime());
    }

    /**
     * True only for 56, 57 and 58, the types the switch in handleEvent posts for.
     */
    static boolean isApprovalEventType(int eventType) {
        return 56 == eventType || 57 == eventType || 58 == eventType;
    }

    @Override
    protected final void handleSyncResult(String tag_, List<SyncEvent> pendingEvents, int maxVersion) {
        for (SyncEvent syncEvent : pendingEvents) {
            this.pendingUids.add(Long.valueOf(syncEvent.getFromUid()));
            this.pendingUids.addAll(syncEvent.getToUidList());
        }
    }

    @Override
    protected final void syncData(final List<SyncEvent> serverEvents, final BasicCallback result) {
        // Fetches every collected uid in one call; handleEvent runs only inside this callback,
        // after the batch has returned.
        UserCacheSync.fetchUserInfos(this.pendingUids, new GetUserInfoListCallback(false) {
            private static final String strings;

            // Decodes the obfuscated result message.
            static {
                char[] chars = "".toCharArray();
                int length = chars.length;
                int index = 0;
                if (length <= 1 || length > index) {
                    do {
                        int position = index;
                        while (true) {
                            char ch = chars[index];
                            int key;
                            switch (position % 5) {
                                case 0:
                                    key = 101;
                                    break;
                                case 1:
                                    key = 28;
                                    break;
                                case 2:
                                    key = 43;
                                    break;
                                case 3:
                                    key = 63;
                                    break;
                                default:
                                    key = 95;
                                    break;
                            }
                            chars[index] = (char) (ch ^ key);
                            position++;
                            if (length != 0) {
                                break;
                            }
                            index = length;
                        }
                        index = position;
                    } while (length > index);
                }
                // Message reported together with result code 0 in gotResult.
                strings = new String(chars).intern();
            }

            @Override
            public final void gotResult(int resultCode, String responseMessage, List<UserInfo> userInfoList) {
                // Handles each event whatever resultCode is, then reports success (code 0) to the
                // caller's callback.
                for (SyncEvent serverEvent : serverEvents) {
                    handleEvent(serverEvent);
                }
                CallbackUtil.notifyResult(result, 0, strings);
            }
        });
    }
}
