/*
 * Exports keys for chosen organisations through a single key-export system. execute picks the
 * system, asking the user when more than one is configured. It then asks for local and external
 * organisations in a dialog built from the system's cipherAlgorithm parameter list, and runs
 * ExportWorker under a progress dialog. The worker runs each matching export, collects error
 * messages instead of stopping, and execute shows them all together afterwards.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.exchange.keyexport.AbstractKeyExport;
import com.priretec.courier.exchange.keyexport.ExportSystems;
import com.priretec.courier.exchange.keyexport.GetExportDlg;
import com.priretec.courier.exchange.keyexport.GetOrgsDlg;
import com.priretec.courier.exchange.keyexport.IKeyExport;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.IPIRunnable;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.ui.waitpls.ProgressDialog;
import com.priretec.ui.xmlmenu.handlers.Handler;
import com.priretec.util.Msg;
import com.priretec.util.Utility;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class KeysExportHandler extends Handler
{
    public static final String TITLE = "Экспорт ключей"; 

    /**
     * Configured in the constructor and again at the start of each execute, so every run reads the
     * current list of export systems.
     */
    private ExportSystems exportSystems = new ExportSystems();
    /**
     * The export system chosen in the current execute; ExportWorker compares its candidates
     * against it.
     */
    private AbstractKeyExport keyExport;

    public KeysExportHandler(IActionAccess acc)
    {
        super(acc);
        exportSystems.configureExportSystems();
    }

	public void execute()
    {
        final GetOrgsDlg                    configDlg;
        Window                              owner = UITools.getComponentOwner(acc.getParentComponent());
        List                                exports;
        ProgressDialog                      progressDlg;
        Map                                 map;
        List                                cryptoAlgs;
        exportSystems.configureExportSystems();
        exports = exportSystems.getExportSystems();
        // Defaults to the first system. With several systems, the first entry the user selects in
        // the dialog replaces it, and cancelling that dialog ends the action.
        keyExport = (AbstractKeyExport) exports.get(0);
        if (exports.size() > 1)
        {
            GetExportDlg exportDlg;
			if ( owner instanceof Frame )
			{
				exportDlg = new GetExportDlg((Frame)owner, exports);
			}
			else
			{
				exportDlg = new GetExportDlg((Dialog)owner, exports);
			}
            exportDlg.setExportsList(exports);
            exportDlg.setVisible(true);
            if ( exportDlg.getReturnStatus() != GetExportDlg.RET_OK )
                return;
            keyExport = (AbstractKeyExport) exportDlg.getExports().get(0);
        }
        else
        {
            keyExport = (AbstractKeyExport) exports.get(0);
        }
        map = keyExport.getParameters();
        // The cipherAlgorithm entry of the chosen system's parameters supplies the algorithm list
        // offered by the organisation dialog.
        cryptoAlgs = (List) map.get("cipherAlgorithm");
		if ( owner instanceof Frame )
		{
			configDlg = new GetOrgsDlg((Frame) owner, cryptoAlgs);
		}
		else
		{
			configDlg = new GetOrgsDlg((Dialog) owner, cryptoAlgs);
		}
        configDlg.setVisible(true);
        if ( configDlg.getReturnStatus() != GetOrgsDlg.RET_OK )
            return;
		if ( owner instanceof Frame )
		{
			progressDlg = 
            	new ProgressDialog( (Frame) owner, "Экспорт ключей", "Операция");
		}
		else
		{
			progressDlg = 
            	new ProgressDialog( (Dialog) owner, "Экспорт ключей", "Операция");
		}
        progressDlg.setProcessedInfo("Конфигурация...");
        // The worker gets the export systems for the selected local organisations, plus the
        // selected external organisations.
        ExportWorker worker = 
        	new ExportWorker(   progressDlg, 
        						exportSystems.getExportSystems(configDlg.getLocalOrgsList()), 
								configDlg.getExternalOrgsList());
        progressDlg.runWork(worker);
        // A non-null res means at least one export threw, and all of their messages appear in one
        // error dialog.
        if ( worker.res != null )
        {
            JOptionPane.showMessageDialog(acc.getParentComponent(), Utility.makeFailedMessage(worker.res), "Ошибки", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    class ExportWorker implements IPIRunnable
    {
        Component parent;
        List systems = new ArrayList();
        List externalOrgs;
        List res;
    
        ExportWorker(Component _parent, List _systems, List _externalOrgs)
        {
            parent = _parent;
            // Keeps only candidates equal to the chosen system, adding the chosen instance itself.
            // For example, three candidates of which one equals keyExport leave one entry in
            // systems.
            for (Iterator it1 = _systems.iterator(); it1.hasNext(); ) 
            {
                IKeyExport iKeyExport = (IKeyExport) it1.next();
                Msg.message( Msg.DEBUG, new StringBuffer().append("iKeyExport = ").append(iKeyExport).append(", keyExport = ").append(keyExport).toString() );
                if (iKeyExport.equals(keyExport))
                    systems.add(keyExport);
            }
    
            externalOrgs = _externalOrgs;
        }
    
        public void run(IProgressIndicator pi) throws Throwable
        {
            Iterator it1 = systems.iterator();
            // Runs every entry even after failures. Each exception's message is appended to res,
            // which is created on the first failure, so res stays null when nothing failed.
            do
            {
                if (!it1.hasNext())
                    break;
                IKeyExport iKeyExport = (IKeyExport)it1.next();
                try
                {
                    iKeyExport.execute(pi, externalOrgs);
                }
                catch (Exception ex)
                {
                    if (res == null)
                        res = new ArrayList();
                    res.add(ex.getMessage());
                    Msg.logStackTrace(ex);
                }
            } while (true);
        }
    }
}
