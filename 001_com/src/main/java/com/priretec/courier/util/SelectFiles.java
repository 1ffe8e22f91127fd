/*
 * Shows a multi-select file-open dialog limited to one file mask and stores the chosen files in
 * flist. init must be called first to set the start folder, the mask and the filter label. run
 * then fills flist, which holds an empty array after a cancel or an error.
 */
package com.priretec.courier.util;

import com.priretec.ui.AdvancedFileChooser;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Draws file select dialog
 */
public class SelectFiles implements Runnable {

  public File[] flist;
  public Component parent;
  public File baseDir;
  public String filemask;
  public String filetype;

  public SelectFiles(Component c) {
    parent = c;
  }

  /**
   * An empty folder name falls back to the directory in the user.dir property; a null or blank
   * mask becomes "*.*", and a null or blank type label becomes the default label.
   */
  public void init(String dname, String fmask, String ftype) {
    baseDir = (dname.length() == 0)
      ? new File(System.getProperty("user.dir"))
      : new File(dname);
    filemask =
      (fmask != null && fmask.trim().length() != 0) ? fmask : "*.*";
    filetype =
      (ftype != null && ftype.trim().length() != 0) ? ftype : "Все файлы";
  }

  public void run() {
    flist = selectFiles(parent);
  }

  private File[] selectFiles(Component parent) {
    AdvancedFileChooser fChooser = new AdvancedFileChooser(baseDir);
    fChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    fChooser.setMultiSelectionEnabled(true);
    ExtensionFileNameFilter filter =
      new ExtensionFileNameFilter(new String[] {filemask}, filetype);
    fChooser.addChoosableFileFilter(filter);
    fChooser.setFileFilter(filter);
    // Turning off the accept-all choice leaves the mask filter as the only one offered.
    fChooser.setAcceptAllFileFilterUsed(false);
    int i = fChooser.showOpenDialog(parent);
    if ((i == JFileChooser.CANCEL_OPTION) ||
      (i == JFileChooser.ERROR_OPTION)) {
      return new File[] {};
    }
    return fChooser.getSelectedFiles();
  }

  public class ExtensionFileNameFilter extends FileFilter {

    private String[] extList;
    private String desc;

    public ExtensionFileNameFilter(String[] ext, String name) {
      extList = ext;
      StringBuffer sb = new StringBuffer(name);
      desc = sb.toString();
    }

    /**
     * Folders always pass so the user can browse; otherwise a name passes if it contains "." plus
     * any listed entry anywhere, so entry "xml" accepts "a.xml" and also "a.xml.bak".
     */
    public boolean accept(File f) {
      if (f.isDirectory()) {
        return true;
      }
      if (extList == null || extList.length == 0) {
        return true;
      }
      if (extList[0].equals("*.*")) {
        return true;
      }
      for (int i = 0; i < extList.length; i++) {
        String checkFileNamePattarn = "." + extList[i];
        if (f.getName().lastIndexOf(checkFileNamePattarn) != -1) {
          return true;
        }
      }
      return false;
    }

    public String getDescription() {
      return desc;
    }
  }
}
