/*
 * Shows wrapped, scrollable text in a bordered panel on a full-screen MIDP canvas, along with
 * optional background, noise, top and bottom images, a progress bar, a start logo with a loading
 * bar, and a soft-key status bar. Each text setter wraps its string to the panel width through
 * wrapText and splitLines, then calls recalcScroll, which resets scrolling and recomputes the
 * content and thumb heights. A thread started by the constructor runs run every 60 ms; it moves
 * logoY and statusY according to Midlet.mode and calls repaint. paint reads those fields together
 * with static state in Midlet, Resources and SoftKeys. Keys either go to the OptionListener as
 * leftKey, rightKey or the raw code, or move scrollY through scrollByKey and clampScroll.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The canvas is its own Runnable, and the constructor starts a Thread on it. The size fields below
 * are static, so every instance shares and overwrites them.
 */
public final class MessageCanvas extends Canvas implements Runnable {

    /**
     * Sent to the listener in place of the raw code for the first key group in keyPressed.
     */
    public static int leftKey = 1;
    /**
     * Sent to the listener in place of the raw code for the second key group in keyPressed.
     */
    public static int rightKey = 2;
    private static int tickCount = 0;
    private static int tickOffset = 0;
    /**
     * Set to a quarter of the font height plus 1, for example 5 for a 16 px font. The thumb is
     * drawn 2 px narrower, so 3 px.
     */
    private static int scrollBarWidth;

    private int scrollOffset = 0;
    /**
     * The 15 is replaced in the constructor by topMargin / 2. The wrap width is the canvas width
     * minus this and leftMargin.
     */
    private int textMargin = 15;
    private int halfLineHeight;
    /**
     * Vertical text offset: 0 shows the top, and negative values scroll the content up. Setters
     * reset it through recalcScroll, and keys change it in steps of 30.
     */
    private int scrollY = 0;
    /**
     * Thumb height from recalcScroll, capped at viewHeight - 2. When it is not below bottomLimit -
     * 2, the thumb is not drawn.
     */
    private int scrollThumbHeight = 0;
    /**
     * Summed pixel height of all line groups plus gaps, computed by recalcScroll. clampScroll
     * compares it with bottomLimit.
     */
    private int contentHeight = 0;

    /**
     * Refreshed on every paint from getWidth, so the wrap width used by later setters follows the
     * current canvas size.
     */
    private static int canvasWidth;
    /**
     * Height of the area above the status bar.
     */
    private static int viewHeight;
    /**
     * Refreshed on every paint from getHeight.
     */
    private static int canvasHeight;
    /**
     * Font height plus 2 px; the status bar is this tall.
     */
    private static int statusBarHeight;
    /**
     * Horizontal gap between each soft-key label and its screen edge.
     */
    private static int statusPadding;

    private Font normalFont;
    private Font boldFont;

    private Image backgroundImage = null;
    private Image noiseImage = null;
    private Image bottomImage = null;
    private Image topImage = null;

    /**
     * Trimmed copy of the last string given to setTextLines, setSubLines or setDetailLines,
     * whichever ran last.
     */
    private String lastText;
    /**
     * Trimmed copy of the last header string.
     */
    private String lastTitle;

    /**
     * Wrapped header lines as Strings, drawn bold. The three vectors below hold normal-font lines,
     * drawn in this order after it.
     */
    private Vector headerLines;
    private Vector textLines;
    private Vector subLines;
    private Vector detailLines;

    /**
     * Colour used only for the header lines; the other groups are drawn in 0.
     */
    private int textColor = 0;

    /**
     * Receives key actions. While it is null, the two grouped key sets do nothing.
     */
    private OptionListener optionListener = null;

    /**
     * The animation loop in run continues while this is true.
     */
    private boolean running;

    private Thread animThread;

    /**
     * Top of the start image. It starts below the view at viewHeight + statusBarHeight / 4 and is
     * moved up by run in mode 20.
     */
    private int logoY;
    /**
     * Bottom edge of the status bar. It starts one bar height below the canvas, so the bar is
     * off-screen until run slides it up in mode 30.
     */
    private int statusY;
    /**
     * The side values are a sixth of the width and a quarter of the view height. The panel is
     * canvasWidth - sideInset wide and viewHeight - sideInsetY tall.
     */
    private int sideWidth;
    private int sideHeight;
    private int sideInset;
    private int sideInsetY;
    /**
     * Left and top margins are a quarter of the side values; they give the panel's top-left
     * corner.
     */
    private int leftMargin;
    private int topMargin;
    /**
     * Usable scroll height. Content up to this tall does not scroll, and it also bounds the scroll
     * thumb's track.
     */
    private int bottomLimit;
    /**
     * Percent of the scroll range covered, 0 to 100, recomputed each paint in modes 40 and 60.
     */
    private int scrollPercent;
    private int barScrollOffset;
    private int drawY;
    private int progressY;
    /**
     * Index into Resources.frames. paint moves it back and forth within 0 to 3 by frameStep.
     */
    private int frameIndex;
    private int frameStep;

    public MessageCanvas() {
        scrollPercent = 0;
        barScrollOffset = 0;
        frameIndex = 0;
        // The first step of 8 overshoots, so the first frame is 3, then 2, 1, 0, 1, 2, 3, 3, 2 and
        // so on.
        frameStep = 8;
        running = true;
        setFullScreenMode(false);
        serviceRepaints();
        // The sizes are read only after full-screen mode is set, so they cover the whole screen.
        setFullScreenMode(true);
        serviceRepaints();
        normalFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        statusBarHeight = normalFont.getHeight() + 2;
        viewHeight = canvasHeight - statusBarHeight;
        statusPadding = 4;
        logoY = viewHeight + (statusBarHeight >> 2);
        statusY = canvasHeight + statusBarHeight;
        // Example for a 240x320 canvas with a 16 px font: statusBarHeight 18, viewHeight 302,
        // sideWidth 40, sideHeight 75, sideInset 20, sideInsetY 37, leftMargin 10, topMargin 18,
        // bottomLimit 262, textMargin 9. The panel is then 220x265 at (10,18), and the wrap width
        // is 221.
        sideWidth = canvasWidth / 6;
        sideHeight = viewHeight / 4;
        sideInset = sideWidth >> 1;
        sideInsetY = sideHeight >> 1;
        leftMargin = sideWidth >> 2;
        topMargin = sideHeight >> 2;
        bottomLimit = viewHeight - sideInsetY - 3;
        textMargin = topMargin >> 1;
        scrollBarWidth = (normalFont.getHeight() >> 2) + 1;
        halfLineHeight = normalFont.getHeight() >> 1;
        lastTitle = null;
        headerLines = new Vector();
        lastText = null;
        textLines = new Vector();
        subLines = new Vector();
        detailLines = new Vector();
        // The thread starts after every field it reads has been set.
        animThread = new Thread(this);
        animThread.start();
    }

    public final void setOptionListener(OptionListener optionListener) {
        this.optionListener = optionListener;
    }

    /**
     * Every 60 ms, while holding this object's lock, it adjusts positions for the current
     * Midlet.mode and asks for a repaint.
     */
    public final void run() {
        // Animates the logo and the status bar sliding into place
        while (running) {
            synchronized (this) {
                switch (Midlet.mode) {
                    default:
                        break;

                    case 20:
                        // In mode 20 the logo rises by a sixteenth of the image height per tick
                        // and stops at that same height. A 160 px image moves 10 px per tick and
                        // stops at y 10.
                        if (logoY > Resources.startImage.getHeight() >> 4) {
                            logoY -= Resources.startImage.getHeight() >> 4;
                            break;
                        }
                        logoY = Resources.startImage.getHeight() >> 4;
                        break;

                    case 30:
                        // In mode 30 the logo is pinned, and the bar rises 2 px per tick. The
                        // second test stops it exactly at the bottom edge, which takes 9 ticks for
                        // an 18 px bar.
                        logoY = Resources.startImage.getHeight() >> 4;
                        if (statusY > canvasHeight)
                            statusY -= 2;
                        if (statusY < canvasHeight)
                            statusY = canvasHeight;
                        break;

                    case 40:
                        // Modes 40, 45 and 50 place the bar at once with no slide.
                        statusY = canvasHeight;
                        break;

                    case 45:
                        statusY = canvasHeight;
                        break;

                    case 50:
                        statusY = canvasHeight;
                        break;
                }
                // Each repaint also advances the noise frame in paint, so the frames step once per
                // tick.
                repaint();
                try {
                    Thread.sleep(60L);
                } catch (Exception _ex) {
                }
            }
        }
    }

    /**
     * Returns the view to the top and sums the layout heights: a half line, 8 px, the bold header
     * lines, a half normal line, every normal line, and a half bold line.
     */
    private void recalcScroll() {
        scrollY = 0;
        int y = halfLineHeight;
        y += 8;
        y += headerLines.size() * boldFont.getHeight();
        y += normalFont.getHeight() >> 1;
        y += textLines.size() * normalFont.getHeight();
        y += subLines.size() * normalFont.getHeight();
        y += detailLines.size() * normalFont.getHeight();
        y += boldFont.getHeight() >> 1;
        contentHeight = y;
        try {
            // The thumb height is the view height scaled by view/content, done in integer percent.
            // With viewHeight 302 and 500 px of content this is 30000 / 166 = 180. Short content
            // gives more than the view and is capped.
            scrollThumbHeight = (viewHeight - 2) * 100 / ((y * 100) / (viewHeight - 2));
            if (scrollThumbHeight > viewHeight - 2)
                scrollThumbHeight = viewHeight - 2;
        } catch (Exception _ex) {
            // A division by zero, such as a viewHeight of 2, lands here and gives half the view
            // height.
            scrollThumbHeight = viewHeight >> 1;
        }
        repaint();
    }

    /**
     * A null argument empties the group. Otherwise the trimmed text is wrapped with the normal
     * font and split into lines. In both cases scrolling restarts at the top.
     */
    public final void setTextLines(String text) {
        if (text == null) {
            textLines = new Vector();
        } else {
            lastText = text.trim();
            textLines = splitLines(wrapText(lastText, canvasWidth - textMargin - leftMargin, normalFont));
        }
        recalcScroll();
    }

    public final void setSubLines(String text) {
        if (text == null) {
            subLines = new Vector();
        } else {
            lastText = text.trim();
            subLines = splitLines(wrapText(lastText, canvasWidth - textMargin - leftMargin, normalFont));
        }
        recalcScroll();
    }

    public final void setDetailLines(String text) {
        if (text == null) {
            detailLines = new Vector();
        } else {
            lastText = text.trim();
            detailLines = splitLines(wrapText(lastText, canvasWidth - textMargin - leftMargin, normalFont));
        }
        recalcScroll();
    }

    /**
     * Measured with the bold font, because header lines are drawn bold.
     */
    public final void setHeaderLines(String text) {
        if (text == null) {
            headerLines = new Vector();
        } else {
            lastTitle = text.trim();
            headerLines = splitLines(wrapText(lastTitle, canvasWidth - textMargin - leftMargin, boldFont));
        }
        recalcScroll();
    }

    public final void setBackgroundImage(Image backgroundImage) {
        this.backgroundImage = backgroundImage;
        // recalcScroll also returns the text to the top and repaints.
        recalcScroll();
    }

    public final void releaseBackground() {
        backgroundImage = null;
        // Only a hint to the VM to reclaim the dropped image.
        System.gc();
    }

    public final void setNoiseImage(Image noiseImage) {
        this.noiseImage = noiseImage;
        recalcScroll();
    }

    public final void setTopImage(Image topImage) {
        // Takes effect on the next repaint, which the animation thread requests every 60 ms.
        this.topImage = topImage;
    }

    public final void setBottomImage(Image bottomImage) {
        this.bottomImage = bottomImage;
    }

    public final void paint(Graphics g) {
        // Only these four sizes are refreshed here. The margins and limits keep their constructor
        // values.
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        statusBarHeight = normalFont.getHeight() + 2;
        viewHeight = canvasHeight - statusBarHeight;
        try {
            // Everything in this method runs inside one catch of Throwable, so an exception ends
            // the current frame silently.
            if (Midlet.mode > 10) {
                g.setClip(0, 0, canvasWidth, canvasHeight);
                drawY = halfLineHeight + scrollY;
                if (Midlet.bShowImages) {
                    // Shift binds looser than minus, so the y is (canvasHeight - image height) /
                    // 2, which centres the image on screen.
                    if (backgroundImage != null)
                        if (Midlet.mode != 50 && Midlet.mode != 60)
                            g.drawImage(backgroundImage, canvasWidth >> 1, canvasHeight - backgroundImage.getHeight() >> 1, Graphics.HCENTER | Graphics.TOP);
                    // Noise, the top image with its progress bar, and the bottom image appear only
                    // when both bShowImages and bShowNoise are set.
                    if (Midlet.bShowNoise) {
                        if (noiseImage != null) {
                            try {
                                // The frame index bounces within 0 to 3: it reverses to -1 after
                                // passing 3, and to +1 on reaching 0.
                                frameIndex += frameStep;
                                if (frameIndex > 3) {
                                    frameStep = -1;
                                    frameIndex = 3;
                                }
                                if (frameIndex <= 0) {
                                    frameIndex = 0;
                                    frameStep = 1;
                                }
                            } catch (Throwable t) {
                            }
                            try {
                                // The overlay frame needs progressPercent above 2 and
                                // progressPercent / 12 above scalePercent / 10. If scalePercent
                                // gives 30, progressPercent must reach 48.
                                if (Midlet.progressPercent > 2 && Midlet.progressPercent / 12 > Resources.scalePercent(Resources.percentIndex) / 10)
                                    if (Resources.frames[frameIndex] != null)
                                        g.drawImage(Resources.frames[frameIndex], canvasWidth >> 1, 0, Graphics.HCENTER | Graphics.TOP);
                            } catch (Throwable t) {
                            }
                            // The pass count falls as progressPercent grows: 5 at 0, 3 at 40, and
                            // none from 100 on.
                            for (int i = 0; i < 5 - Midlet.progressPercent / 20; i++)
                                if (noiseImage != null) {
                                    // The four anchors put four copies corner to corner
                                    // around one point.
                                    g.drawImage(noiseImage, (canvasWidth >> 1) + (50 - (Resources.scalePercent(Resources.percentIndex) << 1)), (canvasHeight >> 1) + (25 - (Resources.scalePercent(Resources.percentIndex) << 1)), Graphics.TOP | Graphics.LEFT);
                                    // All four copies share one point: 50 - 2 * scale px right of
                                    // centre and 25 - 2 * scale px below it. If scalePercent gives
                                    // 10, that is 30 px right and 5 px down.
                                    g.drawImage(noiseImage, (canvasWidth >> 1) + (50 - (Resources.scalePercent(Resources.percentIndex) << 1)), (canvasHeight >> 1) + (25 - (Resources.scalePercent(Resources.percentIndex) << 1)), Graphics.TOP | Graphics.RIGHT);
                                    g.drawImage(noiseImage, (canvasWidth >> 1) + (50 - (Resources.scalePercent(Resources.percentIndex) << 1)), (canvasHeight >> 1) + (25 - (Resources.scalePercent(Resources.percentIndex) << 1)), Graphics.BOTTOM | Graphics.LEFT);
                                    g.drawImage(noiseImage, (canvasWidth >> 1) + (50 - (Resources.scalePercent(Resources.percentIndex) << 1)), (canvasHeight >> 1) + (25 - (Resources.scalePercent(Resources.percentIndex) << 1)), Graphics.BOTTOM | Graphics.RIGHT);
                                }

                        }
                        if (topImage != null) {
                            g.drawImage(topImage, canvasWidth >> 1, 0, Graphics.HCENTER | Graphics.TOP);
                            // The bar sits just past the middle of the top image. A 64 px image
                            // puts it at 32 + 4 = 36.
                            progressY = (topImage.getHeight() >> 1) + (topImage.getHeight() >> 4);
                            g.setColor(14012881);
                            // The track starts half a font height inside the panel and is a font
                            // height narrower than the panel. Its height is a quarter plus an
                            // eighth of the font height plus 1, so 7 px for a 16 px font, and its
                            // width is 220 - 16 = 204.
                            g.fillRect(leftMargin + (normalFont.getHeight() >> 1), progressY, (canvasWidth - sideInset) - ((normalFont.getHeight() >> 1) << 1), (normalFont.getHeight() >> 2) + (normalFont.getHeight() >> 3) + 1);
                            g.setColor(16746894);
                            // The fill is progressPercent percent of the outline width.
                            // The outline is drawn after it so it frames the fill.
                            g.fillRect(leftMargin + (normalFont.getHeight() >> 1), progressY, (((canvasWidth - sideInset) - ((normalFont.getHeight() >> 1) << 1)) * Midlet.progressPercent) / 100, (normalFont.getHeight() >> 2) + (normalFont.getHeight() >> 3) + 1);
                            g.setColor(0);
                            g.drawRect(leftMargin + (normalFont.getHeight() >> 1), progressY, (canvasWidth - sideInset) - ((normalFont.getHeight() >> 1) << 1), (normalFont.getHeight() >> 2) + (normalFont.getHeight() >> 3) + 1);
                        }
                        // The image ends where the status bar begins.
                        if (bottomImage != null)
                            g.drawImage(bottomImage, canvasWidth >> 1, canvasHeight - statusBarHeight, Graphics.BOTTOM | Graphics.HCENTER);
                    }
                }
                // barScrollOffset becomes the thumb travel for the percent scrolled.
                if (Midlet.mode == 40 || Midlet.mode == 60) {
                    scrollPercent = 0;
                    barScrollOffset = 0;
                    if (scrollY < 0) {
                        try {
                            // Example: content 500 and bottomLimit 262 give a range of 238, and
                            // 100000 / 238 = 420. At scrollY -119, this is 420 * 119 / 1000 = 49
                            // percent. With a 180 px thumb, the thumb offset is 82 * 49 / 100 =
                            // 40.
                            scrollPercent = ((100000 / (contentHeight - bottomLimit)) * Math.abs(scrollY)) / 1000;
                            barScrollOffset = (((bottomLimit - scrollThumbHeight) * 10000) / 100 * scrollPercent) / 10000;
                        } catch (Exception _ex) {
                            // When content equals bottomLimit, the division by zero lands here and
                            // the thumb stays at the top.
                            scrollPercent = 0;
                            barScrollOffset = 0;
                        }
                        if (scrollPercent > 98)
                            barScrollOffset = (bottomLimit - scrollThumbHeight) - 2;
                        // Once the thumb nears the end of its track, the view snaps to the last
                        // scroll position so that thumb and text agree.
                        if (barScrollOffset + scrollThumbHeight >= bottomLimit - 3) {
                            scrollY = -(contentHeight - bottomLimit);
                            barScrollOffset = (bottomLimit - scrollThumbHeight) - 2;
                        }
                    }
                    g.setColor(15912447);
                    // The panel fill is clipped to the panel, then the clip is widened again for
                    // the thumb and border.
                    g.setClip(leftMargin, topMargin, (canvasWidth - sideInset), (viewHeight - sideInsetY));
                    g.fillRect(leftMargin, topMargin, (canvasWidth - sideInset), (viewHeight - sideInsetY));
                    g.setClip(0, 0, canvasWidth, canvasHeight);
                    // The thumb is drawn only when the content overflows. Short content gets a
                    // capped thumb of viewHeight - 2, which fails this test.
                    if (scrollThumbHeight + 2 < bottomLimit) {
                        g.setColor(13259874);
                        // With the example sizes, the thumb's x is 240 - 5 + 1 - 10 - 2 = 224,
                        // inside the panel's right edge at 230.
                        g.fillRect(((canvasWidth - scrollBarWidth) + 1) - (sideInset >> 1) - 2, topMargin + barScrollOffset + 1 + 1, scrollBarWidth - 2, scrollThumbHeight);
                    }
                    g.setColor(0);
                    // The border is 1 px smaller than the fill, so its right and bottom edges fall
                    // on the panel's last pixels.
                    g.drawRect(leftMargin, topMargin, (canvasWidth - sideInset) - 1, (viewHeight - sideInsetY) - 1);
                }
                // Text is clipped just inside the panel border. This clip also applies in modes
                // where no panel is drawn.
                g.setClip(leftMargin + 1, topMargin + 2, (canvasWidth - sideInset) - 1, (viewHeight - sideInsetY) - 4);
                // The first line starts below the panel's top margin, shifted by scrollY. With the
                // example sizes, it starts at 8 + 9 + 0 + 5 = 22.
                drawY = halfLineHeight + (topMargin >> 1) + scrollY + 5;
                if (headerLines.size() > 0) {
                    g.setFont(boldFont);
                    g.setColor(textColor);
                    Enumeration headerElements = headerLines.elements();
                    while (headerElements.hasMoreElements()) {
                        String headerLine = (String) headerElements.nextElement();
                        // Lines fully off-screen are skipped but still advance drawY, so the lines
                        // after them keep their positions.
                        if (drawY + boldFont.getHeight() > 0 && drawY < getHeight())
                            g.drawString(headerLine, getWidth() >> 1, drawY, Graphics.HCENTER | Graphics.TOP);
                        drawY += boldFont.getHeight();
                    }
                }
                // A half-line gap separates the header from the body lines.
                drawY += normalFont.getHeight() >> 1;
                if (textLines.size() > 0) {
                    g.setFont(normalFont);
                    g.setColor(0);
                    Enumeration textElements = textLines.elements();
                    while (textElements.hasMoreElements()) {
                        String textLine = (String) textElements.nextElement();
                        if (drawY + normalFont.getHeight() > 0 && drawY < canvasHeight)
                            g.drawString(textLine, getWidth() >> 1, drawY, Graphics.HCENTER | Graphics.TOP);
                        // Body lines step one pixel less than the font height, so 15 px apart with
                        // a 16 px font.
                        drawY += normalFont.getHeight() - 1;
                    }
                }
                // Follows the text lines without any gap, using the same step and off-screen skip.
                if (subLines.size() > 0) {
                    g.setFont(normalFont);
                    g.setColor(0);
                    Enumeration subElements = subLines.elements();
                    while (subElements.hasMoreElements()) {
                        String subLine = (String) subElements.nextElement();
                        if (drawY + normalFont.getHeight() > 0 && drawY < canvasHeight)
                            g.drawString(subLine, getWidth() >> 1, drawY, Graphics.HCENTER | Graphics.TOP);
                        drawY += normalFont.getHeight() - 1;
                    }
                }
                // Follows the sub lines without any gap, using the same step and off-screen skip.
                if (detailLines.size() > 0) {
                    g.setFont(normalFont);
                    g.setColor(0);
                    Enumeration detailElements = detailLines.elements();
                    while (detailElements.hasMoreElements()) {
                        String detailLine = (String) detailElements.nextElement();
                        if (drawY + normalFont.getHeight() > 0 && drawY < canvasHeight)
                            g.drawString(detailLine, getWidth() >> 1, drawY, Graphics.HCENTER | Graphics.TOP);
                        drawY += normalFont.getHeight() - 1;
                    }
                }
                // The status bar needs both labels to be set and a mode above 20.
                if (SoftKeys.leftLabel != null && SoftKeys.rightLabel != null && Midlet.mode > 20) {
                    g.setClip(0, 0, canvasWidth, canvasHeight);
                    g.setColor(15912447);
                    // The bar spans statusBarHeight px above statusY. While statusY is below the
                    // canvas, only part of it shows, which produces the slide-in.
                    g.fillRect(0, statusY - statusBarHeight, canvasWidth, statusBarHeight);
                    g.setColor(0);
                    g.drawLine(0, statusY - statusBarHeight, canvasWidth, statusY - statusBarHeight);
                    g.setFont(boldFont);
                    // Labels of length 0 or 1 are not drawn. A left label with this ending also
                    // shows progressPercent.
                    if (SoftKeys.leftLabel.length() > 1)
                        if (SoftKeys.leftLabel.endsWith("\u041F\u043E\u0438\u0441\u043A"))
                            g.drawString((new StringBuffer()).append(SoftKeys.leftLabel).append(" ").append(Midlet.progressPercent).append("%").toString(), statusPadding, statusY - statusBarHeight, Graphics.TOP | Graphics.LEFT);
                        else
                            g.drawString(SoftKeys.leftLabel, statusPadding, statusY - statusBarHeight, Graphics.TOP | Graphics.LEFT);
                    // This label ends statusPadding pixels from the right edge.
                    if (SoftKeys.rightLabel.length() > 1)
                        g.drawString(SoftKeys.rightLabel, canvasWidth - statusPadding, statusY - statusBarHeight, Graphics.TOP | Graphics.RIGHT);
                }
            }
            // The logo is drawn after all other layers, so it covers them.
            if (Midlet.mode == 20 || Midlet.mode == 30) {
                g.setClip(0, 0, canvasWidth, canvasHeight);
                if (Resources.startImage != null)
                    g.drawImage(Resources.startImage, canvasWidth >> 1, logoY, Graphics.HCENTER | Graphics.TOP);
            }
            if (Midlet.mode == 30 && Midlet.bShowLoading) {
                g.setFont(boldFont);
                // The loading bar sits in the lower quarter of the logo, and its fill scales with
                // loadingPercent.
                drawY = (logoY + Resources.startImage.getHeight()) - (Resources.startImage.getHeight() >> 2) + (Resources.startImage.getHeight() >> 8);
                g.setColor(14012881);
                // The bar is inset by three left margins plus half a bold line. Its width is the
                // panel width minus five left margins and one bold height: 220 - 50 - 16 = 154 in
                // the example.
                g.fillRect((leftMargin * 3) + (boldFont.getHeight() >> 1), drawY, ((canvasWidth - sideInset) - (leftMargin * 5)) - ((boldFont.getHeight() >> 1) << 1), boldFont.getHeight());
                g.setColor(11566530);
                // At a loadingPercent of 50, the fill is 154 * 50 / 100 = 77 px.
                g.fillRect((leftMargin * 3) + (boldFont.getHeight() >> 1), drawY, (((canvasWidth - sideInset) - (leftMargin * 5)) - ((boldFont.getHeight() >> 1) << 1)) * Midlet.loadingPercent / 100, boldFont.getHeight());
                g.setClip(0, 0, canvasWidth, canvasHeight);
                g.setColor(0);
                g.drawRect((leftMargin * 3) + (boldFont.getHeight() >> 1), drawY, ((canvasWidth - sideInset) - (leftMargin * 5)) - ((boldFont.getHeight() >> 1) << 1), boldFont.getHeight());
                // The fixed label, followed by loadingPercent and a percent sign, is centred on
                // top of the bar.
                g.drawString((new StringBuffer()).append("\u0417\u0430\u0433\u0440\u0443\u0437\u043A\u0430 ").append(Midlet.loadingPercent).append("%").toString(), getWidth() >> 1, drawY, Graphics.HCENTER | Graphics.TOP);
                drawY += normalFont.getHeight() - 1;
                drawY += (normalFont.getHeight() - 1) >> 1;
            }
        } catch (Throwable throwable) {
        }
    }

    /**
     * The first group of codes sends leftKey and the second sends rightKey, and neither scrolls.
     * Without a listener these keys do nothing. Any other key goes to the listener as its raw code
     * and may then scroll.
     */
    protected final void keyPressed(int keyCode) {
        // When a listener is set, these keys return right after notifying it and never scroll.
        if (keyCode == -5 || keyCode == -21 || keyCode == -6 || keyCode == 21 || keyCode == KEY_STAR) {
            if (optionListener != null) {
                optionListener.optionCanvasAction(this, leftKey);
                return;
            }
        } else if (keyCode == -7 || keyCode == -22 || keyCode == 22 || keyCode == KEY_POUND) {
            if (optionListener != null) {
                optionListener.optionCanvasAction(this, rightKey);
                return;
            }
        } else {
            if (optionListener != null) {
                optionListener.optionCanvasAction(this, keyCode);
            }
            // The listener runs first. If it calls a text setter, scrollY is reset to 0 before
            // this scroll applies.
            scrollByKey(keyCode);
        }
    }

    /**
     * Held keys only scroll, 30 px per repeat, and the listener is not told about them.
     */
    protected final void keyRepeated(int keyCode) {
        scrollByKey(keyCode);
    }

    /**
     * Full-screen mode is reapplied each time the canvas becomes visible.
     */
    protected final void showNotify() {
        setFullScreenMode(true);
        serviceRepaints();
        repaint();
    }

    /**
     * Breaks the text into words at spaces and at newlines, which become "\n" tokens, then fills
     * lines greedily up to maxWidth using the given font. The result is one string with '\n'
     * between lines. Empty text gives "".
     */
    private static String wrapText(String text, int maxWidth, Font font) {
        int len = text.trim().length();
        Vector words = new Vector();
        // Each pass takes one word from the front. The loop ends at the last space, and the rest
        // becomes one final word, which may still contain newlines; splitLines breaks it later.
        for (int i = 0; i < len; i++) {
            int spaceIndex = text.indexOf(" ");
            int nlIndex = text.indexOf("\n");
            if (spaceIndex < 0) {
                words.addElement(text.substring(0));
                break;
            }
            // A newline before the next space ends the word there and adds a line break. For
            // "ab\ncd ef" the words so far are "ab" and "\n", and "cd ef" remains.
            if (nlIndex < spaceIndex && nlIndex >= 0) {
                words.addElement(text.substring(0, nlIndex));
                words.addElement("\n");
                text = text.substring(nlIndex + 1, text.length());
            } else {
                words.addElement(text.substring(0, spaceIndex));
                text = text.substring(spaceIndex + 1, text.length());
            }
        }
        Enumeration wordEnum = words.elements();
        StringBuffer wrapped = new StringBuffer("");
        StringBuffer currentLine = new StringBuffer("");
        while (wordEnum.hasMoreElements()) {
            String word = (String) wordEnum.nextElement();
            if (word.equals("\n")) {
                wrapped.append(currentLine.toString().trim());
                wrapped.append('\n');
                currentLine.delete(0, currentLine.length());
            } else if (font.stringWidth((new StringBuffer()).append(currentLine.toString()).append(' ').append(word).toString()) > maxWidth) {
                // The word would overflow, so the current line is closed and the word begins a new
                // one. A word wider than maxWidth on its own is kept whole.
                wrapped.append(currentLine.toString().trim());
                wrapped.append('\n');
                currentLine.delete(0, currentLine.length());
                currentLine.append(word);
                currentLine.append(' ');
            } else {
                // The word fits, so it is added with a trailing space that trim removes when the
                // line is closed.
                currentLine.append(word);
                currentLine.append(' ');
            }
        }

        // The last line is added without a trailing newline.
        wrapped.append(currentLine.toString().trim());
        return wrapped.toString();
    }

    /**
     * Splits at each '\n' into a Vector of lines. "ab\ncd" gives "ab" and "cd". Text that is empty
     * or only whitespace gives an empty Vector, and the number of passes is capped by the trimmed
     * length.
     */
    private static Vector splitLines(String text) {
        Vector result = new Vector();
        int len = text.trim().length();
        for (int i = 0; i < len; i++) {
            int nlIndex = text.indexOf("\n");
            if (nlIndex < 0) {
                result.addElement(text);
                break;
            }
            result.addElement(text.substring(0, nlIndex));
            text = text.substring(nlIndex + 1, text.length());
        }

        return result;
    }

    private void scrollByKey(int keyCode) {
        // DOWN moves the content up by 30 px, and UP moves it back. Other keys change nothing.
        if (getGameAction(keyCode) == DOWN) {
            scrollY -= 30;
            clampScroll();
            repaint();
        } else if (getGameAction(keyCode) == UP) {
            scrollY += 30;
            clampScroll();
            repaint();
        }
    }

    /**
     * Keeps scrollY between -(contentHeight - bottomLimit) and 0. Example: 500 px of content over
     * a panel with bottomLimit 263 allows -237 to 0. Content that fits pins scrollY at 0.
     */
    private void clampScroll() {
        // Content no taller than the panel never scrolls.
        if (contentHeight <= bottomLimit) {
            scrollY = 0;
            return;
        }
        if (scrollY > 0)
            scrollY = 0;
        if (Math.abs(scrollY) > Math.abs(contentHeight - bottomLimit))
            scrollY = -(contentHeight - bottomLimit);
    }

}
