/*
 * Loads themes from JSON assets, turns colour strings into ARGB ints, and applies colours, text
 * styles and images to views, menu items and the action bar through one shared instance. The
 * bundled and container themes are read lazily on the io scheduler and kept in fields. The event
 * theme starts as the bundled one and is swapped by loadEventTheme and resetEventTheme. Colour
 * strings pass through isNoColor and parseColorInner, whose results go into a concurrent cache
 * because loaders also parse from background threads. For images, setBackgroundImage first fixes
 * the GL texture limit, then an AssetImageLoader task finds the file in event attachments or
 * assets and builds a nine-patch or downscaled bitmap off the UI thread, and each subclass's
 * onSuccess applies it.
 */
package com.prirero.android.helpers;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.opengl.GLES10;
import android.text.TextUtils;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.button.MaterialButton;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.models.EventTheme;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import timber.log.Timber;

@SuppressWarnings("unused")
public class ThemeHelper {

    /**
     * Application instance read once when the class is initialised; every resource, asset,
     * active-event and dual-pane lookup below goes through it.
     */
    protected final static PrireRoApplication mApp = PrireRoApplication.getInstance();
    /**
     * Matched against the lowercased input in parseColorInner. Group 1 is rgb or rgba, groups 2 to
     * 4 are the three components, and the optional group 5 is a fourth value used as alpha. Each
     * number may be signed and fractional, as in "rgba(255, 0, 0, .5)".
     */
    protected static final String RGBA_REGEX_PATTERN = "(rgb|rgba)\\s*\\(\\s*([-+]?[0-9]*\\.?[0-9]+)\\s*,\\s*([-+]?[0-9]*\\.?[0-9]+)\\s*,\\s*([-+]?[0-9]*\\.?[0-9]+)\\s*\\,?\\s*([-+]?[0-9]*\\.?[0-9]+)?\\s*\\)\\s*";
    /**
     * Needs a leading # and uppercase digits only. The four groups each take up to two digits
     * greedily, so for "#ABCDEF1" they hold AB, CD, EF and 1, and a non-empty fifth group makes
     * the first pair the alpha.
     */
    protected static final String HEX_REGEX_PATTERN = "(#)([0-9A-F]{0,2})?([0-9A-F]{0,2})([0-9A-F]{0,2})([0-9A-F]{0,2})";
    /**
     * Marks an image for nine-patch stretching by its name: "card_r4x6x4x6.png" yields 4, 6, 4 and
     * 6, which loadResource reads as top, left, bottom and right cap sizes in pixels.
     */
    protected static final String PATCHES_REGEX_PATTERN = ".*_r(\\d+)x(\\d+)x(\\d+)x(\\d+).*";
    protected static final String TAG = ThemeHelper.class.getSimpleName();
    /**
     * Asset folder that loadResource tries first; the bare path is its second attempt.
     */
    protected static final String THEME_ASSETS_PREFIX = "theme/";
    /**
     * Created on first use by getInstance, which is synchronized on the class so concurrent first
     * calls share one helper.
     */
    protected static ThemeHelper mInstance;
    /**
     * Last icon delivered by ActionBarSpotmanMenuItemBackgroundImageLoader; being static, it is
     * shared by every helper and outlives the menu item.
     */
    protected static Drawable spotmanDrawable;
    /**
     * Null until the first setBackgroundImage call fills it through calculateGlMaxTextureSize; 0
     * means the limit is unknown, and reduceBitmapSize then skips the texture cap.
     */
    protected static Integer mGlMaxTextureSize;
    /**
     * Theme read from theme.json, stored when the bundle Single succeeds; resetEventTheme falls
     * back to it.
     */
    protected EventTheme mBundledTheme;
    /**
     * Theme read from container_theme.json, used by setBackgroundImageFromAsset; null until
     * getContainerTheme's Single succeeds.
     */
    protected EventTheme mContainerTheme;
    /**
     * Default theme for image loading. It becomes the bundled theme only if nothing was loaded
     * before the bundle Single succeeded, and it is replaced by loadEventTheme and
     * resetEventTheme.
     */
    protected EventTheme mEventTheme;
    /**
     * Home icons delivered by ActionBarHomeIconImageLoader, keyed by the path each was loaded
     * from.
     */
    protected Map<String, Drawable> mSpotmanDrawables = new HashMap<>();
    /**
     * Builds the nine-patch chunk for images whose names carry cap sizes.
     */
    protected NinePatchBitmapFactory mNinePatchFactory = new NinePatchBitmapFactory();
    protected Pattern mColorRgbPattern;
    protected Pattern mColorHexPattern;
    protected Pattern mImageResizablePatches;

    /**
     * Parsed colours keyed by the string as stored in parseColorInner. It is concurrent because
     * loaders reach parseColor from doInBackground while the UI thread parses as well. Short forms
     * are stored under their expanded form, e.g. "#abc" under "#aabbcc".
     */
    private ConcurrentHashMap<String, Integer> colorsCache = new ConcurrentHashMap<>();

    /**
     * Built once on first use and then reused. It is cold, so each subscriber reads theme.json
     * again on the io scheduler until mBundledTheme is set and getBundledTheme switches to
     * Single.just.
     */
    private Single<EventTheme> bundleThemeSingle;

    /**
     * Same pattern for container_theme.json, with mContainerTheme holding the result.
     */
    private Single<EventTheme> containerThemeSingle;

    /**
     * Protected so callers go through getInstance; the three patterns are compiled here once and
     * reused by every parse and image load.
     */
    protected ThemeHelper() {

        mColorRgbPattern = Pattern.compile(RGBA_REGEX_PATTERN);
        mColorHexPattern = Pattern.compile(HEX_REGEX_PATTERN);
        mImageResizablePatches = Pattern.compile(PATCHES_REGEX_PATTERN);
    }

    /**
     * Builds the bundle Single lazily. On success it stores the theme and makes it the event theme
     * only when none is set, so a theme passed to loadEventTheme earlier stays in place.
     */
    private Single<EventTheme> getBundleThemeSingle() {
        if (bundleThemeSingle == null) {
            bundleThemeSingle = Single.fromCallable(this::getBundleThemeSync)
                    .subscribeOn(Schedulers.io())
                    .doOnSuccess(eventTheme -> {
                        mBundledTheme = eventTheme;

                        if (mEventTheme == null) {
                            mEventTheme = mBundledTheme;
                        }
                    });
        }
        return this.bundleThemeSingle;
    }

    /**
     * Reads GL_MAX_TEXTURE_SIZE, which needs a current GL context. It creates a throwaway EGL
     * display, config, 64 by 64 pbuffer surface and OpenGL ES 1 context, queries the limit, then
     * tears them down in reverse order. An exception or linkage failure yields 0, which
     * reduceBitmapSize treats as no limit.
     */
    private Integer calculateGlMaxTextureSize() {
        try {
            // Get EGL Display
            EGL10 egl = (EGL10) EGLContext.getEGL();
            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            // Initialise
            int[] versions = new int[2];
            // eglInitialize fills versions with the major and minor EGL version.
            egl.eglInitialize(display, versions);

            // Choose an RGB pbuffer configuration
            int[] configsCount = new int[1];
            EGLConfig[] configs = new EGLConfig[1];
            int[] configSpec = new int[]{
                    EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
                    EGL10.EGL_LEVEL, 0,
                    EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                    EGL10.EGL_NONE
            };
            // Asks for at most one matching config; configs[0] is what the surface and context are
            // built from.
            egl.eglChooseConfig(display, configSpec, configs, 1, configsCount);

            // A small offscreen pbuffer surface gives the context something to be current on
            // without any window.
            EGLSurface surface = egl.eglCreatePbufferSurface(display, configs[0], new int[]{
                    EGL10.EGL_WIDTH, 64,
                    EGL10.EGL_HEIGHT, 64,
                    EGL10.EGL_NONE
            });
            // Configure context for OpenGL ES 1 (12440 is EGL_CONTEXT_CLIENT_VERSION)
            int[] attrib_list = new int[]{
                    12440, 1,
                    EGL10.EGL_NONE
            };
            EGLContext context = egl.eglCreateContext(display, configs[0], EGL10.EGL_NO_CONTEXT, attrib_list);
            // Make the context current
            egl.eglMakeCurrent(display,
                    surface, surface,
                    context);

            // Request GL_MAX_TEXTURE_SIZE
            int[] maxSize = new int[1];
            // Writes the limit into maxSize[0], e.g. 4096 on a device whose largest texture is
            // 4096 by 4096 pixels.
            GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);

            // Clear current
            egl.eglMakeCurrent(display,
                    EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_CONTEXT);
            // Release surface
            egl.eglDestroySurface(display, surface);
            // Release context
            egl.eglDestroyContext(display, context);
            // Terminating the display ends this EGL connection once the surface and context are
            // destroyed.
            egl.eglTerminate(display);

            // Return largest texture size
            return maxSize[0];
        } catch (Exception | LinkageError e) {
            // LinkageError: a host without the EGL native library (Robolectric) has no limit to tell.

            return 0;
        }
    }

    /**
     * Reads theme.json from assets on the calling thread; the bundle Single calls it on the io
     * scheduler and getEventTheme calls it directly.
     */
    @NonNull
    private EventTheme getBundleThemeSync() throws IOException {
        return getThemeSync("theme.json");
    }

    /**
     * Wraps a colour int as a solid drawable; getPressedColorRippleDrawable uses it as the ripple
     * content.
     */
    public static ColorDrawable getColorDrawableFromColor(int color) {
        return new ColorDrawable(color);
    }

    /**
     * Reads container_theme.json on the calling thread; only the container Single calls it.
     */
    @NonNull
    private EventTheme getContainerThemeSync() throws IOException {
        return getThemeSync("container_theme.json");
    }

    public static synchronized ThemeHelper getInstance() {
        if (mInstance == null) {
            mInstance = new ThemeHelper();
        }

        return mInstance;
    }

    /**
     * Get color drawable with respect to pressed color
     *
     * @param normal  Normal color
     * @param pressed Pressed color
     * @return drawable
     */
    public static Drawable getPressedColorRippleDrawable(int normal, int pressed) {
        // The ripple colour comes from getPressedColorSelector and the normal colour is the solid
        // content under it. With no mask, the ripple is clipped to the composite of the content
        // layers.
        return new RippleDrawable(getPressedColorSelector(normal, pressed), getColorDrawableFromColor(normal), null);
    }

    /** Get color state list to be used for text color, list background, etc... */
    public static ColorStateList getPressedColorSelector(int normal, int pressed) {
        // Holds a single entry with an empty state set, which matches every state, so the list
        // yields the pressed colour whatever state the view is in.
        return new ColorStateList(
                new int[][]{
                        new int[]{}
                },
                new int[]{
                        pressed
                }
        );
    }

    /**
     * Parses the named asset as a JSON tree with the shared ObjectMapper, wraps it in an
     * EventTheme constructed with true, and closes the stream after the read.
     */
    @NonNull
    private EventTheme getThemeSync(String fileName) throws IOException {
        ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
        InputStream themeStream = mApp.getResources()
                .getAssets()
                .open(fileName);
        EventTheme eventTheme = new EventTheme(mapper.readTree(themeStream), true);
        themeStream.close();

        return eventTheme;
    }

    /**
     * Turns a colour string into an ARGB int, throwing IllegalArgumentException for null or
     * unmatched input. After short forms are doubled, lengths 7 and 9 go to Color.parseColor.
     * Every other string must match the hex or rgb/rgba pattern and is assembled component by
     * component.
     */
    @ColorInt
    private int parseColorInner(String color) throws IllegalArgumentException {
        if (color == null) {
            throw new IllegalArgumentException("Color can't be null");
        }

        // A cache hit returns at once. A short form such as "#abc" misses here, because it is
        // stored below under its expanded form.
        if (colorsCache.containsKey(color)) {
            return colorsCache.get(color);
        }

        // Doubles each of characters 1 to 3, e.g. "#f0a" becomes "#ff00aa", which the length-7
        // branch then parses.
        if (color.length() == 4)//small hex code (#RGB)
        {
            color = "#" + color.charAt(1)
                    + color.charAt(1)
                    + color.charAt(2)
                    + color.charAt(2)
                    + color.charAt(3)
                    + color.charAt(3);
        }

        // Same doubling with alpha first: "#8f0a" becomes "#88ff00aa", which Color.parseColor
        // reads as AARRGGBB.
        if (color.length() == 5) //small hex code with alpha (#ARGB)
        {
            color = "#" + color.charAt(1)
                    + color.charAt(1)
                    + color.charAt(2)
                    + color.charAt(2)
                    + color.charAt(3)
                    + color.charAt(3)
                    + color.charAt(4)
                    + color.charAt(4);
        }

        // Strings of seven or nine characters, such as "#ff00aa" or a colour name like "magenta",
        // go to Color.parseColor, which throws IllegalArgumentException for anything it cannot
        // read; the parseColor wrappers catch that.
        if ((color.length() == 7) || color.length() == 9) {
            int iC = Color.parseColor(color);
            colorsCache.put(color, iC);
            return iC;
        }

        float red, green, blue, alpha;
        Matcher m;

        boolean isHex;
        // Hex is tried first on the original case, so only uppercase hex such as "#ABCDEF1" takes
        // this branch; otherwise the lowercased string must match rgb or rgba.
        Matcher mHex = mColorHexPattern.matcher(color);
        if (mHex.matches()) {
            isHex = true;
            m = mHex;
        } else {
            isHex = false;
            m = mColorRgbPattern.matcher(color.toLowerCase());
            if (!m.matches()) {
                throw new IllegalArgumentException("Unable to parse color for string: " + color);
            }
        }

        // alpha presence is detected on the fifth group for both formats
        boolean hasAlpha = (m.groupCount() >= 5)
                && (m.group(5) != null)
                && !m.group(5).equals("");
        // Hex alpha sits in group 2, before the colour pairs; rgba alpha sits in group 5, after
        // them.
        int alphaPosition = isHex ? 2 : 5;
        // hex colors with alpha have their components one group later
        int colorPosition = 0;

        if (hasAlpha) {
            if (isHex) {
                // Parses the alpha pair as base 16, e.g. "AB" gives 171.
                alpha = Integer.parseInt(m.group(alphaPosition), 16);
                if (alpha < 0 || alpha > 255) {
                    alpha = 255;
                }
            } else {
                // Only values strictly between 0 and 1 count as fractions. "0.5" becomes 127.5 and
                // later 127, while "1" stays an alpha of 1 out of 255.
                alpha = Float.parseFloat(m.group(alphaPosition));
                if (alpha > 0 && alpha < 1) {
                    alpha *= 255;
                }
            }
            // With alpha present in hex, every colour group moves right by one, so red is read
            // from group 3 instead of 2; rgba keeps red in group 2.
            colorPosition = isHex ? 1 : 0;
        } else {
            alpha = 255;
        }

        // Components come from groups colorPosition+2 to +4. For "rgba(255, 0, 0, 0.5)" that gives
        // 255, 0 and 0; for "#ABCDEF1" it gives CD, EF and 1, i.e. 205, 239 and 1.
        red = isHex ? Integer.parseInt(m.group(colorPosition + 2), 16) : Float.parseFloat(m.group(colorPosition + 2));
        green = isHex ? Integer.parseInt(m.group(colorPosition + 3), 16) : Float.parseFloat(m.group(colorPosition + 3));
        blue = isHex ? Integer.parseInt(m.group(colorPosition + 4), 16) : Float.parseFloat(m.group(colorPosition + 4));

        // rgb components get the same fraction rule as alpha, so "rgb(0.5, 0.5, 0.5)" becomes
        // 127.5 for each, truncated to 127 below.
        if (!isHex) {
            if (red > 0 && red < 1) {
                red *= 255;
            }

            if (green > 0 && green < 1) {
                green *= 255;
            }

            if (blue > 0 && blue < 1) {
                blue *= 255;
            }
        }

        // Any component outside 0..255 after scaling, such as 300 or -5, is replaced by 255.
        red = (red >= 0 && red <= 255) ? red : 255;
        green = (green >= 0 && green <= 255) ? green : 255;
        blue = (blue >= 0 && blue <= 255) ? blue : 255;

        // The casts truncate toward zero, so "rgba(255, 0, 0, 0.5)" ends as 0x7FFF0000. The result
        // is cached under the string as given, not its lowercased copy.
        int iC = Color.argb((int) alpha, (int) red, (int) green, (int) blue);
        colorsCache.put(color, iC);
        return iC;
    }

    /**
     * Finds a power-of-two shrink factor. It doubles while both halved sides still exceed the
     * request, then keeps doubling while either side exceeds the GL texture limit. For a 4000 by
     * 3000 bitmap and a 1000 by 700 request, the first loop stops at 2 (4000/4 is not above 1000),
     * giving 2000 by 1500, which a 2048 limit leaves as it is.
     */
    public static Bitmap reduceBitmapSize(Bitmap bitmap, int reqWidth, int reqHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int factor = 1;

        while ((height / (factor * 2)) > reqHeight && (width / (factor * 2)) > reqWidth) {
            factor *= 2;
        }

        // Reads mGlMaxTextureSize, which setBackgroundImage fills before any loader starts; 0
        // skips this cap.
        if (mGlMaxTextureSize.intValue() > 0) {
            while ((height / factor) > mGlMaxTextureSize || (width / factor) > mGlMaxTextureSize) {
                factor *= 2;
            }
        }

        Matrix matrix = new Matrix();
        // Uniform scale by 1/factor; the false passed to createBitmap below turns off bilinear
        // filtering.
        matrix.postScale((float) 1 / factor, (float) 1 / factor);

        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
    }

    /**
     * Appends a full-width line one density-scaled pixel tall, coloured through
     * setBackgroundColor; an empty colour adds nothing and returns null.
     */
    @Deprecated
    public View addTableSeparator(String color, ViewGroup viewGroup) {
        if (TextUtils.isEmpty(color)) {
            return null;
        }

        LinearLayout separator = new LinearLayout(viewGroup.getContext());
        separator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DeviceHelper.toDensity(1)));
        setBackgroundColor(color, separator);
        viewGroup.addView(separator);

        return separator;
    }

    /**
     * Two-colour form with no border colour; the four-argument overload does the work.
     */
    public Drawable createColoredDrawable(String normal, String pressed, int radius) {
        return createColoredDrawable(normal, pressed, null, radius);
    }

    /**
     * Returns the stored bundled theme at once when present, otherwise the shared lazy Single that
     * loads and stores it.
     */
    public Single<EventTheme> getBundledTheme() {
        if (mBundledTheme != null) {
            return Single.just(mBundledTheme);
        } else {
            return getBundleThemeSingle();
        }
    }

    /**
     * Same caching for the container theme: Single.just once mContainerTheme is set, otherwise one
     * lazily built Single that stores its result on success.
     */
    public Single<EventTheme> getContainerTheme() {
        if (mContainerTheme != null) {
            return Single.just(mContainerTheme);
        } else {
            if (containerThemeSingle == null) {
                containerThemeSingle = Single.fromCallable(this::getContainerThemeSync)
                        .subscribeOn(Schedulers.io())
                        .doOnSuccess(eventTheme -> {
                            mContainerTheme = eventTheme;
                        });
            }

            return containerThemeSingle;
        }
    }

    /**
     * With no event theme set, it reads theme.json synchronously on the calling thread and returns
     * it without storing it, so every such call reads the asset again. If that read fails, it logs
     * and returns the null field.
     */
    public EventTheme getEventTheme() {

        if (mEventTheme == null) {
            try {
                return getBundleThemeSync();
            } catch (IOException e) {
                Timber.e("Unable to load bundle theme", e);
            }
        }

        return mEventTheme;
    }

    /**
     * Treats null, empty and the literal text "null" as no colour; the parse methods check this
     * first and return their fallback.
     */
    public boolean isNoColor(String color) {
        return TextUtils.isEmpty(color) || "null".equals(color);
    }

    /**
     * A null theme is ignored and the current one stays. Otherwise the new theme becomes the
     * default for image loading and Themer.clearTopSelectors is called, as in resetEventTheme.
     */
    public void loadEventTheme(EventTheme theme) {
        if (theme == null) {
            return;
        }

        mEventTheme = theme;
        Themer.clearTopSelectors();
    }

    /**
     * Takes the file name after the last slash and the extension after the name's first dot, then
     * writes that extension back, so "images/top.png" comes back as "images/top.png".
     */
    protected String locateResource(String path) {
        int density = mApp.getResources()
                .getDisplayMetrics().densityDpi;

        int pathStart = path.lastIndexOf('/') + 1;
        String imageName = path.substring(pathStart, path.length());
        String ext = imageName.indexOf('.') > 0
                ? imageName.substring(imageName.indexOf('.') + 1, imageName.length())
                : null;
        StringBuilder sb = new StringBuilder(imageName);

        if (ext != null) {
            String oldStr = "." + ext;
            String repStr = "." + ext;
            int start = imageName.lastIndexOf(oldStr);
            sb.replace(start, start + oldStr.length(), repStr);
        }

        return path.replace(imageName, sb.toString());

    }

    /**
     * Returns null for no colour and for an unparseable string, logging a warning in the second
     * case, so callers can tell "leave as is" from a real colour.
     */
    @ColorInt
    @Nullable
    public Integer parseColor(String color) {
        if (isNoColor(color)) {
            return null;
        }

        try {
            return parseColorInner(color);
        } catch (Exception e) {
            PrireRoLog.w(TAG, "Can't parse color's string: " + color);
        }

        return null;
    }

    /**
     * Replaces any loaded event theme with the bundled one, which is null if the bundle Single has
     * not succeeded yet.
     */
    public void resetEventTheme() {
        mEventTheme = mBundledTheme;
        Themer.clearTopSelectors();
    }

    public void setBackground(Drawable drawable, View view) {
        view.setBackground(drawable);
    }

    /**
     * No colour or an unparseable one gives 0, i.e. fully transparent; a null view is skipped
     * after parsing.
     */
    public void setBackgroundColor(String color, View view) {
        int iC = parseColor(color, 0);
        if (view != null) {
            view.setBackgroundColor(iC);
        }
    }

    /**
     * Uses the current event theme; the five-argument overload does the work.
     */
    public void setBackgroundImage(String path, View view) {
        setBackgroundImage(path, null, view, mEventTheme);
    }

    /**
     * Uses the container theme instead, which is null until getContainerTheme succeeds; a null
     * theme then falls back to mEventTheme in the five-argument overload.
     */
    public void setBackgroundImageFromAsset(String path, View view) {
        setBackgroundImage(path, null, view, mContainerTheme);
    }

    /**
     * The stroke is one density-scaled pixel wide; no colour or an unparseable one leaves the
     * stroke as it was.
     */
    public void setBorderColor(GradientDrawable drawable, String color) {
        Integer borderColor = parseColor(color);

        if (borderColor != null) {
            drawable.setStroke((int) DeviceHelper.toDensity(1), borderColor);
        }
    }

    /**
     * Leaves the drawable untouched for no colour or an unparseable one, warning only in the
     * second case.
     */
    public void setColor(GradientDrawable drawable, String color) {
        if (isNoColor(color)) {
            return;
        }

        Integer iC = parseColor(color);
        if (iC == null) {
            PrireRoLog.w(TAG, "main color for drawable was not set");
            return;
        }

        drawable.setColor(iC);
    }

    /**
     * Clearing first drops any earlier filter. MULTIPLY then multiplies each pixel by the colour,
     * so white parts take the colour exactly and black parts stay black.
     */
    public void setColorFilter(Drawable drawable, String color) {
        Integer iC = parseColor(color);
        if (iC == null) {
            return;
        }

        drawable.setColorFilter(null);
        drawable.setColorFilter(iC, PorterDuff.Mode.MULTIPLY);
        drawable.invalidateSelf();
    }

    /**
     * Uses the same colour for pressed, selected and every other state. Unparseable input falls
     * back to black, and a failure while applying is logged instead of thrown.
     */
    public void setHintTextColor(String hintTextColor, EditText textControl) {
        try {
            @ColorInt int iCHint = parseColor(hintTextColor, Color.BLACK);
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_selected},
                            new int[]{}
                    },
                    new int[]{
                            iCHint,
                            iCHint,
                            iCHint

                    }
            );
            textControl.setHintTextColor(colorStateList);
        } catch (Exception e) {
            PrireRoLog.w(TAG, "Could not apply text color");
        }
    }

    /**
     * An empty colour leaves the text colour as it is. With a pressed colour, pressed and selected
     * map to it and everything else to the normal colour. Entries are matched in order, so the
     * empty set must stay last. Unparseable values fall back to black.
     */
    public void setTextColor(String color, String pressedColor, TextView tv) {
        if (TextUtils.isEmpty(color)) {
            return;
        }

        @ColorInt
        int iC = parseColor(color, Color.BLACK);

        if (!TextUtils.isEmpty(pressedColor)) {
            @ColorInt
            int iCSelected = parseColor(pressedColor, Color.BLACK);
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_selected},
                            new int[]{}
                    },
                    new int[]{
                            iCSelected,
                            iCSelected,
                            iC
                    }
            );
            tv.setTextColor(colorStateList);
        } else {
            tv.setTextColor(iC);
        }
    }

    /**
     * The offset is "dx,dy" in whole units scaled by DeviceHelper.toDensity, e.g. "2,3" gives a
     * radius-1.5 shadow moved by toDensity(2) and toDensity(3). A null offset means 0,0. A missing
     * second value or a non-integer is logged and nothing is applied.
     */
    public void setTextShadow(String color, String offset, TextView tv) {
        if (TextUtils.isEmpty(color)) {
            return;
        }

        try {
            Integer iC = parseColor(color);
            if (iC == null) {
                return;
            }
            String[] offsets = (offset != null) ? offset.split(",") : new String[]{"0", "0"};
            tv.setShadowLayer(1.5f,
                    (int) DeviceHelper
                            .toDensity(Integer.parseInt(offsets[0])),
                    (int) DeviceHelper.toDensity(Integer.parseInt(offsets[1])), iC);
        } catch (Exception e) {
            PrireRoLog.w(TAG, "Unable to parse text shadow information");
        }
    }

    /**
     * The size is in COMPLEX_UNIT_DIP units; null or negative sizes are ignored, while 0 is
     * applied.
     */
    public void setTextSize(Float size, TextView tv) {
        if ((size != null) && (size >= 0)) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        }
    }

    /**
     * Builds a rounded solid shape. With both normal and pressed colours it returns a state list:
     * pressed and selected use the pressed colour, everything else the normal one. The third
     * colour is drawn as a density-scaled one-pixel border on both shapes, not as a disabled
     * state. With only the normal colour it returns one borderless shape; without a normal colour
     * it returns null.
     */
    public Drawable createColoredDrawable(String normal,
                                          String pressed,
                                          String disabled,
                                          int radius) {
        Drawable drawable = null;

        Integer cNormal = null, cPressed = null, cDisabled = null;
        if (!TextUtils.isEmpty(normal)) {
            cNormal = parseColor(normal);
        }

        if (!TextUtils.isEmpty(pressed)) {
            cPressed = parseColor(pressed);
        }

        if (!TextUtils.isEmpty(disabled)) {
            cDisabled = parseColor(disabled);
        }

        int border = (int) DeviceHelper.toDensity(1);

        if ((cNormal != null) && (cPressed != null)) {
            // mutate gives the shape its own state, so later setColor calls do not reach other
            // drawables sharing a constant state.
            GradientDrawable shapeDrawableNormal = (GradientDrawable) new GradientDrawable().mutate();
            if (cNormal != null) {
                shapeDrawableNormal.setColor(cNormal);
            }

            if (cDisabled != null) {
                shapeDrawableNormal.setStroke(border, cDisabled);
            }

            shapeDrawableNormal.setCornerRadius(radius);

            // Copying through the constant state keeps the colour, border and radius, and mutate
            // detaches the copy so recolouring it leaves the normal shape unchanged.
            GradientDrawable shapeDrawablePressed = (GradientDrawable) shapeDrawableNormal.getConstantState()
                    .newDrawable().mutate();

            if (cPressed != null) {
                shapeDrawablePressed.setColor(cPressed);
            }

            if (cDisabled != null) {
                shapeDrawablePressed.setStroke(border, cDisabled);
            }
            shapeDrawablePressed.setCornerRadius(radius);

            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_pressed}, shapeDrawablePressed);
            states.addState(new int[]{android.R.attr.state_selected}, shapeDrawablePressed);
            // WILD_CARD matches any state, so it goes last: a StateListDrawable uses the first
            // entry that matches.
            states.addState(StateSet.WILD_CARD, shapeDrawableNormal);

            drawable = states;
        } else if (cNormal != null) {
            GradientDrawable shapeDrawableNormal = (GradientDrawable) new GradientDrawable().mutate();
            drawable = shapeDrawableNormal;
            shapeDrawableNormal.setColor(cNormal);
            shapeDrawableNormal.setCornerRadius(radius);
        }

        return drawable;
    }

    /**
     * Selected and pressed both show the pressed drawable; the wildcard entry goes last for the
     * same first-match reason as in createColoredDrawable.
     */
    public void setBackground(Drawable normal, Drawable pressed, View view) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected}, pressed);
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(StateSet.WILD_CARD, normal);

        setBackground(drawable, view);
    }

    /**
     * Same as the two-argument form, plus a callback that runs after the image is applied.
     */
    public void setBackgroundImage(String path, View view, Runnable callback) {
        setBackgroundImage(path, null, view, mEventTheme, callback);
    }

    /**
     * With a pressed colour, the background becomes a ripple over the normal colour (unparseable
     * values give 0, transparent); without one it is a plain colour.
     */
    public void setBackgroundColor(String color, String pressedColor, View view) {
        @ColorInt
        int iC = parseColor(color, 0);
        if (!isNoColor(pressedColor)) {
            Drawable drawable = getPressedColorRippleDrawable(iC, parseColor(pressedColor, 0));
            setBackground(drawable, view);
        } else {
            setBackgroundColor(color, view);
        }

    }

    public void setBackgroundImage(String path, View view, EventTheme theme) {
        setBackgroundImage(path, null, view, theme);
    }

    /**
     * The border width is scaled by DeviceHelper.toDensity and truncated to whole pixels; no
     * colour leaves the stroke as it was.
     */
    public void setBorderColor(GradientDrawable drawable, String color, int border) {
        Integer iC = parseColor(color);
        if (iC != null) {
            drawable.setStroke((int) DeviceHelper.toDensity(border), iC);
        }
    }

    /**
     * Returns defaultColor for no colour and for any exception from parsing, logging the string
     * and default in the second case.
     */
    @ColorInt
    public int parseColor(String color, int defaultColor) {
        if (isNoColor(color)) {
            return defaultColor;
        }

        @ColorInt
        int iC = defaultColor;
        try {
            iC = parseColorInner(color);
        } catch (Exception e) {
            PrireRoLog.w(TAG, "Can't parse string color: " + color
                    + "; use default color: " + defaultColor);
        }

        return iC;
    }

    public void setBackgroundImage(String path, String selected, View view) {
        setBackgroundImage(path, selected, view, mEventTheme);
    }

    /**
     * Delegates with no callback.
     */
    public void setBackgroundImage(String path, String selected, View view, EventTheme theme) {
        setBackgroundImage(path, selected, view, theme, null);
    }

    /**
     * LightingColorFilter multiplies by black, which zeroes the RGB, then adds the colour. Every
     * pixel's RGB becomes the colour's while the image keeps its own alpha, giving a flat
     * silhouette in that colour.
     */
    public void setColor(NinePatchDrawable drawable, String color) {
        if (isNoColor(color)) {
            return;
        }

        if (parseColor(color) == null) {
            PrireRoLog.w(TAG, "main color for drawable was not set");
            return;
        }

        Integer iC = parseColor(color);
        ColorFilter filter = new LightingColorFilter(Color.BLACK, iC);
        drawable.setColorFilter(filter);
    }

    /**
     * Only buttons that already have an image are tinted.
     */
    public void setColorFilter(ImageButton btn, String color) {
        Drawable drawable = btn.getDrawable();
        if (drawable != null) {
            setColorFilter(btn.getDrawable(), color);
        }
    }

    /**
     * A null path or view does nothing, and a null theme falls back to mEventTheme. The texture
     * limit is computed here, once, on the calling thread before the loader starts, because
     * reduceBitmapSize reads it from the background thread.
     */
    public void setBackgroundImage(String path, String selected, View view, EventTheme theme, Runnable callback) {

        if (path == null) {
            return;
        }

        if (view == null) {
            return;
        }

        if (theme == null) {
            theme = mEventTheme;
        }

        if (mGlMaxTextureSize == null) {
            mGlMaxTextureSize = calculateGlMaxTextureSize();
        }

        // The loader takes the view's current size as its target, so a view already laid out gets
        // an image scaled to its own size.
        new ViewBackgroundImageLoader(view, theme, callback).setBackgroundPath(path, selected)
                .execute();
    }

    /**
     * Tints only the MaterialButton icon, with the same colour in every state; no colour leaves
     * the tint as it was.
     */
    public void setColorFilter(MaterialButton btn, String color) {
        Integer iC = parseColor(color);
        if (iC == null) {
            return;
        }
        ColorStateList colorStateList = ColorStateList.valueOf(iC);
        btn.setIconTint(colorStateList);
    }

    /**
     * Pressed and selected take color2 when it parses, everything else takes color. An unparseable
     * main colour leaves the drawable untouched even when color2 is valid.
     */
    public void setColor(GradientDrawable drawable, String color, String color2) {
        Integer iC = parseColor(color);
        Integer cPressedSelected = parseColor(color2);

        if (iC == null) {
            return;
        }

        if (cPressedSelected != null) {
            drawable.setColor(new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_selected},
                            new int[]{}
                    },
                    new int[]{cPressedSelected, cPressedSelected, iC}));
        } else {
            drawable.setColor(iC);
        }
    }

    /**
     * Builds NinePatch chunks at runtime, so a plain bitmap can stretch like a nine-patch image
     * with one stretchable column band and one row band.
     */
    protected class NinePatchBitmapFactory {

        private final static int NO_COLOR = 0x00000001;

        /**
         * Wraps the bitmap in a NinePatch whose chunk comes from getByteBuffer.
         */
        public NinePatch createNinePatch(Resources res, Bitmap bmp, int top, int left, int bottom, int right, String srcName) {
            ByteBuffer buffer = getByteBuffer(top, left, bottom, right);

            return new NinePatch(bmp, buffer.array(), srcName);
        }

        /**
         * Same chunk, returned as a drawable whose padding rect is empty.
         */
        public NinePatchDrawable createNinePathWithCapInsets(Resources res, Bitmap bmp, int top, int left, int bottom, int right, String srcName) {
            ByteBuffer buffer = getByteBuffer(top, left, bottom, right);

            return new NinePatchDrawable(res, bmp, buffer.array(), new Rect(), srcName);
        }

        /**
         * Lays out the serialized chunk: four header bytes, seven ints, two x divs (left, right),
         * two y divs (top, bottom) and nine region colours, one per area the divs create. That is
         * 4 + 7*4 + 4*4 + 9*4 = 84 bytes, matching chunkSize.
         */
        protected ByteBuffer getByteBuffer(int top,
                                           int left,
                                           int bottom,
                                           int right) {// see NinePatch::deserialize
            final int nbDiv = 2;
            final int nbColors = 9;
            int xDivs = nbDiv;
            int yDivs = nbDiv;

            //this is NinePatch chunk: {1, xDivs, yDivs, num_colors, offsets and paddings (all 0), ...xDivs, ...yDivs, ...colors}
            final int chunkSize = 84;

            // Native byte order, because the platform reads the chunk's ints in the device's own
            // order.
            ByteBuffer buffer = ByteBuffer.allocate(chunkSize)
                    .order(ByteOrder.nativeOrder());

            buffer.put((byte) 0x01);
            buffer.put((byte) xDivs);
            buffer.put((byte) yDivs);
            buffer.put((byte) nbColors);
            buffer.putInt(0);
            buffer.putInt(0);
            buffer.putInt(0);
            buffer.putInt(0);
            buffer.putInt(0);
            buffer.putInt(0);
            buffer.putInt(0);
            // Divs are pixel positions: left and right bound the stretchable columns, top and
            // bottom the stretchable rows, e.g. 12, 18 and 10, 15 for the loadResource example.
            buffer.putInt(left);
            buffer.putInt(right);
            buffer.putInt(top);
            buffer.putInt(bottom);
            buffer.putInt(NO_COLOR);
            buffer.putInt(NO_COLOR);
            buffer.putInt(NO_COLOR);
            buffer.putInt(NO_COLOR);
            buffer.putInt(NO_COLOR);
            buffer.putInt(NO_COLOR);
            buffer.putInt(NO_COLOR);
            buffer.putInt(NO_COLOR);
            buffer.putInt(NO_COLOR);

            return buffer;
        }
    }

    /**
     * Background task shared by the loaders below. doInBackground loads the normal image and an
     * optional selected one, tints and rounds them, and returns one drawable or a pressed/selected
     * state list. Each subclass's onSuccess applies the result to its target. The setters return
     * this so calls can be chained before execute.
     */
    abstract class AssetImageLoader extends AsyncTask<Void, Void, Drawable> {

        protected int mCornerRadius;
        protected String mTintColor;
        protected String mBackgroundPath;
        protected String mBackgroundSelectedPath;
        protected Integer mReqWidth;
        protected Integer mReqHeight;
        protected String mPathKey;
        protected EventTheme eventTheme;

        /**
         * Leaves the requested size and theme null; the path key follows the dual-pane flag.
         */
        protected AssetImageLoader() {
            mPathKey = mApp.isDualPanes() ? "tablet" : "phone";
        }

        /**
         * Takes the requested size used to downscale plain images and the theme that decides where
         * files are looked up.
         */
        protected AssetImageLoader(int reqWidth, int reqHeight, EventTheme theme) {
            mReqWidth = reqWidth;
            mReqHeight = reqHeight;
            this.eventTheme = theme;
            mPathKey = mApp.isDualPanes() ? "tablet" : "phone";
        }

        /**
         * Looks the file up according to the theme. A non-bundled theme tries the active event's
         * "theme" attachments first; a bundled theme, or an attachment miss, tries assets under
         * "theme/" and then the bare path. Names carrying cap sizes become nine-patch drawables,
         * and other images are decoded and downscaled. Returns null when nothing was found.
         */
        protected Drawable loadResource(String encodedPath, Integer width, Integer height)
                throws Exception {
            Drawable drawable;
            InputStream iStream = null;
            String path = locateResource(encodedPath);
            AssetManager am = mApp.getResources()
                    .getAssets();
            PrireRoDatabase eventDatabase = null;
            String attachmentName = null;
            String assetFilename = null;
            // Without an active event, eventDatabase stays null; the attachment attempt below then
            // throws inside its try, is skipped, and the lookup falls through to assets.
            if (!eventTheme.isBundled() && mApp.getActiveEvent() != null) {
                eventDatabase = mApp.getActiveEvent().getEventDatabase();
            }
            if (!eventTheme.isBundled()) {
                List<String> filenamesToTry = new ArrayList<>();
                filenamesToTry.add(path);
                // Each failed attempt is swallowed so the next candidate is tried; attachmentName
                // stays null on a miss.
                for (String filename : filenamesToTry) {
                    try {
                        iStream = eventDatabase.getAttachment("theme",
                                filename);
                        attachmentName = filename;
                        break;
                    } catch (Exception ignore) {
                    }
                }
            }
            if (eventTheme.isBundled() || attachmentName == null) {
                List<String> filenamesToTry = new ArrayList<>();
                filenamesToTry.add(THEME_ASSETS_PREFIX + path);
                filenamesToTry.add(path);
                for (String filename : filenamesToTry) {
                    try {
                        iStream = am.open(filename);
                        assetFilename = filename;

                        break;
                    } catch (Exception ignore) {
                    }
                }
            }
            // An asset hit wins over an attachment; this name is used below to reopen the same
            // source.
            String foundFilename = assetFilename != null ? assetFilename : attachmentName;

            if (iStream != null) {
                // Matching uses the name as passed in, before locateResource.
                Matcher m = mImageResizablePatches.matcher(encodedPath);
                BitmapFactory.Options options = new BitmapFactory.Options();
                if (m.matches()) {
                    // The first pass reads only the dimensions, so decodeStream returns no pixels;
                    // the stream is consumed and has to be reopened.
                    options.inJustDecodeBounds = true;
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap bitmap = BitmapFactory.decodeStream(iStream, null, options);

                    iStream.close();

                    int pHeight = options.outHeight;
                    int pWidth = options.outWidth;


                    // Groups map in name order to top, left, bottom and right, e.g.
                    // "card_r10x12x10x12.png" gives nT 10, nL 12, nB 10 and nR 12.
                    int nT = (m.group(1) != null) ? Integer.parseInt(m.group(1)) : 0, nL =
                            (m.group(2) != null) ? Integer.parseInt(m.group(2)) : 0, nB =
                            (m.group(3) != null) ? Integer.parseInt(m.group(3)) : 0, nR =
                            (m.group(4) != null) ? Integer.parseInt(m.group(4)) : 0;

                    // Reopens from the source that succeeded, asset or attachment, because the
                    // bounds pass used up the first stream.
                    iStream = assetFilename != null
                            ? am.open(foundFilename)
                            : eventDatabase.getAttachment("theme",
                                    foundFilename);

                    // All four sizes at zero means a plain bitmap after all, decoded without
                    // downscaling.
                    if ((nT + nL + nB + nR) > 0) {
                        // shrink the caps to the middle when they don't fit the image
                        int sLeft;
                        // When both horizontal caps plus one stretch pixel exceed the width, the
                        // stretch column moves to the middle: width 20 with caps 12 and 12 gives
                        // nL 9 and sLeft 10. Otherwise, for width 30, sLeft is 30 - 12 = 18, so
                        // columns 12 to 18 stretch.
                        if (nR != 0 && nL != 0 && (nL + nR + 1) > pWidth) {
                            nL = (pWidth - 1) / 2;
                            sLeft = nL + 1;
                        } else {
                            sLeft = pWidth - nR;
                        }

                        int sTop;
                        // Same rule vertically: height 25 with caps 10 and 10 fits (21 is not
                        // above 25) and gives rows 10 to 15; height 15 would give nT 7 and sTop 8.
                        if (nT != 0 && nB != 0 && (nT + nB + 1) > pHeight) {
                            nT = (pHeight - 1) / 2;
                            sTop = nT + 1;
                        } else {
                            sTop = pHeight - nB;
                        }

                        options.inJustDecodeBounds = false;
                        // The Rect is the decoder's out-padding argument, so the whole image is
                        // decoded; the cap positions reach the drawable only through the chunk
                        // below.
                        bitmap = BitmapFactory.decodeStream(iStream, new Rect(nL, nT, sLeft, sTop), options);

                        // Arguments go in top, left, bottom, right order, so the chunk's x divs
                        // are nL and sLeft and its y divs are nT and sTop.
                        drawable = mNinePatchFactory.createNinePathWithCapInsets(mApp.getResources(), bitmap, nT, nL, sTop, sLeft, foundFilename);
                    } else {
                        drawable = new BitmapDrawable(mApp.getResources(), BitmapFactory.decodeStream(iStream));
                    }

                    iStream.close();
                } else {
                    // Plain images are decoded in full, then shrunk by reduceBitmapSize toward the
                    // requested width and height.
                    Bitmap bitmap = reduceBitmapSize(BitmapFactory.decodeStream(iStream, new Rect(), options), width, height);
                    drawable = new BitmapDrawable(mApp.getResources(), bitmap);
                }

                iStream.close();
                // Dithering is switched on for every drawable returned here, nine-patch or not.
                drawable.setDither(true);
            } else {

                drawable = null;
            }

            return drawable;
        }

        /**
         * Logs the normal image's path, whichever of the two loads failed.
         */
        @Override
        protected void onError(Throwable e) {
            PrireRoLog.e(ThemeHelper.TAG, "Unable to parse image path: " + mBackgroundPath);
        }

        /**
         * A null selected path means only one image is loaded.
         */
        public AssetImageLoader setBackgroundPath(String backgroundPath, String selectedPath) {
            mBackgroundPath = backgroundPath;
            mBackgroundSelectedPath = selectedPath;

            return this;
        }

        /**
         * Stored here and applied in doInBackground with MULTIPLY through
         * ThemeHelper.setColorFilter.
         */
        public AssetImageLoader setColorFilter(String color) {
            mTintColor = color;

            return this;
        }

        /**
         * Applied only when the loaded drawable is a GradientDrawable.
         */
        public AssetImageLoader setCornerRadius(int radius) {
            mCornerRadius = radius;

            return this;
        }

        /**
         * Runs off the UI thread. It loads the normal image, then the selected one if a path was
         * set, and tints and rounds each. With a selected drawable the result is a state list
         * whose empty-set entry is last, so pressed and selected are matched first.
         */
        @Override
        protected Drawable doInBackground(Void... params) throws Exception {

            Drawable normalDrawable = loadResource(mBackgroundPath, mReqWidth, mReqHeight);
            if (!TextUtils.isEmpty(mTintColor)) {
                ThemeHelper.this.setColorFilter(normalDrawable, mTintColor);
            }

            if (mCornerRadius > 0 && normalDrawable instanceof GradientDrawable) {
                GradientDrawable gDrawable = (GradientDrawable) normalDrawable;
                gDrawable.setCornerRadius(mCornerRadius);
            }

            Drawable selectedDrawable = null;
            if (mBackgroundSelectedPath != null) {
                selectedDrawable = loadResource(mBackgroundSelectedPath, mReqWidth, mReqHeight);
                if (!TextUtils.isEmpty(mTintColor)) {
                    ThemeHelper.this.setColorFilter(selectedDrawable, mTintColor);
                }

                if (mCornerRadius > 0 && selectedDrawable instanceof GradientDrawable) {
                    GradientDrawable gDrawable = (GradientDrawable) selectedDrawable;
                    gDrawable.setCornerRadius(mCornerRadius);
                }
            }

            Drawable result = normalDrawable;
            if (selectedDrawable != null) {
                StateListDrawable states = new StateListDrawable();
                states.addState(new int[]{android.R.attr.state_pressed}, selectedDrawable);
                states.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
                states.addState(new int[]{}, normalDrawable);

                result = states;
            }

            return result;
        }
    }

    /**
     * Puts the loaded icon on a menu item and also keeps it in the static spotmanDrawable.
     */
    class ActionBarSpotmanMenuItemBackgroundImageLoader extends AssetImageLoader {
        protected MenuItem mSpotman;

        public ActionBarSpotmanMenuItemBackgroundImageLoader(MenuItem spotman) {
            super();
            mSpotman = spotman;
        }

        @Override
        protected void onSuccess(Drawable result) {
            // A null result means no file was found; the menu item keeps its current icon.
            if (result == null) {
                return;
            }

            spotmanDrawable = result;

            try {
                if (mSpotman != null) {
                    mSpotman.setIcon(result);
                }
            } catch (Exception e) {
                PrireRoLog.e(TAG, "At setting image for MenuItem: " + mSpotman, e);
            }
        }
    }

    /**
     * Same as the spotman loader, without storing the drawable anywhere.
     */
    class ActionBarMenuItemBackgroundImageLoader extends AssetImageLoader {
        protected MenuItem mMenuItem;

        public ActionBarMenuItemBackgroundImageLoader(MenuItem menuItem) {
            super();

            mMenuItem = menuItem;
        }

        @Override
        protected void onSuccess(Drawable result) {
            if (result == null) {
                return;
            }

            try {
                if (mMenuItem != null) {
                    mMenuItem.setIcon(result);
                }
            } catch (Exception e) {
                PrireRoLog.e(TAG, "At setting image for MenuItem: " + mMenuItem, e);
            }
        }
    }

    /**
     * Sets the action bar logo and remembers the drawable in mSpotmanDrawables under mPath.
     */
    class ActionBarHomeIconImageLoader extends AssetImageLoader {
        protected ActionBar mActionBar;

        protected String mPath;

        public ActionBarHomeIconImageLoader(ActionBar actionBar, String path) {
            super();

            mActionBar = actionBar;
            mPath = path;
        }

        /**
         * Overrides the base message so the throwable itself is logged.
         */
        @Override
        protected void onError(Throwable result) {
            PrireRoLog.e(TAG, "Unable to set actionbar icon", result);
        }

        @Override
        protected void onSuccess(Drawable result) {
            if (result == null) {
                return;
            }

            mSpotmanDrawables.put(mPath, result);

            try {
                if (mActionBar != null) {
                    mActionBar.setLogo(result);
                }
            } catch (Exception e) {
                PrireRoLog.e(TAG, "At setting home image for Actionbar: " + mActionBar, e);
            }
        }
    }

    /**
     * Applies the loaded drawable as the action bar background, then switches title display off
     * and back on.
     */
    class ActionBarBackgroundImageLoader extends AssetImageLoader {
        protected ActionBar mActionBar;

        public ActionBarBackgroundImageLoader(ActionBar actionBar) {
            super();

            mActionBar = actionBar;
        }

        @Override
        protected void onSuccess(Drawable result) {
            if (result == null) {
                return;
            }

            try {
                if (mActionBar != null) {
                    mActionBar.setBackgroundDrawable(result);
                    mActionBar.setDisplayShowTitleEnabled(false);
                    mActionBar.setDisplayShowTitleEnabled(true);
                }
            } catch (Exception e) {
                PrireRoLog.e(TAG, "At setting image for ActionBar: " + mActionBar, e);
            }
        }
    }

    /**
     * Applies a loaded image to any view. ImageViews other than ImageButtons receive it as their
     * image, optionally cross-faded in, and every other view receives it as background. The
     * padding is kept, and the optional callback runs afterwards.
     */
    class ViewBackgroundImageLoader extends AssetImageLoader {
        protected int mSelectedRotation;

        protected View mView;

        protected Runnable mCallback;

        /**
         * Targets the view's current size. A width of 0, as before the first layout, switches to
         * the whole display size; with a 0 request, the halving loop in reduceBitmapSize would run
         * until a side fell below two pixels.
         */
        public ViewBackgroundImageLoader(View view, EventTheme theme, Runnable callback) {
            super(view.getWidth(), view.getHeight(), theme);

            if (view.getWidth() == 0) {
                Display mDisplay = ((WindowManager) view.getContext()
                        .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                Point size = new Point();
                mDisplay.getSize(size);
                mReqWidth = size.x;
                mReqHeight = size.y;
            }

            mView = view;
            mCallback = callback;
        }

        public ViewBackgroundImageLoader setSelectedRotation(int rotation) {
            mSelectedRotation = rotation;

            return this;
        }

        /**
         * A null result or view leaves the view unchanged and skips the callback.
         */
        @Override
        protected void onSuccess(Drawable result) {
            if (result == null) {
                return;
            }

            if (mView == null) {
                return;
            }

            try {
                // The padding is saved first because setting a background drawable can replace the
                // view's padding with the drawable's; it is restored further down.
                Rect padding = new Rect(mView.getPaddingLeft(),
                        mView.getPaddingTop(), mView.getPaddingRight(),
                        mView.getPaddingBottom());

                // tile the background if its path asks for it
                if (result instanceof BitmapDrawable && mBackgroundPath.endsWith("tiled")) {
                    BitmapDrawable bd = (BitmapDrawable) result;
                    // Tiling applies only to plain bitmaps; nine-patches and state lists are
                    // stretched instead.
                    bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                }

                if ((mView instanceof ImageView) && !(mView instanceof ImageButton)) {
                    // The R.id.animate_image tag holds the fade duration in milliseconds; when
                    // CouchTyper.toInt yields null, the image is set at once.
                    Integer duration = CouchTyper.toInt(mView.getTag(R.id.animate_image));
                    if (duration != null) {
                        Drawable transparentImage = new ColorDrawable(
                                android.graphics.Color.TRANSPARENT);
                        // Fades from transparent to the image over that duration, e.g. a tag of
                        // 300 gives a 300 ms fade-in.
                        TransitionDrawable crossFader = new TransitionDrawable(new Drawable[]{
                                transparentImage, result});

                        ImageView imageView = ((ImageView) mView);
                        imageView.setImageDrawable(crossFader);

                        crossFader.startTransition(duration);
                    } else {
                        ((ImageView) mView).setImageDrawable(result);
                    }
                } else {
                    ThemeHelper.this.setBackground(result, mView);
                }

                mView.setPadding(padding.left, padding.top, padding.right, padding.bottom);

                // The callback runs only after a successful apply; an exception above skips it and
                // is logged.
                if (mCallback != null) {
                    mCallback.run();
                }
            } catch (Exception e) {
                PrireRoLog.e(TAG, "At setting image for view: " + mView, e);
            }
        }
    }
}
