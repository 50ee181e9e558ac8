package com.prirero.android.ui.inflaters.datacalculator;

import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.models.navdoc.RenderableNavDoc;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;
import com.prirero.android.utils.RenderValues;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Turns the raw rows of a data source into row infos: each text of a row is the nav document's
 * Mustache template of that name ("title", "subtitle", "badge", "img", "placeholder") rendered with
 * the row's values. Subclasses make their own row info and add their fields.
 */
public abstract class BaseRowInfoCalculator<T extends BaseRowInfo> {

    public static final String TITLE = "title";
    public static final String SUBTITLE = "subtitle";
    public static final String BADGE = "badge";
    public static final String IMG = "img";
    public static final String PLACEHOLDER = "placeholder";

    protected RenderableNavDoc navDoc;

    public BaseRowInfoCalculator<T> withNavDoc(RenderableNavDoc navDoc) {
        this.navDoc = navDoc;
        return this;
    }

    protected abstract T createInfoObject();

    public T preCalculateRow(RenderValues itemValues) {
        final T rowInfo = createInfoObject();
        rowInfo.rawData = itemValues;
        rowInfo.title = renderString(itemValues, TITLE);
        rowInfo.subtitle = renderString(itemValues, SUBTITLE);
        rowInfo.badge = renderString(itemValues, BADGE);
        rowInfo.img = renderString(itemValues, IMG);
        rowInfo.placeHolder = renderString(itemValues, PLACEHOLDER);
        return rowInfo;
    }

    /** The row infos of raw rows (maps); other items are skipped. */
    @SuppressWarnings("unchecked")
    public List<T> preCalculateRows(List<?> rows) {
        final List<T> rowInfos = new ArrayList<>();
        if (rows == null) {
            return rowInfos;
        }
        for (Object row : rows) {
            if (row instanceof Map) {
                rowInfos.add(preCalculateRow(new RenderValues((Map<String, Object>) row)));
            }
        }
        return rowInfos;
    }

    /** The document's template of that key rendered with the values; null without a template. */
    protected String renderString(RenderValues values, String key) {
        if (navDoc == null) {
            return null;
        }
        final Object template = navDoc.getMustacheTemplates().get(key);
        return template == null ? null : MustacheHelper.execute(CouchTyper.toString(template), values);
    }
}
