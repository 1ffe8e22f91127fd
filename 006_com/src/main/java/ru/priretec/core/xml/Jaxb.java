/*
 * Loads objects from XML and saves them through XMLPersistence, by file, byte array or stream.
 * Writes always use Windows-1251. The File and byte-array readers close the streams they open,
 * while the InputStream reader leaves closing to the caller.
 */
package ru.priretec.core.xml;

import com.priretec.util.xml.XMLPersistence;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class Jaxb {

    public static <T> T read(Class<T> clazz, File f) throws Exception {
        InputStream is = new FileInputStream(f);
        try {
            return read(clazz, is);
        } finally {
            is.close();
        }
    }

    /**
     * The whole array is parsed as one document, and the stream wraps the caller's array.
     */
    public static <T> T read(Class<T> clazz, byte[] data) throws Exception {
        ByteArrayInputStream is = new ByteArrayInputStream(data);
        try {
            return XMLPersistence.load(clazz, is);
        } finally {
            is.close();
        }
    }

    public static <T> T read(Class<T> clazz, InputStream is) throws Exception {
        return XMLPersistence.load(clazz, is);
    }

    /**
     * Passes the absolute path string, so a relative File is resolved against the working
     * directory at the time of the call.
     */
    public static <T> void write(T obj, File f) throws Exception {
        XMLPersistence.save(obj, f.getAbsolutePath(), "Windows-1251");
    }

    /**
     * Returns the serialized XML as Windows-1251 bytes held in memory.
     */
    public static <T> byte[] write(T obj) throws Exception {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        XMLPersistence.save(obj, os, "Windows-1251");
        return os.toByteArray();
    }

}
