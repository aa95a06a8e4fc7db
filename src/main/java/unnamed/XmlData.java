package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

public final class XmlData extends XmlElement implements Focusable {

	private Vector listeners; XmlDocumentReader document2;

	public XmlData(MainController v_doc, String v_id) {
		super(v_doc, "XmlData");
		setAttribute("ID", v_id);

		if (v_doc.documents == null) {
			v_doc.documents = new Hashtable(1);
			v_doc.defaultDocument = this;
		}
		v_doc.documents.put(v_id, this);
		listeners = new Vector(2);
	}

	public final void onEvent(Object v_listener) {
		if (!listeners.contains(v_listener))
			listeners.addElement(v_listener);
	}

	protected final void applyOperation(String v_path, String v_value, int v_operation) {
		String m_path = resolveIndexes(resolveVariables(v_path, null), (Focusable) null);
		String m_value = resolveText(v_value, null, null);
		XmlDocumentReader m_doc = getDocument(null);
		Vector m_result=null;
		int m_count;

		// Find the element to modify using XPath-like expression
		if ((m_result = PathEvaluator.getInstance().evaluate(m_doc, m_path)) != null) {
			if ((m_count = m_result.size()) > 0) {
				// Apply operation to all matching elements
				for (int m_modNode = 0; m_modNode < m_count; m_modNode++) {
					TextBuffer m_node = (TextBuffer) m_result.elementAt(m_modNode);
					String m_nodeContent = m_node.toText();
					// Modify node content based on operation type
					switch (v_operation) {
						case 0:
							m_node.appendText(m_nodeContent + m_value);
							break;
						case 1:
							m_node.appendText(m_value);
							break;
						case 2: {
							int m_length;
							if ((m_length = m_nodeContent.length()) > 0) {
								m_node.appendText(m_nodeContent.substring(0, m_length - 1));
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
		for (int m_index = listeners.size() - 1; m_index >= 0; m_index--) {
			try {
				Focusable m_listener = (Focusable)listeners.elementAt(m_index);
				if (m_listener == null || !m_listener.dataChanged())
					listeners.removeElementAt(m_index);
			}
			catch (NullPointerException v_err) {
				v_err.printStackTrace();
				listeners.removeElementAt(m_index);
			}
			catch (Exception v_err) {
				v_err.printStackTrace();
			}
		}
		document.canvas.repaint();
	}

	public final XmlDocumentReader getDocument(Focusable v_eventListener) {
		if (document2 == null) {
			InputStream v_in = null;
			String v_fileName = getAttribute("FileName").trim();
			System.out.println("getXmlDataDoc v_fileName = " + v_fileName);

			// Try to load from spliced resource if verbose mode
			int number;
			byte[] content;
			if (Scene.enabled && (number = resolveInt(v_fileName, this)) != -1) {
				// Load from spliced resource if verbose mode enabled
				int v_spliceNumber = number;
				content = document.loadResource(v_spliceNumber, false);
				if (content != null) {
					try {
						v_in = new ByteArrayInputStream(content);
					} catch (Exception v_e) {
					}
				}
			}

			if (v_in == null) {
				String v_uri = resolveText(v_fileName, this, null);
				if (v_uri.startsWith("resource:")) {
					String v_resourceURI = v_uri.substring("resource:".length());
					v_in = getClass().getResourceAsStream(v_resourceURI);
				} else {
					if (v_uri.startsWith("Res/")) {
						v_uri = document.resolveBaseUrl(v_uri);
					}
					System.out.println("XmlDataElem v_fileName = " + v_uri);
					if (v_uri.startsWith("http://") || v_uri.startsWith("https://") || v_uri.startsWith("btspp://")) {
						try {
							System.out.println(" OK XmlDataElem v_fileName = " + v_uri);
							if (document.dispatcher == null) {
								document.createDispatcher();
							}
							if (v_eventListener != null) {
								v_eventListener.refresh();
							}
							document.dispatcher.enqueue(this, v_eventListener, v_uri);
						} catch (Exception v_e) {
							v_e.printStackTrace();
						}
					}
				}
			}
			parseDocument(v_in);
		}
		return document2;
	}

	protected final void parseDocument(InputStream v_inStream) {

		if (v_inStream != null) {
			InputStreamReader v_inReader = null;
			try {
				v_inReader = new InputStreamReader(v_inStream);
				XmlReader v_digester = new XmlReader();
				v_digester.read(v_inReader);

				document2 = new XmlDocumentReader();
				document2.parse(v_digester);

			} catch (Exception v_err) {
				v_err.printStackTrace();
			} finally {
				if (v_inReader != null) {
					try {
						v_inReader.close();
						System.gc();
					} catch(IOException v_ev) {
						v_ev.printStackTrace();
					}
				}
			}
		}
	}

	public final boolean dataChanged() {
		document2 = null;
		return true;
	}
	public final void refresh() {}
}
