/*
 * Exports the certificates of cipher and signing keys for each chosen external organization into a
 * certificate store file, writes an upgrade script beside it and saves a document that carries the
 * store. execute first asks the user for the date the keys take effect. For each organization it
 * fills a fresh in-memory store, first from the key lists in parameters and then from the
 * organization's own keys, and saves it when any certificate went in. It then writes either an SQL
 * script or an NSC script and creates the document. The fields dt, cryptoAlg and isLegacy are set
 * per organization inside execute and read by the script writers, so saveUpgradeFile and the
 * writers behind it give correct output only after execute has set them for the current
 * organization.
 */
package com.priretec.courier.exchange.keyexport;

import com.priretec.courier.app.Session;
import com.priretec.courier.crypto.AbstractKey;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.SessionKeyManager;
import com.priretec.courier.doc.crypto.CryptoAlgorithm;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.format.model.IDocFileFormat;
import com.priretec.crypto.jca.provider.mscapi.MSCertPublicKey;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;
import com.priretec.ui.CalendarDialog;
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.EDBException;
import com.priretec.util.Msg;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.security.PublicKey;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Uses storeName, parameters, signAlgorithms and for_all_user without declaring them here; they
 * hold the target file name, the chosen key lists, the allowed signature algorithm names and the
 * flag for granting sign rights to all users.
 */
public class CryptoProExport extends AbstractKeyExport {
	
    /**
     * The effective date as dd.MM.yyyy text, set once in execute from the calendar dialog. It goes
     * into the NSC script and into document field DD, and stays empty if the user cancels.
     */
    private String dt = ""; 
    /**
     * The crypto algorithm of the exchange agreement of the organization being processed. The
     * script writers look up keys by it, so it is null before the first loop pass.
     */
    private CryptoAlgorithm cryptoAlg = null;
    /**
     * True when the exchange file format class name contains "Legacy"; saveUpgradeFile then writes
     * the NSC script instead of the SQL script.
     */
    private boolean isLegacy = false;
	
	/**
	 * Kept so the key helpers can parent their expired-certificate warnings on its component.
	 */
	private IProgressIndicator pi;

    private SessionKeyManager keyManager = new SessionKeyManager();
	
    /**
     * externalOrgs is a raw List whose elements are read as ExternalOrg, and progress advances by
     * one for every organization that is skipped or finished.
     */
    public void execute( IProgressIndicator pi, List externalOrgs ) 
    throws Exception
    {
    	this.pi = pi;
        
        // The same path is reused for every organization, so each pass rewrites the file before
        // its document is created.
        File storeFile = new File(storeName);
        
        // Any owner that is not a Frame is cast to Dialog. A null owner also takes that branch,
        // because instanceof is false for null.
        Window owner = UITools.getActiveWindow();
        CalendarDialog dlg;
        if (owner instanceof Frame) {
        	dlg = new CalendarDialog ((Frame) owner, true);
        } else {
        	dlg = new CalendarDialog ((Dialog) owner, true);
        } 
        
        Date date = new Date();
        dlg.setDate (date);
        dlg.setTitle ("Выберите дату ввода ключей в действие");
        dlg.setVisible (true);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        // Any return status other than 1 ends the export before any organization is touched, so
        // nothing is written.
        if (dlg.getReturnStatus() != 1) return;
        // The pattern yields a two-digit day, a two-digit month and a four-digit year joined by
        // dots, which is the form the NSC script passes to its date() call.
        dt=dateFormat.format(dlg.getDate());
        
        // Progress position, starting at 1 so the first finished organization reports 1 of
        // externalOrgs.size().
        int count = 1;
        pi.setSize( externalOrgs.size() );
        
        Iterator<ExternalOrg> iter = externalOrgs.iterator();
        while( iter.hasNext() )
        {
            
            ExternalOrg externalOrg = iter.next();
            
            ExchangeAgreement exchangeAgreement = externalOrg.getExchangeAgreement();  

            IDocFileFormat format = exchangeAgreement
               .getFileFormat()
               .getExchangeFormat()
               .getFileFormat();

            Msg.message(4, "format = "+format.getClass().getName());

            // The choice rests only on a substring of the class name: a format class named
            // LegacyFormat gives true, and any name without "Legacy" gives false.
            if( format.getClass().getName().indexOf("Legacy") > -1 )
                isLegacy = true;
            else isLegacy = false;
            
            pi.setProcessedInfo("Создание документа обновления для " + externalOrg);

            cryptoAlg = exchangeAgreement.getCryptoAlgorithm();
            
            Msg.message(3, externalOrg.toString());
            
            // Создаем хранилище ключей, куда будем складывать ключи и
            // сохраняем его в файл
            MSCertificateStore storeToSave = MSCertificateStore.openMemoryStore(null);
            
            // The chosen key lists come first. If neither list adds a certificate, the
            // organization is skipped without fetching its own keys.
            boolean cryptoOkToSave = putCryptoKeys( storeToSave, (List)parameters.get("cipherKeys") );
            Msg.message(3," cryptoOkToSave= "+ cryptoOkToSave);
            
            boolean signOkToSave = putSignKeys( storeToSave, (List)parameters.get("signKeys") );
            Msg.message(3," signOkToSave= "+ signOkToSave);
            
            if( !cryptoOkToSave && !signOkToSave )
            {
                pi.setProgress( count++ );
                continue;
            }                

            // The &= keeps a flag true only when both the chosen list and the organization's own
            // list added a certificate of that kind. For example, chosen cipher keys true and no
            // own cipher keys gives false. The store is still saved if the sign flag remains true.
            List<CryptoKey> cryptoKeys = getCryptoKeys( externalOrg );
            cryptoOkToSave &=  putCryptoKeys( storeToSave, cryptoKeys );
            Msg.message(3," cryptoOkToSave= "+ cryptoOkToSave);

            List<SignKey> signKeys = getSignKeys( externalOrg );
            signOkToSave &= putSignKeys( storeToSave, signKeys );
            Msg.message(3," signOkToSave= "+ signOkToSave);

            if( !cryptoOkToSave && !signOkToSave )
            {
                pi.setProgress( count++ );
                continue;
            }                

            Msg.message(3," storeToSave.saveToSST file= "+ storeFile);
            
            // Saving happens only after both checks, so an organization with nothing usable leaves
            // the previous file contents in place.
            storeToSave.saveToSST( storeFile, true );
            
            // signKeys is passed on so the NSC script lists only sign levels whose key is in this
            // organization's own list.
            saveUpgradeFile( externalOrg, signKeys );

           Msg.message(3," create doc...");

            // A null document skips the save and also the progress update for this organization.
            Doc doc = createDoc( externalOrg, storeFile, isLegacy );
            if( doc == null ) continue;
            // Stamps the chosen effective date into field DD before saving.
            doc.getContent().getField("DD").setValue(dt);
            DocumentFactory.getInstance().saveDocument( doc, false );
            pi.setProgress( count++ );
        
        }
        
    }
            
    /**
     * Returns true once at least one certificate has been added; a null or empty list gives false.
     * Each key is opened with an empty password.
     */
    private boolean putCryptoKeys( MSCertificateStore storeToSave,
    		List<CryptoKey> cryptoKeyList )
    throws Exception
    {
        
        boolean okToSave = false;
        
        if( cryptoKeyList != null )
        {
            Msg.message(3," putCryptoKeys");
            Iterator<CryptoKey> it = cryptoKeyList.iterator();
            while( it.hasNext() )
            {
                                
                // The key is cast to AbstractKey and the result to MSCertPublicKey, so a key of
                // another kind throws ClassCastException, which leaves execute and stops the
                // export.
                PublicKey pubKey = keyManager.getNotCheckedPublicKey
                    ( (AbstractKey)it.next(), "".toCharArray() );
                
                if( pubKey == null ) continue;

                MSCertificate cert =  ((MSCertPublicKey)pubKey).getCertificate();
                
                if( cert == null ) continue;
                
                // An expired certificate is only reported. The modal dialog blocks until dismissed
                // and the certificate is still added to the store.
                if(cert.getValidToDate().before(new Date())){
                	JOptionPane.showMessageDialog( pi.getParentComponent(), 
                			"Истек срок действия сертификата "+cert.getSubjectName() );
                }
                
                
                Msg.message(3," "+cert);
                
                storeToSave.addOrReplaceCertificate(cert);
                
                okToSave = true;
                
            }
        
        }
        
        return okToSave;
        
    }
    
    /**
     * Works like putCryptoKeys, but each signing key is opened with a null password instead of an
     * empty one.
     */
    private boolean putSignKeys( MSCertificateStore storeToSave,
    		List<SignKey> signKeyList )
    throws Exception
    {
        
        boolean okToSave = false;
        
        if( signKeyList != null )
        {
            Msg.message(3," putSignKeys");
            Iterator<SignKey> it = signKeyList.iterator();
            while( it.hasNext() )
            {
                
                PublicKey pubKey = keyManager.getNotCheckedPublicKey( (AbstractKey)it.next(), (char[]) null );
                
                if( pubKey == null ) continue;
                
                MSCertificate cert =  ((MSCertPublicKey)pubKey).getCertificate();
                
                if( cert == null ) continue;
                if(cert.getValidToDate().before(new Date())){
                	JOptionPane.showMessageDialog( pi.getParentComponent(), 
                			"Истек срок действия сертификата "+cert.getSubjectName() );
                }
                
                Msg.message(3," "+cert);
                
                storeToSave.addOrReplaceCertificate(cert);
                
                okToSave = true;
                
            }
        
        }
        
        return okToSave;
        
    }

    /**
     * Reads isLegacy as execute set it for the current organization, so calling it on its own uses
     * the last organization's value.
     */
    public void saveUpgradeFile( ExternalOrg externalOrg, List<SignKey> signKeys )
    throws Exception
    {
        
        if( !isLegacy ) 
            writeSQLScript( externalOrg );
        else
            writeNSCScript( externalOrg, signKeys );
            
    }
    
    /**
     * Writes ./upgrade.nsc in Cp866, replacing any earlier file. The script holds an ini-file
     * reader and an upgrade() function, and every organization name, key reference and date in it
     * is fixed at generation time.
     */
    private void writeNSCScript( ExternalOrg externalOrg, List<SignKey> signKeys )
    throws Exception
    {

        // The writer is closed in the finally block, so a failed key lookup while building the
        // text still releases the file.
        PrintWriter os = getPrintWriter("./upgrade.nsc", "Cp866");
        try {


        // Inside the generated get_profile_string, a value is the text after '=' minus the line's
        // last two characters, then stripped. For the line "BaseDir=db" plus two trailing
        // characters, the length is 12 and nequ is 7, so substr(8, 12-7-3=2) gives "db". The
        // generated upgrade() acts only once date(dt) has been reached. It then moves the store
        // from inputdir, updates the own organization's key in username.dbf, adds or updates the
        // external organization and empties usersign. newkey comes from the current user's own
        // organization, while the external key is element 0 of its list, which throws on an empty
        // list.
        os.write("string get_profile_string(string f_name,string section,string p_name)\r\n"
            +"{\r\n"
            +"string buf;                    //буфер под строку\r\n"
            +"string p_value=\"\";             //возвращаемая строка\r\n"
            +"int slen = section.length();   //длина имени секции\r\n"
            +"int plen = p_name.length();    //длина имени параметра\r\n"
            +"int nequ;                      //номер символа \"=\" в строке\r\n"
            +"file inif(f_name,\"rb\");        //открыть профайл\r\n"
            +"if( !inif ) return \"\";\r\n"
            +"  do "
            + "{         //поиск секции\r\n"
            +"    buf = inif.gets(80);\r\n"
            +"    if ( inif.eof() ) return \"\";           //файл кончился\r\n"
            +"    if ( buf.length() < slen + 2           //имя секции больше строки\r\n"
            +"         || buf.substr(0,1) != \"[\"         //строка не начинается с \"[\"\r\n"
            +"         || buf.substr(1,slen) != section ) continue;  //не содержит имени секции\r\n"
            +"    if ( buf.substr(slen+1,1) == \"]\" ) break;\r\n"
            +"  } while ( true );\r\n"
            // Найдена секция, ищем параметр
            +"  do "
            + "{         //поиск имени параметра\r\n"
            +"    buf = inif.gets(80);\r\n"
            +"    if ( inif.eof() || buf.substr(0,1) == \"[\" ) return \"\"; //файл кончился\r\n"
            +"    if ( buf.length() < plen ) continue;          //строка меньше имени параметра\r\n"
            +"    if ( buf.substr(0,plen) == p_name ) "
            + "{         //есть имя параметра\r\n"
            +"      if ( buf.length() == plen ) return \"\";      //нет значения\r\n"
            + "//        имя параметра продолжается\r\n"
            +"      if ( buf.substr(plen,1) != \" \" && buf.substr(plen,1) != \"=\" ) continue;\r\n"
            +"      nequ = buf.find(\"=\",0);\r\n"
            +"      if ( nequ < 0 ) return \"\";                            //есть \"=\"\r\n"
            +"      p_value = buf.substr(nequ+1,buf.length()-nequ-3);     //то, что за \"=\"\r\n"
            +"      return p_value.strip();                               //убрать пробелы\r\n"
            +"    }\r\n"
            +"  } while ( true );\r\n"
            +"}\r\n"
            +"\r\n"
            +"void upgrade()\r\n"
            +"{\r\n"
            +"  string base = get_profile_string(\"gd.ini\",\"InfoSystem\",\"BaseDir\");\r\n"
            +"  string sert = get_profile_string(\"gd.ini\",\"Crypto\",\"CertKeyStoreName\");\r\n"
            +"  string inputdir = get_profile_string(\"gd.ini\",\"Communication\",\"InputDir\");\r\n"
            +"  string sert_name = \""+storeName+"\";\r\n"
            +"  string org_name = \""+Session.getSession().getCurrentUser().getUserGroup()
                .getDefaultFolder().getOrgOwned().getSystemName()+"\";\r\n"
            +"  string newkey = \""
             +Session.getCoreManager()
                .getCryptoManager()
                .getCryptoKey( Session.getSession().getCurrentUser().getUserGroup()
                    .getDefaultFolder().getOrgOwned(), cryptoAlg ).getPublicKeyRef()
             +"\";\r\n"
            +"  string dt =\""+dt+"\";\r\n"
            +"  if(date(dt)<=date())\r\n"
            +"   {\r\n"
            +"     if(base.substr(0,2)==\"..\"&&sert.substr(0,2)!=\"..\")\r\n"
            +"      {\r\n"
            +"         system().exec(\"copy \"+inputdir+\"\\\\\"+sert_name+\" ..\\\\\"+sert);\r\n"
            +"      }\r\n"
            +"     system().exec(\"move \"+inputdir+\"\\\\\"+sert_name+\" \"+sert);\r\n"
            +"     table_dbf username(base+\"\\\\username.dbf\");\r\n"
            +"     username.use_index(base+\"\\\\index\\\\usernam_.ntx\",\"Shortname\",false);\r\n"
            +"     username(\"Shortname\")=org_name;\r\n"
            +"     if(!username.seek())\r\n"
            +"      {\r\n"
            +"          rtm.error(\"С указанной организацией \"+org_name+\" не работаем!!!\");\r\n"
            +"          return;\r\n"
            +"      }\r\n"
            +"     username(\"key\")=newkey;\r\n"
            +"     username.update();\r\n"
            +"     username(\"Shortname\")=\""+externalOrg.getSystemName()+"\";\r\n"
            +"     if(!username.seek())\r\n"
            +"      {\r\n"
            +"        username(\"Shortname\")=\""+externalOrg.getSystemName()+"\";\r\n"
            +"        username(\"full_name\")=\""+nscText(externalOrg.getName())+"\";\r\n"
            +"        username(\"key\")=\""+Session.getCoreManager().getCryptoManager()
                     .getCryptoKeyList(externalOrg, cryptoAlg)
                     .get(0).getPublicKeyRef()+"\";\r\n"
            +"        username.append();\r\n"
            +"      }\r\n"
            +"     else\r\n"
            +"      {\r\n"
            +"        username(\"key\")=\""+Session.getCoreManager().getCryptoManager()
                     .getCryptoKeyList(externalOrg, cryptoAlg).get(0).getPublicKeyRef()+"\";\r\n"
            +"        username.update();\r\n"
            +"      }\r\n"
            +"     table_dbf usersign(base+\"\\\\usersign.dbf\");\r\n"
            +"     for(bool res = usersign.top();res;res = usersign.skip()  )\r\n"
            +"       usersign.delete();\r\n"
            +"     usersign.pack();\r\n");
        
        // Appends one usersign record for each sign level of the organization whose key is also in
        // signKeys; any other level is left out.
        List<SignKeyLevel> signKeyLevels = Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(externalOrg);          
        Iterator<SignKeyLevel> it = signKeyLevels.iterator();
        while( it.hasNext() )
        {
            SignKeyLevel signKeyLevel = it.next(); 
            
            SignKey signKey = signKeyLevel.getKey();
            if( !signKeys.contains(signKey) ) continue;
            
            os.write(
             "     usersign(\"key\")=\""+signKey.getPublicKeyRef()+"\";\r\n");
            os.write(
             "     usersign(\"full_name\")=\""+nscText(signKey.getName())+"\";\r\n");
            os.write(
             "     usersign(\"User_name\")=\""+externalOrg.getSystemName()+"\";\r\n");
            // A level named "Директор" gets Sign_numb 1 and every other level gets 2.
            if(  "Директор".equals( signKeyLevel.getLevel().getName() ) )
                os.write(
             "     usersign(\"Sign_numb\")=\"1\";\r\n");
            else
                os.write(
             "     usersign(\"Sign_numb\")=\"2\";\r\n");
            os.write(
             "     usersign(\"Hash_oid\")=\"1.2.643.2.2.9\";\r\n");
            os.write(
             "     usersign.append();\r\n");
            
        }
            
        // Closes the date branch. Before the date, the generated else branch moves the store and
        // copies upgrade.nsc into a local upgrade folder instead of applying them.
        os.write("   }\r\n");
        os.write(" else\r\n");
        os.write("   {\r\n");
        os.write("     system().exec(\"move \"+inputdir+\"\\\\\"+sert_name+\" .\\\\upgrade\");\r\n");
        os.write("     system().exec(\"copy \"+inputdir+\"\\\\upgrade.nsc\"+\" .\\\\upgrade\");\r\n");
        os.write("   }\r\n");
        os.write("}\r\n");

        }
        finally {
        
            os.close();
            
        }
        
    }
    
    /**
     * Builds ./upgrkeys.sql in Cp1251 in this order: the text of Config/sql.txt, the local
     * organizations' keys, the external organization's cipher key, its sign keys, and a final
     * COMMIT.
     */
    private void writeSQLScript( ExternalOrg externalOrg )
    throws IOException, SQLException
    {

        // The input is opened before the output writer and closed in its own inner finally once
        // copied.
        InputStream io =  new FileInputStream("Config/sql.txt");
        PrintWriter os = getPrintWriter("./upgrkeys.sql", "Cp1251");
        
        try {

        StringBuffer titul = new StringBuffer();
        int i;
            
        try {            
            
        // Reads one byte at a time and casts it to char, so each byte becomes the character with
        // the same code from 0 to 255 before the writer encodes it as Cp1251.
        while ((i =io.read())!=-1)
            titul = titul.append
            ((char) i);
            
        } finally {
            
        	io.close();
            
        }    
             
        os.write(titul.toString());    
        
        // This flag is written into the SQL as a literal true or false to choose the SignAlg row
        // with matching LegacySupport.
        boolean legacySupport = externalOrg
            .getExchangeAgreement()
            .getSignFormat()
            .isLegacySupport();
        
        // Every local organization of the current user gets its keys rewritten, not only the one
        // that owns the default folder.
        List<LocalOrg> localOrgs = Session.getCoreManager().getOrgManager().getLocalOrgsByUser(Session.getSession().getCurrentUser());
        
        writeLocalOrgs( localOrgs, os, legacySupport );
        
        os.write("\r\n");
        
        writeCryptoKey( os, externalOrg );
        
        os.write("\r\n");
               
        List<SignKeyLevel> signKeyLevelList =  
        	Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(externalOrg);      
        writeSignKeyLevelList( signKeyLevelList, os, legacySupport, externalOrg );

        os.write("COMMIT;\r\n");
        
        } finally {
        
            os.close();
            
        }
        
    }

    /**
     * The false flag makes the FileOutputStream replace an existing file instead of appending. The
     * caller owns the returned writer and must close it.
     */
    private java.io.PrintWriter getPrintWriter(String fileName, 
    		String charsetName)
	throws UnsupportedEncodingException, FileNotFoundException {
		
		java.io.PrintWriter os = new java.io.PrintWriter( 
        		new java.io.OutputStreamWriter( new java.io.FileOutputStream(fileName, false), 
        				charsetName));
		
		return os;
		
	}

    
    /**
     * For each sign level, walks signAlgorithms and writes the statements when the key's algorithm
     * name equals an element's toString(). A name listed twice in signAlgorithms writes the block
     * twice.
     */
    private void writeSignKeyLevelList( List signKeyLevelList, java.io.PrintWriter os, 
    boolean legacySupport, ExternalOrg externalOrg )
    {
        
        Iterator is = signKeyLevelList.iterator();
        while(is.hasNext()){
        SignKeyLevel skl = (SignKeyLevel) is.next();
        
        Iterator it = signAlgorithms.iterator();
          while(it.hasNext()){
              
            if(skl.getKey().getAlgorithm().getAlgName().equals(it.next().toString()) ) {
            SignKey sk = skl.getKey();
     
            os.write("INSERT INTO SignKey ( ID, Name, SignAlg, PublicKeyRef, PrivateKeyRef ) \r\n");
            
            // The new ID is MAX(ID)+1 computed in the statement itself. The NOT EXISTS test on
            // PrivateKeyRef turns the insert into a no-op when that private key reference is
            // already stored.
            os.write("  SELECT ( select MAX(ID)+1 from signkey), '");
            os.write("  "+sqlText(sk.getName())+"', SA.ID,\r\n");
            os.write("  '"+sqlText(sk.getPublicKeyRef())+"', '"+sqlText(sk.getPrivateKeyRef())+"'\r\n");
            os.write("  FROM  SignAlg AS SA");
            os.write("  WHERE (SA.AlgName = '"+sqlText(sk.getAlgorithm().getAlgName())+"'  )\r\n"
                +"AND SA.LegacySupport="+ legacySupport +
                "  AND  NOT EXISTS ( SELECT SignKey.ID  FROM SignKey "+
                "WHERE SignKey.PrivateKeyRef =  '"+sqlText(sk.getPrivateKeyRef())+"');\r\n");
            // This counter update runs even when the insert above added no row.
            os.write("UPDATE Counters SET LastID=LastID+1 WHERE Name='SignKeyID';\r\n");
            
            // Links organization, level and key by joining on system name, level name and public
            // key reference, so a name that matches nothing inserts no row.
            os.write("\r\nINSERT INTO OrgSignKeys (Org,SignLevel,SignKey) SELECT Org.ID,SignLevel.ID,SignKey.ID FROM Org,SignLevel,SignKey \r\n");
            os.write("WHERE Org.SystemName = '"+sqlText(externalOrg.getSystemName())+"' AND SignLevel.Name='"+sqlText(skl.getLevel().getName())+"' AND \r\n"
                             + "SignKey.PublicKeyRef='"+sqlText(sk.getPublicKeyRef())+"';\r\n");
            
            // When set, every user gets a SignRight row for the key. The NOT EXISTS subquery is
            // not tied to a user, so the insert adds nothing once any user holds a right on that
            // key.
            if( Boolean.valueOf(for_all_user) ) {
                
                os.write("\r\nINSERT INTO SignRight (UserInfo,SignKey) SELECT UserInfo.ID,SignKey.ID FROM UserInfo,SignKey \r\n");
                os.write("WHERE SignKey.PublicKeyRef='"+sqlText(sk.getPublicKeyRef())+"'\r\n");
                os.write("  AND NOT EXISTS (SELECT SignKey.ID FROM SignKey INNER JOIN (UserInfo \r\n");
                os.write("  INNER JOIN SignRight ON UserInfo.ID = SignRight.UserInfo) ON SignKey.ID = SignRight.SignKey \r\n");
                os.write("  WHERE (SignKey.PublicKeyRef)='"+sqlText(sk.getPublicKeyRef())+"');\r\n");
    
            }
   
            }
        }          
        }
        
    }
    
    /**
     * Doubles single quotes so a value stays inside one SQL literal: O'Neil becomes O''Neil. A
     * null input stays null and is concatenated as the text null.
     */
    private static String sqlText( String value )
    {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Escapes a backslash or a double quote so the value stays inside one string literal of the
     * NSC script: a"b becomes a\"b.
     */
    private static String nscText( String value )
    {
        return value == null ? null : value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Uses element 0 of the external organization's key list, which throws when the list is empty.
     * The first statement points the organization's orgcryptokeys row at the key with that
     * reference. The second sets both PublicKeyRef and PrivateKeyRef of the organization's key
     * under cryptoAlg to that public reference.
     */
    private void writeCryptoKey( java.io.PrintWriter os, ExternalOrg externalOrg ) throws EDBException
    {

        CryptoKey cryptoKey = Session.getCoreManager().getCryptoManager().getCryptoKeyList(externalOrg).get(0);

	      os.write("update orgcryptokeys,  cryptokey set orgcryptokeys.cryptokey=cryptokey.ID\r\n");
	      os.write("where cryptokey.publickeyref='"+sqlText(cryptoKey.getPublicKeyRef())+"' ");
	      os.write("and  orgcryptokeys.org=(SELECT org.id from org where org.systemname='"+sqlText(externalOrg.getSystemName())+"') and exists \r\n");		      
	      os.write("(SELECT cryptokey.ID from cryptokey where cryptokey.publickeyref='"+sqlText(cryptoKey.getPublicKeyRef())+"')  and  orgcryptokeys.Cryptokey= cryptokey.ID;\r\n");
      
        os.write("\r\nUPDATE CryptoKey AS CR SET CR.PublicKeyRef = '");
        os.write(sqlText(cryptoKey.getPublicKeyRef())+"',CR.PrivateKeyRef = '"+sqlText(cryptoKey.getPublicKeyRef())+"' \r\n");
        os.write("WHERE (SELECT CryptoKey.PublicKeyRef FROM (Org INNER JOIN (CryptoKey INNER JOIN OrgCryptoKeys\r\n"+
        		" ON CryptoKey.ID = OrgCryptoKeys.CryptoKey) ON Org.ID = OrgCryptoKeys.Org)\r\n"+
        " INNER JOIN CryptoAlg ON CryptoKey.CryptoAlg = CryptoAlg.ID\r\n"); 
        os.write("  WHERE ( (CryptoAlg.AlgName='");
        os.write(sqlText(cryptoAlg.getAlgName())+"' and Org.SystemName ='");
        os.write(sqlText(externalOrg.getSystemName())+"' and CR.ID = CryptoKey.ID)));\r\n");
 
    }
    
    /**
     * For each local organization, writes the same two cipher-key statements using its key for
     * cryptoAlg, then its sign keys whose algorithm name is in signAlgorithms. getCryptoKey is
     * called four times per organization, once per reference written.
     */
    private void writeLocalOrgs(List localOrgs, java.io.PrintWriter os,  boolean legacySupport) 
    throws SQLException
    {
                
        Iterator it = localOrgs.iterator();
        while(it.hasNext()){
            LocalOrg localOrg = (LocalOrg)it.next();

	      os.write("update orgcryptokeys,  cryptokey set orgcryptokeys.cryptokey=cryptokey.ID\r\n");
	      os.write("where cryptokey.publickeyref='"+sqlText(Session.getCoreManager().getCryptoManager().getCryptoKey(localOrg,cryptoAlg).getPublicKeyRef())+"' ");
	      os.write("and  orgcryptokeys.org=(SELECT org.id from org where org.systemname='"+sqlText(localOrg.getSystemName())+"') and exists \r\n");		      
	      os.write("(SELECT cryptokey.ID from cryptokey where cryptokey.publickeyref='"+sqlText(Session.getCoreManager().getCryptoManager().getCryptoKey(localOrg,cryptoAlg).getPublicKeyRef())+"');\r\n");
        
        os.write("UPDATE CryptoKey AS CR SET CR.PublicKeyRef = '");
        os.write(sqlText(Session.getCoreManager().getCryptoManager().getCryptoKey(localOrg,cryptoAlg).getPublicKeyRef())+"',CR.PrivateKeyRef = '"
        		+sqlText(Session.getCoreManager().getCryptoManager().getCryptoKey(localOrg,cryptoAlg).getPublicKeyRef())+"' \r\n"); 
               
        		os.write("WHERE (SELECT CryptoKey.PublicKeyRef FROM (Org INNER JOIN (CryptoKey INNER JOIN OrgCryptoKeys\r\n"+
        				" ON CryptoKey.ID = OrgCryptoKeys.CryptoKey) ON Org.ID = OrgCryptoKeys.Org)\r\n"+
        				" INNER JOIN CryptoAlg ON CryptoKey.CryptoAlg = CryptoAlg.ID\r\n"); 
        os.write("  WHERE ( (CryptoAlg.AlgName='");
        os.write(sqlText(cryptoAlg.getAlgName())+"' and Org.SystemName ='");
        os.write(sqlText(localOrg.getSystemName())+"' and CR.ID = CryptoKey.ID)));\r\n");
        
                
        os.write("\r\n");
        
        List<SignKeyLevel> signsOrg = Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(localOrg);
		
        Iterator<SignKeyLevel> is = signsOrg.iterator();
        while(is.hasNext()){
        SignKeyLevel skl = (SignKeyLevel) is.next();
        
          // Matches with contains() on the algorithm name string, whereas writeSignKeyLevelList
          // compares against each element's toString().
          if(signAlgorithms.contains(skl.getKey().getAlgorithm().getAlgName()) ) {
            SignKey sk = skl.getKey();
     
            os.write("INSERT INTO SignKey ( ID, Name, SignAlg, PublicKeyRef, PrivateKeyRef ) \r\n");
            
            os.write("  SELECT ( select MAX(ID)+1 from signkey), '");
            os.write("  "+sqlText(sk.getName())+"', SA.ID,\r\n");
            os.write("  '"+sqlText(sk.getPublicKeyRef())+"', '"+sqlText(sk.getPrivateKeyRef())+"'\r\n");
            os.write("  FROM  SignAlg AS SA");
            os.write("  WHERE (SA.AlgName = '"+sqlText(sk.getAlgorithm().getAlgName())+"' )\r\n" +
                    "  AND SA.LegacySupport="+legacySupport+"\r\n"+
                    " AND  NOT EXISTS ( SELECT SignKey.ID  FROM SignKey WHERE SignKey.PrivateKeyRef =  '"+sqlText(sk.getPrivateKeyRef())+"');\r\n");
            os.write("\r\nUPDATE Counters SET LastID=LastID+1 WHERE Name='SignKeyID';\r\n");

            os.write("\r\nINSERT INTO OrgSignKeys (Org,SignLevel,SignKey) SELECT Org.ID,SignLevel.ID,SignKey.ID FROM Org,SignLevel,SignKey \r\n");
            os.write("WHERE Org.SystemName = '"+sqlText(localOrg.getSystemName())+"' AND SignLevel.Name='"+sqlText(skl.getLevel().getName())+"' AND \r\n"
             + "SignKey.PublicKeyRef='"+sqlText(sk.getPublicKeyRef())+"'\r\n AND  NOT EXISTS"
                                +" ( SELECT OrgSignKeys.Org FROM OrgSignKeys \r\n");
            // This NOT EXISTS test makes the link insert add nothing when the same organization,
            // level and key are already linked, so running the script again adds no duplicate.
            os.write(" WHERE OrgSignKeys.Org = Org.ID AND OrgSignKeys.SignLevel = SignLevel.ID AND OrgSignKeys.SignKey = SignKey.ID);\r\n");
   
            }
        }    
            	
        }
        
    }
    
}
