// Stands in for the data the app's servers hold about one event: read from the plain data file sample-event.json (and the files it names) beside this class.
package localserver;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * The sample event: its directory data (branding, short code, codes, accounts, activation pages,
 * legal requirements) and the documents of its node database. An attachment may name a resource
 * file beside the data file ({"content_type", "resource"}) instead of inline base64 "data".
 */
final class Sample {

    static final String DEFAULT_RESOURCE = "sample-event.json";

    private final Map<String, Object> root;

    private Sample(Map<String, Object> root) {
        this.root = root;
    }

    static Sample load(String resourceName) {
        try (InputStream in = open(resourceName)) {
            return new Sample(Http.JSON.readValue(in, new TypeReference<LinkedHashMap<String, Object>>() { }));
        } catch (IOException e) {
            throw new IllegalStateException("Unable to read the sample event " + resourceName, e);
        }
    }

    private static InputStream open(String resourceName) throws IOException {
        InputStream in = Sample.class.getResourceAsStream(resourceName);
        if (in == null) throw new IOException("Missing resource localserver/" + resourceName);
        return in;
    }

    static byte[] resourceBytes(String resourceName) {
        try (InputStream in = open(resourceName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> event() {
        return (Map<String, Object>) root.get("event");
    }

    String branding() {
        return Http.str(root.get("branding"));
    }

    /** The sample's own brand, or one of its "other_brandings": a brand the directory knows, with the same pages. */
    boolean knowsBranding(String branding) {
        Object others = root.get("other_brandings");
        return branding.equals(branding()) || others instanceof List && ((List<?>) others).contains(branding);
    }

    String scheme() {
        return Http.str(root.get("scheme"));
    }

    String eventId() {
        return Http.str(event().get("eid"));
    }

    String eventTitle() {
        return Http.str(event().get("title"));
    }

    String shortCode() {
        return Http.str(event().get("short_code"));
    }

    String databaseName() {
        return Http.str(event().get("database"));
    }

    String incomingDatabaseName() {
        return Http.str(event().get("incoming_database"));
    }

    Object manifest() {
        return event().get("manifest");
    }

    Object replSettings() {
        return event().get("replsettings");
    }

    List<Object> list(String eventKey) {
        Object value = event().get(eventKey);
        return value instanceof List ? new ArrayList<>((List<?>) value) : new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    Map<String, String> activationCodes() {
        Object codes = root.get("activation_codes");
        return codes instanceof Map ? (Map<String, String>) codes : Collections.emptyMap();
    }

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> accounts() {
        Object accounts = root.get("accounts");
        return accounts instanceof List ? (List<Map<String, Object>>) accounts : Collections.emptyList();
    }

    List<Object> blockers() {
        Object blockers = root.get("blockers");
        return blockers instanceof List ? new ArrayList<>((List<?>) blockers) : new ArrayList<>();
    }

    List<Object> brandLegalRequirements() {
        return legal("brand");
    }

    List<Object> eventLegalRequirements() {
        return legal("event");
    }

    private List<Object> legal(String which) {
        Object legal = root.get("legal_requirements");
        Object list = legal instanceof Map ? ((Map<?, ?>) legal).get(which) : null;
        return list instanceof List ? new ArrayList<>((List<?>) list) : new ArrayList<>();
    }

    Object emailForm() {
        return root.get("email_form");
    }

    Object brandingI18n() {
        return root.get("branding_i18n");
    }

    /** The activation pages, with the placeholders ("${ds}", "${node}") in their texts replaced. */
    Object activationPages(Map<String, String> placeholders) {
        return substitute(root.get("activation_pages"), placeholders);
    }

    /**
     * The documents of the event database, placeholders replaced, attachments named by resource
     * read in as base64 data.
     */
    @SuppressWarnings("unchecked")
    List<Map<String, Object>> documents(Map<String, String> placeholders) {
        List<Map<String, Object>> docs = new ArrayList<>();
        for (Object o : (List<?>) root.get("documents")) {
            Map<String, Object> doc = (Map<String, Object>) substitute(Http.copy((Map<String, Object>) o), placeholders);
            Object atts = doc.get("_attachments");
            if (atts instanceof Map) {
                for (Object a : ((Map<?, ?>) atts).values()) {
                    Map<String, Object> att = (Map<String, Object>) a;
                    Object resource = att.remove("resource");
                    if (resource != null) att.put("data", Base64.getEncoder().encodeToString(resourceBytes(String.valueOf(resource))));
                }
            }
            docs.add(doc);
        }
        return docs;
    }

    /** A small PNG in the theme's colour (the "splash_color" of the data file, e.g. "#1E88E5"). */
    byte[] splashPng(boolean tablet) {
        String color = Http.str(root.get("splash_color"));
        int rgb = color == null ? 0x1E88E5 : Integer.parseInt(color.replace("#", ""), 16);
        return solidPng(tablet ? 8 : 4, tablet ? 6 : 8, rgb);
    }

    static byte[] solidPng(int width, int height, int rgb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0); // no filter
            for (int x = 0; x < width; x++) {
                raw.write((rgb >> 16) & 0xff);
                raw.write((rgb >> 8) & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (!deflater.finished()) compressed.write(buffer, 0, deflater.deflate(buffer));
        deflater.end();

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteBuffer header = ByteBuffer.allocate(13).putInt(width).putInt(height);
        header.put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0); // 8-bit RGB
        chunk(png, "IHDR", header.array());
        chunk(png, "IDAT", compressed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeBytes(typeBytes);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    @SuppressWarnings("unchecked")
    private static Object substitute(Object value, Map<String, String> placeholders) {
        if (value instanceof String) {
            String text = (String) value;
            for (Map.Entry<String, String> p : placeholders.entrySet()) text = text.replace(p.getKey(), p.getValue());
            return text;
        }
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<?>) value) out.add(substitute(o, placeholders));
            return out;
        }
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                out.put(e.getKey(), substitute(e.getValue(), placeholders));
            }
            return out;
        }
        return value;
    }
}
