/*
 * Downloads a labelled package over HTTP, stores its header and sections as records in RMS, and
 * later replays those records into a MainController. loadFromUrl fetches the whole body and hands
 * it to readRecordStores. That method deletes the old stores, then writes one record per section
 * into the main store. Resource references inside sections are downloaded through resolveValue and
 * storeResource, which put them into numbered resource stores and put the record number in place
 * of each reference. play reopens the stores, reads the header record, then turns each later
 * record into a string table whose tag chooses the controller loader. Resource records are
 * numbered globally across stores in opening order, and findRecordId and readRecord map such
 * numbers back to a store and a local id.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class ResourceCache {
	
	/** 数据包标识结束标志 **/
	private String endPageTag = "_EFP";
	/** 整包数据读取结束标志 **/
	private String endDataTag = "_EOD";
	/** 读文件缓存大小 **/
	private int bufferSize = 10 * 1024;

	/** 字体标识 **/
	private String fontTag = "_FNT"+"_I";
	/** 变量标识 **/
	private String variableTag = "_V"+"_I";
	/** 控件标识 **/
	private String controlTag = "_C"+"_I";
	/** 区域标识 **/
	private String areaTag = "_S"+"_I";
	/** 场景标识 **/
	private String sceneTag = "_T"+"_I";
	/** 数据基地址 **/
	private String baseUrl;
	/** RMS数据库Handle **/
	private Vector recordStores = new Vector(3);
	/** 当前数据库指针 **/
	private RecordStore currentStore;
	/** 当前数据位移(多数据库联合搜索后的结果) **/
	private int recordOffset;
	/** 当前数据库序 **/
	private int storeIndex;
	/** 当前数据库名 **/
	private String storeName;
	/** 数据下载的总字节数 **/
	private int totalBytes;
	/** 数据下载进度描述变量 **/
	private int bytesRead;
	/** 数据连接句柄 **/
	private StreamConnection connection;
	/** 整型标识 **/
	private int currentTag;
	/** 记录ID缓冲哈希表 **/
	private Hashtable idCache = new Hashtable(5);
	/**
	 * Progress goes to host.loadingGauge; labels and percentage values are updated throughout
	 * downloading, parsing and playing.
	 */
	private MainController host;
	/**
	 * Scratch buffer shared by fetchBytes and resolveUrl; each clears it before appending, and
	 * toString hands out an independent string.
	 */
	private StringBuffer urlBuffer;

	/**
	 * 构造函数
	 * 
	 * @param host
	 *            UI管理器
	 */
	public ResourceCache(MainController host) {
		this.host = host;
		urlBuffer = new StringBuffer();
	}

	
	/**
	 * Closes and clears the shared connection field; a failure to close is only printed.
	 */
	final protected void closeConnection(){
		try {
			if(connection!=null){
				connection.close();
				connection=null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 数据来源下载
	 * 
	 * @param fileUrl
	 *            下载地址
	 */
	protected final int loadFromUrl(String fileUrl) {
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		int status = -1;
		// 如果URL前没有协议前缀则加上Http前缀
		if (!fileUrl.startsWith("http://") && !fileUrl.startsWith("https://")) {
			fileUrl = "http://" + fileUrl;
		}

		// Result codes: -1 download failed, 0 parsed fully, -2 parse failure or unknown format
		// byte, -3 record store full.
		host.loadingGauge.setLabel("[Connecting...]");
		try {
			// 解析Url的基地址
			this.baseUrl = fileUrl.substring(0, fileUrl.lastIndexOf('/') + 1);
			// 下载整个文件
			byte[] data = downloadBytes(fileUrl);
			// downloadBytes returns null on any failure, which leaves status at -1.
			if (data != null) {
				bais = new ByteArrayInputStream(data);
				dis = new DataInputStream(bais);
				// 开始进行解析
				status = readRecordStores(dis);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();

				}
			}
			if (bais != null) {
				try {
					bais.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		return status;
	}

	
	
	/**
	 * 解析下载的数据包并写入记录库
	 * 
	 * @param is
	 *            数据流
	 * @return 结果码
	 */
	private int readRecordStores(DataInputStream is) {
		// Also stays -2 when the first byte is not the 'G' format marker.
		int resultCode = -2;
		// Store names derive from this fixed package name: main store "_RS", first resource store
		// "_RES_RS", further ones "_RES_RS_1", "_RES_RS_2" and so on; clearStores and play use the
		// same names.
		String packageName = "Hyperlink_jmm_doc";
		RecordStore mainStore = null;
		this.bytesRead = 0;
		host.loadingGauge.setLabel("[preparing...]");
		// 准备记录库, 删除原有的记录库
		clearStores();
		try {
			byte packageFmt = is.readByte();
			if ((packageFmt) == (byte) 'G') {
				// 删除原有的记录库 & 读取包全局相关信息 & 创建记录库
				String packageMainRS = packageName + "_RS";
				String packageResRS = packageName + "_RES_RS";
				// Record 1 of the main store is always the header; play relies on that order.
				mainStore = RecordStore.openRecordStore(packageMainRS, true);
				// currentStore receives downloaded resources through storeResource, starting at
				// global offset 0 in store index 0.
				currentStore = RecordStore.openRecordStore(packageResRS, true);
				recordOffset = 0;
				storeIndex = 0;
				storeName = packageResRS;

				// One scratch buffer serves the header and then every section payload.
				byte[] headData = new byte[bufferSize];
				is.readFully(headData, 0, 6);
				// The byte is sign-extended before the shift, so only first bytes 0x40 to 0x7F
				// give 1; for example 0x80 gives -2 & 0xFF = 254.
				int hdrFlag = headData[0] >> 6 & 0xFF;

				// The flagged header has 4 more bytes and a UTF base-address string; the string
				// goes through resolveValue and the 10-byte header plus the new string is stored,
				// matching what play reads back.
				if (hdrFlag == 1) {
					is.readFully(headData, 6, 4);
					String baseUrl = is.readUTF();
					baseUrl = resolveValue(baseUrl);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(baos);
					dos.write(headData, 0, 10);
					dos.writeUTF(baseUrl);
					dos.flush();
					byte[] replaceRecord = baos.toByteArray();
					dos.close();
					mainStore.addRecord(replaceRecord, 0, replaceRecord.length);
				} else {
					// Unflagged headers keep only the 6 fixed bytes, and play then supplies
					// 0xFFFFFF and "".
					mainStore.addRecord(headData, 0, 6);
				}
				this.totalBytes = is.readInt();

				host.loadingGauge.setLabel("[loading...]");
				// Each section is a UTF label, an int length and that many payload bytes, repeated
				// until the endDataTag label.
				String label = is.readUTF();
				host.loadingGauge.setValue(1);
				// 以下循环读取每一条数据并进行处理保存
				while (!label.equals(this.endDataTag)) {
					host.loadingGauge.setLabel("[loading...] "+ label);
					int length = is.readInt();
					// With an array-backed stream, available() is the exact number of remaining
					// bytes, so truncated or negative lengths are rejected.
					if (length < 0 || length > is.available()) {
						throw new IOException("Invalid record length: " + length);
					}
					// The grown size is kept in the field, so later buffers start at the largest
					// length seen.
					if (length > bufferSize) {
						bufferSize = length;
						headData = new byte[bufferSize];
					}
					is.readFully(headData, 0, length);

					// "_C" sections get their resource references put through resolveValue; a null
					// result from readAndRewriteRecord makes replaceRecord.length throw and ends
					// the parse with -2.
					if (label.equals("_C")) {
						ByteArrayInputStream bais2 = new ByteArrayInputStream(
								headData);
						DataInputStream dis2 = new DataInputStream(bais2);
						byte[] replaceRecord = readAndRewriteRecord(dis2);
						dis2.close();
						bais2.close();
						mainStore.addRecord(replaceRecord, 0,
								replaceRecord.length);
					} else if (label.equals("_V")) {
						// 判断字符的长度的一般需要的长度
						int valueLen = this.variableTag.length() << 1;
						/**
						 * 判断记录长度和存储以标志为在开始处最为记录的长度
						 */
						if ((valueLen < length)
								&& (new String(headData, 0, valueLen)
										.indexOf(this.variableTag) != -1)) {
							// valueLen is 8 (four characters doubled); a variable section is
							// stored only if it is longer than 8 bytes and "_V_I" occurs in its
							// first 8 bytes, otherwise it is dropped.
							mainStore.addRecord(headData, 0, length);
						}
					} else if (label.equals("_FNT")) {
						// Fonts named in the section are downloaded into the resource store first;
						// the section itself is stored unchanged.
						parseBitmapFont(headData);
						mainStore.addRecord(headData, 0, length);
					} else {
						mainStore.addRecord(headData, 0, length);
					}
					label = is.readUTF();
					// Only payload bytes count toward progress; for example 2500 of 10000 total
					// bytes gives 25.
					this.bytesRead += length;
					host.loadingGauge.setValue((this.bytesRead * 100)
							/ this.totalBytes);
				}

				// Success is reached only when the endDataTag label is read.
				resultCode = 0;
				host.loadingGauge.setValue(100);
			}
		} catch (RecordStoreFullException ex) {
			// This catch must precede the general one because the full-store exception is a
			// RecordStoreException.
			resultCode = -3;
			ex.printStackTrace();
		} catch (Exception ex) {
			resultCode = -2;
			ex.printStackTrace();
		} finally {
			try {
				mainStore.closeRecordStore();

				// Clearing currentStore makes storeResource return 0 once parsing has finished.
				currentStore.closeRecordStore();
				currentStore = null;
				is.close();
				if (connection != null) {
					connection.close();
					connection = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 资源缓存清空
		idCache.clear();
		return resultCode;
	}

	/**
	 * 释放资源
	 */
	final void release() {
		// idCache and recordStores are null afterwards, so this must be the last call on the
		// instance.
		clearStores();
		idCache = null;
		recordStores = null;
	}

	/**
	 * 关闭并删除所有记录库
	 */
	private void clearStores() {
		RecordStore store;
		// 清除ID临时缓冲区
		idCache.clear();
		for (int i = 0, size = recordStores.size(); i < size; ++i) {
			store = (RecordStore) recordStores.elementAt(i);
			try {
				store.closeRecordStore();

			} catch (RecordStoreException ex) {
				ex.printStackTrace();
			}
		}
		// Stores opened by openStores are closed above before any deletion is attempted.
		recordStores.removeAllElements();
		String packageName = "Hyperlink_jmm_doc";
		try {
			// All deletions share one try, so the first one that throws, normally the first
			// missing numbered store, ends the sequence.
			RecordStore.deleteRecordStore(packageName + "_RS");
			RecordStore.deleteRecordStore(packageName + "_RES_RS");
			// 依次删除附加的资源记录库, 直到不存在为止
			for (int i = 1;; ++i)
				RecordStore.deleteRecordStore(packageName + "_RES_RS" + "_" + i);
		} catch (RecordStoreException ex) {
		}
	}

	/**
	 * 解析字体数据并缓存其中引用的字体资源
	 * 
	 * @param bmpData
	 * @throws java.io.IOException
	 */
	private void parseBitmapFont(byte[] bmpData) throws IOException {
		// The section is a run of UTF strings up to endPageTag; after each fontTag the next string
		// is a font name, for example "small" becoming "Res/small.jmf", and that file is
		// downloaded and cached in idCache.
		ByteArrayInputStream bais = new ByteArrayInputStream(bmpData);
		DataInputStream dis = new DataInputStream(bais);
		String label = dis.readUTF();
		while (!label.equals(this.endPageTag)) {
			if (label.equals(this.fontTag)) {
				label = new StringBuffer().append("Res/").append(dis.readUTF()).append(".jmf").toString();
				storeResource(label);
			}
			System.out.println("parserBitmapFont  = " + label);
			label = dis.readUTF();
		}
		System.out.println("parserBitmapFont  = " + label);
		dis.close();
		bais.close();
	}

	/**
	 * 将记录中的资源引用替换为记录号
	 * 
	 * @param dis
	 * @return 替换后的记录, 失败时为null
	 */
	private byte[] readAndRewriteRecord(DataInputStream dis) {
		// Copies each UTF string to a new buffer, including the end tag, so readers still find the
		// terminator.
		try {
			byte[] replaceRecord = null;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			String label = dis.readUTF();
			// Local progress counter starting from the section total; it counts characters, not
			// bytes, and never updates the field.
			int byteRead = bytesRead;
			while (!label.equals(this.endPageTag)) {
				host.loadingGauge.setLabel("[loading...] "+ label);

				int colonIndex = label.indexOf(":Res/");
				if (colonIndex != -1) {
					int resIndex = 0;
					int colonEnd = 0;
					int colonStart = 0;
					String resId = null;
					host.loadingGauge.setLabel("[loading...] "+ label);

					// Each reference runs from just after the ':' to the next ';' or to the end of
					// the string.
					while ((resIndex = label.indexOf(":Res/", colonEnd)) != -1) {
						colonEnd = label.indexOf(";", resIndex);
						if (colonEnd != -1) {
							colonStart = colonEnd;
						} else {
							colonStart = label.length();
						}
						// For "img:Res/a.png;x", resId is "Res/a.png"; if storeResource returns 12
						// the string becomes "img:12;x", and an empty result gives "img:;x".
						resId = label.substring(resIndex + 1, colonStart);
						resId = resolveValue(resId);
						// Scanning resumes right after the inserted text, so a record number is
						// never scanned again as a reference.
						label = new StringBuffer().append(label.substring(0, resIndex + 1)).append(resId)
								.append(label.substring(colonStart)).toString();
						// 从替换后的内容之后继续查找
						colonEnd = resIndex + 1 + resId.length();
					}

				}
				dos.writeUTF(label);
				byteRead += label.length();
				label = dis.readUTF();
				host.loadingGauge.setValue((byteRead * 100
						/ this.totalBytes));
			}
			dos.writeUTF(label);
			dos.flush();
			replaceRecord = baos.toByteArray();
			dos.close();
			baos.close();
			return replaceRecord;
		} catch (Exception e) {
			// Any failure, including a string too long for writeUTF, yields null.
			return null;
		}
	}

	/**
	 * 查找资源对应的记录号
	 * 
	 * @param url
	 * @param bCreateIfNotExist
	 * @return 记录号, 未找到时为-1
	 */
	protected final int findRecordId(String url,
			boolean bCreateIfNotExist) {
		// Global numbering puts each store's records after all records of the earlier stores; for
		// example 5 records in store 0 make local record 2 of store 1 id 7.
		try {
			RecordStore store;
			int id = -1;
			// 首先在缓冲区中找
			if (idCache.isEmpty()) {
				int recordCount, offset = 0;
				for (int i = 0, storeSum = recordStores
						.size(); i < storeSum; ++i) {
					store = (RecordStore) recordStores.elementAt(i);
					recordCount = store.getNumRecords();
					// Assumes record ids run from 1 to getNumRecords without gaps.
					for (int recordId = 1; recordId <= recordCount; ++recordId) {
						byte[] record = store.getRecord(recordId);
						ByteArrayInputStream bais = new ByteArrayInputStream(record);
						DataInputStream dis = new DataInputStream(bais);
						String recordUrl = dis.readUTF();
						dis.close();
						bais.close();
						if (recordUrl.equals(url)) {
							// The scan goes on after a match to fill the cache; with duplicate
							// keys the last record wins, both here and in the cache.
							id = recordId + offset; // 找到记录号
						}
						idCache.put(recordUrl, new Integer(recordId + offset));
					}
					offset += recordCount;
				}
			} else {
				// Once the cache is filled, lookups never read the stores, so a missing key
				// returns -1.
				Integer tmpId = (Integer) idCache.get(url);
				if (tmpId != null) {
					id = tmpId.intValue();
				}
			}
			return id;
		} catch (Throwable ex) {
			// Rethrows checked store and stream exceptions unchanged without declaring them.
			throw sneakyThrow(ex);
		}
	}

	/**
	 * 打开下一个资源记录库
	 * 
	 * @return 是否成功
	 */
	private boolean openNextStore() {
		RecordStore tmpStore;
		boolean flg = true;
		// For "..._RES_RS" with storeIndex 0 this opens or creates "..._RES_RS_1".
		String storeName = this.storeName + "_" + (this.storeIndex + 1);
		try {
			tmpStore = RecordStore.openRecordStore(storeName, true);
			// The old store is closed only after the new one opens, so on failure currentStore and
			// storeIndex are left as they were.
			currentStore.closeRecordStore();
			currentStore = tmpStore;
			++this.storeIndex;
		} catch (RecordStoreException ex) {
			flg = false;

		}
		return flg;
	}

	/**
	 * 下载资源并存入记录库
	 * 
	 * @param resId
	 * @return 记录号, 失败时为0
	 */
	private int storeResource(String resId) {
		// Returns a global record number, with 0 for failure, unlike the -1 of findRecordId.
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		int recordId = 0;
		try {
			// Outside readRecordStores currentStore is null, so resolveValue then yields "".
			if (currentStore == null)
				return recordId;

			Integer cacheId = (Integer) this.idCache.get(resId);
			if (cacheId != null) {
				recordId = cacheId.intValue();
			}
			// A cache hit skips downloading, so a resource referenced several times is stored
			// once.
			if (recordId == 0) {
				byte[] data = fetchBytes(resId);
				if (data != null) {
					baos = new ByteArrayOutputStream();
					dos = new DataOutputStream(baos);

					// Record layout is UTF resource name, int length, then data; readRecord with
					// isRaw false strips the first two.
					dos.writeUTF(resId);

					dos.writeInt(data.length);
					dos.write(data);
					dos.flush();
					byte[] record = baos.toByteArray();
					try {
						recordId = currentStore.addRecord(record, 0,
								record.length)
								+ this.recordOffset;
					} catch (RecordStoreException ex) {
						// On a store error the offset moves past the current store's records, so
						// numbering continues; with 40 records there, record 1 of the next store
						// becomes 41.
						int tmpRecordCount = currentStore.getNumRecords();
						// An empty current store does not roll over, and the result stays 0.
						if (tmpRecordCount > 0) {
							this.recordOffset += tmpRecordCount;
							if (openNextStore()) {
								recordId = currentStore.addRecord(record, 0,
										record.length)
										+ this.recordOffset;
							} else {
								recordId = 0;
							}
						}
					}
					if (recordId > 0) {
						this.idCache.put(resId, new Integer(recordId));
					}
				} else {
					recordId = 0;
				}
			}
		} catch (Exception ex) {
			recordId = 0;
		} finally {
			try {
				if (dos != null) {
					dos.close();
				}
				if (baos != null) {
					baos.close();
				}
			} catch (Exception e) {
			}
		}
		return recordId;
	}

	/**
	 * 下载数据
	 * 
	 * @param uri
	 *            下载地址
	 * @return 下载的数据, 失败时为null
	 */
	private byte[] downloadBytes(String uri) {
		byte[] data = null;
		DataInputStream dis = null;
		ByteArrayOutputStream baos = null;
		try {
			// The result goes into the shared connection field, so closeConnection can close it
			// while reading is in progress.
			connection = (StreamConnection) Connector
					.open(uri, Connector.READ, true);
			dis = connection.openDataInputStream();
			baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int bytesRead = 0;
			// Reads to end of stream in 1 KB chunks; this local count is separate from the
			// progress field.
			while ((bytesRead = dis.read(buffer)) != -1) {
				baos.write(buffer, 0, bytesRead);
			}
			baos.flush();
			data = baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (dis != null) {
					dis.close();
				}
			} catch (Exception e) {

			}

			try {
				if (baos != null) {
					baos.close();
				}
			} catch (Exception e) {

			}
			try {
				if (connection != null) {
					connection.close();
					connection = null;

				}
			} catch (Exception e) {
			}
		}
		return data;
	}

	/**
	 * 按基地址下载资源
	 * 
	 * @param mediaRef
	 *            资源相对路径
	 * @return 下载的数据, 失败时为null
	 */
	private byte[] fetchBytes(String mediaRef) {
		byte[] data = null;
		if (baseUrl != null) {
			try {
				int sp = 0;
				// Only spaces are encoded, one at a time; "Res/my font.jmf" becomes
				// "Res/my%20font.jmf".
				while ((sp = mediaRef.indexOf(" ")) != -1) {
					mediaRef = new StringBuffer().append(mediaRef.substring(0, sp)).append("%20")
							.append(mediaRef.substring(sp + 1)).toString();
				}
				urlBuffer.delete(0, urlBuffer.length());
				data = downloadBytes(urlBuffer.append(baseUrl).append(mediaRef).toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	/**
	 * 
	 * @param uri
	 * @return 拼接基地址后的完整地址
	 */
	protected final String resolveUrl(String uri) {
		// StringBuffer appends "null" when baseUrl has not yet been set by loadFromUrl.
		urlBuffer.delete(0, urlBuffer.length());
		return urlBuffer.append(baseUrl).append(uri).toString();
	}

	/**
	 * 从记录库中读取数据并交给控制器
	 */
	protected final void play(MainController mc) {
		RecordStore recordStore = null;
		String packageName = "Hyperlink_jmm_doc";
		String mainRecordName = packageName + "_RS";
		// -1 makes the first scene section load as the scene tree.
		this.currentTag = -1;
		this.idCache.clear();
		host.loadingGauge.setValue(0);
		host.loadingGauge.setLabel("[Playing...]");
		try {
			// Opened without creating, so a missing main store ends play at once.
			recordStore = RecordStore.openRecordStore(mainRecordName, false);
			this.storeName = packageName + "_RES_RS";
			// Appends the resource stores in name order, the same order storeResource numbered
			// them.
			openStores();
			this.recordOffset = 0;
			this.storeIndex = 0;
			if (recordStore.getNumRecords() > 0)
				for (int i = 1, n = recordStore.getNumRecords(); i <= n; i++) {
					ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(i));
					DataInputStream dis = new DataInputStream(bais);
					if (i > 1) {
						// readStringTable sets currentTag from the tags it meets; a null table
						// skips the switch.
						String[][] table = readStringTable(dis);
						if (table != null)
							switch (this.currentTag) {
							case 1:
								mc.loadPackageFonts(table);
								break;
							case 2:
								mc.loadVariables(table);
								break;
							case 3:
								mc.loadActors(table);
								break;
							case 4:
								mc.loadAreas(table);
								break;
							case 5:
								mc.loadSceneTree(table,
										null);
								// Raises the tag to 6, so later scene sections map to 7 and load
								// as sub-scenes.
								currentTag += 1;
								break;
							case 7:
								mc.loadSubScene(table);
							}
					} else {
						// Header layout mirrors readRecordStores: flag byte, two shorts, a byte,
						// then an int and a UTF string only when the flag is 1.
						boolean hasResBaseUrl = dis.readByte() >> 6 == 1;
						mc.setLayoutInfo(dis.readShort(),
								dis.readShort(), dis.readByte(),
								hasResBaseUrl ? dis.readInt() : 0xFFFFFF,
								hasResBaseUrl ? dis.readUTF() : "");
					}
					dis.close();
					bais.close();
					// For example record 3 of 4 sets the gauge to 75.
					host.loadingGauge.setValue(i * 100 / n);
				}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				recordStore.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 读取字符串表
	 * 
	 * @param dis
	 * @return 字符串表, 失败时为null
	 */
	private String[][] readStringTable(DataInputStream dis) {
		// Rows begin at each tag string, which is not itself stored; "_C_I","a","b","_C_I","c"
		// gives {{"a","b"},{"c"}} with currentTag 3.
		Vector rowsVector = new Vector(10);
		Vector currentRowVector = null;
		String[][] stringTable = null;

		try {
			String label = dis.readUTF();
			while (!label.equals(this.endPageTag)) {
				if (!(label.equals(this.fontTag)) && !(label.equals(this.variableTag))
						&& !(label.equals(this.controlTag))
						&& !(label.equals(this.areaTag))
						&& !(label.equals(this.sceneTag))) {
					// A value before any tag hits a null row, and the whole table becomes null.
					currentRowVector.addElement(label);
				} else {
					if (label.equals(this.fontTag)) {
						currentTag = 1;
					} else if (label.equals(this.variableTag)) {
						currentTag = 2;
					} else if (label.equals(this.controlTag)) {
						currentTag = 3;
					} else if (label.equals(this.areaTag)) {
						currentTag = 4;
					} else if (label.equals(this.sceneTag)) {
						// Scene tags give 5 until play moves currentTag past 5, then 7.
						if (currentTag < 6)
							currentTag = 5;
						else {
							currentTag = 7;
						}
					}
					if (currentRowVector != null)
						rowsVector.addElement(currentRowVector);
					currentRowVector = new Vector(4);
				}
				label = dis.readUTF();
			}
			if (currentRowVector != null) {
				rowsVector.addElement(currentRowVector);
			}

			// 将Vector变成字符串，清空Vector
			int n = rowsVector.size();
			stringTable = new String[n][];
			for (int i = 0; i < n; i++) {
				Vector row = (Vector) rowsVector.elementAt(i);
				String[] stringRow = new String[row.size()];
				for (int j = 0, t = row.size(); j < t; j++) {
					stringRow[j] = (String) row.elementAt(j);
				}
				stringTable[i] = stringRow;
				// Row vectors are emptied once copied into the arrays.
				row.removeAllElements();
			}
			rowsVector.removeAllElements();
		} catch (Exception e) {
			e.printStackTrace();
			stringTable = null;
		}

		return stringTable;
	}

	/**
	 * 打开已有的资源记录库
	 */
	private void openStores() {
		for (int j = 0; true; j++) {
			RecordStore recordStore;
			String tmpStoreName = storeName;
			// j = 0 opens the base name, then "_1", "_2" and so on.
			if (j > 0) {
				tmpStoreName = new StringBuffer().append(tmpStoreName).append("_").append(j).toString();
			}
			try {
				// 打开已有的数据库，不存在时结束
				 recordStore = RecordStore.openRecordStore(tmpStoreName,
						false);
			} catch (RecordStoreNotFoundException e) {
				// The first missing store ends the search; stores are never created here.
				break;
			} catch (RecordStoreException ex) {
				ex.printStackTrace();
				break;
			}
			this.recordStores.addElement(recordStore);
		}
	}

	/**
	 * 
	 * @param id
	 * @param isRaw
	 * @return
	 */
	protected final byte[] readRecord(int id, boolean isRaw) {
		// isRaw true returns the whole record including its name and length prefix.
		try {
			RecordStore recordStore = null;
			int recordId = -1;
			int count = 0;
			for (int i = 0, n = recordStores.size(); i < n; i++) {
				recordStore = (RecordStore) recordStores.elementAt(i);
				count += recordStore.getNumRecords();
				if (count >= id) {
					// With store sizes 40 and 25, id 52 gives local record 12 of the second store;
					// ids above the total return null.
					recordId = id - (count - recordStore.getNumRecords());
					break;
				} else
					recordStore = null;
			}
			if (recordStore != null) {
				if (isRaw) {
					return recordStore.getRecord(recordId);
				} else {
					ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(recordId));
					DataInputStream dis = new DataInputStream(bais);
					String url = dis.readUTF();
					int dataSize = dis.readInt();
					// Rejects a stored length that exceeds the bytes actually left in the record.
					if (dataSize < 0 || dataSize > dis.available()) {
						throw new IOException("Invalid record length: " + dataSize);
					}
					byte[] data = new byte[dataSize];
					dis.readFully(data);
					dis.close();
					bais.close();
					return data;
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * 
	 * @param resourceRef
	 * @return
	 */
	private String resolveValue(String resourceRef) {
		String resId = "";
		// "{URI}x" becomes baseUrl followed by "x"; substring(5) drops the five-character prefix.
		if (resourceRef.startsWith("{URI}")) {
			resId = new StringBuffer().append(baseUrl).append(resourceRef.substring(5)).toString();
		} else if ((resourceRef.indexOf("{$") != -1)
				&& (resourceRef.indexOf("}") != -1)) {
			// Strings containing "{$" and "}" are kept as written and not downloaded.
			resId = resourceRef;
		} else if (!resourceRef.equals("")) {
			// Anything else is downloaded and replaced by its record number as decimal text, or ""
			// on failure.
			int recordId = storeResource(resourceRef);
			if (recordId > 0) {
				resId = String.valueOf(recordId);
			}
		}
		return resId;
	}

	// 不声明受检异常地重新抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Erasure turns the cast into a no-op, so a checked exception escapes undeclared; the
		// return type lets callers write "throw".
		throw (T) thrown;
	}

}
