/*
 * Holds one module's entry from a versions list: its name, version, detail file name, storage
 * relative path and two executable file names. parseFile fills a caller's map from an XML list,
 * and writeFile writes a map back in the module/moduleName/Version vocabulary, which parseFile
 * reads again. Equality and hashing use the module name alone, so collections of entries compare
 * by name whatever their versions. The name, version, detail and storage setters are private, so
 * within this class only parseFile sets those four values.
 */
package sgt.utils.website.updator;

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

final class ModuleInfo {

	/**
	 * Reads entries from a UTF-8 XML file into retModules, keyed by module name. Two vocabularies
	 * are accepted: gameObject/gameID/dateCode/xmlFile and
	 * module/moduleName/Version/DetailFileName. Parse and IO errors are printed, and entries added
	 * before the error stay in the map. Returns true only when the root element closed.
	 */
	public static boolean parseFile(File xml, Map<String, ModuleInfo> retModules) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new FileInputStream(xml), "UTF-8");
			int eventType = xpp.getEventType();
			Stack<String> namePath = new Stack<String>();
			// module is the entry whose element is currently open; it stays null outside such an
			// element, so text found there is ignored.
			ModuleInfo module = null;
			boolean closed = false;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String name = xpp.getName();
					namePath.push(name);
					// An entry enters the map as soon as its name attribute is read. A later entry
					// with the same name replaces the earlier one, and an element with no name
					// attribute is filled but never added.
					if (name.equals("gameObject") || name.equals("module")) {
						module = new ModuleInfo();
						for (int i = 0; i < xpp.getAttributeCount(); i++) {
							String attName = xpp.getAttributeName(i);
							if (attName.equals("gameID") || attName.equals("moduleName")) {
								String value = xpp.getAttributeValue(i);
								module.setModuleName(value);
								retModules.put(value, module);
							}
						}
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					// The closing name is taken from namePath rather than from the parser,
					// matching the push made at the start tag.
					String name = namePath.peek();
					if (name.equals("gameObject") || name.equals("module")) {
						if (module != null) {
							// An entry survives only with both a version and a detail file name. A
							// missing storage path is derived by cutting the extension from the
							// detail name, e.g. "maps.xml" gives "maps". A detail name with no dot
							// (index -1), or whose only dot comes first as in ".xml" (index 0),
							// drops the entry.
							if (module.getDetailFileName() != null && module.getVersion() != null) {
								if (module.getStorageRelativePath() == null) {
									String detailFile = module.getDetailFileName();
									int index = detailFile.lastIndexOf('.');
									if (index > 0) {
										module.setStorageRelativePath(detailFile.substring(0, index));
									} else {
										retModules.remove(module.getModuleName());
									}
								}
							} else {
								retModules.remove(module.getModuleName());
							}
							// Clearing module keeps child text after this point from landing on a
							// finished entry.
							module = null;
						}
					}
					namePath.pop();
					// closed turns true when the stack empties, which happens only when the
					// outermost element ends.
					closed = namePath.isEmpty();
				} else if (eventType == XmlPullParser.TEXT) {
					// Text is routed by its innermost open element, so text directly under module
					// or gameObject, such as indentation between child tags, matches no branch.
					String name = namePath.peek();
					String text = xpp.getText();
					if (module != null) {
						if (name.equals("dateCode") || name.equals("Version")) {
							module.setVersion(text);
						} else if (name.equals("xmlFile") || name.equals("DetailFileName")) {
							module.setDetailFileName(text);
						} else if (name.equals("StorageRelativePath")) {
							module.setStorageRelativePath(text);
						} else if (name.equals("ExecutableFileName")) {
							module.setExecutableFileName(text);
						} else if (name.equals("ExecutableFileNameFor64")) {
							module.setExecutableFileNameFor64(text);
						}
					}
				}
				eventType = xpp.next();
			}
			// a file cut short ends with its root element still open, or with none
			return closed;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Writes each entry as a module element placed directly after the document start, with no
	 * enclosing element. Each element carries the moduleName attribute and Version, DetailFileName
	 * and StorageRelativePath children; the two executable children are added only when set.
	 * Errors are printed, not thrown.
	 */
	public static void writeFile(File xml, Map<String, ModuleInfo> localModules) {
		try {
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(new FileOutputStream(xml), "UTF-8");
			serializer.startDocument("UTF-8", true);
			for (ModuleInfo mi : localModules.values()) {
				serializer.startTag(null, "module");
				serializer.attribute("", "moduleName", mi.getModuleName());
				serializer.startTag(null, "Version");
				serializer.text(mi.getVersion());
				serializer.endTag(null, "Version");
				serializer.startTag(null, "DetailFileName");
				serializer.text(mi.getDetailFileName());
				serializer.endTag(null, "DetailFileName");
				serializer.startTag(null, "StorageRelativePath");
				serializer.text(mi.getStorageRelativePath());
				serializer.endTag(null, "StorageRelativePath");
				if (mi.getExecutableFileName() != null) {
					serializer.startTag(null, "ExecutableFileName");
					serializer.text(mi.getExecutableFileName());
					serializer.endTag(null, "ExecutableFileName");
				}
				if (mi.getExecutableFileNameFor64() != null) {
					serializer.startTag(null, "ExecutableFileNameFor64");
					serializer.text(mi.getExecutableFileNameFor64());
					serializer.endTag(null, "ExecutableFileNameFor64");
				}
				serializer.endTag(null, "module");
			}
			serializer.endDocument();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public ModuleInfo() {
	}

	private String detailFileName;
	private String moduleName;
	/**
	 * storageRelativePath names the entry's subdirectory under each base directory that
	 * VersionManager deletes from.
	 */
	private String storageRelativePath;
	private String version;
	private String executableFileName;
	private String executableFileNameFor64;

	/**
	 * Two entries are equal when their module names are equal or both null; version and paths are
	 * ignored. This lets VersionManager subtract remote entries from local ones by name.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof ModuleInfo))
			return false;
		ModuleInfo other = (ModuleInfo) obj;
		if (moduleName == null) {
			if (other.moduleName != null)
				return false;
		} else if (!moduleName.equals(other.moduleName)) {
			return false;
		}
		return true;
	}

	private void setDetailFileName(String text) {
		this.detailFileName = text;
	}

	private void setModuleName(String value) {
		this.moduleName = value;
	}

	private void setStorageRelativePath(String text) {
		this.storageRelativePath = text;
	}

	private void setVersion(String text) {
		this.version = text;
	}

	public String getDetailFileName() {
		return detailFileName;
	}

	public String getExecutableFileName() {
		return executableFileName;
	}

	public String getExecutableFileNameFor64() {
		return executableFileNameFor64;
	}

	public String getModuleName() {
		return moduleName;
	}

	public String getStorageRelativePath() {
		return storageRelativePath;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * Hashes the module name only, consistent with equals, so entries equal by name get the same
	 * hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((moduleName == null) ? 0 : moduleName.hashCode());
		return result;
	}

	public void setExecutableFileName(String executableFileName) {
		this.executableFileName = executableFileName;
	}

	public void setExecutableFileNameFor64(String executableFileNameFor64) {
		this.executableFileNameFor64 = executableFileNameFor64;
	}

}
