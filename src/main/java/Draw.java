/*
 * Thin static facade over one javax.microedition.lcdui.Graphics held in a static field.
 * setGraphics must run before any drawing or clip call, because each of them dereferences that
 * field directly. The colour-taking variants set the colour and then draw, so that colour stays
 * set for later calls. saveClip and restoreClip share the four clip fields as a single slot, so a
 * second save overwrites the first. Image and string calls anchor at the top-left corner.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static wrappers over the one Graphics bound by SceneManager before the first scene draw.
 */
public final class Draw {
 public static int clipX, clipY, clipWidth, clipHeight;
 public static Graphics graphics;

 public static final void setGraphics(Graphics g) {
         graphics = g;
 }

 public static final void clipRect(int x, int y, int width, int height) {
  graphics.clipRect(x, y, width, height);
 }

 public static final void setClip(int x, int y, int width, int height) {
         graphics.setClip(x, y, width, height);
 }

 public static final void saveClip() {
         clipX = getClipX();
         clipY = getClipY();
         clipWidth = getClipWidth();
         clipHeight = getClipHeight();
 }

 public static final void restoreClip() {
  setClip(clipX, clipY, clipWidth, clipHeight);
 }

 public static final int getClipX() {
         return graphics.getClipX();
 }

 public static final int getClipY() {
         return graphics.getClipY();
 }

 public static final int getClipWidth() {
         return graphics.getClipWidth();
 }

 public static final int getClipHeight() {
         return graphics.getClipHeight();
 }

 public static final void setColor(int rgb) {
         graphics.setColor(rgb);
 }

 public static final void drawLine(int x1, int y1, int x2, int y2) {
  graphics.drawLine(x1, y1, x2, y2);
 }

 public static final void drawLineColor(int x1, int y1, int x2, int y2, int rgb) {
  setColor(rgb);
  drawLine(x1, y1, x2, y2);
 }

 public static final void drawRect(int x, int y, int width, int height) {
  // Graphics.drawRect outlines width+1 by height+1 pixels, so one is taken off each side. For
  // example, drawRect(0, 0, 10, 10) becomes graphics.drawRect(0, 0, 9, 9), which covers pixels 0
  // through 9, the same area as fillRect(0, 0, 10, 10).
  graphics.drawRect(x, y, width - 1, height - 1);
 }

 public static final void drawRectColor(int x, int y, int width, int height, int rgb) {
  setColor(rgb);
  drawRect(x, y, width, height);
 }

 public static final void fillRect(int x, int y, int width, int height) {
  graphics.fillRect(x, y, width, height);
 }

 public static final void fillRectColor(int x, int y, int width, int height, int rgb) {
  setColor(rgb);
  fillRect(x, y, width, height);
 }

 public static final void drawImage(Image img, int x, int y) {
         // A null image returns early instead of reaching Graphics.drawImage, which would throw on
         // null.
         if(img == null) {
                 return;
         }
         graphics.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
 }

 /**
  * Unlike Graphics.drawRegion, this takes the destination before the source rectangle. Any
  * exception, such as a source area outside the image, is printed and that region is not drawn.
  */
 public static final void drawRegion(Image img, int x_dest, int y_dest, int x_src, int y_src,
         int width, int height, int transform)
 {
         try{
    graphics.drawRegion(img, x_src, y_src, width, height, transform, x_dest, y_dest, Graphics.TOP | Graphics.LEFT);
       }catch (Exception e){
        System.out.println("drawRegion ->" + e.toString());
       }
 }

 public static final void drawString(String text, int x, int y) {
        graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
 }

 public static final int getImageWidth(Image img) {
  // A missing image prints an error and reports size 1, not 0.
  if (img != null) {
   return img.getWidth();
  }
  System.out.println("************* ERREURE *************** getImageWidth ()");
  return 1;
 }

 public static final int getImageHeight(Image img) {
  if (img != null) {
   return img.getHeight();
  }
  System.out.println("************* ERREURE *************** getImageHeight ()");
  return 1;
 }

}
