package com.priretec.courier.view.attach;

import com.priretec.util.CFile;

import java.io.File;

/**просмотр средствами MS Excel
 */
public class ViewMSExcelAttach extends ViewMSWordAttach{

  /**получаем имя файла для запуска. Просто получаем tmp файл
   *@param  file  файл из TMP
   *@return       файл с расширением XLS
   *@exception  Exception  генериую ошибку
   */
  public File getFileName(File file) throws Exception{
    File tmp_file = new File(System.getProperty("user.dir") + "\\TMP", file.getName() + ".XLS");
    CFile.copyFile(file, tmp_file);
    return tmp_file;
  }

}
