/*
 * Variant of StringFileEditor for an archive path: its button asks only for a new file name
 * through GetNameDlg and keeps the current parent directory. It also listens for other property
 * changes and lets FileNameChanger derive the new path from the changed property.
 */
package ru.priretec.backup.utils;

import com.priretec.ui.UITools;

import java.awt.BorderLayout;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JPanel;

public class UserFileEditor extends StringFileEditor implements PropertyChangeListener {
    private FileNameChanger worker = new FileNameChanger();
    /**
     * Supplied through initMainPanel; toggling it changes only the field's editability, not the
     * button.
     */
    class MainPanel extends JPanel {
        MainPanel() {
            super(new BorderLayout());
        }
        public void setEnabled(boolean enabled) {
            field.setEditable(enabled);
        }
    }
    protected void choose() {
        File originalFile = new File((String)getValue());
        Window parent = UITools.getComponentOwner(panel);
        GetNameDlg dlg = new GetNameDlg(parent, originalFile.getName(), "ru.priretec.backup.utils.GetNameDlg.1", null);
        dlg.setVisible(true);

        String name = dlg.getName();
        if(name!=null){
            // Appends .zip unless the name already contains it somewhere: backup becomes
            // backup.zip, while backup.zip.old is left as is.
            if(name.indexOf(".zip")==-1){
                name = name+".zip";
            }
            setValue(new File(originalFile.getParentFile(), name));
        }
    }
    public void propertyChange(PropertyChangeEvent evt) {
        File file = new File((String)getValue());
        setValue(worker.getChangedName(file, evt.getPropertyName(), evt.getNewValue()));
    }
    protected void initMainPanel(){
        panel = new MainPanel();
    }
}
