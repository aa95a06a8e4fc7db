package unnamed;

import java.io.IOException;
import java.util.Hashtable;

/**
 * 文档加载端口
 *
 */
public final class DocumentManager {
	
	// singleton
	private static DocumentManager	instance = new DocumentManager();

	// fields
	// 已经加载过的文档，包含自己指定的
	private final Hashtable			documents;

	/**
	 * 直接加载文档
	 */
	public final void loadDocuments(String[][] args, MainController app) {
		documents.clear();
		for (int i = 0; i < args.length; i++) {
			final BitmapFont doc = new BitmapFont();
			try {
				doc.loadFromPack(i + 1, app);
				documents.put(args[i][0], doc);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 从资源文件加载文档
	 */
	public final void loadDocumentsFromJar(String[][] args) {
		documents.clear();
		for (int i = 0; i < args.length; i++) {
			final BitmapFont doc = new BitmapFont();
			try {
				doc.loadFromResource("/" + args[i][0] + ".jmf");
				documents.put(args[i][0], doc);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static DocumentManager getInstance() {
		return instance;
	}

	/**
	 * 获取文档
	 */
	public final BitmapFont getDocument(String key) {
		Object value = documents.get(key);
		if (value == null && documents.size() > 0) {
			value = documents.elements().nextElement();
		}
		return (BitmapFont) value;
	}

	protected final void clearDocuments() {
		documents.clear();
	}

	public DocumentManager() {
		super();
		documents = new Hashtable(5);
	}
}
