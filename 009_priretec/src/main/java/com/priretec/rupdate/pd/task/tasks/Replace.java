/*
 * Replaces every occurrence of a search string with a replacement string, either in one named file
 * or in the files a directory scan selects. execute checks that a file or a directory is given,
 * and processTextFiles builds the file list. processFiles registers a new backup task with the
 * BackupManager and then visits each file. processFile reads a file once to see whether the string
 * occurs at all and backs it up only in that case. replace then rewrites the file through a
 * temporary file, which takes the original's place, and runs processLine on each non-empty line.
 */
package com.priretec.rupdate.pd.task.tasks;

import com.priretec.rupdate.pd.project.BackupManager;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.util.CFile;
import com.priretec.util.fs.DirScaner;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Выполняет поиск текста и замену его на другой в указанном файле или файлах,
 * удовлетворяющих фильтру
 */
public class Replace extends AbstractFileTask{
  protected String filename;
  protected String search;
  protected String replace;

  /**
   * Charset used for both reading and writing. It defaults to the platform encoding from the
   * file.encoding property, so files in any other encoding need setEncoding.
   */
  protected String encoding = System.getProperty("file.encoding");
  private BackUpTask backUp;

  /**
   * Устанавливает имя файла, в котором надо выполнить замену
   * @param _filename имя файла
   */
  public void setFilename(String _filename) {
    this.filename = _filename;
  }

  /**
   * Устанавливает искомое выражение
   * @param _search
   */
  public void setSearch(String _search) {
    this.search = _search;
  }

  public void setEncoding(String _encoding) {
    this.encoding = _encoding;
  }

  /**
   * Устанавливает выражение на которое надо выполнить замену
   * @param _replace
   */
  public void setReplace(String _replace) {
    this.replace = _replace;
  }

  /**
   * Выполняем задачу
   * @throws UpdateException в случае неудачи
   */
  public void execute() throws UpdateException {
    // When neither a file name nor a directory is set, the task does nothing and raises no error.
    if( (filename == null)&&(dir == null)) return;

    processTextFiles();
  }

  private void processTextFiles() throws UpdateException{
    if(filename != null){
      // A single file name is resolved against the project base directory, and the directory
      // filter is not applied to it.
      String[] files = {filename};
      processFiles(files, this.project.getBaseDir());
    }else if(dir == null || dir.length() == 0){
      throw new UpdateException(
          "Атрибут dir должен быть установлен ", location);
    }else{
      DirScaner dirScanner = getDirScanner();
      dirScanner.scan();
      processFiles(dirScanner.getIncludedFiles(), dirScanner.getBasedir());
    }
  }

  private void processFiles(String[] files, File baseDir) throws UpdateException{
    if(files == null || files.length == 0) return;

    // The backup task is created only when there are files to visit, and each file that changes is
    // registered with it in processFile.
    backUp = new BackUpTask();
    backUp.setProject(project);
    backUp.setTaskName("ReplaceBackUp");
    BackupManager.getInstance().register(this.backUp);

    for(int i = 0; i < files.length; i++){
      processFile(new File(baseDir, files[i]));
    }
  }

  private void processFile(File file) throws UpdateException{
    try {
      // The read-only scan comes first, so files without a match are neither backed up nor
      // rewritten.
      if(search(file)){
        // сохранение копии файла перед заменой
        this.backUp.registerFile(file);
        log("Выполняется замена подстроки в файле: "+
            file.getAbsolutePath(), 3);
        replace(file);
      }
    } catch (IOException ex) {
      throw new UpdateException(
          "Произошла ошибка доступа к файлу: "+
          file.getAbsolutePath()+"\nПодробнее: "+ex, ex);
    }
  }

  /**
   * Вернет true, если нужно выполнить замену строк
   * @param file обрабатываемый файл
   */
  private boolean search(File file) throws IOException{
    log("Выполняется поиск подстроки в файле: "+
        file.getAbsolutePath(), 3);
    BufferedReader br = new BufferedReader(
        new InputStreamReader(
          new FileInputStream(file), this.encoding));
    try {
      String line;
      while( (line = br.readLine()) != null){
        if(line.length() == 0) continue;
        if(line.indexOf(search) != -1) return true;
      }
    } finally{
      br.close();
    }

    return false;
  }

  private void replace(File file) throws IOException, UpdateException{
    BufferedReader br = new BufferedReader(
        new InputStreamReader(
            new FileInputStream(file), this.encoding));
    File temp = null;
    BufferedWriter bw = null;
    try {
      // The temporary file is created in the same directory as the target, so the final renameTo
      // stays within one directory.
      temp = CFile.createTempFile(file.getName(), ".temp", file.getParentFile());

      bw = new BufferedWriter(
          new OutputStreamWriter(
              new FileOutputStream(temp), this.encoding));
    } finally {
      // A null writer means that creating or opening the temporary file failed. The reader is
      // closed here because the copy block below will not run.
      if(bw == null) br.close();
    }
    try {
      String line;
      try{
        while( (line = br.readLine()) != null){
          if(line.length() != 0){
            bw.write(processLine(line));
          }
          // Every line, empty or not, is ended with the platform line separator. Original line
          // endings are therefore normalised, and a final newline is always written.
          bw.newLine();
        }
      }finally {
        // The nested finally closes the reader even if closing the writer throws.
        try {
          bw.close();
        } finally {
          br.close();
        }
      }
    } catch (IOException ex) {
      // If the copy fails, the partial temporary file is removed and the original file is left as
      // it was.
      if(temp.exists() && !temp.delete()){
        log("Ошибка: файл '"+temp+"' не удален!", 0);
      }
      throw ex;
    }
    // The original must be removed before the temporary file can take its name. A failed delete is
    // only logged, and the method still goes on to the rename.
    if(file.exists() && !file.delete()){
      log("Ошибка: файл '"+file+"' не удален!", 0);
    }
    if(!temp.renameTo(file)){
      throw new UpdateException(
          "Ошибка: файл '"+file+"' не переименован!");
    }
  }

  protected String processLine(String originLine){
    StringBuffer buffer = new StringBuffer();
    // Replaces non-overlapping matches from left to right. For example, with search "-" and
    // replace "+", the line "a-b-c" is built as "a", "+", "b", "+" and then the tail "c", giving
    // "a+b+c". With search "aa", the line "aaa" gets one replacement followed by "a". A line with
    // no match is returned unchanged.
    int index = originLine.indexOf(this.search);
    if(index == -1) return originLine;
    int begin = 0;
    do{
      buffer.append(originLine.substring(begin, index));
      buffer.append(replace);
      begin = index+search.length();
      index = originLine.indexOf(search, begin);
    }while(index != -1);
    buffer.append(originLine.substring(begin, originLine.length()));
    return buffer.toString();
  }

}
