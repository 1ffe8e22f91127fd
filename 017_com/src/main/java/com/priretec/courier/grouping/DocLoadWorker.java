/*
 * Loads documents on a background thread and hands them to a data consumer on the Swing event
 * thread. doInBackground gets an iterator from the selection criteria, reports the total count to
 * the consumer, filters each document and publishes results as they accumulate. process forwards
 * published chunks to the consumer, and done logs the elapsed time in debug mode.
 */
package com.priretec.courier.grouping;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.filter.IFilter;
import com.priretec.util.Msg;
import com.priretec.util.profiling.Stopwatch;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingWorker;

/**
 * SwingWorker для загрузки списка документов
 */
public class DocLoadWorker extends SwingWorker<List<Doc>, Doc>
{
    private final IDataConsumer<Doc> dataConsumer;

    private final DocSelectCriteria criteria;
    private final IFilter docFilter;
    private final boolean useCache;
    private final int docBatchSize;
    /**
     * счетчик времени выполнения doInBackground, чисто для информации
     */
    private Stopwatch stopwatch = new Stopwatch();

    public DocLoadWorker(IDataConsumer<Doc> dataConsumer, DocSelectCriteria criteria, IFilter docFilter,
                         boolean useCache, int userChooseDelay, int docBatchSize)
    {
        super();
        this.dataConsumer = dataConsumer;
        this.docFilter = docFilter;
        this.useCache = useCache;
        this.criteria = criteria;
        this.docBatchSize = docBatchSize;
    }

    @Override
    protected List<Doc> doInBackground() throws Exception
    {
        //замеряем время
        if (Msg.isDebugLevel())
            stopwatch.start();

        publish();  //запускает обработчик process()
        // The iterator's size sets both the consumer's data length and the base of the progress
        // percentage.
        DocIterator docIterator = criteria.getDocIDIterator(useCache);
        dataConsumer.setDataLength(docIterator.size());

        // заполняем список новыми загруженными документами
        List<Doc> localDocList = new ArrayList<Doc>(docIterator.size());
        Doc doc;
        // Cancellation is checked before each document, so a cancelled load stops early and
        // returns only what was accepted so far.
        for (int index = 1; (docIterator.hasNext()) && (!isCancelled()); index++)
        {
            doc = docIterator.next();
            // A null document is logged and skipped but still counts toward progress.
            if (doc == null)
                Msg.message(Msg.ALERT, "nextDocBatch(): doc==null");
            else if (docFilter == null || docFilter.isShow(doc))
                localDocList.add(doc);

            // Progress counts every iterated document, filtered or not; for 200 documents the 50th
            // gives 100*50/200 = 25.
            setProgress(100 * index / docIterator.size());
            //публикуем результат после принятия решения о размере пачки
            int size = localDocList.size();
            // The size compared is that of the whole accumulated list, so the published array
            // holds every document accepted so far.
            if (size == docBatchSize)
            {
                Doc[] array = new Doc[size];
                localDocList.toArray(array);
                publish(array);
            }
        }

        return localDocList;
    }

    @Override
    protected void process(List<Doc> chunks)
    {
        dataConsumer.setData(chunks);
    }

    @Override
    protected void done()
    {
        //выводим информацию о времени выполнения
        if (Msg.isDebugLevel())
        {
            stopwatch.stop();
            Msg.message(Msg.DEBUG, new StringBuffer("done()=").append(stopwatch).toString());
        }
    }
}
