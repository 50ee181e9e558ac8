package com.prirero.android.couchbase;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.palominolabs.http.url.UrlBuilder;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.models.DataSource;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Runs a {@link DataSource} against a database: its view ("view": "design/view", or "name" for
 * the view of the same name in the design document "name"), its show ("show", same naming, on the
 * document "doc_id") or the raw document "doc_id".
 *
 * String parameters, the document id and added mappings are rendered as Mustache templates first.
 * Parameters become query parameters: strings as written (so JSON-valued ones such as "key" are
 * written as JSON text, e.g. "\"global\""), any other value as its JSON.
 */
public class PrireRoRepositorySupport {

    private static final TypeReference<Map<String, Object>> MAP = new TypeReference<Map<String, Object>>() { };
    private static final TypeReference<Object> ANY = new TypeReference<Object>() { };

    private final PrireRoDatabase database;
    private final DataSource dataSource;
    private final RenderValues renderValues = new RenderValues();

    public PrireRoRepositorySupport(PrireRoDatabase database, DataSource dataSource) {
        this.database = database;
        this.dataSource = dataSource;
    }

    /**
     * Adds values the templates of the source may use.
     */
    public void addMapping(Map<String, Object> mapping) {
        if (mapping != null) {
            renderValues.putAll(mapping);
        }
    }

    public Map<String, Object> show() throws IOException {
        return show(MAP);
    }

    public <T> T show(TypeReference<? extends T> type) throws IOException {
        String[] design = splitDesign(dataSource.getShow(), "show");
        UrlBuilder url = database.getUrlBuilder().pathSegments("_design", design[0], "_show", design[1]);
        String docId = render(dataSource.getDocId());
        if (docId != null && !docId.isEmpty()) {
            url.pathSegment(docId);
        }
        return read(addParams(url), type);
    }

    /**
     * The document "doc_id", as stored.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getDocMap() throws IOException {
        String docId = render(dataSource.getDocId());
        if (docId == null || docId.isEmpty()) {
            throw new IllegalArgumentException("The data source names no document: " + dataSource);
        }
        return database.get(Map.class, docId);
    }

    /**
     * The view's response as JSON (for a view: an object with "rows").
     */
    public Object queryRaw() throws IOException {
        return queryRaw(ANY);
    }

    /**
     * The view's response converted to type; asked for a list, a view's response gives its rows as
     * {@link com.prirero.android.models.ds.SourceLoader#parseRawResponse} picks them.
     */
    public <T> T queryRaw(TypeReference<? extends T> type) throws IOException {
        String[] design = splitDesign(dataSource.getView(), "view");
        UrlBuilder url = database.getUrlBuilder().pathSegments("_design", design[0], "_view", design[1]);
        ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
        JavaType javaType = mapper.getTypeFactory().constructType(type);
        JsonNode response = read(addParams(url), new TypeReference<JsonNode>() { });
        if (javaType.isCollectionLikeType() && response.path("rows").isArray()) {
            ArrayNode rows = mapper.createArrayNode();
            for (JsonNode row : response.get("rows")) {
                rows.add(row.path("value").isObject() ? row.get("value") : row.path("doc").isObject() ? row.get("doc") : row);
            }
            response = rows;
        }
        return mapper.convertValue(response, javaType);
    }

    private UrlBuilder addParams(UrlBuilder url) throws IOException {
        ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
        for (Map.Entry<String, Object> param : dataSource.getParams().entrySet()) {
            Object value = param.getValue();
            if (value == null) {
                continue;
            }
            String text = value instanceof String ? render((String) value) : mapper.writeValueAsString(value);
            url.queryParam(param.getKey(), text);
        }
        return url;
    }

    private <T> T read(UrlBuilder url, TypeReference<? extends T> type) throws IOException {
        try (InputStream in = database.getStream(url, "GET", null, null)) {
            return ObjectMapperFactory.getObjectMapper().readValue(in, type);
        }
    }

    private String render(String template) {
        return MustacheHelper.execute(template, renderValues);
    }

    /**
     * "design/name" gives {design, name}; "name" gives {name, name}.
     */
    private static String[] splitDesign(String name, String what) {
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("The data source names no " + what);
        }
        int slash = name.indexOf('/');
        if (slash < 0) {
            return new String[]{name, name};
        }
        return new String[]{name.substring(0, slash), name.substring(slash + 1)};
    }
}
