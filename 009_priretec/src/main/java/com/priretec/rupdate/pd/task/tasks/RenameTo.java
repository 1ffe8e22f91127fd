package com.priretec.rupdate.pd.task.tasks;

import com.priretec.rupdate.pd.project.BackupManager;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.task.DirLengthComparator;
import com.priretec.util.CFile;
import com.priretec.util.fs.DirScaner;
import com.priretec.util.fs.Path;

import java.io.File;
import java.util.Arrays;

/**
 * Переносит файлы из одного каталога в другой.
 * <p>Если установлен атрибут filename, то переносится только указанный
 * файл, иначе переносятся все файлы, попавшие под фильтр задачи
 */
public class RenameTo extends AbstractFileTask{

  private String _src;
  private String _dest;
  private String _fileName;
  boolean _deltree = true;
  private BackUpTask backUp;
  /**
   * Устанавливает признак удаления подкаталогов в исходном каталоге
   * @param deltree значение поля deltree
   */
  public void setDeltree(boolean deltree) {
    this._deltree = deltree;
  }
  /**
   * @return значение поля deltree
   */
  public boolean getDeltree() {
    return this._deltree;
  }

  /**
   * Устанавливает имя исходного каталога, в котором надо производить поиск
   * файлов
   * @param src имя исходного каталога
   */
  public void setSrc(String src) {
    this._src = src;
    // The scanner base is set from the raw value here; the later property resolution in execute
    // changes only _src.
    super.setDir(_src);
  }

  /**
   * Устанавливает имя целевого каталога, куда надо переносить файлы
   * @param dest имя целевого каталога
   */
  public void setDest(String dest) {
    this._dest = dest;
  }

  /**
   * Устанавливает имя файла, который будет перенесен
   * @param fileName имя файла
   */
  public void setFilename(String fileName) {
    this._fileName = fileName;
  }

  /**
   * Выполняется задача
   * @throws UpdateException в случае неудачного выполнения
   */
  public void execute() throws UpdateException {
    if(_src == null){
      throw new UpdateException(
          "Атрибут \"src\" должен быть установлен"+
          " и содержать имя исходного каталога для копирования", this.location);
    }
    _src = this.project.resolveProperty(_src);

    if(_dest == null){
      throw new UpdateException(
          "Атрибут \"dest\" должен быть установлен"+
          " и содержать имя целевого каталога для копирования", this.location);
    }
    _dest = this.project.resolveProperty(_dest);

    // Each run registers a new backup task with BackupManager, and every source file is registered
    // with it before it is moved.
    backUp = new BackUpTask();
    backUp.setProject(project);
    backUp.setTaskName("RenameToBackUp");
    BackupManager.getInstance().register(this.backUp);

    File destDir = Path.resolveFile(_dest, project.getBaseDir());
    File srcDir = Path.resolveFile(_src, project.getBaseDir());

    // Both paths are compared after resolution against the project base directory, so two
    // different spellings of one directory are also rejected.
    if(srcDir.equals(destDir)){
      throw new UpdateException(
          "Внимание: имена исходного и целевого каталога совпадают: " +
          srcDir+" - "+destDir);
    }

    // Creates the destination and any missing parents before anything is moved.
    checkExisting(destDir);

    if(_fileName != null){
      log("Выполняем переименование одного файла");
      File srcFile = Path.resolveFile(_fileName, srcDir);
      // Only the file's name is kept, so a filename of "a/b.txt" ends up as destDir/b.txt.
      renameFile(srcFile, new File(destDir, srcFile.getName()));
    }else{
      log("Выполняем групповое переименование файлов");
      DirScaner ds = getDirScanner();
      ds.scan();
      String[] _includedDirectories = ds.getIncludedDirectories();
      // Directories are created before files, so a file at "sub/x.txt" finds destDir/sub already
      // in place.
      createDirs(_includedDirectories, destDir);
      String[] _includedFiles = ds.getIncludedFiles();
      renameFiles(_includedFiles, srcDir, destDir);
      // Runs only after every file has been moved. File.delete removes only empty directories, so
      // a directory still holding unmatched files makes the task fail.
      if(_deltree){
        log("Удаление подкаталогов в исходном каталоге");
        deleteDirs(_includedDirectories, srcDir);
      }
    }
  }

  // Перемещает один файл
  private void renameFile(File srcFile, File destFile)
  throws UpdateException{
    try{
      if(!srcFile.exists()){
        throw new UpdateException(
            "Не существует исходный файл: "+srcFile.getAbsolutePath());
      }
      // The file is registered with the backup before the move.
      this.backUp.registerFile(srcFile);
      CFile.moveFile(srcFile, destFile);
    }catch (Exception ex) {
      throw new UpdateException(
        "Произошла ошибка при переименовании файла: "+ex.toString(),
        ex);
    }
  }

  /**
   * Перемещает указанные файлы из исходного каталога
   * в целевой каталог
   * @param files имена файлов относительно имени каталога, которые надо
   * перенести
   * @param srcDir исходный каталог
   * @param destDir целевой каталог
   * @throws UpdateException в случае неудачи
   */
  private void renameFiles(
      String[] files, File srcDir, File destDir) throws UpdateException{
    // Null or empty input moves nothing and is not an error.
    if(files == null || files.length == 0 ||
       srcDir == null || destDir == null) return;

    for(int i = 0; i < files.length; i++){
      File srcFile = new File(srcDir, files[i]);
      File destFile = new File(destDir, files[i]);
      renameFile(srcFile, destFile);
      log("Переименование: "+srcFile+" --> "+destFile, 2);
    }
  }

  private void createDirs(String[] dirs, File destDir) throws UpdateException{
    if(dirs == null || dirs.length == 0) return;
    // mkdir creates only one level, so each parent must exist before its child; this sort supplies
    // that order. The caller's array is sorted in place.
    Arrays.sort(dirs, new DirLengthComparator(DirLengthComparator.ASCENDING));
    for(int i = 0; i < dirs.length; i++){
      File dirToCreate = new File(destDir, dirs[i]);
      log("Создание каталога: "+dirToCreate.getAbsolutePath(), 3);
      // A directory that already exists is accepted.
      if(!dirToCreate.exists() && !dirToCreate.mkdir()){
        throw new UpdateException(
            "Ошибка при создании каталога: "+
            dirToCreate.getAbsolutePath());
      }
    }
  }

  // Создает каталог вместе с недостающими родительскими каталогами
  protected void checkExisting(File file) throws UpdateException{
    // Requires the path to contain File.separator to find the parent. After mkdirs, the recursive
    // call finds the parent present and does nothing.
    if(!file.exists()){
      String name = file.getPath();
      File f = new File(
          name.substring(0, name.lastIndexOf(File.separator)));
      if(!f.exists() && !f.mkdirs()){
        throw new UpdateException(
            "Ошибка: каталог '"+f+"' не создан!");
      }
      checkExisting(f);
      if(!file.mkdir()){
        throw new UpdateException(
            "Ошибка: каталог '"+file+"' не создан!");
      }
    }
  }

  private void deleteDirs(String[] dirs, File baseDir) throws UpdateException{
    if(dirs == null || dirs.length == 0) return;
    // Deepest directories must come first, because delete fails on a directory that still has
    // subdirectories.
    Arrays.sort(dirs, new DirLengthComparator(DirLengthComparator.DESCENDING));
    for(int i = 0; i < dirs.length; i++){
      File dirToDelete = new File(baseDir, dirs[i]);
      log("Удаление каталога: "+dirToDelete.getAbsolutePath(), 3);
      if(!dirToDelete.delete()){
        throw new UpdateException(
            "Ошибка: каталог '"+dirToDelete+"' не удален!");
      }
    }
  }

}
