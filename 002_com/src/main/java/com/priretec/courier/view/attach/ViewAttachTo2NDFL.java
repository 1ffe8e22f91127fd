/*
 * Shows a report attachment in one of two ways. Files whose stored name starts with "O" go to
 * ViewMNSFile. Others are shown as a form: the XML is copied into user.dir\TMP with an
 * xml-stylesheet instruction inserted as its second line, the chosen XSL template is copied beside
 * it, and xml.bat is run on the copy. getNeedXSLFileName, getFile and execFile are the steps of
 * viewInForm that subclasses override to change template choice and rendering.
 */
package com.priretec.courier.view.attach;

import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.util.MNSUtils;
import com.priretec.ui.UITools;
import com.priretec.util.CFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import ru.priretec.courier.deploy.util.ViewMNSFile;

public class ViewAttachTo2NDFL extends ViewAttachInTMP{

  /**
   * Quoted path of cstart1.bat in the working directory; viewFile runs it when isBynaryFileName
   * returns an empty string.
   */
  protected static final String ATTR_RUN_VIEW = "\"" + System.getProperty("user.dir") + "\\cstart1.bat" + "\"";

  /**
   * Quoted path of xml.bat in the working directory; viewInForm runs it on the prepared TMP copy.
   */
  protected static final String ATTR_RUN = "\"" + System.getProperty("user.dir") + "\\xml.bat" + "\"";

  /**
   * Folder holding the XSL templates, set by the constructors; the no-argument constructor uses
   * user.dir\Nalog\2NDFL.
   */
  protected String ATTR_PATH_XSL = "";


  public ViewAttachTo2NDFL(){
    this(System.getProperty("user.dir") + "\\Nalog\\2NDFL");
  }

  public ViewAttachTo2NDFL(String path){
    setPathXSL(path);
  }

  protected void setPathXSL(String path){
    ATTR_PATH_XSL = path;
  }

  /**выполняем
   *
   *@exception  Exception
   */
  public void execute() throws Exception{
    File path = new File(ATTR_PATH_XSL);
    File file = new File(parameter);
    // The viewer is chosen by the file name stored in the attachment's parameters, not by the name
    // of the file at parameter. Upper-casing makes the "O" check ignore case.
    String realFileName = MNSUtils.getSignNeededAttach(acc.getCurrentDoc()).getData().getTextParam(AttachParams.FileName);
    if(realFileName.toUpperCase().startsWith("O")){
      ViewMNSFile.run(acc.getParentComponent(), file, realFileName);
      return;
    }
    viewInForm(path, file);
  }

  /**определяем режим просмотра
   */
  protected void viewer(File file, File path) throws Exception{
    // isView returns the index of the pressed button: 0 shows the file and 1 the form. Отмена (2)
    // and closing the dialog (JOptionPane.CLOSED_OPTION, -1) fall to default and show nothing.
    switch (isView()){
      case 0:
        viewFile(file);
        break;
      case 1:
        viewInForm(path, file);
        break;
      default:
        break;
    }
  }

  /**Показываем в виде бланка
   */
  protected  void viewInForm(File path, File file)throws Exception{
    // A missing template folder stops the view with an exception before anything is copied.
    if(!path.exists()){
      throw new Exception("Отсутствует путь: " + path);
    }
    // The template must be chosen before getFile, because getFile writes its name into the copy;
    // with a null template this class's getFile makes an unchanged copy.
    File xslFile = getNeedXSLFileName(path, file);
    File newFile = getFile(path, file, xslFile);
    try{
      // An IOException from launching is only logged; an InterruptedException propagates.
      execFile(ATTR_RUN, newFile);
    }catch (IOException ex){
      CommonUtils.logMessage("Ошибка запуска программы просмотра файла", ex, true);
    }
  }

  /**Показываем как файл
   */
  protected void viewFile(File file) throws Exception
  {

      try{
          long hash = -1;
          File newFile = new File(System.getProperty("user.dir") + "\\TMP", file.getName());
          // A signed document is viewed through a TMP copy, so edits made in the viewer never
          // reach the signed file.
          if(acc.getCurrentDoc().isSigned()){
              CFile.copyFile(file, newFile);
              newFile.deleteOnExit();
          }else{
              newFile = file;
              // An unsigned document is opened in place and hashed before the viewer runs; -1 in
              // hash means no comparison is made.
              hash = getHashForFile(new File(parameter));
          }
          try
          {
              if (isBynaryFileName(file).equals("")) {
                  execFile(ATTR_RUN_VIEW, newFile);
              } else {
                  execFile(ATTR_RUN_EXTENTION[0], newFile);
              }
          }catch (IOException ex)
          {
              CommonUtils.logMessage("Ошибка запуска программы просмотра файла", ex, true);
          }
          if(hash != -1){
              // A different hash after the viewer exits means the file was edited. The document
              // then gets the current time as its last-modify date and is saved.
              if(hash != getHashForFile(new File(parameter))){
                  acc.getCurrentDoc().setLastModifyDate(new Date());
                  DocumentFactory.getInstance().saveDocument(acc.getCurrentDoc());
              }
          }

      }catch (IOException e1)
      {
          CommonUtils.logMessage("Ошибка запуска программы просмотра файла", e1, true);
      }
  }

  /**получаем файл и его xsl
   *@param  xslPath       путь к папке с шаблонами
   *@param  file        файл для просмотра
   *@exception  Exception   генерим исключение
   */
  protected File getFile(File xslPath, File file, File xslFile) throws Exception{
    // The copy keeps the original name, so viewing another file with the same name overwrites an
    // earlier copy in TMP.
    File newFile = new File(System.getProperty("user.dir") + "\\TMP", file.getName());
    newFile = copyFile(file, newFile, xslFile);
    if(!newFile.exists()){
      throw new Exception("Ошибка переноса файла: " + file + " в TMP");
    }
    if((xslFile != null) && (xslFile.exists())){
      // The template goes into the same TMP folder because the inserted instruction names it
      // without a path, so it resolves next to the XML copy.
      CFile.copyFile(xslFile, new File(newFile.getParent(), xslFile.getName()));
      new File(newFile.getParent(), xslFile.getName()).deleteOnExit();
    }
    newFile.deleteOnExit();
    return newFile;
  }

  /**запускаем программу и ждем ее завершения, чтобы viewFile сравнил хеш файла уже после правки
   *
   *@param  cmd        путь к программе
   *@param  newFile   файл для просмотра
   *@exception  IOException     генерим ошибку работы с файлами
   *@exception  InterruptedException  генерим ошибку
   */
  protected void execFile(String cmd, File newFile) throws IOException,
  InterruptedException{
    String[] cmdToExecute = { cmd, newFile.getAbsolutePath() };
    Runtime.getRuntime().exec(cmdToExecute).waitFor();
  }

  /**получаем имя шаблона для просмотра Форм
   *
   *@param  xslPath       путь к папке со всеми файлами шаблонов
   *@param  fileXML       Файл для просмотра
   *@exception  Exception  генерим ошибку
   *@return    File      поитной путь к нужному файлу xsl
   */
  protected File getNeedXSLFileName(File xslPath, File fileXML) throws Exception{
    File retValue = null;
    // The template name comes from the file's ВерсФорм value, for example 5.01 gives 5.01.xsl in
    // xslPath; an empty or missing value selects default.xsl.
    String version = MNSUtils.getParameter(fileXML, "ВерсФорм", null);
    if((version == null) || (version.length() == 0)){
      retValue = new File(xslPath, "default.xsl");
    }else{
      retValue = new File(xslPath, version + ".xsl");
    }
    // A missing template, or a name that resolves outside xslPath, falls back to default.xsl with
    // a warning dialog. Only a missing default.xsl raises an exception.
    if(!retValue.exists() || !isInside(xslPath, retValue)){
      retValue = new File(xslPath, "default.xsl");
      if(!retValue.exists()){
        throw new Exception("Для просмотра формы, не найден файл " + retValue.getName());
      }
      JOptionPane.showMessageDialog(
        acc.getParentComponent(),
        "Для формы версии "
        + version
        + " не найден шаблон для просмотра.\nБудет использован шаблон по умолчанию!",
        "Внимание",
        JOptionPane.WARNING_MESSAGE);
    }
    return retValue;
  }

  private static boolean isInside(File dir, File file) throws IOException{
    // Canonical paths resolve ".." before comparing, and the trailing separator stops a sibling
    // such as C:\app\Nalog\2NDFL2\a.xsl from matching the base C:\app\Nalog\2NDFL. A version
    // "..\x" gives C:\app\Nalog\x.xsl, so the result is false.
    String base = dir.getCanonicalPath();
    if(!base.endsWith(File.separator)){
      base = base + File.separator;
    }
    return file.getCanonicalPath().startsWith(base);
  }

  /**копируем файл, вставляя второй строкой ссылку на xsl шаблон
   *
   *@param  from    исходный файл
   *@param  to      куда копировать результат
   *@exception  IOException  ошибка переара файла
   */
  protected File copyFile(File from, File to, File xslFile) throws IOException{
    if((xslFile == null) || !xslFile.exists()){
      CFile.copyFile(from, to);
      return to;
    }else{
      // Both streams use the platform default charset, and readLine drops line endings, so every
      // line is written back ending in \n.
      BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(from)));
      BufferedWriter out;
      try{
        out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(to)));
      }catch (IOException e){
        in.close();
        throw e;
      }
      try{
        int i = 0;
        while(in.ready()){
          String str = in.readLine();
          // The instruction goes right after the first line, the usual place of the XML
          // declaration. For example, "<?xml ...?>" followed by "<Файл ...>" becomes the
          // declaration, the instruction, then <Файл ...>. A one-line file gets no instruction.
          if(i == 1){
            out.write("<?xml-stylesheet type=\"text/xsl\" href=\"" + xslFile.getName() + "\"?>\n");
            out.write(str + "\n");
          }else{
            out.write(str + "\n");
          }
          i++;
        }
      }finally{
        in.close();
        out.close();
      }
    }
    return to;
  }

  /**показать файл или форму или отменить
   *
   *@return    номер выбора
   */
  protected int isView(){
    String iconPath = "com/priretec/courier/image/large/preview.gif";
    ImageIcon icon = UITools.loadImageIcon(iconPath);
    Object[] options ={
        "Просмотреть файл",
        "Просмотреть форму",
        "Отмена"};
    return JOptionPane.showOptionDialog(acc.getParentComponent(), "Просмотр отчетности " + acc.getCurrentDoc().getType().getName(), "Просмотр отчетности", JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, icon, options, options[0]);
  }

}
