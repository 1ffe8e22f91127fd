/*
 * Builds a tabbed panel with one tab per applicable generator found through ServiceLoader, and
 * runs all of them from a single Create action. The generators list filled in initComponents is
 * shared by state save/restore and by the worker, so only generators whose factory reported
 * isApplicable take part. CreateDocuments hands an AddWorker to a ProgressDialog, whose run method
 * first makes sure a current local org exists and then executes each generator in tab order with
 * the same progress indicator.
 */
package ru.priretec.courier.doc.generator.view;

import com.priretec.courier.doc.LocalOrg;
import com.priretec.ui.IReactionContent;
import com.priretec.ui.IStateable;
import com.priretec.ui.UITools;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.waitpls.IPIRunnable;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.ui.waitpls.ProgressDialog;
import com.priretec.util.Msg;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.ServiceLoader;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import ru.priretec.courier.doc.generator.AbstractGenerator;
import ru.priretec.courier.doc.generator.DocumentsGenerator;
import ru.priretec.courier.doc.generator.GeneratorFactory;

public class DocumentsGeneratorView extends JScrollPane implements IStateable, IReactionContent
{
    private static final long serialVersionUID = -7927354157087272030L;
    
    /**
     * Filled once during construction, in ServiceLoader discovery order, which is also the order
     * of the tabs.
     */
    protected List<AbstractGenerator> generators = new ArrayList<AbstractGenerator>(5);
    
    private ActionList   actionList;
    
    public DocumentsGeneratorView() throws Exception
    {
        initComponents();
    }
    
    private void initComponents() throws Exception
    {
        actionList = new ActionList();
        actionList.addAction(new CreateDocuments());
        
        JTabbedPane tp = new JTabbedPane();
        
        // Factories come from the classpath service provider registrations for GeneratorFactory;
        // with none registered the tab pane stays empty and Create runs nothing.
        ServiceLoader<GeneratorFactory> loader = ServiceLoader.load(GeneratorFactory.class);
        AbstractGenerator gen = null;
        
        for (GeneratorFactory factory: loader)
        {
            // getGenerator is called for every factory, applicable or not; only applicable ones
            // are kept.
            gen = factory.getGenerator();
            
            if (factory.isApplicable())
            {
                generators.add(gen);
                
                // The generator's property panel becomes the tab content, with its title as both
                // tab label and tooltip.
                tp.addTab(gen.getTitle(), null, gen.getPropertyPanel(), gen.getTitle());
            }
        }
        
        setViewportView(tp);
    }
    
    public void saveState(Properties prop, String part)
    {
        String newpart;
        
        for (AbstractGenerator generator: generators)
        {
            // Every generator receives the same prefix: with part View it is
            // View.DocumentsGenerator.
            newpart = part + "." + "DocumentsGenerator";
            
            generator.saveState(prop, newpart);
        }
    }
    
    public void restoreState(Properties prop, String part)
    {
        String newpart;
        
        for (AbstractGenerator generator: generators)
        {
            newpart = part + "." + "DocumentsGenerator";
            
            generator.restoreState(prop, newpart);
        }
    }
    
    public ActionList getActionList()
    {
        return actionList;
    }
    
    class CreateDocuments extends IconAction
    {
        private static final long serialVersionUID = -5870466215257427897L;
        
        CreateDocuments()
        {
            super("Создать", "Создать документы", "com/priretec/ui/image/", "add.gif");
        }
        
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                Window owner = UITools.getComponentOwner(DocumentsGeneratorView.this);
                ProgressDialog dlg = new ProgressDialog(owner, "Генерация документов", "Операция");
                AddWorker wrk = new AddWorker();
                
                // Any exception while creating the dialog or starting the work is logged and
                // reported with a fixed message.
                dlg.runWork(wrk);
            }
            catch (Exception ex)
            {
                Msg.logStackTrace(ex);
                
                JOptionPane.showMessageDialog(DocumentsGeneratorView.this, "Ошибка генерации корреспондентов", "Ошибка", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    class AddWorker implements IPIRunnable
    {
        public void run(IProgressIndicator pi) throws Throwable
        {
            // The generator program and the admin client choose no organisation: DocumentsGenerator
            // makes the first local org current, as the new documents need one.
            if (LocalOrg.getCurrentOrg() == null)
                new DocumentsGenerator();
            // Generators run one after another with the shared indicator; a throw from one stops
            // the rest, since the loop has no catch.
            for (AbstractGenerator generator: generators)
            {
                generator.execute(pi);
            }
        }
    }
}
