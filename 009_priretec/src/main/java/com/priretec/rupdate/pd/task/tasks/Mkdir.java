/*
 * Creates the configured directory and any missing parents. It first expands project properties in
 * the path, then resolves it against the project base directory; an existing directory is left
 * alone.
 */
package com.priretec.rupdate.pd.task.tasks;

import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.util.fs.Path;

import java.io.File;
import java.io.IOException;

public class Mkdir extends AbstractFileTask {
    
    @Override
    public void execute() throws UpdateException {
        // The expanded text replaces the field, so later reads of dir see the resolved value.
        dir =  project.resolveProperty(dir);
        
        try {
            File dirToCreate = Path.resolveFile(dir, project.getBaseDir());
            if (!dirToCreate.exists()) {
                boolean result = dirToCreate.mkdirs();
                // A false result from mkdirs becomes an IOException, so the one handler below
                // reports it.
                if (!result) {
                    throw new IOException();
                }
                log("Создание каталога: " +  dirToCreate.getAbsolutePath(), 2);
            }
        } catch (IOException ex) {
            throw new UpdateException("Каталог " + dir + " не был создан!", ex);
        }
        
        
    }

}
