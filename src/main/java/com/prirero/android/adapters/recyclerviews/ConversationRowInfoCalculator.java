/*
 * Builds a ConversationRowInfo from one message's render values, starting from the base
 * calculation and copying in the id, conversation id, image, read status, body, owner and notice
 * fields.
 */
package com.prirero.android.adapters.recyclerviews;

import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.ui.inflaters.datacalculator.RowInfoCalculatorImpl;
import com.prirero.android.ui.inflaters.rowinfo.ConversationRowInfo;
import com.prirero.android.utils.RenderValues;

public class ConversationRowInfoCalculator extends RowInfoCalculatorImpl<ConversationRowInfo> {

	public static final String READ_STATUS = "status";
	private static final String TIMESTAMP_KEY = "timestamp";

	@Override
	protected ConversationRowInfo createInfoObject() {
		return new ConversationRowInfo();
	}

	@Override
	public ConversationRowInfo preCalculateRow(RenderValues renderValues) {

		ConversationRowInfo rowInfo = super.preCalculateRow(renderValues);

		rowInfo.id = CouchTyper.toString(renderValues.get("_id"));
		rowInfo.conversationId = CouchTyper.toString(renderValues.get("conversation_id"));
		String img = renderString(renderValues, RecyclerModelAdapter.IMG);
		rowInfo.img = img;
		String status = CouchTyper.toString(renderValues.get(READ_STATUS));
		rowInfo.status = status;
		String body = CouchTyper.toString(renderValues.get("body"));
		rowInfo.body = body;
		rowInfo.fpOwner = CouchTyper.toString(renderValues.get("fp_owner"));
		rowInfo.dateNotification = CouchTyper.toString(renderValues.get("date_notification"));
		rowInfo.systemNotification = CouchTyper.toString(renderValues.get("system_notification"));


		// The parsed timestamp is written back into renderValues as a Long. A missing timestamp
		// becomes 0, so addMessage places such messages ahead of timestamped ones.
		Long timestamp = CouchTyper.toLong(renderValues.get(TIMESTAMP_KEY));
		if (timestamp != null) {
			renderValues.put(TIMESTAMP_KEY, timestamp);
		}
		rowInfo.timestampSeconds = (timestamp == null) ? 0:timestamp;

		// The time text is rendered from the "time" key through renderString and then converted to
		// a String.
		String timeStr = CouchTyper.toString(renderString(renderValues, "time"));
		rowInfo.time = timeStr;



		return rowInfo;
	}


}
