/*
 * Turns XML replies from a networked device into Java values: status-gated strings and numbers,
 * command-to-status maps, link and Wi-Fi fields, and SD-card file lists grouped by kind. Every
 * parser reads its input through parseText, which turns off external entity and external DTD
 * loading first. Each parser catches parse and conversion failures, prints the stack trace and
 * returns whatever it had built so far, so callers get a default value or a possibly empty map
 * instead of an exception. The class holds no fields, so calls share no state.
 */
package x1.Studio.Xml;

import com.garretro.roadgid.util.DateUtil;
import com.garretro.roadgid.vo.SDCardFileEntity;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class ParseXml {

	/**
	 * 将字符串解析为XML文档，解析时不加载外部实体
	 */
	private static Document parseText(String xml) throws DocumentException {
		SAXReader reader = new SAXReader();
		String[] features = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
		// Each feature is switched off on its own and an unsupported one is skipped, so parsing
		// still goes ahead on a parser that lacks some of them.
		for (String feature : features) {
			try {
				reader.setFeature(feature, false);
			} catch (SAXException e) {
				// 解析器不支持该特性时忽略
			}
		}
		return reader.read(new StringReader(xml));
	}

	/**
	 * Returns the text of a String child only if a Status child of 0 came before it in document
	 * order. A String before its Status, or any nonzero Status, leaves the result empty. For
	 * example, a root holding Status 0 and then String abc gives "abc".
	 */
	public  String readStringXmlOutString(String xml) {
		String value = "";
		Document doc = null;
		try {
			doc = parseText(xml); // 将字符串转为XML
			Element rootElt = doc.getRootElement(); // 获取根节点

			Iterator iter = rootElt.elementIterator(); // 获取根节点下的子节点
			int status = -1;
			while (iter.hasNext()) {
				Element recordEle = (Element) iter.next();
				String name = recordEle.getName();

				if (name.equals("Status")) {
					// A non-numeric Status throws here, the exception is caught below, and the
					// method returns the value it had so far.
					status = Integer.parseInt(recordEle.getTextTrim());
				}
				if (name.equals("String") && status == 0) {
					value = recordEle.getTextTrim();
				}
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return value;
	}

	/**
	 * One variable holds first the status and then the result. Status sets it, and a later Value
	 * child replaces it only while it is 0. Status 0 then Value 5 gives 5, Status -256 gives -256,
	 * and no Status at all gives -1. A Value of 0 cannot be told apart from a success that carries
	 * no Value.
	 */
	public  int readStringXmlOut(String xml) {
		int value = -1;
		Document doc = null;
		try {
			doc = parseText(xml); // 将字符串转为XML
			Element rootElt = doc.getRootElement(); // 获取根节点

			Iterator iter = rootElt.elementIterator(); // 获取根节点下的子节点

			while (iter.hasNext()) {
				Element recordEle = (Element) iter.next();
				String name = recordEle.getName();

				if (name.equals("Status")) {
					value = Integer.parseInt(recordEle.getTextTrim());
				}
				if (name.equals("Value") && value == 0) {
					value = Integer.parseInt(recordEle.getTextTrim());
				}
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return value;
	}

	/**
	 * Same status-then-value rule as readStringXmlOut, but parsed as long, so a value beyond int
	 * range such as 5000000000 is kept. The primitive is boxed on return, so the result is never
	 * null.
	 */
	public  Long readStringXmlOutLong(String xml) {
		long value = -1;
		Document doc = null;
		try {
			doc = parseText(xml); // 将字符串转为XML
			Element rootElt = doc.getRootElement(); // 获取根节点

			Iterator iter = rootElt.elementIterator(); // 获取根节点下的子节点

			while (iter.hasNext()) {
				Element recordEle = (Element) iter.next();
				String name = recordEle.getName();

				if (name.equals("Status")) {
					value = Long.parseLong(recordEle.getTextTrim());
				}
				if (name.equals("Value") && value == 0) {
					value = Long.parseLong(recordEle.getTextTrim());
				}
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return value;
	}

	/**
	 * 用dom4j解析xml
	 */
	public Map<String, ArrayList<SDCardFileEntity>> readDownLoadFileFromXml(String xml) {
		// Sorts every File found under each ALLFile child of the root into five lists, chosen by
		// bit 0 of ATTR, by file kind from the upper-cased name, and by whether the path contains
		// MOVIE_VIEW.
		Map<String, ArrayList<SDCardFileEntity>> map = new HashMap<String, ArrayList<SDCardFileEntity>>();
		ArrayList<SDCardFileEntity> pictures = new ArrayList<SDCardFileEntity>();
		ArrayList<SDCardFileEntity> smallVideos = new ArrayList<SDCardFileEntity>();
		ArrayList<SDCardFileEntity> bigVideos = new ArrayList<SDCardFileEntity>();
		ArrayList<SDCardFileEntity> lockVideos = new ArrayList<SDCardFileEntity>();
		ArrayList<SDCardFileEntity> gpsFiles = new ArrayList<SDCardFileEntity>();
		SDCardFileEntity sdcardFileInfo = null;
		Document doc = null;
		try {
			// 将字符串转为XML
			doc = parseText(xml);
			// 获取根节点
			Element rootElt = doc.getRootElement();

			// Only File elements nested under ALLFile children of the root are read. File elements
			// placed anywhere else are ignored.
			for (Iterator iter1 = rootElt.elements("ALLFile").iterator(); iter1
					.hasNext();) {
				Element allFile = (Element) iter1.next();
				for (Iterator iter = allFile.elements("File").iterator(); iter
						.hasNext();) {
					Element fileElement = (Element) iter.next();
					// A new entity for each File, so a field that one File leaves out is not
					// carried over from the File before it.
					sdcardFileInfo = new SDCardFileEntity();
					// 遍历Element节点
					for (Iterator it2 = fileElement.elementIterator(); it2.hasNext();) {
						Element elementNode = (Element) it2.next();
						// 获得节点名
						String nodeName = elementNode.getName();
						String nodeValue = elementNode.getTextTrim();
						// Unknown child tags are ignored. If a tag repeats, the last one wins.
						if ("NAME".equals(nodeName)) {
							sdcardFileInfo.setName(nodeValue);
						}else if ("FPATH".equals(nodeName)) {
							sdcardFileInfo.setPath(nodeValue);
						}else if ("SIZE".equals(nodeName)) {
							sdcardFileInfo.setSize(nodeValue);
						}else if ("TIMECODE".equals(nodeName)) {
							sdcardFileInfo.setTimecode(nodeValue);
						}else if ("TIME".equals(nodeName)) {
							sdcardFileInfo.setTime(nodeValue);
						}else if ("ATTR".equals(nodeName)) {
							sdcardFileInfo.setAttr(nodeValue);
						}
					}
					// A file with a missing or empty ATTR goes into no list. ATTR must be a
					// decimal integer; otherwise Integer.valueOf throws, the whole parse stops,
					// and the map comes back empty.
					if(null!=sdcardFileInfo.getAttr()&&!"".equals(sdcardFileInfo.getAttr())){
						int attr = Integer.valueOf(sdcardFileInfo.getAttr());
						String fileName = sdcardFileInfo.getName().trim().toUpperCase();
						// Bit 0 of ATTR chooses between lockVideos and bigVideos for a video
						// outside MOVIE_VIEW. ATTR 33 (binary 100001) has the bit set, so the
						// video goes to lockVideos. ATTR 32 lacks it, so the same video goes to
						// bigVideos.
						if((attr&1)==1){
							if (SDCardFileEntity.isVideoFile(fileName)) {
								sdcardFileInfo.setType("2");
								// A video whose path contains MOVIE_VIEW goes to smallVideos
								// whatever its ATTR bit. This test is case-sensitive on the raw
								// path, unlike the name checks, which use the upper-cased name.
								if (sdcardFileInfo.getPath().contains("MOVIE_VIEW")) {
									smallVideos.add(sdcardFileInfo);
								} else {
									lockVideos.add(sdcardFileInfo);
								}
							}else if (SDCardFileEntity.isImageFile(fileName)) {
								sdcardFileInfo.setType("1");
								pictures.add(sdcardFileInfo);
							}else if (fileName.endsWith(".RAW")) {
								gpsFiles.add(sdcardFileInfo);
							}
						}else{
							if (SDCardFileEntity.isVideoFile(fileName)) {
								sdcardFileInfo.setType("2");
								if (sdcardFileInfo.getPath().contains("MOVIE_VIEW")) {
									smallVideos.add(sdcardFileInfo);
								} else {
									bigVideos.add(sdcardFileInfo);
								}
							}else if (SDCardFileEntity.isImageFile(fileName)) {
								sdcardFileInfo.setType("1");
								pictures.add(sdcardFileInfo);
							}else if (fileName.endsWith(".RAW")) {
								gpsFiles.add(sdcardFileInfo);
							}
						}
					}
				}
			}
			// Callers look up the lists by these keys. The lists are put only after the whole loop
			// succeeds, so a failed parse returns an empty map with none of these keys.
			map.put("imageList",pictures);
			map.put("videoList", bigVideos);
			map.put("lockList",lockVideos);
			map.put("videoViewList",smallVideos);
			map.put("gpslist", gpsFiles);
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return map;
	}

	/**
	 * Reads each file child of the root, and each one needs name, size, time and attr children. If
	 * one is missing, element(...) returns null, getTextTrim throws, and the map comes back empty.
	 * Only videos and images are kept, with no lock or preview split.
	 */
	public Map<String,  ArrayList<SDCardFileEntity>> parseMSTARDeviceFilesXML(String xml, boolean isDownFile) {
		Map<String, ArrayList<SDCardFileEntity>> map = new HashMap<String, ArrayList<SDCardFileEntity>>();
		ArrayList<SDCardFileEntity> pictures = new ArrayList<SDCardFileEntity>();
		ArrayList<SDCardFileEntity> videos = new ArrayList<SDCardFileEntity>();
		Document doc = null;
		try {
			doc = parseText(xml); // 将字符串转为XML
			Element rootElt = doc.getRootElement(); // 获取根节点
			for (Iterator iter1 = rootElt.elements("file").iterator(); iter1
					.hasNext();) {
				Element fileElement = (Element) iter1.next();
				String name = fileElement.element("name").getTextTrim();
				String size = fileElement.element("size").getTextTrim();
				String time = fileElement.element("time").getTextTrim();
				String attribute = fileElement.element("attr").getTextTrim();
				
				SDCardFileEntity file = new SDCardFileEntity();
				// The name child holds a full path, and the part after the last slash becomes the
				// file name: /SD/Normal/A.JPG gives A.JPG, while the path keeps the full string.
				// With no slash, lastIndexOf returns -1, so the whole string is kept.
				file.setName(name.substring(name.lastIndexOf("/")+1));
				file.setPath(name);
				file.setSize(size);
				file.setTime(time);
				// The time text is parsed with the pattern yyyy-MM-dd HH:mm:ss, and the timecode
				// stored is that Date's epoch milliseconds as a decimal string.
				Date date = DateUtil.parseStrToDate(time, "yyyy-MM-dd HH:mm:ss");
				long  timeCode = date.getTime();
				file.setTimecode(Long.valueOf(timeCode).toString());
				file.setAttr(attribute);
				file.setThumbURL(String.format("http://%s/thumb/%s", System.getProperty("roadgid.address.mstar", "192.72.1.1"), file.getPath().replace("/SD/", "")));
				if (SDCardFileEntity.isVideoFile(file.getName())) {
					file.setType("2");
					videos.add(file);
				} else if (SDCardFileEntity.isImageFile(file.getName())) {
					file.setType("1");
					pictures.add(file);
				}
			}
			map.put("imageList", pictures);
			map.put("videoList", videos);
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return map;
	}
	
	
	/**
	 * Parses a one-file sample listing and throws away the returned map.
	 */
	public static void main(String args[]){
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><ALLFile>"
				+"<File>"
				+ "<NAME>2015_0709_210955_001.MOV</NAME>"
				+ "<FPATH>A:\\CARDV\\MOVIE\\2015_0709_210955_001.MOV</FPATH>"
				+ "<SIZE>296304420</SIZE>"
				+ "<TIMECODE>1189718427</TIMECODE>"
				+ "<TIME>2015/07/09 21:12:54</TIME>"
				+ "<ATTR>32</ATTR>"
				+ "</File>"
				+ "</ALLFile>";
		ParseXml px = new ParseXml();
		px.readDownLoadFileFromXml(xml);
	}
	
	/**
	 * 用dom4j解析cmd格式的xml
	 */
	public static Map<Integer, Integer> parse(String xml) {
		// Pairs each Status with the most recent Cmd before it: Cmd 2001 followed by Status 0
		// gives {2001=0}. A Status before any Cmd is stored under -1, and a Cmd that repeats keeps
		// only its last status.
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		Document doc = null;
		try {
			doc = parseText(xml);
			Element rootElt = doc.getRootElement();
			int cmd = -1;
			for (Iterator iter = rootElt.elementIterator(); iter.hasNext();) {
				Element elementNode = (Element) iter.next();
				// 获得节点名
				String nodeName = elementNode.getName();
				// 获得节点值
				if (nodeName.equals("Cmd")) {
					cmd = Integer.parseInt(elementNode.getTextTrim());
				}
				if (nodeName.equals("Status")) {
					int error = Integer.parseInt(elementNode.getTextTrim());
					map.put(cmd, error);
				}
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return map;
	}
	
	/**
	 * 用dom4j解析PlayUrl的xml
	 */
	public static Map<String, String> parsePlayUrl(String xml) {
		// The keys are the tag names themselves, so callers look up MovieLiveViewLink or
		// PhotoLiveViewLink. A missing tag leaves its key absent, and a repeated tag keeps the
		// last value.
		Map<String, String> map = new HashMap<String, String>();
		Document doc = null;
		try {
			doc = parseText(xml);
			Element rootElt = doc.getRootElement();
			for (Iterator iter = rootElt.elementIterator(); iter.hasNext();) {
				Element elementNode = (Element) iter.next();
				// 获得节点名
				String nodeName = elementNode.getName();
				// 获得节点值
				if (nodeName.equals("MovieLiveViewLink")) {
					map.put(nodeName, elementNode.getTextTrim());
				}
				if (nodeName.equals("PhotoLiveViewLink")) {
					map.put(nodeName, elementNode.getTextTrim());
				}
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return map;
	}
	
	/**
	 * 用dom4j解析WifiName的xml
	 */
	public static Map<String, String> parseToDict(String xml) {
		// Only direct children of the root named SSID and PASSPHRASE are collected. A missing one
		// has no key, and all other children are ignored.
		Map<String, String> map = new HashMap<String, String>();
		Document doc = null;
		try {
			doc = parseText(xml);
			Element rootElt = doc.getRootElement();
			for (Iterator iter = rootElt.elementIterator(); iter.hasNext();) {
				Element elementNode = (Element) iter.next();
				// 获得节点名
				String nodeName = elementNode.getName();
				// 获得节点值
				if (nodeName.equals("SSID")) {
					map.put("SSID", elementNode.getTextTrim());
				}
				if (nodeName.equals("PASSPHRASE")) {
					map.put("PASSPHRASE", elementNode.getTextTrim());
				}
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return map;
	}
}
