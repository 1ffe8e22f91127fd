/*
 * Applies a patch archive to one file. Both the target and the patch path are resolved against the
 * project base directory. The target is registered with a new backup task, which is itself
 * registered with BackupManager. ZipPatcher then runs on the two absolute paths, and any
 * IOException is reported as an invalid update file.
 */
package com.priretec.rupdate.pd.task.tasks;

import com.priretec.diffutils.ZipPatcher;
import com.priretec.rupdate.pd.project.BackupManager;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.task.Task;
import com.priretec.util.fs.Path;

import java.io.File;
import java.io.IOException;

public class Patch extends Task {

    private String patchname = null;

    private String filename = null;


    public String getFilename() {
        return this.filename;
    }



    public String getPatchname() {
        return this.patchname;
    }



    public void setFilename(String newFilename) {
        this.filename = newFilename;
    }



    public void setPatchname(String newPatchname) {
        this.patchname = newPatchname;
    }

    @Override
    public void execute() throws UpdateException {
        try {
            File fileToProcess = Path.resolveFile(this.filename, this.project.getBaseDir());
            log("Обновляемый файл " + fileToProcess);
            // The backup task gets the project and a fixed name before it is registered.
            BackUpTask backUp = new BackUpTask();
            backUp.setProject(project);
            backUp.setTaskName("PatchBackUp");
            BackupManager.getInstance().register(backUp);
            // The target is registered for backup before the patch file is even resolved, so it is
            // listed before ZipPatcher touches it.
            backUp.registerFile(fileToProcess);
            File patchFile = Path.resolveFile(this.patchname, project.getBaseDir());
            log("Файл с обновлением " + patchFile);
            ZipPatcher zp = new ZipPatcher(fileToProcess.getAbsolutePath(), patchFile.getAbsolutePath());
            zp.run();
        } catch (IOException e) {
            throw new UpdateException("Некорректный файл обновления", e);
        }
    }

}
