/*
 * Registers itself in the controller's document table under its ID and lazily loads an XML
 * document. The document comes from a packaged record, a classpath resource, or a network fetch
 * queued on the dispatcher. applyOperation edits the nodes matched by a path, then tells
 * registered Focusable listeners. dataChanged drops the cached document, so the next getDocument
 * call reloads it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import org.kxml2.io.KXmlParser;

public final class XmlData extends XmlElement implements Focusable {

	private Vector listeners; XmlDocumentReader document;

	public XmlData(MainController controller, String id) {
		super(controller, "XmlData");
		setAttribute("ID", id);

		// Only the first instance creates the table, and it becomes the default document. A later
		// instance with the same ID replaces the earlier entry.
		if (controller.documents == null) {
			controller.documents = new Hashtable(1);
			controller.defaultDocument = this;
		}
		controller.documents.put(id, this);
		listeners = new Vector(2);
	}

	public final void onEvent(Object listener) {
		// The contains check keeps a listener from being added twice.
		if (!listeners.contains(listener))
			listeners.addElement(listener);
	}

	protected final void applyOperation(String rawPath, String rawValue, int operation) {
		// Variables are resolved first and indexes second, before the path is evaluated.
		String path = resolveIndexes(resolveVariables(rawPath, null), null);
		String value = resolveText(rawValue, null, null);
		XmlDocumentReader doc = getDocument(null);
		Vector result=null;
		int count;

		// Find the element to modify using XPath-like expression
		if ((result = PathEvaluator.getInstance().evaluate(doc, path)) != null) {
			if ((count = result.size()) > 0) {
				// Apply operation to all matching elements
				for (int modNode = 0; modNode < count; modNode++) {
					TextBuffer node = (TextBuffer) result.elementAt(modNode);
					String nodeContent = node.toText();
					// Modify node content based on operation type
					switch (operation) {
						// Case 0 passes the existing content plus the value: "ab" with "c" gives
						// "abc". Case 1 passes the value alone. Case 2 passes the content minus
						// its last character: "abc" gives "ab", and empty content is skipped.
						case 0:
							node.appendText(nodeContent + value);
							break;
						case 1:
							node.appendText(value);
							break;
						case 2: {
							int length;
							if ((length = nodeContent.length()) > 0) {
								node.appendText(nodeContent.substring(0, length - 1));
							}
							break;
						}
						default:
							break;
					}
				}
				// Notify any listeners of the change
				notifyListeners();
			}
		}
	}

	private void notifyListeners() {
		// Walking backwards keeps removeElementAt from shifting entries not yet visited. A
		// listener is dropped if it is null, returns false, or throws NullPointerException.
		for (int index = listeners.size() - 1; index >= 0; index--) {
			try {
				Focusable listener = (Focusable)listeners.elementAt(index);
				if (listener == null || !listener.dataChanged())
					listeners.removeElementAt(index);
			}
			catch (NullPointerException err) {
				err.printStackTrace();
				listeners.removeElementAt(index);
			}
			catch (Exception err) {
				err.printStackTrace();
			}
		}
		controller.canvas.repaint();
	}

	public final XmlDocumentReader getDocument(Focusable eventListener) {
		if (document == null) {
			InputStream in = null;
			String fileName = getAttribute("FileName").trim();
			System.out.println("getXmlDataDoc fileName = " + fileName);

			// a packaged resource, by its record number
			int number;
			byte[] content;
			// A numeric record is tried only when Scene.enabled is set and resolveInt does not
			// return -1.
			if (Scene.enabled && (number = resolveInt(fileName, this)) != -1) {
				content = controller.loadResource(number, false);
				if (content != null) {
					try {
						in = new ByteArrayInputStream(content);
					} catch (Exception e) {
					}
				}
			}

			if (in == null) {
				String uri = resolveText(fileName, this, null);
				if (uri.startsWith("resource:")) {
					String resourceURI = uri.substring("resource:".length());
					in = getClass().getResourceAsStream(resourceURI);
				} else {
					// For network schemes, in stays null, so nothing is parsed here and null is
					// returned until the fetched data arrives.
					if (uri.startsWith("Res/")) {
						uri = controller.resolveBaseUrl(uri);
					}
					System.out.println("XmlDataElem fileName = " + uri);
					if (uri.startsWith("http://") || uri.startsWith("https://") || uri.startsWith("btspp://")) {
						try {
							System.out.println(" OK XmlDataElem fileName = " + uri);
							if (controller.dispatcher == null) {
								controller.createDispatcher();
							}
							if (eventListener != null) {
								eventListener.refresh();
							}
							controller.dispatcher.enqueue(this, eventListener, uri);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			parseDocument(in);
		}
		return document;
	}

	protected final void parseDocument(InputStream inStream) {

		if (inStream != null) {
			InputStreamReader inReader = null;
			try {
				inReader = new InputStreamReader(inStream);
				KXmlParser parser = new KXmlParser();
				parser.setInput(inReader);

				// The document is assigned before parsing, so it stays non-null even if parse
				// throws.
				document = new XmlDocumentReader();
				document.parse(parser);

			} catch (Exception err) {
				err.printStackTrace();
			} finally {
				if (inReader != null) {
					try {
						inReader.close();
						System.gc();
					} catch(IOException ev) {
						ev.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Returning true keeps this object registered as a listener.
	 */
	public final boolean dataChanged() {
		document = null;
		return true;
	}
	public final void refresh() {}
}
