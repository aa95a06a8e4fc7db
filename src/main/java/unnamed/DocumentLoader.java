package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class DocumentLoader implements Runnable {

	// fields
	private boolean running;
	private Vector requests;
	private Vector callbacks;
	private Vector urls;
	private final MainController app;

	/**
	 * 开始运行异步加载 通过添加 XmlData request 到请求队列中
	 */
	protected DocumentLoader(MainController app) {
		this.app = app;
		// Set before the thread starts so that run enters its loop.
		running = true;
		requests = new Vector();
		callbacks = new Vector();
		urls = new Vector();
		final Thread thread = new Thread(this);
		thread.start();
	}

	public final void run() {
		Focusable callback = null;
		String url = null;
		while (running) {
			Object request = null;
			synchronized (MainController.getLock()) {
				// Rechecked under the lock because stop may have run while this thread was
				// loading.
				if (!running) {
					break;
				}
				if (requests.size() > 0) {
					request = requests.elementAt(0);
					requests.removeElementAt(0);
					callback = (Focusable) callbacks.elementAt(0);
					callbacks.removeElementAt(0);
					url = (String) urls.elementAt(0);
					urls.removeElementAt(0);
				} else {
					try {
						MainController.getLock().wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// request is null after a wake-up with nothing queued, such as the notify from stop;
			// the loop then tests running again.
			if (request != null) {
				final XmlData xml = (XmlData) request;
				try {

					System.out.println("Begin run "+url);
					// Documents that already hold a parsed tree skip loading but still fire the
					// callback.
					if (xml.document == null) {
						InputStream inputStream = null;
						HttpConnection connection = null;
						try {
							if (url.startsWith("btspp://")) {
								System.out.println("ExeDocManager.HttpConnectorRunable v_fileName = "+url);
								inputStream = MainController.openBluetoothStreamFor(this.app, url);
							} else {
								connection = (HttpConnection) Connector
								.open(url, Connector.READ,true);
								if (connection.getResponseCode() == HttpConnection.HTTP_OK) {
									inputStream = connection
									.openDataInputStream();
								}
							}
							xml.parseDocument(inputStream);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (inputStream != null) {
								try {
									inputStream.close();
								} catch (IOException e) {
								}
							}
							if (connection != null) {
								try {
									connection.close();
								} catch (IOException e) {
								}
							}
						}
					}
					// Loading and the callback run outside the lock, so other threads can enqueue
					// meanwhile.
					if (callback != null) {
						callback.dataChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 停止运行异步加载，清楚请求队列
	 */
	protected final void stop() {
		synchronized (MainController.getLock()) {
			// Cleared under the same lock that enqueue takes, so no request is added after stop
			// and enqueue never touches the nulled vectors.
			running = false;
			MainController.getLock().notify();
			requests.removeAllElements();
			callbacks.removeAllElements();
			urls.removeAllElements();
			requests = null;
			callbacks = null;
			urls = null;
		}
	}

	/**
	 * 把请求加载到队列中
	 */
	protected final void enqueue(XmlData doc, Focusable callback, String url) {
		synchronized (MainController.getLock()) {
			if (running) {
				requests.addElement(doc);
				callbacks.addElement(callback);
				urls.addElement(url);
				MainController.getLock().notify();
			}
		}
	}
}
