package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;
import com.prirero.android.ui.inflaters.BaseRowInflater;

import java.util.HashMap;
import java.util.Map;

/**
 * A renderable nav document drawn row by row by a row inflater, chosen by its "row_type" (for
 * example "person" or "message"). Screens register the inflater of each row type.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CUSTOM, include = JsonTypeInfo.As.PROPERTY, property = NavDoc.TYPE_PROPERTY,
        visible = true, defaultImpl = RowNavDoc.class)
@JsonTypeIdResolver(NavTypeIdResolver.class)
public class RowNavDoc extends RenderableNavDoc {

    private static final long serialVersionUID = 4455096212384021157L;

    /** Row type of documents without "row_type". */
    public static final String DEFAULT_ROW_TYPE = "person";

    /** Makes the inflater of a row type, initialised for the given document. */
    public interface RowInflaterFactory {
        BaseRowInflater create(RowNavDoc navDoc);
    }

    private static final Map<String, RowInflaterFactory> INFLATERS = new HashMap<>();

    @JsonProperty("row_type")
    protected String mRowType;

    private transient BaseRowInflater inflater;

    public static synchronized void registerRowInflater(String rowType, RowInflaterFactory factory) {
        INFLATERS.put(rowType, factory);
    }

    public String getRowType() {
        return mRowType == null ? DEFAULT_ROW_TYPE : mRowType;
    }

    /**
     * The inflater of this document's rows, made once; null when no inflater is registered for its
     * row type.
     */
    @JsonIgnore
    public BaseRowInflater getInflater() {
        if (inflater == null) {
            final RowInflaterFactory factory;
            synchronized (RowNavDoc.class) {
                factory = INFLATERS.get(getRowType());
            }
            inflater = factory == null ? null : factory.create(this);
        }
        return inflater;
    }
}
