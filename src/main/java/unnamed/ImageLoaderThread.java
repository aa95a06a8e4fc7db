package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

// background thread that fetches images over HTTP and puts them in the
// ImageCache; works through a queue of pending (url, listener) requests
final class ImageLoaderThread implements Runnable {

	// pending request queue; index i of pendingUrls pairs
	// with index i of pendingCallbacks
	protected Vector pendingUrls = new Vector();
	/**
	 * Both vectors must always change together, or URLs get handed to the wrong listeners.
	 */
	protected Vector pendingCallbacks = new Vector();

	// true while the thread should keep processing
	private boolean running = false;

	public final void run() {
		try {
			while (running) {

				// process any pending URL requests
				while (pendingUrls.size() > 0) {

					String url = (String) pendingUrls.elementAt(0);
					ImageListener listener = (ImageListener) pendingCallbacks
							.elementAt(0);

					// FIFO, consume the head of the queue
					pendingUrls.removeElementAt(0);
					// Both heads are removed before the download, so stop() cannot drop a request
					// that is already in progress.
					pendingCallbacks.removeElementAt(0);

					Image image = null;
					HttpConnection connection = null;
					InputStream input = null;

					try {
						connection = (HttpConnection) Connector.open(url,
								Connector.READ, true);

						input = connection.openDataInputStream();

						ByteArrayOutputStream buffer = new ByteArrayOutputStream();
						byte[] chunk = new byte[1024];
						int bytesRead;

						// grow the output stream with chunks from the
						// InputStream
						while ((bytesRead = input.read(chunk)) > 0) {
							buffer.write(chunk, 0, bytesRead);
						}
						buffer.flush();

						byte[] data = buffer.toByteArray();
						buffer.close();

						// close the input stream
						input.close();

						// build the image from the downloaded buffer and cache
						// it
						image = Image.createImage(data, 0, data.length);
						// Cached by URL, so a later request for the same URL can take the image
						// from ImageCache.
						ImageCache.images.put(url, image);

					} catch (Exception e) {
						System.out.println("Load URL image " + url);
						e.printStackTrace();
					} finally {
						try {
							if (input != null) {
								input.close();
							}
							connection.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// deliver the (possibly null) result to the requester
					listener.onImageLoaded(image);
				}

				// wait for more work to arrive
				synchronized (this) {
					// Checked under the lock that startLoading uses for notifyAll, so the wait
					// only happens when there is no work.
					if (running && pendingUrls.size() == 0) {
						wait();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// wake the download thread, starting it if it is not running
	protected final void startLoading() {
		if (running) {
			// thread is already alive, signal it that new work is pending
			synchronized (this) {
				notifyAll();
			}

		} else {
			// start a new download thread
			running = true;
			// The same Runnable is reused; running is set first so the loop does not exit at once.
			Thread imageLoader = new Thread(this);
			imageLoader.start();
		}
	}

	// shut the loader thread down and drop any pending requests
	protected final void stop() {
		running = false;

		// wake the download thread so that it can finish
		synchronized (this) {
			notifyAll();
		}

		// Requests already taken off the queue are still delivered once their downloads end.
		pendingUrls.removeAllElements();
		pendingCallbacks.removeAllElements();
	}
}
