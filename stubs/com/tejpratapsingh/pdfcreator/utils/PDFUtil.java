// Stand-in for the PDF creator's PDFUtil: lays PDF views out on A4 pages, the page's header view
// at the top and the body views flowing down onto as many pages as they need, and writes the PDF
// with Apache PDFBox (text in the DejaVu font or a standard one, backgrounds and lines as filled
// boxes, images as pictures). Sizes: one Android dp is one PDF point.
package com.tejpratapsingh.pdfcreator.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;

public class PDFUtil {

    public interface PDFUtilListener {
        void pdfGenerationSuccess(File savedPDFFile);

        void pdfGenerationFailure(Exception exception);
    }

    private static final float PAGE_MARGIN = 24;

    private final float density;
    private PDFont regularFont;
    private PDFont boldFont;
    private final float pageHeight = PDRectangle.A4.getHeight();
    private PDDocument document;
    private PDPageContentStream stream;

    private PDFUtil(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Writes bodyViews one after another below the header of each page into file. A body view
     * that does not fit in what is left of a page starts the next page. headerViews gives the
     * header view of a page from its zero-based index, or null for none.
     */
    public static void writePDF(Context context, List<View> bodyViews, IntFunction<View> headerViews,
                                File file) throws IOException {
        PDFUtil pdfUtil = new PDFUtil(context);
        try (PDDocument document = new PDDocument()) {
            pdfUtil.document = document;
            pdfUtil.regularFont = font(document, "DejaVuSans.ttf", Standard14Fonts.FontName.HELVETICA);
            pdfUtil.boldFont = font(document, "DejaVuSans-Bold.ttf", Standard14Fonts.FontName.HELVETICA_BOLD);
            pdfUtil.writePages(bodyViews, headerViews);
            document.save(file);
        }
    }

    /** The machine's DejaVu font where it has one (it shows signs such as the rupee's), else a standard font. */
    private static PDFont font(PDDocument document, String name, Standard14Fonts.FontName standard) throws IOException {
        File file = new File("/usr/share/fonts/truetype/dejavu", name);
        return file.isFile() ? PDType0Font.load(document, file) : new PDType1Font(standard);
    }

    private void writePages(List<View> bodyViews, IntFunction<View> headerViews) throws IOException {
        float width = PDRectangle.A4.getWidth() - 2 * PAGE_MARGIN;
        float bottom = pageHeight - PAGE_MARGIN;
        int pageCount = 0;
        float y = 0;
        boolean pageEmpty = true;
        for (View view : bodyViews) {
            // Only GONE views are left out; an INVISIBLE view keeps its space and is drawn in
            // full, whereas Android leaves its space blank.
            if (view.getVisibility() == View.GONE) {
                continue;
            }
            float height = outerHeight(view, width);
            if (pageCount == 0 || (y + height > bottom && !pageEmpty)) {
                y = startPage(headerViews.apply(pageCount++), width);
                pageEmpty = true;
            }
            drawWithMargins(view, PAGE_MARGIN, y, width, height);
            y += height;
            pageEmpty = false;
        }
        if (pageCount == 0) {
            startPage(headerViews.apply(0), width);
        }
        stream.close();
    }

    /** Starts a page with its header and returns where the body starts on it. */
    private float startPage(View header, float width) throws IOException {
        if (stream != null) {
            stream.close();
        }
        PDPage page = new PDPage(PDRectangle.A4);
        document.addPage(page);
        stream = new PDPageContentStream(document, page);
        float y = PAGE_MARGIN;
        if (header != null && header.getVisibility() != View.GONE) {
            float height = outerHeight(header, width);
            drawWithMargins(header, PAGE_MARGIN, y, width, height);
            y += height;
        }
        return y;
    }

    private float pt(int px) {
        return px / density;
    }

    private static LinearLayout.LayoutParams params(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            return (LinearLayout.LayoutParams) layoutParams;
        }
        return layoutParams == null
                ? new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                : new LinearLayout.LayoutParams(layoutParams);
    }

    /** Height of the view with its margins, laid out in width (margins included). */
    private float outerHeight(View view, float width) throws IOException {
        LinearLayout.LayoutParams lp = params(view);
        return pt(lp.topMargin) + pt(lp.bottomMargin)
                + height(view, width - pt(lp.leftMargin) - pt(lp.rightMargin));
    }

    /** Height of the view without its margins, laid out in width. */
    private float height(View view, float width) throws IOException {
        LinearLayout.LayoutParams lp = params(view);
        if (lp.height > 0) {
            return pt(lp.height);
        }
        float inner = width - pt(view.getPaddingLeft()) - pt(view.getPaddingRight());
        float padding = pt(view.getPaddingTop()) + pt(view.getPaddingBottom());
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            return padding + lines(textView, inner).size() * lineHeight(textView);
        }
        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            return padding + (drawable == null ? 0 : Math.max(0, pt(drawable.getIntrinsicHeight())));
        }
        if (view instanceof LinearLayout) {
            LinearLayout layout = (LinearLayout) view;
            float[] widths = childWidths(layout, inner);
            float height = 0;
            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                float childHeight = outerHeight(child, widths[i]);
                // In a vertical layout a child's weight and a MATCH_PARENT height are ignored, so
                // it takes its content's height, unlike Android, which shares spare height by
                // weight.
                height = layout.getOrientation() == LinearLayout.VERTICAL
                        ? height + childHeight : Math.max(height, childHeight);
            }
            return padding + height;
        }
        return padding;
    }

    /**
     * Widths of the layout's children, margins included. Across a horizontal layout, fixed widths
     * come first, then the children with a weight share what is left by weight (or, when none has
     * a weight, the MATCH_PARENT and WRAP_CONTENT children share it equally).
     */
    private float[] childWidths(LinearLayout layout, float inner) {
        int count = layout.getChildCount();
        float[] widths = new float[count];
        boolean vertical = layout.getOrientation() == LinearLayout.VERTICAL;
        float used = 0;
        float weights = 0;
        int filling = 0;
        for (int i = 0; i < count; i++) {
            View child = layout.getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            LinearLayout.LayoutParams lp = params(child);
            float margins = pt(lp.leftMargin) + pt(lp.rightMargin);
            if (vertical) {
                widths[i] = lp.width > 0 ? margins + pt(lp.width) : inner;
            } else if (lp.weight > 0) {
                weights += lp.weight;
                widths[i] = margins + Math.max(0, pt(lp.width));
            } else if (lp.width > 0) {
                widths[i] = margins + pt(lp.width);
            } else {
                // Both MATCH_PARENT and WRAP_CONTENT count here, so a WRAP_CONTENT child gets an
                // equal share of the leftover width rather than its content's width as on Android.
                if (lp.width < 0) {
                    filling++;
                }
                widths[i] = margins;
            }
            used += widths[i];
        }
        if (vertical) {
            return widths;
        }
        float rest = Math.max(0, inner - used);
        for (int i = 0; i < count; i++) {
            View child = layout.getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            LinearLayout.LayoutParams lp = params(child);
            if (lp.weight > 0) {
                widths[i] += rest * lp.weight / weights;
            } else if (weights == 0 && lp.width < 0) {
                widths[i] += rest / filling;
            }
        }
        return widths;
    }

    private void drawWithMargins(View view, float x, float y, float width, float height) throws IOException {
        LinearLayout.LayoutParams lp = params(view);
        draw(view, x + pt(lp.leftMargin), y + pt(lp.topMargin),
                width - pt(lp.leftMargin) - pt(lp.rightMargin),
                height - pt(lp.topMargin) - pt(lp.bottomMargin));
    }

    /** Draws the view in the box whose top left corner is (x, y), y counted down the page. */
    private void draw(View view, float x, float y, float width, float height) throws IOException {
        // Only a ColorDrawable background is painted; shapes, borders, bitmaps and other drawables
        // that Android would draw are left out.
        if (view.getBackground() instanceof ColorDrawable) {
            int color = ((ColorDrawable) view.getBackground()).getColor();
            if (Color.alpha(color) != 0) {
                setColor(color);
                stream.addRect(x, pageHeight - y - height, width, height);
                stream.fill();
            }
        }
        float left = x + pt(view.getPaddingLeft());
        float top = y + pt(view.getPaddingTop());
        float inner = width - pt(view.getPaddingLeft()) - pt(view.getPaddingRight());
        float innerHeight = height - pt(view.getPaddingTop()) - pt(view.getPaddingBottom());
        // Views other than TextView, ImageView and LinearLayout get only their background here, so
        // other layouts lose their children, unlike Android's own drawing.
        if (view instanceof TextView) {
            drawText((TextView) view, left, top, inner, innerHeight);
        } else if (view instanceof ImageView) {
            drawImage((ImageView) view, left, top, inner, innerHeight);
        } else if (view instanceof LinearLayout) {
            LinearLayout layout = (LinearLayout) view;
            boolean vertical = layout.getOrientation() == LinearLayout.VERTICAL;
            float[] widths = childWidths(layout, inner);
            // Children always start at the layout's top left; the layout's gravity and each
            // child's layout_gravity, which Android honours, are not read.
            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                float childHeight = outerHeight(child, widths[i]);
                if (vertical) {
                    drawWithMargins(child, left, top, widths[i], childHeight);
                    top += childHeight;
                } else {
                    boolean fill = params(child).height == LinearLayout.LayoutParams.MATCH_PARENT;
                    drawWithMargins(child, left, top, widths[i], fill ? innerHeight : childHeight);
                    left += widths[i];
                }
            }
        }
    }

    private void drawText(TextView textView, float x, float y, float width, float height) throws IOException {
        PDFont font = font(textView);
        float size = textSize(textView);
        float lineHeight = lineHeight(textView);
        List<String> lines = lines(textView, width);
        int gravity = textView.getGravity();
        int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        float textHeight = lines.size() * lineHeight;
        if (verticalGravity == Gravity.CENTER_VERTICAL) {
            y += (height - textHeight) / 2;
        } else if (verticalGravity == Gravity.BOTTOM) {
            y += height - textHeight;
        }
        // START and END are always resolved as left-to-right, even where Android would lay the
        // view out right-to-left.
        int horizontalGravity = Gravity.getAbsoluteGravity(gravity, View.LAYOUT_DIRECTION_LTR)
                & Gravity.HORIZONTAL_GRAVITY_MASK;
        setColor(textView.getCurrentTextColor());
        for (String line : lines) {
            if (!line.isEmpty()) {
                float lineX = x;
                if (horizontalGravity == Gravity.CENTER_HORIZONTAL) {
                    lineX += (width - textWidth(font, size, line)) / 2;
                } else if (horizontalGravity == Gravity.RIGHT) {
                    lineX += width - textWidth(font, size, line);
                }
                stream.beginText();
                stream.setFont(font, size);
                stream.newLineAtOffset(lineX, pageHeight - (y + size));
                stream.showText(line);
                stream.endText();
            }
            y += lineHeight;
        }
    }

    private void drawImage(ImageView imageView, float x, float y, float width, float height) throws IOException {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return;
        }
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int bitmapWidth = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.round(width * density);
            int bitmapHeight = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.round(height * density);
            if (bitmapWidth <= 0 || bitmapHeight <= 0) {
                return;
            }
            bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
            drawable.draw(new Canvas(bitmap));
        }
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        if (bitmapWidth <= 0 || bitmapHeight <= 0) {
            return;
        }
        int[] pixels = new int[bitmapWidth * bitmapHeight];
        bitmap.getPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
        BufferedImage image = new BufferedImage(bitmapWidth, bitmapHeight, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, bitmapWidth, bitmapHeight, pixels, 0, bitmapWidth);
        PDImageXObject picture = LosslessFactory.createFromImage(document, image);

        // Fitted inside the box keeping its proportions and centred; CENTER_INSIDE never enlarges.
        float scale = Math.min(width / pt(bitmapWidth), height / pt(bitmapHeight));
        // Every other scale type, CENTER_CROP, FIT_XY and CENTER among them, is drawn like
        // FIT_CENTER, not as Android would scale it.
        if (imageView.getScaleType() == ImageView.ScaleType.CENTER_INSIDE) {
            scale = Math.min(1, scale);
        }
        float drawnWidth = pt(bitmapWidth) * scale;
        float drawnHeight = pt(bitmapHeight) * scale;
        float left = x + (width - drawnWidth) / 2;
        float top = y + (height - drawnHeight) / 2;
        stream.drawImage(picture, left, pageHeight - top - drawnHeight, drawnWidth, drawnHeight);
    }

    private void setColor(int color) throws IOException {
        // Alpha is dropped, so a partly transparent colour prints fully opaque where Android
        // blends it; only a fully transparent background is skipped, by the check in draw.
        stream.setNonStrokingColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f);
    }

    private PDFont font(TextView textView) {
        Typeface typeface = textView.getTypeface();
        // Only bold is told apart; italic, other families and the TextView's own typeface all give
        // the regular or bold DejaVu or Helvetica font.
        boolean bold = (typeface != null && (typeface.getStyle() & Typeface.BOLD) != 0) || textView.getPaint().isFakeBoldText();
        return bold ? boldFont : regularFont;
    }

    private float textSize(TextView textView) {
        return textView.getTextSize() / density;
    }

    private float lineHeight(TextView textView) {
        // Line height is a fixed 1.25 times the text size, ignoring the TextView's line spacing
        // and the font metrics that Android uses.
        return textSize(textView) * 1.25f;
    }

    private static float textWidth(PDFont font, float size, String text) throws IOException {
        return font.getStringWidth(text) / 1000 * size;
    }

    /** The text's lines, broken at spaces (or inside a word too long for a line) to fit width. */
    private List<String> lines(TextView textView, float width) throws IOException {
        PDFont font = font(textView);
        float size = textSize(textView);
        List<String> lines = new ArrayList<>();
        for (String paragraph : printable(font, textView.getText().toString()).split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ", -1)) {
                String joined = line.isEmpty() ? word : line + " " + word;
                if (textWidth(font, size, joined) <= width) {
                    line = joined;
                    continue;
                }
                if (!line.isEmpty()) {
                    lines.add(line);
                }
                line = word;
                while (line.length() > 1 && textWidth(font, size, line) > width) {
                    int end = line.length() - 1;
                    while (end > 1 && textWidth(font, size, line.substring(0, end)) > width) {
                        end--;
                    }
                    lines.add(line.substring(0, end));
                    line = line.substring(end);
                }
            }
            lines.add(line);
        }
        return lines;
    }

    /** The text with tabs as spaces and every character the font cannot show as '?'. */
    private static String printable(PDFont font, String text) throws IOException {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            int codePoint = text.codePointAt(i);
            if (codePoint == '\n') {
                result.append('\n');
            } else if (codePoint == '\t') {
                result.append(' ');
            } else if (codePoint == '\r') {
                continue;
            } else {
                String character = new String(Character.toChars(codePoint));
                try {
                    font.encode(character);
                    result.append(character);
                } catch (IllegalArgumentException e) {
                    // A character the font cannot encode prints as '?', where Android would draw
                    // it from a fallback font.
                    result.append('?');
                }
            }
        }
        return result.toString();
    }
}
