/*
 * Starts a LocalServer and points the sample event at it, opens "nav_more" and taps its tenth row.
 * It expects the comment screen, a VoteCommentNavFragment. A question typed and sent there must
 * then reach the server's event database as exactly one question document. That document must
 * carry the text, the keynote's session id and the fixture's person id. questions fetches every
 * document through _all_docs and keeps those typed "question".
 */
package com.prirero.android.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.fragments.VoteCommentNavFragment;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The "Ask the speaker" row of the "More" screen opens the keynote's comment box; a question sent there reaches the node. */
@RunWith(RobolectricTestRunner.class)
public class QuestionScreenTest {

    @Test
    public void askTheSpeakerOpensTheCommentBoxAndTheQuestionReachesTheNode() throws Exception {
        LocalServer server = new LocalServer();
        server.start();
        // The finally block stops the server even when an assertion or a wait fails.
        try {
            // Using the server's event id and node URL makes the question go to this local node.
            PrireRoEvent event = SampleEventFixture.activateSampleEvent(server.getEventId(), server.getNodeUrl());
            PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
            NavFragment.show(activity.getSupportFragmentManager(), SampleEventFixture.navDoc(event, "nav_more"), true);
            // The sample's "More" screen has ten blocks; position 9, the last, is the "Ask the
            // speaker" row.
            SampleEventFixture.waitFor(() -> activity.findViewById(R.id.blocks_list) != null
                    && ((RecyclerView) activity.findViewById(R.id.blocks_list)).getAdapter().getItemCount() == 10);
            RecyclerView list = activity.findViewById(R.id.blocks_list);
            // findViewHolderForAdapterPosition returns null for rows not laid out, so the list is
            // scrolled first and the holder awaited.
            list.scrollToPosition(9);
            SampleEventFixture.waitFor(() -> list.findViewHolderForAdapterPosition(9) != null);

            // tapped returns the first view in the row, depth-first, that has a click listener,
            // because the row's root may not be the clickable view.
            SampleEventFixture.tapped(list.findViewHolderForAdapterPosition(9).itemView).performClick();
            SampleEventFixture.waitFor(() -> activity.findViewById(R.id.question_edit) != null);
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.activity_container) instanceof VoteCommentNavFragment);
            EditText question = activity.findViewById(R.id.question_edit);
            question.setText("Will the slides be shared?");
            activity.findViewById(R.id.send_question).performClick();
            // The edit box empties once the question is sent, which serves as the signal to read
            // the server.
            SampleEventFixture.waitFor(() -> question.getText().length() == 0);

            List<Map<String, Object>> questions = questions(server);
            assertEquals(1, questions.size());
            assertEquals("Will the slides be shared?", questions.get(0).get("comment"));
            // "P-sample" is the person id that activateSampleEvent puts on the event.
            assertEquals("is-keynote", questions.get(0).get("interactivesessionid"));
            assertEquals("P-sample", questions.get(0).get("fp_owner"));
        } finally {
            server.stop();
        }
    }

    /** The question documents of the node's event database. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> questions(LocalServer server) throws Exception {
        // With include_docs=true, each row of the CouchDB-style _all_docs reply carries its full
        // document under "doc".
        Request request = new Request.Builder().url(server.getEventDatabaseUrl() + "/_all_docs?include_docs=true").build();
        // The try-with-resources block closes the response body after it has been read.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            Map<String, Object> result = ObjectMapperFactory.getObjectMapper().readValue(response.body().string(),
                    new TypeReference<Map<String, Object>>() {
                    });
            List<Map<String, Object>> questions = new ArrayList<>();
            for (Map<String, Object> row : (List<Map<String, Object>>) result.get("rows")) {
                Map<String, Object> doc = (Map<String, Object>) row.get("doc");
                // Comparing from the literal tolerates a document with no type. Nav docs and other
                // content are dropped.
                if ("question".equals(doc.get("type"))) {
                    questions.add(doc);
                }
            }
            return questions;
        }
    }
}
