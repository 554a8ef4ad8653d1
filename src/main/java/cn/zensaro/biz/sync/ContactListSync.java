/*
 * Applies synced contact-change events (types 100 to 103) to the local user and group stores. When
 * the sync is flagged as from the server, it instead refetches the full list for one type. On the
 * event path, handleSyncResult replays events oldest first into per-type added and removed id
 * sets, plus a map of contact details. syncData then refreshes the info of every collected user
 * and group, and once all fetches succeed, applyPendingChanges writes each type's sets through
 * UserManager and ContactDao. The sets, pendingAction and pendingActions are shared instance
 * state, so handleSyncResult must run before syncData on the same instance.
 */
package cn.zensaro.biz.sync;

import android.content.ContentValues;

import cn.zensaro.biz.BizManager;
import cn.zensaro.biz.cache.EventManager;
import cn.zensaro.biz.cache.UserManager;
import cn.zensaro.biz.httptask.task.GetBlackListTask;
import cn.zensaro.biz.httptask.task.GetBlockedGroupsTask;
import cn.zensaro.biz.httptask.task.GetFriendListTask;
import cn.zensaro.biz.httptask.task.GetGroupInfoListTask;
import cn.zensaro.biz.httptask.task.GetGroupInfoListTaskMng;
import cn.zensaro.biz.httptask.task.GetNoDisturbListTask;
import cn.zensaro.biz.httptask.task.JsonModels;
import cn.zensaro.biz.sync.protocol.message.SyncEvent;
import cn.zensaro.biz.userinfo.ContactDao;
import cn.zensaro.biz.util.CallbackUtil;
import cn.zensaro.biz.util.UserCacheSync;
import cn.zensaro.common.json.JsonUtil;
import cn.zensaro.common.log.Logger;
import cn.zensaro.core.account.AppKeyProvider;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class ContactListSync extends BaseSyncTask {
    /**
     * Twenty entries filled by the static initializer: log text, the message reported with code 0
     * at index 0, and the ContentValues keys for group flags at 18 and 19.
     */
    private static final String[] strings;
    private static final String tag;
    /**
     * Type whose sets updateSets writes to; on the event path it is each event's type in turn and
     * ends as the last one's, on the server path it is parsed from the tag and picks the list to
     * refetch.
     */
    private int pendingAction;
    /**
     * Every event type replayed, in first-seen order; syncData and the fetch callbacks iterate it
     * to gather ids and to apply changes.
     */
    private final Set<Integer> pendingActions = new LinkedHashSet();
    // Uids are collected per event type, so each type's changes are applied as that type
    private final Map<Integer, Set<Long>> removedUids = new HashMap();
    /**
     * An id sits in at most one of a type's added and removed sets, because updateSets moves it
     * from one to the other.
     */
    private final Map<Integer, Set<Long>> addedUids = new HashMap();
    /**
     * Contact details per uid from extra-7 events, merged across events; type 100 writes the whole
     * map, not a per-type part of it.
     */
    private final Map<Long, JsonModels.ContactInfoEntity> contactInfos = new HashMap();
    /**
     * Group-id counterparts of the uid maps, filled for type 103 with extras 1 and 2 and for
     * extras 33 and 34.
     */
    private final Map<Integer, Set<Long>> removedGids = new HashMap();
    private final Map<Integer, Set<Long>> addedGids = new HashMap();

    // Decodes the obfuscated string table.
    static {
        // The default branch writes slot 0 first, then stages 0 to 17 write slots 1 to 18; each
        // ends with two breaks, leaving the inner loop so the outer loop takes the next input.
        String[] decoded = new String[20];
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
                        // modulo 5.
                        switch (position % 5) {
                            case 0:
                                key = 66;
                                break;
                            case 1:
                                key = 16;
                                break;
                            case 2:
                                key = 44;
                                break;
                            case 3:
                                key = 102;
                                break;
                            default:
                                key = 24;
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
                            break;
                        case 1:
                            decoded[slot] = value;
                            encoded = "";
                            stage = 2;
                            slot = 3;
                            break;
                        case 2:
                            decoded[slot] = value;
                            encoded = "";
                            stage = 3;
                            slot = 4;
                            break;
                        case 3:
                            decoded[slot] = value;
                            encoded = "";
                            stage = 4;
                            slot = 5;
                            break;
                        case 4:
                            decoded[slot] = value;
                            encoded = "";
                            stage = 5;
                            slot = 6;
                            break;
                        case 5:
                            decoded[slot] = value;
                            encoded = "";
                            stage = 6;
                            slot = 7;
                            break;
                        case 6:
                            decoded[slot] = value;
                            encoded = "";
                            stage = 7;
                            slot = 8;
                            break;
                        case 7:
                            decoded[slot] = value;
                            encoded = "";
                            stage = 8;
                            slot = 9;
                            break;
                        case 8:
                            decoded[slot] = value;
                            encoded = "";
                            stage = 9;
                            slot = 10;
                            break;
                        case 9:
                            decoded[slot] = value;
                            encoded = "";
                            stage = 10;
                            slot = 11;
                            break;
                        case 10:
                            decoded[slot] = value;
                            encoded = "";
                            stage = 11;
                            slot = 12;
                            break;
                        case 11:
                            decoded[slot] = value;
                            encoded = "";
                            stage = 12;
                            slot = 13;
                            break;
                        case 12:
                            decoded[slot] = value;
                            slot = 14;
                            encoded = "";
                            stage = 13;
                            break;
                        case 13:
                            decoded[slot] = value;
                            slot = 15;
                            encoded = "";
                            stage = 14;
                            break;
                        case 14:
                            decoded[slot] = value;
                            encoded = "";
                            stage = 15;
                            slot = 16;
                            break;
                        case 15:
                            decoded[slot] = value;
                            slot = 17;
                            encoded = "";
                            stage = 16;
                            break;
                        case 16:
                            decoded[slot] = value;
                            slot = 18;
                            encoded = "";
                            stage = 17;
                            break;
                        case 17:
                            decoded[slot] = value;
                            slot = 19;
                            encoded = "";
                            stage = 18;
                            break;
                        // Slot 19 is the last; only here are strings and tag assigned, and break
                        // outer ends initialisation.
                        case 18:
                            decoded[slot] = value;
                            strings = decoded;
                            tag = ContactListSync.class.getSimpleName();
                            break outer;
                        default:
                            decoded[slot] = value;
                            encoded = "";
                            stage = 0;
                            slot = 1;
                            break;
                    }
                    break;
                }
                decoding = 1;
            }
        }
    }

    // Writes the changes collected for one event type to the local store once the related info has been fetched.
    private void applyPendingChanges(int action) {
        // One ContentValues is reused: the second put on the same key replaces the first value, so
        // the added set is written with 1 and the removed set with 0.
        ContentValues values = new ContentValues();
        switch (action) {
            // Type 100 writes the merged contact details and deletes removed friends; added uids
            // get no write of their own here.
            case 100:
                UserManager.getInstance().updateContactInfos(this.contactInfos);
                UserManager.getInstance().removeFriends(uidsOf(this.removedUids, action));
                break;
            case 101:
                // Blacklist: added uids are set true, removed uids false.
                UserManager.getInstance().updateBlacklist(uidsOf(this.addedUids, action), true);
                UserManager.getInstance().updateBlacklist(uidsOf(this.removedUids, action), false);
                return;
            case 102:
                UserManager.getInstance().updateNoDisturb(uidsOf(this.addedUids, action), true);
                UserManager.getInstance().updateNoDisturb(uidsOf(this.removedUids, action), false);
                values.put(strings[18], 1);
                ContactDao.updateFlags(uidsOf(this.addedGids, action), values);
                values.put(strings[18], 0);
                ContactDao.updateFlags(uidsOf(this.removedGids, action), values);
                return;
            case 103:
                values.put(strings[19], 1);
                ContactDao.updateFlags(uidsOf(this.addedGids, action), values);
                values.put(strings[19], 0);
                ContactDao.updateFlags(uidsOf(this.removedGids, action), values);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the live set for an action, creating and storing an empty one on first use, so
     * callers never get null and changes to the result change the map.
     */
    private static Set<Long> uidsOf(Map<Integer, Set<Long>> uidsByAction, int action) {
        Set<Long> uids = uidsByAction.get(Integer.valueOf(action));
        if (uids == null) {
            uids = new LinkedHashSet();
            uidsByAction.put(Integer.valueOf(action), uids);
        }
        return uids;
    }

    // True for the one result that is reported: the first failure, or the last of the fetches to succeed.
    private static boolean isResultToReport(AtomicInteger pendingFetches, int status) {
        // With two fetches the counter starts at 2: a success takes it to 1 (false), and the
        // second success takes it to 0 (true). A failure swaps in 0 and returns true only if the
        // counter was still positive, so after one report every later result returns false: a
        // success makes the counter negative, and a failure's swap returns 0.
        return status != 0 ? pendingFetches.getAndSet(0) > 0 : pendingFetches.decrementAndGet() == 0;
    }

    private void updateSets(boolean isUser, boolean isAdded, List<Long> uids) {
        // Moves ids between a type's added and removed sets so the latest event for an id wins,
        // e.g. adding uid 5 after removing it leaves 5 only in added. The sets are chosen by
        // pendingAction, which the caller must set first.
        if (isUser && isAdded) {
            uidsOf(this.removedUids, this.pendingAction).removeAll(uids);
            uidsOf(this.addedUids, this.pendingAction).addAll(uids);
        } else if (isUser) {
            uidsOf(this.removedUids, this.pendingAction).addAll(uids);
            uidsOf(this.addedUids, this.pendingAction).removeAll(uids);
        } else if (isAdded) {
            uidsOf(this.removedGids, this.pendingAction).removeAll(uids);
            uidsOf(this.addedGids, this.pendingAction).addAll(uids);
        } else {
            uidsOf(this.removedGids, this.pendingAction).addAll(uids);
            uidsOf(this.addedGids, this.pendingAction).removeAll(uids);
        }
    }

    static boolean isContactEventType(int eventType) {
        // Accepts 100 to 103 inclusive, the types that applyPendingChanges and the server refetch
        // handle.
        return eventType >= 100 && eventType <= 103;
    }

    private static boolean isNotGroupBlockType(int type) {
        // Only type 103 tracks groups; for extras 1 and 2, every other type goes to the uid sets.
        return 103 != type;
    }

    @Override
    protected final void handleSyncResult(String tag_, List<SyncEvent> pendingEvents, int maxVersion) {
        // Server path: only the action is taken from the tag; the event replay and all sets are
        // left untouched.
        if (this.fromServer) {
            Logger.info(tag, strings[8]);
            if (tag_ != null) {
                try {
                    // Segment 1 must parse as an int; otherwise the error is logged and
                    // pendingAction keeps its previous value.
                    String[] segments = tag_.split("");
                    this.pendingAction = Integer.parseInt(segments[1]);
                } catch (NumberFormatException e) {
                    Logger.error(tag, strings[4]);
                }
            }
            return;
        }
        // Sorted by cTime ascending on a copy, so the caller's list keeps its order and later
        // events override earlier ones in updateSets.
        List<SyncEvent> orderedEvents = new ArrayList<>(pendingEvents);
        Collections.sort(orderedEvents, new Comparator<SyncEvent>() {
            @Override
            public int compare(SyncEvent first, SyncEvent second) {
                return Long.compare(first.getCTime(), second.getCTime());
            }
        });
        for (SyncEvent event : orderedEvents) {
            // Events that the current user sent are skipped.
            if (AppKeyProvider.getMyUid() == event.getFromUid()) {
                Logger.trace(tag, strings[7]);
            } else {
                Logger.info(tag, strings[15] + event.getEventId() + strings[5] + event.getCTime() + strings[9] + event.getEventType() + strings[13] + event.getExtra() + strings[11] + event.getDesc().toStringUtf8() + strings[2] + event.getToUidList());
                List<Long> uidList = event.getToUidList();

                // Set before the switch so updateSets files ids under this event's type; the type
                // is recorded even for extras that change no sets.
                this.pendingAction = event.getEventType();
                this.pendingActions.add(this.pendingAction);
                switch (event.getExtra()) {
                    case 1:
                        updateSets(isNotGroupBlockType(this.pendingAction), true, uidList);
                        break;
                    case 2:
                        updateSets(isNotGroupBlockType(this.pendingAction), false, uidList);
                        break;
                    // Extras 5 and 31 add uids whatever the event type.
                    case 5:
                    case 31:
                        updateSets(true, true, uidList);
                        break;
                    // Removes the uids and drops any cached contact details for them, so a later
                    // extra 7 starts from freshly parsed details.
                    case 6:
                        updateSets(true, false, uidList);
                        for (Long uid : uidList) {
                            this.contactInfos.remove(uid);
                        }
                        break;
                    // Adds the first uid and merges its details. A cached entry keeps a memo field
                    // unless the new JSON sets it, e.g. an event with only memo_name updates the
                    // name and keeps memo_others. With no cached entry, the parsed object is
                    // stored as is.
                    case 7: {
                        updateSets(true, true, uidList);
                        long uid = uidList.get(0).longValue();
                        JsonModels.ContactInfoEntity contactInfo = JsonUtil.parse(event.getDesc().toStringUtf8(), JsonModels.ContactInfoEntity.class);
                        JsonModels.ContactInfoEntity cachedInfo = this.contactInfos.get(Long.valueOf(uid));
                        if (cachedInfo != null) {
                            if (contactInfo.memo_name != null) {
                                cachedInfo.memo_name = contactInfo.memo_name;
                            }
                            if (contactInfo.memo_others != null) {
                                cachedInfo.memo_others = contactInfo.memo_others;
                            }
                        } else {
                            this.contactInfos.put(Long.valueOf(uid), contactInfo);
                        }
                        break;
                    }
                    case 32:
                        updateSets(true, false, uidList);
                        break;
                    // Extras 33 and 34 add and remove group ids whatever the event type.
                    case 33:
                        updateSets(false, true, uidList);
                        break;
                    case 34:
                        updateSets(false, false, uidList);
                        break;
                    // Extras 35 and 36 only set the BizManager state to 1 and 0 and leave the sets
                    // alone.
                    case 35:
                        BizManager.setState(1);
                        break;
                    case 36:
                        BizManager.setState(0);
                        break;
                    default:
                        break;
                }
            }
        }
        Logger.info(tag, strings[16] + maxVersion + strings[6] + this.pendingAction + strings[14] + this.addedUids + strings[10] + this.removedUids + strings[12] + this.addedGids + strings[17] + this.removedGids + strings[3]);
    }

    @Override
    protected final void syncData(final List<SyncEvent> serverEvents, final BasicCallback result) {
        // Server path: starts the full-list task for pendingAction and reports success right away,
        // without waiting for the task; any other action starts nothing.
        if (this.fromServer) {
            Logger.info(tag, strings[1] + this.pendingAction);
            switch (this.pendingAction) {
                case 100:
                    new GetFriendListTask(null, false).execute();
                    break;
                case 101:
                    new GetBlackListTask(null, false).execute();
                    break;
                case 102:
                    new GetNoDisturbListTask(false).execute();
                    break;
                case 103:
                    new GetBlockedGroupsTask(null, false).execute();
                    break;
                default:
                    break;
            }
            CallbackUtil.notifyResult(result, 0, strings[0]);
        } else {
            // Gathers ids from every replayed type; an id that appears under two types is listed
            // twice.
            List<Long> uidList = new ArrayList<>();
            List<Long> groupIdList = new ArrayList<>();
            for (int action : this.pendingActions) {
                uidList.addAll(uidsOf(this.addedUids, action));
                uidList.addAll(uidsOf(this.removedUids, action));
                groupIdList.addAll(uidsOf(this.addedGids, action));
                groupIdList.addAll(uidsOf(this.removedGids, action));
            }
            // Nothing to fetch: success is reported and applyPendingChanges is not run; this
            // return also skips the saveEvents call at the end.
            if (uidList.isEmpty() && groupIdList.isEmpty()) {
                CallbackUtil.notifyResult(result, 0, strings[0]);
                return;
            }
            // Counts the fetches about to start, 1 or 2, so that isResultToReport lets exactly one
            // callback report.
            final AtomicInteger pendingFetches = new AtomicInteger((uidList.isEmpty() ? 0 : 1) + (groupIdList.isEmpty() ? 0 : 1));
            if (!uidList.isEmpty()) {
                UserCacheSync.refreshUserInfos(uidList, new UserCacheSync.ResultCallback() {
                    @Override
                    public final void gotResult(int resultCode, String responseMessage, List<String> uidList2) {
                        if (!isResultToReport(pendingFetches, resultCode)) {
                            return;
                        }
                        // Changes are written only when the reported result is success, which with
                        // two fetches means both succeeded; after a failure, none of the sets
                        // reach the store.
                        if (resultCode == 0) {
                            for (int action : pendingActions) {
                                applyPendingChanges(action);
                            }
                        }
                        CallbackUtil.notifyResult(result, resultCode, responseMessage);
                    }
                });
            }
            if (!groupIdList.isEmpty()) {
                Map<Long, GetGroupInfoListTaskMng.GroupEntity> groupEntityMap = new LinkedHashMap<>();
                for (long gid : groupIdList) {
                    // Each group is requested by id alone, with a null second argument.
                    GetGroupInfoListTaskMng.GroupEntity group = new GetGroupInfoListTaskMng.GroupEntity(gid, null);
                    groupEntityMap.put(Long.valueOf(gid), group);
                }
                new GetGroupInfoListTask(BizManager.getAppKey(), groupEntityMap, new GetGroupInfoListTask.GetGroupInfoInBatchCallback() {
                    @Override
                    public final void gotResult(int status, String message, Map<Long, GetGroupInfoListTaskMng.GroupEntity> map) {
                        if (!isResultToReport(pendingFetches, status)) {
                            return;
                        }
                        if (status == 0) {
                            for (int action : pendingActions) {
                                applyPendingChanges(action);
                            }
                        }
                        CallbackUtil.notifyResult(result, status, message);
                    }
                }, false).execute();
            }
        }
        // Runs as soon as the fetches start, before their callbacks, so the events are recorded
        // whether or not the changes are later applied.
        EventManager.getInstance().saveEvents(0L, serverEvents);
    }
}
