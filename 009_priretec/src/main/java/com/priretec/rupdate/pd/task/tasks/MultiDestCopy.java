/*
 * Copies either one file or a whole source directory into every directory the scanner finds under
 * the destination. The destination is stored as the scanner's directory, so the first scan yields
 * the target folders. In the directory case, dir is then switched to the source and scanned again.
 * That second scan yields the subfolders and files to recreate in each target.
 */
package com.priretec.rupdate.pd.task.tasks;

import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.util.fs.DirScaner;
import com.priretec.util.fs.Path;

import java.io.File;

public class MultiDestCopy extends Copy {

    @Override
    public void setSrc(String _srcDir) {
	this.src = _srcDir;
    }

    @Override
    public void setDest(String _dest) {
        // The destination goes into the scan directory rather than a separate field, so the first
        // getDirScanner call scans the destination.
        super.setDir(_dest);
    }

    @Override
    public void execute() throws UpdateException {
        //Вначале получаем все подкаталоги
        DirScaner ds = this.getDirScanner();
        ds.scan();
        String[] destDirectories = ds.getIncludedDirectories();

        File srcDir = Path.resolveFile(this.src, project.getBaseDir());

        //Выясняем случай: копируем содержимое каталога или отдельный файл
        File baseDir = Path.resolveFile(this.dir, project.getBaseDir());

        if (this.filename != null) {//Копируем один файл
            log("Выполняем копирование одного файла в несколько каталогов");
            File srcFile = Path.resolveFile(this.filename, srcDir);
            for (int i = 0; i < destDirectories.length; i++) {
                File destDir = Path.resolveFile(destDirectories[i], baseDir);
                // The file keeps the same relative name inside each target directory.
                File destFile = Path.resolveFile(this.filename, destDir);
                copyFile(srcFile, destFile);
            }
        } else {//Копируем каталог
            // From here on, dir names the source rather than the destination; baseDir was already
            // resolved from the destination above.
            this.setDir(this.src);
            log("Выполняем групповое копирование файлов из " + this.src + " в несколько каталогов");
            ds = this.getDirScanner();
            ds.scan();
            String[] srcDirectories = ds.getIncludedDirectories();
            String[] srcFiles = ds.getIncludedFiles();

            //Проходим по всем каталогам, выполняем копирование файлов
            for (int i = 0; i < destDirectories.length; i++) {
                File destDir = Path.resolveFile(destDirectories[i], baseDir);
                // The source subfolder names are created in the target before the files are copied
                // into it.
                this.createDirs(srcDirectories, destDir);
                this.copyFiles(srcFiles, srcDir, destDir);
            }
        }
    }

}
