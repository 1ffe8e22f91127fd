/*
 * Lists the subpackages and top-level class names of a Java package, taken from a JarFile held by
 * each instance or from a directory of compiled classes. A package name is turned into a path by
 * replacing '.' with '/' for jars or with the platform separator for directories, and then matched
 * against entry or file names. The static getClassesName tries the directory layout first; when
 * that throws, it scans one jar or the .jar files of a folder, opening a CPackage for each jar and
 * closing its JarFile afterwards. getClassesNameFromList repeats this over a path-list string
 * until a source yields names.
 */
package com.priretec.util;

import java.io.File;
import java.io.FileFilter;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class CPackage {

	// Расширения файлов jar и classes
	private static final String JARS[] = { "jar" }; //$NON-NLS-1$
	private static final String CLASSES[] = { "class" }; //$NON-NLS-1$

	/**
	 * Opened by the constructor; instance methods never close it, and the static getClassesName
	 * closes it directly after use.
	 */
	private JarFile file = null;
	
	//-------------------------------------------------------------------------
	// конструктор пакета
	//-------------------------------------------------------------------------
	public CPackage(String name) throws Exception{
		this.file = new JarFile(name);
	}

	//-------------------------------------------------------------------------
	// конструктор пакета
	//-------------------------------------------------------------------------
	public CPackage(File name) throws Exception{
		this.file = new JarFile(name.getAbsolutePath());
	}
	
	
	//-------------------------------------------------------------------------
	// получение набора подпакетов
	//-------------------------------------------------------------------------
	public Vector getPackages(String pckName) throws Exception {
		Vector p = new Vector();
		// For "com.a" the prefix is "com/a" and len is 6. "com/a/b/" is kept because its first '/'
		// after the prefix is at 7 and no '/' follows it. "com/a/b/c/" has a second '/', and
		// "com/a/b/X.class" ends in .class, so both are dropped.
		pckName = pckName.replace('.', '/'); //$NON-NLS-1$
		int len = pckName.length() + 1;
		Enumeration e = file.entries();
		while (e.hasMoreElements()) {
			JarEntry entry = (JarEntry) e.nextElement();
			String name = entry.toString();
			if (name.startsWith(pckName)) {
				int i = name.indexOf('/',len);
				if (i > 0) {
					int l = name.indexOf('/',i+1);
					if (l < 0 && !name.endsWith(".class")) { //$NON-NLS-1$
						p.add(entry);
					}
				}
			}
		}
		return p;
	}

	//-------------------------------------------------------------------------
	// возвращает классы пакета
	//-------------------------------------------------------------------------
	public Vector getClasses(String pckName) throws Exception{
		Vector p = new Vector();
		pckName = pckName.replace('.', '/'); //$NON-NLS-1$
		int len = pckName.length() + 1;
		Enumeration e = file.entries();
		while (e.hasMoreElements()) {
			JarEntry entry = (JarEntry) e.nextElement();
			String name = entry.toString();
			if (name.startsWith(pckName)) {
				int i = name.indexOf('/',len);
				// An entry passes only with no '/' past the prefix, a .class ending and no '$':
				// "com/a/X.class" is kept, while "com/a/X$1.class" and "com/a/b/Y.class" are not.
				if (i < 0 && name.endsWith(".class") && name.indexOf('$')<0) { //$NON-NLS-1$
					p.add(entry);
				}
			}
		}
		return p;
	}

	//-------------------------------------------------------------------------
	// возвращает имена классов пакета
	//-------------------------------------------------------------------------
	public Vector getClassesName(String pckName) throws Exception{
		Vector v = getClasses(pckName);
		Vector r = new Vector();
		int start, end;
		Enumeration e = v.elements();
		while (e.hasMoreElements()) {
			String name = e.nextElement().toString();
			// The name runs from after the last '/' to the first '.', so "com/a/X.class" gives
			// "X".
			start = name.lastIndexOf('/');
			end = name.indexOf('.');
			r.add(name.substring(start+1, end));
		}
		return r;
	}

	//-------------------------------------------------------------------------
	// возвращает имена классов пакета (файлов классов) из заданной директории
	//-------------------------------------------------------------------------
	static public Vector clasesNameFromDir(String path, String pckName) throws Exception{
		Vector v = new Vector();
		String pckPath = pckName.replace('.', File.separatorChar);   //getting package path
		File dir = new File(path+File.separator+pckPath);
		// A missing directory throws a plain Exception, which the static getClassesName takes as
		// the signal to search jars. An existing directory with no classes returns an empty Vector
		// and ends that search.
		if (!dir.exists()) {
			throw new Exception();
		}
		File[] nameList = dir.listFiles(new ExtensionFileFilter("class"));
		for (int i=0; i<nameList.length; i++){
			String fileName = nameList[i].getName();
			if (fileName.indexOf('$')<0) {
				v.add(CFile.getNameWithoutExt(fileName));
			}
		}
		return v;
	}
	
	//-------------------------------------------------------------------------
	// возвращает имена классов пакета (из файлов jar или классов) из 
	// колекции, определенной name
	//-------------------------------------------------------------------------
	static public Vector getClassesName(String pathName, String pckName){
		try {
			return clasesNameFromDir(pathName, pckName);
		} catch (Exception ef) {
			File path = new File(pathName);
			File[] list = new File[1];
			// A directory is searched for .jar files, and any other path is opened as a single
			// jar. The first jar that gives a non-empty list wins, jars that fail to open are
			// skipped, and null means nothing was found.
			if ( path.isDirectory() ) {
				list = path.listFiles(new ExtensionFileFilter("jar"));
			} else {
				list[0] = path;
			}
			if (list == null) return null;
			CPackage pck; Vector v;
			for (int i=0; i<list.length; i++) {
				pck = null;
				try {
					pck = new CPackage(list[i]);
					v = pck.getClassesName(pckName);
					if (v == null)  continue;
					if (!v.isEmpty()) {
						return v;
					}
				} catch (Exception ex) {
				} finally {
					if (pck != null) {
						try { pck.file.close(); } catch (Exception ex) {}
					}
				}
			}
		}
		return null;
	}
	
	//--------------------------------------------------------------------------------------------------
	// возвращает имена классов пакета (из файлов jar или классов) из списка, распределенного в Path Env.
	//--------------------------------------------------------------------------------------------------
	static public Vector getClassesNameFromList(String pathList, String pckName){
		StringTokenizer st = new StringTokenizer(pathList, File.pathSeparator); 
		String s;
		while (st.hasMoreTokens()) {
			// Tokens are trimmed and tried in order, and the first source that returns names ends
			// the search.
			s = st.nextToken().trim();
			Vector names = getClassesName(s, pckName);
			if( names!=null ) return names;
		}
		return null;
	}
	
	/**
	 * Класс фильтр для отбора файлов по расширению
	 */
	static class ExtensionFileFilter implements FileFilter {
	  String ext;

	  public ExtensionFileFilter(String ext) {
	    // The dot is included, so "jar" matches "lib.jar" but not "libjar"; the match is
	    // case-sensitive.
	    this.ext = "." + ext;
	  }

	  @Override
	  public boolean accept(File file) {
	    return (file.getName().endsWith(ext));
	  }
	}
}
