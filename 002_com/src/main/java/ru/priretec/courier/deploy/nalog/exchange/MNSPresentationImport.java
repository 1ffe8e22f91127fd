/*
 * Imports tax exchange files as documents and ties them to a main document. importDoc lets the
 * user pick files; importAndAssign takes a main document and a file array, and files
 * MNSUtils.isXMLFile rejects skip the table and become enclosure documents directly. prepareTable
 * checks each readable file, records its properties in fileProperty and trims RealImportFilesCfg
 * to the prepared names. A ResultImportTable dialog then lets the user confirm files, and
 * realImport passes each one through importFile and createDoc. The inherited isAttach flag picks
 * the enclosure document type and attachment type, and importFile resets it after every file. init
 * must run first, since getCfgByKey and the selection dialog read docTypeXMLCfgMap.
 */
package ru.priretec.courier.deploy.nalog.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.event.DocContentChangeEvent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.exchange.check.parser.MNSParser;
import com.priretec.courier.exchange.parser.MNSXMLParser;
import com.priretec.courier.format.legacy.exchange.MNSDocumentProperty;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.fill.FillGroupManager;
import com.priretec.courier.process.AddFileOnDovMNS;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.FileUtil;
import com.priretec.courier.util.MNSUtils;
import com.priretec.mns.doc.MNSPayer;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.ui.waitpls.NullProgressIndicator;
import com.priretec.util.CFile;
import com.priretec.util.StringTools;
import com.priretec.util.xml.XMLPersistence;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.stream.XMLStreamException;

import org.w3c.dom.Element;

import ru.priretec.core.Log;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.ondov.Dover;
import ru.priretec.courier.deploy.util.AttachCount;
import ru.priretec.courier.deploy.util.CreateOnDov;
import ru.priretec.courier.deploy.util.HashUtils;
import ru.priretec.courier.deploy.util.IdDoc;
import ru.priretec.courier.deploy.util.IdFile;

/**
 * Shared through getInstance, so importPath, ip, fileProperty, isAttach and the errors buffer
 * carry over from one call to the next.
 */
@SuppressWarnings( {"serial","unchecked"} )
public class MNSPresentationImport extends MNSDocImport {

    // Built on the first getInstance call with a NullProgressIndicator; importDoc later replaces
    // ip with the caller's indicator.
    private static MNSPresentationImport instance;
    
    // Element names that getReportFileProperty reads through StAX to build the data used to look
    // up a power of attorney.
    private static String ELEM_NPJUL = "НПЮЛ";
    private static String ELEM_FIO = "ФИО";
    
    // Attribute names read from the elements above: the first two from ELEM_NPJUL, the name parts
    // from ELEM_FIO.
    private static String ATTR_INNJUL = "ИННЮЛ";
    private static String ATTR_KPP = "КПП";
    private static String ATTR_Family = "Фамилия";
    private static String ATTR_Patronymic = "Отчество";
    private static String ATTR_Name= "Имя";
    // Attachment type used when isAttach is set, and as the fallback when MNSDocumentProperty has
    // no entry for a document type.
    private static String ATTACH_TYPE = "MNSприложение";
    // Written only by setMainDoc; the import methods below take the main document as a parameter
    // instead.
    private Doc mainDoc;
    
    // Compared with the upper-cased file name in checkNeedToSetUPFlagForPresentation; the two
    // longer prefixes both begin with this one.
    private String PRESENTATION_DOC_FILENAME_PREFIX = "UT_";
    private String PRESENTATION_DOC_FILENAME_IP_PREFIX = "UT_USNPT";
    private String PRESENTATION_DOC_FILENAME_FL_PREFIX = "UT_ZPUFL";

    // Per-file failures from importUnformalized; clearErrors replaces the buffer, and
    // importAndAssign copies its text into the result it returns.
    private StringBuffer errors = new StringBuffer();

    public void setMainDoc(Doc mainDoc) {
        this.mainDoc = mainDoc;
    }

    
    public static MNSPresentationImport getInstance(){
        if(instance==null){
            instance = new MNSPresentationImport(); 
            instance.ip = new NullProgressIndicator();
        }
        return instance;
    }
    
    @Override
    public DocTypeXMLCfg getCfgByKey(String fileName) {
        if(docTypeXMLCfgMap==null){
            return null;
        }
        for (String key:docTypeXMLCfgMap.keySet()) {
            if(Pattern.compile(key).matcher(fileName).matches()){
                return docTypeXMLCfgMap.get(key);
            }
            
        }
        return null;
    }

    @Override
    public void init(Element xnode) throws Exception {
        if(docTypeXMLCfgMap==null){
            docTypeXMLCfgMap = new DocTypeXMLCfgMap();
        }
        prepareDocTypeXMLCfg(xnode);
    }

    @Override
    public int importDoc(IProgressIndicator pi) throws Exception {
        fileProperty = new HashMap<String, ReportFileProperty>();
        show_messag = new ShowMessage(pi);
        // The message names the licence count minus one as the user limit, and the method returns
        // before any file is touched.
        if(!HashUtils.getInstance().checkHash(getUsersSize()) ) {
            show_messag.showYes("Превышено число пользователей, больше "+(HashUtils.getInstance().getLicensCount() - 1));
            return 0;
        }
        
        // Set only after the licence check; show_messag already wraps the same indicator.
        ip = pi;
        
        getImportPath();
        PresentationSelectionFiles presSelectFiles =
            new PresentationSelectionFiles(ip.getParentComponent());

        presSelectFiles.init(importPath,docTypeXMLCfgMap);
        
        // invokeAndWait runs the selection dialog on the Swing event thread and blocks until it
        // returns, so flist can be read right after.
        SwingUtilities.invokeAndWait(presSelectFiles);
        
        File[] flist = presSelectFiles.flist;
        
        if(flist==null) {
            throw new EUserCancelled();
        }
        
        // Set before the empty check; prepareTable and realImport later reset the size to their
        // own file counts.
        ip.setSize(flist.length * 4);
        
        if(flist.length ==0) {
            return 0;
        }
        
        // The folder of the first chosen file becomes the import path, so the next selection
        // dialog starts there.
        setImportPath(flist[0].getParent());
        preparefileImportMap(flist);
        try{
            Map<String,FileAttributeHolder> preparedFilesMap = prepareTable(flist);

            // Drops configuration entries for files that prepareTable left out, such as unreadable
            // ones, so the table and importFile only see prepared names.
            for (Iterator<String> i = RealImportFilesCfg.getInstance().keySet().iterator(); i.hasNext();) {
                String key = i.next();
                if (preparedFilesMap.containsKey(key)) {
                    continue;
                }

                i.remove();
            }
            if (preparedFilesMap.isEmpty()) {
                return 0;
            }
            // Any owner that is not a JFrame is cast to JDialog.
            Window parent = UITools.getComponentOwner(ip.getParentComponent());

            ResultImportTable showtable;
            if( parent instanceof JFrame ) {
                showtable = new ResultImportTable( (JFrame)parent, RealImportFilesCfg.getInstance(), preparedFilesMap,ip, fileProperty );
            } else {
                showtable = new ResultImportTable( (JDialog)parent, RealImportFilesCfg.getInstance(), preparedFilesMap,ip, fileProperty );
            }
            // Size and layout come from the session state under "ResultImportTable" and are
            // written back once setVisible returns.
            Properties s = Session.getSession().getStateHolder();
            showtable.restoreState(s, "ResultImportTable");

            //отобразить окно посередине
            Toolkit toolkit = Toolkit.getDefaultToolkit ();
            Dimension screenSize = toolkit.getScreenSize();
            int dx = showtable.getWidth();
            int dy = showtable.getHeight();
            showtable.setSize(dx, dy);
            // Centres the dialog; an 800-pixel-wide table on a 1920-pixel screen gets x = (1920 -
            // 800) / 2 = 560.
            int x = (screenSize.width - dx) / 2;
            int y = (screenSize.height - dy) / 2;
            showtable.setLocation(x, y);

            showtable.setVisible(true);
            showtable.saveState(s, "ResultImportTable");
        
            List<File> filesForImport = showtable.getImportedFilesList();

            if( filesForImport != null && filesForImport.size()> 0 ) {
                // Calls the inherited one-argument realImport, without a main document.
                docCounter = realImport(filesForImport);
            } else {
                docCounter = 0;
            }
        } catch (IOException ioe ){
            CommonUtils.logMessage("Ошибка запуска резульитрующего окна отображения", ioe, true);
            docCounter = 0;
        }
        return docCounter;
    }

    // Sorts files by MNSUtils.isXMLFile; the formalized list goes through prepareTable and the
    // table, the other list is attached directly.
    private void defineFormalizedLists(File[] files, List<File> formalized, List<File> unfomalized) throws IOException {
        for(File file : files) {
            if(MNSUtils.isXMLFile(file)) {
                formalized.add( file );
            } else {
                unfomalized.add( file );
            }
        }
    }
    
    // Copies the list into an array of the same size for prepareTable.
    private File[] getArray(ArrayList<File> list) {
        File[] res = new File[list.size()];
        list.toArray(res);
        return res;
    }
    
    @Override
    public File createDeclFile( File formFile, MNSXMLParser mns_xmlparser, MNSParser mns_txt_parser, DocTypeXMLCfg xmlcfg ) throws Exception
    {
        Map<String,String> payersform = getFormMap( formFile, mns_xmlparser, mns_txt_parser );

        if( payersform == null ) {
            JOptionPane.showMessageDialog(
            ip.getParentComponent(),
            "Ошибка разбора файла " + formFile.getName(),
            "Ошибка разбора файла",
            JOptionPane.INFORMATION_MESSAGE);

            Log.error( "Ошибка разбора файла " + formFile.getName() + " Метод getFormMap(formFile) вернул null" );

            throw new Exception( "Ошибка разбора файла " + formFile.getName() );
        }

        // Missing map values become empty strings, so the equals checks below never see null.
        String KNDForm = ( payersform.get( "TDL_DECL_CODE" ) == null )? "" : payersform.get( "TDL_DECL_CODE" );
        String kno = ( payersform.get( "kno" ) == null )? "" : payersform.get( "kno" );

        if( kno.equals( "" ) )
        {
            if( MNSUtils.isXMLFile( formFile ) )
            {
                kno = MNSUtils.getKNOFromFile( formFile.getName(), true );

                if( kno.equals( "" ) )
                {
                    CommonUtils.logMessage( "Не возможно сформировать документ \"Декларация\"", null, true );
                    throw new Exception( "Не возможно сформировать документ \"Декларация\"" );
                }
            }

            else {
                kno = MNSUtils.getKNOFromFile( formFile.getName(), false );
                if( kno.equals( "" ) )
                {
                    CommonUtils.logMessage( "Не возможно сформировать документ \"Декларация\"", null, true );
                    throw new Exception( "Не возможно сформировать документ \"Декларация\"" );
                }
            }
        }

        MNSTRProtDoc decl = new MNSTRProtDoc( KNDForm,
            kno,
            "",
            fileAttachCreate( CFile.getTmpDirectory().getPath(), "TR_PROTDOC.xml" ) );

        return decl.createAttach();
    }
    
    
    
    // Returns the collected error text, which is empty when every step succeeded; exceptions never
    // leave the method. files must hold at least one element, because files[0] sets the import
    // path. setAttach(true) makes the first confirmed XML file an enclosure document.
    public String importAndAssign(Doc mainDoc, File[] files) {
        setMainDoc(mainDoc);
        setAttach(true);
        clearErrors();
        // This local buffer is what the method returns; the field buffer's text is appended to it
        // at the end.
        StringBuffer errors = new StringBuffer();
        fileProperty = new HashMap<String, ReportFileProperty>();
        try {
            setImportPath(files[0].getParent());
            preparefileImportMap(files);
            ArrayList<File> formalized = new ArrayList<File>();
            ArrayList<File> unformalized = new ArrayList<File>();
            defineFormalizedLists(files, formalized, unformalized );
    
            Map<String,FileAttributeHolder> preparedFilesMap = prepareTable(getArray(formalized));
            
            for (Iterator<String> i = RealImportFilesCfg.getInstance().keySet().iterator(); i.hasNext();) {
                String key = i.next();
                if (preparedFilesMap.containsKey(key)) {
                    continue;
                }
                i.remove();
            }
            // With nothing prepared the table is skipped, but non-XML files are still attached
            // below.
            if(!preparedFilesMap.isEmpty()) {
                Window parent = UITools.getComponentOwner(ip.getParentComponent());
                ResultImportTable showtable;
                if( parent instanceof JFrame ) {
                    showtable = new ResultImportTable((JFrame) parent, RealImportFilesCfg.getInstance(), preparedFilesMap,ip, fileProperty);
                } else {
                    showtable = new ResultImportTable((JDialog) parent, RealImportFilesCfg.getInstance(), preparedFilesMap,ip, fileProperty);
                }
                Properties s = Session.getSession().getStateHolder();
                showtable.restoreState(s, "ResultImportTable");
                
                //отобразить окно посередине
                Toolkit toolkit = Toolkit.getDefaultToolkit ();
                Dimension screenSize = toolkit.getScreenSize();
                int dx = showtable.getWidth();
                int dy = showtable.getHeight();
                showtable.setSize(dx, dy);
                int x = (screenSize.width - dx) / 2;
                int y = (screenSize.height - dy) / 2;
                showtable.setLocation(x, y);
                
                showtable.setVisible(true);
                showtable.saveState(s, "ResultImportTable");
                
                List<File> filesForImport = showtable.getImportedFilesList();
                
                if( filesForImport != null && filesForImport.size()> 0 ) {
                    // Counts only documents made from table-confirmed files; non-XML files are
                    // added to the count next.
                    docCounter = realImport(filesForImport, mainDoc);
                } else {
                    docCounter = 0;
                }
            }
            if (!unformalized.isEmpty()) {
                // importUnformalized clears the field buffer before it starts, so only its own
                // failures remain in it.
                docCounter += importUnformalized(unformalized, mainDoc);
            }
            
            if (getErrors().length() > 0) {
                errors.append("\n").append(getErrors());
            }
        } catch (Exception e) {
            CommonUtils.logMessage("Ошибка запуска резульитрующего окна отображения", e, true);
            errors.append("Ошибка проверки списка файлов :").append(e);
        }
        return errors.toString();
    }
    
    
    // Stops at no single failure: with three files where the second throws, it returns 2 and the
    // buffer holds one entry with that file's stack trace.
    private int importUnformalized(List<File> flist, Doc mainDoc) throws Exception {
        int imported = 0;
        clearErrors();
        for (File file : flist) {
            try {
                createDoc(file, mainDoc);
                imported++;
            } catch(Exception ex) {
                registerError(file.getName(), ex);
            }
        }
        return imported;
    }

    private void clearErrors() {
        errors = new StringBuffer();
    }
    private StringBuffer getErrors() {
        return errors;
    }
    // Each entry gives the file name, the exception message and one stack frame per line.
    private void registerError(String fileName, Exception ex) {
        errors.append("Ошибка импорта файла ").append(fileName).append(" :: ").
               append(ex.getMessage());
        for(StackTraceElement el : ex.getStackTrace()) {
            errors.append("\n").append(el.toString());
        }
    }


    // Creates an MNS_PRESENCLOSURE document holding the file as its attachment and links it to
    // doc. doc must already have an attachment at index 0, since its PACKET_ID is copied from
    // there. Both documents are saved, the new one gets a destination for each target organisation
    // of doc, and a content-change event is fired for doc.
    public void createDoc(File file, Doc doc) throws Exception {
        DocType docTypePril = Session.getCoreManager().getDocTypeManager().
            getType("MNS_PRESENCLOSURE");
        
        Doc newDoc = DocumentFactory.getInstance().createDocument(docTypePril);
        
        MNSDocumentProperty mnsDocumentProperty = MNSDocumentProperty.getInstanceByJEDocType(docTypePril.getSystemName());
  
        String attachType = "";
        // Without an MNSDocumentProperty entry for the type, ATTACH_TYPE is used.
        if(mnsDocumentProperty == null){
            attachType = getAttachType();
        } else {
            attachType = mnsDocumentProperty.getAttachType();
        }

        newDoc.setName(newDoc.getType().getName());
        
        DocAttach docAttach = MNSUtils.getDocAttach( attachType, true );
        docAttach.setRemoveSource( false );
        docAttach.setDataFile( file );

        docAttach.getData().setTextParam(AttachParams.FileName, file.getName());
        newDoc.getContent().getAttaches().addAttach( docAttach );

        // добавляем PACKET_ID 
        for (DocAttach da : newDoc.getContent().getAttachList()){
            da.getData().setTextParam("PACKET_ID",doc.getContent().getAttaches().getAttach(0).getData().getTextParam("PACKET_ID"));
        }
        
        CommonUtils.createLink(doc, newDoc);
        DocumentFactory.getInstance().saveDocument(newDoc);
        DocumentFactory.getInstance().saveDocument(doc);

        List<DocDestination> mainDocDestList = Session.getCoreManager().
                getDocDestinationManager().getDestinations(doc);
        
        // Only the target organisation of each main-document destination is carried over into a
        // new DocDestination.
        List<DocDestination> newDocDestList = new ArrayList<DocDestination>(1);
        for(DocDestination docDest : mainDocDestList){
            DocDestination newDocDest = new DocDestination(docDest.getTargetOrg());
            newDocDestList.add(newDocDest);
        }
        
        Session.getCoreManager().
        getDocDestinationManager().setDestinations(newDoc, newDocDestList);
        
        DocumentFactory.getInstance().fireDocContentChanged(new DocContentChangeEvent(doc.getContent(),5,true));
    }


    public String getAttachType() {
        return ATTACH_TYPE;
    }


    // Counts files for which importFile returns true and moves the progress bar from 1 to the list
    // size. An exception thrown by importFile, such as a failed transfer, ends the loop.
    public int realImport(List<File> flist, Doc mainDoc) throws Exception {
        ip.setProcessedInfo( "Импорт файлов" );

        ip.setSize( flist.size() );
        int successfullyImported = 0;
        int fileIdx = 0;

        for( File file:flist )
        {
            if (importFile(file, mainDoc)) {
                successfullyImported++;
                
            }

            ip.setProgress( ++fileIdx );
        }

        return successfullyImported;
    }


    // Returns true only when the document was created, in which case the source file and the
    // temporary copy are both deleted. Every return after the transfer sets isAttach back to
    // false.
    private boolean importFile(File file, Doc mainDoc) throws Exception {
        String currentFileName;
        File currentFileIn;
            // Works on the file that unSetReadOnlyFile returns; if that fails, a dialog is shown
            // and the file is skipped.
            try {
                currentFileIn = FileUtil.unSetReadOnlyFile(file);
            } catch (Exception e) {
                JOptionPane.showMessageDialog(null,"Ошибка переноса файла "+file+"в папку Tmp/Import","Ошибка импорта",JOptionPane.OK_OPTION);
                return false;
            }
            MNSXMLParser mns_xmlparser = MNSUtils.getMNSXMLParser( currentFileIn );
            MNSParser mns_txt_parser = MNSUtils.getMNSTXTParser( currentFileIn );
            if( !FileUtil.checkAccessRights( currentFileIn ) ) {
                show_messag.showYes("Ошибка открытия файла: \" " + currentFileIn.getName()+ "\" (Файл имеет атрибут только для чтения)");
                return false;
            }

            currentFileName = currentFileIn.getName();
            String fileAttachName;

            // The name must be a key that survived the pruning in importDoc or importAndAssign;
            // otherwise xmlcfg is null here.
            DocTypeXMLCfg xmlcfg = RealImportFilesCfg.getInstance().get( currentFileName );
            AttachCount count = null;
                            
            // Renames the attachment with a per-type, per-organisation, per-year counter, which
            // setCount must update before getCount is read.
            if( xmlcfg.isChangeName() ) {
                String year = this.getYear( currentFileIn, xmlcfg.getCoding() );

                count = new AttachCount( xmlcfg.getDocType(), Session.getSession().
                    getCurrentOrg().getSystemName(), year );

                count.setCount();
                
                int attachCount = Integer.parseInt(count.getCount());
                int countNumber = 3;
                int cutCount = 3;

                /*
                 * Для определения формата имени файла
                 * MNS20070525071039 номер является длинным или коротким?
                 * 
                 * Если получили NumberFormatException - значит 6 цифр.
                 */
                boolean newFormat=false;
                // Three trailing digits mark the short form: "ABC001" with counter 7 becomes
                // "ABC007". Otherwise the name is taken to end in six digits, a dot and a
                // three-letter extension: "REPORT000001.xml" with counter 42 loses its last 10
                // characters and becomes "REPORT000042.xml".
                try{
                    String buff = currentFileName.substring( currentFileName.length() - 3 );
                    Integer.parseInt( buff );
                } catch( NumberFormatException ex ){
                    newFormat=true;
                }

                if(newFormat){
                    countNumber=6;
                    cutCount = 10;
                }

                String endFileName = StringTools.padLeft( Integer.toString( attachCount ),
                    countNumber, '0' );

                fileAttachName = currentFileName.substring( 0, currentFileName.length() - cutCount ) 
                + endFileName;

                if(newFormat){
                    fileAttachName = fileAttachName + "." 
                    + currentFileName.substring(currentFileName.length() - 3);
                }

            }
            else {
                fileAttachName = currentFileName;
            }

            Log.warn( "Текущий файл: "+currentFileIn );

            // The temporary folder sits under the working directory and is joined with a
            // backslash.
            String courPath = System.getProperty( "user.dir" );
            File fileAttach = fileAttachCreate( courPath + "\\"+xmlcfg.getTmpPath(), fileAttachName );

            try{
                // A failed copy turns into a generic exception, which stops realImport for all
                // remaining files.
                FileUtil.transferFile( currentFileIn, fileAttach );
            } catch( IOException ioe ) {
                Log.error( "Операция прервана.", ioe );
                throw new Exception("Операция прервана");
            }

            try {
                // On a false result the temporary copy is removed and the source file is kept for
                // another attempt.
                if( !createDoc( fileAttach, xmlcfg, count, mns_txt_parser, mns_xmlparser, currentFileIn.getName(), mainDoc ) ) {
                    // при ошибке создания документа удаляем временный файл
                    fileAttach.delete();
                    
                    Log.error( "Ошибка при формировании документа для вложения " + fileAttach.getAbsolutePath() );
                    CommonUtils.logMessage( "Ошибка при формировании документа для вложения " + currentFileIn.getAbsolutePath(), null, true );
                    isAttach = false;
                    return false;
                    
                }
            } catch( Exception e ) {
                // A thrown exception is only logged, and both the temporary copy and the source
                // file stay on disk.
                CommonUtils.logMessage( "Ошибка создания документа: (файл " + fileAttach.getAbsolutePath()+" )", e, true );
                isAttach = false;
                return false;
            }

            // при успешном создании документа удаляем исходный файл
            currentFileIn.delete();
            // удаляем файл из tmp и сбрасываем признак вложения
            fileAttach.delete();
            
            isAttach = false;
        return true;
    }

    // Creates, fills and saves a document for one confirmed file, then links it and may add a
    // power of attorney. Every failure after the first save deletes the stored document and
    // rethrows, except the power-of-attorney step, which only logs. Returns true whenever it does
    // not throw.
    public boolean createDoc(File fileAttach, DocTypeXMLCfg xmlcfg, AttachCount count,
            MNSParser parser, MNSXMLParser xmlParser, String originalFileName, Doc mainDoc) throws Exception {

        String packageId = "";
        
        // если мы из блока вложений, то тип документа - приложение
        DocType docType;
        try {
            docType = Session.getCoreManager().getDocTypeManager().
            getType(isAttach ? "MNS_PRESENCLOSURE" : xmlcfg.getRealDocType());
        } catch (Exception e) {
            throw new Exception("Ошибка получения типа документа ("+count+")",e);
        }

        LocalOrg org = Session.getSession().getCurrentOrg();
        
        // The packet id is taken from the main document's attachments and written to the new
        // attachment, linking both to one exchange packet.
        packageId = getMainDocPacketId(mainDoc);
        DocAttach docAttach = MNSUtils.getDocAttach( isAttach ? ATTACH_TYPE : xmlcfg.getFileAttacheType(), true );

        docAttach.setDataFile( fileAttach );
        docAttach.setRemoveSource( false );
        
        docAttach.getData().setTextParam( AttachParams.FileName, fileAttach.getName() );
        docAttach.getData().setTextParam( "PACKET_ID", packageId);
         
        Doc doc = DocumentFactory.getInstance().createDocument(docType);
        // установить текущую организацию
        doc.setOrg( org );
        // автозаполнение
        try {
            // Runs the "New" fill group for the type; a missing fill file ends the import before
            // anything is saved.
            FillGroupManager.getInstance().getFillGroup( docType, "New" ).processDoc( doc.getContent() );
        } catch( FileNotFoundException e ) {
            throw new Exception("Ошибка при выполнении процедур автозаполнения: ", e);
        }
        
        // добавляем приложение
        doc.getContent().getAttaches().addAttach( docAttach );
        
        // First save; each failure path below deletes this stored document.
        DocumentFactory.getInstance().saveDocument(doc);

        // Fills fields and table rows according to the configuration, reading through whichever
        // parser matches the file.
        if( !xmlcfg.getInfillDoc().isEmpty() ) {
            try{
                for( InFillDocHolder infillParameters : xmlcfg.getInfillDoc() ) {
                    infillDocFields( xmlcfg.getRealDocType(), doc, infillParameters,
                            parser, xmlParser);
                }
            } catch(Exception ex){
                DocumentFactory.getInstance().deleteDocument(doc, false);
                throw ex;
            }
        }
        
        if( !xmlcfg.getInfillTable().isEmpty() ) {
            try {
                for( InFillDocTableHolder infillParameters : xmlcfg.getInfillTable() ) {
                    infillDocTableFields( xmlcfg.getRealDocType(), doc, infillParameters,
                        parser, xmlParser );
                }
            } catch(Exception ex) {
                DocumentFactory.getInstance().deleteDocument(doc, false);
                throw ex;
            }
        }

        // For 5.x reports the name comes from the file's "КНД" parameter; a null lookup keeps
        // whatever name the fill group set.
        if( xmlcfg.isTypeReport5x() )
        {
            String knd;
            String nameByKnd;
            try{
                knd = MNSUtils.getParameter( fileAttach, "КНД", null );
                nameByKnd = getNameByKnd( knd );
            }catch(Exception e){
                DocumentFactory.getInstance().deleteDocument(doc, false);
                throw e;
            }
        
            if( nameByKnd != null ) {
                doc.setName( nameByKnd );
            }
        } else {
            doc.setName( doc.getType().getName() );
        }
        
        // Destinations read from the file take priority; default destinations are set only when
        // ExchangeUtil.isMainOrg holds.
        List<DocDestination> dest = MNSUtils.getDestination(doc);
        if (dest != null && dest.size() > 0) {
            Session.getCoreManager().
            getDocDestinationManager().setDestinations( doc, dest);
        }
        else {
            if (ExchangeUtil.isMainOrg()) {
                Session.getCoreManager().
                getDocDestinationManager().setDefaultDestinations(doc);
            }
        }

        // Names that are null, empty or only whitespace, such as "  ", are replaced by the type
        // description from the configuration.
        if(doc.getName() == null || doc.getName().matches("\\s*")){
            doc.setName(xmlcfg.getDocTypeDescription());
        }

        DocumentFactory.getInstance().saveDocument( doc );
        
        try{
            setExtendedDocAttributes( doc, fileAttach.getName() );
        }catch(Exception e){
            DocumentFactory.getInstance().deleteDocument(doc, false);
            throw new Exception("Ошибка при установке ExtendedDocAttributes: ", e);
        }

        // устанавливаем идентификаторы файла и документов
        try{
        // Non-XML types take the file id and payer document ids from the text parser. XML types
        // read payer document ids from the XML parser and skip null or empty ones. In both
        // branches a repeated id is stored once.
        if(!isXMLTypes(xmlcfg.getRealDocType())){
            String idFile = parser.getMNSDocument().getIdFile();
            
            IdFile.setIDFile( doc.getDBID(), idFile );
            
            List<String> idDocs = new ArrayList<String>(1);
            List<MNSPayer> payers = parser.getMNSDocument().getPayers();
            for(MNSPayer payer : payers){
                    if (!idDocs.contains(payer.getDocId())) {
                        IdDoc.setIDFile( doc.getDBID(), payer.getDocId() );
                        idDocs.add(payer.getDocId());
                    }
                }
        }else{
            List<String> idDocs = new ArrayList<String>(1);
            int paerSize = xmlParser.getDocPayersSize(); 
            for(int i = 0; i < paerSize; i++){
                String docid = xmlParser.getIdDoc(xmlParser.getPayer(i));
                if(docid!=null && !docid.equals("")){
                    if(!idDocs.contains(docid)){
                        IdDoc.setIDFile( doc.getDBID(), docid );
                        idDocs.add(docid);
                    }
                }
            }
        }
        }catch(Exception e){
            DocumentFactory.getInstance().deleteDocument(doc, false);
            throw e;
        }

        // помечаем документ как импортированный
        doc.setImported( true );

        // создаем связь
        if (mainDoc != null && mainDoc.getDBID() != doc.getDBID()) {
            Link link = new Link(mainDoc, doc, mainDoc.getType().getSystemName(), mainDoc.getType().getName());
            mainDoc.getContent().getLinks().addLink(link);
            mainDoc.setLinked(true);
            doc.setLinked(true);
            Session.getCoreManager().getLinkManager().saveLink(link);
        }

        LocalOrg localOrg = Session.getSession().getCurrentOrg();
        // для уполномоченного представителя создаём документ доверенности и связываем его с документом
        if( !isAttach ) {
            try {
                if(MNSUtils.getISUP(localOrg.getSystemName())) {
                    ReportFileProperty reportFileProperty = fileProperty.get(originalFileName);
                    File doverFile = getDoverFile(reportFileProperty, originalFileName, fileAttach);

                    // When getDoverFile returns null the document stays without a power of
                    // attorney. Otherwise the new document gets the same destination rule as the
                    // report above.
                    if (doverFile != null) {
                        Doc linkDoc = createLinkDoc("ON_DOV", doverFile, packageId);
                        CommonUtils.createLink(doc, linkDoc);
                        DocumentFactory.getInstance().saveDocument(doc);
                        if (dest != null && dest.size() > 0) {
                            Session.getCoreManager().
                            getDocDestinationManager().setDestinations( linkDoc, dest);
                        }
                        else {
                            if (ExchangeUtil.isMainOrg()) {
                                Session.getCoreManager().
                                getDocDestinationManager().setDefaultDestinations(linkDoc);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                CommonUtils.logMessage("Ошибка при поиске доверенности: ", e, true);
            }
        }

        return true;
    }
    
    // Returns the PACKET_ID of the last attachment whose file name does not start with "TR" in any
    // case, or "" if there is none. With "TR_PROTDOC.xml" and "NO_A.xml" the result comes from
    // "NO_A.xml".
    private String getMainDocPacketId(Doc doc) {
        String result = "";
        for(DocAttach da : doc.getContent().getAttaches()) {
            if(!da.getData().getTextParam(AttachParams.FileName).toUpperCase().startsWith("TR")) {
                result =  da.getData().getTextParam("PACKET_ID");
            }
        }
        return result;
    }

    // XML read errors and missing files are logged and leave the affected fields null, so a
    // property object is always returned. The payer count is always 1, and the tax office code
    // comes from the file name.
    public ReportFileProperty getReportFileProperty(File file, MNSXMLParser xmlParser, MNSParser txtParser) {
        String inn = null;
        String kpp = null;
        String firstName = null;
        String lastName = null;
        String patronymic = null;
        int docPayersSize = 1;
        try {
            inn = MNSUtils.getAttrValueXMLByStax(file, ELEM_NPJUL, ATTR_INNJUL);
            kpp = MNSUtils.getAttrValueXMLByStax(file, ELEM_NPJUL, ATTR_KPP);
            firstName = MNSUtils.getAttrValueXMLByStax(file, ELEM_FIO, ATTR_Name);
            lastName = MNSUtils.getAttrValueXMLByStax(file, ELEM_FIO, ATTR_Family);
            patronymic = MNSUtils.getAttrValueXMLByStax(file, ELEM_FIO, ATTR_Patronymic);
        } catch (XMLStreamException e) {
            Log.error("ошибка при разборе xml-файла для определения параметров поиска доверенности", e);
        } catch (FileNotFoundException e) {
            Log.error("Не найден файл для определения параметров поиска доверенности", e);
        }
        return new ReportFileProperty(inn, kpp, firstName, lastName, patronymic,
                                      MNSUtils.getNO2CodeFromFileName(file.getName()),
                                      docPayersSize);
    }


    // Hands the report data and both file names to CreateOnDov; a null result means no
    // power-of-attorney file.
    public File getDoverFile(ReportFileProperty reportFileProperty, String originalFileName, File fileAttach) throws Exception {
        CreateOnDov createrDover = new CreateOnDov(
                UITools.getComponentOwner( ip.getParentComponent() ),
                reportFileProperty, originalFileName, fileAttach.getName());
        
        return createrDover.execute();
    }


    // Works like createDoc(File, Doc) for the attachment, then loads the file as a Dover and lets
    // AddFileOnDovMNS fill the new document before it is saved.
    public Doc createLinkDoc(String docType, File file, String packageId) throws Exception {
        DocType docTypePril = Session.getCoreManager().getDocTypeManager().getType(docType);
        
        Doc newDoc = DocumentFactory.getInstance().createDocument(docTypePril);
        
        MNSDocumentProperty mnsDocumentProperty = MNSDocumentProperty.getInstanceByJEDocType(docTypePril.getSystemName());
  
        String attachType = "";
        if(mnsDocumentProperty == null) {
            attachType = getAttachType();
        } else {
            attachType = mnsDocumentProperty.getAttachType();
        }

        newDoc.setName(newDoc.getType().getName());
        
        DocAttach docAttach = MNSUtils.getDocAttach( attachType, true );
        
        docAttach.setRemoveSource( false );
        docAttach.setDataFile( file );

        docAttach.getData().setTextParam(AttachParams.FileName, file.getName());
        docAttach.getData().setTextParam( "PACKET_ID", packageId);
        newDoc.getContent().getAttaches().addAttach( docAttach );

        

        AddFileOnDovMNS addFileOnDov = new AddFileOnDovMNS();
        
        Dover dover = XMLPersistence.load(Dover.class, file.getAbsolutePath());
        

        addFileOnDov.setDover(dover);
        
        addFileOnDov.infillDoc(newDoc);

        DocumentFactory.getInstance().saveDocument(newDoc);
        return newDoc;
    }


    // Creates the power-of-attorney document, links it to doc and saves doc; unlike createDoc, it
    // sets no destinations.
    public Doc linkAndCreateDover(Doc doc, File doverFile, String packageId) throws Exception {
    
        Doc linkDoc = createLinkDoc("ON_DOV", doverFile, packageId);
       
        CommonUtils.createLink(doc, linkDoc);
        DocumentFactory.getInstance().saveDocument(doc);
        
        return linkDoc;
    }
    
    @Override
    public Map<String, FileAttributeHolder> prepareTable(File[] flist) throws Exception {
        ip.setProcessedInfo( "Подготовка списка файлов для отображения" );

        ip.setSize( flist.length );

        Map<String, FileAttributeHolder> fileAttr = new HashMap<String,FileAttributeHolder>(1);

        LocalOrg localOrg = Session.getSession().getCurrentOrg();
        
        String localOrgINN = MNSUtils.getInnBySystemName(localOrg.getSystemName());

        for( int i = 0; i < flist.length; i++ )
        {
            File currentFileIn = flist[i];
            // Scale 0 leaves the whole byte count, so 2048 bytes shows as "2048 (байт).".
            String fileSize = new BigDecimal(currentFileIn.length()).setScale(0, BigDecimal.ROUND_HALF_UP).toString()
                            + " (байт).";

            SimpleDateFormat formatter1 = new SimpleDateFormat( "dd.MM.yyyy HH:mm:ss" );
            String fileDate = formatter1.format( new Date( currentFileIn.lastModified() ) );
            // удаляем признак "только для чтения" у файла
            currentFileIn = FileUtil.unSetReadOnlyFile( flist[i] );

            if( !FileUtil.checkAccessRights( currentFileIn ) ){
                show_messag.showYes("Ошибка открытия файла: \" " + currentFileIn.getName()+ "\" (Файл имеет атрибут только для чтения)");
            }
            else {
                Map<String, String> fileCheckErrors;

                DocTypeXMLCfg xmlcfg = RealImportFilesCfg.getInstance().get( currentFileIn.getName() );
                MNSXMLParser xmlParser = MNSUtils.getMNSXMLParser( currentFileIn );
                MNSParser txtParser = MNSUtils.getMNSTXTParser( currentFileIn );
                ReportFileProperty reportFileProperty = getReportFileProperty(currentFileIn, xmlParser, txtParser);

                // проверки из cfg файла
                if( !xmlcfg.getChecks().isEmpty() ) {
                    // fileCheckErrors stays null when the configuration lists no checks; the
                    // checks below accept null.
                    fileCheckErrors = checkProc( xmlcfg.getChecks(), currentFileIn, xmlParser, txtParser );
                } else {
                    fileCheckErrors = null;
                }

                // createDoc looks this entry up by the original name to find a power of attorney.
                fileProperty.put(currentFileIn.getName(), reportFileProperty);
                //ИНН
                boolean isINNCheck = checkInn(currentFileIn, fileCheckErrors, localOrgINN);
                //по налоговому коду
                boolean isCodeNOCheck = checkCodeNO(currentFileIn, fileCheckErrors);
                //для установки флага УПД для некоторых типов приложений
                boolean isNeedToSetUPFlagForPresentation = checkNeedToSetUPFlagForPresentation(currentFileIn);
                
                checkDoverToUP(fileCheckErrors,localOrg, reportFileProperty);

                // The key is the name after unSetReadOnlyFile, while the holder keeps the file
                // from the input array; the file counts as error-free when the error map is null
                // or empty.
                fileAttr.put( currentFileIn.getName(), new FileAttributeHolder( flist[i], 
                        //ошибок нет
                        ( ( fileCheckErrors == null ) || ( fileCheckErrors.isEmpty() ) ),
                        fileDate, fileSize, checkOriginalFileName(currentFileIn.getName(), fileCheckErrors),
                        isINNCheck,
                        isCodeNOCheck,
                        isNeedToSetUPFlagForPresentation) );

                // A cancel request can end preparation here; progress counts from 0 and is updated
                // only for readable files.
                ip.checkCancelled();
                ip.setProgress( i );
            }
        }
        return fileAttr;
    }
      
    /*
     * определяет нужно ли ставить "УПД" флаг (если документ является приложением с префиксом к декларации)
     * 
     */
    public boolean checkNeedToSetUPFlagForPresentation(File file) throws Exception {

        // Names outside "UT_" and "UT_USNPT" or "UT_ZPUFL" names give true. For another "UT_"
        // name, such as "UT_ABC.xml", a positive MNSUtils.checkFileDocPresentationForUP result
        // returns getISUP for the current organisation, and a negative one returns true.
        if(!file.getName().toUpperCase().startsWith(PRESENTATION_DOC_FILENAME_PREFIX)) return true;
        if(file.getName().toUpperCase().startsWith(PRESENTATION_DOC_FILENAME_IP_PREFIX)
           || file.getName().toUpperCase().startsWith(PRESENTATION_DOC_FILENAME_FL_PREFIX))
             return true;
        else {
            if(MNSUtils.checkFileDocPresentationForUP(file)){
                if(MNSUtils.getISUP(Session.getSession().getCurrentOrg().getSystemName())){
                    return true;
                } else {
                    return false;
                }
            }else{
                return true;
            }
        }
    }    
}
