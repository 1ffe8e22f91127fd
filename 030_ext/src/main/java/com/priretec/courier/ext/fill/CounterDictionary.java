/*
 * Fills one document field from a dictionary, or saves that field's value into the dictionary.
 * init reads the key fields, the target field, the dictionary name and the counter, save and
 * saveMask attributes from the configuration element. fillDoc binds the document to both field
 * sets and collects the current key values into a DictionaryValueDefault. It then either writes
 * the masked field value into the dictionary or puts a counter or default value into the field.
 * For table data, call setRow before fillDoc so that keys and target read the same row.
 */
package com.priretec.courier.ext.fill;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.MessagesExtUtil;
import com.priretec.courier.ext.tools.ContentFieldInfo;
import com.priretec.courier.ext.tools.DictionaryValueDefault;
import com.priretec.courier.ext.tools.FieldInfo;
import com.priretec.courier.ext.tools.IFieldInfo;
import com.priretec.courier.proc.fill.AbstractFillProc;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

/**
 * Обработчик заполняет поле документа значением из словаря (счетчиком или значением по умолчанию),
 * найденным по ключевым полям, либо сохраняет значение поля в словарь (с учетом маски saveMask).
 */
public class CounterDictionary extends AbstractFillProc
{
    private final static String TAG_KEYFIELD = "keyfield";
    private final static String TAG_FIELD = "field";
    private final static String ATTR_COUNTER = "counter";
    private final static String ATTR_DICT = "dict";
    private final static String ATTR_SAVE = "save";
    private final static String ATTR_MASK = "saveMask";

    /**
     * Key fields: their dictionary names and current document values become the lookup parameters.
     */
    private ContentFieldInfo searcher = new ContentFieldInfo();
    /**
     * Target fields; only the first one is used, as both the value source when saving and the
     * destination when reading.
     */
    private ContentFieldInfo changer = new ContentFieldInfo();
    private String dictionary;
    /**
     * Regular expression applied before saving; an empty mask saves the whole value.
     */
    private String mask;
    private boolean counter;
    private boolean save;

    public CounterDictionary()
    {
        super(MessagesExtUtil.getString("fill.CounterDictionary.title"));
    }

    @Override
    public void init(Element xNode)
    {
        super.init(xNode);
        searcher.addAll(xNode.getElementsByTagName(TAG_KEYFIELD));
        changer.addAll(xNode.getElementsByTagName(TAG_FIELD));
        dictionary = xNode.getAttribute(ATTR_DICT);
        mask = xNode.getAttribute(ATTR_MASK);
        String typeCounter = xNode.getAttribute(ATTR_COUNTER);
        String typeSave = xNode.getAttribute(ATTR_SAVE);
        // Counter mode is on unless the attribute reads "false" in any case, so an absent
        // attribute, which DOM returns as an empty string, still selects the counter.
        counter = !typeCounter.equalsIgnoreCase(Boolean.FALSE.toString());
        // Boolean.valueOf is true only for "true", ignoring case, so an absent or misspelled
        // attribute means read mode.
        save = Boolean.valueOf(typeSave);
    }

    public void fillDoc(DocContent dc, String fieldName) throws Exception
    {
        // Both field sets must be bound to the document before getGenerator reads key values from
        // it.
        searcher.setDocContent(dc);
        changer.setDocContent(dc);
        DictionaryValueDefault generator = getGenerator();
        FieldInfo changeField = getChangeFieldInfo();
        generator.setDictionary(dictionary);
        // The generator is addressed by the target field's dictionary name, not its document name.
        generator.setField(changeField.getFieldDict());
        if (save)
        {
            String value = changeField.getStringValue();
            // Example: with saveMask "\d+", the value "AB-123-45" is saved as "123".
            value = translateMask(value);
            generator.setValue(value);
        }
        else
        {
            String value = getDefaultValue(generator);
            changeField.setValue(value);
        }
    }

    /**
     * Задание текущей строки.
     */
    public void setRow(int rowIndex)
    {
        searcher.setRow(rowIndex);
        changer.setRow(rowIndex);
    }

    public boolean isCounter()
    {
        return counter;
    }

    public void setCounter(boolean counter)
    {
        this.counter = counter;
    }

    public boolean isSave()
    {
        return save;
    }

    public void setSave(boolean save)
    {
        this.save = save;
    }

    /**
     * Builds lookup parameters as dictionary name to current string value. If two key fields share
     * a dictionary name, the later one replaces the earlier in the map.
     */
    private DictionaryValueDefault getGenerator()
    {
        Map<String, String> values = new HashMap<>();
        Iterator<IFieldInfo> it = searcher.iterator();
        while (it.hasNext())
        {
            FieldInfo info = (FieldInfo)it.next();
            String name = info.getFieldDict();
            String data = info.getStringValue();
            values.put(name, data);
        }
        DictionaryValueDefault generator = new DictionaryValueDefault();
        generator.setParameters(values);
        return generator;
    }

    private FieldInfo getChangeFieldInfo()
    {
        return (FieldInfo)changer.get(0);
    }

    private String getDefaultValue(DictionaryValueDefault generator) throws Exception
    {
        // In counter mode the generator's counter value is used, otherwise its stored value for
        // the current keys.
        return counter ? generator.getCounterValue() : generator.getValue();
    }

    // Сохраняется первый фрагмент значения, совпавший с маской
    private String translateMask(String value)
    {
        if (mask != null && mask.length() > 0)
        {
            // The pattern is compiled on every call. If it finds no match, the value is saved
            // unchanged.
            Pattern pattern = Pattern.compile(mask);
            Matcher matcher = pattern.matcher(value);
            if (matcher.find())
            {
                value = matcher.group();
            }
        }
        return value;
    }
}
