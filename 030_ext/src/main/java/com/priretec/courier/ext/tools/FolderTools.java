/*
 * Converts between folder objects and backslash-separated path strings. getPathFromFolder climbs
 * parent folders recursively and joins the names from the root down. getFolderFromPath first
 * normalizes the platform file separator to a backslash. It then matches the first segment against
 * the root folder names of the current user's local organizations and resolves the rest through
 * getSubFolder.
 */
package com.priretec.courier.ext.tools;

import com.priretec.courier.app.Session;
import com.priretec.courier.basic.IFolder;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;

import java.io.File;
import java.util.List;

public class FolderTools
{
  public FolderTools()
  {}

  /**
   * Функция возвращает полный путь к папке, начиная с корневой
   */
  public String getPathFromFolder(IFolder fromFolder)
  {
    StringBuffer path = new StringBuffer(10);
    if(fromFolder != null)
    {
      // Recursion ends at a null parent, which contributes "", so the root name gets no leading
      // separator.
      String pathFromParentFolder = getPathFromFolder(fromFolder.getParentFolder());
      path.append(pathFromParentFolder);
      if(pathFromParentFolder.length() != 0)
        path.append("\\");
      path.append(fromFolder.getName());
    }
    return path.toString();
  }

  /**
   * Функция возвращает папку после разбора пути
   */
  public Folder getFolderFromPath(String path)
  {
    Folder folder = null;
    if(path != null && path.length() != 0)
      try
      {
        path = replaceSeparator(path);
        List<LocalOrg> orgs = Session.getCoreManager().getOrgManager().getAllLocalOrgsByUser(Session.getSession().getCurrentUser());
        for(LocalOrg localOrg : orgs)
        {
          Folder rootFolder = localOrg.getRootFolder();
          String name = rootFolder.getName();
          int index = path.indexOf("\\");
          String firstName = index < 0 ? path : path.substring(0, index);
          // For "Root\\A\\B" the first segment is "Root" and "A\\B" is passed on to getSubFolder;
          // a single segment selects the root folder itself.
          String nextPath = index < 0 ? null : path.substring(index + "\\".length());
          if(name.equals(firstName))
          {
            folder = nextPath == null ? rootFolder : rootFolder.getSubFolder(nextPath);
            // Organizations are tried in order until one yields a folder; any exception returns
            // null.
            if(folder != null)
              break;
          }
        }
      }
      catch(Exception exc){}
    return folder;
  }

  protected String replaceSeparator(String path)
  {
    char fileSeparator = File.separatorChar;
    char folderSeparator = "\\".charAt(0);
    // Only rewrites on platforms whose file separator is not a backslash, for example '/' becomes
    // '\\'.
    if(fileSeparator != folderSeparator)
      path = path.replace(fileSeparator, folderSeparator);
    return path;
  }
}
