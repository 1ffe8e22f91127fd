/*
 * Reads a JAR through an open JarFile, or through a JarURLConnection when built from a URL
 * connection, to list directory entries, files and top-level class names and to read main manifest
 * attributes. Missing manifests, missing attributes and I/O errors are swallowed and become empty
 * sets, strings or arrays, except in the static getClasses search, which returns null. The static
 * helpers open one PackageInfo per path, query it and close its JarFile in a finally block.
 * getManifestAllClasspath follows Class-Path references recursively through getHierarchyClasspath,
 * which records visited jars in a map.
 */
package com.priretec.util.jar;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * This class provides different info about package and nested packages.
 * 
 */
public class PackageInfo {
	/**
	 * Null after the no-arg or URLConnection constructor; then getJarName, getManifest,
	 * getManifestInfo, the entry listings and getManifestAllClasspath throw NullPointerException,
	 * while the attribute getters fall back to urlConnection.
	 */
	private JarFile jarFile;
	/**
	 * Read only by getManifestAttributes, and only when jarFile is null and this is a
	 * JarURLConnection; setJarFile stores a file: URL connection here.
	 */
	private URLConnection urlConnection;
	/**
	 * Custom main-attribute keys; getManifestAttributeValue(MANIFEST_BUILD_NUMBER), for example,
	 * yields that value or an empty string.
	 */
	public final static String MANIFEST_APPLICATION_VERSION = "Application-Version";
	public final static String MANIFEST_BUILD_NUMBER = "Application-Build";
	public final static String MANIFEST_BUILD_DATE = "Build-Date";

	public PackageInfo() {
	}

	public PackageInfo(String _path) throws IOException { // Jar file path
		setJarFile(_path);
	}

	public PackageInfo(URLConnection urlConnection) {
		this.urlConnection = urlConnection;
	}

	public void setJarFile(String _path) throws IOException { // Jar name
		setJarFile(new File(_path));
	}

	/**
	 * The JarFile stays open until closed through the field, as the static helpers do;
	 * openConnection only creates the connection object.
	 */
	public void setJarFile(File _file) throws IOException { // Jar name
		this.jarFile = new JarFile(_file);
		this.urlConnection = _file.toURI().toURL().openConnection();
	}

	public String getJarName() {
		// Returns the path the JarFile was opened with, as given and not necessarily absolute;
		// getHierarchyClasspath uses it as its visited key.
		return this.jarFile.getName();
	}

	public Package getPackage() {
		return Package.getPackage(getJarName());
	}

	public Manifest getManifest() throws IOException {
		return this.jarFile.getManifest();
	}

	// If package manifest info missing, return empty set
	public Set<Map.Entry<Object, Object>> getManifestInfo() {
		// Starting from an empty attribute set means a jar without a manifest, or a failed read,
		// returns an empty set rather than null.
		Set<Map.Entry<Object, Object>> mfSet = (new Attributes()).entrySet();
		try {
			Manifest mf = this.jarFile.getManifest();
			if (mf != null)
				mfSet = mf.getMainAttributes().entrySet();
		} catch (IOException ioe) {
			// NOP
		}
		return mfSet;
	}

	public Attributes getManifestAttributes() {
		Attributes mfAttributes = new Attributes();
		// With no JarFile the manifest can come only from a JarURLConnection; any other connection
		// type, or null, gives empty attributes.
		if (this.jarFile == null) {
			if (this.urlConnection instanceof JarURLConnection) {
				JarURLConnection jarConnection = (JarURLConnection) this.urlConnection;
				try {
					Manifest manifest = jarConnection.getManifest();
					if (manifest != null)
						mfAttributes = manifest.getMainAttributes();
				} catch (IOException ignore) {
				}
			}
		} else {
			try {
				Manifest mf = this.jarFile.getManifest();
				if (mf != null)
					mfAttributes = mf.getMainAttributes();
			} catch (IOException ioe) {
				// NOP
			}
		}
		return mfAttributes;

	}

	// If manifest attribute value missing, return empty String
	public String getManifestAttributeValue(String _key) {
		Attributes mfAttributes = getManifestAttributes();
		// Through getManifestAttributes a missing manifest also yields an empty string, so callers
		// never get null.
		return mfAttributes.getValue(_key) == null ? new String() : mfAttributes
				.getValue(_key);
	}

	public String[] getManifestClasspath() {
		String classPath = getManifestAttributeValue(Attributes.Name.CLASS_PATH
				.toString());
		// StringTokenizer splits on whitespace by default, so "lib/a.jar lib/b.jar" gives two
		// entries and a missing attribute gives an empty array.
		StringTokenizer st = new StringTokenizer(classPath);
		List<String> elements = new ArrayList<String>();
		while (st.hasMoreTokens())
			elements.add(st.nextToken());
		String[] paths = elements.toArray(new String[elements
				.size()]);
		paths = (paths == null ? new String[] { /*
												 * no classpath attributes
												 * specified
												 */}
				: paths);
		return paths;
	}

	public String getSpecificationVersion() {
		String specificationVersion = getManifestAttributeValue(Attributes.Name.SPECIFICATION_VERSION
				.toString());
		return specificationVersion == null ? new String()
				: specificationVersion;
	}

	public String getImplementationVersion() {
		String implementationVersion = getManifestAttributeValue(Attributes.Name.IMPLEMENTATION_VERSION
				.toString());
		return implementationVersion == null ? new String()
				: implementationVersion;
	}

	public String[] getManifestAllClasspath() {
		Map<String, String[]> jarsMap = new HashMap<String, String[]>();
		// The walk starts at this jar's own name; afterwards the map holds every reachable jar
		// that opened, with its Class-Path entries.
		getHierarchyClasspath(getJarName(), jarsMap);
		List<String> classpathList = new ArrayList<String>();
		// Order follows HashMap iteration rather than Class-Path order; contains keeps one copy of
		// a path listed by several jars.
		Iterator<Map.Entry<String, String[]>> it = jarsMap.entrySet().iterator();
		while (it.hasNext()) {
			String[] paths = (String[]) ((Map.Entry) it.next()).getValue();

			if (paths == null) {
				continue;
			}

			for (int i = 0; i < paths.length; i++) {
				if (!classpathList.contains(paths[i]))
					classpathList.add(paths[i]);
			}
		}
		return classpathList.toArray(new String[classpathList.size()]);
	}

	public String[] getPackages() {
		// Only explicit directory entries count, named with a trailing slash such as
		// "com/priretec/util/"; a jar without directory entries gives an empty array.
		Enumeration<JarEntry> jarEntryEnumeration = this.jarFile.entries();
		List<String> packageList = new ArrayList<String>();
		for (; jarEntryEnumeration.hasMoreElements();) {
			final JarEntry jarEntry = jarEntryEnumeration
					.nextElement();
			if (!jarEntry.isDirectory()) {
				continue;
			}
			packageList.add(jarEntry.getName());
		}
		String[] resArray = packageList.toArray(new String[packageList
				.size()]);
		return resArray == null ? new String[] { /* Jar Package is empty */}
				: resArray;
	}

	public static String[] getPackages(String searchPath) {
		List<String> pathList = new ArrayList<String>();
		StringTokenizer st = new StringTokenizer(searchPath);
		while (st.hasMoreTokens())
			pathList.add(st.nextToken());
		return getPackages(pathList);
	}

	public static String[] getPackages(List<String> searchPath) {
		String[] searhArray = searchPath.toArray(new String[searchPath
				.size()]);
		return getPackages(searhArray);
	}

	/**
	 * Jars that fail to open are skipped, and a name present in several jars appears once per jar.
	 */
	public static String[] getPackages(String[] searchPath) {
		List<String> packageList = new ArrayList<String>();
		for (int i = 0; i < searchPath.length; i++) {
			try {
				PackageInfo packageInfo = new PackageInfo(searchPath[i]);
				try {
					String[] packages = packageInfo.getPackages();
					for (int j = 0; j < packages.length; j++) {
						packageList.add(packages[j]);
					}
				} finally {
					packageInfo.jarFile.close();
				}
			} catch (IOException ioe) {
				// NOP
			}
		}
		return packageList.toArray(new String[packageList
				.size()]);
	}

	// if no extension specified, returns full file list
	public String[] getFiles() {
		return getFiles("");
	}

	public String[] getFiles(String ext) {
		Enumeration<JarEntry> jarEntryEnumeration = this.jarFile.entries();
		List<String> packageList = new ArrayList<String>();
		for (; jarEntryEnumeration.hasMoreElements();) {
			final JarEntry jarEntry = jarEntryEnumeration
					.nextElement();
			if (jarEntry.isDirectory()) {
				continue;
			}

			// A null or empty ext keeps every file; otherwise a case-sensitive suffix test keeps
			// "conf/app.xml" for ".xml" but drops "conf/app.XML".
			if (ext != null && !ext.equals("")) {
				if (jarEntry.getName().endsWith(ext)) {
					packageList.add(jarEntry.getName());
				}
			} else {
				packageList.add(jarEntry.getName());
			}
		}
		String[] resArray = packageList.toArray(new String[packageList
				.size()]);
		return resArray == null ? new String[] { /* Jar Package is empty */}
				: resArray;
	}

	public String[] getClasses() {
		Enumeration<JarEntry> jarEntryEnumeration = this.jarFile.entries();
		List<String> packageList = new ArrayList<String>();
		for (; jarEntryEnumeration.hasMoreElements();) {
			final JarEntry jarEntry = jarEntryEnumeration
					.nextElement();
			if (!jarEntry.isDirectory()) {
				if (jarEntry.getName().endsWith(".class")) {
					// Names containing '$', such as "a/B$1.class", are left out.
					if (jarEntry.getName().indexOf('$') < 0) {
						// Cuts at the first ".class" and turns slashes into dots:
						// "com/priretec/util/jar/PackageInfo.class" gives
						// "com.priretec.util.jar.PackageInfo".
						final String className = jarEntry.getName().substring(0,
								jarEntry.getName().indexOf(".class")).replace('/',
								'.');
						packageList.add(className);
					}
				}
			}
		}
		String[] resArray = packageList.toArray(new String[packageList
				.size()]);
		return resArray == null ? new String[] { /* Jar Package is empty */}
				: resArray;
	}

	public String[] getClasses(String subPackageName) {
		Enumeration<JarEntry> jarEntryEnumeration = this.jarFile.entries();
		List<String> packageList = new ArrayList<String>();
		for (; jarEntryEnumeration.hasMoreElements();) {
			final JarEntry jarEntry = jarEntryEnumeration
					.nextElement();
			if (!jarEntry.isDirectory()) {
				// A plain prefix on the slash-separated entry name. Pass "com/priretec/" rather than
				// dotted form; "com/co" also matches "com/priretec".
				if (jarEntry.getName().startsWith(subPackageName)) {
					if (jarEntry.getName().endsWith(".class")) {
						if (jarEntry.getName().indexOf('$') < 0) {
							final String className = jarEntry.getName()
									.substring(0, jarEntry.getName().indexOf(
											".class")).replace('/', '.');
							packageList.add(className);
						}
					}
				}
			}
		}
		String[] resArray = packageList.toArray(new String[packageList
				.size()]);
		return resArray == null ? new String[] { /* Jar Package is empty */}
				: resArray;
	}

	public static String[] getClasses(String searchPath, String subPackageName) {
		StringTokenizer st = new StringTokenizer(searchPath);
		List<String> searchList = new ArrayList<String>();
		while (st.hasMoreTokens()) {
			searchList.add(st.nextToken());
		}
		return getClasses(searchList, subPackageName);
	}

	public static String[] getClasses(List<String> searchPath, String subPackageName) {
		return getClasses(searchPath.toArray(new String[searchPath.size()]),
				subPackageName);
	}

	/**
	 * Returns the matches of the first jar, in search order, that has any, so later jars are never
	 * opened; returns null when no jar opens or matches.
	 */
	public static String[] getClasses(String[] searchPath, String subPackageName) {
		for (int i = 0; i < searchPath.length; i++) {
			try {
				PackageInfo packageInfo = new PackageInfo(searchPath[i]);
				String[] classes;
				try {
					classes = packageInfo.getClasses(subPackageName);
				} finally {
					packageInfo.jarFile.close();
				}
				if (classes.length <= 0)
					continue;
				return classes;

			} catch (IOException ioe) {
				// NOP
			}
		}
		return null;
	}

	/**
	 * Depth-first walk over Class-Path references; each jar is opened, read and closed before
	 * recursing, so none of these JarFiles stays open during recursion.
	 */
	private void getHierarchyClasspath(String _path,
										 Map<String, String[]> jarsMap) { // jars parents map
		// An IOException here is swallowed, so a jar that cannot be opened never enters the map
		// and its references are not followed.
		try {
			PackageInfo packageInfo = new PackageInfo(_path);
			// A name already in the map means the jar was visited, which ends cycles such as a.jar
			// listing b.jar and b.jar listing a.jar.
			if (jarsMap.containsKey(packageInfo.getJarName())) {
				packageInfo.jarFile.close();
				return;
			} else {
				String[] classPath;
				try {
					classPath = packageInfo.getManifestClasspath();
				} finally {
					packageInfo.jarFile.close();
				}
				jarsMap.put(packageInfo.getJarName(), classPath);
				for (int i = 0; i < classPath.length; i++) {
					// Entries are passed on as written, so a relative entry resolves against the
					// process working directory, not the referring jar's folder.
					getHierarchyClasspath(classPath[i], jarsMap);
				}
			}
		} catch (IOException ioe) {
			// NOP
		}
	}
}
