package com.priretec.util.xml;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**<b>Title:</b> Преобразователь локального расположения DTD.<br>
 * Локальным местоположением считается путь к файлу DTD, расположенного на
 * локальной файловой системе, доступной приложению.
 */
public class LocalResolver implements EntityResolver {
    /**
     *  Папка расположения dtd для данного приложения
     */
    private File url;
    /**
     * Публичный идентификатор последней запрошенной сущности
     */
    private String publicID;

    /**
     * Конструктор по-умолчанию - используется путь xml/ приложения
     */
    public LocalResolver() {
        this(new File(System.getProperty("user.dir"), "xml"));
    }

    public LocalResolver(File _url) {
        url = _url;
        if (url == null)
            url = new File(".");
    }

    public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
        /*
        *    Запоминаем публичный идентификатор запроса
        */
        publicID = publicId;

        String localSystemId = systemId.replace('\\', '/');
        int i = localSystemId.lastIndexOf('/');
        if (i >= 0)
            localSystemId = localSystemId.substring(i+1);

        File f = new File(url, localSystemId);
        if (!f.exists())
        {
            return null;
        }

        InputSource result = new InputSource(new BufferedInputStream(new FileInputStream(f)));
        result.setSystemId(f.toURI().toString());
        result.setPublicId(publicId);
        return result;
    }

    /**
     * Return the folder where dtd files are looked up
     */
    public File getUrl() {
        return url;
    }

    public String getPublicID() {
        return publicID;
    }
}
