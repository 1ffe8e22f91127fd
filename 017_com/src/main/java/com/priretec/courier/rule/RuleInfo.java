package com.priretec.courier.rule;

import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.Folder;
import com.priretec.util.DBMSObject;
import com.priretec.util.DescriptorDB;
import com.priretec.util.Msg;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

//-----------------------------------------------------------------------------------------
/**
 * Класс, содержащий условия, которые должны выполняться для выполнения 
 * мини-программы с действиями (route).
 * </p>
 * Условие, равное null, не играет роли при подборе операции.
 */
//-----------------------------------------------------------------------------------------
public abstract class RuleInfo extends DBMSObject implements Cloneable, IRuleInfo
{
private Folder  folderBefore;
private Folder  folderAfter;
private DocType docType;
private DocState stateBefore;
private DocState stateAfter;
private String description;

//-----------------------------------------------------------------------------------------
/**
 * Метод возвращает название данной операции. Оно необходимо при отслеживании
 * операций в протоколе.
 * 
 * @return название данной операции
 */
//-----------------------------------------------------------------------------------------
public abstract String getName();

//-----------------------------------------------------------------------------------------
/**
 *  Метод возвращает папку, из которой документы должны попадать в программу для того,
 * чтобы над ними выполнялись действия.
 * 
 * @return папка, из которой документы должны попадать в программу для того,
 * чтобы над ними выполнялись операции. Если равен null то папка не имеет значения 
 * 
 */
//-----------------------------------------------------------------------------------------
public Folder getFolderBefore()
    {return folderBefore;}

//-----------------------------------------------------------------------------------------
/**
 * Метод задает папку, из которой документы должны попадать в программу для того,
 * чтобы над ними выполнялась данная операция.
 *
 * @param newFolder новая папка. Если равен null то папка не имеет значения 
 */
//-----------------------------------------------------------------------------------------
public void setFolderBefore(Folder newFolder)
    {folderBefore = newFolder;}

public Folder getFolderAfter()
    {return folderAfter;}

public void setFolderAfter(Folder newFolder)
    {folderAfter = newFolder;}

//-----------------------------------------------------------------------------------------
/**
 *  Метод возвращает тип документов над которыми должны выполняться данные операции. 
 * 
 */
//-----------------------------------------------------------------------------------------
public DocType getDocType()
    {return docType;}

//-----------------------------------------------------------------------------------------
/**
 * Метод задает тип документов над которыми данные операции
 *  должны выполняться. 
 *
 *@param newDocType новый тип документов над которыми данные операции
 * должны выполняться. В случае если там указан null то операции 
 * применяются для всех типов документов.
 */
//-----------------------------------------------------------------------------------------
public void setDocType(DocType newDocType)
    {docType = newDocType;}

//-----------------------------------------------------------------------------------------
/**
 * Метод возвращает состояние, документов при котором данная операция 
 * должна выполняться.
 *  
 */
//-----------------------------------------------------------------------------------------
public DocState getStateBefore()
{
    return stateBefore;
}

//-----------------------------------------------------------------------------------------
/**
 * Метод устанавливает состояние, при котором документы данная операция 
 * должна выполняться.
 *  
 * @param newState новое состояние документов при которых операция должна
 * выполняться. Если равен null то данная операция будет выполнятся над
 * документами со всеми состояниями.
 *   
 */
//-----------------------------------------------------------------------------------------
public void setStateBefore(DocState newState)
{
    stateBefore = newState;
}

public DocState getStateAfter()
{
    return stateAfter;
}

public void setStateAfter(DocState newState)
{
    stateAfter = newState;
}

//-----------------------------------------------------------------------------------------
/**
 * Метод возвращает описание действий операции.
 */
//-----------------------------------------------------------------------------------------
public String getDescription()
    {return description;}

//-----------------------------------------------------------------------------------------
/**
 * Метод задает описание действий операции.
 * @param newDesc новое описание действий операции.
 */
//-----------------------------------------------------------------------------------------
public void setDescription(String newDesc)
    {description = newDesc;}

//-----------------------------------------------------------------------------------------
public Object clone() throws CloneNotSupportedException
{
    try
    {
    // The concrete class needs an accessible no-argument constructor. Any other failure is logged
    // and rethrown as CloneNotSupportedException.
    IRuleInfo ri = (IRuleInfo)getClass().newInstance();
        // copyTo lets subclasses copy their own state. Here only the conditions and description
        // are copied.
        copyTo(ri);
        return ri;
    }
    catch (CloneNotSupportedException exc)
    {
        throw exc;
    }
    catch (Exception exc)
    {
        Msg.logStackTrace(exc);
        throw new CloneNotSupportedException(exc.toString());
    }
}

//-----------------------------------------------------------------------------------------
protected void copyTo(IRuleInfo rule) throws Exception
    {copy(rule, this);}

//-----------------------------------------------------------------------------------------
protected void copy(IRuleInfo target, IRuleInfo source) throws Exception 
{
    target.setFolderBefore(source.getFolderBefore());
    target.setFolderAfter(source.getFolderAfter());
    target.setDocType(source.getDocType());
    target.setStateBefore(source.getStateBefore());
    target.setStateAfter(source.getStateAfter());
    target.setDescription(source.getDescription());
}

//-----------------------------------------------------------------------------------------
protected int putParametersUpdate(PreparedStatement ps, int colIndex) 
throws SQLException
{
    // Binds six parameters in this order. Starting at 1, it returns 7.
    putParameter(ps, colIndex++, getFolderBefore());
    putParameter(ps, colIndex++, getFolderAfter());
    putParameter(ps, colIndex++, getDocType());
    putParameter(ps, colIndex++, getStateBefore());
    putParameter(ps, colIndex++, getStateAfter());
    putParameter(ps, colIndex++, getDescription());
    return colIndex;
}

//-----------------------------------------------------------------------------------------
protected int putParametersCheck(PreparedStatement ps, int colIndex) throws SQLException
{
    // Each condition takes two consecutive parameters holding the same id, or both NULL. Five
    // conditions use ten slots, so starting at 1 returns 11. Document type comes first here,
    // unlike in putParametersUpdate.
    colIndex = putParameterCheck(ps, colIndex, getDocType());
    colIndex = putParameterCheck(ps, colIndex, getFolderBefore());
    colIndex = putParameterCheck(ps, colIndex, getFolderAfter());
    colIndex = putParameterCheck(ps, colIndex, getStateBefore());
    colIndex = putParameterCheck(ps, colIndex, getStateAfter());
    return colIndex;
}

//-----------------------------------------------------------------------------------------
protected void putParameter(PreparedStatement ps, int colIndex, DescriptorDB dbObject) 
throws SQLException
{
    if (dbObject != null)
        ps.setInt(colIndex, dbObject.getDBID());
    else
        ps.setNull(colIndex, Types.INTEGER);
}

//-----------------------------------------------------------------------------------------
protected void putParameter(PreparedStatement ps, int colIndex, String text) 
throws SQLException
{
    // An empty string is stored as NULL, the same as a missing one.
    if (text != null && text.length() > 0)
        ps.setString(colIndex, text);
    else
        ps.setNull(colIndex, Types.CHAR);
}

//-----------------------------------------------------------------------------------------
private int putParameterCheck(PreparedStatement ps, int colIndex, DescriptorDB dbObject) 
throws SQLException
{
    if (dbObject != null)
    {
    int id = dbObject.getDBID();
        ps.setInt(colIndex++, id);
        ps.setInt(colIndex++, id);
    }
    else
    {
        ps.setNull(colIndex++, Types.INTEGER);
        ps.setNull(colIndex++, Types.INTEGER);
    }
    return colIndex;
}

//-----------------------------------------------------------------------------------------
public boolean intersection(IRuleInfo rule)
{
    // Two rules overlap when every condition is equal or unset in either of them, so null acts as
    // a wildcard.
    return compare(getDocType(), rule.getDocType()) &&
        compare(getFolderBefore(), rule.getFolderBefore()) &&
        compare(getFolderAfter(), rule.getFolderAfter()) &&
        compare(getStateBefore(), rule.getStateBefore()) &&
        compare(getStateAfter(), rule.getStateAfter());
}

//-----------------------------------------------------------------------------------------
private boolean compare(DescriptorDB a, DescriptorDB b)
{
    return a == null || b == null || a.equals(b);
}

//-----------------------------------------------------------------------------------------
private int compareTo(DescriptorDB a, DescriptorDB b)
{
    // Ranks presence only: an unset value sorts before a set one. Two set values compare equal,
    // whatever they are.
    if (a == null && b != null)
        return -1;
    if (a != null && b == null)
        return 1;
    return 0;
}

//-----------------------------------------------------------------------------------------
private int compareTo(DescriptorDB a, DescriptorDB b, DescriptorDB filter)
{
// Ranks a against b by specificity relative to the filter, and the set value ranks higher.
// Example: filter type set, this type set, min type unset gives a1 = 0 and a2 = -1, so the result
// is 1.
int a1 = compareTo(a, filter);
int a2 = compareTo(b, filter);
    return a1 == a2 ? compareTo(a, b) : a1 < a2 ? -1 : 1;
}

//-----------------------------------------------------------------------------------------
public boolean maxAvailableToFilter(IRuleInfo min, IRuleInfo filter)
{
    // True when this rule fits the filter more specifically than min. Without min, any rule wins.
    // Without a filter, or when this rule is outside the filter, it never wins. A min outside the
    // filter always loses.
    if (min == null)
        return true;
    if (filter == null)
        return false;
    if (!intersection(filter))
        return false;
    if (!min.intersection(filter))
        return true;

// Document type outranks the source folder, which outranks the source state. Target folder and
// state count only when the filter sets them.
int result = compareTo(getDocType(), min.getDocType(), filter.getDocType());

    if (result == 0)
        result = compareTo(getFolderBefore(), min.getFolderBefore(), filter.getFolderBefore());
    if (result == 0)
        result = compareTo(getStateBefore(), min.getStateBefore(), filter.getStateBefore());
    if (result == 0 && filter.getFolderAfter() != null)
        result = compareTo(getFolderAfter(), min.getFolderAfter(), filter.getFolderAfter());
    if (result == 0 && filter.getStateAfter() != null)
        result = compareTo(getStateAfter(), min.getStateAfter(), filter.getStateAfter());
    // A tie returns false, so the current min is kept.
    return result > 0;
}

}
//-----------------------------------------------------------------------------------------
