package com.alnora.yndl.happytour.utils;

import com.alnora.yndl.data.Route;
import com.alnora.yndl.happytour.download.FileUtil;
import com.alnora.yndl.service.GeoCoordinate;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reading and writing of the guide's text/XML files. Files are read through XMEnDecrypt, so plain and
 * encrypted files are both accepted.
 */
public class FileHandler {

	/** Writes the text to the file (replacing it), creating the parent folders. */
	public static boolean saveFile(String path, String content, String encoding) {
		try {
			FileUtil.createFile(path, content, encoding);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Writes the text to the file in the encrypted form that XMEnDecrypt reads. */
	public static boolean saveEncryptFile(String path, String content, String encoding) {
		String tmpPath = path + ".tmp";
		boolean ok = saveFile(tmpPath, content, encoding) && XMEnDecrypt.XMEncryptFile(tmpPath, path);
		FileUtil.delFile(tmpPath);
		return ok;
	}

	/** The UTF-8 text of a plain file (HTML templates); "" if it cannot be read. */
	public static String readAllFile(String path) {
		try {
			return FileUtil.readTxt(path, "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** The text of a data file (spot descriptions 1.txt ...), decrypted if needed; "" if there is none. */
	public static String getFileContent(String path) {
		if (path == null || !new File(path).isFile()) {
			return "";
		}
		return XMEnDecrypt.XMDecrypts(path);
	}

	/** The image names (&lt;image&gt; elements) of an images index.xml. thumbPath is not read. */
	public static ArrayList<String> parseImages(String path, String thumbPath) {
		return parseByTag(path, "image");
	}

	/** The texts of every element named tag in an XML data file; empty if there is none. */
	public static ArrayList<String> parseByTag(String path, String tag) {
		if (path == null || !new File(path).isFile()) {
			return new ArrayList<String>();
		}
		return parseByTag(XMEnDecrypt.XMDecrypt(path), tag);
	}

	/** The text of the first element named tag in the XML stream; "" if there is none. */
	public static String parseByTagSingle(InputStream in, String tag) {
		List<String> list = parseByTag(XMEnDecrypt.XMDecrypt(in), tag);
		return list.size() > 0 ? list.get(0) : "";
	}

	private static ArrayList<String> parseByTag(InputStream in, String tag) {
		ArrayList<String> list = new ArrayList<String>();
		if (in == null) {
			return list;
		}
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			NodeList nodes = document.getElementsByTagName(tag);
			for (int i = 0; i < nodes.getLength(); i++) {
				String text = nodes.item(i).getTextContent();
				if (text != null && text.trim().length() > 0) {
					list.add(text.trim());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * The recommended routes of route.txt (in the a|c|s/&lt;id&gt;/ folder), read like routeapp.txt as
	 * key=value lines; each "name=" line starts a new route:
	 * <pre>
	 * name=Classic walk        the route name
	 * timer=90                 duration in minutes
	 * spots=401,402,403        ids of the spots along the route, in order
	 * coord=116.2750,39.9990   a point of the route line: lng,lat (one line per point)
	 * </pre>
	 * Blank lines and lines starting with # are skipped. null if the file cannot be read.
	 */
	public static List<Route> parseRoutesInfoNew(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		String text = XMEnDecrypt.XMDecrypts(path);
		List<Route> routes = new ArrayList<Route>();
		Route route = null;
		List<Integer> spots = null;
		List<GeoCoordinate> coords = null;
		String[] lines = text.split("\r?\n");
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].trim();
			int eq = line.indexOf('=');
			if (line.length() == 0 || line.startsWith("#") || eq < 0) {
				continue;
			}
			String key = line.substring(0, eq).trim().toLowerCase();
			String value = line.substring(eq + 1).trim();
			if (key.equals("name")) {
				route = new Route();
				spots = new ArrayList<Integer>();
				coords = new ArrayList<GeoCoordinate>();
				route.setName(value);
				route.setTourIdList(spots);
				route.setCoordList(coords);
				routes.add(route);
			} else if (route == null) {
				continue;
			} else if (key.equals("timer")) {
				route.setTimer(parseInt(value));
			} else if (key.equals("spots")) {
				String[] ids = value.split(",");
				for (int j = 0; j < ids.length; j++) {
					if (ids[j].trim().length() > 0) {
						spots.add(parseInt(ids[j]));
					}
				}
			} else if (key.equals("coord")) {
				String[] ll = value.split(",");
				if (ll.length == 2) {
					try {
						coords.add(new GeoCoordinate(Double.parseDouble(ll[1].trim()), Double.parseDouble(ll[0].trim())));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return routes;
	}

	/**
	 * The guides (游记攻略) of yhy_report/guide.xml: one &lt;guide&gt; element per guide with the children
	 * &lt;name&gt;, &lt;author&gt;, &lt;note&gt;, &lt;thumb&gt; (image in guide_icons/) and &lt;file&gt; (page in yhy_report/).
	 * null if the file cannot be read.
	 */
	public static List<SpotGuide> parseGuidesInfo(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		InputStream in = XMEnDecrypt.XMDecrypt(path);
		if (in == null) {
			return null;
		}
		List<SpotGuide> list = new ArrayList<SpotGuide>();
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			NodeList nodes = document.getElementsByTagName("guide");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element element = (Element) nodes.item(i);
				SpotGuide guide = new SpotGuide();
				guide.setName(childText(element, "name"));
				guide.setAuthor(childText(element, "author"));
				guide.setNote(childText(element, "note"));
				guide.setThumb(childText(element, "thumb"));
				guide.setFile(childText(element, "file"));
				list.add(guide);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	private static String childText(Element element, String tag) {
		NodeList nodes = element.getElementsByTagName(tag);
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
	}

	private static int parseInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
