/*
 * Orders files by name alone, through one shared instance.
 */
package ru.priretec.gz.tools.util.io;

import java.io.File;
import java.util.Comparator;

/**
 * Упорядочивает файлы по имени.
 */
public class FileNameComparator implements Comparator<File>
{
  private static FileNameComparator instance;
  
  public static FileNameComparator getInstance()
  {
    // The instance is created on first use and reused afterwards.
    if (instance == null) instance = new FileNameComparator();
    return instance;
  }
  
  private FileNameComparator()
  {
  }

  public int compare(File f1, File f2)
  {
    // The comparison is case-sensitive, and the folder is ignored, so files with the same name in
    // different folders compare as 0.
    return f1.getName().compareTo(f2.getName());
  }
}
