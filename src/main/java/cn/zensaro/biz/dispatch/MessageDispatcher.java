package cn.zensaro.biz.dispatch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.zensaro.biz.ConversationHelper;
import cn.zensaro.biz.Session;
import cn.zensaro.biz.cache.ConversationCache;
import cn.zensaro.biz.cache.MessageCache;
import cn.zensaro.biz.chatroom.ChatRoomManager;
import cn.zensaro.biz.dispatch.registry.TaskCache;
import cn.zensaro.biz.dispatch.registry.TaskRegistry;
import cn.zensaro.biz.dispatch.task.AcceptFriendRequestTask;
import cn.zensaro.biz.dispatch.task.AddChatRoomMembersTask;
import cn.zensaro.biz.dispatch.task.AddFriendTask;
import cn.zensaro.biz.dispatch.task.AddGroupAdminsTask;
import cn.zensaro.biz.dispatch.task.AddGroupMemberWithNoteTask;
import cn.zensaro.biz.dispatch.task.AddGroupMembersTask;
import cn.zensaro.biz.dispatch.task.AddGroupMembersWithListTask;
import cn.zensaro.biz.dispatch.task.AddToBlacklistTask;
import cn.zensaro.biz.dispatch.task.BlockUserTask;
import cn.zensaro.biz.dispatch.task.ChangePasswordTask;
import cn.zensaro.biz.dispatch.task.CreateChatRoomMembersTask;
import cn.zensaro.biz.dispatch.task.CreateGroupTask;
import cn.zensaro.biz.dispatch.task.CreateGroupWithOptionsTask;
import cn.zensaro.biz.dispatch.task.DeleteConversationMessageTask;
import cn.zensaro.biz.dispatch.task.DeleteFriendRequestTask;
import cn.zensaro.biz.dispatch.task.EnterChatRoomTask;
import cn.zensaro.biz.dispatch.task.ExitGroupTask;
import cn.zensaro.biz.dispatch.task.ForwardMessageTask;
import cn.zensaro.biz.dispatch.task.GetUserInfoByIdTask;
import cn.zensaro.biz.dispatch.task.HandleGroupApprovalsTask;
import cn.zensaro.biz.dispatch.task.IgnoreFriendRequestTask;
import cn.zensaro.biz.dispatch.task.InviteGroupMembersTask;
import cn.zensaro.biz.dispatch.task.LoginTask;
import cn.zensaro.biz.dispatch.task.RejectFriendRequestTask;
import cn.zensaro.biz.dispatch.task.RemoveBlacklistEntryTask;
import cn.zensaro.biz.dispatch.task.RemoveChatRoomMembersTask;
import cn.zensaro.biz.dispatch.task.RemoveFriendTask;
import cn.zensaro.biz.dispatch.task.RemoveGroupAdminTask;
import cn.zensaro.biz.dispatch.task.RemoveGroupAdminsTask;
import cn.zensaro.biz.dispatch.task.RemoveGroupMembersTask;
import cn.zensaro.biz.dispatch.task.SendChatRoomMessageTask;
import cn.zensaro.biz.dispatch.task.SendGroupInviteTask;
import cn.zensaro.biz.dispatch.task.SendGroupMessageTask;
import cn.zensaro.biz.dispatch.task.SendMessageTask;
import cn.zensaro.biz.dispatch.task.SendSingleMessageTask;
import cn.zensaro.biz.dispatch.task.SendUploadedFileTask;
import cn.zensaro.biz.dispatch.task.SetChatRoomMembersTask;
import cn.zensaro.biz.dispatch.task.SetChatRoomOwnerTask;
import cn.zensaro.biz.dispatch.task.SetGroupAdminsTask;
import cn.zensaro.biz.dispatch.task.SetGroupFlagTask;
import cn.zensaro.biz.dispatch.task.SetGroupMembersTask;
import cn.zensaro.biz.dispatch.task.SetGroupOwnerTask;
import cn.zensaro.biz.dispatch.task.SetTopConversationTask;
import cn.zensaro.biz.dispatch.task.SetUserDescriptionTask;
import cn.zensaro.biz.dispatch.task.Task;
import cn.zensaro.biz.dispatch.task.TransferGroupOwnerTask;
import cn.zensaro.biz.dispatch.task.UnblockUserTask;
import cn.zensaro.biz.dispatch.task.UpdateFriendNoteTask;
import cn.zensaro.biz.dispatch.task.UpdateGroupInfoTask;
import cn.zensaro.biz.dispatch.task.UpdateGroupMemberNoteTask;
import cn.zensaro.biz.dispatch.task.UpdateGroupMemberRoleTask;
import cn.zensaro.biz.dispatch.task.UpdateGroupMemberTask;
import cn.zensaro.biz.dispatch.task.UpdateGroupNameTask;
import cn.zensaro.biz.dispatch.task.UpdateNicknameTask;
import cn.zensaro.biz.dispatch.task.UpdateUserAvatarTask;
import cn.zensaro.biz.dispatch.task.UpdateUserInfoFallbackTask;
import cn.zensaro.biz.dispatch.task.UpdateUserInfoTask;
import cn.zensaro.biz.dispatch.task.UpdateUserProfileTask;
import cn.zensaro.biz.dispatch.task.UpdateUserRemarkTask;
import cn.zensaro.biz.dispatch.task.UploadAvatarTask;
import cn.zensaro.biz.httptask.task.AbstractTask;
import cn.zensaro.biz.httptask.task.GetGroupMembersTask;
import cn.zensaro.biz.httptask.task.GetTokenTask;
import cn.zensaro.biz.manager.ContactManager;
import cn.zensaro.biz.manager.ConversationManager;
import cn.zensaro.biz.manager.GroupManager;
import cn.zensaro.biz.manager.UserManager;
import cn.zensaro.biz.media.MediaCache;
import cn.zensaro.biz.media.MediaDownloader;
import cn.zensaro.biz.model.ImConversation;
import cn.zensaro.biz.model.ImMessage;
import cn.zensaro.biz.notification.MessageNotifier;
import cn.zensaro.biz.store.SessionCache;
import cn.zensaro.biz.store.upload.UploadedFile;
import cn.zensaro.biz.util.CacheManager;
import cn.zensaro.biz.util.CallbackUtil;
import cn.zensaro.biz.util.UserCacheSync;
import cn.zensaro.biz.util.WhereClauseBuilder;
import cn.zensaro.common.callback.MessageCallback;
import cn.zensaro.common.concurrent.AsyncTask;
import cn.zensaro.common.log.Logger;
import cn.zensaro.core.transaction.TransactionContext;
import cn.zensaro.support.google.protobuf.ByteString;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.CreateGroupCallback;
import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.content.CompoundContent;
import cn.jpush.im.android.api.content.FileContent;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.GroupApprovalEvent;
import cn.jpush.im.android.api.model.ChatRoomInfo;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.api.options.MessageSendingOptions;
import cn.jpush.im.api.BasicCallback;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

public final class MessageDispatcher {
    private static final String[] strings;
    public static Map<Long, Task> pendingTasks;
    private static Handler timerHandler;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decode(encoded[i], "h\n4k\u001d");
        }
        strings = decoded;
        pendingTasks = Collections.synchronizedMap(new HashMap<Long, Task>());
        timerHandler = new TimerHandler(Looper.getMainLooper());
    }

    // Strings are stored XOR-masked; each character is unmasked with key[index % 5]
    private static String decode(String encoded, String key) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key.charAt(i % 5));
        }
        return new String(chars).intern();
    }

    // Sends a copy of the message with its local file information removed
    private static TaskResult sendMessageInternal(long cid, MessageSendingOptions options, Message message, long timestamp, MessageCallback callback) {
        SendMessageTask task;
        TaskResult result = new TaskResult();
        long userId = Session.getUserId();
        String notExistence = "";
        if (userId == 0) {
            Logger.info(strings[3], strings[4] + userId);
            result.setCode(871300);
            notExistence = strings[5];
        } else {
            ImMessage copy = (ImMessage) ((ImMessage) message).clone();
            switch (copy.getContentType()) {
                case voice:
                    ((VoiceContent) copy.getContent()).setLocalPath(null);
                    break;
                case image:
                    ((ImageContent) copy.getContent()).setLocalThumbnailPath(null);
                    ((ImageContent) copy.getContent()).setLocalPath(null);
                    break;
                case file:
                    ((FileContent) copy.getContent()).setLocalPath(null);
                    break;
                default:
                    break;
            }
            if (copy.getContent() instanceof CompoundContent) {
                ((CompoundContent) copy.getContent()).clearLocalInfosWhenSend();
            }
            if (copy != null) {
                Logger.trace(strings[2], strings[9] + copy.toString());
                notExistence = copy.getMessageKey();
                Logger.trace(strings[2], strings[0] + notExistence);
            } else {
                notExistence = null;
            }
            Logger.info(strings[3], strings[8] + notExistence.length());
            if (!notExistence.contains(strings[6])) {
                return result.setCode(871318).setMessage(strings[7]);
            }
            ConversationType conversationType = message.getTargetType();
            switch (conversationType) {
                case single:
                    task = new SendSingleMessageTask(cid, notExistence, timestamp, userId, options, copy);
                    break;
                case group:
                    task = new SendGroupMessageTask(cid, notExistence, timestamp, userId, options, copy);
                    break;
                case chatroom:
                    task = new SendChatRoomMessageTask(cid, notExistence, userId, timestamp, copy);
                    break;
                default:
                    task = null;
                    break;
            }
            pendingTasks.put(timestamp, task);
            TaskRunner.run(task, callback);
            result.setCode(0);
            notExistence = strings[1];
        }
        return result.setMessage(notExistence);
    }

    public static void inviteGroupMembers(long gid, List<Long> members, long timestamp, BasicCallback callback) {
        long userId = Session.getUserId();
        if (userId == 0) {
            Logger.info(strings[3], strings[67] + userId);
            CallbackUtil.callError(callback, 871300, strings[5]);
            return;
        }
        InviteGroupMembersTask task = new InviteGroupMembersTask(gid, members, timestamp, userId);
        task.setCallback(callback);
        pendingTasks.put(timestamp, task);
        TaskRunner.run(task, null);
    }

    public static void sendGroupInvite(long gid, long cnt, Collection<Long> rids, long timestamp, BasicCallback callback) {
        long userId = Session.getUserId();
        if (userId == 0) {
            Logger.info(strings[3], strings[10] + userId);
            CallbackUtil.callError(callback, 871300, strings[5]);
            return;
        }
        SendGroupInviteTask task = new SendGroupInviteTask(gid, cnt, rids, userId, timestamp);
        task.setCallback(callback);
        pendingTasks.put(timestamp, task);
        TaskRunner.run(task, null);
    }

    public static void createGroup(long nameCode, List<Long> admins, String description, long timestamp, BasicCallback callback) {
        long userId = Session.getUserId();
        if (userId == 0) {
            Logger.info(strings[3], strings[13] + userId);
            CallbackUtil.callError(callback, 871300, strings[5]);
            return;
        }
        Collections.sort(admins, new CallbackUtil.UserIdComparator());
        CreateGroupTask task = new CreateGroupTask(nameCode, admins, description, timestamp, userId);
        task.setCallback(callback);
        pendingTasks.put(timestamp, task);
        TaskRunner.run(task, null);
    }

    public static void forwardMessage(long cnt, long timestamp, ImConversation from, Message message, BasicCallback callback) {
        long userId = Session.getUserId();
        if (userId == 0) {
            CallbackUtil.callError(callback, 871300, strings[5]);
            return;
        }
        ForwardMessageTask task = new ForwardMessageTask(cnt, userId, timestamp, from, (ImMessage) message);
        task.setCallback(callback);
        pendingTasks.put(timestamp, task);
        TaskRunner.run(task, null);
    }

    public static void updateUserInfo(int resultType, long timestamp, BasicCallback callback) {
        long userId = Session.getUserId();
        if (userId == 0) {
            Logger.info(strings[3], strings[61]);
            CallbackUtil.callError(callback, 871300, strings[5]);
            return;
        }
        Task task = resultType == 1 ? new UpdateUserInfoTask(timestamp, userId) : new UpdateUserInfoFallbackTask(timestamp, userId);
        task.setCallback(callback);
        pendingTasks.put(timestamp, task);
        TaskRunner.run(task, null);
    }

    public static void uploadAvatar(final ByteString image, final boolean isAvatar, final RequestCallback<ByteString> callback) {
        long userId = Session.getUserId();
        if (userId == 0) {
            Logger.info(strings[3], strings[36]);
            CallbackUtil.callError(callback, 871300, strings[5]);
        } else if (image == null) {
            Logger.error(strings[3], strings[35]);
            CallbackUtil.callError(callback, 871301, strings[34]);
        } else {
            final long timestamp = CallbackUtil.nextId();
            UploadAvatarTask task = new UploadAvatarTask(userId, timestamp, isAvatar, image);
            task.setCallback(callback);
            pendingTasks.put(timestamp, task);
            TaskRunner.run(task, null);
        }
    }

    public static void updateUserRemark(String username, String appKey, long timestamp, long requestId, BasicCallback callback) {
        long userId = Session.getUserId();
        if (userId == 0) {
            Logger.info(strings[3], strings[53]);
            CallbackUtil.callError(callback, 871300, strings[5]);
            return;
        }
        UpdateUserRemarkTask task = new UpdateUserRemarkTask(timestamp, username, appKey, requestId, userId);
        task.setCallback(callback);
        pendingTasks.put(requestId, task);
        TaskRunner.run(task, null);
    }

    public static void addGroupMemberWithNote(long gid, int status, String note, long timestamp, BasicCallback callback) {
        long userId = Session.getUserId();
        if (userId == 0) {
            Logger.info(strings[3], strings[28]);
            CallbackUtil.callError(callback, 871300, strings[5]);
            return;
        } else if (gid == userId) {
            Logger.info(strings[3], strings[27] + userId);
            CallbackUtil.callError(callback, 871317, strings[15]);
            return;
        } else {
            AddGroupMemberWithNoteTask task = new AddGroupMemberWithNoteTask(gid, status, note, timestamp, userId);
            task.setCallback(callback);
            pendingTasks.put(timestamp, task);
            TaskRunner.run(task, null);
        }
    }

    public static void createGroupWithOptions(String gid, String description, Integer blockType, int jpushDoNotDisturb, int doNotNotifyGroupChat, String extra, long timestamp, CreateGroupCallback callback) {
        long userId = Session.getUserId();
        if (userId == 0) {
            Logger.info(strings[3], strings[52] + userId);
            CallbackUtil.callError(callback, 871300, strings[5]);
            return;
        }
        CreateGroupWithOptionsTask task = new CreateGroupWithOptionsTask(gid, description, blockType, doNotNotifyGroupChat, jpushDoNotDisturb, extra, timestamp, userId);
        task.setCallback(callback);
        pendingTasks.put(timestamp, task);
        TaskRunner.run(task, null);
    }

    public static void updateUserProfile(long timestamp, String messageTextFile, String disturb, String minLevel, long requestCode, BasicCallback callback) {
        long userId = Session.getUserId();
        if (userId == 0) {
            Logger.info(strings[3], strings[21] + userId);
            CallbackUtil.callError(callback, 871300, strings[5]);
            return;
        }
        UpdateUserProfileTask task = new UpdateUserProfileTask(timestamp, messageTextFile, disturb, minLevel, requestCode, userId);
        task.setCallback(callback);
        pendingTasks.put(requestCode, task);
        TaskRunner.run(task, null);
    }

    public static void setGroupFlag(long gid, int configFile, boolean jpush, long timestamp, BasicCallback callback) {
        long userId = Session.getUserId();
        if (userId == 0) {
            Logger.info(strings[3], strings[37] + userId);
            CallbackUtil.callError(callback, 871300, strings[5]);
            return;
        }
        SetGroupFlagTask task = new SetGroupFlagTask(gid, configFile, jpush, timestamp, userId);
        task.setCallback(callback);
        pendingTasks.put(timestamp, task);
        TaskRunner.run(task, null);
    }

    public static void updateNickname(long configFile, String jpush, long timestamp, BasicCallback callback) {
        long userId = Session.getUserId();
        if (userId == 0) {
            Logger.info(strings[3], strings[20] + userId);
            CallbackUtil.callError(callback, 871300, strings[5]);
            return;
        }
        UpdateNicknameTask task = new UpdateNicknameTask(configFile, jpush, timestamp, userId);
        task.setCallback(callback);
        pendingTasks.put(timestamp, task);
        TaskRunner.run(task, null);
    }

    public static void login(Context context, final String username, final String disturb, final long timestamp, final BasicCallback callback) {
        AsyncTask.execute(new Callable<Object>() {
            private final String strings = decode("", "\u0004\u000fK]f");

            @Override
            public final Object call() throws Exception {
                if (!username.equals(Session.getUsername())) {
                    MessageDispatcher.clearPendingQueues();
                    SessionCache.clear();
                    MessageDispatcher.clearAll();
                    Task task = new LoginTask(username, WhereClauseBuilder.build(disturb), JMessageClient.getSdkVersionString(), timestamp);
                    task.setCallback(callback);
                    MessageDispatcher.pendingTasks.put(timestamp, task);
                    TaskRunner.run(task, null);
                } else {
                    CallbackUtil.callError(callback, 0, strings);
                }
                return null;
            }
        });
    }

    public static void handleGroupApprovals(Collection<GroupApprovalEvent> events, long requestId, BasicCallback callback) {
        long userId = Session.getUserId();
        if (userId == 0) {
            Logger.info(strings[3], strings[30] + userId);
            CallbackUtil.callError(callback, 871300, strings[5]);
            return;
        }
        HandleGroupApprovalsTask task = new HandleGroupApprovalsTask(events, userId, requestId);
        task.setCallback(callback);
        pendingTasks.put(requestId, task);
        TaskRunner.run(task, null);
    }

    public static void enterChatRoom(ChatRoomInfo chatRoomInfo, long requestId, RequestCallback<Conversation> callback) {
        long userId = Session.getUserId();
        if (userId == 0) {
            Logger.info(strings[3], strings[42]);
            CallbackUtil.callError(callback, 871300, strings[5]);
            return;
        }
        EnterChatRoomTask task = new EnterChatRoomTask(chatRoomInfo, userId, requestId);
        task.setCallback(callback);
        pendingTasks.put(requestId, task);
        TaskRunner.run(task, null);
    }

    public static void getUserInfoById(long uid, long timestamp, BasicCallback callback) {
        long userId = Session.getUserId();
        if (userId == 0) {
            Logger.info(strings[3], strings[19]);
            CallbackUtil.callError(callback, 871300, strings[5]);
            return;
        }
        GetUserInfoByIdTask task = new GetUserInfoByIdTask(uid, userId, timestamp);
        task.setCallback(callback);
        pendingTasks.put(timestamp, task);
        TaskRunner.run(task, null);
    }

    public static void exitGroup(long gid, long timestamp, BasicCallback callback) {
        long userId = Session.getUserId();
        if (userId == 0) {
            Logger.info(strings[3], strings[44] + userId);
            CallbackUtil.callError(callback, 871300, strings[5]);
            return;
        }
        ExitGroupTask task = new ExitGroupTask(gid, timestamp, userId);
        task.setCallback(callback);
        pendingTasks.put(timestamp, task);
        TaskRunner.run(task, null);
    }

    public static void updateFriendNote(long targetId, long to, long timestamp, int cid, long newId) {
        TaskRunner.run(new UpdateFriendNoteTask(targetId, to, timestamp, cid, newId, Session.getUserId()), null);
    }

    public static void updateGroupMemberNote(long gid, int supported, String note, long timestamp, BasicCallback callback) {
        long userId = Session.getUserId();
        if (userId == 0) {
            Logger.info(strings[3], strings[24] + userId);
            CallbackUtil.callError(callback, 871300, strings[5]);
            return;
        }
        UpdateGroupMemberNoteTask task = new UpdateGroupMemberNoteTask(gid, supported, note, timestamp, userId);
        task.setCallback(callback);
        pendingTasks.put(timestamp, task);
        TaskRunner.run(task, null);
    }

    public static void sendUploadedFile(UploadedFile uploadedFile, BasicCallback callback, long timestamp) {
        long userId = Session.getUserId();
        if (userId == 0) {
            CallbackUtil.callError(callback, 871300, strings[5]);
            return;
        } else if (uploadedFile == null) {
            Logger.warn(strings[3], strings[47]);
            CallbackUtil.callError(callback, 871320, strings[48]);
        } else {
            SendUploadedFileTask task = new SendUploadedFileTask(userId, uploadedFile, timestamp);
            task.setCallback(callback);
            pendingTasks.put(timestamp, task);
            TaskRunner.run(task, null);
        }
    }

    public static void blockUser(long targetUid, long timestamp, BasicCallback callback) {
        long userId = Session.getUserId();
        if (userId == 0) {
            Logger.info(strings[3], strings[49] + targetUid);
            CallbackUtil.callError(callback, 871300, strings[5]);
            return;
        } else if (userId == targetUid) {
            Logger.info(strings[3], strings[50] + userId);
            CallbackUtil.callError(callback, 871317, strings[15]);
            return;
        } else {
            BlockUserTask task = new BlockUserTask(targetUid, timestamp, userId);
            task.setCallback(callback);
            pendingTasks.put(timestamp, task);
            TaskRunner.run(task, null);
        }
    }

    public static void addGroupMembers(long gid, long timestamp, Collection<Long> members, long requestId, BasicCallback callback) {
        long userId = Session.getUserId();
        if (userId == 0) {
            Logger.info(strings[3], strings[14] + userId);
            CallbackUtil.callError(callback, 871300, strings[5]);
            return;
        }
        AddGroupMembersTask task = new AddGroupMembersTask(gid, timestamp, members, userId, requestId);
        task.setCallback(callback);
        pendingTasks.put(requestId, task);
        TaskRunner.run(task, null);
    }

    public static void deleteFriendRequest(long username, long id, BasicCallback callback) {
        long userId = Session.getUserId();
        if (userId == 0) {
            Logger.info(strings[3], strings[32] + username);
            CallbackUtil.callError(callback, 871300, strings[5]);
            return;
        }
        DeleteFriendRequestTask task = new DeleteFriendRequestTask(username, id, userId);
        task.setCallback(callback);
        pendingTasks.put(id, task);
        TaskRunner.run(task, null);
    }

    public static void ignoreFriendRequest(long id, long requestId) {
        TaskRunner.run(new IgnoreFriendRequestTask(id, requestId, Session.getUserId()), null);
    }

    public static void rejectFriendRequest(long id, long requestId, BasicCallback callback) {
        long userId = Session.getUserId();
        if (userId == 0) {
            Logger.info(strings[3], strings[18] + id);
            CallbackUtil.callError(callback, 871300, strings[5]);
            return;
        }
        RejectFriendRequestTask task = new RejectFriendRequestTask(id, requestId, userId);
        task.setCallback(callback);
        pendingTasks.put(requestId, task);
        TaskRunner.run(task, null);
    }

    public static void acceptFriendRequest(long id, long requestId, BasicCallback callback) {
        long userId = Session.getUserId();
        if (userId == 0) {
            Logger.info(strings[3], strings[58] + id);
            CallbackUtil.callError(callback, 871300, strings[5]);
            return;
        }
        AcceptFriendRequestTask task = new AcceptFriendRequestTask(id, requestId, userId);
        task.setCallback(callback);
        pendingTasks.put(requestId, task);
        TaskRunner.run(task, null);
    }

    public static void addGroupAdmins(long id, List<Long> users, long requestId, BasicCallback callback) {
        long userId = Session.getUserId();
        if (userId == 0) {
            Logger.info(strings[3], strings[66] + userId);
            CallbackUtil.callError(callback, 871300, strings[5]);
            return;
        }
        AddGroupAdminsTask task = new AddGroupAdminsTask(id, users, requestId, userId);
        task.setCallback(callback);
        pendingTasks.put(requestId, task);
        TaskRunner.run(task, null);
    }

    public static void transferGroupOwner(long id, List<Long> users, long requestId, BasicCallback callback) {
        long userId = Session.getUserId();
        if (userId == 0) {
            Logger.info(strings[3], strings[51] + userId);
            CallbackUtil.callError(callback, 871300, strings[5]);
            return;
        }
        TransferGroupOwnerTask task = new TransferGroupOwnerTask(id, users, userId, requestId);
        task.setCallback(callback);
        pendingTasks.put(requestId, task);
        TaskRunner.run(task, null);
    }

    public static void setChatRoomOwner(long username, List<Long> id, long requestId, BasicCallback callback) {
        long userId = Session.getUserId();
        if (userId == 0) {
            Logger.info(strings[3], strings[22] + userId);
            CallbackUtil.callError(callback, 871300, strings[5]);
            return;
        }
        SetChatRoomOwnerTask task = new SetChatRoomOwnerTask(username, id, userId, requestId);
        task.setCallback(callback);
        pendingTasks.put(requestId, task);
        TaskRunner.run(task, null);
    }

    public static void addChatRoomMembers(List<Long> members, long requestId, BasicCallback callback) {
        long userId = Session.getUserId();
        if (userId == 0) {
            Logger.info(strings[3], strings[62] + userId);
            CallbackUtil.callError(callback, 871300, strings[5]);
        } else if (members.contains(Long.valueOf(userId))) {
            Logger.info(strings[3], strings[62] + userId);
            CallbackUtil.callError(callback, 871317, strings[15]);
        } else {
            AddChatRoomMembersTask task = new AddChatRoomMembersTask(members, requestId, userId);
            task.setCallback(callback);
            pendingTasks.put(requestId, task);
            TaskRunner.run(task, null);
        }
    }

    public static void createChatRoomMembers(long key, List<Long> requestIds, long requestId, BasicCallback callback) {
        long userId = Session.getUserId();
        if (userId == 0) {
            Logger.info(strings[3], strings[23] + userId);
            CallbackUtil.callError(callback, 871300, strings[5]);
            return;
        }
        CreateChatRoomMembersTask task = new CreateChatRoomMembersTask(key, requestIds, requestId, userId);
        task.setCallback(callback);
        pendingTasks.put(requestId, task);
        TaskRunner.run(task, null);
    }

    public static void setGroupAdmins(long gid, List<Long> userList, long requestId, BasicCallback callback) {
        long userId = Session.getUserId();
        if (userId == 0) {
            Logger.info(strings[3], strings[54] + userId);
            CallbackUtil.callError(callback, 871300, strings[5]);
            return;
        }
        SetGroupAdminsTask task = new SetGroupAdminsTask(gid, userList, requestId, userId);
        task.setCallback(callback);
        pendingTasks.put(requestId, task);
        TaskRunner.run(task, null);
    }

    public static boolean setUserDescription(String msgContent, long timestamp) {
        long userId = Session.getUserId();
        if (userId == 0) {
            return false;
        }
        SetUserDescriptionTask task = new SetUserDescriptionTask(msgContent, timestamp, userId);
        pendingTasks.put(timestamp, task);
        TaskRunner.run(task, null);
        return true;
    }

    public static void addToBlacklist(long gid, long pid, long timestamp, BasicCallback callback) {
        long userId = Session.getUserId();
        if (userId == 0) {
            Logger.info(strings[3], strings[25] + userId);
            CallbackUtil.callError(callback, 871300, strings[5]);
            return;
        }
        AddToBlacklistTask task = new AddToBlacklistTask(gid, pid, timestamp, userId);
        task.setCallback(callback);
        pendingTasks.put(timestamp, task);
        TaskRunner.run(task, null);
    }

    public static void changePassword(String messageTextFile, long disturb) {
        TaskRunner.run(new ChangePasswordTask(messageTextFile, disturb, Session.getUserId()), null);
        SessionCache.clear();
        clearPendingQueues();
        clearAll();
        ConversationHelper.reset();
    }

    public static void unblockUser(long targetUid, long timestamp, BasicCallback callback) {
        long userId = Session.getUserId();
        if (userId == 0) {
            Logger.info(strings[3], strings[45] + targetUid);
            CallbackUtil.callError(callback, 871300, strings[5]);
            return;
        }
        UnblockUserTask task = new UnblockUserTask(targetUid, timestamp, userId);
        task.setCallback(callback);
        pendingTasks.put(timestamp, task);
        TaskRunner.run(task, null);
    }

    public static void addGroupMembersWithList(long id, List<Long> pid, long requestId, BasicCallback callback) {
        long userId = Session.getUserId();
        if (userId == 0) {
            Logger.info(strings[3], strings[60] + userId);
            CallbackUtil.callError(callback, 871300, strings[5]);
            return;
        }
        AddGroupMembersWithListTask task = new AddGroupMembersWithListTask(id, pid, userId, requestId);
        task.setCallback(callback);
        pendingTasks.put(requestId, task);
        TaskRunner.run(task, null);
    }

    public static void updateGroupMemberRole(long configFile, int jpush, long timestamp, BasicCallback callback) {
        long userId = Session.getUserId();
        if (userId == 0) {
            Logger.info(strings[3], strings[65] + userId);
            CallbackUtil.callError(callback, 871300, strings[5]);
            return;
        }
        UpdateGroupMemberRoleTask task = new UpdateGroupMemberRoleTask(configFile, jpush, timestamp, userId);
        task.setCallback(callback);
        pendingTasks.put(timestamp, task);
        TaskRunner.run(task, null);
    }

    public static void removeFriend(long gid, long pid) {
        TaskRunner.run(new RemoveFriendTask(gid, pid, Session.getUserId()), null);
    }

    public static void updateUserAvatar(long targetUid, long timestamp, BasicCallback callback) {
        long userId = Session.getUserId();
        if (userId == 0) {
            Logger.info(strings[3], strings[16] + targetUid);
            CallbackUtil.callError(callback, 871300, strings[5]);
            return;
        } else if (userId == targetUid) {
            Logger.info(strings[3], strings[17] + userId);
            CallbackUtil.callError(callback, 871317, strings[15]);
            return;
        } else {
            UpdateUserAvatarTask task = new UpdateUserAvatarTask(targetUid, timestamp, userId);
            task.setCallback(callback);
            pendingTasks.put(timestamp, task);
            TaskRunner.run(task, null);
        }
    }

    public static TaskResult sendMessage(long cid, Message message, long timestamp, MessageCallback callback) {
        return sendMessageInternal(cid, null, message, timestamp, callback);
    }

    public static TaskResult sendMessageWithOptions(long cid, Message message, MessageSendingOptions options, long timestamp, MessageCallback callback) {
        return sendMessageInternal(cid, options, message, timestamp, callback);
    }

    public static TaskResult sendMessageWithOptions(long cid, MessageSendingOptions options, Message message, long timestamp, MessageCallback callback) {
        return sendMessageInternal(cid, options, message, timestamp, callback);
    }

    public static void updateGroupInfo(long timestamp, long message, long description, long _groupInfoId, int disturb, String id, long requestId, BasicCallback callback) {
        long userId = Session.getUserId();
        if (userId == 0) {
            Logger.info(strings[3], strings[12] + userId);
            CallbackUtil.callError(callback, 871300, strings[5]);
            return;
        }
        UpdateGroupInfoTask task = new UpdateGroupInfoTask(timestamp, message, description, _groupInfoId, disturb, id, requestId, userId);
        task.setCallback(callback);
        pendingTasks.put(requestId, task);
        TaskRunner.run(task, null);
    }

    public static void removeGroupMembers(long id, Collection<Long> cnt, long timestamp, BasicCallback callback) {
        long userId = Session.getUserId();
        if (userId == 0) {
            Logger.info(strings[3], strings[26] + userId);
            CallbackUtil.callError(callback, 871300, strings[5]);
            return;
        }
        RemoveGroupMembersTask task = new RemoveGroupMembersTask(id, cnt, userId, timestamp);
        task.setCallback(callback);
        pendingTasks.put(timestamp, task);
        TaskRunner.run(task, null);
    }

    public static void setTopConversation(long targetId, String configFile, boolean jpush, long timestamp, BasicCallback callback) {
        long userId = Session.getUserId();
        if (userId == 0) {
            Logger.info(strings[3], strings[29] + userId);
            CallbackUtil.callError(callback, 871300, strings[5]);
            return;
        }
        SetTopConversationTask task = new SetTopConversationTask(targetId, configFile, jpush, timestamp, userId);
        task.setCallback(callback);
        pendingTasks.put(timestamp, task);
        TaskRunner.run(task, null);
    }

    public static void setChatRoomMembers(List<Long> members, long requestId, BasicCallback callback) {
        long userId = Session.getUserId();
        if (userId == 0) {
            Logger.info(strings[3], strings[31] + userId);
            CallbackUtil.callError(callback, 871300, strings[5]);
        } else if (members.contains(Long.valueOf(userId))) {
            Logger.info(strings[3], strings[31] + userId);
            CallbackUtil.callError(callback, 871317, strings[15]);
        } else {
            SetChatRoomMembersTask task = new SetChatRoomMembersTask(members, requestId, userId);
            task.setCallback(callback);
            pendingTasks.put(requestId, task);
            TaskRunner.run(task, null);
        }
    }

    public static void updateGroupName(long disturb, long supported, String users, long requestId, BasicCallback callback) {
        long userId = Session.getUserId();
        if (userId == 0) {
            Logger.info(strings[3], strings[38] + userId);
            CallbackUtil.callError(callback, 871300, strings[5]);
            return;
        }
        UpdateGroupNameTask task = new UpdateGroupNameTask(disturb, supported, users, requestId, userId);
        task.setCallback(callback);
        pendingTasks.put(requestId, task);
        TaskRunner.run(task, null);
    }

    public static void setGroupMembers(long isGroupMsg, boolean groupId, List<Long> id, long requestId, BasicCallback callback) {
        long userId = Session.getUserId();
        if (userId == 0) {
            Logger.info(strings[3], strings[68] + userId);
            CallbackUtil.callError(callback, 871300, strings[5]);
            return;
        }
        SetGroupMembersTask task = new SetGroupMembersTask(isGroupMsg, groupId, id, requestId, userId);
        task.setCallback(callback);
        pendingTasks.put(requestId, task);
        TaskRunner.run(task, null);
    }

    public static void removeGroupAdmins(long configFile, List<Long> username, long requestId, BasicCallback callback) {
        long userId = Session.getUserId();
        if (userId == 0) {
            Logger.info(strings[3], strings[43] + userId);
            CallbackUtil.callError(callback, 871300, strings[5]);
            return;
        }
        RemoveGroupAdminsTask task = new RemoveGroupAdminsTask(configFile, username, userId, requestId);
        task.setCallback(callback);
        pendingTasks.put(requestId, task);
        TaskRunner.run(task, null);
    }

    public static void removeBlacklistEntry(long id, long requestId, BasicCallback callback) {
        long userId = Session.getUserId();
        if (userId == 0) {
            Logger.info(strings[3], strings[33] + userId);
            CallbackUtil.callError(callback, 871300, strings[5]);
            return;
        }
        RemoveBlacklistEntryTask task = new RemoveBlacklistEntryTask(id, requestId, userId);
        task.setCallback(callback);
        pendingTasks.put(requestId, task);
        TaskRunner.run(task, null);
    }

    public static void deleteConversationMessage(Conversation conversation, int private_msg_id, long timestamp) {
        long userId = Session.getUserId();
        if (userId == 0 || private_msg_id == 0) {
            Logger.warn(strings[3], strings[57] + userId + strings[55] + private_msg_id);
            return;
        }
        Object info = conversation.getTargetInfo();
        long targetId;
        int targetType;
        switch (conversation.getType()) {
            case single:
                targetId = ((UserInfo) info).getUserID();
                targetType = 3;
                break;
            case group:
                targetId = ((GroupInfo) info).getGroupID();
                targetType = 4;
                break;
            case chatroom:
                Logger.debug(strings[3], strings[56]);
                return;
            default:
                targetId = 0;
                targetType = 0;
                break;
        }
        DeleteConversationMessageTask task = new DeleteConversationMessageTask(targetId, targetType, private_msg_id, timestamp, userId);
        TaskRunner.run(task, null);
    }

    public static void removeChatRoomMembers(long key, List<Long> requestIds, long requestId, BasicCallback callback) {
        long userId = Session.getUserId();
        if (userId == 0) {
            Logger.info(strings[3], strings[63] + userId);
            CallbackUtil.callError(callback, 871300, strings[5]);
            return;
        }
        RemoveChatRoomMembersTask task = new RemoveChatRoomMembersTask(key, requestIds, requestId, userId);
        task.setCallback(callback);
        pendingTasks.put(requestId, task);
        TaskRunner.run(task, null);
    }

    public static void setGroupOwner(long id, Collection<Long> newOwnerID, long requestId, BasicCallback callback) {
        long userId = Session.getUserId();
        if (userId == 0) {
            Logger.info(strings[3], strings[64] + userId);
            CallbackUtil.callError(callback, 871300, strings[5]);
            return;
        }
        SetGroupOwnerTask task = new SetGroupOwnerTask(id, newOwnerID, userId, requestId);
        task.setCallback(callback);
        pendingTasks.put(requestId, task);
        TaskRunner.run(task, null);
    }

    public static void clearAll() {
        ChatRoomManager.reset();
        MessageNotifier.getInstance().clearNotifications();
        TaskCache.tasks.clear();
        ConversationManager.getInstance().stop();
        UserManager.getInstance().clear();
        UserCacheSync.clear();
        GroupManager.getInstance().reset();
        stopSession();
        GetTokenTask.resetFlag();
        ContactManager.getInstance().reset();
        TaskRegistry.getInstance().clear();
        GetGroupMembersTask.clearGidCache();
        CacheManager.getInstance().reset();
        MediaCache.getInstance().reset();
        pendingTasks.clear();
        Session.setUsername("");
        Session.setPassword("");
        Session.setAppKey("");
        Session.setUserId(0);
    }

    public static void removeGroupAdmin(long gid, long requestId, BasicCallback callback) {
        long userId = Session.getUserId();
        if (userId == 0) {
            Logger.info(strings[3], strings[40]);
            CallbackUtil.callError(callback, 871300, strings[5]);
            return;
        } else if (gid == userId) {
            Logger.info(strings[3], strings[39] + userId);
            CallbackUtil.callError(callback, 871317, strings[15]);
            return;
        } else {
            RemoveGroupAdminTask task = new RemoveGroupAdminTask(gid, requestId, userId);
            task.setCallback(callback);
            pendingTasks.put(requestId, task);
            TaskRunner.run(task, null);
        }
    }

    public static void updateGroupMember(long id, int timestamp, long requestId, BasicCallback callback) {
        long userId = Session.getUserId();
        if (userId == 0) {
            Logger.info(strings[3], strings[11] + userId);
            CallbackUtil.callError(callback, 871300, strings[5]);
            return;
        }
        UpdateGroupMemberTask task = new UpdateGroupMemberTask(id, timestamp, requestId, userId);
        task.setCallback(callback);
        pendingTasks.put(requestId, task);
        TaskRunner.run(task, null);
    }

    public static void resetHeartbeat() {
        long userId = Session.getUserId();
        if (0 != userId) {
            timerHandler.removeMessages(1);
            Logger.verbose(strings[3], strings[41]);
            timerHandler.sendEmptyMessageDelayed(1, 30000L);
        }
    }

    private static void clearPendingQueues() {
        ((ThreadPoolExecutor) AsyncTask.executor).getQueue().clear();
        TransactionContext.reset();
        ((ThreadPoolExecutor) MediaDownloader.executor).getQueue().clear();
        ((ThreadPoolExecutor) AbstractTask.httpTaskExecutor).getQueue().clear();
    }

    public static void scheduleHeartbeat() {
        if (!timerHandler.hasMessages(1)) {
            long userId = Session.getUserId();
            if (0 != userId) {
                Logger.verbose(strings[3], strings[59]);
                timerHandler.sendEmptyMessageDelayed(1, 2000);
            }
        }
    }

    public static void stopSession() {
        long userId = Session.getUserId();
        if (0 != userId) {
            Logger.verbose(strings[3], strings[46]);
            timerHandler.removeMessages(1);
            MessageCache.getInstance().clear();
            ConversationCache.getInstance().clear();
        }
    }

    public static void addFriend(long userId, long requestId) {
        TaskRunner.run(new AddFriendTask(userId, requestId, Session.getUserId()), null);
    }

    public static final class TaskResult {
        private int code;
        private String message;

        public final TaskResult setCode(int code) {
            this.code = code;
            return this;
        }

        public final TaskResult setMessage(String message) {
            this.message = message;
            return this;
        }

        public final String getMessage() {
            return this.message;
        }

        public final int getCode() {
            return this.code;
        }
    }

    // Repeats the periodic task every five minutes once triggered
    private static final class TimerHandler extends Handler {
        private static final String[] strings;

        static {
            String[] encoded = {"", ""};
            String[] decoded = new String[encoded.length];
            for (int i = 0; i < encoded.length; i++) {
                decoded[i] = decode(encoded[i], "2\u007fDJ(");
            }
            strings = decoded;
        }

        TimerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                Logger.info(strings[0], strings[1]);
                AsyncTask.execute(new Callable<Object>() {
                    @Override
                    public final Object call() throws Exception {
                        long userId = Session.getUserId();
                        MessageDispatcher.updateFriendNote(Session.getCursor(userId), Session.getFilter(userId), Session.getLimit(userId), Session.getMessageTimeout(), CallbackUtil.nextId());
                        TimerHandler.this.sendEmptyMessageDelayed(1, 300000);
                        return null;
                    }
                });
            }
            super.handleMessage(msg);
        }
    }
}
