package com.priretec.courier.view.attach;

import com.priretec.courier.process.AttachProcess;
import com.priretec.ui.MsgBox;
import com.priretec.util.CFile;
import com.priretec.util.Executor;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import ru.priretec.core.Log;

/**просмотр средствами MS Word
 */
public class ViewMSWordAttach extends AttachProcess{

  public static final String ATTR_RUN = "\""+System.getProperty("user.dir") + "\\" + "cstart.bat" + "\" \"{0}\"";
  /**выполняем
   *
   *@exception  Exception  генериую исключение
   */

  public void execute() throws Exception{
    File file = new File(parameter);
    file = getFileName(file);
    try{
      Executor ex = new Executor(System.out,System.err);
      ex.exec(MessageFormat.format(ATTR_RUN,file.getAbsolutePath()));
    }catch (IOException ex){
      String msg = "Ошибка запуска программы просмотра файла";
      MsgBox.showErrorMessage(msg , ex);
      Log.error(msg, ex);
    }
    file.deleteOnExit();
  }

  /**получаем имя файла для запуска. Просто получаем tmp файл
   *@param  file  файл из TMP
   *@return       файл с расширением DOC
   *@exception  Exception  генериую ошибку
   */
  public File getFileName(File file) throws Exception{
    File tmp_file = new File(System.getProperty("user.dir") + "\\TMP", file.getName() + ".doc");
    CFile.copyFile(file, tmp_file);
    return tmp_file;
  }

}
