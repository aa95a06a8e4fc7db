/*
 * Extends SoundPlayer with an on-screen video surface. When the player is realized, the
 * VideoControl is placed at the layout's coordinates, converted to screen position, and its
 * visibility is set. activate shows the video, hide hides it and redraws the region it covered,
 * and reset hides it before the base reset.
 */
package unnamed;

import javax.microedition.media.control.VideoControl;

public final class VideoPlayer extends SoundPlayer {

    private VideoControl videoControl;

    public VideoPlayer(ScriptActor actor) {
        super(actor);
    }

    protected final void onRealized(boolean visible) {
    	int[] coords = app.getLayout().getCoords();
        videoControl = (VideoControl)player.getControl("VideoControl");
        videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, app.getDisplayTarget());
        // Only x and y are converted to screen units; the width and height are used as given.
        int width = coords[2], height = coords[3];
        Painter p = app.getScreen();
        videoControl.setDisplayLocation(p.toScreenX(coords[0]), p.toScreenY(coords[1]));
        videoControl.setDisplaySize(width, height);
        videoControl.setVisible(visible);
    }

    public final void activate() {
    	 // Any exception is ignored, including a null videoControl when activate is called before
    	 // onRealized.
    	 try {
    		super.activate();
            videoControl.setVisible(true);
    	}
    	 catch(Exception ex){}
    }

    public final void reset() {
        hide();
        super.reset();
    }

    public final void hide() {
    	try {
    		videoControl.setVisible(false);
            int[] coords = app.getLayout().getCoords();
            app.getScreen().drawRegion(this, coords[0], coords[1], coords[2], coords[3]);
            super.hide();
    	}
    	catch(Exception ex){}
    }
}
