package com.priretec.courier.format.legacy;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.doc.sign.SignInfo;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.format.model.DocumentSource;
import com.priretec.courier.format.model.SingleDocFileFormat;
import com.priretec.util.CFile;
import com.priretec.util.LittleEndian;
import com.priretec.util.StreamPump;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Формат пакета, содержащего 1 документ и несколько подписей.
 * Используется в обмене с ПФР
 * <p/>
 */
public class PFRFileFormat extends SingleDocFileFormat
{
  private static final  String ATTR_DOC_ATTACH = "BinaryFile";
  public static final String SIGN_FILE_EXTENSION="\u002esgn";
  public static final String MNS_SIGN_FILE_EXTENSION="\u002egni" + SIGN_FILE_EXTENSION;

  /**
   * Извлечение документа из ZIP файла
   * <p/>
   *
   * @param source - источник входящего документа
   * @return документ
   * @throws Exception
   */
  public Doc readDoc( DocumentSource source ) throws Exception
  {
    Doc doc;
    ZipFile zipfile;
    String entryName;
    ZipEntry ze;
    InputStream is;
    byte signBlockData[] = null;

    Org org = source.getFileCreator();
    String name = source.getOriginalFileName();
    doc = createDoc( org, name );
// инициализируем подпись для совместимости
    ExchangeAgreement exa=org.getExchangeAgreement();
    SignBlock signBlock=new SignBlock(exa.getSignAlgorithm(),exa.getSignFormat());

// цикл перебора файлов 'содержимого' контейнера
    zipfile = new ZipFile( source.getFile());
    try
    {
      Enumeration en = zipfile.entries();
      while( en.hasMoreElements() )
      {
        ze = (ZipEntry)en.nextElement();
        entryName = ze.getName();
        is = zipfile.getInputStream(ze);
// файлы подписей отличаем по расширению
        if (entryName.indexOf(SIGN_FILE_EXTENSION)==-1 && entryName.indexOf(MNS_SIGN_FILE_EXTENSION)==-1)
          createAttach(doc,is,entryName);
        else// закачкой подписи мучаемся отдельно
          signBlockData=createSignBlockData(signBlockData,is);
      }
    }
    finally{zipfile.close();}

// Сохраняем блок подписей
    signBlock.setData(signBlockData);
    signBlock.save(doc);
    return doc;
  }
  /**
   * Запись документа в поток в ZIP формате (где лежит по 1 файлу)
   * <p/>
   *
   * @param os            - ссылка на поток в файле, куда пишем
   * @param doc           - документ, который записывают в файл
   * @param correspondent - контрагент, которому пишут (не используется)
   * @throws Exception
   */
  public void writeDoc( OutputStream os, Doc doc, Org correspondent ) throws Exception
  {
    // извлекаем вложение из документа с сохранением имени файла
    DocAttachContent docAttachCont = doc.getContent().getAttaches();
    DocAttach docAttach = docAttachCont.getAttach( 0 );
    File dataFile = docAttach.getDataFile();
    InputStream is = new BufferedInputStream( new FileInputStream( dataFile ), 2 * 1024 );
    String name = docAttach.getTextFromParam( "FileName" );
    ZipOutputStream zipout = new ZipOutputStream(os);
    zipout.setMethod( ZipOutputStream.DEFLATED );

    try
    {
      writeEntry( is, zipout, is.available(), name );
// Блок с подписями для совместимости
      SignBlock signBlock=SignBlock.getSignBlock(doc);
      if (signBlock!=null && signBlock.getData()!=null)
        parseSignData(signBlock,zipout,name,doc); // вытащим их всех по одиночке

      zipout.finish();
    }
    finally
    {
      is.close();
      zipout.close();
    }
  }
  /**
   * Запись документа в поток в в ZIP формате<br>
   * Вынесено из writeDoc()
   * @param is
   * @param zipout
   * @param len
   * @param name
   * @throws IOException
   */
  private void writeEntry(InputStream is,ZipOutputStream zipout, long len, String name) throws IOException
  {
    zipout.setMethod(ZipOutputStream.DEFLATED);
    ZipEntry ze = new ZipEntry( name );
    ze.setSize(len);
    zipout.putNextEntry(ze);
    // записываем файл
    StreamPump.pumpStreams(is,zipout);
    zipout.closeEntry();
  }
  /**
   * Используется для записи вложения во временный файл<br>
   * и создания нового вложения <br>
   * выноситеся из readDoc()
   * @param doc
   * @param is
   * @param name
   * @throws Exception
   */
  private void createAttach(Doc doc, InputStream is,String name) throws Exception
  {
    File attachFile = CFile.createTempFileName( "mns_", name );
    FileOutputStream fos = new FileOutputStream( attachFile );
    try
    {
      pumpStreams(is,fos);
    }
    finally {fos.close();}
    
    DocAttach docAttach = DocAttach.createDocAttach( ATTR_DOC_ATTACH );
    // ВНИМАНИЕ отступаем от нашего стандарта и сохраняем оригинальное имя вложения
    docAttach.setParamFromText("FileName",name);
    docAttach.setDataFile( attachFile );
    docAttach.setRemoveSource(false);
    DocAttachContent docAttachCont = doc.getContent().getAttaches();
    docAttachCont.addAttach( docAttach );
  }
  /**
   * Используется для чтения данных подписи из файлов zip контейнера<br>
   * Выносится из цикла чтения readDoc()
   * @param signBlockData Хвост от предыдущего файла
   * @param is Поток с очередным файлом
   * @return Собранный на текущий момент блок данных
   * @throws Exception 
   */
  private byte[] createSignBlockData(byte[] signBlockData,InputStream is) throws Exception
  {
    byte[] result=null;
    ByteArrayOutputStream baos=new ByteArrayOutputStream();
    try
    {
      byte bx[] = new byte[4];
      if (signBlockData!=null)
      { // увеличим счетчик подписей на 1
        int count = LittleEndian.intFromBytes(signBlockData, 0);
        LittleEndian.intToBytes(bx, 0, ++count);
        System.arraycopy(bx, 0, signBlockData, 0, bx.length);
        baos.write(signBlockData);
      }
      else
      { // это первая подпись
       LittleEndian.intToBytes(bx, 0, 1);
       baos.write(bx);
      }
      // добавим заголовок для подписи
      LittleEndian.intToBytes(bx, 0, is.available());
      baos.write(bx);
      // теперь подпись
      pumpStreams(is,baos);
      result=baos.toByteArray();
    }
    finally { baos.close(); }
    return result;
  }
  /**
   * Создание документа и инициализация его свойств. <br>
   * Выносится из readDoc()
   * @param org -  сформировавший
   * @param name - имя файла
   * @return новый документ
   * @throws Exception
   */
  private Doc createDoc( Org org, String name ) throws Exception
  {
    Doc doc;
    // пока общий тип (тип файлов в исходном виде, как у совместимого формата)
    DocType docType = DocType.getTypeForSystem( "NOTHING" );
    doc = DocumentFactory.getInstance().createDocument( docType );
    doc.setOrg( org );
    return doc;
  }
  private void pumpStreams(InputStream is, OutputStream os)throws IOException
  {
    try{try{StreamPump.pumpStreams(is,os);}finally{os.flush();}}finally{is.close();}
  }
  /**
   * Разбор блока подписей: каждая подпись пишется в ZIP отдельным файлом<br>
   * Длины в блоке не проверяются
   * @param signBlock
   * @param zipout
   * @param name
   * @param doc
   */
  private void parseSignData(SignBlock signBlock,ZipOutputStream zipout, String name, Doc doc) throws IOException,SQLException
  {
    int offs=0,signSize, numSignMNS=1,numSign=1;
    List signList=signBlock.getSignInfo(doc);
    byte[] signData=signBlock.getData();
    // извлекаем количество подписей
    int n=LittleEndian.intFromBytes(signData,offs);
    offs+=4;
    for (int i=0;i<n;i++)
    {
      signSize=LittleEndian.intFromBytes(signData,offs);
      offs+=4;
      SignInfo sign=(SignInfo)signList.get(i);
      StringBuffer newName= new StringBuffer(name);
      String ending;
      if (sign.getSignKey().getOrgsOwned().contains(LocalOrg.getCurrentOrg()))
      {
        ending=MNS_SIGN_FILE_EXTENSION+(numSignMNS++);
      }
      else
      {
        ending=SIGN_FILE_EXTENSION+(numSign++);
      }
      newName.append(ending);
      InputStream is=new ByteArrayInputStream(signData,offs,signSize);
      writeEntry(is,zipout,signSize,newName.toString());
      offs+=signSize;
    }
  }
}
