/*
 * Builds the column descriptions for the document table and caches the table forms they come from.
 * createColumnInfoByDocs gathers the distinct folder types and document types of the given
 * documents, turns each folder type's attribute form into columns, then merges each document
 * type's field columns into the same ordered set by column name. Forms are loaded on first use
 * from per-type files and kept in two maps for the life of the single shared instance. When
 * loading fails they fall back to the Default form or an empty form. createDefaultColumnsInfo
 * builds the fixed status columns from an XML config or a built-in list.
 */
package com.priretec.courier.view.docview.ditable.column;

import com.priretec.courier.app.Session;
import com.priretec.courier.basic.FolderTypes;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.sml.SMLManager;
import com.priretec.courier.util.ConfigHelper;
import com.priretec.courier.view.docview.ditable.DefaultFieldsDocTableForm;
import com.priretec.courier.view.docview.ditable.DocTableForm;
import com.priretec.courier.view.docview.ditable.FolderDocTableForm;
import com.priretec.ui.MsgBox;
import com.priretec.ui.table.IColumnInfo;
import com.priretec.util.ConfigProp;
import com.priretec.util.xml.XMLPersistence;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;

import ru.priretec.clf.Log;

public class DocTableColumnFactory {
    /**
     * Created on the first getInstance call and then reused, so both form caches below last as
     * long as the class.
     */
    private static DocTableColumnFactory instance;

    /**
     * Form for the Default folder type, loaded on demand. It stays null while that file is absent,
     * so each later lookup tries again.
     */
    private FolderDocTableForm defaultAttributeForm;

    public static DocTableColumnFactory getInstance() {
        if (instance == null) {
            instance = new DocTableColumnFactory();
        }
        return instance;
    }

    /**
     * Attribute forms keyed by folder type system name. A stored null reads back the same as a
     * missing key, so such an entry is loaded again on the next request.
     */
    private Map<String, FolderDocTableForm> attributeForms = new HashMap<String, FolderDocTableForm>();
    /**
     * Field forms keyed by document type. Null is stored when the type has no form file, and
     * getFieldForm then treats it as absent and retries.
     */
    private Map<DocType, DocTableForm> fieldForms = new HashMap<DocType, DocTableForm>();

    private DocTableColumnFactory() {
    }

    /**
     * Returns the cached form, loading and storing it on the first request for a folder type.
     */
    private FolderDocTableForm getAttributeForm(String folderTypeName) {
        FolderDocTableForm form = attributeForms.get(folderTypeName);
        if (form == null) {
            form = loadAttributeForm(folderTypeName);
            attributeForms.put(folderTypeName, form);
        }
        return form;
    }

    /**
     * Tries the folder type's own file first. A missing file and a load error both fall back to
     * the Default form. The error box appears only when that fallback is null too, and because
     * null is cached as missing it appears again on every request.
     */
    private FolderDocTableForm loadAttributeForm(String folderTypeName) {
        FolderDocTableForm form = null;
        //noinspection CatchGenericClass
        try {
            form = getTableForm(folderTypeName);
        } catch (Exception ex) {
            Log.getLogger(getClass().getName()).warning(
                    "Ошибка загрузки табличной формы для папки типа " + folderTypeName, ex);
        }
        if (form == null) {
            form = getDefaultAttributeForm();
            if (form == null) {
                MsgBox.showErrorMessage("Нет файла табличной формы для папки типа " + folderTypeName
                                        + ".\nНет файла табличной формы используемый по умолчанию, "
                                        + "с именем Default.table.");
            }
        }
        return form;
    }

    /**
     * Loads the Default form once. A load error stores an empty form, so later calls return it
     * without retrying, while a missing file leaves the field null.
     */
    private FolderDocTableForm getDefaultAttributeForm() {
        if (defaultAttributeForm == null) {
            //noinspection CatchGenericClass
            try {
                defaultAttributeForm = getTableForm(FolderTypes.Default);
            } catch (Exception ex) {
                Log.getLogger(getClass().getName())
                        .warning("Ошибка загрузки табличной формы для папки типа"
                                 + FolderTypes.Default, ex);
                defaultAttributeForm = FolderDocTableForm.createEmpty();
            }
        }
        return defaultAttributeForm;
    }

    /**
     * Looks for typeSystemName plus ".table" in the directory given by the FolderTableFormDir
     * setting and returns null when that file does not exist. For FolderTypes.Default the file
     * checked is Default.table. The parse itself is done by FolderDocTableForm.getTableForm, which
     * receives only the name.
     */
    private FolderDocTableForm getTableForm(String typeSystemName) throws Exception {
        File configDir = ConfigHelper.getInstance().getConfigFile("FolderTableFormDir", "DocTable");
        File filePath = new File(configDir, typeSystemName + ".table");
        return filePath.exists()
               ? FolderDocTableForm.getTableForm(typeSystemName)
               : null;
    }

    private FolderDocTableForm getTableForm(FolderTypes type) throws Exception {
        return getTableForm(type.name());
    }

    private DocTableForm getFieldForm(DocType docType) {
        DocTableForm result = fieldForms.get(docType);
        if (result == null) {
            result = loadFieldForm(docType);
            fieldForms.put(docType, result);
        }
        return result;
    }

    /**
     * Returns null when the document type has no form file, and an empty form for that type on any
     * other load error. Only the missing-file case yields no form at all.
     */
    private DocTableForm loadFieldForm(DocType docType) {
        DocTableForm result = null;
        //noinspection CatchGenericClass
        try {
            result = DocTableForm.getTableForm(docType);
        } catch (FileNotFoundException ignore) {
            //у типа документа нет табличной формы
        } catch (Exception ex) {
            Log.getLogger(getClass().getName()).warning(
                    "Ошибка загрузки табличной формы для типа " + docType, ex);
            result = DocTableForm.createEmpty(docType);
        }
        return result;
    }

    /**
     * True when di has no folder, or when its document type or its folder type is not among those
     * of the other documents in docs; di itself and null entries are skipped. The two sets are
     * filled independently, so a match may come from different documents. With others (T1, F1) and
     * (T2, F2), a di of (T1, F2) gives false.
     */
    public boolean isChangeColumnsForDoc(Collection<Doc> docs, Doc di) {
        boolean result = true;
        Folder folder = di.getFolder();
        if (folder != null) {
            String testFolderTypeName = folder.getType().getSystemName();
            DocType testDocType = di.getType();

            Set<DocType> setDocTypes = new HashSet<DocType>();
            Set<String> setFolderTypes = new HashSet<String>();
            for (Doc doc : new ArrayList<Doc>(docs)) {
                if (doc != null && !doc.equals(di)) {
                    fillUniqueSets(doc, setDocTypes, setFolderTypes);
                }
            }

            result = !setDocTypes.contains(testDocType) || !setFolderTypes.contains(testFolderTypeName);
        }
        return result;
    }

    /**
     * Folder-only variant: true when di has no folder, or when no other non-null document with a
     * folder shares its folder type system name. Document types are ignored.
     */
    public boolean isChangeColumnForDocByFolder(Collection<Doc> docs, Doc di) {
        boolean result = true;
        Folder folder = di.getFolder();
        if (folder != null) {
            String testFolderTypeName = folder.getType().getSystemName();
            Set<String> setFolderTypes = new HashSet<String>();
            for (Doc doc : docs) {
                if (doc != null && !doc.equals(di) && doc.getFolder() != null) {
                    String folderTypeName = doc.getFolder().getType().getSystemName();
                    setFolderTypes.add(folderTypeName);
                }
            }
            result = !setFolderTypes.contains(testFolderTypeName);
        }
        return result;
    }

    /**
     * Null or empty docs give an empty set. Attribute columns of every folder type go in first,
     * then field columns are merged in. The order among folder types and among document types
     * follows HashSet iteration and is not fixed.
     */
    public Collection<IColumnInfo<Doc>> createColumnInfoByDocs(Collection<Doc> docs) {
        Set<IColumnInfo<Doc>> result = new LinkedHashSet<IColumnInfo<Doc>>();
        Set<DocType> setDocTypes = new HashSet<DocType>();
        Set<String> setFolderTypes = new HashSet<String>();
        if (docs != null) {
            for (Doc doc : docs) {
                if (doc != null) {
                    fillUniqueSets(doc, setDocTypes, setFolderTypes);
                }
            }

            for (String folderTypeName : setFolderTypes) {
                result.addAll(createColumnsByAttributes(folderTypeName));
            }
            for (DocType docType : setDocTypes) {
                createColumnsByFields(docType, result);
            }
        }
        return result;
    }

    /**
     * Adds the document type only when the document has a folder, so a folderless document
     * contributes no columns of either kind.
     */
    private void fillUniqueSets(Doc doc, Set<DocType> setDocTypes, Set<String> setFolderTypes) {
        Folder folder = doc.getFolder();
        if (folder != null) {
            String folderTypeName = folder.getType().getSystemName();
            setFolderTypes.add(folderTypeName);
            setDocTypes.add(doc.getType());
        }
    }

    /**
     * Each value of the form's field map is cast to DocAttributeTableColumn, and any other value
     * type fails with ClassCastException. A null form, possible only when no Default form exists
     * either, yields an empty list.
     */
    private List<IColumnInfo<Doc>> createColumnsByAttributes(String folderTypeName) {
        List<IColumnInfo<Doc>> result = new ArrayList<IColumnInfo<Doc>>();
        FolderDocTableForm form = getAttributeForm(folderTypeName);
        if (form != null) {
            for (Iterator iterator = form.getFields().values().iterator(); iterator.hasNext();) {
                IColumnInfo<Doc> columnInfo = (DocAttributeTableColumn)iterator.next();
                result.add(columnInfo);
            }
        }
        return result;
    }

    /**
     * Merges field columns into allColumns by column name. Example: type T1 maps field sum to
     * column Amount and T2 maps field total to Amount. The first creates a DocTableColumn Amount
     * holding sum; the second finds it and adds total, leaving one column with both field names.
     */
    private void createColumnsByFields(DocType docType, Set<IColumnInfo<Doc>> allColumns) {
        DocTableForm form = getFieldForm(docType);
        if (form != null) {
            for (DocFieldTableColumn fieldTableColumn : form.getFields().values()) {
                boolean exist = false;

                // Scans every existing column without stopping at the first match, so each
                // matching DocTableColumn receives the field name.
                for (IColumnInfo<Doc> iColumnInfo : allColumns) {
                    // Only DocTableColumn entries merge. An attribute column with the same name
                    // does not, and the set, which compares columns by name, keeps that one alone.
                    if (fieldTableColumn.getColumnName().equals(iColumnInfo.getColumnName())
                        && iColumnInfo instanceof DocTableColumn) {
                        exist = true;
                        ((DocTableColumn)iColumnInfo).addFieldName(fieldTableColumn.getFieldName());
                    }
                }
                // A new column copies the name, tooltip, icons and column class of the first field
                // seen for that name. Fields merged later only add their field name, so their own
                // icons and class are not used.
                if (!exist) {
                    DocTableColumn docTableColumn =
                            new DocTableColumn(fieldTableColumn.getColumnName(), fieldTableColumn.getColumnToolTip(),
                                               fieldTableColumn.getIcon(), fieldTableColumn.getHeaderIcon());
                    docTableColumn.addFieldName(fieldTableColumn.getFieldName());
                    docTableColumn.setColumnClass(fieldTableColumn.getColumnClass());
                    allColumns.add(docTableColumn);
                }
            }
        }
    }

    /**
     * Builds the fixed status columns. A readable config decides which of them appear and in what
     * order. A missing file or any load error falls back to the built-in list, whose seven
     * possible entries match the initial capacity.
     */
    public List<IColumnInfo<Doc>> createDefaultColumnsInfo() {
        List<IColumnInfo<Doc>> result = new ArrayList<IColumnInfo<Doc>>(7);
        ConfigProp defaultConfig = Session.getSession().getConfig();
        boolean separateSignFromCheck = defaultConfig.getProperty("SeparateSignFromCheck", false);
        boolean workingWithSML = SMLManager.getInstance().isWorkWithSML();
        ImageIcon tickIcon = Session.getImageIcon("tick.gif");

        String configFile = Session.getSession().getProperty("DefaultDocFieldsTableConfig");
        // A null or empty DefaultDocFieldsTableConfig property falls back to a relative path
        // written with backslashes.
        configFile = (configFile == null || configFile.length() == 0) ? "Config\\DocTable\\systemfields.table"
                                                                      : configFile;
        boolean configExist = false;
        //noinspection CatchGenericClass
        try {
            DefaultFieldsDocTableForm defaultFieldsDocTableForm = XMLPersistence
                    .load(DefaultFieldsDocTableForm.class, configFile);
            // Set before processing, so an exception from processColumns, for example an unknown
            // system name, is logged. The columns already added are kept and the built-in list is
            // skipped.
            configExist = true;
            List<DefaultDocAttributeTableColumn> columns = defaultFieldsDocTableForm.getFieldList();
            processColumns(result, separateSignFromCheck, workingWithSML, tickIcon, columns);
        } catch (FileNotFoundException ignore) {
            //нет файла конфигурации колонок - используются колонки по умолчанию
        } catch (Exception e) {
            Log.getLogger(getClass().getName())
                    .warning("Ошибка чтения конфигурации колонок", e);
        }
        if (!configExist) {
            createDefaultColumns(result, tickIcon, separateSignFromCheck, workingWithSML);
        }
        return result;
    }

    private void processColumns(List<IColumnInfo<Doc>> result, boolean separateSignFromCheck,
                                boolean workingWithSML, ImageIcon tickIcon, List<DefaultDocAttributeTableColumn> columns) {
        for (DefaultDocAttributeTableColumn column : columns) {
            // Entries whose visible flag is not true are skipped, so they add no column at all.
            if (Boolean.valueOf(column.getVisible())) {
                // Enum.valueOf needs the exact constant name. An unknown name throws
                // IllegalArgumentException and a null one NullPointerException, which ends the
                // whole loop.
                switch (Enum.valueOf(SystemDocTableColumns.class, column.getSystemName())) {
                    case AttachState:
                        result.add(new IconifiedDocTableColumn("Attach state",
                                                               "isContainsAttaches",
                                                               "В документе есть вложения",
                                                               Session.getImageIcon("clip.gif")));
                        break;
                    case SignState:
                        result.add(new SignDocTableColumn(tickIcon, separateSignFromCheck));
                        break;
                    case CheckState:
                        // CheckState gets its own column only when sign and check are kept apart.
                        // Otherwise the sign column shows the tick for checked documents.
                        if (separateSignFromCheck) {
                            result.add(new DocCheckedTableColumn("C", "isChecked",
                                                                 "Документ успешно проверен",
                                                                 tickIcon));
                        }
                        break;
                    case PrintState:
                        result.add(new IconifiedDocTableColumn("Print state", "isPrinted",
                                                               "Документ напечатан",
                                                               Session.getImageIcon("printer.gif")));
                        break;
                    case ExportState:
                        result.add(new ExchangeDocTableColumn("E", "isExported",
                                                              "Документ экспортирован", tickIcon));
                        break;
                    case ImportState:
                        result.add(new ExchangeDocTableColumn("I", "isImported",
                                                              "Документ импортирован", tickIcon));
                        break;
                    case LockState:
                        // The lock column appears only while SMLManager reports working with SML;
                        // otherwise this entry adds nothing.
                        if (workingWithSML) {
                            result.add(new DocLockedTableColumn("L", "isLocked",
                                                                "Документ заблокирован", tickIcon));
                        }
                        break;
                }
            }
        }
    }

    /**
     * Built-in order is attach, sign, check when separated, print, export, import, and lock when
     * SML is on. This matches the order of the SystemDocTableColumns constants.
     */
    private void createDefaultColumns(List<IColumnInfo<Doc>> columns, ImageIcon tickIcon,
                                      boolean separateSignFromCheck, boolean workingWithSML) {
        columns.add(new IconifiedDocTableColumn("Attach state", "isContainsAttaches",
                                                "В документе есть вложения",
                                                Session.getImageIcon("clip.gif")));
        columns.add(new SignDocTableColumn(tickIcon, separateSignFromCheck));
        if (separateSignFromCheck) {
            columns.add(new DocCheckedTableColumn("C", "isChecked", "Документ успешно проверен",
                                                  tickIcon));
        }
        columns.add(new IconifiedDocTableColumn("Print state", "isPrinted",
                                                "Документ напечатан",
                                                Session.getImageIcon("printer.gif")));
        columns.add(new ExchangeDocTableColumn("E", "isExported",
                                               "Документ экспортирован", tickIcon));
        columns.add(new ExchangeDocTableColumn("I", "isImported",
                                               "Документ импортирован", tickIcon));
        if (workingWithSML) {
            columns.add(new DocLockedTableColumn("L", "isLocked",
                                                 "Документ заблокирован", tickIcon));
        }
    }

}
