/*
 * Loads bitmap resources for a screen-size layout and scales images to fill the canvas. The
 * constructor switches to full-screen mode, reads the canvas size, picks one of three layout sizes
 * and loads the matching start image. loadFrames later builds the four full-screen frames by
 * passing each file from loadImageFile through scaleToScreen. Images and the layout size live in
 * static fields shared by every caller, and load failures give null rather than exceptions.
 * scalePercent walks a fixed table with a shared cursor, so each call uses the next entry.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Resources extends Canvas {

  private static String resourcePath = "/resource/";
  public static Image startImage;
  public static Image[] frames = new Image[4];
  /**
   * Set by the constructor to 128, 176 or 240; stays 0 if the canvas width is not positive.
   */
  public static int layoutSize;
  private static int screenWidth, screenHeight;
  private boolean framesLoaded = false;
  private static int[] percentTable = {
    72, 21, 94, 91, 39, 23, 87, 59, 76, 9, 27, 38, 95, 24, 12, 22, 63, 69, 74, 14,
    33, 77, 64, 22, 94, 1, 7, 58, 51, 85, 79, 3, 9, 21, 38, 33, 31, 13, 14, 78, 
    23, 96, 34, 92, 84, 14, 63, 9, 9, 90, 13, 26, 42, 70, 69, 73, 61, 85, 63, 93, 
    96, 99, 68, 45, 19, 96, 74, 67, 97, 27, 38, 61, 61, 86, 56, 57, 89, 46, 15, 
    39, 6, 57, 64, 75, 95, 53, 40, 22, 33, 54, 63, 69, 25, 77, 27, 84, 74, 65, 18,
    38, 18, 85, 81, 7, 95, 41, 78, 15, 57, 77, 71, 12, 87, 13, 48, 65, 71, 31, 88,
    5, 51, 23, 20, 81, 42, 68, 0, 1, 3
  };
  private static int[] rarkTable = {
    85, 61, 95, 100, 4, 4, 41, 57, 95, 44, 13, 33, 83, 44, 80, 76, 40, 14, 90, 13,
    97, 92, 49, 54, 95, 93, 64, 45, 60, 4, 90, 35, 11, 2, 17, 23, 52, 6, 35, 13,
    58, 14, 37, 16, 4, 35, 12, 9, 32, 82, 26, 8, 91, 44, 71, 87, 61, 10, 50, 95,
    56, 49, 71, 40, 91, 31, 26, 52, 81, 42, 52, 46, 6
  };
  /**
   * Shared cursor into percentTable, advanced by every scalePercent call.
   */
  public static int percentIndex = 0;
  public Resources() {
    // Force the canvas into full-screen mode
    setFullScreenMode(false);
    serviceRepaints();
    setFullScreenMode(true);
    serviceRepaints();
    startImage = null;
    System.gc();
    this.screenWidth = this.getWidth();
    this.screenHeight = this.getHeight();
    try {
      // Width 1–128 picks layout 128, 129–220 picks 176, and above 220 picks 240; for example
      // 176x208 loads /resource/ui_anim_start_176.png and sets layoutSize to 176.
      if ((this.screenWidth > 0) && (this.screenWidth < 129)) {
        // Shorter screens in a band get the next smaller start image, so 128x96 uses the 80
        // variant.
        if (this.screenHeight < 128) {
          startImage = loadImageFile("ui_anim_start", 80, true);
        } else {
          startImage = loadImageFile("ui_anim_start", 128, true);
        }
        this.layoutSize = 128;
      } else if ((this.screenWidth > 128) && (this.screenWidth < 221)) {
        if (this.screenHeight < 176) {
          startImage = loadImageFile("ui_anim_start", 128, true);
        } else {
          startImage = loadImageFile("ui_anim_start", 176, true);
        }
        this.layoutSize = 176;
      } else if (this.screenWidth > 220) {
        startImage = loadImageFile("ui_anim_start", 240, true);
        this.layoutSize = 240;
      }
    } catch (Exception e) {
    }
    System.gc();
  }
  
  public final void loadFrames() {
    try {
      // The guard builds the frames only once; a missing file leaves its slot null, because
      // loadImageFile returns null and scaleToScreen catches the error raised when stretching it.
      if (!this.framesLoaded) {
        frames[0] = this.scaleToScreen(loadImageFile("frame01", 0, false));
        frames[1] = this.scaleToScreen(loadImageFile("frame02", 0, false));
        frames[2] = this.scaleToScreen(loadImageFile("frame03", 0, false));
        frames[3] = this.scaleToScreen(loadImageFile("frame04", 0, false));
        this.framesLoaded = true;
      }
    } catch (Exception e) {
    }
  }

  public static Image loadImage(String filename) {
    return loadImageFile(filename, 0, true);
  }

  public static Image loadSizedImage(String filename, int width) {
    return loadImageFile(filename, width, true);
  }

  /**
   * Builds resourcePath + name + optional _width + extension; width 0 omits the suffix and usePng
   * false selects .jpg, so loadFrames reads /resource/frame01.jpg. Any creation error returns
   * null.
   */
  private static Image loadImageFile(String filename, int width, boolean usePng) {
    Image image = null;
    String extension = "", sizeExtra = "";
    if (usePng) {
      extension =  ".png";
    } else {
      extension =  ".jpg";
    }
    if (width != 0) {
      sizeExtra = "_" + Integer.toString(width);
    }
    try {
      image = Image.createImage(resourcePath + filename + sizeExtra + extension);
    } catch (Exception e) {
    }
    return image;
  }

  public final Image scaleToScreen(Image img) {
    // Full-screen mode is set before reading the size so the result covers the whole canvas.
    this.setFullScreenMode(true);
    this.serviceRepaints();
    Image scaledImage = null;
    int width = this.getWidth();
    int height = this.getHeight();
    // Errors, including a null source or a zero size, make the result null.
    try {
      scaledImage = this.stretchImage(img, width, height);
    } catch (Throwable t) { }
    return scaledImage;
  }

  // Nearest-neighbour stretch in 16.16 fixed point: columns first, then rows
  private static Image stretchImage(Image sourceImage, int width, int height) {
    int xFromSrc = 0, yFromSrc = 0;
    int w = sourceImage.getWidth();
    int h = sourceImage.getHeight();
    Image buffImg = null;
    Graphics g;
    Image im = Image.createImage(width, h);
    g = im.getGraphics();
    // The step is source pixels per destination column in 16.16 form, and starting at half a step
    // samples pixel centres; for w=100 and width=200, sx is 32768, so columns 0, 1 and 2 take
    // source columns 0, 0 and 1.
    int sx = (w << 16) / width;// step 
    int offsetX = sx / 2;
    try {
      for (int i = xFromSrc; i < width; i++) 
      {
        // Clipping to one column and drawing the source shifted left by the sampled index copies
        // exactly that source column into column i.
        g.setClip(i, yFromSrc, 1, h);
        g.drawImage(sourceImage, i - (offsetX >> 16), yFromSrc, Graphics.LEFT | Graphics.TOP);
        offsetX += sx;
      }
      // The intermediate image already has the target width, so this pass only stretches rows.
      buffImg = Image.createImage(width, height); 
      g = buffImg.getGraphics();
      int sy = (h << 16) / height;// step 
      int offsetY = sy / 2;
      for (int i = yFromSrc; i < height; i++) 
      {
        g.setClip(xFromSrc, i, width, 1);
        g.drawImage(im, xFromSrc, i - (offsetY >> 16), Graphics.LEFT | Graphics.TOP);
        offsetY += sy;
      } 
    } catch (Throwable t) { }
    System.gc();
    return buffImg;
  }

  public final void paint(Graphics g) {
    // Draws nothing; only the clip is reset.
    g.setClip(0,0, this.getWidth(), this.getHeight());
  }

  /**
   * Drops the start image reference and asks for a garbage collection.
   */
  public static void freeStartImage(int size) {
    try {
      if (startImage != null) {
        startImage = null;
      }
    } catch (Throwable t) {
    }
    System.gc();
  }

  // Scales the value by the next percentage taken from the table
  public static int scalePercent(int value) {
    int i = 1;
    try {
      // Integer division truncates, so an entry of 50 turns 7 into 3.
      i = value * percentTable[percentIndex] / 100;
    } catch (Throwable t) {
    }
    percentIndex++;
    // Wraps to the first entry after the last, so the sequence repeats every percentTable.length
    // calls.
    if (percentIndex > percentTable.length -1) {
      percentIndex = 0;
    }
    return i;
  }
}
