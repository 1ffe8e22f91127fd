/*
 * Produces a transport setup XML by copying a model file and filling it from document fields.
 * invoke resolves the output (pathIn, nameIn) and model (pathModel, nameModel) files with
 * FileOpen, which can insert a document field value into the path and creates missing folders.
 * CopyXml copies the model text into the output, then DomXml sets orgName on add elements and
 * values on known param elements and saves as Windows-1251. A missing model or failed copy ends
 * the run early, and exceptions caught in invoke are printed only.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.util.xml.DOMTools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.OutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TransportSetupXML extends AbstractEditProc
{
  public TransportSetupXML()
  {
    super("Получение ключа шифрования"); }

  public void init(Element xnode) {
    super.init(xnode);
    this.pathIn = getAttribute(xnode, "pathIn");
    this.nameIn = getAttribute(xnode, "nameIn");
    this.pathModel = getAttribute(xnode, "pathModel");
    this.nameModel = getAttribute(xnode, "nameModel");

    this.smtp = getAttribute(xnode, "smtp");
    this.pop3 = getAttribute(xnode, "pop3");
    this.password = getAttribute(xnode, "password");
    this.userName = getAttribute(xnode, "userName");
    this.address = getAttribute(xnode, "address");
    this.orgname = getAttribute(xnode, "systemName");  }

  /**
   * Yields null when the attribute is absent, unlike Element.getAttribute's empty string; DomXml
   * uses that null to leave the corresponding param alone.
   */
  private String getAttribute(Element _xnode, String attribute_name) {
    if (_xnode.hasAttribute(attribute_name)) {
      return _xnode.getAttribute(attribute_name);
    }
    return null;
  }

  public void invoke(IEditActionAccess acc, DocContent dc, String fieldName)
  {
    File fileIn = FileOpen(dc, this.pathIn, this.nameIn);

    if (!fileIn.exists()) {
      try
      {
        // Created before the model is checked, so with no model an empty output file may be left.
        fileIn.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    File fileModel = FileOpen(dc, this.pathModel, this.nameModel);

    if (!fileModel.exists()) {
      return;
    }
    try
    {
      CopyXml(fileIn, fileModel);
    } catch (IOException e) {
      e.printStackTrace();
      // The output is not parsed unless the copy finished.
      return;
    }
    try
    {
      DomXml(fileIn, dc);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Every add element gets orgName from the system-name field. With no param element, it
   * returns before saving, and the file stays a plain copy of the model.
   */
  private void DomXml(File _file, DocContent dc) throws Exception
  {
    Document document = DOMTools.createDocument(false, _file);
    OutputStream outputStream = null;

    NodeList entries = document.getElementsByTagName(TAG_add);

    for (int i = 0; i < entries.getLength(); i++) {
      Node element = entries.item(i);
      Element el = (Element)element;
      // Every add element gets the same orgName, from the field named by systemName.
      el.setAttribute("orgName", dc.getField(this.orgname).getValue());
    }

    entries = document.getElementsByTagName("param");

    if (entries.getLength() == 0) {
      return;
    }
    for (int i = 0; i < entries.getLength(); i++) {
      Node element = entries.item(i);
      Element el = (Element)element;

      // The first matching name wins; params with another name, or whose attribute was not
      // configured, keep the model's value.
      if ((el.getAttribute("name").equals(TAG_smtp)) && (this.smtp != null)) {
        el.setAttribute("value", dc.getField(this.smtp).getValue());
      } else if ((el.getAttribute("name").equals(TAG_pop3)) && (this.pop3 != null)) {
        el.setAttribute("value", dc.getField(this.pop3).getValue());
      } else if ((el.getAttribute("name").equals(TAG_address)) && (this.address != null)) {
        el.setAttribute("value", dc.getField(this.address).getValue());
      } else if ((el.getAttribute("name").equals(TAG_password)) && (this.password != null)) {
        el.setAttribute("value", dc.getField(this.password).getValue());
      } else if ((el.getAttribute("name").equals(TAG_userName)) && (this.userName != null)) {
        el.setAttribute("value", dc.getField(this.userName).getValue());
      }
    }
    try
    {
      // Writes the edited DOM over the copied file.
      outputStream = new FileOutputStream(_file);
      DOMTools.save(document, outputStream, "Windows-1251");
    } finally {
      outputStream.close();
    }
  }

  /**
   * Copies line by line and ends each line with "\n". The model is read as Cp1251 and written
   * in Cp1251 too.
   */
  private void CopyXml(File _fileIn, File _fileModel) throws IOException
  {
    BufferedWriter bw = null;
    try {
      BufferedReader br = null;
      try {
        // readLine strips line endings and each line is rewritten with "\n", so CRLF input becomes
        // LF and a final line always ends with a newline.
        br = new BufferedReader(new InputStreamReader(new FileInputStream(_fileModel), CODE_PAGES));
        bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(_fileIn), CODE_PAGES));

        String s = null;
        while ((s = br.readLine()) != null)
          bw.write(s + "\n");
      }
      finally {
        if (br != null) br.close(); if (bw != null) bw.close(); }
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Directory and name are concatenated directly, so the directory needs a trailing separator;
   * pathIn "out\" with user.dir "E:\w" gives E:\w\out\ plus nameIn.
   */
  private File FileOpen(DocContent _dc, String _currentInDir, String _currentFileName) {
    String patchNew;
    String path = getPatch(_currentInDir);
    if (path.indexOf("{") == -1) {
      if (!new File(path).exists()) {
        new File(path).mkdirs();
      }
      return new File(path + _currentFileName);
    }
    // "{FIELD}" in the path is replaced by the value of that document field
    String keyName = path.substring(path.indexOf("{") + 1, path.indexOf("}"));
    // Only the first {…} is replaced: "E:\t\{ID}\" with ID = "C3" becomes E:\t\C3\.
    String prefix = path.substring(0, path.indexOf("{"));
    patchNew = prefix + _dc.getField(keyName).getValue() + path.substring(path.indexOf("}") + 1);
    // If the substituted value leads outside the prefix's folder, e.g. ID = "..\z" resolving to
    // E:\z, an uncaught IllegalArgumentException ends invoke.
    if (!isInsideDir(prefix, patchNew)) {
      throw new IllegalArgumentException("Invalid path: " + patchNew);
    }

    if (!new File(patchNew).exists()) {
      new File(patchNew).mkdirs();
    }
    return new File(patchNew + _currentFileName);
  }

  private static boolean isInsideDir(String _prefix, String _path) {
    // The base folder is the prefix up to its last slash or backslash; canonical paths are
    // compared, and the added separator keeps E:\t2 from passing as inside E:\t.
    int sep = Math.max(_prefix.lastIndexOf('\\'), _prefix.lastIndexOf('/'));
    String baseDir = sep >= 0 ? _prefix.substring(0, sep + 1) : _prefix;
    try {
      String base = new File(baseDir).getCanonicalPath();
      String target = new File(_path).getCanonicalPath();
      String baseWithSep = base.endsWith(File.separator) ? base : base + File.separator;
      return target.equals(base) || target.startsWith(baseWithSep);
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * A path with no colon is treated as relative to the working directory, joined with a backslash;
   * a path containing a drive colon is used directly.
   */
  private String getPatch(String _currentInDir) {
    if (_currentInDir.indexOf(":") == -1) {
      return System.getProperty("user.dir") + "\\" + _currentInDir;
    }
    return _currentInDir;
  }

  /**
   * Name attribute values that DomXml matches on param elements.
   */
  static String TAG_add = "add";
  static String TAG_smtp = "serverAddressSMTP";
  static String TAG_pop3 = "serverAddressPOP3";
  static String TAG_password = "password";
  static String TAG_userName = "userName";
  static String TAG_address = "address";
  static String CODE_PAGES = "Cp1251";
  public String pathIn;
  public String nameIn;
  public String pathModel;
  public String nameModel;
  public String smtp;
  public String pop3;
  public String password;
  public String userName;
  public String address;
  public String orgname;
}
