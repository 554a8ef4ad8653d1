/*
 * Turns incoming chat messages into app events and system notifications. Messages enter through
 * requestMessage, loadMessage or fetchMessagesAndDownload, which parse them with MessageHandler
 * and then either start a media download or hand the message straight to dispatchOrQueue; download
 * callbacks also end in dispatchOrQueue. While the running flag is false, dispatchOrQueue parks
 * messages in pendingQueue until startProcessing drains them on a new thread, and
 * clearNotifications resets the flag and empties the queue. processMessage fetches missing group
 * or user data, updates the conversation, posts an event and calls buildNotification.
 * buildNotification applies do-not-disturb rules and a five-second alert throttle, then posts one
 * notification per target id plus app key.
 */
package cn.zensaro.biz.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import cn.zensaro.core.events.EventBus;
import cn.zensaro.core.logging.Logger;
import cn.zensaro.core.queue.MessageQueue;
import cn.zensaro.core.tasks.AsyncTask;
import cn.zensaro.core.tasks.TaskContinuation;
import cn.zensaro.biz.ConversationHelper;
import cn.zensaro.biz.IMConfig;
import cn.zensaro.biz.download.MediaDownloader;
import cn.zensaro.biz.manager.ConversationManager;
import cn.zensaro.biz.manager.GroupManager;
import cn.zensaro.biz.manager.UserManager;
import cn.zensaro.biz.model.ImConversation;
import cn.zensaro.biz.model.ImGroup;
import cn.zensaro.biz.model.ImMessage;
import cn.zensaro.biz.model.ImUser;
import cn.zensaro.biz.protocol.handler.message.MessageHandler;
import cn.zensaro.biz.protocol.proto.EventProto;
import cn.zensaro.biz.protocol.proto.ImProto;
import cn.zensaro.biz.protocol.proto.SyncProto;
import cn.zensaro.biz.util.CallbackUtil;
import cn.zensaro.biz.httptask.task.GetGroupInfoTask;
import cn.zensaro.biz.httptask.task.GetGroupMembersTask;
import cn.zensaro.biz.httptask.task.GetUserInfoTask;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.content.CompoundContent;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.event.ChatRoomMessageEvent;
import cn.jpush.im.android.api.event.MessageBaseEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.helpers.IMReceiver;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MessageNotifier {
	/**
	 * Lazily created singleton, built on the first getInstance call while holding the class lock.
	 */
	private static MessageNotifier		instance;
	// Masked string tables, unmasked once when the class is loaded
	private static final String[]		STRINGS = unmask(new String[] {
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", ""
	}, 32, 3, 96, 93, 13);
	private static final String[]		CALLBACK_STRINGS = unmask(new String[] { "", "" }, 72, 98, 10, 12, 31);
	private static final String[]		WORKER_STRINGS = unmask(new String[] { "", "" }, 83, 81, 81, 106, 123);
	private NotificationManager			notificationManager;
	/**
	 * Gate for dispatchOrQueue: while false, messages are queued instead of processed.
	 * startProcessing sets it and clearNotifications clears it.
	 */
	private AtomicBoolean				running = new AtomicBoolean(false);
	/**
	 * Wall-clock time in milliseconds of the last notification that was allowed to keep its alert
	 * defaults; it drives the five-second throttle in buildNotification.
	 */
	private long						lastNotifyTime = 0;
	/**
	 * Holds PendingMessage entries collected while running is false, in arrival order, until
	 * startProcessing drains them.
	 */
	private MessageQueue				pendingQueue = new MessageQueue();

	// Each character is XOR-ed with a mask that repeats every five characters
	private static String[] unmask(String[] masked, int k0, int k1, int k2, int k3, int k4) {
		// The key for a character is chosen by its index modulo five, so index 7 uses k2 because 7
		// % 5 = 2, and index 10 wraps back to k0.
		String[] plain = new String[masked.length];
		for (int n = 0; n < masked.length; n++) {
			char[] chars = masked[n].toCharArray();
			int i = 0;
			do {
				int k;
				switch (i % 5) {
					case 0:
						k = k0;
						break;
					case 1:
						k = k1;
						break;
					case 2:
						k = k2;
						break;
					case 3:
						k = k3;
						break;
					default:
						k = k4;
						break;
				}
				chars[i] ^= k;
				i++;
			} while (i < chars.length);
			// Results are interned, so equal strings from the tables share one instance.
			plain[n] = new String(chars).intern();
		}
		return plain;
	}

	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized MessageNotifier getInstance() {
		if (instance == null) {
			instance = new MessageNotifier();
		}
		return instance;
	}

	private MessageNotifier() {
		// Requires ConversationHelper.context to be set before the first getInstance call, because
		// the constructor reads it immediately.
		this.notificationManager = (NotificationManager) ConversationHelper.context.getSystemService(STRINGS[0]);
	}

	/**
	 * Chatroom messages are wrapped in a ChatRoomMessageEvent holding a one-element list. Every
	 * other case, including a null message, becomes a plain MessageEvent.
	 */
	public static void postMessageEvent(int msgCount, String messageId, Message message) {
		MessageBaseEvent messageEvent = null;
		if (message != null && message.getTargetType() == ConversationType.chatroom) {
			messageEvent = new ChatRoomMessageEvent(msgCount, messageId, Collections.singletonList(message));
		} else {
			messageEvent = new MessageEvent(msgCount, messageId, message);
		}
		EventBus.getInstance().post(messageEvent);
	}

	/**
	 * Reads running once. A message that arrives while startProcessing is draining the queue is
	 * processed directly on the caller's thread, so it can be handled before older queued entries.
	 */
	private void dispatchOrQueue(ImMessage message, boolean showNotification, boolean autoDownload) {
		if (!running.get()) {
			Logger.debug(STRINGS[4], STRINGS[59] + pendingQueue.size);
			pendingQueue.enqueue(new PendingMessage(message, showNotification, autoDownload));
		} else {
			Logger.debug(STRINGS[4], STRINGS[58]);
			processMessage(message, showNotification, autoDownload);
		}
	}

	/**
	 * 需要自动下载的消息返回 true，否则返回 false
	 */
	private boolean autoDownloadMedia(ImMessage message, boolean showNotification, boolean autoDownload, final boolean isOffline) {
		// The callback carries both flags so that, once the download ends, dispatchOrQueue gets
		// the same values the caller would have passed. A true result tells callers not to
		// dispatch themselves, because the callback will.
		MediaDownloadCallback mediaDownloadCallback = new MediaDownloadCallback(message, showNotification, autoDownload);
		final MediaDownloader downloader = new MediaDownloader();
		boolean handled = true;
		if (message.getContent() instanceof ImageContent) {
			ImageContent content = (ImageContent) message.getContent();
			// isOffline is forwarded for image and voice downloads; compound content starts its
			// own downloads without it.
			downloader.downloadImage(message, content.getWidth(), content.getHeight(), content.getMediaID(),
					mediaDownloadCallback, isOffline);
		} else if (message.getContent() instanceof VoiceContent) {
			downloader.downloadVoice(message, ((VoiceContent) message.getContent()).getMediaID(), mediaDownloadCallback, isOffline);
		} else if (message.getContent() instanceof CompoundContent) {
			((CompoundContent) message.getContent()).autoDownloadWhenMsgReceived(message, mediaDownloadCallback);
		} else {
			// No media to fetch, so the caller must dispatch the message itself.
			handled = false;
		}
		return handled;
	}

	/**
	 * Here autoDownload does not start downloads. It decides whether the sender profile is
	 * refreshed, the conversation's latest message is updated and an event is posted.
	 * showNotification only matters for received messages.
	 */
	private void processMessage(ImMessage message, boolean showNotification, boolean autoDownload) {
		if (message == null) {
			Logger.error(STRINGS[4], STRINGS[54]);
			return;
		}
		ImConversation conversation = ConversationManager.getInstance().getConversation(message.getTargetType(), message.getTargetID(), message.getTargetAppKey());
		if (conversation != null) {
			// 群聊会话：本地没有群信息时从服务器获取群资料，没有群成员时获取群成员
			if (conversation.getType() == ConversationType.group) {
				long gid = 0;
				try {
					// A group target id that does not parse as a long aborts processing entirely,
					// so no event and no notification are produced.
					gid = Long.parseLong(conversation.getTargetId());
				} catch (NumberFormatException e) {
					Logger.verbose(STRINGS[4], STRINGS[51]);
					return;
				}
				ImGroup groupInfo = GroupManager.getInstance().getGroup(gid);
				// No cached group triggers a full group-info fetch. A cached group with an empty
				// member list only triggers a member fetch.
				if (groupInfo == null) {
					new GetGroupInfoTask(gid, null, false, false).execute();
				} else if (groupInfo.getMembers().isEmpty()) {
					new GetGroupMembersTask(gid, false, true).execute();
				}
			} else if (conversation.getType() == ConversationType.single) {
				UserInfo userInfo = UserManager.getInstance().getUser(conversation.getTargetId(), conversation.getTargetAppKey());
				if (userInfo == null) {
					new GetUserInfoTask(conversation.getTargetId(), conversation.getTargetAppKey(), null, false, false, true).execute();
				}
			}
			if (autoDownload) {
				UserInfo userInfo = message.getFromUser();
				// The sender profile is refetched only when the message carries a newer profile
				// modification time than the cached user.
				if (userInfo != null && message.getSenderUserInfoMTime() > userInfo.getmTime()) {
					Logger.debug(STRINGS[4], STRINGS[55]);
					new GetUserInfoTask(userInfo.getUserID(), null, true, false, false).execute();
				}
				// The server id and creation time of this message become the conversation's
				// latest-message markers before the event is posted.
				long maxMessageId = message.getServerMessageId();
				long lastCreatetime = message.getCreateTime();
				conversation.updateLatestMessage(maxMessageId, lastCreatetime);
				MessageNotifier.postMessageEvent(0, STRINGS[52], message);
			}
			if (showNotification && message.getDirect() == MessageDirect.receive) {
				buildNotification(message);
			}
		} else {
			// No local conversation means nothing is fetched, posted or notified.
			Logger.debug(STRINGS[4], STRINGS[53]);
		}
	}

	/**
	 * Completion handler for media downloads. It updates the stored message and then forwards the
	 * message to dispatchOrQueue with the flags captured at creation.
	 */
	private final class MediaDownloadCallback extends DownloadCompletionCallback {
		private ImMessage message;
		private boolean showNotification = true;
		private boolean autoDownload = true;

		MediaDownloadCallback(ImMessage message, boolean showNotification, boolean autoDownload) {
			super(false);
			this.message = message;
			this.showNotification = showNotification;
			this.autoDownload = autoDownload;
		}

		@Override
		public void onComplete(int responseCode, String responseMessage, File file) {
			String targetId = message.getTargetID();
			ConversationType conversationType = message.getTargetType();
			ImConversation conversation = ConversationManager.getInstance().getConversation(conversationType, targetId, message.getTargetAppKey());
			if (conversation == null) {
				Logger.warn(CALLBACK_STRINGS[0], CALLBACK_STRINGS[1]);
				return;
			}
			// Compound content manages its own parts, so it skips the content and status updates
			// and goes straight to dispatch.
			if (!(message.getContent() instanceof CompoundContent)) {
				MessageStatus newStatus = MessageStatus.receive_success;
				// A response code of 0 counts as success. Any other code marks a received message
				// as receive_fail.
				boolean downloadSucc = (responseCode == 0);
				if (downloadSucc) {
					ImageContent imageContent;
					// Only image and voice content get a local path. Other content types still
					// have their unchanged content saved.
					switch (message.getContentType()) {
						case image:
							imageContent = (ImageContent) message.getContent();
							imageContent.setLocalThumbnailPath(file.getAbsolutePath());
							break;
						case voice:
							VoiceContent voiceContent = (VoiceContent) message.getContent();
							voiceContent.setLocalPath(file.getAbsolutePath());
							break;
					}
					// 下载成功后更新会话中的消息内容
					conversation.updateMessageContent(message, message.getContent());
				} else {
					newStatus = MessageStatus.receive_fail;
				}
				// 接收方向的消息更新一下接收状态
				if (MessageDirect.receive == message.getDirect())
					conversation.updateMessageStatus(message, newStatus);
			}
			// Runs whether the download succeeded or failed, so a failed download still leads to
			// an event or notification.
			dispatchOrQueue(message, showNotification, autoDownload);
		}
	}

	/**
	 * Offline-sync entry point. It parses a batch, starts downloads for the newest messages, and
	 * may raise at most one notification for the batch.
	 */
	public final AsyncTask<Collection<ImMessage>> fetchMessagesAndDownload(final long requestId, List<ImProto.ChatMsg> messageLists, final Map<Long, SyncProto.SyncEntry> errorMap, final Collection<Long> loadedConversationsAppkeys,
			final Collection<Long> excludeConversationsAppkeys) {
		// With no registered receiver, a task whose result is null is returned and nothing is
		// parsed.
		if (!CallbackUtil.hasReceiver(STRINGS[57])) {
			Logger.info(STRINGS[4], STRINGS[56]);
			return AsyncTask.forResult(null);
		}
		 return MessageHandler.handleMessages(requestId, messageLists, errorMap, loadedConversationsAppkeys, excludeConversationsAppkeys)
			.continueWith(new TaskContinuation() {
				@Override
				public Object then(AsyncTask task) throws Exception {
					List<ImMessage> maybeOfflineMessages = (List<ImMessage>) task.getResult();
					if (maybeOfflineMessages == null)
						return null;
					Object[] offlineMessages = maybeOfflineMessages.toArray();
					boolean syncFinished = false;
					ImMessage lastMessage = null;
					// syncFinished is true only when loadedConversationsAppkeys is non-empty. When
					// it is false, this batch never dispatches a notification, and downloads are
					// started with showNotification false.
					if (!loadedConversationsAppkeys.isEmpty())
						syncFinished = true;
					// Only the last 20 messages may auto-download. With len = 25, indices 5 to 24
					// qualify because 25 - 20 = 5. With len = 12, every index qualifies.
					for (int i = 0, len = offlineMessages.length; i < len; ++i) {
						ImMessage imMessage = (ImMessage) offlineMessages[i];
						// lastMessage tracks the most recent message so far whose sending options
						// ask for a notification.
						if (imMessage.getMessageSendingOptions().isShowNotification())
							lastMessage = imMessage;
						// 只为最后 20 条消息自动下载媒体文件
						boolean needDownload = (len <= 20 || (len - 20) <= i) && imMessage.getContent().needAutoDownloadWhenRecv();
						// Only the final element may trigger a notification, which keeps a synced
						// batch down to one alert.
						boolean isLastMessage = (len - 1) == i;
						// 对有可能需要下载文件的数据执行下载和 autoDownload 流程。
						if (needDownload) {
							// Downloads for offline messages pass autoDownload false, so
							// processMessage later skips the event posting. Only the final message
							// can carry showNotification true.
							autoDownloadMedia(imMessage, syncFinished && isLastMessage, false, true);
						} else if (syncFinished && isLastMessage) {
							// Dispatches lastMessage, which may be an earlier message than the
							// current one. If no message asked for a notification it is null, and
							// processMessage logs and drops it.
							dispatchOrQueue(lastMessage, true, false);
						}
					}
					// The whole parsed list is returned to the continuation chain, not just the
					// messages that were downloaded or notified.
					return task.getResult();
				}
			});
	}

	/**
	 * Builds a notification directly, bypassing the queue and processMessage, so no conversation
	 * data is fetched and no event is posted.
	 */
	public final void onMessageReceived(ImMessage message) {
		if (null != message)
			buildNotification(message);
	}

	public final void cancelNotification(String appKey, String from) {
		if (null == appKey || null == from)
			return;
		// The id is the hash of from + appKey, the same value buildNotification uses with targetID
		// + appKey. Passing the target id as from therefore cancels that conversation's
		// notification.
		notificationManager.cancel((from + appKey).hashCode());
	}

	/**
	 * After this call, new messages are queued again until startProcessing is called.
	 */
	public final void clearNotifications() {
		notificationManager.cancelAll();
		running.set(false);
		pendingQueue.clear();
	}

	/**
	 * Each call starts a new thread that processes queued messages until hasNext reports the queue
	 * empty. Messages dispatched meanwhile go straight to processMessage because running is
	 * already true.
	 */
	public final void startProcessing() {
		running.set(true);
		if (running.get()) {
			Logger.debug(STRINGS[4], STRINGS[50] + pendingQueue.size);
			new Thread(new Runnable() {
				public final void run() {
					while (pendingQueue.hasNext()) {
						Logger.debug(WORKER_STRINGS[1], WORKER_STRINGS[0] + pendingQueue.size);
						PendingMessage cur = (PendingMessage) pendingQueue.dequeue();
						processMessage(cur.message, cur.showNotification, cur.autoDownload);
					}
				}
			}).start();
		}
	}

	/**
	 * Runs requestMessage on a background thread with autoDownload false, so the message is
	 * handled but never notified.
	 */
	public final void requestMessageAsync(final ImProto.ChatMsg requestInfo, final int conversationVersionBase) {
		AsyncTask.callInBackground(new Callable<Void>() {
			@Override
			public Void call() {
				requestMessage(requestInfo, false, conversationVersionBase);
				return null;
			}
		});
	}

	/**
	 * Runs loadMessage in the background with every flag false and version base 0. The message is
	 * parsed, and any media download is started, but no event or notification follows.
	 */
	public final void prefetchMessage(final EventProto.EventMsg info) {
		AsyncTask.callInBackground(new Callable<Void>() {
			@Override
			public Void call() {
				loadMessage(info, false, false, 0);
				return null;
			}
		});
	}

	/**
	 * The autoDownload parameter becomes showNotification for both the download callback and the
	 * direct dispatch. The dispatch's own autoDownload is always true, so processMessage posts the
	 * event.
	 */
	private ImMessage requestMessage(ImProto.ChatMsg requestInfo, boolean autoDownload, int conversationVersionBase) {
		if (!CallbackUtil.hasReceiver(STRINGS[7])) {
			Logger.info(STRINGS[4], STRINGS[5]);
			return null;
		}
		ImProto.MsgContent serverMessage = requestInfo.getMsgContent();
		Logger.debug(STRINGS[4], STRINGS[10] + serverMessage.getContentData().toStringUtf8());
		// Logs the message id together with its index and count from the message metadata.
		Logger.debug(STRINGS[4], STRINGS[6] + requestInfo.getMsgMeta().getMsgId() + STRINGS[8] + requestInfo.getMsgMeta().getIndex()
				+ STRINGS[9] + requestInfo.getMsgMeta().getCount());
		ImMessage message = (ImMessage) MessageHandler.handleChatMsg(requestInfo, conversationVersionBase);
		if (message != null && !autoDownloadMedia(message, autoDownload, true, false)) {
			dispatchOrQueue(message, autoDownload, true);
		}
		return message;
	}

	/**
	 * Maps autoDownload to showNotification and isSync to the dispatch's autoDownload, both for
	 * the download path and the direct path. Downloads here are started with isOffline false.
	 */
	public final ImMessage loadMessage(EventProto.EventMsg requestInfo,
			boolean autoDownload, boolean isSync, int conversationVersionBase) {
		if (!CallbackUtil.hasReceiver(STRINGS[2])) {
			Logger.info(STRINGS[4], STRINGS[1]);
			return null;
		}
		String serverMessageId = requestInfo.getMsgBody().toStringUtf8();
		Logger.debug(STRINGS[4], STRINGS[3] + serverMessageId);
		ImMessage message = (ImMessage) MessageHandler.handleEventMsg(requestInfo, conversationVersionBase);
		if (message != null && !autoDownloadMedia(message, autoDownload, isSync, false)) {
			dispatchOrQueue(message, autoDownload, isSync);
		}
		return message;
	}

	/**
	 * Decides whether a received message may alert, builds the title and text, and posts a
	 * notification keyed by target id plus app key.
	 */
	private void buildNotification(ImMessage message) {
		if (ConversationHelper.skipLocalNotification) {
			Logger.debug(STRINGS[4], STRINGS[38]);
			return;
		}
		// A global no-disturb value of 1 suppresses every notification.
		boolean globalNoDisturb = (1 == IMConfig.getNoDisturbGlobal());
		boolean result = false;
		boolean targetNoDisturb = false;
		String targetKey = "";
		int notificationDefaults = IMConfig.getNotificationFlag();
		ConversationType conversationType = message.getTargetType();

		if (ConversationType.single == conversationType) {
			// Single chats compare id plus app key with currentChatTarget, while group and other
			// targets compare the id alone and read GroupInfo for their no-disturb flag.
			targetKey = message.getTargetID() + message.getTargetAppKey();
			if (1 == ((UserInfo) message.getTargetInfo()).getNoDisturb())
				targetNoDisturb = true;
		} else {
			targetKey = message.getTargetID();
			if (1 == ((GroupInfo) message.getTargetInfo()).getNoDisturb())
				targetNoDisturb = true;
		}
		// Messages without sending options default to showing a notification.
		boolean isShowNotification = (message.getMessageSendingOptions() != null ? message.getMessageSendingOptions().isShowNotification() : true);
		boolean isCurrentChat = targetKey.equals(ConversationHelper.currentChatTarget);
		// The top bit of the notification flag suppresses the notification entirely, not just its
		// sound.
		boolean disableNotificationSound = ((notificationDefaults & 0x80000000) != 0);
		// 在不免打扰（全局和会话）、需要显示通知、不是当前聊天对象且最高位标志未设置时进行通知栏通知
		result = !globalNoDisturb && !targetNoDisturb && isShowNotification && !isCurrentChat && !disableNotificationSound;

		if (!result)
			return;

		long currentNotificationTime = System.currentTimeMillis();
		// Notifications within 5000 ms of the last alerting one are posted with defaults 0, so
		// they make no sound, vibration or light. Only alerting notifications move lastNotifyTime.
		// Example: posts at 0, 3000 and 6000 ms are alert, silent and alert, because 6000 - 0 is
		// at least 5000. Math.abs also lets a clock that moved backward trigger the throttle.
		final long intervalTime = (currentNotificationTime - lastNotifyTime);

		if (Math.abs(intervalTime) < 5000) {
			notificationDefaults = 0;
		} else {
			lastNotifyTime = currentNotificationTime;
		}

		ImConversation conversationInfo = ConversationManager.getInstance().getConversation(message.getTargetType(), message.getTargetID(), message.getTargetAppKey());
		Notification notification = null;
		if (null == conversationInfo) {
			// With no conversation, notification stays null and nothing is posted.
			Logger.warn(STRINGS[4], STRINGS[25]);
		} else {
			int unreadMessageCount = conversationInfo.getUnReadMsgCnt();
            ImUser userFrom = (ImUser) message.getFromUser();
			String fromName = message.getFromName();

			// When the message's sender name is empty or its flag is not 1, a note name on the
			// sender wins. Otherwise an empty name falls back to the sender's display name, or to
			// the sender id when there is no user.
			if (TextUtils.isEmpty(fromName) || message.getFromNameFlag().intValue() != 1) {
				if (userFrom != null && !TextUtils.isEmpty(userFrom.getNotename()))
					fromName = userFrom.getNotename();
				else if (TextUtils.isEmpty(fromName)) {
					fromName = userFrom != null ? userFrom.getDisplayName(false) : message.getFromID();
				}
			}
			String countSuffix = "";
			// The unread count suffix is added only when more than one message is unread.
			if (unreadMessageCount > 1)
				countSuffix = String.format(Locale.CHINA, STRINGS[13], Integer.valueOf(unreadMessageCount));
			String conversationTitle;
			// Group titles prefer the group name, then the conversation title, then a fixed
			// string. Other conversation types use the sender name.
			if (ConversationType.group == conversationInfo.getType()) {
				ImGroup groupInfo = (ImGroup) conversationInfo.getTargetInfo();
				if (null != groupInfo && !TextUtils.isEmpty(groupInfo.getGroupName()))
					conversationTitle = groupInfo.getGroupName();
				else if (!TextUtils.isEmpty(conversationInfo.getTitle()))
					conversationTitle = conversationInfo.getTitle();
				else
					conversationTitle = STRINGS[14];
			} else {
				conversationTitle = fromName;
			}

			String titleInfo = conversationTitle + countSuffix;
			String contentInfo = "";
			String tickerText = "";
			ContentType ct = message.getContentType();

			// Prompt messages show their prompt text and ignore any custom notification options.
			if (ContentType.prompt == ct) {
				PromptContent promptContent = (PromptContent) message.getContent();
				contentInfo = promptContent.getPromptText();
				tickerText = contentInfo;
			} else {
				// Custom notifications replace the computed title, and their text is prefixed only
				// when the message mentions this user or everyone.
				if (message.getMessageSendingOptions() != null && message.getMessageSendingOptions().isCustomNotficationEnabled()) {
					titleInfo = message.getMessageSendingOptions().getNotificationTitle();
					contentInfo = "";
					if (message.isAtMe() || message.isAtAll()) {
						contentInfo += message.getMessageSendingOptions().getNotificationAtPrefix();
					}
					Logger.debug(STRINGS[4], STRINGS[30] + message.isAtMe() + STRINGS[16] + message.isAtAll() + STRINGS[27] + message.getMessageSendingOptions().getNotificationAtPrefix());
					contentInfo +=  message.getMessageSendingOptions().getNotificationText();
					Logger.debug(STRINGS[4], STRINGS[49] + contentInfo);
					tickerText = contentInfo;
				} else {
					String prefix = "";

					// When a message mentions both this user and everyone, the everyone prefix
					// wins because it is assigned last.
					if (message.isAtMe()) {
						prefix = STRINGS[29];
					}
					if (message.isAtAll()) {
						prefix = STRINGS[17];
					}

					// Body and ticker start as prefix plus sender name. Text messages then append
					// their text, and other types append a per-type label.
					contentInfo = prefix + fromName + "";
					tickerText = contentInfo;
					switch (ct) {
						case text:
							TextContent textContent = (TextContent) message.getContent();
							contentInfo += textContent.getText();
							tickerText += textContent.getText();
							break;
						case image:
							contentInfo += STRINGS[22];
							tickerText += STRINGS[42];
							break;
						case voice:
							contentInfo += STRINGS[46];
							tickerText += STRINGS[21];
							break;
						case video:
							contentInfo += STRINGS[31];
							tickerText += STRINGS[20];
							break;
						case location:
							contentInfo += STRINGS[33];
							tickerText += STRINGS[15];
							break;
						case custom:
							contentInfo += STRINGS[41];
							tickerText += STRINGS[39];
							break;
						case file:
							contentInfo += STRINGS[11];
							tickerText += STRINGS[18];
							break;
						default:
							contentInfo += STRINGS[24];
							tickerText += STRINGS[39];
							break;
					}
				}
			}

			ApplicationInfo appInfo = ConversationHelper.context.getApplicationInfo();
			Intent notificationIntent = new Intent(ConversationHelper.context, IMReceiver.class);
			notificationIntent.addCategory(ConversationHelper.context.getPackageName());
			// The extras identify the target, app key, conversation type and server message id for
			// IMReceiver when the notification is tapped.
			notificationIntent.putExtra(STRINGS[47], STRINGS[28]);
			notificationIntent.putExtra(STRINGS[40], message.getTargetID());
			notificationIntent.putExtra(STRINGS[48], message.getTargetAppKey());
			notificationIntent.putExtra(STRINGS[34], conversationInfo.getType().toString());
			notificationIntent.putExtra(STRINGS[35], message.getServerMessageId());

			// The request code matches the notification id, so with FLAG_UPDATE_CURRENT each
			// conversation reuses one PendingIntent whose extras are refreshed.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(ConversationHelper.context, (message.getTargetID() + message.getTargetAppKey()).hashCode(),
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			// below `Build.VERSION_CODES.HONEYCOMB` (Android 3.0)
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				// The legacy notification is filled directly and auto-cancels when tapped.
				notification = new Notification();
				notification.setLatestEventInfo(ConversationHelper.context, titleInfo, contentInfo, pendingIntent);
				notification.icon = appInfo.icon;
				notification.when = System.currentTimeMillis();
				notification.tickerText = tickerText;
				notification.flags = Notification.FLAG_AUTO_CANCEL;
			} else {
                Resources resources = ConversationHelper.context.getResources();
                // Looks up the small icon by name in the app package. 0 means the resource was not
                // found, so the app icon is used instead.
                int resId = resources.getIdentifier(STRINGS[23], STRINGS[37], ConversationHelper.context.getPackageName());
                if (resId == 0)
                    resId = appInfo.icon;
				Notification.Builder builder = new Notification.Builder(ConversationHelper.context)
						.setContentTitle(titleInfo)
						.setContentText(contentInfo)
						.setTicker(tickerText).setSmallIcon(resId)
						.setLargeIcon(BitmapFactory.decodeResource(ConversationHelper.context.getResources(), appInfo.icon))
						.setAutoCancel(true).setContentIntent(pendingIntent);

				// The channel id and name include notificationDefaults, so throttled notifications
				// with defaults 0 use a different channel from alerting ones.
				String NOTIFICATION_CHANNEL_ID_MESSAGE = STRINGS[12] + notificationDefaults;
				String NOTIFICATION_CHANNEL_NAME_MESSAGE = STRINGS[43] + notificationDefaults;

				// Android 8.0（API 26）及以上通过反射创建通知渠道，并按设置处理提醒方式。
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && ConversationHelper.context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O) {
					// Channel setup is done by reflection. Any failure is printed and the builder
					// stays without a channel id.
					try {
						Class NotificationChannel = Class.forName(STRINGS[45]);
						Constructor constructor = NotificationChannel.getConstructor(String.class, CharSequence.class, int.class);
						Object mChannel = constructor.newInstance(NOTIFICATION_CHANNEL_ID_MESSAGE, NOTIFICATION_CHANNEL_NAME_MESSAGE, NotificationManager.IMPORTANCE_DEFAULT);
						// Vibration and lights on the channel follow the matching DEFAULT_* bits
						// of notificationDefaults.
						boolean enableVibrate = ((notificationDefaults & Notification.DEFAULT_VIBRATE) != 0);

						Method method = NotificationChannel.getMethod(STRINGS[19], boolean.class);
						method.invoke(mChannel, enableVibrate);

						boolean enableLights = ((notificationDefaults & Notification.DEFAULT_LIGHTS) != 0);
						method = NotificationChannel.getMethod(STRINGS[36], boolean.class);
						method.invoke(mChannel, enableLights);

						// 设置铃声
						boolean enableSound = ((notificationDefaults & Notification.DEFAULT_SOUND) != 0);
						// When the sound bit is clear, the channel sound is set to null so the
						// channel plays nothing.
						if (!enableSound) {
							method = NotificationChannel.getMethod(STRINGS[44], Uri.class, AudioAttributes.class);
							method.invoke(mChannel, null ,null);
						}
						method = notificationManager.getClass().getMethod(STRINGS[26], NotificationChannel);
						method.invoke(notificationManager, mChannel);
						method = builder.getClass().getMethod(STRINGS[32], String.class);
						method.invoke(builder, NOTIFICATION_CHANNEL_ID_MESSAGE);
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					} catch (InstantiationException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Before Jelly Bean the builder only offers getNotification.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					notification = builder.getNotification();
				} else {
					notification = builder.build();
				}
			}

			// Android 8.0 以下或 targetSdkVersion 低于 26 时，直接在通知上设置提醒方式。
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || (ConversationHelper.context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.O)) {
				// Copies the sound, vibrate and lights bits onto the notification itself. Lights
				// also need FLAG_SHOW_LIGHTS.
				if ((notificationDefaults & Notification.DEFAULT_SOUND) != 0) {
					notification.defaults |= Notification.DEFAULT_SOUND;
				}

				if ((notificationDefaults & Notification.DEFAULT_VIBRATE) != 0) {
					notification.defaults |= Notification.DEFAULT_VIBRATE;
				}

				if ((notificationDefaults & Notification.DEFAULT_LIGHTS) != 0) {
					notification.flags |= Notification.FLAG_SHOW_LIGHTS;
					notification.defaults |= Notification.DEFAULT_LIGHTS;
				}
			}
		}

		// Posting requires a built notification and a non-zero user id. Using the hash id means a
		// new message in the same conversation replaces the earlier notification.
		if ((null != notification) && 0 != IMConfig.getUserId()) {
			notificationManager.notify((message.getTargetID() + message.getTargetAppKey()).hashCode(), notification);
		}
	}

	/**
	 * Keeps a queued message together with the flags it was dispatched with, so startProcessing
	 * can replay the original processMessage call.
	 */
	private final class PendingMessage {
		public ImMessage	message;
		boolean				showNotification;
		boolean				autoDownload;

		public PendingMessage(ImMessage message, boolean showNotification, boolean autoDownload) {
			this.message = message;
			this.showNotification = showNotification;
			this.autoDownload = autoDownload;
		}
	}
}
