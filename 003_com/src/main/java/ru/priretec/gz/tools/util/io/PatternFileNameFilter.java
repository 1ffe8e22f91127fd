package ru.priretec.gz.tools.util.io;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Принимает файлы, имя которых целиком соответствует регулярному выражению (файл может ещё
 * не существовать, например при распаковке).
 */
public class PatternFileNameFilter implements FileFilter
{
  private Pattern pattern;
  
  /**
   * @param flags флаги {@link Pattern}, например Pattern.CASE_INSENSITIVE (2)
   */
  public PatternFileNameFilter(String pattern, int flags)
  {
    this.pattern = Pattern.compile(pattern, flags);
  }

  public boolean accept(File file)
  {
    return pattern.matcher(file.getName()).matches();
  }
}
