package unnamed;

import javax.microedition.lcdui.Image;

// ImageListener implementation that pushes a downloaded image onto
// an ItemView (either the default image or the focused image)
final class ImageLoadHandler implements ImageListener {
    // load the focused image rather than the default image
    private boolean focused;
    // target view
    private final ItemView owner;

    ImageLoadHandler(ItemView owner, boolean focused) {
        this.owner = owner;
        this.focused = focused;
    }

    // install the bitmap onto the view and forces a relayout
    public final void onImageLoaded(Image image) {
        // The pending flag is cleared before the relayout, so the layout sees the image as loaded.
        if (this.focused) {
            ItemView.setFocusedImage(owner, image);
            ItemView.clearFocusedPending(owner, false);
        } else {
            ItemView.setImage(owner, image);
            ItemView.clearImagePending(owner, false);
        }

        // rebuild layout metrics
        ItemView.relayout(owner);
        ItemView.realign(owner);
        // Set after relayout, so the region uses the width and cell height just computed.
        ItemView.getStyleOf(owner).setRegion(owner.x, owner.y,
                ItemView.getWidthOf(owner), ItemView.getStyleOf(owner).cellHeight);
    }
}
