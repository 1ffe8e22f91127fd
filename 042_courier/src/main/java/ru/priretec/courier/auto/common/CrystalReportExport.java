/*
 * Exports reports described in an XML configuration to files, and can file each exported file as a
 * Courier document to recipient organizations. initialize parses the config, taken from the
 * "config" argument or the default path, and builds one ReportWrapper per "report" element,
 * keeping only those whose report was found or built. execute walks the wrappers in order. For
 * each one it maps the format name to a numeric code, exports to a date-stamped file and, if
 * document creation is on and the export succeeded, gathers the organizations of the named
 * recipient lists and hands the file to ReportProcess.
 */
package ru.priretec.courier.auto.common;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.RecipientList;
import com.priretec.courier.proc.report.ReportProcess;
import com.priretec.report.IReportComponent;
import com.priretec.report.Report;
import com.priretec.report.ReportsGroup;
import com.priretec.report.builder.MainReportsBuilder;
import com.priretec.report.builder.ParameterDefinitionsBuilder;
import com.priretec.report.builder.ReportBuilder;
import com.priretec.report.definitions.parameter.ParameterDefinition;
import com.priretec.report.engine.AbstractReportEngine;
import com.priretec.report.engine.ReportEngineManager;
import com.priretec.report.event.ReportEvent;
import com.priretec.util.xml.DOMTools;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import ru.priretec.clf.Log;
import ru.priretec.courier.auto.server.ExecutionContext;

/**
 * The class represents the standard auto procedure that exports reports to files
 * in the formats given in the configuration file (Config/crystalReportExport.xml by default)
 * and, if configured, creates Courier documents with the exported files.
 */
public class CrystalReportExport implements Procedure {
    /**
     * Shared by the static getFormat and by the nested ReportWrapper.
     */
    static Log logger = Log.getLogger(CrystalReportExport.class.getName());    
    private static final String ARG_CONFIG = "config";
	private static final String ARG_REPORT = "report";
	private static final String DEFAULT_CONFIG_FILE_NAME = "Config/crystalReportExport.xml";
	
	/**
	 * Keys must match the exportFormatName attribute exactly and case-sensitively: "Excel 8.0"
	 * gives 19, but "excel 8.0" gives -1.
	 */
	private static Map<String, Short> formats = new HashMap<String, Short>(25);

	static {
		formats.put("Crystal Reports", (short) 0);
		formats.put("Data Interchange", (short) 1);
		formats.put("Word for Windows", (short) 2);
		formats.put("Record Style", (short) 3);
		formats.put("Rich Text", (short) 4);
		formats.put("Comma Separated Values", (short) 5);
		formats.put("Tab Separated Values", (short) 6);
		formats.put("Character Separated Values", (short) 7);
		formats.put("Text", (short) 8);
		formats.put("Paginated Text", (short) 9);
		formats.put("Tab Separated Text", (short) 10);
		formats.put("Lotus WKS", (short) 11);
		formats.put("Lotus WK1", (short) 12);
		formats.put("Lotus WK3", (short) 13);
		formats.put("Excel 4.0", (short) 14);
		formats.put("Excel 5.0", (short) 15);
		formats.put("Excel 5.0 Tabular", (short) 16);
		formats.put("Excel 7.0", (short) 17);
		formats.put("Excel 7.0 Tabular", (short) 18);
		formats.put("Excel 8.0", (short) 19);
		formats.put("Excel 8.0 Tabular", (short) 20);
		formats.put("HTML 3.0 Draft Standard", (short) 21);
		formats.put("HTML 3.0 Explorer 2.0", (short) 22);
		formats.put("HTML 3.0 Netscape 2.0", (short) 23);
		formats.put("RTF", (short) 24);
	}
	
    /**
     * The method returns the export format code for the given format name.
     * @return format code, or -1 if the format name is unknown
     */
	static short getFormat(String formatName) {
		Short format = formats.get(formatName);		
		short result;
		if (format != null) {
			result = format;
		} else {
			result = -1;
			logger.warning("Неизвестный формат: " + formatName);
		}
		return result;
	}
	
    private List<ReportWrapper> reportsList;


	public void initialize(Map<String, String> args) throws ProcedureInitializationException {
		try {			
			// Any exception from reading or parsing is only printed and logged, so initialize
			// never reports failure to its caller.
			Element xRoot = getConfigRoot(args);
			createReportsList(xRoot);
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.warning("Ошибка инициализации", ex);
		}
	}

    /**
     * The method reads the procedure configuration file and returns its root element.
     * @param args procedure additional arguments
     */	
	private Element getConfigRoot(Map<String, String> args) throws IOException, ParserConfigurationException,
			SAXException {
		String configFile = args.get(ARG_CONFIG);
		// An empty "config" value is treated the same as a missing one.
		if (configFile == null || configFile.length() == 0) {
			configFile = DEFAULT_CONFIG_FILE_NAME;			
		}
		logger.fine("configFile: " + configFile);		
		// A relative path is resolved against the process working directory, as java.io.File does.
		Document xdoc = DOMTools.createDocument(false, new File(configFile));
		logger.fine("got DOM Document");
		return xdoc.getDocumentElement();
	}
	
	private void createReportsList(Element xRoot) throws Exception {
		reportsList = new ArrayList<ReportWrapper>();
		// getElementsByTagName finds "report" elements at any depth, in document order.
		NodeList nList = xRoot.getElementsByTagName(ARG_REPORT);
		for (int i =0; i<nList.getLength(); i++) {
			Node xChild = nList.item(i);
			if (xChild.getNodeType() == Node.ELEMENT_NODE) {
				logger.fine("create new ReportAttributesHolder...");
				// A constructor exception leaves this loop and ends in initialize's catch, so
				// reports after the failing element are not loaded.
				ReportWrapper reportWrapper = new ReportWrapper((Element)nList.item(i));
				// A wrapper whose report could not be found or built is dropped, with only a
				// fine-level log entry.
				if (reportWrapper.report != null) {
					reportsList.add(reportWrapper);
				}
				logger.fine("Done!");
			}
		}
	}

    /**
     * The method exports the configured reports to files.
     * @param context execution context
     * @param userArgs user arguments
     * @exception Exception if error
     */
	public Object execute(ExecutionContext context, Object[] userArgs) throws Exception {
		logger.fine("CrystalReportExport.execute");
		// The 1-based counter means the last processed report reports position equal to the list
		// size.
		int count = 1; 
		for (Iterator iter = reportsList.iterator(); iter.hasNext();) {			
			final ReportWrapper reportWrapper = (ReportWrapper)iter.next();
			logger.fine("reportWrapper = " + reportWrapper);			
			final short format = getFormat(reportWrapper.getExportFormatName());
			logger.fine("format = " + format);
			// An unknown format skips the report entirely: no export, no document, and no progress
			// call.
			if (format == -1) {
				printLegalFormats();
				continue;
			} else {
				// exportToFile repeats the format lookup itself and records the file name only on
				// success.
				reportWrapper.exportToFile();	
				String info = "Обработка отчета " +reportWrapper.getReportTitle();
				if (logger.isDebugEnabled()) {
					logger.fine(info);
					logger.fine("reportWrapper.isCreateCourierDocument() = " + reportWrapper.isCreateCourierDocument());
				}				
				// exportedFileName is null after a failed export, so no document is created for
				// it.
				if (reportWrapper.isCreateCourierDocument() && reportWrapper.exportedFileName != null) {
					ReportProcess reportProcess = new ReportProcess();
					logger.fine("create new ReportProcess()");
					final List<ExternalOrg> recipientList = reportWrapper.getRecipientList();
					// Null means the recipient lookup threw. An empty list, where no names
					// matched, still goes on to create the document.
					if (recipientList == null) {
						logger.warning("Не удалось получить список получателей: " + reportWrapper.getReportTitle());
						continue;
					}
					// каждого получателя оборачиваем в отдельный DocDestination
					
					List<DocDestination> destinationList = new ArrayList<DocDestination>();
					for (Iterator iterator = recipientList.iterator(); iterator.hasNext();) {
						destinationList.add(new DocDestination((ExternalOrg)iterator.next()));						
					}
					
					logger.fine("destinationList = " +destinationList);
					AbstractReportEngine source = ReportEngineManager.create("Crystal");
					ReportEvent event = new ReportEvent(source, (short) 1, "export",null,null);
					event.setReportTitle(reportWrapper.getReportTitle());
					reportProcess.createDocWithReportFile(event, reportWrapper.exportedFileName, reportWrapper.getReportTitle(), destinationList);
				}
			}
			// Post-increment: the current report's position is passed first, then the counter
			// advances.
			context.progress("Готово!", count++, reportsList.size());			
			logger.fine("Готово!");
		}
		return "Done!";
	}

    /**
     * The method prints to log reporting error message with a set of allowed report format names.
     */
	private void printLegalFormats() {
		final StringBuffer sb = new StringBuffer(20);
		// HashMap iteration order is unspecified, so the listed names appear in no fixed order.
		for (final Iterator<String> it = formats.keySet().iterator(); it.hasNext();) {
			String name = it.next();
			sb.append(name);
			if (it.hasNext())
				sb.append(',');
		}
		logger.warning("Известные форматы: " + sb.toString());
	}
		

	/**
	 * Holds the attributes of one "report" element together with the Report they describe. The
	 * constructor order matters: initReport reads reportPath, so initReportPath must run before
	 * it.
	 */
	static class ReportWrapper {
		String reportPath;
		String exportFormatName;
		String outFileNamePattern;
		/**
		 * Defaults to true. Only a non-empty attribute overrides it, and Boolean.valueOf turns any
		 * text other than "true" in any case into false, so "yes" gives false.
		 */
		boolean createCourierDocument = true;
		String folderPath;
		List<String> recipientNamesList;
		private Report report;
		String exportedFileName;

		ReportWrapper(Element xReport) throws Exception{
			initReportPath(xReport);
			initExportFormatName(xReport);
			initOutFileNamePattern(xReport);
			initCreateCourierDocument(xReport);
			initFolderPath(xReport);
			initRecipientsList(xReport);			
			initReport(xReport);
		}
	

		
		private void initFolderPath(Element xReport) {
			// DOM getAttribute returns an empty string for a missing attribute, so folderPath is
			// then "".
			folderPath = xReport.getAttribute("folderPath");
			logger.fine("folderPath = " + folderPath);			
		}
		
		private void initRecipientsList(Element xReport) {
			String recipientsLists = xReport.getAttribute("recipientsLists");
			logger.fine("recipientsLists = " + recipientsLists);						
			recipientNamesList = new ArrayList<String>(); 						
			// Names are separated by ";" and empty tokens are dropped: "A;B;;C" gives [A, B, C].
			// Surrounding spaces are kept and must match the list names exactly.
			StringTokenizer st = new StringTokenizer(recipientsLists, ";");
			while (st.hasMoreTokens()) {				
				recipientNamesList.add(st.nextToken());				
			}
		}
		
		private void initCreateCourierDocument(Element xReport) {
			String str = xReport.getAttribute("createCourierDocument");
			if (str != null && str.length() != 0) {
				createCourierDocument = Boolean.valueOf(str).booleanValue();
				logger.fine("createCourierDocument = " + createCourierDocument);
			}			
		}

		private void initOutFileNamePattern(Element xReport) {
			outFileNamePattern = xReport.getAttribute("outFileNamePattern");
			logger.fine("outFileNamePattern = " + outFileNamePattern);
		}

		private void initExportFormatName(Element xReport) {
			exportFormatName = xReport.getAttribute("exportFormatName");
			logger.fine("exportFormatName = " + exportFormatName);
		}

		private void initReportPath(Element xReport) {
			// Slashes become backslashes, so "Sales/Monthly" becomes "Sales\Monthly". A missing
			// attribute gives "", which initReport treats as an inline report definition.
			reportPath = xReport.getAttribute("reportPath").replace('/', '\\');
			logger.fine("reportPath = " + reportPath);
		}
		
		String getExportFormatName() {
			return exportFormatName;
		}		
		
		public Folder getFolder() throws Exception {
			return Session.getCoreManager().getFolderManager().getFolderByName(folderPath);
		}
		
		public java.lang.String getOutFileName() {
			// The current date is argument {0}, so a pattern such as "out_{0,date,yyyyMMdd}.xls"
			// yields a dated name. Each call takes a new date.
			String outFileName = MessageFormat.format(outFileNamePattern, new Object[] {new Date()});
			logger.fine("outFileName = " + outFileName);
			return outFileName;
		}

		boolean isCreateCourierDocument() {
			return createCourierDocument;
		}
		
		public List<ExternalOrg> getRecipientList() {
			try {
				List<ExternalOrg> returnRecipientList = new ArrayList<ExternalOrg>();
				// Recipient lists are matched by exact name. Organizations from every group of
				// every matching list are concatenated, and duplicates are kept.
				List<RecipientList> rList = Session.getCoreManager().getOrgManager().getRecipientLists();			
				for (Iterator iter = rList.iterator(); iter.hasNext();) {
					RecipientList recipientList = (RecipientList)iter.next();
					if (recipientNamesList.contains(recipientList.getName())) {
						List<AbonentGroup> abonentGroups = Session.getCoreManager().getOrgManager().getAbonentGroups(recipientList);
						for (Iterator iterator = abonentGroups.iterator(); iterator.hasNext();) {
							AbonentGroup abonentGroup = (AbonentGroup)iterator.next();
							List<ExternalOrg> abonents = Session.getCoreManager().getOrgManager().getExternalOrgs(abonentGroup);
							returnRecipientList.addAll(abonents);						
						}							
					}
				}

				
				return returnRecipientList;
			} catch (Exception ex) {
				// Any failure during the lookup gives null, which execute tells apart from an
				// empty list.
				return null;
			}
			
		}
		
	

		private void initReport(Element xReport) throws Exception{
			// An empty path means the report is built from the element itself; otherwise it is
			// looked up among the globally configured reports.
			if (reportPath.length() == 0) {
				ReportBuilder reportBuilder = new ReportBuilder();				
				report = reportBuilder.create(xReport);			
			} else {
				report = findGlobalReportDefinition(reportPath);
			}
			if (report == null) {
				logger.fine("Отчет: " +this.reportPath +" не найден!");
			} else {
				// In both cases the parameter definitions from this element replace the report's
				// own definitions.
				replaceParametersDefinitions(report, xReport);
			}
		}	                                     		
	
		/**
		 * Метод осуществляет поиск отчета в верхнем уровне иерархии объектов.
		 * @param pReportPath путь к отчету
		 * @return найденный отчет
		 */
		private Report findGlobalReportDefinition(String pReportPath) throws Exception{
			Report result = null;
			String adoptedReportPath = pReportPath.replace('/', '\\'); 
		
			// The global report components are re-initialized on every lookup, that is, once per
			// configured report that has a path.
			MainReportsBuilder.initReportComponents(Session.getSession().getConfig());
			List<IReportComponent> globalReportsCollection =  MainReportsBuilder.getReportComponents();
			result = ReportsGroup.findReportInList(globalReportsCollection, adoptedReportPath);
			return result;
		}	
	
		private void replaceParametersDefinitions(Report pReport, Element xReport) {
			ParameterDefinitionsBuilder parameterDefinitionsBuilder = new ParameterDefinitionsBuilder();
			List<ParameterDefinition> parametersDefinitions = parameterDefinitionsBuilder.createParameterDefinitions(xReport);
			pReport.getReportDefinitions().setParametersDefinitions(parametersDefinitions);
		}
		
	
		String getReportTitle() {
			// Safe to dereference for wrappers in reportsList, since only wrappers with a non-null
			// report are added there.
			return report.getTitle();
		}
		
	
		void exportToFile() throws Exception{
			logger.fine("Report format: " + exportFormatName);
			// execute skips wrappers with unknown formats, so a format of -1 does not reach this
			// call from there.
			final short format = getFormat(exportFormatName);		
			final String outputFileName = getOutFileName();		
			logger.fine("Output file: " + outputFileName);
	
			// A false result is logged and leaves no exported file name, so no exception reaches execute.
			boolean result = report.exportToFile(format, outputFileName);
			if (result) {
				exportedFileName = outputFileName;
				logger.fine("Export successfully complete.");
			} else {
				exportedFileName = null;
				logger.fine("Error while report export.");
			}
		}
		
	}

}
