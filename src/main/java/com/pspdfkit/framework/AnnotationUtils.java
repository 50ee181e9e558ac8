/*
 * Static helpers that the annotation UI uses to turn an annotation, annotation type or tool into
 * display resources: icons, name strings, labels, default colors and fonts. They also read and set
 * properties that only some annotation types carry. Getters return null, an empty list or a
 * fallback for types without the property. Setters return true only when the annotation's type
 * accepted the value. Free-text setters re-run the text layout through
 * DimensionUtils.updateFreeTextLayout, but only when both a page size and a configuration registry
 * are passed. The only mutable shared state is the lazily created default font, which is guarded
 * by the class lock.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationFlags;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BaseLineAnnotation;
import com.pspdfkit.annotations.FileAnnotation;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.annotations.LineAnnotation;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.PolygonAnnotation;
import com.pspdfkit.annotations.PolylineAnnotation;
import com.pspdfkit.annotations.RedactionAnnotation;
import com.pspdfkit.annotations.SoundAnnotation;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.TextMarkupAnnotation;
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry;
import com.pspdfkit.annotations.configuration.AnnotationProperty;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.forms.FormElement;
import com.pspdfkit.ui.fonts.Font;
import com.pspdfkit.ui.overlay.OverlayLayoutParams;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.utils.PdfLog;
import com.pspdfkit.utils.Size;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AnnotationUtils {
   /**
    * Eighteen preset colors, built with Color.rgb so every entry is fully opaque. The list is
    * wrapped unmodifiable, so callers must copy it before changing it.
    */
   public static final List<Integer> colorPalette = Collections.unmodifiableList(Arrays.asList(Color.rgb(255, 255, 255), Color.rgb(188, 198, 203), Color.rgb(130, 141, 147), Color.rgb(85, 93, 97), Color.rgb(0, 0, 0), Color.rgb(109, 80, 52), Color.rgb(192, 39, 76), Color.rgb(223, 71, 79), Color.rgb(245, 164, 42), Color.rgb(254, 232, 49), Color.rgb(158, 214, 0), Color.rgb(63, 179, 60), Color.rgb(8, 204, 180), Color.rgb(34, 147, 251), Color.rgb(75, 100, 227), Color.rgb(143, 91, 255), Color.rgb(226, 67, 252), Color.rgb(253, 99, 145)));
   /**
    * Also eighteen entries, but it starts with 0, a fully transparent color int. It leaves out the
    * brown rgb(109, 80, 52) that colorPalette contains, so the two lists can't be matched by
    * index.
    */
   public static final List<Integer> colorPaletteWithZero = Collections.unmodifiableList(Arrays.asList(0, Color.rgb(255, 255, 255), Color.rgb(188, 198, 203), Color.rgb(130, 141, 147), Color.rgb(85, 93, 97), Color.rgb(0, 0, 0), Color.rgb(192, 39, 76), Color.rgb(223, 71, 79), Color.rgb(245, 164, 42), Color.rgb(254, 232, 49), Color.rgb(158, 214, 0), Color.rgb(63, 179, 60), Color.rgb(8, 204, 180), Color.rgb(34, 147, 251), Color.rgb(75, 100, 227), Color.rgb(143, 91, 255), Color.rgb(226, 67, 252), Color.rgb(253, 99, 145)));
   /**
    * Six preset colors, kept separate from the general palettes.
    */
   public static final List<Integer> stickyNoteColors = Collections.unmodifiableList(Arrays.asList(Color.rgb(255, 238, 88), Color.rgb(255, 167, 38), Color.rgb(239, 83, 80), Color.rgb(236, 64, 122), Color.rgb(66, 165, 245), Color.rgb(102, 187, 106)));
   public static final List<Integer> materialColors = Collections.unmodifiableList(Arrays.asList(Color.rgb(244, 67, 54), Color.rgb(139, 195, 74), Color.rgb(33, 150, 243), Color.rgb(252, 237, 140), Color.rgb(233, 30, 99), Color.rgb(250, 250, 250), Color.rgb(224, 224, 224), Color.rgb(158, 158, 158), Color.rgb(66, 66, 66), Color.rgb(33, 33, 33)));
   /**
    * Fifteen entries that mix raw int literals with Color.rgb values. The list is unmodifiable
    * like the other palettes.
    */
   public static final List<Integer> tintColors = Collections.unmodifiableList(Arrays.asList(-8781810, -13281254, -15459505, -13491091, -3563453, Color.rgb(244, 67, 54), Color.rgb(139, 195, 74), Color.rgb(33, 150, 243), Color.rgb(252, 237, 140), Color.rgb(233, 30, 99), -11010038, Color.rgb(224, 224, 224), Color.rgb(158, 158, 158), Color.rgb(66, 66, 66), Color.rgb(0, 0, 0)));
   /**
    * Twelve icon names that can be offered for selection. "Key" has a drawable in
    * noteIconResources and a string in getNoteIconStringResource, but it is not in this list.
    */
   public static final List<String> noteIconNames = Collections.unmodifiableList(Arrays.asList("Comment", "RightPointer", "RightArrow", "Check", "Circle", "Cross", "Insert", "NewParagraph", "Note", "Paragraph", "Help", "Star"));
   /**
    * Maps a note icon name to its drawable. Lookups are exact and case-sensitive, and any miss
    * falls back to defaultNoteIconResource.
    */
   private static final Map<String, Integer> noteIconResources = DimensionUtils.mapOf(new KeyValueFactory[]{KeyValueFactory.of("Comment", R.drawable.pspdf__note_icon_comment), KeyValueFactory.of("RightPointer", R.drawable.pspdf__note_icon_right_pointer), KeyValueFactory.of("RightArrow", R.drawable.pspdf__note_icon_right_arrow), KeyValueFactory.of("Check", R.drawable.pspdf__note_icon_check), KeyValueFactory.of("Circle", R.drawable.pspdf__note_icon_circle), KeyValueFactory.of("Cross", R.drawable.pspdf__note_icon_cross), KeyValueFactory.of("Insert", R.drawable.pspdf__note_icon_insert), KeyValueFactory.of("NewParagraph", R.drawable.pspdf__note_icon_new_paragraph), KeyValueFactory.of("Note", R.drawable.pspdf__note_icon_note), KeyValueFactory.of("Paragraph", R.drawable.pspdf__note_icon_paragraph), KeyValueFactory.of("Help", R.drawable.pspdf__note_icon_help), KeyValueFactory.of("Star", R.drawable.pspdf__note_icon_star), KeyValueFactory.of("Key", R.drawable.pspdf__note_icon_key)});
   /**
    * Assigned in the static block at the end of the class, which runs after the inline field
    * initializers above.
    */
   private static final Integer defaultNoteIconResource;
   /**
    * Maps file-attachment icon names to drawables. It is filled in the static block and only read
    * by getAnnotationIconResource.
    */
   private static final Map<String, Integer> fileIconResources;
   private static final Integer defaultFileIconResource;
   /**
    * Cache filled by the first call to getDefaultFont and never cleared afterwards. It is read and
    * written only inside that synchronized method.
    */
   @Nullable
   private static Font defaultFont;


   /**
    * An icon name with no exact entry in noteIconResources, such as "comment" in lower case, gets
    * the "Note" drawable instead of failing.
    */
   public static int getNoteIconResource(@NonNull String iconName) {
      Integer resource = noteIconResources.get(iconName);
      int iconRes;
      if(resource == null) {
         iconRes = defaultNoteIconResource.intValue();
      } else {
         iconRes = resource.intValue();
      }

      return iconRes;
   }

   /**
    * Supports only note, file and sound annotations. Notes go through the note icon map, and files
    * go through fileIconResources with the paperclip drawable as fallback. Sound always gets the
    * same drawable.
    */
   public static int getAnnotationIconResource(@NonNull Annotation annotation) {
      int iconRes;
      if(annotation instanceof NoteAnnotation) {
         iconRes = getNoteIconResource(((NoteAnnotation)annotation).getIconName());
      } else if(annotation instanceof FileAnnotation) {
         String iconName = ((FileAnnotation)annotation).getIconName();
         Integer resource = fileIconResources.get(iconName);
         if(resource == null) {
            iconRes = defaultFileIconResource.intValue();
         } else {
            iconRes = resource.intValue();
         }
      } else {
         // Every other annotation type ends up here and throws, even though the message names only
         // note and file annotations.
         if(!(annotation instanceof SoundAnnotation)) {
            throw new IllegalArgumentException("Only note and file annotations are supported.");
         }

         iconRes = R.drawable.pspdf__ic_sound;
      }

      return iconRes;
   }

   /**
    * Returns null for every type except REDACT, which the cast treats as a redaction.
    */
   @Nullable
   public static String getRedactionOverlayText(@NonNull Annotation annotation) {
      String overlayText;
      if(annotation.getType() == AnnotationType.REDACT) {
         overlayText = ((RedactionAnnotation)annotation).getOverlayText();
      } else {
         overlayText = null;
      }

      return overlayText;
   }

   /**
    * Pairs the tool that would create this annotation with the variant stored on its internal
    * object. The tool is NONE when no tool matches.
    */
   @NonNull
   public static Pair<AnnotationTool, AnnotationToolVariant> getToolAndVariant(@NonNull Annotation annotation) {
      AnnotationTool tool = AnnotationTool.NONE;
      if(annotation.getType() == AnnotationType.FREETEXT) {
         tool = AnnotationTool.NONE;
         // A FREETEXT type whose object is not a FreeTextAnnotation keeps NONE. Otherwise any
         // callout point selects the callout tool, and an empty callout list selects the plain
         // free-text tool.
         if(annotation instanceof FreeTextAnnotation) {
            if(((FreeTextAnnotation)annotation).getCallOutPoints().isEmpty()) {
               tool = AnnotationTool.FREETEXT;
            } else {
               tool = AnnotationTool.FREETEXT_CALLOUT;
            }
         }
      } else {
         // Takes the first tool, in enum order, whose annotation type matches. If several tools
         // map to one type, the later ones are never returned.
         for(AnnotationTool candidate : AnnotationTool.values()) {
            if(annotation.getType() == candidate.toAnnotationType()) {
               tool = candidate;
               break;
            }
         }
      }

      AnnotationToolVariant variant = annotation.getInternal().getVariant();
      return new Pair<>(tool, variant);
   }

   /**
    * Returns a generic per-type icon for lists, unlike getAnnotationIconResource, which draws the
    * icon of notes and files on the page. Types with no case here return null.
    */
   @Nullable
   public static Integer getIconResource(Annotation annotation) {
      Integer iconRes;
      switch(annotation.getType()) {
      case LINK:
         iconRes = Integer.valueOf(R.drawable.pspdf__ic_link);
         break;
      case HIGHLIGHT:
         iconRes = Integer.valueOf(R.drawable.pspdf__ic_highlight);
         break;
      case STRIKEOUT:
         iconRes = Integer.valueOf(R.drawable.pspdf__ic_strikeout);
         break;
      case UNDERLINE:
         iconRes = Integer.valueOf(R.drawable.pspdf__ic_underline);
         break;
      case SQUIGGLY:
         iconRes = Integer.valueOf(R.drawable.pspdf__ic_squiggly);
         break;
      case FREETEXT:
         // Callout versus plain free text is decided by the intent here, while getToolAndVariant
         // decides it by whether callout points exist.
         if(((FreeTextAnnotation)annotation).getIntent() == FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
            iconRes = Integer.valueOf(R.drawable.pspdf__ic_freetext_callout);
         } else {
            iconRes = Integer.valueOf(R.drawable.pspdf__ic_freetext);
         }
         break;
      case INK:
         iconRes = Integer.valueOf(R.drawable.pspdf__ic_stylus);
         break;
      case SQUARE:
         iconRes = Integer.valueOf(R.drawable.pspdf__ic_square);
         break;
      case CIRCLE:
         iconRes = Integer.valueOf(R.drawable.pspdf__ic_circle);
         break;
      case LINE:
         iconRes = Integer.valueOf(R.drawable.pspdf__ic_line);
         break;
      // Notes reuse the icon that matches their icon name, so this result varies per annotation,
      // not only per type.
      case NOTE:
         iconRes = Integer.valueOf(getNoteIconResource(((NoteAnnotation)annotation).getIconName()));
         break;
      case STAMP:
         iconRes = Integer.valueOf(R.drawable.pspdf__ic_stamp);
         break;
      case CARET:
         iconRes = Integer.valueOf(R.drawable.pspdf__ic_caret);
         break;
      case RICHMEDIA:
      case SCREEN:
         iconRes = Integer.valueOf(R.drawable.pspdf__ic_richmedia);
         break;
      case WIDGET:
         iconRes = Integer.valueOf(R.drawable.pspdf__ic_widget);
         break;
      case FILE:
         iconRes = Integer.valueOf(R.drawable.pspdf__ic_file);
         break;
      case SOUND:
         iconRes = Integer.valueOf(R.drawable.pspdf__ic_sound);
         break;
      case POLYGON:
         iconRes = Integer.valueOf(R.drawable.pspdf__ic_polygon);
         break;
      case POLYLINE:
         iconRes = Integer.valueOf(R.drawable.pspdf__ic_polyline);
         break;
      case REDACT:
         iconRes = Integer.valueOf(R.drawable.pspdf__ic_redaction);
         break;
      default:
         iconRes = null;
      }

      return iconRes;
   }

   /**
    * Returns the start and end line styles. Only LINE, POLYLINE and callout free text have them;
    * every other type returns null.
    */
   @Nullable
   public static Pair<LineEndType, LineEndType> getLineEnds(@NonNull Annotation annotation) {
      Pair<LineEndType, LineEndType> lineEnds;
      switch(annotation.getType()) {
      case FREETEXT:
         FreeTextAnnotation freeText = (FreeTextAnnotation)annotation;
         // For a callout, the callout's single line end is put in the first slot, and the second
         // slot is always NONE.
         if(freeText.getIntent() == FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
            LineEndType lineEnd = freeText.getLineEnd();
            return new Pair<>(lineEnd, LineEndType.NONE);
         }
      // A free-text annotation that is not a callout falls through to here and returns null.
      case INK:
      case SQUARE:
      case CIRCLE:
      case NOTE:
      case STAMP:
      case CARET:
      case RICHMEDIA:
      case SCREEN:
      case WIDGET:
      case FILE:
      case SOUND:
      case POLYGON:
      case TRAPNET:
      case WATERMARK:
      case PRINTERMARK:
      case TYPE3D:
      case REDACT:
      default:
         lineEnds = null;
         break;
      case LINE:
         lineEnds = ((LineAnnotation)annotation).getLineEnds();
         break;
      case POLYLINE:
         lineEnds = ((PolylineAnnotation)annotation).getLineEnds();
      }

      return lineEnds;
   }

   /**
    * Returns the geometry points of FREETEXT, LINE, POLYGON and POLYLINE annotations. FREETEXT
    * uses its callout points.
    */
   @NonNull
   public static List<PointF> getPoints(@NonNull Annotation annotation) {
      List<PointF> points;
      switch(annotation.getType()) {
      case FREETEXT:
         points = ((FreeTextAnnotation)annotation).getCallOutPoints();
         break;
      case LINE:
         Pair<PointF, PointF> linePoints = ((LineAnnotation)annotation).getPoints();
         // A line's two endpoints are wrapped with Arrays.asList, so the list has a fixed size of
         // two. Adding or removing points throws, but setting an element is allowed.
         PointF[] endpoints = new PointF[]{linePoints.first, linePoints.second};
         points = Arrays.asList(endpoints);
         break;
      case POLYGON:
         points = ((PolygonAnnotation)annotation).getPoints();
         break;
      case POLYLINE:
         points = ((PolylineAnnotation)annotation).getPoints();
         break;
      default:
         // Other types get the shared immutable empty list, never null.
         points = Collections.emptyList();
      }

      return points;
   }

   public static boolean isNotLineOrSound(@NonNull Annotation annotation) {
      return annotation.getType() != AnnotationType.LINE && annotation.getType() != AnnotationType.SOUND;
   }

   /**
    * REDACT is grouped with HIGHLIGHT, STRIKEOUT, UNDERLINE and SQUIGGLY, so it is also reported
    * as text markup here.
    */
   public static boolean isNotTextMarkup(@NonNull Annotation annotation) {
      boolean result;
      switch(annotation.getType()) {
      case HIGHLIGHT:
      case STRIKEOUT:
      case UNDERLINE:
      case SQUIGGLY:
      case REDACT:
         result = false;
         break;
      default:
         result = true;
      }

      return result;
   }

   /**
    * Builds on isVisible, so hidden, no-view and reply annotations are never editable, whatever
    * their read-only flag says.
    */
   public static boolean isEditable(@Nullable Annotation annotation) {
      return annotation != null && isVisible(annotation) && !annotation.hasFlag(AnnotationFlags.READONLY);
   }

   /**
    * Free-text and note annotations are always excluded, as is any annotation whose creator is
    * "AutoCAD SHX Text". Otherwise it is true when the annotation is editable or already has
    * contents. For example, a read-only square with contents "abc" gives true, and the same square
    * with empty contents gives false.
    */
   public static boolean hasEditableContents(@NonNull Annotation annotation) {
      return annotation.getType() != AnnotationType.FREETEXT && annotation.getType() != AnnotationType.NOTE && (isEditable(annotation) || !TextUtils.isEmpty(annotation.getContents())) && !isAutoCadText(annotation);
   }

   public static boolean isVisible(@Nullable Annotation annotation) {
      // Replies count as not visible, as do annotations flagged HIDDEN or NOVIEW.
      return annotation != null && !annotation.hasFlag(AnnotationFlags.HIDDEN) && !annotation.hasFlag(AnnotationFlags.NOVIEW) && !annotation.isReply();
   }

   public static boolean isAutoCadText(@NonNull Annotation annotation) {
      // The creator match ignores case. A null creator gives false, because the call is made on
      // the constant string.
      return "AutoCAD SHX Text".equalsIgnoreCase(annotation.getCreator());
   }

   public static boolean isStamp(@NonNull Annotation annotation) {
      return annotation.getType() == AnnotationType.STAMP;
   }

   /**
    * Lines are treated as not resizable here, even when the annotation itself reports that it is
    * resizable.
    */
   public static boolean isResizableExceptLine(@NonNull Annotation annotation) {
      return annotation.isResizable() && annotation.getType() != AnnotationType.LINE;
   }

   /**
    * The eraser gets its own string. Every other tool goes through its annotation type to
    * getTypeNameResource, so a tool whose type has no case there gets the generic annotations
    * string.
    */
   @StringRes
   public static int getToolNameResource(@NonNull AnnotationTool tool) {
      int nameRes;
      if(tool == AnnotationTool.ERASER) {
         nameRes = R.string.pspdf__annotation_type_eraser;
      } else {
         AnnotationType type = tool.toAnnotationType();
         nameRes = getTypeNameResource(type);
      }

      return nameRes;
   }

   /**
    * Applies a width to the property each type uses for it: the border for free text, squares and
    * circles, and the line width for ink, lines, polygons and polylines. Returns false and changes
    * nothing for other types.
    */
   public static boolean setBorderWidth(@NonNull Annotation annotation, int width, @Nullable Size pageSize, @Nullable AnnotationConfigurationRegistry registry) {
      boolean applied = true;
      switch(annotation.getType()) {
      case FREETEXT:
      case SQUARE:
      case CIRCLE:
         FreeTextAnnotation freeText = null;
         if(annotation instanceof FreeTextAnnotation) {
            freeText = (FreeTextAnnotation)annotation;
         }

         annotation.setBorderWidth(width);
         // After a width change, free text is laid out again only when both pageSize and registry
         // are given. If either is null, the text box keeps its old layout.
         if(freeText != null && pageSize != null && registry != null) {
            updateTextLayout(freeText, registry, pageSize);
         }
         break;
      case INK:
         ((InkAnnotation)annotation).setLineWidth(width);
         break;
      case LINE:
      case POLYGON:
      case POLYLINE:
         ((BaseLineAnnotation)annotation).setLineWidth(width);
         break;
      default:
         applied = false;
      }

      return applied;
   }

   /**
    * Only free text has a font. Its stored font name is resolved through the font manager, and
    * every other type gives null.
    */
   @Nullable
   public static Font getFont(@NonNull Annotation annotation) {
      Font font;
      switch(annotation.getType()) {
      case FREETEXT:
         FreeTextAnnotation freeText = (FreeTextAnnotation)annotation;
         String fontName = freeText.getFontName();
         font = AppServices.getFontManager().getFontByName(fontName);
         break;
      default:
         font = null;
      }

      return font;
   }

   /**
    * Prefers the font named "Roboto", then the first font the manager lists. If neither exists, it
    * builds a "DroidSans" Font from the system font file, or from the platform sans-serif typeface
    * when that file is missing, so the result is never null. The method is synchronized so that
    * concurrent first calls don't create two fonts.
    */
   @NonNull
   public static synchronized Font getDefaultFont() {
      if(defaultFont == null) {
         Font robotoFont = AppServices.getFontManager().getFontByName("Roboto");
         if(robotoFont != null) {
            defaultFont = robotoFont;
         } else if(!AppServices.getFontManager().getAvailableFonts().isEmpty()) {
            defaultFont = AppServices.getFontManager().getAvailableFonts().get(0);
         } else {
            // Only a warning is logged here, because the fallback just below still produces a
            // font.
            PdfLog.w("PSPDFKit.Text", "Default annotation font could not be loaded");
         }

         if(defaultFont == null) {
            File fallbackFontFile = new File("/system/fonts/DroidSans.ttf");
            Typeface typeface;
            if(fallbackFontFile.exists()) {
               typeface = Typeface.createFromFile(fallbackFontFile);
            } else {
               typeface = Typeface.SANS_SERIF;
            }

            defaultFont = new Font("DroidSans", typeface);
         }
      }

      return defaultFont;
   }

   @StringRes
   public static int getTypeNameResource(@NonNull AnnotationType type) {
      int nameRes;
      switch(type) {
      case HIGHLIGHT:
         nameRes = R.string.pspdf__edit_menu_highlight;
         break;
      case STRIKEOUT:
         nameRes = R.string.pspdf__edit_menu_strikeout;
         break;
      case UNDERLINE:
         nameRes = R.string.pspdf__edit_menu_underline;
         break;
      case SQUIGGLY:
         nameRes = R.string.pspdf__edit_menu_squiggly;
         break;
      case FREETEXT:
         nameRes = R.string.pspdf__edit_menu_freetext;
         break;
      case INK:
         nameRes = R.string.pspdf__edit_menu_ink;
         break;
      case SQUARE:
         nameRes = R.string.pspdf__annotation_type_square;
         break;
      case CIRCLE:
         nameRes = R.string.pspdf__annotation_type_circle;
         break;
      case LINE:
         nameRes = R.string.pspdf__annotation_type_line;
         break;
      case STAMP:
         nameRes = R.string.pspdf__annotation_type_stamp;
         break;
      case POLYGON:
         nameRes = R.string.pspdf__annotation_type_polygon;
         break;
      case POLYLINE:
         nameRes = R.string.pspdf__annotation_type_polyline;
         break;
      case REDACT:
         nameRes = R.string.pspdf__annotation_type_redaction;
         break;
      default:
         nameRes = R.string.pspdf__annotations;
      }

      return nameRes;
   }

   /**
    * Returns false and leaves the annotation unchanged for types other than REDACT.
    */
   public static boolean setOverlayText(@NonNull Annotation annotation, @Nullable String overlayText) {
      boolean applied;
      if(annotation.getType() == AnnotationType.REDACT) {
         ((RedactionAnnotation)annotation).setOverlayText(overlayText);
         applied = true;
      } else {
         applied = false;
      }

      return applied;
   }

   @ColorInt
   public static int getDefaultColor(@NonNull Context context, @NonNull AnnotationTool tool) {
      AnnotationToolVariant variant = AnnotationToolVariant.defaultVariant();
      return getDefaultColorForVariant(context, tool, variant);
   }

   @ColorInt
   public static int getDefaultColorForVariant(@NonNull Context context, @NonNull AnnotationTool tool, @NonNull AnnotationToolVariant variant) {
      int color;
      // Any tool without a branch gets the highlight color.
      switch(tool) {
      case HIGHLIGHT:
         color = ContextCompat.getColor(context, R.color.pspdf__color_default_highlight);
         break;
      case STRIKEOUT:
         color = ContextCompat.getColor(context, R.color.pspdf__color_default_strikeout);
         break;
      case UNDERLINE:
         color = ContextCompat.getColor(context, R.color.pspdf__color_default_underline);
         break;
      case SQUIGGLY:
         color = ContextCompat.getColor(context, R.color.pspdf__color_default_squiggle);
         break;
      case FREETEXT:
         color = ContextCompat.getColor(context, R.color.pspdf__color_default_freetext);
         break;
      case INK:
         // An ink tool with the highlighter preset variant shares the highlight color. Any other
         // ink variant, including custom ones, gets the ink color.
         if(variant.equals(AnnotationToolVariant.fromPreset(AnnotationToolVariant.Preset.HIGHLIGHTER))) {
            color = ContextCompat.getColor(context, R.color.pspdf__color_default_highlight);
         } else {
            color = ContextCompat.getColor(context, R.color.pspdf__color_default_ink);
         }
         break;
      case MAGIC_INK:
      case LINE:
      case SQUARE:
      case CIRCLE:
      case POLYGON:
      case POLYLINE:
         color = ContextCompat.getColor(context, R.color.pspdf__color_default_ink);
         break;
      case ERASER:
         // The eraser draws nothing, so its color is 0.
         color = 0;
         break;
      case REDACTION:
         color = ContextCompat.getColor(context, R.color.pspdf__color_default_redaction);
         break;
      default:
         color = ContextCompat.getColor(context, R.color.pspdf__color_default_highlight);
      }

      return color;
   }

   /**
    * Only REDACTION gets a non-zero fill. All other tools get 0, which as a color int is fully
    * transparent.
    */
   @ColorInt
   public static int getDefaultFillColor(@NonNull AnnotationTool tool) {
      int fillColor;
      if(tool == AnnotationTool.REDACTION) {
         fillColor = Color.BLACK;
      } else {
         fillColor = 0;
      }

      return fillColor;
   }

   @NonNull
   public static String getAnnotationLabel(@NonNull Context context, Annotation annotation) {
      String label;
      String fallbackLabel;
      String text;
      resolved: {
         emptyName: {
            useFallback: {
               switch(annotation.getType()) {
               case LINK:
                  fallbackLabel = DimensionUtils.getString(context, R.string.pspdf__annotation_type_link);
                  text = annotation.getName();
                  if(!TextUtils.isEmpty(text)) {
                     label = text;
                  } else {
                     label = fallbackLabel;
                  }
                  break resolved;
               case HIGHLIGHT:
                  label = getDisplayText(annotation, DimensionUtils.getString(context, R.string.pspdf__annotation_type_highlight));
                  break resolved;
               case STRIKEOUT:
                  label = getDisplayText(annotation, DimensionUtils.getString(context, R.string.pspdf__annotation_type_strikeout));
                  break resolved;
               case UNDERLINE:
                  label = getDisplayText(annotation, DimensionUtils.getString(context, R.string.pspdf__annotation_type_underline));
                  break resolved;
               case SQUIGGLY:
                  label = getDisplayText(annotation, DimensionUtils.getString(context, R.string.pspdf__annotation_type_squiggly));
                  break resolved;
               case FREETEXT:
                  fallbackLabel = DimensionUtils.getString(context, R.string.pspdf__annotation_type_freetext);
                  text = annotation.getContents();
                  if(!TextUtils.isEmpty(text)) {
                     label = text;
                  } else {
                     label = fallbackLabel;
                  }
                  break resolved;
               case INK:
                  fallbackLabel = DimensionUtils.getString(context, R.string.pspdf__annotation_type_ink);
                  // Ink with no contents gets the type name, ", " and a plural line count. For
                  // example, 3 ink lines appends the quantity string chosen for 3. The count is
                  // added only when the object really is an InkAnnotation.
                  StringBuilder builder = new StringBuilder();
                  String contents = annotation.getContents();
                  if(!TextUtils.isEmpty(contents)) {
                     builder.append(contents);
                  } else {
                     builder.append(fallbackLabel);
                     if(annotation instanceof InkAnnotation) {
                        List lines = ((InkAnnotation)annotation).getLines();
                        int lineCount = lines.size();
                        builder.append(", ");
                        int pluralRes = R.plurals.pspdf__lines_number;
                        Object[] formatArgs = new Object[]{Integer.valueOf(lineCount)};
                        String lineCountText = DimensionUtils.getQuantityString(context, pluralRes, null, lineCount, formatArgs);
                        builder.append(lineCountText);
                     }
                  }

                  label = builder.toString();
                  break resolved;
               case SQUARE:
                  fallbackLabel = DimensionUtils.getString(context, R.string.pspdf__annotation_type_square);
                  text = annotation.getContents();
                  if(!TextUtils.isEmpty(text)) {
                     label = text;
                  } else {
                     label = fallbackLabel;
                  }
                  break resolved;
               case CIRCLE:
                  fallbackLabel = DimensionUtils.getString(context, R.string.pspdf__annotation_type_circle);
                  text = annotation.getContents();
                  if(!TextUtils.isEmpty(text)) {
                     label = text;
                  } else {
                     label = fallbackLabel;
                  }
                  break resolved;
               case LINE:
                  fallbackLabel = DimensionUtils.getString(context, R.string.pspdf__annotation_type_line);
                  text = annotation.getContents();
                  if(!TextUtils.isEmpty(text)) {
                     label = text;
                  } else {
                     label = fallbackLabel;
                  }
                  break resolved;
               case NOTE:
                  fallbackLabel = DimensionUtils.getString(context, R.string.pspdf__annotation_type_note);
                  text = annotation.getContents();
                  if(!TextUtils.isEmpty(text)) {
                     label = text;
                  } else {
                     label = fallbackLabel;
                  }
                  break resolved;
               case STAMP:
                  fallbackLabel = DimensionUtils.getString(context, R.string.pspdf__annotation_type_stamp);
                  StringBuilder stampBuilder = new StringBuilder();
                  // A stamp label joins title and contents: title "Approved" with contents "ok"
                  // gives "Approved: ok", and contents alone gives "ok". The separator is added
                  // only when a title was written.
                  boolean hasTitle = false;
                  if(annotation instanceof StampAnnotation) {
                     String title = ((StampAnnotation)annotation).getTitle();
                     if(!TextUtils.isEmpty(title)) {
                        hasTitle = true;
                        stampBuilder.append(title);
                     }
                  }

                  String stampContents = annotation.getContents();
                  if(!TextUtils.isEmpty(stampContents)) {
                     if(hasTitle) {
                        stampBuilder.append(": ");
                     }

                     stampBuilder.append(stampContents);
                  }

                  String stampLabel = stampBuilder.toString();
                  if(!TextUtils.isEmpty(stampLabel)) {
                     label = stampLabel;
                     break resolved;
                  }
                  // Reached only when both the title and the contents are empty. The label then
                  // becomes the stamp type name assigned to fallbackLabel above.
                  break useFallback;
               case RICHMEDIA:
                  label = DimensionUtils.getString(context, R.string.pspdf__annotation_type_rich_media);
                  break resolved;
               case SCREEN:
                  label = DimensionUtils.getString(context, R.string.pspdf__annotation_type_screen);
                  break resolved;
               case FILE:
                  fallbackLabel = DimensionUtils.getString(context, R.string.pspdf__annotation_type_file);
                  text = annotation.getContents();
                  if(!TextUtils.isEmpty(text)) {
                     label = text;
                  } else {
                     label = fallbackLabel;
                  }
                  break resolved;
               case SOUND:
                  fallbackLabel = DimensionUtils.getString(context, R.string.pspdf__annotation_type_sound);
                  text = annotation.getContents();
                  if(!TextUtils.isEmpty(text)) {
                     label = text;
                  } else {
                     label = fallbackLabel;
                  }
                  break resolved;
               case POLYGON:
                  fallbackLabel = DimensionUtils.getString(context, R.string.pspdf__annotation_type_polygon);
                  text = annotation.getContents();
                  if(!TextUtils.isEmpty(text)) {
                     label = text;
                  } else {
                     label = fallbackLabel;
                  }
                  break resolved;
               case POLYLINE:
                  fallbackLabel = DimensionUtils.getString(context, R.string.pspdf__annotation_type_polyline);
                  text = annotation.getContents();
                  if(!TextUtils.isEmpty(text)) {
                     label = text;
                  } else {
                     label = fallbackLabel;
                  }
                  break resolved;
               case REDACT:
                  fallbackLabel = DimensionUtils.getString(context, R.string.pspdf__annotation_type_redaction);
                  text = annotation.getContents();
                  if(!TextUtils.isEmpty(text)) {
                     label = text;
                  } else {
                     label = fallbackLabel;
                  }
                  break resolved;
               default:
                  // Types without a case, such as WIDGET, use their name. With no name they give
                  // an empty string, not a type name.
                  text = annotation.getName();
                  if(!TextUtils.isEmpty(text)) {
                     label = text;
                     break resolved;
                  }
                  break emptyName;
               }
            }

            // Only the stamp case reaches this line, so fallbackLabel is always set when it runs.
            label = fallbackLabel;
            break resolved;
         }

         // Only the default case reaches this line, when the annotation's name is empty.
         label = "";
      }

      return label;
   }

   /**
    * Checks in order: the contents, then the marked-up text for text-markup annotations, then the
    * given fallback. The fallbackLabel parameter is reused as the result.
    */
   private static String getDisplayText(@NonNull Annotation annotation, @NonNull String fallbackLabel) {
      String contents = annotation.getContents();
      if(!TextUtils.isEmpty(contents)) {
         fallbackLabel = contents;
      } else if(annotation instanceof TextMarkupAnnotation) {
         String highlightedText = ((TextMarkupAnnotation)annotation).getHighlightedText();
         if(!TextUtils.isEmpty(highlightedText)) {
            fallbackLabel = highlightedText;
         }
      }

      return fallbackLabel;
   }

   @NonNull
   public static String getDocumentTitle(@NonNull Context context, @NonNull PdfDocument document) {
      String title;
      if(((DocumentHandle)document).getImageDocument() == null) {
         title = document.getTitle();
         // Both a null title and an empty title get the localized "unnamed document" string.
         if(title == null || title.length() == 0) {
            title = DimensionUtils.getString(context, R.string.pspdf__activity_title_unnamed_document);
         }
      } else {
         String imageName = CollectionUtils.getDisplayName(((DocumentHandle)document).getImageDocument());
         if(imageName == null) {
            title = DimensionUtils.getString(context, R.string.pspdf__unnamed_image_document);
         } else {
            title = imageName;
         }
      }

      return title;
   }

   @ColorInt
   public static int getAnnotationColor(@NonNull Annotation annotation) {
      int color;
      if(annotation.getType() == AnnotationType.STAMP) {
         color = StampColors.getColor((StampAnnotation)annotation);
      } else {
         color = annotation.getColor();
      }

      return color;
   }

   /**
    * Applies only to free text and returns false for other types. The layout is refreshed only
    * when both pageSize and registry are non-null.
    */
   public static boolean setTextSize(@NonNull Annotation annotation, int textSize, @Nullable Size pageSize, @Nullable AnnotationConfigurationRegistry registry) {
      boolean applied;
      if(annotation.getType() == AnnotationType.FREETEXT) {
         FreeTextAnnotation freeText = (FreeTextAnnotation)annotation;
         freeText.setTextSize(textSize);
         if(pageSize != null && registry != null) {
            updateTextLayout(freeText, registry, pageSize);
         }

         applied = true;
      } else {
         applied = false;
      }

      return applied;
   }

   public static boolean setLineEnds(@NonNull Annotation annotation, @NonNull LineEndType lineStart, @NonNull LineEndType lineEnd) {
      // For a callout, only lineEnd is stored and lineStart is ignored. Lines and polylines store
      // both values, and every other type returns false unchanged.
      boolean applied;
      switch(annotation.getType()) {
      case FREETEXT:
         FreeTextAnnotation freeText = (FreeTextAnnotation)annotation;
         if(freeText.getIntent() == FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
            freeText.setLineEnd(lineEnd);
            applied = true;
            break;
         }
      // A free-text annotation that is not a callout falls through to here and returns false.
      case INK:
      case SQUARE:
      case CIRCLE:
      default:
         applied = false;
         break;
      case LINE:
         ((LineAnnotation)annotation).setLineEnds(lineStart, lineEnd);
         applied = true;
         break;
      case POLYLINE:
         ((PolylineAnnotation)annotation).setLineEnds(lineStart, lineEnd);
         applied = true;
      }

      return applied;
   }

   /**
    * Stores only the font's name on a free-text annotation, so the font must later be found again
    * by that name, as getFont does. Other types return false.
    */
   public static boolean setFont(@NonNull Annotation annotation, @NonNull Font font, @Nullable Size pageSize, @Nullable AnnotationConfigurationRegistry registry) {
      boolean applied;
      if(annotation.getType() == AnnotationType.FREETEXT) {
         FreeTextAnnotation freeText = (FreeTextAnnotation)annotation;
         String fontName = font.getName();
         freeText.setFontName(fontName);
         if(pageSize != null && registry != null) {
            updateTextLayout(freeText, registry, pageSize);
         }

         applied = true;
      } else {
         applied = false;
      }

      return applied;
   }

   private static void updateTextLayout(@NonNull FreeTextAnnotation annotation, @NonNull AnnotationConfigurationRegistry registry, @NonNull Size pageSize) {
      // The final argument to updateFreeTextLayout is always null from here.
      DimensionUtils.updateFreeTextLayout(annotation, registry, pageSize, null);
   }

   /**
    * Returns false and leaves the annotation unchanged for types other than REDACT.
    */
   public static boolean setOutlineColor(@NonNull Annotation annotation, @ColorInt int outlineColor) {
      boolean applied;
      if(annotation.getType() == AnnotationType.REDACT) {
         ((RedactionAnnotation)annotation).setOutlineColor(outlineColor);
         applied = true;
      } else {
         applied = false;
      }

      return applied;
   }

   /**
    * Returns false and leaves the annotation unchanged for types other than REDACT.
    */
   public static boolean setRepeatOverlayText(@NonNull Annotation annotation, boolean repeatOverlayText) {
      boolean applied;
      if(annotation.getType() == AnnotationType.REDACT) {
         ((RedactionAnnotation)annotation).setRepeatOverlayText(repeatOverlayText);
         applied = true;
      } else {
         applied = false;
      }

      return applied;
   }

   public static boolean isFormElementEditable(@Nullable FormElement formElement) {
      // A form element counts as editable only if it exists, is not read-only and its widget
      // annotation has no locked contents.
      return formElement != null && !formElement.isReadOnly() && !formElement.getAnnotation().hasLockedContents();
   }

   public static boolean isNotNoteProperty(@NonNull AnnotationProperty property) {
      return property != AnnotationProperty.ANNOTATION_NOTE;
   }

   public static int getNoteIconStringResource(@NonNull String iconName) {
      // Maps each icon name, including "Key", to a localized description. An unknown or
      // differently cased name returns 0, which is not a valid resource id, so callers must check
      // for it.
      int stringRes;
      switch(iconName) {
      case "Check":
         stringRes = R.string.pspdf__note_icon_checkmark;
         break;
      case "Circle":
         stringRes = R.string.pspdf__note_icon_circle;
         break;
      case "Comment":
         stringRes = R.string.pspdf__note_icon_comment;
         break;
      case "Cross":
         stringRes = R.string.pspdf__note_icon_cross;
         break;
      case "Help":
         stringRes = R.string.pspdf__note_icon_help;
         break;
      case "Insert":
         stringRes = R.string.pspdf__note_icon_insert_text;
         break;
      case "Key":
         stringRes = R.string.pspdf__note_icon_key;
         break;
      case "NewParagraph":
         stringRes = R.string.pspdf__note_icon_new_paragraph;
         break;
      case "Note":
         stringRes = R.string.pspdf__note_icon_text_note;
         break;
      case "Paragraph":
         stringRes = R.string.pspdf__note_icon_paragraph;
         break;
      case "RightArrow":
         stringRes = R.string.pspdf__note_icon_right_arrow;
         break;
      case "RightPointer":
         stringRes = R.string.pspdf__note_icon_right_pointer;
         break;
      case "Star":
         stringRes = R.string.pspdf__note_icon_star;
         break;
      default:
         stringRes = 0;
      }

      return stringRes;
   }

   public static int getOverlayBufferSize(@NonNull ViewGroup.LayoutParams params) {
      // Estimates the bytes needed for an overlay by multiplying the bitmap width and height
      // derived from the page's screen rectangle by four. For example, if those dimensions come
      // out as 100 and 50, the result is 20000. Layout params that are not OverlayLayoutParams
      // give 0.
      int bufferSize;
      if(params instanceof OverlayLayoutParams) {
         OverlayLayoutParams overlayParams = (OverlayLayoutParams)params;
         RectF screenRect = overlayParams.pageRect.getScreenRect();
         // Four bytes per pixel.
         bufferSize = DimensionUtils.getBitmapWidth((int)screenRect.width(), -1, null) * DimensionUtils.getBitmapHeight((int)screenRect.height(), -1, null) * 4;
      } else {
         bufferSize = 0;
      }

      return bufferSize;
   }

   public static void applyDefaultCreator(@NonNull AnnotationPreferencesManager preferencesManager, @NonNull Annotation annotation) {
      // Sets the creator only when none is present, so an existing creator, even an empty string,
      // is kept. A null preference leaves the creator null.
      if(annotation.getCreator() == null) {
         String annotationCreator = preferencesManager.getAnnotationCreator();
         if(annotationCreator != null) {
            annotation.setCreator(annotationCreator);
         }

      }
   }

   static {
      // Runs after the inline field initializers, so noteIconResources already exists when this
      // block starts.
      defaultNoteIconResource = Integer.valueOf(R.drawable.pspdf__note_icon_note);
      Map<String, Integer> fileIcons = DimensionUtils.mapOf(new KeyValueFactory[]{KeyValueFactory.of("Graph", R.drawable.pspdf__file_icon_graph), KeyValueFactory.of("Paperclip", R.drawable.pspdf__file_icon_paperclip), KeyValueFactory.of("PushPin", R.drawable.pspdf__file_icon_push_pin), KeyValueFactory.of("Tag", R.drawable.pspdf__file_icon_tag)});
      fileIconResources = fileIcons;
      // The file-icon fallback is the same drawable as the "Paperclip" entry, so an unknown file
      // icon name looks like a paperclip.
      defaultFileIconResource = R.drawable.pspdf__file_icon_paperclip;
   }
}
