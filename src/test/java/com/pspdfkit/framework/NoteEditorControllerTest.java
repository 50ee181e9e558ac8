/*
 * Builds a note-editor controller over a real one-page PDF and checks how it edits the note
 * through the annotation provider and the edit history. The controller() helper writes the PDF,
 * opens it, adds one note with known text, and wires in test doubles for preferences and for
 * colour configuration. The preferences double records the last colour set, so a test can read it
 * back. The tests create replies, save contents and undo them through the history, read the
 * editability flags, and drive the style box through the adapter and its view holder.
 */
package com.pspdfkit.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationFlags;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.configuration.AnnotationColorConfiguration;
import com.pspdfkit.annotations.configuration.AnnotationProperty;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocumentLoader;
import com.pspdfkit.framework.annotations.note.ui.NoteEditorStyleBoxDetailsView;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

/** The note editor's controller: replies, saving with undo, the licence rule, and its style box. */
@RunWith(RobolectricTestRunner.class)
public class NoteEditorControllerTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A minimal 600 by 800 one-page PDF that every test gets through controller().
     */
    private static final String PDF = "%PDF-1.4\n"
            + "1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
            + "2 0 obj << /Type /Pages /Kids [3 0 R] /Count 1 >> endobj\n"
            + "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 600 800] >> endobj\n"
            + "trailer << /Root 1 0 R >>\n%%EOF\n";

    /**
     * controller() fills these four fields and the tests read them after it returns, so every test
     * must call controller() before touching them.
     */
    private DefaultAnnotationProvider provider;
    private DefaultEditHistory history;
    private NoteAnnotation note;
    private int rememberedColor;

    /**
     * Called at most once per test, because TemporaryFolder.newFile throws when notes.pdf already
     * exists.
     */
    private NoteEditorController controller() throws Exception {
        File file = folder.newFile("notes.pdf");
        Files.write(file.toPath(), PDF.getBytes(StandardCharsets.ISO_8859_1));
        DocumentHandle document = (DocumentHandle) PdfDocumentLoader.openDocument(RuntimeEnvironment.getApplication(), Uri.fromFile(file));
        // The cast ties the tests to the default provider, whose addAnnotationToPage and
        // getFlattenedReplies they use.
        provider = (DefaultAnnotationProvider) document.getAnnotationProvider();
        // The history is built over the same provider the controller gets, so an undo acts on the
        // annotations the test reads back.
        history = new DefaultEditHistory(provider);
        // The note starts on page 0 with the text "Keynote at nine" and the NOTE icon, which the
        // undo and style tests compare against.
        note = new NoteAnnotation(0, new RectF(10, 40, 40, 10), "Keynote at nine", NoteAnnotation.NOTE);
        provider.addAnnotationToPage(note);
        AnnotationPreferencesManager preferences = new AnnotationPreferencesManager() {
            @Override
            public String getAnnotationCreator() {
                // A new reply is expected to carry this creator name.
                return "Ann";
            }

            @Override
            public void setColor(@NonNull AnnotationTool tool, @NonNull AnnotationToolVariant variant, int color) {
                // Recording the colour lets the style-box test check that a pick is saved as a
                // preference as well as set on the note.
                rememberedColor = color;
            }

            @Override
            public void setNoteAnnotationIcon(@NonNull AnnotationTool tool, @NonNull AnnotationToolVariant variant, @NonNull String iconName) {
            }
        };
        AnnotationColorConfiguration colors = new AnnotationColorConfiguration() {
            @NonNull
            @Override
            public List<Integer> getAvailableColors() {
                // Two colours are offered, and the style-box test clicks the second one,
                // 0xFF00FF00.
                return Arrays.asList(0xFFFF0000, 0xFF00FF00);
            }

            @Override
            public int getDefaultColor() {
                return 0xFFFF0000;
            }

            @NonNull
            @Override
            public EnumSet<AnnotationProperty> getSupportedProperties() {
                return EnumSet.of(AnnotationProperty.COLOR);
            }
        };
        return new NoteEditorController(RuntimeEnvironment.getApplication(), note, AnnotationToolVariant.defaultVariant(),
                new PdfConfiguration.Builder().build(), preferences, provider, history,
                new com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry() {
                    @Nullable
                    @Override
                    public <T> T get(@NonNull AnnotationTool tool, @NonNull AnnotationToolVariant variant, @NonNull Class<T> type) {
                        // Only the colour configuration is known, and asking for any other
                        // configuration type returns null.
                        return type == AnnotationColorConfiguration.class ? type.cast(colors) : null;
                    }
                });
    }

    @Test
    public void aReplyIsAddedHiddenUnderTheNoteAndUndoRemovesIt() throws Exception {
        NoteEditorController controller = controller();

        // One call must both add the reply to the provider and record it in the history.
        NoteState reply = controller.createReply();

        // The reply list must hold exactly that reply, flagged hidden, and one undo must empty it
        // again.
        List<Annotation> replies = provider.getFlattenedReplies(note, true);
        assertEquals(1, replies.size());
        assertTrue(replies.get(0).hasFlag(AnnotationFlags.HIDDEN));
        assertEquals("Ann", reply.getCreator());
        assertTrue(history.undo());
        assertTrue(provider.getFlattenedReplies(note, true).isEmpty());
    }

    @Test
    public void savedContentsAreOneUndoableEdit() throws Exception {
        NoteEditorController controller = controller();
        NoteState state = controller.getState();

        // setContents only changes the state; save writes it to the note as a single edit, so one
        // undo restores the original text.
        controller.setContents(state, "Keynote moved to ten");
        controller.save(state);
        assertEquals("Keynote moved to ten", note.getContents());

        assertTrue(history.undo());
        assertEquals("Keynote at nine", note.getContents());
    }

    @Test
    public void anEditAfterASaveIsUndoneOnItsOwn() throws Exception {
        NoteEditorController controller = controller();
        NoteState state = controller.getState();
        controller.setContents(state, "Keynote moved to ten");
        controller.save(state);

        // A second change after a save is its own edit, so undo goes back to the first saved text
        // and not to the original.
        controller.setContents(state, "Keynote moved to eleven");
        controller.save(state);

        assertTrue(history.undo());
        assertEquals("Keynote moved to ten", note.getContents());
    }

    @Test
    public void withoutALicenceForEditingTheNoteIsReadOnly() throws Exception {
        NoteEditorController controller = controller();

        // In this setup the controller is expected to report every editing flag as off and the
        // note as read-only.
        assertFalse(controller.isEditable());
        assertFalse(controller.canEdit());
        assertFalse(controller.supportsStyling());
        assertTrue(controller.isReadOnly());
    }

    @Test
    public void styleBoxOpensOnItsHeaderAndAChosenColourGoesToTheNote() throws Exception {
        // The adapter and holder are built by hand instead of through a RecyclerView, so the test
        // binds the holder itself.
        NoteEditorAdapter adapter = new NoteEditorAdapter(controller());
        ViewGroup parent = new FrameLayout(RuntimeEnvironment.getApplication());
        NoteStyleBoxViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        holder.bind(adapter.getStyleBox(), adapter);

        // The header click only changes the adapter's state; binding again is what shows the
        // expanded details and the current icon name.
        holder.itemView.findViewById(R.id.pspdf__note_item_style_box_header).performClick();
        holder.bind(adapter.getStyleBox(), adapter);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.pspdf__note_item_style_box_detail_view_root).getVisibility());
        assertEquals(NoteAnnotation.NOTE, ((TextView) holder.itemView.findViewById(R.id.pspdf__note_item_style_box_current_style)).getText().toString());

        // The first child of the details view holds the colour choices, and its child at index 1
        // is the second available colour.
        NoteEditorStyleBoxDetailsView details = holder.itemView.findViewById(R.id.pspdf__note_item_style_box_details);
        ((ViewGroup) details.getChildAt(0)).getChildAt(1).performClick();
        // The pick must reach both the note and the preferences double.
        assertEquals(0xFF00FF00, note.getColor());
        assertEquals(0xFF00FF00, rememberedColor);
    }
}
