/*
 * Opens the first attachment of a document whose file name does not start with "TR_" (in any case)
 * as a report view. init builds a table from configuration elements that maps a version key to a
 * launcher path and a form-path pattern. invoke exports the attachment to a file and needs a
 * selected row in the configured document table. It then either hands an XML file to the XML
 * viewer, or parses the file with the MNS parser and runs the report configured for the first
 * character of the row's form-format value. The attach, acc and table fields are overwritten on
 * each invoke, and getParam reads them, so it only works after invoke has set them.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.exchange.check.parser.MNSParser;
import com.priretec.courier.exchange.parser.MNSXMLParser;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.util.MNSUtils;
import com.priretec.courier.view.attach.ViewAttachXML;
import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.courier.view.docview.form.IDocTableView;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ViewMNSDecl extends AbstractEditProc {

	public final static String RUN="run";
	public final static String VERSION="version";
	public final static String FORM="form";
	
	public String docTableName="";
	public static MNSParser mns_perser;
	public MNSXMLParser xmlParser;

	public IEditActionAccess acc;

	public JTable table;
	
	public File attach;
	
	public Map<String, Map<String,String>> launch;
	
	public ViewMNSDecl() {
		super("Просмотр отчетности");
	}

	@Override
	public void init(Element xnode) {
		// launch is rebuilt on every init, so earlier entries are dropped; each parameter element
		// needs run, form and version attributes, and a repeated version replaces the earlier
		// entry.
		launch = new HashMap<String, Map<String, String>>();
		
		docTableName = xnode.getAttribute("docTableName");
		
		NodeList nodelist = xnode.getElementsByTagName("parameter");
		for (int j = 0; j < nodelist.getLength(); j++){
			Map<String, String> prameters=new HashMap<String, String>();
			Element node = ((Element) nodelist.item(j));
			prameters.put(RUN, getFullPath(node.getAttributes().getNamedItem(RUN).getNodeValue()));
			prameters.put(FORM, getFullPath(node.getAttributes().getNamedItem(FORM).getNodeValue()));
			launch.put(node.getAttributes().getNamedItem(VERSION).getNodeValue(), prameters);
		}
		
				
	}

	public void invoke(IEditActionAccess iEditActionAccess, DocContent docContent, String param) {
		String file_name = "";
		// Reset so that a document without a usable attachment leaves attach null and invoke
		// returns before showing anything.
		attach = null;
		for (Object docAttach : docContent.getAttaches()) {
			DocAttach da = (DocAttach) docAttach;
			file_name = da.getData().getTextParam(AttachParam.getParam(AttachParams.FileName));
			if (file_name.toUpperCase().startsWith("TR_")) continue;
			try {
				attach = da.getData().exportToFile();
			}

			catch (SQLException ex) {
				CommonUtils.logMessage("Невозможно получить файл вложения.", ex, true);
				if (attach != null) attach.delete();
				attach = null;
			}

			catch (IOException ex) {
				CommonUtils.logMessage("Невозможно получить файл вложения.", ex, true);
				if (attach != null) attach.delete();
				attach = null;
			}
			// Stops after the first non-TR attachment even when its export failed, so later
			// attachments are never tried.
			break;
		}

		try {
			
			acc = iEditActionAccess;
			IDocTableView tableView = acc.getTableView(docTableName);
			table = (JTable) tableView.getComponent();

			int currentSelectedRow = table.getSelectedRow();
			// With no selected row (-1) or no exported file, the method ends without a message.
			if (currentSelectedRow == -1 || attach == null)
				return;

			if (MNSUtils.isXMLFile(attach)) {

				xmlParser = new MNSXMLParser(attach);
				// A parse failure is only logged; the XML viewer is still opened on the same file.
				try {
					xmlParser.parse();
				} catch (Exception e) {
					CommonUtils.logMessage("Ошибка разбора файла:" + attach.getAbsolutePath(), e, true);
				}

				ViewAttachXML viewXML = new ViewAttachXML();
				viewXML.setParameter(attach.getAbsolutePath());
				viewXML.setActionAccess(acc);

				try {
					viewXML.execute();
				} catch (Exception ex) {
					CommonUtils.logMessage("Ошибка отображаения формы отчетности", ex, true);
				}

			} else {

				mns_perser=new MNSParser(attach.getAbsolutePath());
				try {
					mns_perser.parse();
				} catch (Exception ex) {
					CommonUtils.logMessage("Ошибка разбора файла:" + attach.getAbsolutePath(), ex, true);
				}

				String  version = (String) table.getValueAt(currentSelectedRow,table.getColumn("TDL_FORM_FORMAT").getModelIndex());
				
				// Only the first character of the format value is the key, e.g. "5.01" looks up
				// "5"; an unconfigured key gives a null map, which fails inside the try below and
				// is only logged.
				Map<String,String> current_run_param = launch.get(version.substring(0, 1));
				try {
					mns_perser.runReport(current_run_param.get(RUN),getParam(current_run_param, currentSelectedRow));
				} catch (Exception ex) {
					CommonUtils.logMessage("Ошибка просмотра формы:", ex, true);
				}

			}

		} catch (IOException ex) {
			CommonUtils.logMessage("Ошибка определения типа файла", ex, true);
		}
	}

	private String[] getParam(Map<String,String> current_run_param,int currentSelectedRow) {

		// Only entries 0 to 3 are filled; entries 4 to 6 stay null.
		String param[] = new String[7];
		String version =  (String) ((DocTableModel) table.getModel()).getRow(currentSelectedRow).getValue("TDL_FORM_FORMAT");
		String knf =  (String) ((DocTableModel) table.getModel()).getRow(currentSelectedRow).getValue("TDL_DECL_CODE");

		param[0] = attach.getAbsolutePath();
		// In the form pattern, {0} becomes the declaration code and {1} the format value, e.g.
		// "{0}_{1}" with "1151001" and "5.01" gives "1151001_5.01".
		param[1] = MessageFormat.format(current_run_param.get(FORM), knf, version);
		// Row number is 1-based and is passed twice, in entries 2 and 3.
		param[2] = Integer.toString(currentSelectedRow + 1);
		param[3] = param[2];

		return param;
	}
	
	private String getFullPath(String path){
		String full_path = path; 
		// A path with no colon is treated as relative and prefixed with the working directory and
		// a backslash, e.g. "rep\run.exe" becomes user.dir + "\rep\run.exe"; "C:\run.exe" is kept
		// as is.
		if (full_path.indexOf(":")==-1){
			full_path = System.getProperty("user.dir")+"\\"+full_path; 
		}
		return full_path;
	}

}
