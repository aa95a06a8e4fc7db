/*
 * Caches images by path in a static table shared by the whole program. loadImage creates and
 * stores an image on the first request and returns null if creation fails. loadImageAsync hands a
 * cached image to the listener at once; otherwise it queues the path and listener on a loader
 * thread, created on first use, and returns null. clear empties the table and stops that thread.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageCache {

  //image caching service
  protected static Hashtable images = new Hashtable(4);
  private static ImageLoaderThread pendingLoads;

  public static Image loadImage(String path) {
    Image img = null;
    try {
      img = (Image) ImageCache.images.get(path);
      if (img == null) {
        img = Image.createImage(path);
        ImageCache.images.put(path, img);
      }
    } catch (Exception e) {
    }

    return img;
  }

  protected static final Image loadImageAsync(String path,
                                              ImageListener listener) {
    Image img = (Image) ImageCache.images.get(path);

    if (img == null) {
      if (pendingLoads == null) {
        pendingLoads = new ImageLoaderThread();
      }
      pendingLoads.pendingUrls.addElement(path);
      pendingLoads.pendingCallbacks.addElement(listener);
      pendingLoads.startLoading();
    } else {
      listener.onImageLoaded(img);
    }

    return img;
  }

  public static void clear() {
    ImageCache.images.clear();
    if (pendingLoads != null) {
      pendingLoads.stop();
    }
  }
}
