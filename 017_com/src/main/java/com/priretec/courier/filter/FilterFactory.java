package com.priretec.courier.filter;

import com.priretec.util.ConfigProp;
import com.priretec.util.Msg;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**  Фабрика фильтров документов.
 * Предназначена для получения списка фильтров и фильтра по умолчанию.
  */
public class FilterFactory
{
  /** Мнемоника описателя каталога имен всей совокупности XML-файлов,
   * описывающих, собственно, фильтры. */
  public static final String FILTER_KEY = "Filters";

  /** Единственный экземпляр фабрики. */
  private static FilterFactory instance;

  /** Каталог, где хранятся XML-файлы, которые соответствуют фильтрам.*/
  private String filterPath;

  public static FilterFactory getInstance()
  {
    // Created on the first call. Every later call returns that same instance.
    if (instance == null) instance = new FilterFactory();
    return instance;
  }

  private FilterFactory()
  {
    super();
  }

  /** Инициализация.
 * <p>Определяет имя каталога, где находятся XML-файлы,
 * определяющие фильтры сообщений.</p>
 *
 * @param props - указатель на файл конфигурации
   */
  public void init(ConfigProp props)
  {
    // When the property is absent, the default directory is resolved against the working directory
    // at the time init runs.
    String dirName = props.getProperty(FILTER_KEY, "config/filter");
    if (dirName != null)
    {
      File dir = new File(dirName);
      // The result of mkdirs is not checked. If creation fails, the path is still stored and
      // getFilterList later finds no files.
      if (!dir.exists()) dir.mkdirs();
      filterPath = dir.getAbsolutePath();
    }
  }

  /** Возвращает текущий путь для файлов фильтров. */
  public String getPath()
  {
    return filterPath;
  }

  /** Возвращает список объектов класса фильтров, прочитанных из определенного каталога.
 * @return возвращает список объектов класса фильтров, прочитанных из определенного каталога.
 * @throws Exception */
  public List<AbstractFilter> getFilterList()
      throws Exception
  {
    List<AbstractFilter> result = new ArrayList<AbstractFilter>(1);
    // init must run first. Before that getPath() returns null and new File(null) throws
    // NullPointerException.
    File[] list = new File(getPath()).listFiles(new ObjectFilenameFilter(".filter"));
    // listFiles returns null when the path is not a directory or cannot be read. The result is
    // then an empty list.
    if (list != null)
    {
      for (int i = 0; i < list.length; i++)
      {
        try
        {
          // One unreadable file is logged and skipped, so the remaining files still load.
          result.add(new Filter(list[i]));
        }
        catch (Exception ex)
        { // если ошибка чтения файла, то не учитываем его, а сообщаем об этом
          Msg.logStackTrace(ex);
          Msg.message(Msg.ALERT, "Ошибка чтения файла " + list[i] + ": " + ex);
        }
      }
    }
    return result;
  }

  /** Фильтр файлов, сравнивающий окончание имен файлов с заданной
   * в конструкторе строкой-мнемоникой.
   * <p>Задача - прочитать только XML-файлы с соответствующими
   * объектами. </p>
   * <p>Используется в методе <code>getFilterList()</code>.</p>
   */
  class ObjectFilenameFilter implements FilenameFilter
  {
    private String ext;
    /** Сохраняет эталонное значение - окончание имени файла.
     * @param aExt - мнемоника окончания имени сохраняемого файла.
     */
    ObjectFilenameFilter(String aExt)
    {
      ext = aExt;
    }

    public boolean accept(File dir, String name)
    {
      // Only the file name is lowercased, so ext must be lowercase. With ".filter", "A.FILTER"
      // matches. The dir argument is not used.
      return name.toLowerCase().endsWith(ext);
    }
  }

  /** Возвращает фильтр, который устанавливается по умолчанию.
 * <p>Это используется, например, при создании нового фильтра в качестве
 * фильтра по умолчанию.</p>
   * @return возвращает фильтр по умолчанию.
   */
  public IFilter getDefaultFilter()
  {
    // Every call returns the same shared AdmitAllFilter instance.
    return AdmitAllFilter.INSTANCE;
  }
}
