/*
 * Paints a layout item's background as one of several shapes: a rectangle, a rounded rectangle, an
 * ellipse, a straight line, a triangle or a rhombus, each with an optional fill colour and an
 * outline colour. applyAttribute fixes the shape kind and both colours on its first pass with a
 * null attribute. paintBackground reads the line width and arc sizes on every call and draws into
 * the passed rect. A colour of -1 means that part is not painted. Thick slanted outlines are built
 * from filled triangles whose offsets come from the side's slope, computed with the two Geometry
 * objects used as shared scratch values.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ShapePainter extends LayoutItem {
    
    /** shapeType: 0=Rectangle, 1=RoundRectangle, 2=Ellipse, 
     * 3=line top-left to bottom-right, 4=line top-right to bottom-left, 5=vertical line, 6=horizontal line,
     * 7=Triangle (pointing down), 8=Triangle (pointing up), 9=Triangle (pointing right), 10=Triangle (pointing left),
     * 11=Rhombus. GeoForm shapes take their value from the FormType attribute. */
    private int shapeType = -1;
    /**
     * -1 means no fill, so paintBackground skips the fill step; setFillPaint can replace the value
     * applyAttribute read from FillPaint.
     */
    private int fillPaint = -1;
    /**
     * -1 means no outline; until applyAttribute or setLinePaint runs it stays 0, which setColor
     * takes as a real colour.
     */
    private int linePaint;
    /**
     * Scratch value that is reloaded from pathGeometry before each sine or cosine, because those
     * calls overwrite it.
     */
    private Geometry strokeGeometry;
    /**
     * Holds the slope angle of the side being stroked. Both Geometry fields are created only in
     * the GeoForm branch of applyAttribute, which is the only way shapeType can reach 3 or more,
     * so the branches that use them do not see null.
     */
    private Geometry pathGeometry;

    public ShapePainter(ScriptActor actor) {
	super(actor);
    }

    /**
     * Colours are read when painting, so a new value shows at the next paintBackground.
     */
    protected final void setFillPaint(int paint) {
	fillPaint = paint;
    }

    protected final void setLinePaint(int paint) {
	linePaint = paint;
    }

    /**
     * Only a call with a null attribute while shapeType is still -1 sets up the shape. Later
     * calls, or calls naming an attribute, go straight to super, so the shape kind and colours
     * from the node stay fixed after the first pass.
     */
    protected final void applyAttribute(String attribute) {
        if (attribute == null && shapeType == -1) {
	    String type;
	    if ((type = node.name).equals("RoundRectangle")) {
		shapeType = 1;
	    } else if (type.equals("Ellipse")) {
		shapeType = 2;
	    } else if (type.equals("GeoForm")) {
		// FormType is used directly as the numbers listed above. A value above 11 lands in the
		// triangle branch of paintBackground, where no case draws anything. A negative value takes
		// the rectangle path.
		shapeType = node.getIntAttribute("FormType");
                // As with LineWidth below, Integer.MAX_VALUE marks a FormType that is not a
                // number, so the form falls back to a rectangle.
                if (shapeType == Integer.MAX_VALUE) {
                    shapeType = 0;
                }
                strokeGeometry = new Geometry();
                pathGeometry = new Geometry();
            } else {
		shapeType = 0;
	    }
	    // Both colours are read here once, together with the shape kind, and are not read again on
	    // later calls.
	    fillPaint = node.getHexValue("FillPaint");
	    linePaint = node.getHexValue("LinePaint");
	}
	// Runs on every call, after any shape setup, so the base class handles the attribute in all
	// cases.
	super.applyAttribute(attribute);
    }
    
    /**
     * rect is {x, y, width, height}. Each branch returns after drawing, and the array is changed
     * in place when its height is 0.
     */
    protected final void paintBackground(Graphics g, int[] rect) {
	if (rect[3] == 0) { //use the parent layout's height
	    // The write goes into the caller's array, so the caller also sees the substituted height
	    // after this call.
	    rect[3] = app.getLayout().getCoords()[3];
	}
	// Read on each paint, unlike the colours, so a changed LineWidth takes effect without
	// re-running applyAttribute.
	int strokeWidth = node.getIntAttribute("LineWidth");
	if (strokeWidth == Integer.MAX_VALUE) { //a width that is not a number
	    strokeWidth = 0;
	}
	// Only the RoundRectangle calls use the two arc sizes.
	int arcwidth = node.getIntAttribute("ArcWidth");
	int archeight = node.getIntAttribute("ArcHeight");
        // Shapes 3 to 6 are pure lines: fillPaint is never used for them.
        if (shapeType >= 3 && shapeType <= 6) {

            if (strokeWidth > 0 && linePaint != -1) {
                g.setColor(linePaint);
                switch (shapeType) {
                    case 3: //top-left to bottom-right
                        // pathGeometry becomes atan(width / height), the angle between the
                        // diagonal and the vertical.
                        pathGeometry.setValue(rect[2]);
                        pathGeometry.divide(rect[3]);
                        pathGeometry.arcTangent();

                        //half the stroke width projected on each axis, rounded
                        strokeGeometry.copyFrom(pathGeometry);
                        // For a line at angle θ from the vertical, the perpendicular direction is
                        // (cos θ, sin θ), so gapY = (sin θ · width + 1) / 2 and gapX = (cos θ ·
                        // width + 1) / 2 are the half-stroke offsets. Example: a 100x100 box with
                        // width 4 gives θ = 45°, both products are about 2.83, and each gap is
                        // toInt of about 1.91.
                        strokeGeometry.sine();
                        strokeGeometry.multiply(strokeWidth);
                        strokeGeometry.add(1);
                        strokeGeometry.divide(2);
                        int gapY = strokeGeometry.toInt();
                        // The reload is needed because sine replaced the angle held in
                        // strokeGeometry; pathGeometry still keeps it.
                        strokeGeometry.copyFrom(pathGeometry);
                        strokeGeometry.cosine();
                        strokeGeometry.multiply(strokeWidth);
                        strokeGeometry.add(1);
                        strokeGeometry.divide(2);
                        int gapX = strokeGeometry.toInt();
                        
                        //thick line as two triangles
                        g.fillTriangle(rect[0] + gapX, rect[1] - gapY, rect[0] + rect[2] - gapX, rect[1] + rect[3] + gapY, rect[0] - gapX, rect[1] + gapY);
                        // Both triangles share the diagonal from (x+gapX, y-gapY) to (x+w-gapX,
                        // y+h+gapY). With the corners (x-gapX, y+gapY) and (x+w+gapX, y+h-gapY)
                        // they form a parallelogram around the centre line.
                        g.fillTriangle(rect[0] + gapX, rect[1] - gapY, rect[0] + rect[2] - gapX, rect[1] + rect[3] + gapY, rect[0] + rect[2] + gapX, rect[1] + rect[3] - gapY);

                        // Drawn last, so a one-pixel line still shows when both gaps are 0 and the
                        // triangles have no area.
                        g.drawLine(rect[0], rect[1], rect[0] + rect[2], rect[1] + rect[3]);
                        return;
                    case 4: //top-right to bottom-left
                        // The angle is the same as in case 3 because only the size of the slope
                        // matters here; the offsets below swap the sign of their x part.
                        pathGeometry.setValue(rect[2]);
                        pathGeometry.divide(rect[3]);
                        pathGeometry.arcTangent();

                        strokeGeometry.copyFrom(pathGeometry);
                        strokeGeometry.sine();
                        strokeGeometry.multiply(strokeWidth);
                        strokeGeometry.add(1);
                        strokeGeometry.divide(2);
                        gapY = strokeGeometry.toInt();
                        strokeGeometry.copyFrom(pathGeometry);
                        strokeGeometry.cosine();
                        strokeGeometry.multiply(strokeWidth);
                        strokeGeometry.add(1);
                        strokeGeometry.divide(2);
                        gapX = strokeGeometry.toInt();
                        
                        //thick line as two triangles
                        g.fillTriangle(rect[0] + rect[2] - gapX, rect[1] - gapY, rect[0] - gapX, rect[1] + rect[3] - gapY, rect[0] + gapX, rect[1] + rect[3] + gapY);
                        // Parallelogram around the line from (x+w, y) to (x, y+h), built the same
                        // way as in case 3.
                        g.fillTriangle(rect[0] + rect[2] - gapX, rect[1] - gapY, rect[0] + rect[2] + gapX, rect[1] + gapY, rect[0] + gapX, rect[1] + rect[3] + gapY);

                        g.drawLine(rect[0] + rect[2], rect[1], rect[0], rect[1] + rect[3]);
                        return;
                    case 5: //vertical line
                        // Centres the bar horizontally. Example: width 10 with stroke 3 starts at
                        // x+3 and covers columns x+3 to x+5.
                        g.fillRect(rect[0] + (rect[2] - strokeWidth) / 2, rect[1], strokeWidth, rect[3]);
                        return;
                    case 6: //horizontal line
                        // Same centring as case 5, along the vertical axis.
                        g.fillRect(rect[0], rect[1] + (rect[3] - strokeWidth) / 2, rect[2], strokeWidth);
                        return;
                }
            } else {
                // A line with no width or no line colour draws nothing.
                return;
            }
        } else if (shapeType < 3) {
            // A fill is present. The shape is filled, and with a stroke it also gets a solid
            // border.
            if (fillPaint != -1) {
                // The whole shape is painted in the line colour first. The inset fill below then
                // covers everything except a border strokeWidth thick, so swapping the two steps
                // would hide the border.
                if (strokeWidth > 0 && linePaint != -1) {
                    g.setColor(linePaint);
                    switch (shapeType) {
                        case 1:
                            g.fillRoundRect(rect[0], rect[1], rect[2], rect[3], arcwidth, archeight);
                            break;
                        case 2:
                            g.fillArc(rect[0], rect[1], rect[2], rect[3], 0, 360);
                            break;
                        default:
                            g.fillRect(rect[0], rect[1], rect[2], rect[3]); //should be filled first
                    }
                }
                g.setColor(fillPaint);
                switch (shapeType) {
                    case 1: //RoundRectangle
                        // Inset on every side by the stroke width. Example: rect (0,0,50,30) with
                        // width 2 gives an inner shape at (2,2) of size 46x26. The arc sizes
                        // shrink by the width as well.
                        g.fillRoundRect(rect[0] + strokeWidth, rect[1] + strokeWidth, rect[2] - (strokeWidth * 2), rect[3] - (strokeWidth * 2), arcwidth - strokeWidth, archeight - strokeWidth);
                        return;
                    case 2: //Ellipse
                        g.fillArc(rect[0] + strokeWidth, rect[1] + strokeWidth, rect[2] - (strokeWidth * 2), rect[3] - (strokeWidth * 2), 0, 360);
                        return;
                    default: //Rectangle
                        //todo: should use fillRect even if linepaint == -1?
                        g.fillRect(rect[0] + strokeWidth, rect[1] + strokeWidth, rect[2] - (strokeWidth * 2), rect[3] - (strokeWidth * 2));
                        return;
                }
            } else if (strokeWidth > 0 && linePaint != -1) { //todo: optimize for 1 pixel stroke width
                g.setColor(linePaint);

                switch (shapeType) {
                    case 1: //RoundRectangle
                        // Round rectangles and ellipses get a one-pixel outline whatever the
                        // width.
                        g.drawRoundRect(rect[0], rect[1], rect[2], rect[3], arcwidth, archeight);
                        return;
                    case 2: //Ellipse
                        g.drawArc(rect[0], rect[1], rect[2], rect[3], 0, 360);
                        return;
                    default: //Rectangle
                        // Nested rectangles, each one pixel further in. Example: width 3 draws at
                        // insets 0, 1 and 2, with the sizes shrinking by 2 at each step.
                        for (int i = 0; i < strokeWidth; i++) {
                            g.drawRect(rect[0] + i, rect[1] + i, rect[2] - (i * 2), rect[3] - (i * 2));
                        }
                        return;
                }
            }
        } else { //triangle
            // The fill goes first so the outline below is painted over its edges.
            if (fillPaint != -1) {
                g.setColor(fillPaint);
                switch (shapeType) {
                    case 7: //Triangle (pointing down)
                        // rect[2] / 2 is integer division, so with an odd width the apex sits half
                        // a pixel left of the true centre. The other shapes use the same halving.
                        g.fillTriangle(rect[0], rect[1], rect[0] + rect[2], rect[1], rect[0] + (rect[2] / 2), rect[1] + rect[3]);
                        break;
                    case 8: //Triangle (pointing up)
                        g.fillTriangle(rect[0], rect[1] + rect[3], rect[0] + (rect[2] / 2), rect[1], rect[0] + rect[2], rect[1] + rect[3]);
                        break;
                    case 9: //Triangle (pointing right)
                        g.fillTriangle(rect[0], rect[1], rect[0] + rect[2], rect[1] + (rect[3] / 2), rect[0], rect[1] + rect[3]);
                        break;
                    case 10: //Triangle (pointing left)
                        g.fillTriangle(rect[0], rect[1] + (rect[3] / 2), rect[0] + rect[2], rect[1], rect[0] + rect[2], rect[1] + rect[3]);
                        break;
                    case 11: //Rhombus (4 sided)
                        // Right half, then left half, of the rhombus; the two share the vertical
                        // diagonal.
                        g.fillTriangle(rect[0] + (rect[2] / 2), rect[1], rect[0] + rect[2], rect[1] + (rect[3] / 2), rect[0] + (rect[2] / 2), rect[1] + rect[3]);
                        g.fillTriangle(rect[0], rect[1] + (rect[3] / 2), rect[0] + (rect[2] / 2), rect[1], rect[0] + (rect[2] / 2), rect[1] + rect[3]);
                        break;
                }
            }
            // The outline is drawn whether or not a fill was painted.
            if (strokeWidth > 0 && linePaint != -1) {
                g.setColor(linePaint);
                switch (shapeType) {
                    case 7: //Triangle (pointing down)
                        // A width of 1 skips the filled bands, and only the three lines below are
                        // drawn.
                        if (strokeWidth > 1) {
                            // Each side runs w/2 across and h down from a top corner to the apex,
                            // so atan(2h / w) is its angle from the horizontal.
                            pathGeometry.setValue(rect[3] * 2);
                            pathGeometry.divide(rect[2]);
                            pathGeometry.arcTangent();

                            // gapY, from the cosine, and gapX, from the sine, are each combined
                            // with strokeWidth through divideInto. As used below, gapY is how far
                            // above the apex the inner edge of the band meets, and gapX is how far
                            // each top corner's band reaches inward along the top.
                            strokeGeometry.copyFrom(pathGeometry);
                            strokeGeometry.cosine();
                            strokeGeometry.divideInto(strokeWidth);
                            int gapY = strokeGeometry.toInt();
                            strokeGeometry.copyFrom(pathGeometry);
                            strokeGeometry.sine();
                            strokeGeometry.divideInto(strokeWidth);
                            int gapX = strokeGeometry.toInt();
                            //top horizontal line
                            g.fillRect(rect[0] + gapX, rect[1], rect[2] - (gapX * 2), strokeWidth);
                            //left side
                            g.fillTriangle(rect[0], rect[1], rect[0] + (rect[2] / 2), rect[1] + rect[3], rect[0] + (rect[2] / 2), rect[1] + rect[3] - gapY);
                            // These two triangles make the left band, the quad (x,y), (x+gapX,y),
                            // (cx,y+h-gapY), (cx,y+h), where cx is x+w/2.
                            g.fillTriangle(rect[0], rect[1], rect[0] + gapX, rect[1], rect[0] + (rect[2] / 2), rect[1] + rect[3] - gapY);
                            

                            //right side
                            g.fillTriangle(rect[0] + rect[2], rect[1], rect[0] + (rect[2] / 2), rect[1] + rect[3], rect[0] + (rect[2] / 2), rect[1] + rect[3] - gapY);
                            // Right band, the mirror of the left one across cx.
                            g.fillTriangle(rect[0] + rect[2], rect[1], rect[0] + rect[2] - gapX, rect[1], rect[0] + (rect[2] / 2), rect[1] + rect[3] - gapY);                            
                            
                            //right and left outline
                            g.drawLine(rect[0] + rect[2], rect[1], rect[0] + (rect[2] / 2), rect[1] + rect[3]);
                            // These outer lines give the bands a sharp edge; the same two lines
                            // are also drawn below for every width.
                            g.drawLine(rect[0], rect[1], rect[0] + (rect[2] / 2), rect[1] + rect[3]);
                        }
                        //top outline
                        g.drawLine(rect[0], rect[1], rect[0] + rect[2], rect[1]);
                        //right to center outline
                        g.drawLine(rect[0] + rect[2], rect[1], rect[0] + (rect[2] / 2), rect[1] + rect[3]);
                        //left to center outline
                        g.drawLine(rect[0], rect[1], rect[0] + (rect[2] / 2), rect[1] + rect[3]);
                        return;
                    case 8: //Triangle (pointing up)
                        if (strokeWidth > 1) {
                            // The same angle as case 7, because this shape is case 7 flipped
                            // upside down.
                            pathGeometry.setValue(rect[3] * 2);
                            pathGeometry.divide(rect[2]);
                            pathGeometry.arcTangent();

                            strokeGeometry.copyFrom(pathGeometry);
                            strokeGeometry.cosine();
                            strokeGeometry.divideInto(strokeWidth);
                            int gapY = strokeGeometry.toInt();
                            strokeGeometry.copyFrom(pathGeometry);
                            strokeGeometry.sine();
                            strokeGeometry.divideInto(strokeWidth);
                            int gapX = strokeGeometry.toInt();
                            //bottom horizontal line
                            g.fillRect(rect[0] + gapX, rect[1] + rect[3] - strokeWidth + 1, rect[2] - (gapX * 2), strokeWidth);
                            //left side
                            g.fillTriangle(rect[0], rect[1] + rect[3], rect[0] + (rect[2] / 2), rect[1], rect[0] + (rect[2] / 2), rect[1] + gapY);
                            // The bottom bar filled just above starts at y+h-width+1, so its rows
                            // end on row y+h, where drawLine puts the bottom outline. Example:
                            // y=0, h=20 and width 3 cover rows 18 to 20.
                            g.fillTriangle(rect[0], rect[1] + rect[3], rect[0] + gapX, rect[1] + rect[3], rect[0] + (rect[2] / 2), rect[1] + gapY);                            
                            
                            //right side
                            g.fillTriangle(rect[0] + rect[2], rect[1] + rect[3], rect[0] + (rect[2] / 2), rect[1], rect[0] + (rect[2] / 2), rect[1] + gapY);
                            // Right band, mirroring the left one; both narrow to the apex at (cx,
                            // y+gapY).
                            g.fillTriangle(rect[0] + rect[2], rect[1] + rect[3], rect[0] + rect[2] - gapX, rect[1] + rect[3], rect[0] + (rect[2] / 2), rect[1] + gapY);                            
                        }
                        //bottom outline
                        g.drawLine(rect[0], rect[1] + rect[3], rect[0] + rect[2], rect[1] + rect[3]);
                        //right to center outline
                        g.drawLine(rect[0] + rect[2], rect[1] + rect[3], rect[0] + (rect[2] / 2), rect[1]);
                        //left to center outline
                        g.drawLine(rect[0], rect[1] + rect[3], rect[0] + (rect[2] / 2), rect[1]);
                        return;
                    case 9: //Triangle (pointing right)
                        if (strokeWidth > 1) {
                            // Each side runs w across and h/2 down, so atan(2w / h) is its angle
                            // from the vertical.
                            pathGeometry.setValue(rect[2] * 2);
                            pathGeometry.divide(rect[3]);
                            pathGeometry.arcTangent();

                            // The shape is rotated here, so the roles swap. gapY is applied along
                            // x as the inset from the tip, and gapX along y as the band's depth at
                            // the left corners.
                            strokeGeometry.copyFrom(pathGeometry);
                            strokeGeometry.cosine();
                            strokeGeometry.divideInto(strokeWidth);
                            int gapY = strokeGeometry.toInt();
                            strokeGeometry.copyFrom(pathGeometry);
                            strokeGeometry.sine();
                            strokeGeometry.divideInto(strokeWidth);
                            int gapX = strokeGeometry.toInt();
                            //left vertical line
                            g.fillRect(rect[0], rect[1] + gapX, strokeWidth, rect[3] - (gapX * 2));
                            //upper side
                            g.fillTriangle(rect[0], rect[1], rect[0] + rect[2], rect[1] + (rect[3] / 2), rect[0] + rect[2] - gapY, rect[1] + (rect[3] / 2));
                            // Upper band: the quad (x,y), (x,y+gapX), (x+w-gapY, cy), (x+w, cy),
                            // where cy is y+h/2.
                            g.fillTriangle(rect[0], rect[1],  rect[0], rect[1] + gapX, rect[0] + rect[2] - gapY, rect[1] + (rect[3] / 2));                            
                            
                            //lower side
                            g.fillTriangle(rect[0], rect[1] + rect[3], rect[0] + rect[2], rect[1] + (rect[3] / 2), rect[0] + rect[2] - gapY, rect[1] + (rect[3] / 2));
                            // Lower band, mirroring the upper one across cy.
                            g.fillTriangle(rect[0], rect[1] + rect[3], rect[0], rect[1] + rect[3] - gapX, rect[0] + rect[2] - gapY, rect[1] + (rect[3] / 2));                            
                            
                        }
                        //lower outline
                        g.drawLine(rect[0],
                                rect[1] + rect[3],
                                rect[0] + rect[2],
                                rect[1] + (rect[3] / 2));
                        //upper outline
                        g.drawLine(rect[0],
                                rect[1],
                                rect[0] + rect[2],
                                rect[1] + (rect[3] / 2));
                        //left vertical outline
                        g.drawLine(rect[0],
                                rect[1],
                                rect[0],
                                rect[1] + rect[3]);
                        return;
                    case 10: //Triangle (pointing left)
                        if (strokeWidth > 1) {
                            // The same angle as case 9, because this shape is case 9 mirrored left
                            // to right.
                            pathGeometry.setValue(rect[2] * 2);
                            pathGeometry.divide(rect[3]);
                            pathGeometry.arcTangent();

                            strokeGeometry.copyFrom(pathGeometry);
                            strokeGeometry.cosine();
                            strokeGeometry.divideInto(strokeWidth);
                            int gapY = strokeGeometry.toInt();
                            strokeGeometry.copyFrom(pathGeometry);
                            strokeGeometry.sine();
                            strokeGeometry.divideInto(strokeWidth);
                            int gapX = strokeGeometry.toInt();
                            //right vertical line
                            g.fillRect(rect[0] + rect[2] - strokeWidth + 1, rect[1] + gapX, strokeWidth, rect[3] - (gapX * 2));
                            //upper side
                            g.fillTriangle(rect[0] + rect[2], rect[1], rect[0], rect[1] + (rect[3] / 2), rect[0] + gapY, rect[1] + (rect[3] / 2));
                            // The right bar filled above starts at x+w-width+1, so its columns end
                            // on column x+w, where the right outline is drawn. These two triangles
                            // form the upper band toward the tip at x.
                            g.fillTriangle(rect[0] + rect[2], rect[1], rect[0] + rect[2], rect[1] + gapX, rect[0] + gapY, rect[1] + (rect[3] / 2));                            
                            
                            //lower side
                            g.fillTriangle(rect[0] + rect[2], rect[1] + rect[3], rect[0], rect[1] + (rect[3] / 2), rect[0] + gapY, rect[1] + (rect[3] / 2));
                            // Lower band, mirroring the upper one across y+h/2.
                            g.fillTriangle(rect[0] + rect[2], rect[1] + rect[3], rect[0] + rect[2], rect[1] + rect[3] - gapX, rect[0] + gapY, rect[1] + (rect[3] / 2));                            
                            
                        }
                        //right vertical outline
                        g.drawLine(rect[0] + rect[2],
                                rect[1],
                                rect[0] + rect[2],
                                rect[1] + rect[3]);
                        //lower outline
                        g.drawLine(rect[0] + rect[2],
                                rect[1] + rect[3],
                                rect[0],
                                rect[1] + (rect[3] / 2));
                        //upper outline
                        g.drawLine(rect[0] + rect[2],
                                rect[1],
                                rect[0],
                                rect[1] + (rect[3] / 2));
                        return;
                    case 11: //Rhombus (4 sided)
                        if (strokeWidth > 1) {
                            // Each side runs w/2 across and h/2 down, so atan(w / h) is its angle
                            // from the vertical.
                            pathGeometry.setValue(rect[2]);
                            pathGeometry.divide(rect[3]);
                            pathGeometry.arcTangent();

                            // gapY is the horizontal inset at the left and right vertices, and
                            // gapX the vertical inset at the top and bottom vertices.
                            strokeGeometry.copyFrom(pathGeometry);
                            strokeGeometry.cosine();
                            strokeGeometry.divideInto(strokeWidth);
                            int gapY = strokeGeometry.toInt();
                            strokeGeometry.copyFrom(pathGeometry);
                            strokeGeometry.sine();
                            strokeGeometry.divideInto(strokeWidth);
                            int gapX = strokeGeometry.toInt();
                            //top to right side
                            g.fillTriangle(rect[0] + (rect[2] / 2), rect[1], rect[0] + rect[2], rect[1] + (rect[3] / 2), rect[0] + rect[2] - gapY, rect[1] + (rect[3] / 2));
                            // Band along the top-to-right side: the quad (cx,y), (cx,y+gapX),
                            // (x+w-gapY,cy), (x+w,cy).
                            g.fillTriangle(rect[0] + (rect[2] / 2), rect[1], rect[0] + (rect[2] / 2), rect[1] + gapX, rect[0] + rect[2] - gapY, rect[1] + (rect[3] / 2));                            
                            
                            //bottom to right side
                            g.fillTriangle(rect[0] + (rect[2] / 2), rect[1] + rect[3], rect[0] + rect[2], rect[1] + (rect[3] / 2), rect[0] + rect[2] - gapY, rect[1] + (rect[3] / 2));
                            // Band along the bottom-to-right side, mirroring the one above across
                            // cy.
                            g.fillTriangle(rect[0] + (rect[2] / 2), rect[1] + rect[3], rect[0] + (rect[2] / 2), rect[1] + rect[3] - gapX, rect[0] + rect[2] - gapY, rect[1] + (rect[3] / 2));                            

                            //top to left side
                            g.fillTriangle(rect[0] + (rect[2] / 2), rect[1], rect[0], rect[1] + (rect[3] / 2), rect[0] + gapY, rect[1] + (rect[3] / 2));
                            // Band along the top-to-left side, mirroring the right side across cx.
                            g.fillTriangle(rect[0] + (rect[2] / 2), rect[1], rect[0] + (rect[2] / 2), rect[1] + gapX, rect[0] + gapY, rect[1] + (rect[3] / 2));                            
                        
                            //bottom to left side
                            g.fillTriangle(rect[0] + (rect[2] / 2), rect[1] + rect[3], rect[0], rect[1] + (rect[3] / 2), rect[0] + gapY, rect[1] + (rect[3] / 2));
                            // Band along the bottom-to-left side; the four bands meet at the
                            // vertices.
                            g.fillTriangle(rect[0] + (rect[2] / 2), rect[1] + rect[3], rect[0] + (rect[2] / 2), rect[1] + rect[3] - gapX, rect[0] + gapY, rect[1] + (rect[3] / 2));                            
                        
                        }
                        //top to right outline
                        g.drawLine(rect[0] + (rect[2] / 2),
                                rect[1],
                                rect[0] + rect[2],
                                rect[1] + (rect[3] / 2));

                        //right to bottom outline
                        g.drawLine(rect[0] + rect[2],
                                rect[1] + (rect[3] / 2),
                                rect[0] + (rect[2] / 2),
                                rect[1] + rect[3]);
                        //left to top outline
                        g.drawLine(rect[0],
                                rect[1] + (rect[3] / 2),
                                rect[0] + (rect[2] / 2),
                                rect[1]);

                        //left to bottom outline
                        g.drawLine(rect[0],
                                rect[1] + (rect[3] / 2),
                                rect[0] + (rect[2] / 2),
                                rect[1] + rect[3]);
                        return;
                }
            }
        }
    }
}
