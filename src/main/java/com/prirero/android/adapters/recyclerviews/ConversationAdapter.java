/*
 * Shows a conversation's messages and its date and system notices as chat bubbles, backed by the
 * list kept in RecyclerModelAdapter. addMessage keeps that list sorted by timestamp and replaces
 * an entry with the same id instead of adding it twice. On each bind, onBindViewHolder finds the
 * neighbouring rows, setupViews fills in the text and time and starts a background mark-as-read
 * for unread messages, and themeView then sets the bubble's side, background, gravity and margins.
 * A message counts as mine when its fp_owner equals the active person's id, which is read once
 * when the adapter is built.
 */
package com.prirero.android.adapters.recyclerviews;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.annimon.stream.IntStream;
import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appscripts.core.AppScriptExecutor;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.navdoc.MessageNavDoc;
import com.prirero.android.ui.inflaters.rowinfo.ConversationRowInfo;
import com.prirero.android.utils.Objects;
import com.prirero.android.utils.ScreenUtils;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ConversationAdapter extends RecyclerModelAdapter<MessageNavDoc, ConversationAdapter.ConversationViewHolder, ConversationRowInfo> {

	protected static final String TAG = "ConversationAdapter";

	/**
	 * Only rows with this status trigger mark-as-read; they are switched to IN_PROGRESS first, so
	 * later binds of the same row do not send the request again.
	 */
	private static String UNREAD = "unread";
	private static String IN_PROGRESS = "in_progress";

	public static final String READ_VALUE = "read";
	public static final String UNREAD_VALUE = "unread";

	/**
	 * Read once at construction; this needs an active event with an activated person.
	 */
	private final String myPid = PrireRoApplication.getInstance().getActiveEvent().getActivatedPerson().getId();
	/**
	 * Maps a participant id to a display name; a sender missing from this map gets the plain body
	 * with no name line.
	 */
	private final Map<String, String> participantsPidAndNames;

	private String SENDING_KEY = "newmessage_nav.sending";

	public ConversationAdapter(MessageNavDoc navDoc, Map<String, String> participantsPidAndNames) {
		super(navDoc);
		this.participantsPidAndNames = participantsPidAndNames;
	}

	/**
	 * Rows with an empty id are dropped. A known id replaces its row in place; otherwise the row
	 * goes before the first row with a strictly later timestamp. For example, with timestamps 10,
	 * 20, 20 and 30, a new 20 is inserted at index 3, after the existing equal ones.
	 */
	public void addMessage(ConversationRowInfo newMessage) {
		if (TextUtils.isEmpty(newMessage.id)) {
			return;
		}

		int indexByID = IntStream.range(0, list.size())
				.filter(i -> list.get(i).id.equals(newMessage.id))
				.findFirst()
				.orElse(-1);

		if (indexByID != -1) {
			replaceItem(newMessage, indexByID);
		} else {
			int idxAfterTimestamp = IntStream.range(0, list.size())
					.filter(i -> list.get(i).timestampSeconds > newMessage.timestampSeconds)
					.findFirst()
					.orElse(list.size());

			addItem(idxAfterTimestamp, newMessage);
		}
	}


	/**
	 * Returns the row at getLastPosition and throws on an empty list instead of returning nothing.
	 */
	public ConversationRowInfo getLastItem() {

		if (isEmpty())
			throw new IllegalStateException("Previous message is required to reply!");

		int lastPosition = getLastPosition();
		return getItem(lastPosition);
	}

	private boolean isDateNotification(ConversationRowInfo rowInfo) {
		return !TextUtils.isEmpty(rowInfo.dateNotification);
	}
	private boolean isSystemNotification(ConversationRowInfo rowInfo) {
		return !TextUtils.isEmpty(rowInfo.systemNotification);
	}

	private boolean isMessageMine(ConversationRowInfo rowInfo) {
		return myPid.equals(rowInfo.fpOwner);
	}

	/**
	 * True when the row has either notice text; the date notice wins over the system notice in
	 * both setupViews and themeView.
	 */
	private boolean isNotification(ConversationRowInfo rowInfo) {
		return (
				!TextUtils.isEmpty(rowInfo.dateNotification) ||
						!TextUtils.isEmpty(rowInfo.systemNotification)
		);
	}

	public Resources getResources(ConversationViewHolder holder) {
		return holder.itemView.getContext().getResources();
	}

	@SuppressLint("CheckResult")
	public void setupViews(ConversationViewHolder holder, ConversationRowInfo rowInfo, @NonNull ConversationRowInfo previousRowInfo, @NonNull ConversationRowInfo nextRowInfo) {

		// The mark-as-read runs on the io scheduler and its result is not kept; the filter lets
		// only unread rows through.
		Single.just(rowInfo)
				.subscribeOn(Schedulers.io())
				.filter(info -> UNREAD.equals(info.status))
				.subscribe(this::markAsRead);

		boolean bIsMessageMine = isMessageMine(rowInfo);
		boolean bDifferent = !rowInfo.fpOwner.equals(previousRowInfo.fpOwner);
		// Notices, my own messages and unknown senders show their text as it is; only other known
		// participants get the name treatment below.
		if (isNotification(rowInfo) || bIsMessageMine || participantsPidAndNames.get(rowInfo.fpOwner) == null) {
			if (isDateNotification(rowInfo)) {
				holder.body.setText(rowInfo.dateNotification);
			} else if (isSystemNotification(rowInfo)){
				holder.body.setText(rowInfo.systemNotification);
			} else {
				holder.body.setText(rowInfo.body);
			}
		} else {
			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

			// The bold name line is added only when the sender differs from the previous row, so a
			// run of messages from one person shows the name once.
			if (bDifferent) {
				String senderName = participantsPidAndNames.get(rowInfo.fpOwner);
				spannableStringBuilder.append(senderName);
				// The span covers the name only, and its exclusive end keeps the newline appended
				// next out of the bold style.
				spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0,
						senderName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				spannableStringBuilder.append("\n");
			}

			spannableStringBuilder.append(rowInfo.body);

			holder.body.setText(spannableStringBuilder);
		}

		if (!isNotification(rowInfo)) {
			if (!rowInfo.sending) {
				holder.time.setText(rowInfo.time);
			} else {
				String trKey = SENDING_KEY;
				String sending = TrHelper.getInstance().find(trKey);
				// find returning the key itself means no translation was found, so the bundled
				// text is used instead.
				if (sending.equals(trKey)) {
					sending = TrHelper.getInstance().findBundled(trKey);
				}
				holder.time.setText(sending);
			}
		}


		// The time shows only when it differs from the next row's time or the message is still
		// sending. For example, three messages all at the same minute show the time only on the
		// last one. Notices never show a time.
		boolean bDifferentTime = !Objects.equal(rowInfo.time, nextRowInfo.time);

		holder.time.setVisibility((isNotification(rowInfo) || (!bDifferentTime && !rowInfo.sending)) ? View.GONE : View.VISIBLE);
	}

	/**
	 * The status changes to in_progress before the request is made, so the unread filter in
	 * setupViews skips this row on later binds.
	 */
	private void markAsRead(ConversationRowInfo rowInfo) throws IOException {
		rowInfo.status = IN_PROGRESS;
		markAsRead(rowInfo.id, rowInfo.conversationId);
	}

	private void markAsRead(String messageId, String conversationId) throws IOException {
		Map<String, Object> messageReadInfo = new HashMap<>();
		messageReadInfo.put("parent_mail", messageId);
		messageReadInfo.put("conversation_id", conversationId);

		runMarkMessageReadAppScript(messageReadInfo);
	}

	private void runMarkMessageReadAppScript(Map<String, Object> messageReadInfo) {
		AppScriptInfo markAsReadOperation = navDoc.getActions().getMarkMessageAsRead();
		// Does nothing when the nav doc defines no mark-as-read script.
		if (markAsReadOperation != null) {
			AppScriptExecutor
					.getInstance()
					.performScript(markAsReadOperation, "messageReadInfo", messageReadInfo);
		}
	}

	/**
	 * bDifferentSender picks a 16dp top margin over 8dp, which spaces out changes of speaker and
	 * notices.
	 */
	public void themeView(ConversationViewHolder holder, ConversationRowInfo rowInfo, boolean bDifferentSender) {


		super.themeView(holder, rowInfo);

		JsonNode directives = getRowDirectives();

		// Right-to-left direction mirrors the row for my own messages, putting the bubble on the
		// other side.
		holder.itemView.setLayoutDirection(isMessageMine(rowInfo) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);

		LinearLayout.LayoutParams bodyParams = (LinearLayout.LayoutParams) holder.body.getLayoutParams();
		FrameLayout.LayoutParams chatRowParams = (FrameLayout.LayoutParams) holder.chatRow.getLayoutParams();

		// Margins are given in dp and converted to pixels for the device.
		int largeMargin = ScreenUtils.pxFromDp(holder.itemView.getContext(), 16);
		int shortMargin = ScreenUtils.pxFromDp(holder.itemView.getContext(), 8);
		if (isNotification(rowInfo)) {
			bodyParams.gravity = Gravity.CENTER_HORIZONTAL;

			chatRowParams.topMargin = largeMargin;

			if (isDateNotification(rowInfo)) {
				// Date notices have no bubble background and take their look from the chat_dates
				// directives.
				holder.body.setBackground(null);
				Themer.themeChatBubble("chat_dates", holder.body, directives);
			} else if (isSystemNotification(rowInfo)) {
				holder.body.setBackground(getResources(holder).getDrawable(R.drawable.shape_chat_bubble_notification));
				Themer.themeChatBubble("chat_notifications", holder.body, directives);
			}
		} else {
			chatRowParams.topMargin = (bDifferentSender) ? largeMargin : shortMargin;
			holder.body.setAutoLinkMask(Linkify.ALL);
			// The auto-link mask only takes effect on the next setText, so the text setupViews
			// already set is set again to turn its links clickable.
			holder.body.setText(holder.body.getText());

			if (isMessageMine(rowInfo)) {
				holder.body.setBackground(getResources(holder).getDrawable(R.drawable.shape_chat_bubble_mine));
				Themer.themeChatBubble("body", holder.body, directives);
				bodyParams.gravity = Gravity.RIGHT;
				holder.body.setLinkTextColor(Color.WHITE);
			} else {
				holder.body.setBackground(getResources(holder).getDrawable(R.drawable.shape_chat_bubble_others));
				Themer.themeOthersChatBubble("body", holder.body, directives);
				bodyParams.gravity = Gravity.LEFT;
				holder.body.setLinkTextColor(Color.BLACK);
			}
		}


		// The LayoutParams were changed in place; setting them again makes the views lay out with
		// the new values.
		holder.body.setLayoutParams(bodyParams);
		holder.chatRow.setLayoutParams(chatRowParams);

		Themer.themeTextView("datetime", holder.time, directives);

		int textWidth = (int) getResources(holder).getDimension(R.dimen.message_text_width);
		holder.body.setMaxWidth(textWidth);
	}

	@Override
	public void onBindViewHolder(ConversationViewHolder holder, int position) {
		ConversationRowInfo rowInfo = list.get(position);


		// At either end of the list an empty ConversationRowInfo takes the place of the missing
		// neighbour.
		ConversationRowInfo previousRowInfo;
		if (position != 0) {
			previousRowInfo = list.get(position - 1);
		} else {
			previousRowInfo = new ConversationRowInfo();
		}

		ConversationRowInfo nextRowInfo;
		if (position != getLastPosition()) {
			nextRowInfo = list.get(position + 1);
		} else {
			nextRowInfo = new ConversationRowInfo();
		}

		setupViews(holder, rowInfo, previousRowInfo, nextRowInfo);

		boolean bDifferent = !rowInfo.fpOwner.equals(previousRowInfo.fpOwner);

		// A large top margin is used when the sender changes or when this row or the previous row
		// is a notice.
		themeView(holder, rowInfo, bDifferent || isNotification(rowInfo) || isNotification(previousRowInfo));
	}

	@NonNull
	@Override
	public ConversationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// Every row uses the same layout; the side and look are decided later in themeView.
		View v = inflater.inflate(R.layout.row_conversation, parent, false);
		return new ConversationViewHolder(v);
	}

	public static class ConversationViewHolder extends RecyclerModelAdapter.ViewHolder {

		public LinearLayout chatRow;
		public TextView body;
		public TextView time;


		ConversationViewHolder(View v) {
			super(v);
			chatRow = v.findViewById(R.id.chat_row);
			body = v.findViewById(R.id.body);
			time = v.findViewById(R.id.time);
		}
	}


}
