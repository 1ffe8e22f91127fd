/*
 * Builds a transport configuration file from a template and fills it from the current document.
 * setTransportProp resolves the output and template paths, creates the output file if absent,
 * copies the template over it, and then edits the copy's XML with values taken from document
 * fields. init or the setters fill the instance fields. smtp, pop3, password, userName, address
 * and orgname hold names of document fields, not the values written. Every failure after path
 * resolution is printed and stops the remaining steps.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.priretec.core.xml.Dom;

public class SetTransportPropFromCard extends AbstractEditProc {

	public SetTransportPropFromCard() {
		super("Настройка транспорта");
	}

	@Override
	public void init(Element xnode) {
		super.init(xnode);
		pathIn = getAttribute(xnode,"pathIn");
		nameIn = getAttribute(xnode,"nameIn");
		pathModel = getAttribute(xnode,"pathModel");
		nameModel = getAttribute(xnode,"nameModel");
		nameModelCSCP = getAttribute(xnode,"nameModelCSCP");
		smtp = getAttribute(xnode,"smtp");
		pop3 = getAttribute(xnode,"pop3");
		password = getAttribute(xnode,"password");
		userName = getAttribute(xnode,"userName");
		clientName = getAttribute(xnode,"clientName");
		address = getAttribute(xnode,"address");
		orgname = getAttribute(xnode,"systemName");
	}

	/**
	 * Returns null rather than an empty string for a missing attribute, so DomXml can skip a param
	 * whose field name was not configured.
	 */
	private String getAttribute(Element _xnode, String name) {
		if(_xnode.hasAttribute(name))
		return _xnode.getAttribute(name);
		return null;
	}

	public void invoke(IEditActionAccess acc, DocContent dc, String columnName) {
		setTransportProp(dc);
	}

    public void setTransportProp(DocContent dc) {

    	File fileIn = FileOpen(dc,pathIn, nameIn);
    	if(!fileIn.exists()){
    		try {
				fileIn.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
    	}
    	// The template name comes from nameModelCSCP. If the template is missing, the method
    	// returns and the output file stays as it was, possibly just created empty.
    	File fileModel = FileOpen(dc,pathModel, nameModelCSCP);
    	if(!fileModel.exists()) return;
    	try {
			// A copy error is printed and the DOM step is skipped.
			CopyXml(fileIn, fileModel);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
    	try {
			// Errors here, including a document field that does not exist, are printed and not
			// rethrown.
			DomXml(fileIn,dc);
		} catch (Exception e) {
			e.printStackTrace();
		}

    }

	private void DomXml(File _file, DocContent dc) throws Exception {

		Document document = Dom.read(_file);
		// Add elements, if any, take the org name field; param values are filled either way.
		NodeList entries = document.getElementsByTagName(TAG_add);
		for(int i = 0; i < entries.getLength();i++){
			Node element = entries.item(i);
			org.w3c.dom.Element el = (Element) element;
			el.setAttribute("orgName", dc.getField(orgname).getValue());
		}
		entries = document.getElementsByTagName("param");
		if(entries.getLength() == 0) return;
		for(int i = 0; i < entries.getLength();i++){
			Node element = entries.item(i);
			org.w3c.dom.Element el = (Element) element;
			// Each param is matched by its name attribute, and the first branch that matches wins.
			// serverAddress is compared case-insensitively and, like address, takes the address
			// field. DUNUserName always takes the orgname field, with no null check.
			if(el.getAttribute("name").equals(TAG_smtp) && smtp != null) {
				el.setAttribute("value", dc.getField(smtp).getValue());
			}
			else if(el.getAttribute("name").equals(TAG_pop3) && pop3 != null) {
				el.setAttribute("value", dc.getField(pop3).getValue());
			}
			else if((el.getAttribute("name").equals(TAG_address) || TAG_IP.equalsIgnoreCase(el.getAttribute("name"))) && address != null) {
				el.setAttribute("value", dc.getField(address).getValue());
			}
			else if(el.getAttribute("name").equals(TAG_password) && password != null) {
				el.setAttribute("value", dc.getField(password).getValue());
			}
			else if(el.getAttribute("name").equals(TAG_userName) && userName != null) {
				el.setAttribute("value", dc.getField(userName).getValue());
			}
			else if(el.getAttribute("name").equals(TAG_clientName)) {
				el.setAttribute("value", dc.getField(orgname).getValue());
			}
		}

		// The edited DOM is written back over the same copied file.
		Dom.write(document, _file);
	}

	/**
	 * Reads the template and writes the copy as Cp1251; every line ends with "\n".
	 */
	private void CopyXml(File _fileIn, File _fileModel) throws IOException {

		BufferedWriter bw = null;
		try {
			BufferedReader br = null;
			try {
				br = new BufferedReader(new InputStreamReader(new FileInputStream(_fileModel),CODE_PAGES));
				bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(_fileIn), CODE_PAGES));
				String s;
				while ((s = br.readLine()) != null) {
					// readLine drops line terminators, so every line is rewritten with "\n". A
					// template ending without a newline gains one, and CRLF lines become LF.
					bw.write(s + "\n");
				}
			} finally {
				if (br != null) {
					br.close();
				}
				if (bw != null) {
					bw.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	private File FileOpen(DocContent _dc, String _currentInDir, String _currentFileName) {

		String path = getPatch(_currentInDir);

		// The directory part is concatenated directly with the file name, so a path such as
		// "C:\\out\\" must end with a separator. Missing directories are created with mkdirs.
		if(path.indexOf("{") == -1){
			if (!new File(path).exists()) {
				new File(path).mkdirs();
			}
			return new File(path + _currentFileName);
		}else{
			// часть пути в фигурных скобках заменяется значением поля документа
			String field = path.substring(path.indexOf("{") + 1, path.indexOf("}"));
			String prefix = path.substring(0, path.indexOf("{"));
			String patchNew = prefix;
			patchNew += _dc.getField(field).getValue();
			patchNew += path.substring(path.indexOf("}") + 1);
			// A field value that would lead outside the directory before the braces, such as
			// "..\\x", is rejected before any directory is created.
			if (!isWithinBase(prefix, patchNew)) {
				throw new IllegalArgumentException("Недопустимое значение поля " + field);
			}
			if (!new File(patchNew).exists()) {
				new File(patchNew).mkdirs();
			}
			return new File(patchNew + _currentFileName);
		}
	}

	/**
	 * Reduces prefix to its directory part up to the last separator and resolves both paths
	 * canonically. The target passes only if it equals that directory or lies below it. If
	 * canonicalisation fails, the result is false.
	 */
	private static boolean isWithinBase(String prefix, String target) {
		int sep = Math.max(prefix.lastIndexOf('\\'), prefix.lastIndexOf('/'));
		String baseDir = sep >= 0 ? prefix.substring(0, sep + 1) : prefix;
		try {
			String base = new File(baseDir).getCanonicalPath();
			String resolved = new File(target).getCanonicalPath();
			String baseWithSep = base.endsWith(File.separator) ? base : base + File.separator;
			return resolved.equals(base) || resolved.startsWith(baseWithSep);
		} catch (IOException e) {
			return false;
		}
	}

	private String getPatch(String _currentInDir) {
    	// A path without ':' is treated as relative and joined to user.dir with a backslash. A
    	// path containing ':' is used unchanged.
    	if (_currentInDir.indexOf(":") == -1) {
    		return System.getProperty("user.dir") + "\\" + _currentInDir;
    	} else return _currentInDir;
	}

	/**
	 * These are the values of the param name attributes that DomXml looks for. CODE_PAGES is the
	 * charset used for both reading and writing in CopyXml.
	 */
	static String TAG_add = "add";
	static String TAG_smtp = "serverAddressSMTP";
	static String TAG_pop3 = "serverAddressPOP3";
	static String TAG_IP = "serverAddress";
	static String TAG_password = "password";
	static String TAG_userName = "userName";
	static String TAG_clientName = "DUNUserName";
	static String TAG_address = "address";
	static String CODE_PAGES = "Cp1251";
	/**
	 * pathIn and pathModel are directories that may contain one {field} placeholder. nameIn and
	 * nameModelCSCP are the file names appended to them.
	 */
	public String pathIn;
	public String nameIn;
	public String pathModel;
	public String nameModel;
	public String nameModelCSCP;
	public String smtp;
	public String pop3;
	public String password;
	public String userName;
	public String clientName;
	public String address;
	public String orgname;
	/**
	 * Setters exist for only six of the configuration fields.
	 */
	public void setPathIn(String path){
		pathIn = path;
	}

	public void setPathModel(String path){
		pathModel = path;
	}

	public void setNameModelCSCP(String path){
		nameModelCSCP = path;
	}

	public void setOrgname(String name){
		orgname = name;
	}

	public void setNameIn(String name){
		nameIn = name;
	}

	public void setNameModel(String name){
		nameModel = name;
	}
}
