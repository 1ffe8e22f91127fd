/*
 * Reads and writes one document in the legacy single-document file layout. The layout is a header
 * line holding an 8-character type ID, an 8-digit hex creator ID and a yyyyMMdd creation date.
 * After it comes either one Cp866 CRLF line per field ended by byte 0x1A, or a body handled by a
 * class named in the type's legacy format info, and any bytes left after that are a signature.
 * readDoc parses the header to pick the DocType, fills the fields and wraps the trailing bytes in
 * a SignBlock; writeDoc rebuilds the same layout through getDocContent and getSignContent. One
 * ByteArrayOutputStream per instance is shared by readLine, readDoc, getDocContent and
 * getSignContent, and each resets it before filling it.
 */
package com.priretec.courier.format.legacy;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocFieldContent;
import com.priretec.courier.doc.DocFieldInfo;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.EReadFailure;
import com.priretec.courier.doc.EUnknownDocType;
import com.priretec.courier.doc.LegacyFormatInfo;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.ftype.FieldTypeBoolean;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.format.EWrongDocFileFormat;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.format.model.DocumentSource;
import com.priretec.courier.format.model.SingleDocFileFormat;
import com.priretec.util.StringTools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import ru.priretec.clf.Log;

/**
 * Формат совместим со старыми штатными клиентами
 *
 */
public class FileFormatLegacy extends SingleDocFileFormat
{
    private static final Log LOGGER = Log.getLogger(FileFormatLegacy.class.getName());
    
     /**
      * Every conversion between bytes and strings in this class uses this single-byte code page,
      * so one character is one byte in the header and field lines.
      */
     static final String ENCODING = "Cp866";
     /** тип документа, используемый для классификации нераспознанных типов файлов */
     private static final String NOTHING_TYPE = "NOTHING";
     /** тип системного документа, содержащего словарь к базе данных */
     private static final String SPR_TYPE     = "UpgradeDict";
     
     /**
      * Static and shared by all instances, and SimpleDateFormat keeps parse state, so every use
      * below locks on it.
      */
     private static DateFormat df = new SimpleDateFormat("yyyyMMdd");
     /**
      * Working buffer reused by several methods; each fills it only after reset(), and results
      * leave it through toByteArray(), which returns a copy.
      */
     private ByteArrayOutputStream baos = new ByteArrayOutputStream();
     
     /**
      * Reads one field line: bytes up to CR, byte 0x1A or end of stream. Returns null at 0x1A, or
      * at end of stream with nothing read, so the field loop in readDoc stops at the terminator
      * that getDocContent writes. Example: "ab\r\n" gives "ab", and a last line "cd" with no CR
      * before the end still gives "cd".
      */
     private String readLine( InputStream is ) throws Exception
     {
         baos.reset();
         int c;
         while( (c=is.read()) != -1 && c!='\r' && c!=0x1a )
             {  baos.write(c);  }
    	 if( c==0x1a || (c==-1 && baos.size()==0) ) return null;
    	 // Drops the byte after CR without checking it, on the rule that lines end in the CRLF
    	 // pair writeLine produces.
    	 if( c=='\r' ) is.read(); // skip second byte of pair "\r\n"
         return baos.toString( ENCODING );
     }

     /**
      * Создать документ в соответствии с информацией, прочитанной из InputStream
      * и источника документа
      * Ошибки чтения:
      *   - файл нулевой длины или неверные данные в первой строке
      *   - в документе больше полей, чем предусмотрено типом
      *   - не указан класс поддержки документов (для VarSize)
      *   - для типа документа отсутствуют данные о совместимом формате
      *   В данных случаях генерируется исключения
     */
     public Doc readDoc( DocumentSource source ) throws Exception
     {
         PushbackInputStream pis = source.getStream();
    	 // 28 bytes is exactly the header getFirstLine writes: 8 + 1 + 8 + 1 + 8 + 2 for CRLF, so
    	 // reading stops at the header's LF or at 28 bytes, whichever comes first.
    	 byte[] buf = new byte[28];
         int len=0, c;
         while( (c = pis.read()) != -1 )
         {
             buf[len++] = (byte)c;
             if( c=='\n' ) break;
             if( len==buf.length ) break;
         }
         if( len==0 )
        	 throw new EWrongDocFileFormat( "Файл нулевой длины (" + source.getOriginalFileName() + ")");
         String originalFirstLine = new String(buf,0,len,ENCODING);
         String firstLine = originalFirstLine.trim();
         String typeID = firstLine;
         String id=null, created=null;
         // Fixed positions after trim: 0-7 type ID, 9-16 creator ID, 18-25 date. A line of 8
         // characters or fewer is taken whole as the type ID; creator ID and date are read only
         // when at least 26 characters remain.
         if( firstLine.length()>8 )
         {
        	 typeID = firstLine.substring(0,8).trim();
             if( firstLine.length()>=26 )
            	 { id = firstLine.substring(9,17).trim();  created = firstLine.substring(18,26).trim(); }
         }
         DocType type = null;
         try { type = DocType.getTypeForSystem( typeID ); }
         catch( EUnknownDocType ex )
         {
        	 // An unknown type ID means the file has no header: .spr files become the dictionary
        	 // type, anything else the NOTHING type. The header bytes are pushed back so they are
        	 // read again as content, and id, created and originalFirstLine are cleared so no
        	 // header data reaches the document or the signature block.
        	 if( source.getOriginalFileName().toLowerCase().endsWith(".spr") )
         		 type = DocType.getTypeForSystem( SPR_TYPE );
        	 else
        		 type = DocType.getTypeForSystem( NOTHING_TYPE );
        	 // don't check file layout
             pis.unread( buf, 0, len );
             id = null; created = null; originalFirstLine=null;
         }
         LegacyFormatInfo info = type.getLegacyFormatInfo();
         if( info==null )
             throw new EReadFailure( "В типе документа (" + type.getSystemName() + ") отсутствуют данные о совместимом формате" );
         Doc doc = new Doc( type );
         try {
             // The creator ID is hexadecimal, e.g. "0000001F" gives 31; 0 is stored when the
             // header carried none. A bad number or date is rethrown as EWrongDocFileFormat.
             if( id!=null )
                 doc.setDBCreatorID( Integer.parseInt( id, 16 ) );
             else
                 doc.setDBCreatorID( 0 );
             if( created!=null )
                  synchronized( df )
                  { doc.setCreateDate( df.parse(created) ); }
         } catch( Exception ex ) { throw new EWrongDocFileFormat( ex ); }
         doc.setOrg( source.getFileCreator() );
         if( ! info.isVarSize() )
         {
             List fields = info.getFieldsInfoList();
             int n = fields.size(), i=0;
             DocFieldContent fcont = doc.getContent().getFields();
             String  s;
             // Lines map to the type's fields by position. Empty lines leave the field unset, and
             // reading goes on past the last field only to count lines, so fewer lines than fields
             // are accepted and more are not. Example: with 3 fields and 5 lines, i ends at 5 and
             // the error reports 3 against 5.
             while( (s=readLine(pis))!=null )
             {
                 if( i<n )
                 {
                     DocFieldInfo fi = (DocFieldInfo)fields.get(i);
                     s = convertFromLegacyField( fi, s );
                     if( s.length()>0 )
                     { fcont.getField(fi.getName()).setValue( s ); }
                 }
                 i++;
             }
             if( i>n )
            	 throw new EWrongDocFileFormat( "Неверное число полей в документе " +
            			 "(для типа " + type.getSystemName() + " должно быть " + n + " а имеем " + i + ")" );
         }
         else // формат с переменной структурой 
         {
        	 String format = info.getFormat();
        	 if( format==null || format.length()==0 )
        	    throw new EReadFailure( "В типе документа (" + type.getSystemName() + ") не указан класс поддержки документов VarSize" );
        	 // The body reader is created by reflection from the class name in the format info, so
        	 // that class needs a public no-argument constructor and must implement
        	 // IVarSizeFormat.
        	 IVarSizeFormat f = (IVarSizeFormat) Class.forName(format).newInstance();
        	 f.readDoc( source, doc );
         }
         if( !source.isConsumed() )
         {
             baos.reset();
             int l;
             // Whatever follows the body is read in 28-byte chunks, reusing buf, since the header
             // bytes in it are no longer needed.
             while( (l=pis.read(buf))!=-1 )
                  { baos.write(buf,0,l); }
             if( baos.size()>0 )
             {
                 byte[] signBuf = baos.toByteArray();
                 // остаток файла - подпись; алгоритм и формат берутся из соглашения об обмене
                 Org fileCreator = source.getFileCreator();
                 ExchangeAgreement agreement = fileCreator.getExchangeAgreement();
                 // The signature algorithm and format come from the sender's exchange agreement,
                 // and the header line read is kept with the signature so getDocContent can write
                 // the same header back.
                 SignBlock signBlock = new SignBlock( agreement.getSignAlgorithm(), agreement.getSignFormat(), originalFirstLine, signBuf );
                 doc.getContent().getSigns().setLegacySigns( signBlock );                      
             }
         }     
         return doc;
     }

     /**
      * Writes one line as Cp866 bytes followed by CR LF, the ending readLine expects.
      */
     private void writeLine( OutputStream os, String s ) throws Exception
     {
         os.write( s.getBytes(ENCODING) );
         os.write( '\r' ); os.write( '\n' );
     }
     
     public String getFirstLine( Doc doc ) throws Exception
     {
    	 return getFirstLine( doc, doc.getType().getLegacyFormatInfo() );
     }
     
     /**
      * Returns the 28-character header, or null when the type is NOTHING or the format marks the
      * file as sent in its original form; callers then write no header. Example: type ID "AB",
      * creator ID 255 gives "AB", six spaces, a space, 255 in base 16 in 8 positions, a space,
      * then the date in yyyyMMdd and CRLF.
      */
     public String getFirstLine( Doc doc, LegacyFormatInfo info ) throws Exception
     {
    	 // если тип "NOTHING" или файл передаётся в исходном виде,
    	 // то первая строка не ставится
    	 if( doc.getType().getID().equalsIgnoreCase(NOTHING_TYPE) ||
  			 info!=null && info.isOriginalFile()
  		   ) return null;
		 StringBuffer firstLine = new StringBuffer();
		 // padRight fills short IDs to 8 and substring cuts longer ones, so the creator ID always
		 // starts at position 9 where readDoc looks for it.
		 firstLine.append( StringTools.padRight(doc.getType().getID(), 8, ' ').substring(0,8) );
		 firstLine.append( ' ' ); 
		 firstLine.append( StringTools.formatNumber( doc.getDBCreatorID(), 16, 8 ) );
		 firstLine.append( ' ' ); 
		 synchronized( df )
			 { firstLine.append( df.format(doc.getCreateDate()) ); }
		 firstLine.append( '\r' ); firstLine.append( '\n' );
		 return firstLine.toString();
     }
     
     public byte[] getDocContent( Doc doc, SignBlock signBlock ) throws Exception
     {
    	 return getDocContent( doc, signBlock, null );
     }
     
     /**
      * Получить содержимое для поля "Содержимое" в "печатном виде" документа
      * , т.е. без дополнительных защитных данных (ЭП)
      */
     public byte[] getDocContent( Doc doc, SignBlock signBlock, String firstLine ) throws Exception
     {
         // Builds the document bytes without the signature, which getSignContent adds. The header
         // is chosen in this order: the firstLine argument, then the line kept in the signature
         // block, then a newly generated one. This lets a document read with a signature be
         // written back with the same header it came with.
         DocType type = doc.getType();
         LegacyFormatInfo info = type.getLegacyFormatInfo();
         if( info==null )
             throw new EReadFailure( "В типе документа (" + type.getSystemName() + ") отсутствуют данные о совместимом формате" );
         baos.reset();
         LOGGER.info("Формирование первой строки файла");
         if( firstLine==null && signBlock!=null )
         {
        	 LOGGER.info("signs.getFirstLine()");
        	 firstLine = signBlock.getFirstLine();
        	 LOGGER.info("done");
         }
         if( firstLine==null )
         {
        	 LOGGER.info("firstLine==null, so call getFirstLine( doc, info )");
             firstLine = getFirstLine( doc, info );
             LOGGER.info("done");
         }
         if( firstLine!=null )
         {
        	 LOGGER.info("Запись первой строки в файл...");
        	 baos.write( firstLine.getBytes(ENCODING) );
        	 LOGGER.info("Готово");
         }
         LOGGER.info("Сохранение полей документа (если они есть)");
         if( ! info.isVarSize() )
         {
        	 LOGGER.info("!info.isVarSize()");
             List fields = info.getFieldsInfoList();
             int n = fields.size();
             DocFieldContent fcont = doc.getContent().getFields();
             // Fields go out in the order of the type's field list, the same order readDoc maps
             // lines to fields, each on its own CRLF line.
             for( int i=0; i<n; i++ )
             {
                 DocFieldInfo fi = (DocFieldInfo)fields.get(i);
                 DocField field = fcont.getField( fi.getName() );
                 String s = field.getValue();
                 writeLine( baos, convertToLegacyField( fi, s ) );
             }
             // End-of-fields marker at which readLine returns null.
             baos.write( 0x1a );
         }
         else
         {
        	 LOGGER.info("info.isVarSize()");
        	 String format = info.getFormat();
        	 if( format==null || format.length()==0 )
        	    throw new EReadFailure( "В типе документа (" + type.getSystemName() + ") не указан класс поддержки документов VarSize" );
        	 LOGGER.info("get IVarSizeFormat instance");
        	 IVarSizeFormat f = (IVarSizeFormat) Class.forName(format).newInstance();
        	 LOGGER.info("done: IVarSizeFormat= "+f.getClass().getName());
        	 LOGGER.info("f.writeDoc(baos,doc)");
        	 f.writeDoc( baos, doc );
        	 LOGGER.info("done");
         }
         LOGGER.info("Готово");
         return baos.toByteArray();
     }
     
     /**
      * For boolean fields (exact class FieldTypeBoolean, not subclasses) any non-empty line
      * becomes "1" and an empty one "0"; other fields pass through unchanged.
      */
     private static String convertFromLegacyField( DocFieldInfo fi, String s )
     {
    	 // нужно раскодировать чекбоксы
    	 // в духе всех старых форматов, когда входная строка может иметь значения X или Х
    	 // или пустая
         if( fi.getType().getClass().equals(FieldTypeBoolean.class) )
         {
         	boolean val = s.equalsIgnoreCase("X") || s.equalsIgnoreCase("\u0425") || s.length()!=0;
        	s = val? "1": "0";
         }
    	 return s;
     }
     
     /**
      * Booleans are written as "X" for "1" and as an empty line for any other value. Other values
      * have CR and LF turned into spaces, so each field stays on one line and is read back as one
      * field.
      */
     private static String convertToLegacyField( DocFieldInfo fi, String s )
     {
    	 // нужно закодировать чекбоксы
    	 // в духе старых форматов "X" или ""
         if( fi.getType().getClass().equals(FieldTypeBoolean.class) )
        	s = s.equals("1")? "X": "";
         // исходное поле может содержать символы 13, 10
         // старые форматы не допускали такой фигни
         else
         {
             s = s.replace('\r',' ');
             s = s.replace('\n',' ');
         }
         return s;
    }
     
    /**
     * Returns the raw signature bytes held in the block, or an empty array when the document has
     * no signature block.
     */
    byte[] getSignContent( Doc doc, SignBlock signBlock ) throws Exception
    {
        // всё уже в объекте 
         baos.reset();
         if( signBlock!=null ) baos.write( signBlock.getData() );
    	 return baos.toByteArray();
    }

    /**
     * Writes the content and then the signature with nothing between them, so readDoc takes
     * everything after the body as the signature.
     */
    public void writeDoc( OutputStream os, Doc doc, Org correspondent ) throws Exception
    {
    	LOGGER.info("doc.getLegacySigns()");
        SignBlock signBlock = SignBlock.getSignBlock(doc);
        LOGGER.info("signBlock != null: "+(signBlock != null));
    	os.write( getDocContent(doc,signBlock) );
    	os.write( getSignContent(doc,signBlock) );
        os.flush();
    }
    
}
