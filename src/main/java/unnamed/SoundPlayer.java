/*
 * Plays media through a JSR 135 player chosen by the node's FileName attribute. A name starting
 * with resource: is opened from the JAR, a name containing :// is streamed on a new thread through
 * run(), and any other name is looked up as packaged data. Both the local and the streaming paths
 * realize the player, call the onRealized hook, then prefetch and start it. tick, show, hide and
 * pause then start or stop that shared player, while playerUpdate loops GIFs or tells the listener
 * when playback starts and ends.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Media item that plays audio or video through a JSR 135 player.
 */
public class SoundPlayer extends Scene implements Runnable, PlayerListener {

    /** JSR 135 Player. May be null. */
    protected Player       player;
    /** URL to stream from on a separate thread. */
    private String         url;
    /** MIME type derived from the file extension in activate(). */
    private String         mimeType;
    /** Notified when playback starts and when it reaches the end. */
    private NavigableExecutionElem  listener;

    public SoundPlayer(ScriptActor actor) {
        super(actor);
    }

    /** Sets the playback listener. */
    public final void setListener(NavigableExecutionElem l) {
        // The listener may be null; playerUpdate checks for null before each call.
        listener = l;
    }

    /** No-op: attribute changes are ignored. */
    protected final void applyAttribute(String s) {}

    // -------------------------------------------------------------------------
    // activate()
    // -------------------------------------------------------------------------

    public void activate() {
        super.activate();
        String fileName = node.getAttribute("FileName");
        try {
            // The lock covers releasing the old player and creating the new one; realize and start
            // run after it, outside the lock.
            synchronized(this) {
                // Resolve the file name value
                fileName = this.node.resolveText(fileName, this, null);

                // An earlier player is stopped and released before a new one replaces it; one
                // already CLOSED is left as it is.
                if (this.player != null  &&  this.player.getState() != Player.CLOSED) {
                    this.player.deallocate();
                    this.player.close();
                }
                // substring(9) strips the nine-character resource: prefix, so resource:/a.wav
                // opens /a.wav from the JAR.
                if (fileName.startsWith("resource:")) {
                    // Bundled resource
                    InputStream stream = this.getClass().getResourceAsStream(fileName.substring(9));
                    this.mimeType = getMimeType(fileName);
                    this.player = Manager.createPlayer(stream, this.mimeType);
                    this.player.addPlayerListener(this);
                } else if (fileName.indexOf("://") != -1) {
                    // URL — stream on a separate thread
                    this.url = fileName;
                    new Thread(this).start();
                    // Returning here skips the realize and start steps below; run() performs them
                    // on the new thread using the stored url.
                    return;
                } else {
                    // Packaged data — look up index
                    int idx = this.node.resolveInt(fileName, this);
                    // An index of -1 means the name matched no packaged entry, and no new player
                    // is created.
                    if (idx != -1) {
                        // The entry holds a UTF name, a four-byte int length, then that many media
                        // bytes; readFully throws if fewer bytes remain.
                        byte[] rawData = this.node.controller.loadResource(idx, true);
                        ByteArrayInputStream bais = new ByteArrayInputStream(rawData);
                        DataInputStream dis = new DataInputStream(bais);
                        // DataInputStream layout: UTF(filename) + writeInt(size) + bytes
                        String mediaPath = dis.readUTF();
                        int size = dis.readInt();
                        byte[] soundBytes = new byte[size];
                        dis.readFully(soundBytes);
                        dis.close();
                        bais.close();

                        try {
                            ByteArrayInputStream soundIs = new ByteArrayInputStream(soundBytes);
                            // Here the MIME type comes from the name stored inside the entry, not
                            // from fileName.
                            this.mimeType = getMimeType(mediaPath);
                            this.player = Manager.createPlayer(soundIs, this.mimeType);
                            this.player.addPlayerListener(this);
                            soundIs.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // JSR 135 needs realize before prefetch and start; onRealized(false) runs between
            // realize and prefetch to mark the non-streaming path.
            if (this.player != null) {
                this.player.realize();
                this.onRealized(false);
                this.player.prefetch();
                this.player.start();
            }
        } catch (Exception e) {
            // Errors from any path, including a name shorter than four characters in getMimeType,
            // are printed and playback is not started.
            e.printStackTrace();
            new StringBuffer().append("SoundPlayer 2 createPlayer() ").append(fileName).toString();
        }
    }

    // -------------------------------------------------------------------------
    // run() — streaming path for URLs (Runnable)
    // -------------------------------------------------------------------------

    public void run() {
        // Runs on the thread started by activate: it creates the player from url and repeats the
        // realize, hook, prefetch and start order, passing true to onRealized. Errors are only
        // printed.
        try {
            player = Manager.createPlayer(url);
            player.addPlayerListener(this);
            player.realize();
            onRealized(true);
            player.prefetch();
            player.start();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    // -------------------------------------------------------------------------
    // reset()
    // -------------------------------------------------------------------------

    public void reset() {
        // The player is closed and dropped before the base reset; an exception is printed and
        // skips the steps after it.
        try {
            if (player != null) player.close();
            player = null;
            super.reset();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    // -------------------------------------------------------------------------
    // tick()
    // -------------------------------------------------------------------------

    public final void tick(int deltaMs, long time) {
        if (player != null) {
            int state = player.getState();
            // Any state other than 400 leads to start(), so each tick restarts a player that has
            // stopped.
            if (state != 400) {
                try {
                    player.start();
                } catch (MediaException e) {
                    e.printStackTrace();
                }
            }
        }
        // The item's state becomes 2 on every tick, whether or not a player exists.
        setState(2);
    }

    // -------------------------------------------------------------------------
    // hide() / show() / pause()
    // -------------------------------------------------------------------------

    public void hide() {
        if (player != null) {
            try {
                player.stop();
            } catch (MediaException e) {
                e.printStackTrace();
            }
            // deallocate runs even when stop failed, releasing the player's resources before the
            // base hide.
            player.deallocate();
        }
        super.hide();
    }

    public final void show() {
        // Playback resumes only when the item's state is 4 and a player exists; the base show runs
        // in every case.
        if (state == 4  &&  player != null) {
            try {
                player.start();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
        super.show();
    }

    public final void pause() {
        // Only an item in state 2 stops its player and calls the base pause; in any other state
        // the call does nothing.
        if (state == 2) {
            if (player != null) {
                try {
                    player.stop();
                } catch (MediaException e) {
                    e.printStackTrace();
                }
            }
            super.pause();
        }
    }

    // -------------------------------------------------------------------------
    // detach()
    // -------------------------------------------------------------------------

    public final void detach() {
        if (player != null) {
            // Clearing the listener here means a later endOfMedia or started event reaches no
            // listener.
            player = null;
        }
        listener = null;
        super.detach();
    }

    // -------------------------------------------------------------------------
    // isBlocking()
    // -------------------------------------------------------------------------

    public final boolean isBlocking() {
        // If mimeType is image/gif, don't block (GIF animation loops);
        // nor when the host gave no player for a local file: no end of media comes
        if (mimeType != null  &&  mimeType.equals("image/gif")
                ||  player == null  &&  url == null) {
            // && binds tighter than ||, so the result is false for a GIF, or when both player and
            // url are null, as after a packaged name whose index was -1.
            return false;
        }
        return true;
    }

    // -------------------------------------------------------------------------
    // getMimeType()
    // -------------------------------------------------------------------------

    private static String getMimeType(final String filename) {
        // Extensions not matched below return this initial value.
        String mime = "";
        // Compares the last four characters in lower case, so clip.MP3 gives .mp3 and audio/mpeg;
        // .tone and .au are not four characters long, so they are checked with endsWith on the
        // whole name.
        String ext = filename.substring(filename.length() - 4).toLowerCase();
        if (ext.equals(".wav")) {
            mime = "audio/x-wav";
        } else if (ext.equals(".mp3")) {
            mime = "audio/mpeg";
        } else if (ext.equals(".mid")) {
            mime = "audio/midi";
        } else if (filename.toLowerCase().endsWith(".tone")) {
            mime = "audio/x-tone-seq";
        } else if (filename.toLowerCase().endsWith(".au")) {
            mime = "audio/basic";
        } else if (ext.equals(".3gp")) {
            mime = "video/3gpp";
        } else if (ext.equals(".mpg")  ||  ext.equals(".avi")) {
            mime = "video/mpeg";
        } else if (ext.equals(".txt")) {
            mime = "audio/x-txt";
        } else if (ext.equals(".gif")) {
            mime = "image/gif";
        }
        return mime;
    }

    // -------------------------------------------------------------------------
    // playerUpdate() — PlayerListener callback
    // -------------------------------------------------------------------------

    public void playerUpdate(Player player, String event, Object data) {
        // endOfMedia and started are the JSR 135 event strings for END_OF_MEDIA and STARTED.
        if (event.equals("endOfMedia")) {
            try {
                // For a GIF the player field is rewound to time 0 and started again, and the
                // return keeps the listener from advancing, so the animation loops.
                if (mimeType != null  &&  mimeType.equals("image/gif")) {
                    // Loop GIF — reset media time and replay
                    this.player.setMediaTime(0L);
                    this.player.start();
                    return;
                }
                // Other media hands control to the listener when it ends; a MediaException from
                // the GIF restart is ignored.
                if (listener != null) listener.advance();
            } catch (MediaException e) {
                // ignore
            }
        } else if (event.equals("started")) {
            // A start or restart lets the listener resume its own progress.
            if (listener != null) listener.resumeIfRunning();
        }
    }

    // -------------------------------------------------------------------------
    // onRealized() — hook called after realize(); true on the streaming path
    // -------------------------------------------------------------------------

    protected void onRealized(boolean streaming) {
        // No-op in base class
    }
}
