/*
 * Shows the image named by the node's "FileName" attribute in a layout area. applyAttribute loads
 * the image, reads the "fit" attribute into a mode, and calls scaleImage. scaleImage either
 * resizes the image to the layout size or sets scroll offsets that centre it. paintBackground
 * draws the image at its scroll offset with scroll bars when it overflows and a scroll bar exists;
 * otherwise it draws according to the mode. dataChanged drops the image and reloads it, and
 * onImageLoaded installs an image handed in from outside.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageWidget extends LayoutItem {
	/**
	 * The array position is the fitMode value: 0 centre, 1 repeat, 2 rescale, 3 top-left. A
	 * missing or unknown "fit" value keeps mode 0.
	 */
	private static final String[] fitModes = {
		"center",
		"repeating",
		"rescaling",
		"top-left"
	};

	private Image image;
	private int fitMode = 0;

	public ImageWidget(final ScriptActor actor) {
		super(actor);
	}

	protected final void paintBackground(final Graphics g,
			final int[] clip) {
		if (image != null) {
			final int imgW = image.getWidth(),
			imgH = image.getHeight();

			// A zero clip height is replaced by the layout height, so the fit calculations below
			// have an area to work with.
			if (clip[3] == 0) clip[3] = (app.getLayout().getCoords())[3];
			if (! painter.isVisible()) {
				final int[] dim = (app.getLayout().getCoords());
				bounds[0] = clip[0];
				bounds[1] = clip[1];
				bounds[2] = dim[2] - 1;
				bounds[3] = dim[3] - 1;
				clip(g, bounds);
			}

			if ((imgH > clip[3] || imgW > clip[2]) && scrollBar != null) {
				g.drawImage(image, clip[0] - scrollX, clip[1] - scrollY,
						Graphics.LEFT | Graphics.TOP);
				if (scrollBar.isVerticalEnabled()) {
					scrollBar.paintScrollBar(imgH + clip[1], clip,
							g, true);
				}
				if (scrollBar.isHorizontalEnabled()) {
					scrollBar.paintScrollBar(imgW + clip[0], clip,
							g, false);
				}
			} else switch (fitMode) {
			case 1:
				// Tiles start at the clip's top-left corner and repeat until the width and height
				// are covered, so the last tile in each row or column may reach past the clip.
				for (int x = 0; x < clip[2]; x += imgW) {
					for (int y = 0; y < clip[3]; y += imgH) {
						g.drawImage(image, clip[0] + x, clip[1] + y,
								Graphics.LEFT | Graphics.TOP);
					}
				}
				break;
			case 2:
			case 3:
				g.drawImage(image, clip[0], clip[1],
						Graphics.LEFT | Graphics.TOP);
				break;
			default:
				// Centres the image in the clip. With a clip width of 100 and an image width of
				// 40, the image is drawn 30 pixels in.
				g.drawImage(image, clip[0] + (clip[2] - imgW) / 2,
						clip[1] + (clip[3] - imgH) / 2,
						Graphics.LEFT | Graphics.TOP);
			}

			if (! painter.isVisible()) {
				bounds[0] = clip[0];
				bounds[1] = clip[1];
				bounds[2] = clip[2];
				bounds[3] = clip[3];
				final int[] pad = painter.getVisibleArea();
				bounds[0] = pad[0];
				bounds[1] = pad[1];
				bounds[2] = pad[2];
				bounds[3] = pad[3];
				painter.clip(g, bounds);
			}
		} else {
			if (pendingUpdate) {
				drawLabel(g, clip[0] + 2, clip[1] + 2, loadingText);
			}
		}
	}

	public final void detach() {
		// Also drops the cached copy under the same file name, so a later load does not reuse it.
		ImageCache.images.remove(node.getAttribute("FileName"));
		image = null;
		super.detach();
	}

	public final boolean dataChanged() {
		pendingUpdate = false;
		if (image != null) {
			image = null;
			applyAttribute(null);
			invalidateRegion();
		}
		return true;
	}

	public final void onImageLoaded(final Image img) {
		pendingUpdate = false;
		image = img;
		scaleImage();
		invalidateRegion();
	}

	private void scaleImage() {
		if (image == null) return;
		// Only the rescale and centre modes change anything here.
		if (fitMode != 2 && fitMode != 0) return;
		final int[] clip = (app.getLayout().getCoords());
		final int imgW = image.getWidth(),
		imgH = image.getHeight();

		switch (fitMode) {
		case 2:
			if (imgH > clip[3] || imgW > clip[2]) {
				if (scrollBar != null) return;
			}
			final Image horzImg = Image.createImage((clip[2]), imgH),
			vertImg = Image.createImage((clip[2]), (clip[3]));

			// nearest-neighbour scaling, first horizontally, then vertically
			int inc;
			Graphics g = horzImg.getGraphics();
			// Uses 16.16 fixed point. For imgW 50 and a width of 100, inc is 32768, or 0.5. diff
			// starts at half a step, so columns 0 and 1 show source column 0 and column 2 shows
			// source column 1. Each one-pixel clip shows source column diff>>16.
			inc = (imgW << 16) / clip[2];
			int diff = inc / 2;
			for (int x = 0; x < (clip[2]); ++x) {
				g.setClip(x, 0, 1, imgH);
				g.drawImage(image, x - (diff >> 16), 0,
						Graphics.LEFT | Graphics.TOP);
				diff += inc;
			}

			g = vertImg.getGraphics();
			inc = (imgH << 16) / (clip[3]);
			diff = inc / 2;
			for (int y = 0; y < (clip[3]); ++y) {
				g.setClip(0, y, (clip[2]), 1);
				g.drawImage(horzImg, 0, y - (diff >> 16),
						Graphics.LEFT | Graphics.TOP);
				diff += inc;
			}

			image = vertImg;
			break;
		case 0:
			// Half of the overflow on each axis. The values are negative when the image is smaller
			// than the area.
			scrollX = (imgW - clip[2]) / 2;
			scrollY = (imgH - clip[3]) / 2;
			break;
		}
	}

	protected final void applyAttribute(final String str) {
		if (str == null && image == null) {
			image = loadImage(node.getAttribute("FileName"));
			lineHeight = 10;
			final String fitVal = node.getAttribute("fit");
			fitMode = 0;
			for (int i = 0; i < fitModes.length; ++i) {
				if (fitModes[i].equals(fitVal)) fitMode = i;
			}
			scaleImage();
		}
		super.applyAttribute(str);
	}
}
