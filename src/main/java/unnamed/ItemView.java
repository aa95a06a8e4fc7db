/*
 * Lays out and paints one cell: wrapped text lines, an optional image and an optional focused
 * image, placed by the style's text position and alignment codes. load reads text and image
 * sources from the style and starts image loads, then layoutText wraps the text and places it
 * against the image, and alignText shifts the block inside the cell; layoutText resets every
 * offset, so each layoutText needs an alignText after it. paint clips to the cell and draws fill,
 * images, text and borders, with focusState choosing the focused colours. Static helpers give
 * other classes of the package access to images, pending flags and the two layout steps.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * one cell items
 */
public class ItemView {
    protected TextBuffer page;
    private CellLayout style;
    /*
     * (x, y) : top-left coordinate of this item
     */
    protected int x;
    protected int y;
    // to fill the painted part
    private int width;
    protected int index;
    private String text = "";
    private Image image;
    private Image focusedImage;
    // 0 is the focused state
    protected int focusState = 1;
    protected boolean hasBreak;
    protected int extraSpace;
    private int textWidth = 0;
    private int textHeight = 0;
    private int blockHeight;
    /**
     * textX/textY and imageX/imageY are offsets from (x, y); layoutText computes them and
     * alignText shifts them.
     */
    private int textX;
    private int textY;
    private int imageX;
    private int imageY;

    // focusedImage position in a cell
    private int focusedImageX;
    private int focusedImageY;

    /**
     * Field initialisers run before the constructor body, so both observers exist when the
     * constructor's load call starts image loads.
     */
    private ImageLoadHandler focusObserver = new ImageLoadHandler(this, true);
    private ImageLoadHandler imageObserver = new ImageLoadHandler(this, false);
    private boolean focusedImagePending = false;
    private boolean imagePending = false;
    /**
     * One slot per style text line; lineX first holds each line's pixel width and then its x
     * offset from the cell's left edge.
     */
    private String[] lines;
    private int[] lineX;

    protected ItemView(TextBuffer page, CellLayout style) {
        this.page = page;
        setStyle(style);
        this.hasBreak = false;
        this.width = style.cellWidth;
        load(null);
    }

    /**
     * acquire a new style, but not refresh the visible appearance
     */
    protected void setStyle(CellLayout style) {
        // Width, text, images and layout stay from the old style until load is called.
        this.style = style;
     }

    protected final String getLabel() {
        return text + "-" + style.getCellTextByKey(page, "imageSrc");
    }

    protected void load(String option) {
        this.text = style.getCellText(page);
        // a trailing <br> marks a line break after this cell
        this.hasBreak = text.endsWith("<br>");
        if (hasBreak) {
            text = text.substring(0, text.length() - 4);
        }
        this.width = style.cellWidth;
        String src = style.getCellTextByKey(page, "imageSrc");
        if (!src.equals("")) {
            imagePending = true;
            // imagePending stays set until clearImagePending resets it; while image is still null,
            // paint shows a placeholder.
            image = style.loadImage(src, imageObserver);
        }
        else {
            image = null;
        }
        src = style.getCellTextByKey(page, "focusedImageSrc");
        if (!src.equals("")) {
            focusedImagePending = true;
            // setFocusedImage centres the image in the cell only when loadImage returns one; the
            // pending placeholder otherwise uses the previous offsets.
            setFocusedImage(this, style.loadImage(src, focusObserver));
        }
        else {
            focusedImage = null;
        }
        // Clearing first keeps no stale lines from earlier text and lets layoutText allocate
        // arrays sized for the current style; empty text leaves lines null, so no text is drawn.
        clearLines();
        layoutText();
        alignText();
        // layoutText resets every offset to 0 before alignText shifts them, so this second pass
        // yields the same result as the first as long as image, text and font are unchanged.
        layoutText();
        alignText();
    }

    private void clearLines() {
        if (lines != null) {
            for (int i = 0; i < lines.length; ++i) {
                lines[i] = null;
            }
            lines = null;
            lineX = null;
        }
    }

    /**
     * layout text within this cell
     */
    private void layoutText() {
        int tw;
        // Both sizes are 0 while no image is set, for example while it is still loading.
        int iw = (image != null) ? image.getWidth() : 0;
        int ih = (image != null) ? image.getHeight() : 0;
        int w = width;
        // image and text side by side
        if (style.textPosition == 0
                || style.textPosition == 6
                || style.textPosition == 3
                || style.textPosition == 2
                || style.textPosition == 8
                || style.textPosition == 5
        ) {
            // Codes 0, 2, 3, 5, 6 and 8 put text beside the image, so the image width leaves the
            // text less room; 1, 4 and 7 stack or overlay them and keep the full width.
            w -= iw;
        }
        w -= measureText(" M");
        int h;
        int len = text.length();
        if (len == 0) {
            tw = 0;
        }
        else {
            tw = 0;
            h = style.getTextLineCount();
            if (lines != null) {
                if (lines.length != h) {
                    clearLines();
                }
            }
            if (lines == null) {
                lines = new String[h];
                lineX = new int[h];
            }
            StringBuffer sb = new StringBuffer();
            int offset = 0;
            int i = 0;
            int maxWidth = w;
            // Wrapping is per character: each line grows until its width reaches maxWidth, and the
            // character that crosses it stays on that line. With 8-pixel characters and maxWidth
            // 50 each line takes 7 of them (56 pixels); text beyond h lines is dropped.
            while (i < len) {
                sb.append(text.charAt(i));
                lines[offset] = sb.toString();
                w = measureText(lines[offset]);
                // lineX holds the measured width for now; the loop after the position switch turns
                // it into an offset.
                lineX[offset] = w;
                if (w > tw) {
                    tw = w;
                }
                // wrap to the next line once the line is full
                if (lineX[offset] >= maxWidth) {
                    ++offset;
                    // reset
                    sb.delete(0, sb.length());
                    if (offset >= h) {
                        break;
                    }
                }
                ++i;
            }
        }
        // From here w is the widest line and h the width of one space, used as the gap between
        // image and text.
        w = tw;
        h = measureText(" ");
        // place text and image according to the text position
        blockHeight = getLineHeight() * style.getTextLineCount();
        textX = 0;
        textY = 0;
        imageX = 0;
        imageY = 0;
        // Codes form a 3x3 grid: code % 3 puts text left of, centred on or right of the image, and
        // code / 3 aligns it with the image's top, middle or bottom, with 1 and 7 placing text
        // above or below the image and 4 over it. Code 2 with iw=20, a 4-pixel space and w=50
        // gives textX=24 and textWidth=70.
        switch (style.textPosition) {
            case 0:
                textWidth = w + iw;
                textHeight = (ih > blockHeight) ? ih : blockHeight;
                textX = -(w + h);
                textY = 0;
                break;
            case 1:
                textWidth = (w > iw) ? w : iw;
                textHeight = ih + blockHeight;
                textX = (iw - w) / 2;
                textY = 0;
                imageY = blockHeight;
                break;
            case 2:
                textWidth = w + iw;
                textHeight = (ih > blockHeight) ? ih : blockHeight;
                textX = iw + h;
                textY = 0;
                break;
            case 3:
                textWidth = w + iw;
                textHeight = (ih > 0) ? ih : blockHeight;
                textX = -(w + h);
                textY = (ih - blockHeight) / 2;
                break;
            case 4:
                textWidth = (w > iw) ? w : iw;
                textHeight = (ih > blockHeight) ? ih : blockHeight;
                textX = (iw - w) / 2;
                textY = (ih - blockHeight) / 2;
                break;
            case 5:
                textWidth = w + iw;
                textHeight = (ih > 0) ? ih : blockHeight;
                textX = iw + h;
                textY = (ih - blockHeight) / 2;
                break;
            case 6:
                textWidth = w + iw;
                textHeight = (ih > blockHeight) ? ih : blockHeight;
                textX = -(w + h);
                textY = ih - blockHeight;
                break;
            case 7:
                textWidth = (w > iw) ? w : iw;
                textHeight = ih + blockHeight;
                textX = (iw - w) / 2;
                textY = ih;
                break;
            case 8:
                textWidth = w + iw;
                textHeight = (ih > blockHeight) ? ih : blockHeight;
                textX = iw + h;
                textY = ih - blockHeight;
                break;
        }
        // Left codes end each line one space before the image, centred codes centre each line over
        // the image width, right codes start every line one space after it; a 30-pixel line at
        // code 0 with a 4-pixel space gets lineX=-34.
        if (lines != null) {
            for (int i = 0; i < lines.length; ++i) {
                if (lines[i] != null) {
                    switch (style.textPosition) {
                        case 0:
                            lineX[i] = -(lineX[i] + h);
                            break;
                        case 1:
                            lineX[i] = (iw - lineX[i]) / 2;
                            break;
                        case 2:
                            lineX[i] = iw + h;
                            break;
                        case 3:
                            lineX[i] = -(lineX[i] + h);
                            break;
                        case 4:
                            lineX[i] = (iw - lineX[i]) / 2;
                            break;
                        case 5:
                            lineX[i] = iw + h;
                            break;
                        case 6:
                            lineX[i] = -(lineX[i] + h);
                            break;
                        case 7:
                            lineX[i] = (iw - lineX[i]) / 2;
                            break;
                        case 8:
                            lineX[i] = iw + h;
                            break;
                    }
                }
            }
        }
    }

    /**
     * Alignment codes use the same 3x3 grid, left/centre/right by code % 3 and top/middle/bottom
     * by code / 3, comparing width and style.cellHeight with textWidth and textHeight. Left codes
     * shift only when text sticks out left of the image, moving its start to 0. The shift is added
     * to the current offsets, so codes whose shift ignores textX move the block again if called
     * twice without layoutText.
     */
    private void alignText() {
        int dx = 0;
        int dy = 0;
        switch (style.alignment) {
            case 0:
                if (textX < 0) {
                    dx = -textX;
                }
                break;
            case 2:
                dx = width - textWidth;
                break;
            case 1:
                dx = (width - textWidth) / 2;
                break;
            case 3:
                if (textX < 0) {
                    dx = -textX;
                }
                dy = (style.cellHeight - textHeight) / 2;
                break;
            case 5:
                dx = width - textWidth;
                dy = (style.cellHeight - textHeight) / 2;
                break;
            case 4:
                int tstart = (textX < imageX) ? textX : imageX;
                dx = -(tstart - (width - textWidth) / 2);
                dy = (style.cellHeight - textHeight) / 2;
                break;
            case 6:
                if (textX < 0) {
                    dx = -textX;
                }
                dy = style.cellHeight - textHeight;
                break;
            case 8:
                dx = width - textWidth;
                dy = style.cellHeight - textHeight;
                break;
            case 7:
                dx = (width - textWidth) / 2;
                dy = style.cellHeight - textHeight;
                break;
        }
        // Text, image and every line move by the same amount, so their layout relative to each
        // other holds; the focused image is not shifted, since setFocusedImage centres it in the
        // cell.
        textX += dx;
        textY += dy;
        imageX += dx;
        imageY += dy;
        if (lines != null) {
            for (int i = 0; i < lines.length; ++i) {
                if (lines[i] != null) {
                    lineX[i] += dx;
                }
            }
        }
    }

    private int getLineHeight() {
        return style.font.getHeight();
    }

    private int measureText(String text) {
        return style.font.stringWidth(text);
    }

    protected void paint(Graphics g) {
        int bx;
        int by;
        int bw;
        int bh;
        // Saves the clip so it can be restored at the end; all drawing below stays inside the
        // cell's intersection with it.
        bx = g.getClipX();
        by = g.getClipY();
        bw = g.getClipWidth();
        bh = g.getClipHeight();
        boolean terminated = false;
        int cx = 0;
        int cy = 0;
        int cw = 0;
        int ch = 0;
        // Intersects the cell's horizontal span with the clip: a clip of 0..100 and a 40-wide cell
        // at x=80 give cx=80 and cw=100-80=20.
        if (x + width > bx && x < bx + bw) {
            cw = width;
            if (x > bx) {
                cx = x;
            }
            else {
                cw -= bx - x;
                cx = bx;
            }
            if (cx + cw > bx + bw) {
                cw = bx - cx + bw;
            }
        }
        else {
            terminated = true;
        }
        if (y + style.cellHeight > by && y < by + bh) {
            ch = style.cellHeight;
            if (y > by) {
                cy = y;
            }
            else {
                ch -= by - y;
                cy = by;
            }
            if (cy + ch > by + bh) {
                ch = by - cy + bh;
            }
        }
        else {
            terminated = true;
        }
        if (!terminated) {
                g.setClip(cx, cy, cw, ch);
        }
        if (terminated) {
            // completely clipped
            return;
        }
        // fill cell
        boolean hasFill = false;
        // The focused fill is used only when set; a focused cell without one falls back to
        // cellFillPaint, and -1 there means no fill.
        if (focusState == 0
                && style.focusedCellFillPaint != -1) {
            g.setColor(style.focusedCellFillPaint);
            hasFill = true;
        }
        else if (style.cellFillPaint != -1){
            g.setColor(style.cellFillPaint);
            hasFill = true;
        }
        if (hasFill) {
            g.fillRoundRect(x, y, width - 1, style.cellHeight - 1, style.cellArcWidth, style.cellArcHeight);
        }
        if (image != null) {
            g.drawImage(image, x + imageX, y + imageY, Graphics.TOP | Graphics.LEFT);
        }
        else {
            if (imagePending) {
                g.setColor(16711680);
                g.drawString("...", x + imageX, y + imageY, Graphics.TOP | Graphics.LEFT);
            }
        }
        // item focused style
        if (focusState == 0) {
            if (focusedImage != null) {
                g.drawImage(focusedImage, x + focusedImageX, y + focusedImageY, Graphics.TOP | Graphics.LEFT);
            }
            else if (focusedImagePending) {
                g.setColor(16711680);
                g.drawString("...", x + focusedImageX, y + focusedImageY, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (focusState == 0
                && style.focusedLinePaint != -1)
        {
            g.setColor(style.focusedLinePaint);
        }
        else if (style.linePaint != -1) {
            g.setColor(style.linePaint);
        }
        else {
            g.setColor(0);
        }
        if (lines != null) {
            g.setFont(style.font);
            int lh = getLineHeight();
            for (int i = 0; i < lines.length; ++i) {
                if (lines[i] != null) {
                    // Lines stack from textY at one font height each, shifted by
                    // style.baselineOffset; textX is not read here, since lineX already holds each
                    // line's offset.
                    g.drawString(lines[i], x + lineX[i], y + textY + i * lh + style.baselineOffset, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        // draw border(s)
        hasFill = false;
        int border = 0;
        if (focusState == 0
                && style.focusedCellLinePaint != -1
                && style.focusedCellBorder > 0) {
            g.setColor(style.focusedCellLinePaint);
            border = style.focusedCellBorder;
            hasFill = true;
        }
        else if (style.cellLinePaint != -1
                && style.cellBorder > 0) {
            g.setColor(style.cellLinePaint);
            border = style.cellBorder;
            hasFill = true;
        }
        if (hasFill) {
            // Thickness comes from nested outlines inset one pixel each: border 2 draws (x, y,
            // width-1, h-1) and (x+1, y+1, width-3, h-3), with h as style.cellHeight;
            // drawRoundRect covers width+1 pixels, so width-1 stays within the cell.
            for (int i = 0; i < border; ++i) {
                g.drawRoundRect(x + i, y + i, width - (i * 2 + 1), style.cellHeight - (i * 2 + 1), style.cellArcWidth, style.cellArcHeight);
            }
        }
        // restore clip area
        g.setClip(bx, by, bw, bh);
    }

    // show/hide focused image
    protected void setState(int state) {
        this.focusState = state;
        // Entering state 0 reports the focused position to style.node, which must then be a
        // DynamicMenu or the cast throws.
        if (state == 0) {
            // index passed starting from 1
            ((DynamicMenu) style.node).updateIndex(style.selectedIndex + 1);
        }
        // Every state change also moves the style's painter to this cell's bounds, offset by
        // style.offsetX and style.offsetY.
        if (style.painter != null) {
            style.painter.setBounds(style.offsetX + x,
                    style.offsetY + y,
                    width, style.cellHeight);
        }
    }

    protected void setPosition(int tlx, int tly) {
        this.x = tlx;
        this.y = tly;
    }

    /**
     * After release, style and text are null, so load, layout, paint and getLabel must not be
     * called on this item.
     */
    protected void release() {
        image = null;
        focusedImage = null;
        page = null;
        style = null;
        text = null;
        clearLines();
    }

    protected final int getWidth() {
        return width;
    }

    /**
     * Only swaps the image; relayout and then realign must follow for the text to move around the
     * new size.
     */
    static void setImage(ItemView view, Image image) {
        view.image = image;
    }

    static void setFocusedImage(ItemView view, Image image) {
        view.focusedImage = image;
        if (image != null) {
            view.focusedImageX = (view.width - image.getWidth()) / 2;
            view.focusedImageY = (view.style.cellHeight - image.getHeight()) / 2;
        }
    }

    static void clearImagePending(ItemView view, boolean pending) {
        view.imagePending = pending;
    }

    static void clearFocusedPending(ItemView view, boolean pending) {
        view.focusedImagePending = pending;
    }

    static void relayout(ItemView view) {
        view.layoutText();
    }

    static void realign(ItemView view) {
        view.alignText();
    }

    static CellLayout getStyleOf(ItemView view) {
        return view.style;
    }

    static int getWidthOf(ItemView view) {
        return view.width;
    }
}
