/*
 * Splits documents, in list order, into consecutive groups whose summed weight stays within
 * maxWeight, and writes one file per group. A document's weight is the integer "docWeight"
 * property of its type.
 */
package com.priretec.courier.format.model;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.handler.IDocWriteHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Создатель файлов с документами ограниченной массы
 */
public class WeightFileProducer extends AbstractFileProducer {
    /**
     * Конструктор
     * @param handler Формат для записи файлов
     * @param naming Нейминг для файлов
     * @param maxWeight Макс. масса документов в одном файле
     */
    public WeightFileProducer(IDocFileFormat handler, IDocFileName naming, int maxWeight) {
        super(handler, naming);
        this.maxWeight = maxWeight;
    }

    /**
     * @see com.priretec.courier.format.model.IFileProducer#makeFiles(java.io.File, com.priretec.courier.doc.Org, com.priretec.courier.doc.Org, java.util.List, com.priretec.courier.format.handler.IDocWriteHandler)
     */
    public void makeFiles(File dir, Org sender, Org receiver, List docs, IDocWriteHandler handler) throws Exception {
        List list = new ArrayList();
        int weight = 0;
        for (final Iterator iterator = docs.iterator(); iterator.hasNext();) {
            final Doc doc = (Doc)iterator.next();
            DocType type = doc.getType();
            int docWeight = 0;
            try {
                // A missing property counts as "0", and a non-numeric value also leaves the weight
                // at 0.
                docWeight = Integer.parseInt(type.getProperty("docWeight", "0"));
            } catch (NumberFormatException ignore) {
                // Игнорируется
            }
            // A group is closed only when it is non-empty, so a document heavier than maxWeight
            // still gets a file of its own. With maxWeight 10 and weights 4, 5, 3, 12, the files
            // hold {4,5}, {3} and {12}.
            if (weight + docWeight > this.maxWeight && list.size() != 0) {
                makeFile(dir, sender, receiver, list, handler);
                list = new ArrayList();
                weight = 0;
            }
            list.add(doc);
            weight += docWeight;
        }
        // Writes the last partial group; an empty input writes nothing.
        if (list.size() > 0) {
            makeFile(dir, sender, receiver, list, handler);
        }
    }

    private int maxWeight;
}
