package com.prirero.android.models.ds;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Loads the rows of one {@link DataSource} and hands them to a consumer, untyped
 * ({@link #loadSource}) or converted to a type ({@link #loadTypedSource}, {@link #load}).
 */
public abstract class SourceLoader {

    protected DataSource dataSource;
    protected Map<String, Object> additionalRenderMapping;
    protected PrireRoApplication prireRoApplication;
    private String navDocId;

    protected SourceLoader(DataSource dataSource) {
        this.dataSource = dataSource;
        this.prireRoApplication = PrireRoApplication.getInstance();
    }

    /**
     * The loader of a data source; the id of the document the source belongs to is kept for error
     * reports.
     *
     * @throws IllegalStateException when the document has no data source
     */
    public static SourceLoader forDataSource(DataSource dataSource, String parentDocId) throws IllegalStateException {
        return CouchSourceLoader.forDataSource(dataSource, parentDocId);
    }

    public void setNavDocId(String navDocId) {
        this.navDocId = navDocId;
    }

    public String getNavDocId() {
        return navDocId;
    }

    /**
     * Adds which document and source failed to the error, without changing its type (callers
     * switch on the error type): the details travel as a suppressed exception.
     */
    protected Throwable fillDetails(Throwable throwable) {
        if (throwable != null) {
            throwable.addSuppressed(new IllegalStateException(
                    "While loading data source " + dataSource + " of document '" + navDocId + "'"));
        }
        return throwable;
    }

    /**
     * Rows of a raw query response: a list is taken as the rows; a map with "rows" (a view
     * result) gives each row's "value" when it is a map, else its "doc" when that is a map, else
     * the row itself. Elements that are not maps are skipped; anything else gives no rows.
     */
    @SuppressWarnings("unchecked")
    protected List<Map<String, Object>> parseRawResponse(Object rawResponse) {
        final List<?> rows;
        if (rawResponse instanceof List) {
            rows = (List<?>) rawResponse;
        } else if (rawResponse instanceof Map && ((Map<?, ?>) rawResponse).get("rows") instanceof List) {
            rows = (List<?>) ((Map<?, ?>) rawResponse).get("rows");
        } else {
            return Collections.emptyList();
        }

        final boolean viewRows = !(rawResponse instanceof List);
        final List<Map<String, Object>> result = new ArrayList<>(rows.size());
        for (Object row : rows) {
            if (!(row instanceof Map)) {
                continue;
            }
            Object picked = row;
            if (viewRows) {
                final Object value = ((Map<?, ?>) row).get("value");
                final Object doc = ((Map<?, ?>) row).get("doc");
                if (value instanceof Map) {
                    picked = value;
                } else if (doc instanceof Map) {
                    picked = doc;
                }
            }
            result.add((Map<String, Object>) picked);
        }
        return result;
    }

    public abstract void loadSource(SourceConsumer sourceConsumer);

    public abstract <T> void loadTypedSource(TypeReference<? extends T> typeRef, TypedSourceConsumer<T> sourceConsumer);

    public abstract SourceLoader withAdditionalRenderMapping(Map<String, Object> renderMapping);

    /**
     * The typed result as a one-item stream that completes after it, delivered on the main thread
     * (subscribers touch views). A null result (no active event) completes without an item; a
     * failure is delivered as the error.
     */
    public <T> Observable<T> load(final TypeReference<T> typeRef) {
        return Observable.<T>create(emitter -> loadTypedSource(typeRef, new TypedSourceConsumer<T>() {
            @Override
            public void onTypedSourceLoaded(T data) {
                if (emitter.isDisposed()) {
                    return;
                }
                if (data != null) {
                    emitter.onNext(data);
                }
                emitter.onComplete();
            }

            @Override
            public void handleError(Throwable throwable) {
                emitter.tryOnError(throwable);
            }
        })).observeOn(AndroidSchedulers.mainThread());
    }
}
