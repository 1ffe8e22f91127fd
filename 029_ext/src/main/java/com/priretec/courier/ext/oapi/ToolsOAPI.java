package com.priretec.courier.ext.oapi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helpers over the extension object model used by the procedures: copying fields and tables
 * between documents and table rows, following links, and sets of column values. Field maps hold
 * the target name as key and the source name as value.
 */
public class ToolsOAPI {

    private static final String TRASH = "Trash";

    private ToolsOAPI() {
    }

    /** Copies the named fields (or cells) from source to target; both are documents or table rows. */
    public static void copyFields(Object target, Object source, String[] fields) throws Exception {
        for (String name : fields) {
            field(target, name).setValue(field(source, name).getValue());
        }
    }

    /** Copies each source field (value of the map) into the target field (its key). */
    public static void copyFields(Object target, Object source, Map<String, String> mapFields) throws Exception {
        for (Map.Entry<String, String> entry : mapFields.entrySet()) {
            field(target, entry.getKey()).setValue(field(source, entry.getValue()).getValue());
        }
    }

    /** Writes the given values into the target's fields. */
    public static void copyFields(Object target, Map<String, ?> values) throws Exception {
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            field(target, entry.getKey()).setValue(entry.getValue());
        }
    }

    private static Field field(Object holder, String name) {
        if (holder instanceof TableRow) {
            return ((TableRow) holder).getCell(name);
        }
        return ((Document) holder).getField(name);
    }

    /** Makes the target table a copy of the source in the columns both have. */
    public static void copyTable(Table target, Table source) throws Exception {
        copyTable(target, source, getIntersection(target.getColumns(), source.getColumns()));
    }

    /** Makes the target table as long as the source and copies the given columns. */
    public static void copyTable(Table target, Table source, Collection<String> columns) throws Exception {
        target.setCountRows(source.getCountRows());
        for (int row = 0; row < source.getCountRows(); row++) {
            for (String column : columns) {
                target.getCell(column, row).setValue(source.getCell(column, row).getValue());
            }
        }
    }

    /** The items of the first collection that the second also holds, in the first's order. */
    public static Collection<String> getIntersection(Collection<String> first, Collection<String> second) {
        List<String> result = new ArrayList<String>(first);
        result.retainAll(second);
        return result;
    }

    /**
     * Target column to source column for the target columns that the source holds, under their
     * own name or under the synonym the map gives.
     */
    public static Map<String, String> getContainsName(Collection<String> targetColumns, Collection<String> sourceColumns,
            Map<String, String> synonyms) {
        Map<String, String> result = new HashMap<String, String>();
        for (String target : targetColumns) {
            String source = synonyms != null && synonyms.containsKey(target) ? synonyms.get(target) : target;
            if (sourceColumns.contains(source)) {
                result.put(target, source);
            }
        }
        return result;
    }

    /** The documents linked with the document in either direction (null matches any type). */
    public static List<Document> getLinks(Document document, String linkType, String documentType) throws InternalErrorException {
        List<Document> result = new ArrayList<Document>();
        for (Link link : document.getContent().getLinks().getLinks(linkType, documentType)) {
            Document father = link.getFather();
            result.add(father.equals(document) ? link.getChild() : father);
        }
        return result;
    }

    public static Document getLinkDocument(Document document, String linkType, String documentType) throws InternalErrorException {
        return first(getLinks(document, linkType, documentType));
    }

    public static List<Document> getChilds(Document document, String linkType, String documentType) throws InternalErrorException {
        List<Document> result = new ArrayList<Document>();
        for (Link link : document.getContent().getLinks().getChilds(linkType, documentType)) {
            result.add(link.getChild());
        }
        return result;
    }

    public static Document getChildDocument(Document document, String linkType, String documentType) throws InternalErrorException {
        return first(getChilds(document, linkType, documentType));
    }

    public static List<Document> getFathers(Document document, String linkType, String documentType) throws InternalErrorException {
        List<Document> result = new ArrayList<Document>();
        for (Link link : document.getContent().getLinks().getFathers(linkType, documentType)) {
            result.add(link.getFather());
        }
        return result;
    }

    public static Document getFatherDocument(Document document, String linkType, String documentType) throws InternalErrorException {
        return first(getFathers(document, linkType, documentType));
    }

    private static Document first(List<Document> documents) {
        return documents.isEmpty() ? null : documents.get(0);
    }

    /** A document lies in the trash when its folder is of the trash type. */
    public static boolean isTrashDocument(Document document) {
        Folder folder = document.getAttributes().getFolder();
        return folder != null && TRASH.equals(folder.getType());
    }

    /** The documents that are not in the trash. */
    public static <T extends Collection<Document>> T removeTrashDocuments(T documents) {
        for (Iterator<Document> it = documents.iterator(); it.hasNext();) {
            if (isTrashDocument(it.next())) {
                it.remove();
            }
        }
        return documents;
    }

    public static boolean isEmptyRows(int[] rows) {
        return rows == null || rows.length == 0;
    }

    /** The distinct non-empty values of the column. */
    public static <T> Set<T> loadUniqueValue(Table table, String column) throws Exception {
        int[] rows = new int[table.getCountRows()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = i;
        }
        return loadUniqueValue(table, column, rows);
    }

    /** The distinct non-empty values of the column in the given rows. */
    @SuppressWarnings("unchecked")
    public static <T> Set<T> loadUniqueValue(Table table, String column, int[] rows) throws Exception {
        Set<T> result = new LinkedHashSet<T>();
        for (int row : rows) {
            Object value = table.getCell(column, row).getValue();
            if (value != null) {
                result.add((T) value);
            }
        }
        return result;
    }

    /** True when the given rows all hold the same value in the column. */
    public static boolean isEqualsData(Table table, String column, int[] rows) throws Exception {
        Set<Object> values = new LinkedHashSet<Object>();
        for (int row : rows) {
            values.add(table.getCell(column, row).getValue());
        }
        return values.size() <= 1;
    }

    /** 0 when the set holds none of the values, 1 when it holds all of them, 2 when only some. */
    public static int contains(Set<?> set, Set<?> values) {
        int found = 0;
        for (Object value : values) {
            if (set.contains(value)) {
                found++;
            }
        }
        return found == 0 ? 0 : (found == values.size() ? 1 : 2);
    }
}
