/*
 * Reads a PDF's bytes as Latin-1 text and pulls out page sizes and the title with regular
 * expressions. parse appends the inflated Flate streams to the text, maps every numbered object to
 * its body, then walks the page tree from the Pages object that has no Parent; pageSize climbs
 * Parent links to find a MediaBox. If the walk yields no pages, every page object in the map is
 * counted instead. The title comes from the Info object that the text references.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.utils.Size;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Page count, page sizes and title read from a PDF file's own object syntax: the page tree is
 * walked from the root Pages object through its Kids, and each page's MediaBox (or the one it
 * inherits) gives its size. Flate streams are inflated first, so objects kept in object streams
 * are found as well. No content is interpreted.
 */
final class PdfFileInfo {
    /** US Letter, the size used when a page gives no MediaBox. */
    private static final Size DEFAULT_PAGE_SIZE = new Size(612f, 792f);

    /**
     * Group 1 is the object number and group 3 the body; the lazy match stops at the first endobj,
     * and the generation number is dropped.
     */
    private static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+(\\d+)\\s+obj\\b(.*?)\\bendobj", Pattern.DOTALL);
    /**
     * The lookahead keeps /Type /Pages from matching, so only leaf page objects count as pages.
     */
    private static final Pattern TYPE_PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private static final Pattern TYPE_PAGES = Pattern.compile("/Type\\s*/Pages(?![a-zA-Z])");
    private static final Pattern KIDS = Pattern.compile("/Kids\\s*\\[([^\\]]*)\\]");
    private static final Pattern REF = Pattern.compile("(\\d+)\\s+\\d+\\s+R");
    private static final Pattern PARENT = Pattern.compile("/Parent\\s+(\\d+)\\s+\\d+\\s+R");
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");
    private static final Pattern ROTATE = Pattern.compile("/Rotate\\s+(-?\\d+)");
    /**
     * Matches only a literal string in parentheses, letting escaped characters such as \) pass
     * without ending it; a hex string title is not matched.
     */
    private static final Pattern TITLE = Pattern.compile("/Title\\s*\\(((?:\\\\.|[^\\\\)])*)\\)");
    private static final Pattern INFO = Pattern.compile("/Info\\s+(\\d+)\\s+\\d+\\s+R");
    /**
     * The match ends just after the stream keyword and its line break, where the compressed data
     * begins.
     */
    private static final Pattern STREAM = Pattern.compile("/FlateDecode.*?stream\\r?\\n", Pattern.DOTALL);

    final List<Size> pageSizes;
    @Nullable final String title;

    private PdfFileInfo(List<Size> pageSizes, @Nullable String title) {
        this.pageSizes = pageSizes;
        this.title = title;
    }

    @NonNull
    static PdfFileInfo read(@NonNull File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        return parse(bytes);
    }

    @NonNull
    static PdfFileInfo parse(@NonNull byte[] bytes) throws IOException {
        // ISO-8859-1 maps each byte to exactly one char, so an offset found in text is also a byte
        // offset, which inflateStreams relies on.
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            throw new IOException("Not a PDF file (no %PDF- header)");
        }
        // Inflated objects are appended after the raw text so the same OBJECT pass finds them.
        String all = text + inflateStreams(bytes, text);

        Map<Integer, String> objects = new HashMap<>();
        Matcher m = OBJECT.matcher(all);
        while (m.find()) {
            // A later object with the same number replaces an earlier one, so the last definition
            // in the combined text wins.
            objects.put(Integer.parseInt(m.group(1)), m.group(3));
        }

        List<Size> sizes = new ArrayList<>();
        Integer root = null;
        for (Map.Entry<Integer, String> e : objects.entrySet()) {
            // If several Pages objects lack a Parent, the one picked depends on HashMap iteration
            // order.
            if (TYPE_PAGES.matcher(e.getValue()).find() && !PARENT.matcher(e.getValue()).find()) {
                root = e.getKey();
                break;
            }
        }
        if (root != null) {
            walk(root, objects, sizes, new HashSet<Integer>());
        }
        if (sizes.isEmpty()) {
            // No page tree that can be walked: count the page objects in file order.
            for (String body : objects.values()) {
                if (TYPE_PAGE.matcher(body).find()) sizes.add(pageSize(body, objects));
            }
        }
        if (sizes.isEmpty()) {
            throw new IOException("No pages found in the PDF");
        }
        String infoBody = null;
        Matcher info = INFO.matcher(all);
        while (info.find()) infoBody = objects.get(Integer.parseInt(info.group(1)));
        Matcher t = TITLE.matcher(infoBody == null ? "" : infoBody);
        String title = t.find() ? unescape(t.group(1)) : null;
        // An empty title becomes null, so callers see null both for no title and for an empty one.
        return new PdfFileInfo(sizes, title == null || title.isEmpty() ? null : title);
    }

    private static void walk(int id, Map<Integer, String> objects, List<Size> out, Set<Integer> seen) {
        // Visited ids are skipped, which stops cycles in Kids and keeps a page referenced twice
        // from being counted twice.
        if (!seen.add(id)) return;
        String body = objects.get(id);
        if (body == null) return;
        if (TYPE_PAGES.matcher(body).find()) {
            Matcher kids = KIDS.matcher(body);
            if (!kids.find()) return;
            Matcher ref = REF.matcher(kids.group(1));
            while (ref.find()) walk(Integer.parseInt(ref.group(1)), objects, out, seen);
        } else if (TYPE_PAGE.matcher(body).find()) {
            // Recursion is depth-first in Kids order, so sizes come out in page order.
            out.add(pageSize(body, objects));
        }
    }

    /** The page's MediaBox, or the nearest ancestor's, turned by /Rotate 90 or 270. */
    private static Size pageSize(String body, Map<Integer, String> objects) {
        String current = body;
        Size size = null;
        // The cap of 32 bounds the climb even when Parent links form a loop.
        for (int depth = 0; current != null && depth < 32; depth++) {
            Matcher box = MEDIA_BOX.matcher(current);
            if (box.find()) {
                // Absolute differences keep reversed corners positive: [0 0 612 792] gives 612 x
                // 792.
                float w = Math.abs(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1)));
                float h = Math.abs(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)));
                size = new Size(w, h);
                break;
            }
            Matcher parent = PARENT.matcher(current);
            current = parent.find() ? objects.get(Integer.parseInt(parent.group(1))) : null;
        }
        if (size == null) size = DEFAULT_PAGE_SIZE;
        // Rotate is read from the page itself only, not inherited from ancestors.
        Matcher rotate = ROTATE.matcher(body);
        // 90, -90, 270 and -270 all give 90 after abs and % 180, so 612 x 792 becomes 792 x 612; 0
        // and 180 leave it as it is.
        if (rotate.find() && Math.abs(Integer.parseInt(rotate.group(1))) % 180 == 90) {
            size = new Size(size.height, size.width);
        }
        return size;
    }

    /** The inflated text of every Flate stream (object streams hold compressed objects). */
    private static String inflateStreams(byte[] bytes, String text) {
        StringBuilder out = new StringBuilder();
        Matcher m = STREAM.matcher(text);
        while (m.find()) {
            int start = m.end();
            int end = text.indexOf("endstream", start);
            if (end < 0) break;
            Inflater inflater = new Inflater();
            // Char offsets serve as byte offsets here because of the one-to-one Latin-1 decoding.
            inflater.setInput(bytes, start, end - start);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            try {
                while (!inflater.finished()) {
                    int n = inflater.inflate(chunk);
                    // Without this check a truncated stream, or one needing a preset dictionary,
                    // would loop forever inflating zero bytes.
                    if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
                    buffer.write(chunk, 0, n);
                }
            } catch (DataFormatException ignored) {
                // A damaged or non-Flate stream adds nothing.
            } finally {
                inflater.end();
            }
            String inflated = new String(buffer.toByteArray(), StandardCharsets.ISO_8859_1);
            out.append('\n').append(numberObjectStream(inflated));
        }
        return out.toString();
    }

    /**
     * Objects inside an object stream have no "n 0 obj" headers: the stream starts with pairs of
     * object number and offset. They are rewritten as plain objects so OBJECT finds them.
     */
    private static String numberObjectStream(String inflated) {
        Matcher header = Pattern.compile("^\\s*((?:\\d+\\s+\\d+\\s+)+)").matcher(inflated);
        // Text that does not start with number pairs, or holds no /Type, is returned unchanged.
        if (!header.find() || !inflated.contains("/Type")) return inflated;
        String[] numbers = header.group(1).trim().split("\\s+");
        int first = header.end();
        StringBuilder out = new StringBuilder();
        // Pairs are object number then offset from the header's end; an unpaired last number is
        // ignored. Example: header 12 0 13 40 makes object 12 the text from first to first+40 and
        // object 13 the rest.
        for (int i = 0; i + 1 < numbers.length; i += 2) {
            int from = first + Integer.parseInt(numbers[i + 1]);
            int to = i + 3 < numbers.length ? first + Integer.parseInt(numbers[i + 3]) : inflated.length();
            // Any offset outside the text or out of order abandons the rewrite and returns the
            // stream as it is.
            if (from < 0 || from > inflated.length() || to > inflated.length() || to < from) return inflated;
            out.append(numbers[i]).append(" 0 obj ").append(inflated, from, to).append(" endobj\n");
        }
        return out.toString();
    }

    private static String unescape(String s) {
        // Only \(, \) and \\ are undone; other escapes such as \n stay as written.
        return s.replace("\\(", "(").replace("\\)", ")").replace("\\\\", "\\");
    }
}
