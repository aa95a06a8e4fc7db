/*
 * Keeps a shared cache of BitmapFont objects keyed by name, filled either from a downloaded
 * package or from jar resources. Each load empties the cache first. Looking up an unknown name
 * falls back to some loaded font.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

/**
 * 位图字体管理
 *
 */
public final class DocumentManager {
	
	// singleton
	private static DocumentManager	instance = new DocumentManager();

	// fields
	// 已经加载过的字体
	private final Hashtable			fonts;

	/**
	 * 从下载包加载字体
	 */
	public final void loadFontsFromPackage(String[][] args, MainController app) {
		fonts.clear();
		for (int i = 0; i < args.length; i++) {
			final BitmapFont font = new BitmapFont();
			try {
				// Font i is read from package entry i + 1 and stored under args[i][0]; a font that
				// fails is logged and left out.
				font.loadFromPack(i + 1, app);
				fonts.put(args[i][0], font);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 从资源文件加载字体
	 */
	public final void loadFontsFromJar(String[][] args) {
		fonts.clear();
		for (int i = 0; i < args.length; i++) {
			final BitmapFont font = new BitmapFont();
			try {
				// The key also names the resource; e.g. "small" loads "/small.jmf".
				font.loadFromResource("/" + args[i][0] + ".jmf");
				fonts.put(args[i][0], font);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static DocumentManager getInstance() {
		return instance;
	}

	/**
	 * 获取字体
	 */
	public final BitmapFont getFont(String key) {
		Object value = fonts.get(key);
		// Hashtable order is unspecified, so which font stands in is not fixed; null is returned
		// only when the cache is empty.
		if (value == null && fonts.size() > 0) {
			value = fonts.elements().nextElement();
		}
		return (BitmapFont) value;
	}

	protected final void clearFonts() {
		fonts.clear();
	}

	public DocumentManager() {
		super();
		fonts = new Hashtable(5);
	}
}
