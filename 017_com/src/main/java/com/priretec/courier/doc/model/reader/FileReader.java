/*
 * Maps a form ID to files under a form directory and opens them as streams for DescriptorReader.
 * Subclasses supply only getFormDir, and every path is built from it. The descriptor sits at
 * <formDir>/<ID>.desc. Every other resource sits at <formDir>/<ID>/<subDir>/<fileName>.<ext>,
 * built through getTypeDir and getInputFile. Each get method opens a FileInputStream that the
 * caller then owns and must close. Each paired exist method checks the same path without opening
 * it, so a caller can test before reading.
 */
package com.priretec.courier.doc.model.reader;

import com.priretec.courier.doc.model.DescriptorReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

abstract class FileReader extends DescriptorReader
{

    public InputStream getDescriptor(String ID) throws java.lang.Exception
    {
        // Unlike the other resources, the descriptor is read straight from the form directory, not
        // from a per-ID subdirectory: ID "Invoice" gives <formDir>/Invoice.desc.
        File descriptorFile = new File(getFormDir(), ID + ".desc");
        return new FileInputStream(descriptorFile);
    }

    public InputStream getVirtualField(String ID) throws java.lang.Exception
    {
        return getInputStream(ID, VField_DIR, ID, VField_EXT);
    }

    public boolean existVirtualField(String ID) throws java.lang.Exception
    {
        return existInputData(ID, VField_DIR, ID, VField_EXT);
    }

    public InputStream getCheck(String ID) throws java.lang.Exception
    {
        return getInputStream(ID, Check_DIR, ID, Check_EXT);
    }

    public boolean existCheck(String ID)
    {
        return existInputData(ID, Check_DIR, ID, Check_EXT);
    }

    public InputStream getOnCreate(String ID) throws java.lang.Exception
    {
        return getInputStream(ID, OnCreate_DIR, ID, OnCreate_EXT);
    }

    public boolean existOnCreate(String ID)
    {
        return existInputData(ID, OnCreate_DIR, ID, OnCreate_EXT);
    }

    public InputStream getEdit(String ID) throws java.lang.Exception
    {
        return getInputStream(ID, Edit_DIR, ID, Edit_EXT);
    }

    public boolean existEdit(String ID)
    {
        return existInputData(ID, Edit_DIR, ID, Edit_EXT);
    }

    public InputStream getEditLink(String ID) throws java.lang.Exception
    {
        // Reads from the Edit subdirectory but with the OnCreate extension "link": ID "Invoice"
        // opens <formDir>/Invoice/Edit/Invoice.link, which existEditLink checks the same way.
        return getInputStream(ID, Edit_DIR, ID, OnCreate_EXT);
    }

    public boolean existEditLink(String ID)
    {
        return existInputData(ID, Edit_DIR, ID, OnCreate_EXT);
    }

    /**
     * Print files are named by the caller, not by the ID, and have no exist method. ID "Invoice"
     * with name "A4" opens <formDir>/Invoice/Print/A4.print, and a missing file surfaces as
     * FileNotFoundException from the stream constructor.
     */
    public InputStream getPrint(String ID, String name)
        throws java.lang.Exception
    {
        File file = getInputFile(ID, Print_DIR, name, Print_EXT);
        return new FileInputStream(file);
    }

    public InputStream getConfigPrint(String ID, String name)
        throws java.lang.Exception
    {
        // Shares the Print directory with getPrint and differs only in the extension, so A4.cfg
        // sits beside A4.print.
        File file = getInputFile(ID, Print_DIR, name, CfgPrint_EXT);
        return new FileInputStream(file);
    }

    public InputStream getQuickView(String ID) throws java.lang.Exception
    {
        return getInputStream(ID, QView_DIR, ID, QView_EXT);
    }

    public boolean existQuickView(String ID)
    {
        return existInputData(ID, QView_DIR, ID, QView_EXT);
    }

    public InputStream getTableView(String ID) throws java.lang.Exception
    {
        return getInputStream(ID, Table_DIR, ID, Table_EXT);
    }

    public boolean existTableView(String ID)
    {
        return existInputData(ID, Table_DIR, ID, Table_EXT);
    }

    /**
     * Root of every path in this class; it is called again on each lookup, so subclasses cache the
     * File they resolve.
     */
    protected abstract File getFormDir();

    /**
     * Public form of the path builder: ID "Invoice" with subDir "Check" gives
     * <formDir>/Invoice/Check.
     */
    public File getTypeDir(String ID, String subDir)
    {
        return new File(getTypeDir(ID), subDir);
    }

    private File getTypeDir(String ID)
    {
        return new File(getFormDir(), ID);
    }

    private File getInputFile(String ID, String subDir, String fileName,
        String extend) throws java.lang.Exception
    {
        File path = getTypeDir(ID, subDir);
        return new File(path, fileName + "." + extend);
    }

    private InputStream getInputStream(String ID, String subDir,
        String fileName, String extend) throws java.lang.Exception
    {
        File file = getInputFile(ID, subDir, fileName, extend);
        return new FileInputStream(file);
    }

    /**
     * Returns false instead of throwing, both when the file is missing and when building the path
     * raises any exception, so callers of the exist methods get a plain answer.
     */
    private boolean existInputData(String ID, String subDir, String fileName,
        String extend)
    {
        try
        {
            File file = getInputFile(ID, subDir, fileName, extend);
            return file.exists();
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * Each resource kind pairs a subdirectory with an extension; changing one constant moves where
     * both the get and the exist method of that kind look.
     */
    private static final String VField_DIR = "VFields";
    private static final String VField_EXT = "vfields";
    private static final String Check_EXT = "check";
    private static final String Check_DIR = "Check";
    private static final String OnCreate_EXT = "link";
    private static final String OnCreate_DIR = "OnCreate";
    private static final String Edit_EXT = "edit";
    private static final String Edit_DIR = "Edit";
    private static final String QView_EXT = "qview";
    private static final String QView_DIR = "QView";
    private static final String Table_EXT = "table";
    private static final String Table_DIR = "Table";
    private static final String Print_DIR = "Print";
    private static final String Print_EXT = "print";
    private static final String CfgPrint_EXT = "cfg";
}
