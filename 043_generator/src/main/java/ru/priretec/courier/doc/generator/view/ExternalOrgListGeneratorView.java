/*
 * Shows an editable property panel over a single ExternalOrgListGenerator and runs it from one
 * action. The panel and the action share that generator object: saved state fills it, refresh
 * pushes its values into the panel, and the action copies the panel values back before execute.
 * Count, name pattern and system name pattern are the only settings kept in the properties.
 */
package ru.priretec.courier.doc.generator.view;

import com.priretec.beans.BeanPropertyPanel;
import com.priretec.ui.IReactionContent;
import com.priretec.ui.IStateable;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IconAction;
import com.priretec.util.Msg;

import java.awt.event.ActionEvent;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import ru.priretec.courier.doc.generator.ExternalOrgListGenerator;

public class ExternalOrgListGeneratorView extends JScrollPane implements IStateable, IReactionContent
{
    private static final long serialVersionUID = 3117501953241460677L;
    
    /**
     * Created with the view and not reassigned within this class, so panel, state and action all
     * work on this one instance.
     */
    protected ExternalOrgListGenerator generator = new ExternalOrgListGenerator();
    protected BeanPropertyPanel        attribPanel;
    
    private ActionList      actionList;
    
    public ExternalOrgListGeneratorView() throws Exception
    {
        initComponents();
    }
    
    private void initComponents() throws Exception
    {
        attribPanel         = new BeanPropertyPanel(generator, true);
        
        setViewportView(attribPanel);
        
        actionList = new ActionList();
        actionList.addAction(new CreateCorrespondents());
    }
    
    public void saveState(Properties prop, String part)
    {
        // Keys are part plus a fixed suffix, so part Main gives
        // Main.ExternalOrgListGenerator.Count; String.valueOf stores a null pattern as the text
        // null.
        prop.setProperty(part + ".ExternalOrgListGenerator.Count", Integer.toString(generator.getCount()));
        prop.setProperty(part + ".ExternalOrgListGenerator.NamePattern", String.valueOf(generator.getNamePattern()));
        prop.setProperty(part + ".ExternalOrgListGenerator.SystemNamePattern", String.valueOf(generator.getSystemNamePattern()));
    }
    
    public void restoreState(Properties prop, String part)
    {
        String property;
        
        // Missing keys fall back to count 0 and fixed default patterns; a stored count that is not
        // an integer makes parseInt throw NumberFormatException out of this method before the
        // patterns are set.
        property = prop.getProperty(part + ".ExternalOrgListGenerator.Count", "0");
        generator.setCount(Integer.parseInt(property));
        
        property = prop.getProperty(part + ".ExternalOrgListGenerator.NamePattern", "qwerty");
        generator.setNamePattern(property);
        
        property = prop.getProperty(part + ".ExternalOrgListGenerator.SystemNamePattern", "qwerty");
        generator.setSystemNamePattern(property);
        
        try
        {
            // The panel is refreshed after all three setters so it shows the restored values; a
            // failure here is only logged.
            attribPanel.refresh(generator);
        }
        catch (Exception e)
        {
            Msg.logStackTrace(e);
        }
    }
    
    public ActionList getActionList()
    {
        return actionList;
    }
    
    class CreateCorrespondents extends IconAction
    {
        private static final long serialVersionUID = 5094051535527242612L;
        
        CreateCorrespondents()
        {
            super("Запуск", "Запуск генератора корреспондентов", "com/priretec/ui/image/", "add.gif");
        }
        
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                // Copies the edited panel values into the generator before running. If this fails,
                // the error is shown and the generator is not run.
                attribPanel.applyChanges(generator);
            }
            catch (Exception ex)
            {
                Msg.logStackTrace(ex);
                
                JOptionPane.showMessageDialog(ExternalOrgListGeneratorView.this, "Ошибка установки атрибутов", "Ошибка", JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            try
            {
                // The view itself is passed to execute; any exception is logged and reported with
                // a fixed message.
                generator.execute(ExternalOrgListGeneratorView.this);
            }
            catch (Exception ex)
            {
                Msg.logStackTrace(ex);
                
                JOptionPane.showMessageDialog(ExternalOrgListGeneratorView.this, "Ошибка генерации корреспондентов", "Ошибка", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
