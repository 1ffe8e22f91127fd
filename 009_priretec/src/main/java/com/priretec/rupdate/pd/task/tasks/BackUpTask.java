/*
 * Keeps undo copies of files registered before they change. registerFile copies each existing file
 * into a backup directory under a unique name, or records no copy for a file that does not exist
 * yet. rollback copies every backup back over its source and deletes files that had no backup.
 * cleanup deletes the backups and an emptied directory and forgets every registration. execute
 * does no work.
 */
package com.priretec.rupdate.pd.task.tasks;

import com.priretec.rupdate.pd.project.IBackUpTask;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.task.Task;
import com.priretec.util.CFile;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Обеспечиваем возвратность
 * 
 *
 */
public class BackUpTask  extends Task implements IBackUpTask {

    /**
     * Каталог, где создаём резервные файлы
     */
    private File targetDir;
    
    /**
     * Временные файлы
     */
    private Map<File,File> files = new HashMap<File,File>(1);

    /**
     * Заменяем существующие файлы
     */
    private boolean overwrite;

  @Override
    public void execute() throws UpdateException {
    }

    public File getTargetDir() throws UpdateException {
        // Created on first use as the backup.dir property plus the project base directory's name:
        // backup.dir "/var/bk" with base "/opt/app" gives "/var/bk/app".
        if (targetDir==null) {
            File backUpDir= new File(project.getProperty("backup.dir"),project.getBaseDir().getName());
            createDir(backUpDir);
            targetDir=backUpDir;
        }
        return targetDir;
  }

  /**
   * @param _overwrite заменять существующие файлы
   */
  public void setOverwrite (boolean _overwrite) {
      overwrite = _overwrite;
  }

  /**
   * @return заменять существующие файлы
   */
  public boolean getOverwrite() {
      return overwrite;
  }

  /**
   * Создаём необходимый каталог 
   * @param dirToCreate
   * @throws UpdateException
   */
  private void createDir(File dirToCreate) throws UpdateException {
      if (!dirToCreate.exists() && !dirToCreate.mkdirs()) {
          throw  new UpdateException( "Ошибка создания каталога: "+dirToCreate.getAbsolutePath());
      }
      log("Создан каталог: "+dirToCreate.getAbsolutePath(),2);
  }

  public void registerFile(File srcFile) throws UpdateException {
      File backUpFile = null;
      if (srcFile.exists()) {
          // The random UUID prefix keeps same-named files from different directories apart in the
          // one backup directory.
          backUpFile = new File(getTargetDir(),UUID.randomUUID().toString()+"-"+srcFile.getName()); 
          copyFile(srcFile, backUpFile);
      }
      // A null value marks a file absent at registration, so rollback deletes it instead of
      // restoring it.
      files.put(srcFile,backUpFile);
  }

  @Override
  public void rollback() throws UpdateException {
      log("Восстанавливаем измененные файлы");
      // Forces overwrite so copyFile replaces the changed sources; without it, copyFile returns
      // early whenever the source still exists.
      setOverwrite(true);
      for (Map.Entry<File, File> fileSet:files.entrySet()) {
          File backUpFile = fileSet.getValue();
          File srcFile = fileSet.getKey();
          if (backUpFile!=null) {
              copyFile(backUpFile, srcFile);
          } else {
              if (srcFile.exists()) {
                  if (!srcFile.delete()) {
                      throw new UpdateException( "Ошибка удаления файла: "+srcFile);
                  }
              }
          }
      }
  }

  protected void  copyFile(final File srcFile, final File destFile) throws UpdateException {
      try {
          // With overwrite off, an existing destination is left as it is; a missing source is
          // skipped without a message.
          if (destFile.exists() && !getOverwrite()) {
             return;
          }
          if (srcFile.exists()) {
              log("Резервное копирование "+srcFile.getAbsolutePath(),3);
              CFile.copyFile(srcFile, destFile);
          }
      } catch (IOException ex) {
          throw new UpdateException("Произошла ошибка при копировании файла: "+ex.toString()	, ex);
      }
  }

  @Override
  public void cleanup() throws UpdateException {
      log("Удаление резервных файлов");
      for (File backUpFile:files.values()) {
          if (backUpFile!=null && backUpFile.exists()) {
              if (!backUpFile.delete()) {
                  throw new UpdateException( "Ошибка удаления файла: "+backUpFile);
              }
          }
      }
      // May create the backup directory here if no file was ever backed up.
      File backUpDir = getTargetDir();
      if (backUpDir.exists()) {
          File[] listFiles = backUpDir.listFiles();
          // A directory that still holds files is kept; an unreadable listing, or an empty
          // directory that cannot be deleted, raises an error.
          if (listFiles == null || (listFiles.length==0 && !backUpDir.delete())) {
              throw new UpdateException( "Ошибка удаления каталога: "+backUpDir);
          }          
      }
      // Once the map is cleared, a later rollback restores nothing.
      files.clear();
  }

  /**
   * Для сценариев на BeanShell
   */
  public  Map<File,File> getFiles() {
      // Returns the live map, so changes made through it affect rollback and cleanup.
      return files;
  }
}
