package com.priretec.courier.doc.attach;

import com.priretec.courier.doc.Doc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * Storage for attachment data; AttachDataAdapter reaches it through one shared ProxyRepository
 * instance.
 */
public interface IRepository {


    /**
     * Выполняет проверку наличия данных в хранилище по адресу.
     */
    boolean haveData(AttachData attach) throws SQLException, IOException;
    
    /**
     * Выполняет проверку наличия данных в хранилище по внешнему адресу хранения данных.
     */
    boolean haveDataByExternalData(AttachData attach) throws SQLException, IOException;
    
    /**
     * Создаёт запись вложения в хранилище, сохраняет связку вложения с документом.
     */
    boolean createData(Doc doc, AttachData attach) throws SQLException, IOException;
    
    long readData(AttachData attach, OutputStream outputStream) throws SQLException, IOException;

    /**
     * length is the size the caller gives for the stream: the file length after editing, or the
     * full buffer size for serialized results.
     */
    long writeData(AttachData attach, InputStream inputStream, long length) throws SQLException, IOException;

    void removeDataFile(AttachData attach) throws SQLException, IOException;

    long getDataLength(AttachData attach) throws SQLException, IOException;
    
}
