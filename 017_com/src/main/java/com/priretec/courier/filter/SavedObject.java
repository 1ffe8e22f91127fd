/*
 * Saves and loads a named object as an XML file. write builds a DOM whose root element, supplied
 * by the subclass, carries a name attribute and the content from saveObject, then saves it in
 * Windows-1251. read parses without validation, restores the name and passes the root to
 * loadObject. The file is either set directly or picked by createFile, using a factory that
 * package code can replace along with the stream and document hooks. Both read and write need a
 * file first.
 */
package com.priretec.courier.filter;

import com.priretec.util.xml.DOMTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 *   Базовый класс для всех сохраняемых объектов программы.
 */          
public abstract class SavedObject extends NamedObject {

  /**
   * Stays null until setFile or createFile runs; isCreated treats non-null as saved.
   */
  private File file = null;
  private FileCreationFactory fileCreationFactory;

  protected SavedObject() {}
  
  /**
   * This constructor leaves the name at its default.
   */
  protected SavedObject(File file) {
    this.file = file;
  }
  
  /**
   * The copy uses the same File reference as the source.
   */
  protected SavedObject(SavedObject savedObject) {
    super(savedObject);
    this.file = savedObject.file;
  }
  
  public File getFile() {
    return file;
  }
  
  void setFileCreationFactory(FileCreationFactory fileCreationFactory) {
    this.fileCreationFactory = fileCreationFactory;
  }
  
  /**
   * Throws ClassCastException unless the argument is a SavedObject.
   */
  public void updateObject(Object anotherObject) {
    super.updateObject(anotherObject);
    this.file = ((SavedObject)anotherObject).file;
  }
  
  /**
   * Only picks a name and creates nothing on disk. With path "docs" and extension "flt" it tries
   * docs/0.flt, then docs/1.flt, and so on. It keeps the first name that does not exist, so the
   * loop runs until one is free.
   */
  public void createFile() {
    File file;
    String ext = "." + getExtension();
    String path = getPath();
    int i = 0;
    while (true) {
      StringBuffer name = new StringBuffer();
      // A null or empty path gives a name relative to the working directory.
      if (path != null && !path.equals("")) {
        name.append(path);
        name.append(File.separator);
      }
      name.append(i);
      name.append(ext);
      file = createFile(name.toString());
      if (!file.exists()) {
        this.file = file;
        break;
      }
      i++;
    }
  }
  
  protected File createFile(String name) {
    return getFileCreationFactory().createFile(name);
  }
  
  /**
   * Defaults lazily to plain File construction unless setFileCreationFactory supplied one.
   */
  FileCreationFactory getFileCreationFactory() {
    if (fileCreationFactory == null) {
      fileCreationFactory = new FileCreationFactory() {
        public File createFile(String name) {
          return new File(name);
        }
      };
    }
    return fileCreationFactory;
  }

  /**
   * Сохранён ли объект в файл.
   * @return - результат.
   */
  public boolean isCreated() {
    return (file != null);
  }
    
  /**
   * Установить имеющийся файл.
   */
  public void setFile(File file) {
    this.file = file;
  }
  
  public void setFile(String name) {
    // A null name leaves the current file unchanged.
    if (name != null) {
      String path = getPath();
      if (path != null && !path.equals("")) {
        this.file = new File(path + File.separator + name);
      } else {
        this.file = new File(name);
      }
    }
  }
  
  /**
   * Удалить файл сохранения объекта.
   */
  public void delete() {
    file.delete();
  }
  
  /** 
   * Записать данные из объекта в файл. 
   */
  public void write() throws Exception {
    // Checked before the document is built, so an unset file costs no XML work.
    if (file == null) throw new IOException("Не задан файл для записи");
    Document xdoc = composeXDocument();
    persistXDocument(xdoc);
  }
  
  void persistXDocument(Document xdoc) throws Exception {
    // The stream is opened before try, so a failed open has nothing to close. Once open, finally
    // closes it even if saving throws.
    OutputStream os = createFileOuputStream();
    try {
      DOMTools.save(xdoc, os, "Windows-1251");
    } finally {
      os.close();
    }
  }
  
  OutputStream createFileOuputStream() throws FileNotFoundException {
    return new FileOutputStream(file);
  }
  
  Document composeXDocument() throws Exception {
    Document xdoc = createDocument();
    Element root = getRootElement(xdoc);
    root.setAttribute("name", getName());
    saveObject(root, xdoc);
    // The root is attached only after saveObject has filled it.
    xdoc.appendChild(root);
    return xdoc;
  }
  
  Document createDocument() throws ParserConfigurationException, SAXException {
    return DOMTools.createDocument();
  }
  
  /** 
   * Считать данные объекта из файла. 
   */
  public void read() throws Exception {
    if (file == null) throw new IOException("Не задан файл для загрузки");
    Element xroot = createRoot(file);
    // setName trims the name and fires an event before loadObject runs, so listeners see the new
    // name while other content is still old.
    setName(xroot.getAttribute("name"));
    loadObject(xroot);
  }
  
  protected Element createRoot(File file) throws Exception {
    Document xdoc = createDocument(file);
    return xdoc.getDocumentElement();
  }
  
  Document createDocument(File file) throws IOException, ParserConfigurationException, SAXException{
    boolean validate = false;
    return DOMTools.createDocument(validate, file);
  }
  
  public abstract String getPath();

  public abstract String getExtension();
  
  protected abstract Element getRootElement(Document xdoc) throws ParserConfigurationException, SAXException;
  
  protected abstract void saveObject(Element xobject, Document xdoc) throws Exception;
  
  protected abstract void loadObject(Element xobject) throws Exception;
  
  interface FileCreationFactory {
    File createFile(String name);
  }
  

}
