package com.priretec.courier.format.model;

import com.priretec.courier.doc.Org;

import java.io.File;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Carries the stream along with its origin. file is null for ZIP entries, and there
 * originalFileName is the entry name.
 */
public class DocumentSource
{
    /**
     * Поток данных, из которого будет производиться чтение
     */
    private PushbackInputStream stream;

    /**
     * Файл, из которого производится чтение. Может быть <b>null</b>, если нет реального файла, а поток данных получается из другого источника,
     * например, как с ZIP.
     */
    private File file;

    /**
     * Исходное имя файла, если файл может таковое иметь. Для ZIP, например, это имя будет содержать имя составного файла
     */
    private String originalFileName;

    /**
     * То, что вычитывается из потока, не будет доступно в {@link #stream}, поэтому, если вычитывание из него
     * реализация исходного формата сделала, выставит этот флаг, и дальнейшее вычитывание производить не надо.
     */
    private boolean consumed;

    /**
     * Организация-создатель файла
     */
    private Org fileCreator;

    public DocumentSource(InputStream inputStream, File sourceFile, String fileName, Org creator)
    {
        // The 1024-byte pushback buffer lets a format peek at up to 1024 bytes and unread them
        // before another reader takes over.
        stream = new PushbackInputStream(inputStream, 1024);
        file = sourceFile;
        originalFileName = fileName;
        fileCreator = creator;
    }

    public PushbackInputStream getStream()
    {
        return stream;
    }

    public File getFile()
    {
        return file;
    }

    public String getOriginalFileName()
    {
        return originalFileName;
    }

    public Org getFileCreator()
    {
        return fileCreator;
    }

    /**
     * Set by a format once it has read from the stream. Those bytes are no longer in the stream,
     * so later readers check isConsumed instead.
     */
    public void setConsumed()
    {
        consumed = true;
    }

    public boolean isConsumed()
    {
        return consumed;
    }
}
