/*
 * Hosts the SDK's PDF viewer as a child fragment and surrounds it with its own toolbar, annotation
 * bar, page search, page grid and page bar. A ShowPdfPresenter, built in onCreate from the nav doc
 * argument, switches all of these. The opened document arrives directly from newInstance and goes
 * to the viewer once the view exists; after recreation it is opened again from the file Uri kept
 * in the arguments. Toolbar actions, Back and lifecycle steps go to the presenter, which calls
 * back through the View methods. Notes get their text through dialogs whose shared listener writes
 * the annotation or removes it.
 */
package com.prirero.android.pdf.showpdf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.dialogs.EditAnnotationDialog;
import com.prirero.android.dialogs.NewAnnotationDialog;
import com.prirero.android.models.navdoc.DocumentNavDoc;
import com.prirero.android.prirero.android.metadata.Constants;
import com.prirero.android.utils.PrireRoLog;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.PdfDocumentLoader;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.TextSelectionController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;
import com.pspdfkit.ui.special_mode.manager.TextSelectionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The PDF viewer screen of a document nav doc: the SDK's viewer (a PdfFragment) under a toolbar
 * (title; grid, search, share and annotate actions), an annotation creation bar, a page search,
 * a page grid and a page bar. What is shown when is the presenter's (ShowPdfPresenter). A note made
 * with the note tool asks for its text (NewAnnotationDialog); a selected note opens its text for
 * change or deletion (EditAnnotationDialog).
 */
public class ShowPdfFragment extends Fragment implements ShowPdfContract.View, PrireRoActivity.BackPressedListener,
                                                         AnnotationManager.OnAnnotationSelectedListener {

    private static final String TAG = "ShowPdfFragment";
    /**
     * Argument and state keys: the nav doc and the file Uri go in the arguments, the two restore
     * flags go in the saved state, and the viewer child is found again by its tag.
     */
    private static final String NAV_DOC_ARG = "nav_doc_arg";
    private static final String DOCUMENT_URI_ARG = "document_uri_arg";
    private static final String RESTORE_GRID = "restore_grid";
    private static final String RESTORE_SEARCH = "restore_search";
    private static final String PDF_VIEWER_TAG = "pdf_viewer";
    /** The authority of the app's FileProvider is the package name with this suffix. */
    private static final String FILE_PROVIDER_AUTHORITY_SUFFIX = ".fileprovider";

    private ShowPdfPresenter presenter;
    /**
     * The document from newInstance, held only until onViewCreated gives it to the viewer. It is
     * not in the arguments, so it is null in a fragment the system has recreated.
     */
    @Nullable private PdfDocument pendingDocument;
    @Nullable private PdfFragment pdfFragment;
    /**
     * The background reopen started by reopenDocument; onDestroyView disposes of it.
     */
    @Nullable private Disposable reopenDisposable;

    private Toolbar toolbar;
    private View creationView;
    private View noteTool;
    private View highlightTool;
    private View searchView;
    private EditText searchQuery;
    private ListView searchResults;
    private GridView gridView;
    private SeekBar thumbnailBar;

    /**
     * Whether addToolbar has run since the last removeToolbar; showToolbar shows nothing while
     * this is false.
     */
    private boolean toolbarAdded;
    /**
     * The presenter's choice for each toolbar action. It is kept here so addToolbar can apply it
     * even when enable or disable was called before the menu existed.
     */
    private boolean gridEnabled;
    private boolean searchEnabled;
    private boolean sharingEnabled;
    private boolean editEnabled;
    /**
     * The document the search panel searches, set through setModularSearchViewDocument. While it
     * is null, every search finds nothing.
     */
    @Nullable private PdfDocument searchDocument;

    public ShowPdfFragment() {
    }

    /** The viewer of the nav doc's opened PDF. */
    public static ShowPdfFragment newInstance(@NonNull DocumentNavDoc navDoc, @NonNull PdfDocument document) {
        Bundle args = new Bundle();
        args.putSerializable(NAV_DOC_ARG, navDoc);
        // Only the file Uri goes into the arguments, so a recreated fragment can open the same
        // file again.
        args.putParcelable(DOCUMENT_URI_ARG, document.getDocumentSource().getFileUri());
        ShowPdfFragment fragment = new ShowPdfFragment();
        fragment.setArguments(args);
        // Set after the arguments and before the fragment is added; onViewCreated uses it up.
        fragment.pendingDocument = document;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DocumentNavDoc navDoc = (DocumentNavDoc) requireArguments().getSerializable(NAV_DOC_ARG);
        presenter = new ShowPdfPresenter(this, navDoc);
        // The restore flags saved in onSaveInstanceState are handed back here, before onStart runs
        // restoreConfiguration.
        if (savedInstanceState != null) {
            presenter.setRestoreGridView(savedInstanceState.getBoolean(RESTORE_GRID));
            presenter.setRestoreSearchView(savedInstanceState.getBoolean(RESTORE_SEARCH));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_show_pdf, container, false);
        toolbar = root.findViewById(R.id.pdf_toolbar);
        creationView = root.findViewById(R.id.pdf_creation_view);
        noteTool = root.findViewById(R.id.pdf_create_note);
        highlightTool = root.findViewById(R.id.pdf_create_highlight);
        searchView = root.findViewById(R.id.pdf_search_view);
        searchQuery = root.findViewById(R.id.pdf_search_query);
        searchResults = root.findViewById(R.id.pdf_search_results);
        gridView = root.findViewById(R.id.pdf_grid_view);
        thumbnailBar = root.findViewById(R.id.pdf_thumbnail_bar);

        // The views are looked up once here and reused by every View method, so those methods rely
        // on the view having been created.
        toolbar.setOnMenuItemClickListener(this::onToolbarItemClicked);
        noteTool.setOnClickListener(v -> startTool(AnnotationTool.NOTE));
        highlightTool.setOnClickListener(v -> startTool(AnnotationTool.HIGHLIGHT));
        root.findViewById(R.id.pdf_create_done).setOnClickListener(v -> hideCreationView());
        // Only the keyboard's search action runs a search. Returning false for any other action
        // leaves it to the default handling.
        searchQuery.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
            search(v.getText().toString());
            return true;
        });
        // The list items are SearchResult objects, so the tapped row gives its zero-based page
        // index directly.
        searchResults.setOnItemClickListener((parent, view, position, id) -> {
            goToPage(((SearchResult) parent.getItemAtPosition(position)).pageIndex);
            hideSearchView();
        });
        // Grid cells are in page order, so the position is the page index. For example, the cell
        // labelled "3" is at position 2 and opens the third page.
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            goToPage(position);
            hideGridView();
        });
        thumbnailBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the user's drags move the viewer, so the setProgress call in
                // setThumbnailBarDocument does not change the page.
                if (fromUser) goToPage(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child manager already holds the viewer under its tag, so a second
        // viewer is not added.
        pdfFragment = (PdfFragment) getChildFragmentManager().findFragmentByTag(PDF_VIEWER_TAG);
        if (pdfFragment == null) {
            pdfFragment = new PdfFragment();
            // commitNow adds the viewer at once, so it is in the child manager before the listener
            // and the document below are given to it.
            getChildFragmentManager().beginTransaction().add(R.id.pdf_container, pdfFragment, PDF_VIEWER_TAG).commitNow();
        }
        pdfFragment.addOnAnnotationSelectedListener(this);
        // The document from newInstance takes priority. It is cleared afterwards so a later view
        // creation does not set it again.
        if (pendingDocument != null) {
            pdfFragment.setDocument(pendingDocument);
            pendingDocument = null;
        } else if (pdfFragment.getDocument() == null) {
            // With no pending document and none on the viewer, the file is opened again from the
            // Uri in the arguments.
            reopenDocument();
        }
    }

    /** A viewer recreated by the system has lost its document: it is opened again from its file. */
    private void reopenDocument() {
        Uri uri = requireArguments().getParcelable(DOCUMENT_URI_ARG);
        if (uri == null) return;
        // Opens the file on an io thread and delivers the result on the main thread. A failure is
        // only logged, and the viewer stays empty.
        reopenDisposable = PdfDocumentLoader.openDocumentAsync(requireContext().getApplicationContext(), uri)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(document -> {
                    // The view may be gone before the document arrives; pdfFragment is then null
                    // and the document is not set.
                    if (pdfFragment != null) pdfFragment.setDocument(document);
                }, throwable -> PrireRoLog.e(TAG, "Unable to open " + uri, throwable));
    }

    @Override
    public void onStart() {
        super.onStart();
        // register comes before restoreConfiguration. The back listener is added only here, so
        // Back reaches the presenter only between onStart and onStop.
        presenter.register();
        presenter.restoreConfiguration();
        ((PrireRoActivity) requireActivity()).registerBackPressedListener(this);
    }

    @Override
    public void onStop() {
        // Undoes onStart: the back listener is removed first, then the presenter's registrations.
        super.onStop();
        ((PrireRoActivity) requireActivity()).removeBackPressedListener(this);
        presenter.unregister();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // saveConfiguration runs before the restore flags are read. The flags then go into the
        // bundle that onCreate reads back.
        presenter.saveConfiguration();
        outState.putBoolean(RESTORE_GRID, presenter.getRestoreGridView());
        outState.putBoolean(RESTORE_SEARCH, presenter.getRestoreSearchView());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a pending reopen and drops the viewer reference, so later callbacks and View
        // methods find null and skip the viewer.
        if (reopenDisposable != null) reopenDisposable.dispose();
        if (pdfFragment != null) pdfFragment.removeOnAnnotationSelectedListener(this);
        pdfFragment = null;
    }

    @Override
    public boolean onBackPressed() {
        return presenter.backClicked();
    }

    private boolean onToolbarItemClicked(MenuItem item) {
        int id = item.getItemId();
        // Each known action goes to the presenter and counts as handled. Any other item returns
        // false and stays unhandled.
        if (id == R.id.pdf_menu_grid) {
            presenter.gridClicked();
        } else if (id == R.id.pdf_menu_search) {
            presenter.searchClicked();
        } else if (id == R.id.pdf_menu_share) {
            presenter.shareClicked();
        } else if (id == R.id.pdf_menu_edit) {
            presenter.editClicked();
        } else {
            return false;
        }
        return true;
    }

    private void startTool(AnnotationTool tool) {
        // Starts the SDK's creation mode with the given tool; nothing happens while there is no
        // viewer.
        if (pdfFragment != null) pdfFragment.enterAnnotationCreationMode(tool);
    }

    private void goToPage(int pageIndex) {
        // Skipped until the viewer has a document, for example while a reopen is still running.
        if (pdfFragment != null && pdfFragment.getDocument() != null) pdfFragment.setPageIndex(pageIndex);
    }

    /** Lists the pages whose text holds the query (ignoring case). */
    private void search(String query) {
        List<SearchResult> results = new ArrayList<>();
        PdfDocument document = searchDocument;
        // The query is trimmed and lowercased with the root locale, and each page's text is
        // lowercased the same way. For example, " Budget " becomes "budget"; if pages 0 and 3
        // contain it in any case, two rows are listed, labelled with page numbers 1 and 4.
        String needle = query.trim().toLowerCase(Locale.ROOT);
        // An empty query or a missing document gives an empty list, which still replaces the
        // previous results.
        if (document != null && !needle.isEmpty()) {
            for (int i = 0; i < document.getPageCount(); i++) {
                if (document.getPageText(i).toLowerCase(Locale.ROOT).contains(needle)) {
                    results.add(new SearchResult(i, getString(R.string.pdf_search_result_page, i + 1)));
                }
            }
        }
        // ArrayAdapter shows each item's toString, which is why SearchResult returns its label.
        searchResults.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, results));
    }

    /**
     * A search hit: the zero-based page the row opens and the label the row shows.
     */
    private static final class SearchResult {
        final int pageIndex;
        final String label;

        SearchResult(int pageIndex, String label) {
            this.pageIndex = pageIndex;
            this.label = label;
        }

        @NonNull
        @Override
        public String toString() {
            return label;
        }
    }

    // ---- ShowPdfContract.View ----------------------------------------------------------------

    /** Puts the actions on the toolbar (each shown only while enabled). */
    @Override
    public void addToolbar() {
        // The menu is rebuilt from scratch each time, so calling addToolbar twice does not
        // duplicate the actions.
        toolbarAdded = true;
        Menu menu = toolbar.getMenu();
        menu.clear();
        addAction(menu, R.id.pdf_menu_grid, R.string.pdf_menu_grid, gridEnabled);
        addAction(menu, R.id.pdf_menu_search, R.string.pdf_menu_search, searchEnabled);
        addAction(menu, R.id.pdf_menu_share, R.string.pdf_menu_share, sharingEnabled);
        addAction(menu, R.id.pdf_menu_edit, R.string.pdf_menu_edit, editEnabled);
        toolbar.setVisibility(View.VISIBLE);
    }

    private static void addAction(Menu menu, int id, int title, boolean visible) {
        // Hidden items stay in the menu, so setAction can find them later and show them.
        MenuItem item = menu.add(Menu.NONE, id, Menu.NONE, title).setVisible(visible);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public void removeToolbar() {
        // Once the menu is cleared, enable and disable only change the stored flags until
        // addToolbar runs again.
        toolbarAdded = false;
        toolbar.getMenu().clear();
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public void showToolbar() {
        // Does nothing after removeToolbar, so hideCreationView cannot bring back a removed
        // toolbar.
        if (toolbarAdded) toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideToolbar() {
        // Unlike removeToolbar, this leaves the actions in place, so showToolbar can bring them
        // back.
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public boolean isToolbarVisible() {
        return toolbar.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }

    @Override
    public void showThumbnailBar() {
        thumbnailBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideThumbnailBar() {
        thumbnailBar.setVisibility(View.GONE);
    }

    @Override
    public boolean isThumbnailBarVisible() {
        return thumbnailBar.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showCreationView() {
        creationView.setVisibility(View.VISIBLE);
    }

    /** Closing the creation bar ends the active mode (the tool in use) and gives the toolbar back. */
    @Override
    public void hideCreationView() {
        if (pdfFragment != null) pdfFragment.exitCurrentlyActiveMode();
        creationView.setVisibility(View.GONE);
        showToolbar();
    }

    @Override
    public boolean isCreationViewVisible() {
        return creationView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showGridView() {
        gridView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideGridView() {
        gridView.setVisibility(View.GONE);
    }

    @Override
    public boolean isGridViewVisible() {
        return gridView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showSearchView() {
        searchView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSearchView() {
        searchView.setVisibility(View.GONE);
    }

    @Override
    public boolean isSearchViewVisible() {
        return searchView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void enableGrid() {
        // The assignment stores the choice and passes the same value on, so the flag and any
        // existing menu item get the same visibility.
        setAction(R.id.pdf_menu_grid, gridEnabled = true);
    }

    @Override
    public void disableGrid() {
        setAction(R.id.pdf_menu_grid, gridEnabled = false);
    }

    @Override
    public void enableSearch() {
        setAction(R.id.pdf_menu_search, searchEnabled = true);
    }

    @Override
    public void disableSearch() {
        setAction(R.id.pdf_menu_search, searchEnabled = false);
    }

    @Override
    public void enableSharing() {
        setAction(R.id.pdf_menu_share, sharingEnabled = true);
    }

    @Override
    public void disableSharing() {
        setAction(R.id.pdf_menu_share, sharingEnabled = false);
    }

    @Override
    public void enableEdit() {
        setAction(R.id.pdf_menu_edit, editEnabled = true);
    }

    @Override
    public void disableEdit() {
        setAction(R.id.pdf_menu_edit, editEnabled = false);
    }

    private void setAction(int id, boolean visible) {
        // The item is missing before addToolbar and after removeToolbar; in that case only the
        // flag records the choice.
        MenuItem item = toolbar.getMenu().findItem(id);
        if (item != null) item.setVisible(visible);
    }

    /** Whether the highlight tool is offered: only on pages that have text. */
    @Override
    public void enableTextHighlight() {
        // A disabled button receives no clicks, so highlight creation cannot be started from it.
        highlightTool.setEnabled(true);
    }

    @Override
    public void disableTextHighlight() {
        highlightTool.setEnabled(false);
    }

    /** This viewer has no Q&A panel: nothing to switch off. */
    @Override
    public void disableQnA() {
    }

    /** This viewer has no voting panel: nothing to switch off. */
    @Override
    public void disableVoting() {
    }

    @Override
    public void lockScreenInPortraitMode() {
        // requireActivity throws when the fragment is detached, whereas clearScreenOrientationMode
        // below skips that case.
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void clearScreenOrientationMode() {
        if (getActivity() != null) getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public void showToastMessage(String message) {
        // Skips the toast when the fragment has no context, as after it is detached.
        if (getContext() != null) Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Offers the PDF file to other apps, titled with the document's title. Other apps may not read
     * a file:// Uri of this app's storage, so the file goes out as a content:// Uri of the app's
     * FileProvider (FILE_PROVIDER_AUTHORITY_SUFFIX; folders in res/xml/pdfjobs_shared_paths.xml).
     */
    @Override
    public void showShareView(String title) {
        PdfDocument document = pdfFragment == null ? null : pdfFragment.getDocument();
        // Nothing is shared until the viewer has a document.
        if (document == null) return;
        Uri shared;
        try {
            // getUriForFile throws IllegalArgumentException for a file outside the provider's
            // configured folders; the share is then dropped after logging.
            shared = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + FILE_PROVIDER_AUTHORITY_SUFFIX,
                    new File(document.getDocumentSource().getFileUri().getPath()));
        } catch (IllegalArgumentException e) {
            PrireRoLog.e(TAG, "The PDF is not in a shared folder", e);
            return;
        }
        // The read grant lets the chosen app open the content Uri without needing storage
        // permission of its own.
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, shared)
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser shows the title, and the user picks the receiving app each time.
        startActivity(Intent.createChooser(send, title));
    }

    @Override
    public void setThumbnailBarDocument(@NonNull PdfDocument pdfDocument) {
        // The bar's progress is a zero-based page index. A 10-page document gives a range of 0 to
        // 9, and an empty document is clamped to 0 instead of -1.
        thumbnailBar.setMax(Math.max(0, pdfDocument.getPageCount() - 1));
        thumbnailBar.setProgress(0);
    }

    @Override
    public void setModularSearchViewDocument(@NonNull PdfDocument pdfDocument) {
        this.searchDocument = pdfDocument;
    }

    @Override
    public void setThumbnailGridDocument(@NonNull PdfDocument pdfDocument) {
        List<String> pages = new ArrayList<>();
        // Labels count from 1 while positions count from 0, which matches the grid's click handler
        // using the position as the page index.
        for (int i = 1; i <= pdfDocument.getPageCount(); i++) {
            pages.add(String.valueOf(i));
        }
        gridView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, pages));
    }

    /** The creation bar marks the tool in use. */
    @Override
    public void bindAnnotationCreationController(@NonNull AnnotationCreationController controller) {
        // Compares the controller's active tool with each button, so at most one of the two
        // buttons is marked as selected.
        noteTool.setSelected(controller.getActiveAnnotationTool() == AnnotationTool.NOTE);
        highlightTool.setSelected(controller.getActiveAnnotationTool() == AnnotationTool.HIGHLIGHT);
    }

    @Override
    public void unbindAnnotationCreationController() {
        // With no creation controller bound, neither tool is marked.
        noteTool.setSelected(false);
        highlightTool.setSelected(false);
    }

    /** The selected note opens in the edit dialog: OK changes its text, Delete removes it. */
    @Override
    public void bindAnnotationEditingController(@NonNull AnnotationEditingController controller) {
        Annotation annotation = controller.getCurrentlySelectedAnnotation();
        // Only a selection that has an annotation opens the dialog. EditAnnotationDialog is passed
        // where a NewAnnotationDialog is expected, so it is a subtype of it.
        if (annotation != null) showNoteDialog(new EditAnnotationDialog(), annotation, Constants.Tag.EDIT_ANNOTATION_DIALOG);
    }

    @Override
    public void unbindAnnotationEditingController() {
    }

    /** This viewer has no text selection bar: the SDK's viewer handles the selection. */
    @Override
    public void bindTextSelectionController(@NonNull TextSelectionController controller) {
    }

    @Override
    public void unbindTextSelectionController() {
    }

    @Override
    public void notifyAnnotationHasChanged(@NonNull Annotation annotation) {
        // Skipped once onDestroyView has cleared the viewer.
        if (pdfFragment != null) pdfFragment.notifyAnnotationHasChanged(annotation);
    }

    @Override
    public void registerDocumentListener(@NonNull DocumentListener listener) {
        // A listener given while there is no viewer is not kept anywhere, so registering before
        // onViewCreated has no effect.
        if (pdfFragment != null) pdfFragment.addDocumentListener(listener);
    }

    @Override
    public void unregisterDocumentListener(@NonNull DocumentListener listener) {
        if (pdfFragment != null) pdfFragment.removeDocumentListener(listener);
    }

    @Override
    public void registerAnnotationCreationModeChangeListener(@NonNull AnnotationManager.OnAnnotationCreationModeChangeListener listener) {
        if (pdfFragment != null) pdfFragment.addOnAnnotationCreationModeChangeListener(listener);
    }

    @Override
    public void unregisterAnnotationCreationModeChangeListener(@NonNull AnnotationManager.OnAnnotationCreationModeChangeListener listener) {
        if (pdfFragment != null) pdfFragment.removeOnAnnotationCreationModeChangeListener(listener);
    }

    @Override
    public void registerAnnotationEditingModeChangeListener(@NonNull AnnotationManager.OnAnnotationEditingModeChangeListener listener) {
        if (pdfFragment != null) pdfFragment.addOnAnnotationEditingModeChangeListener(listener);
    }

    @Override
    public void unregisterAnnotationEditingModeChangeListener(@NonNull AnnotationManager.OnAnnotationEditingModeChangeListener listener) {
        if (pdfFragment != null) pdfFragment.removeOnAnnotationEditingModeChangeListener(listener);
    }

    @Override
    public void registerTextSelectionModeChangeListener(@NonNull TextSelectionManager.OnTextSelectionModeChangeListener listener) {
        if (pdfFragment != null) pdfFragment.addOnTextSelectionModeChangeListener(listener);
    }

    @Override
    public void unregisterTextSelectionModeChangeListener(@NonNull TextSelectionManager.OnTextSelectionModeChangeListener listener) {
        if (pdfFragment != null) pdfFragment.removeOnTextSelectionModeChangeListener(listener);
    }

    @Override
    public boolean onPrepareAnnotationSelection(@NonNull AnnotationSelectionController controller, @NonNull Annotation annotation, boolean annotationCreated) {
        // Lets the SDK select every annotation. The dialogs are then chosen in
        // onAnnotationSelected and through the editing controller.
        return true;
    }

    /** A note just made with the note tool asks for its text. */
    @Override
    public void onAnnotationSelected(@NonNull Annotation annotation, boolean annotationCreated) {
        // Highlights and notes that already existed do not open this dialog.
        if (annotationCreated && annotation.getType() == AnnotationType.NOTE) {
            showNoteDialog(new NewAnnotationDialog(), annotation, Constants.Tag.NEW_ANNOTATION_DIALOG);
        }
    }

    private void showNoteDialog(NewAnnotationDialog dialog, Annotation note, String tag) {
        Bundle args = new Bundle();
        // Both dialog kinds get the same note title and hint, plus the note's current text. For a
        // new note, that text is whatever the SDK put in its contents.
        args.putString(NewAnnotationDialog.ANNOTATION_TITLE_ARG, getString(R.string.pdf_tool_note));
        args.putString(NewAnnotationDialog.ANNOTATION_HINT_ARG, getString(R.string.pdf_note_hint));
        args.putString(NewAnnotationDialog.ANNOTATION_TEXT_ARG, note.getContents());
        dialog.setArguments(args);
        // One listener serves both dialog kinds. The editing flag records which kind it is, so
        // only the edit dialog's dismissal ends the SDK's active mode.
        NoteDialogListener listener = new NoteDialogListener(note, dialog instanceof EditAnnotationDialog);
        dialog.setNewAnnotationListener(listener);
        if (dialog instanceof EditAnnotationDialog) ((EditAnnotationDialog) dialog).setEditAnnotationListener(listener);
        // Shown in the child manager under the given tag, so the dialog belongs to this screen.
        dialog.show(getChildFragmentManager(), tag);
    }

    /**
     * What a note's dialog does to the note: OK sets its text; Cancel of a new note and Delete
     * remove it. Closing the edit dialog ends the editing of the note.
     */
    private final class NoteDialogListener implements NewAnnotationDialog.NewAnnotationDialogListener,
                                                      EditAnnotationDialog.EditAnnotationDialogListener {
        private final Annotation note;
        /**
         * True when the listener belongs to an EditAnnotationDialog.
         */
        private final boolean editing;

        NoteDialogListener(Annotation note, boolean editing) {
            this.note = note;
            this.editing = editing;
        }

        @Override
        public void onOkButton(String text) {
            note.setContents(text);
            notifyAnnotationHasChanged(note);
        }

        @Override
        public void onCancelButton() {
            PdfDocument document = pdfFragment == null ? null : pdfFragment.getDocument();
            // Without a document on the viewer there is nothing to remove the note from, so the
            // note stays.
            if (document == null) return;
            // The note is removed from its page, and then the viewer is told, so it stops drawing
            // the note.
            document.getAnnotationProvider().removeAnnotationFromPage(note);
            notifyAnnotationHasChanged(note);
        }

        @Override
        public void onEditOkButton(String text) {
            // The edit dialog's OK and Cancel reuse the new-note handling, so they set the text or
            // remove the note in the same way.
            onOkButton(text);
        }

        @Override
        public void onEditCancelButton() {
            onCancelButton();
        }

        @Override
        public void onTextChanged(String text) {
        }

        @Override
        public void onDialogDismissed() {
            // Leaves the editing mode that the selection started, so the note is no longer
            // selected once the edit dialog closes.
            if (editing && pdfFragment != null) pdfFragment.exitCurrentlyActiveMode();
        }
    }

    /** The viewer inside this screen; null before the view exists. */
    @Nullable
    public PdfFragment getPdfFragment() {
        // Null before onViewCreated and again after onDestroyView.
        return pdfFragment;
    }
}
