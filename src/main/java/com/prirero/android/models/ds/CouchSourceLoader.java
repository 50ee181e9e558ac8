/*
 * Loads a data source's content in the background from a Couchbase-backed repository and hands the
 * result, or an error, to a consumer callback. Each load first copies the current data source,
 * then on the worker picks either a remote database built from the templated URL and name or the
 * active event's database, and wraps it in a repository with any extra render mapping. The untyped
 * load returns a list of maps, and the typed load returns one object decoded by a Jackson type
 * reference. Both stop early when no event is active.
 */
package com.prirero.android.models.ds;

import android.net.Uri;
import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.PrireRoServer;
import com.prirero.android.api.exceptions.DatabaseAccessException;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.couchbase.PrireRoRepositorySupport;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.models.DataSource;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.enums.UriScheme;
import com.prirero.android.utils.RenderValues;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CouchSourceLoader extends SourceLoader {

    /**
     * Protected, so instances come from the static factory, which also sets the parent document
     * id.
     */
    protected CouchSourceLoader(DataSource dataSource) {
        super(dataSource);
    }

    /**
     * Creates new instance of SourceLoader from supplied {@link DataSource} and the id
     * of the document it belongs to.
     *
     * @param dataSource DataSource
     * @param parentDocId id of a doc from which the dataSource originates from
     */
    public static SourceLoader forDataSource(final DataSource dataSource, final String parentDocId) throws IllegalStateException {
        // A null data source is rejected with IllegalStateException instead of returning a loader
        // that would fail later.
        if (dataSource != null) {
            final SourceLoader instance = new CouchSourceLoader(dataSource);
            instance.setNavDocId(parentDocId);
            return instance;
        }
        throw new IllegalStateException("Source loading error, no DataSource found");
    }

    private PrireRoRepositorySupport getPrireRoRepository(PrireRoEvent activeEvent, DataSource requested) throws DatabaseAccessException, IllegalArgumentException {
        PrireRoDatabase database;

        // Both the remote name and the remote URL must be non-empty to use a remote database; if
        // either is empty, the active event's local database is used.
        if (!dataSource.getRemoteDbName().isEmpty() && !dataSource.getRemoteDbUrl().isEmpty()) {
            RenderValues renderValues = new RenderValues();
            // One RenderValues instance renders both the URL template and the database name
            // template.
            Uri parsedUrl = Uri.parse(MustacheHelper.execute(dataSource.getRemoteDbUrl(), renderValues));
            String urlScheme = parsedUrl.getScheme();
            String host = parsedUrl.getHost();
            int port = parsedUrl.getPort();
            if (port == -1) {
                final UriScheme scheme = UriScheme.fromSchemeString(parsedUrl.getScheme());
                if (scheme == UriScheme.HTTP || scheme == UriScheme.HTTPS) {
                    port = scheme.getDefaultPort();
                } else {
                    throw new IllegalArgumentException("Unpexted url's protocol : " + parsedUrl);
                }
            }

            database = new PrireRoServer(urlScheme, host, port)
                    .openDatabase(MustacheHelper.execute(dataSource.getRemoteDbName(), renderValues));
        } else {
            // Reached when either remote field is empty.
            database = activeEvent.getEventDatabase();
        }

        PrireRoRepositorySupport repo = new PrireRoRepositorySupport(database, requested);
        // The mapping is read here, on the background worker, so its value when the repository is
        // built is what applies, not its value when the load was requested.
        if (additionalRenderMapping != null) {
            repo.addMapping(additionalRenderMapping);
        }

        return repo;
    }

    @Override
    public void loadSource(final SourceConsumer sourceConsumer) {
        // Runs on the CBL executor. A failure goes through fillDetails to handleError, and a
        // result goes to handleSource.
        // The params as they are now: callers put the next load's values in right after this one.
        final DataSource requested = dataSource.copy();
        new AsyncTask<Void, Void, List<Map<String, Object>>>() {
            @Override
            protected void onError(Throwable t) {
                sourceConsumer.handleError(fillDetails(t));
            }

            @Override
            protected List<Map<String, Object>> doInBackground(Void... params) throws Exception {
                // With no active event there is no database to read, so an empty list goes to
                // handleSource and no error is raised.
                final PrireRoEvent activeEvent = prireRoApplication.getActiveEvent();

                if (activeEvent == null) {
                    return Collections.emptyList();
                }

                PrireRoRepositorySupport repo = getPrireRoRepository(activeEvent, requested);

                // A non-empty show setting takes precedence over the raw-document and raw-response
                // flags.
                if (!TextUtils.isEmpty(dataSource.getShow())) {
                    final Map<String, Object> show = repo.show();
                    return CouchTyper.toListWithoutNulls(show);
                } else {
                    if (dataSource.isRawDocument()) {
                        Map<String, Object> docMap = repo.getDocMap();
                        // The single document is wrapped in a one-element list so every branch
                        // returns the same shape.
                        return Collections.singletonList(docMap);
                    } else if (dataSource.isRawResponse()) {
                        Object rawMapping = repo.queryRaw();
                        List<Map<String, Object>> listMapping = new ArrayList<Map<String, Object>>();
                        // Only a map-like raw response is passed on
                        if (rawMapping instanceof Map) {
                            listMapping.add((Map<String, Object>) rawMapping);
                        }
                        // A raw response that is not a map yields an empty list rather than an
                        // error.
                        return listMapping;
                    } else {
                        Object unparsedRawResponse = repo.queryRaw();
                        // This is the default path when neither show nor a raw flag is set.
                        return parseRawResponse(unparsedRawResponse);
                    }
                }
            }

            @Override
            protected void onSuccess(List<Map<String, Object>> data) {
                sourceConsumer.handleSource(data);
            }
        }.executeForCbl();
    }

    @Override
    public <T> void loadTypedSource(final TypeReference<? extends T> typeRef, final TypedSourceConsumer<T>
            sourceConsumer) {
        // The params as they are now: callers put the next load's values in right after this one.
        final DataSource requested = dataSource.copy();
        new AsyncTask<Void, Void, T>() {

            @Override
            protected T doInBackground(Void... voids) throws Exception {
                final PrireRoEvent activeEvent = prireRoApplication.getActiveEvent();

                if (activeEvent == null) {
                    // Without an active event the consumer gets null through handleTypedSource,
                    // not an error.
                    return null;
                }
                PrireRoRepositorySupport repo = getPrireRoRepository(activeEvent, requested);

                // The typed path has no raw-document branch: a show is decoded when set, and
                // otherwise the raw query result is decoded with the type reference.
                if (!TextUtils.isEmpty(dataSource.getShow())) {

                    return repo.show(typeRef);

                } else {

                    return repo.queryRaw(typeRef);
                }
            }

            @Override
            protected void onError(Throwable t) {
                sourceConsumer.handleError(fillDetails(t));
            }

            @Override
            protected void onSuccess(T data) {
                sourceConsumer.handleTypedSource(data);
            }
        }.executeForCbl();
    }

    @Override
    public SourceLoader withAdditionalRenderMapping(Map<String, Object> renderMapping) {
        // Modifies this loader and returns the same instance, so the mapping also applies to every
        // later load through it.
        this.additionalRenderMapping = renderMapping;
        return this;
    }
}
