/*
 * Tests conversation rows in ConversationAdapter, the messages screen and CommentFragment. Rows
 * come from row(), which reads a sample document from the event database, optionally overrides its
 * body, and runs it through ConversationRowInfoCalculator set up with the nav doc from
 * conversation(). The adapter tests add rows directly, and one of them lays the rows out in a
 * RecyclerView to read the bubble text and gravity. The screen test taps a message in nav_messages
 * and reads the conversation that opens. The comment test installs a design view over qna_comment
 * documents, so it can read back what the comment box stored.
 */
package com.prirero.android.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.adapters.recyclerviews.ConversationAdapter;
import com.prirero.android.adapters.recyclerviews.ConversationRowInfoCalculator;
import com.prirero.android.fragments.CommentFragment;
import com.prirero.android.fragments.MessageNavFragment;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.models.InteractiveSession;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.navdoc.MessageNavDoc;
import com.prirero.android.ui.inflaters.rowinfo.ConversationRowInfo;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Conversation rows keep message order and draw bubbles per sender; the comment box stores a question in the event database. */
@RunWith(RobolectricTestRunner.class)
public class ConversationAndCommentTest {

    @Test
    public void conversationKeepsMessagesInTimeOrderAndReplacesById() throws Exception {
        PrireRoEvent event = SampleEventFixture.activateSampleEvent();
        // The name map is empty, so no sender names are known here.
        ConversationAdapter adapter = new ConversationAdapter(conversation(), Collections.emptyMap());

        // The rows are added out of order: message-2, then message-1, then message-1 again with
        // the body Edited. The test expects two rows with message-1 first. The repeated id must
        // replace the earlier row, not be appended.
        adapter.addMessage(row(event, "message-2", null));
        adapter.addMessage(row(event, "message-1", null));
        adapter.addMessage(row(event, "message-1", "Edited"));

        assertEquals(2, adapter.getItemCount());
        assertEquals("message-1", adapter.getItem(0).id);
        assertEquals("Edited", adapter.getItem(0).body);
        assertEquals("message-2", adapter.getLastItem().id);
    }

    @Test
    public void ownMessagesAreMirroredAndOthersCarryTheSenderName() throws Exception {
        PrireRoEvent event = SampleEventFixture.activateSampleEvent();
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        // Only person-bob has a name. The other person's bubble is expected to start with Bob, so
        // that message's sender maps to this entry.
        Map<String, String> names = new HashMap<>();
        names.put("person-bob", "Bob");
        ConversationAdapter adapter = new ConversationAdapter(conversation(), names);
        ConversationRowInfo mine = row(event, "message-2", null);
        // Setting fpOwner to the event's own person id makes this row the user's own message.
        mine.fpOwner = event.getPersonId();
        adapter.addMessage(row(event, "message-1", null));
        adapter.addMessage(mine);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        ((FrameLayout) activity.findViewById(R.id.activity_container)).addView(list, 400, 1000);
        // A RecyclerView only creates and binds view holders during layout. Measuring and laying
        // it out at 400 by 1000 pixels here lets findViewHolderForAdapterPosition return both
        // rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 1000);

        ConversationAdapter.ConversationViewHolder others = (ConversationAdapter.ConversationViewHolder) list.findViewHolderForAdapterPosition(0);
        ConversationAdapter.ConversationViewHolder own = (ConversationAdapter.ConversationViewHolder) list.findViewHolderForAdapterPosition(1);
        // Another person's bubble starts with the sender name and a newline and sits on the left.
        // The user's own bubble shows only the body and sits on the right.
        assertEquals("Bob\nSee you at the workshop?", others.body.getText().toString());
        assertEquals(Gravity.LEFT, ((LinearLayout.LayoutParams) others.body.getLayoutParams()).gravity);
        assertEquals("Yes, room A at 11.", own.body.getText().toString());
        assertEquals(Gravity.RIGHT, ((LinearLayout.LayoutParams) own.body.getLayoutParams()).gravity);
    }

    @Test
    public void tappingAMessageOpensItsConversationInTimeOrder() throws Exception {
        PrireRoEvent event = SampleEventFixture.activateSampleEvent();
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        NavFragment.show(activity.getSupportFragmentManager(), SampleEventFixture.navDoc(event, "nav_messages"), true);
        // The row is found by its text, so its position in the list is not assumed.
        SampleEventFixture.waitFor(() -> withText(activity.findViewById(R.id.list), "See you at the workshop?") != null);

        withText(activity.findViewById(R.id.list), "See you at the workshop?").performClick();
        // The wait needs both the list and its two child rows, one for each message of this
        // conversation.
        SampleEventFixture.waitFor(() -> activity.findViewById(R.id.conversation_list) != null
                && ((RecyclerView) activity.findViewById(R.id.conversation_list)).getChildCount() == 2);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.activity_container) instanceof MessageNavFragment);
        RecyclerView conversation = activity.findViewById(R.id.conversation_list);
        // Position 0 holds the earlier message of the two.
        assertEquals("See you at the workshop?", ((ConversationAdapter.ConversationViewHolder) conversation.findViewHolderForAdapterPosition(0)).body.getText().toString());
        assertEquals("Yes, room A at 11.", ((ConversationAdapter.ConversationViewHolder) conversation.findViewHolderForAdapterPosition(1)).body.getText().toString());
    }

    /** The row (a child of the list) that shows that text somewhere in it. */
    private static View withText(RecyclerView list, String text) {
        // The null check in the loop condition returns null for a missing list instead of
        // throwing. This lets the wait call it before the screen exists. Only attached child rows
        // are searched.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Searches depth-first. A TextView matches only on its whole text, and a ViewGroup is searched
     * through each of its children.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void commentIsStoredInTheEventDatabaseForUpstream() throws Exception {
        PrireRoEvent event = SampleEventFixture.activateSampleEvent();
        Map<String, Object> view = new HashMap<>();
        // The design document _design/test defines a view named comments. It selects documents
        // whose fp_type is qna_comment and keys them by timestamp_created, which lets comments()
        // read back what the box stored.
        view.put("_id", "_design/test");
        view.put("views", Collections.singletonMap("comments",
                ObjectMapperFactory.getObjectMapper().readValue("{\"where\":{\"fp_type\":\"qna_comment\"},\"key\":\"timestamp_created\"}", Map.class)));
        event.getEventDatabase().create(view);
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
        CommentFragment box = new CommentFragment();
        // The session id is-1 is expected again as the stored document's interactivesessionid.
        box.setInteractiveSession(ObjectMapperFactory.getObjectMapper().readValue(
                "{\"_id\":\"is-1\",\"comments\":{\"method\":\"db\",\"confirm\":\"server\"}}", InteractiveSession.class));
        // commitNow attaches the fragment synchronously, so getView() is non-null right after.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.activity_container, box).commitNow();

        EditText question = box.getView().findViewById(R.id.question_edit);
        question.setText("Will the slides be shared?");
        ((Button) box.getView().findViewById(R.id.send_question)).performClick();
        // The box clears the field after sending. The empty text is what the test waits on before
        // it reads the database.
        SampleEventFixture.waitFor(() -> question.getText().length() == 0);

        assertEquals("", question.getText().toString());
        List<Map<String, Object>> rows = comments(event);
        assertEquals(1, rows.size());
        Map<?, ?> doc = (Map<?, ?>) rows.get(0).get("doc");
        assertEquals("Will the slides be shared?", doc.get("comment"));
        assertEquals("is-1", doc.get("interactivesessionid"));
        // The stored comment is expected to have status sandbox and to be owned by the event's
        // person id.
        assertEquals("sandbox", doc.get("status"));
        assertEquals(event.getPersonId(), doc.get("fp_owner"));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> comments(PrireRoEvent event) throws Exception {
        // The view is read with include_docs=true, so each row carries its full document under
        // doc. try-with-resources closes the stream.
        try (InputStream in = event.getEventDatabase().getStream(event.getEventDatabase().getUrlBuilder()
                .pathSegments("_design", "test", "_view", "comments").queryParam("include_docs", "true"), "GET", null, null)) {
            Map<String, Object> result = ObjectMapperFactory.getObjectMapper().readValue(in, new TypeReference<Map<String, Object>>() {
            });
            return (List<Map<String, Object>>) result.get("rows");
        }
    }

    /**
     * A minimal message nav doc with id conv, whose only template renders the time.
     */
    private static MessageNavDoc conversation() throws Exception {
        return ObjectMapperFactory.getObjectMapper().readValue(
                "{\"_id\":\"conv\",\"type\":\"newmessage_nav\",\"templates\":{\"time\":\"{{time}}\"}}", MessageNavDoc.class);
    }

    @SuppressWarnings("unchecked")
    private static ConversationRowInfo row(PrireRoEvent event, String id, String body) throws Exception {
        // The same sample document id can give different text: a non-null body replaces the stored
        // body before the row is calculated.
        Map<String, Object> doc = event.getEventDatabase().get(Map.class, id);
        if (body != null) {
            doc.put("body", body);
        }
        ConversationRowInfoCalculator calculator = new ConversationRowInfoCalculator();
        calculator.withNavDoc(conversation());
        return calculator.preCalculateRow(new RenderValues(doc));
    }
}
