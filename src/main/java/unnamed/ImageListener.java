package unnamed;

import javax.microedition.lcdui.Image;

// single-method callback invoked when an image finishes downloading
interface ImageListener {
    void onImageLoaded(Image img);
}
