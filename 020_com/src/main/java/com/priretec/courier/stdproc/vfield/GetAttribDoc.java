/*
 * Computes one text value describing a document, chosen by the AttribValue task parameter. Each
 * call first refreshes every candidate attribute into instance fields: creation, registration,
 * archive, export, modify, print and send dates, owner, state, folder, organisations, current
 * user. Each is read inside its own try/catch, so a failed lookup leaves null for dates and "" for
 * strings. Parameters are then read: DateFormat for dates (default dd.MM.yyyy), TextValue as the
 * starting result, and DestCount for how many destinations to list. The matching branch then
 * replaces the result, or appends destinations to it. If AttribValue matches no key, the TextValue
 * text, or "", is returned.
 */
package com.priretec.courier.stdproc.vfield;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.plugin.Parameter;
import com.priretec.courier.doc.vfield.AbstractVFieldProc;
import com.priretec.courier.format.SendBatch;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GetAttribDoc
    extends AbstractVFieldProc
{
    /**
     * Parameter naming which attribute to return; it is compared with the keys below ignoring
     * case.
     */
    private static final String ATTR_VALUE               = "AttribValue";
    private static final String ATTR_VALUE_DATE_FORMAT   = "DateFormat";
    /**
     * Parameter holding the starting text; for an unmatched AttribValue it is the whole result.
     */
    private static final String ATTR_VALUE_TEXT          = "TextValue";

    /**
     * Parameter limiting how many destinations are listed: a number, "ALL", or absent.
     */
    private static final String ATTR_VALUE_DEST_COUNT    = "DestCount";

    /**
     * Key that lists destination organisation names.
     */
    private static final String ATTR_VALUE_DESTINATION   = "Destination";
    /**
     * Key that lists the batch file name of each destination instead of the organisation name.
     */
    private static final String ATTR_VALUE_DESTINATION_BATCH   = "DestinationBatch";

    /**
     * The remaining keys each select one of the fields filled at the start of getFieldValue. No
     * two are equal ignoring case, so at most one branch applies.
     */
    private static final String ATTR_VALUE_CREATEDATE    = "CreateDate";
    private static final String ATTR_VALUE_REGISTERDATE  = "RegisterDate";
    private static final String ATTR_VALUE_ARCHDATE      = "ArchDate";
    private static final String ATTR_VALUE_EXPORTDATE    = "ExportDate";
    private static final String ATTR_VALUE_MODIFYDATE    = "ModifyDate";
    private static final String ATTR_VALUE_PRINTDATE     = "PrintDate";
    private static final String ATTR_VALUE_SENDDATE      = "SendDate";
    private static final String ATTR_VALUE_SYSTEMUSERNAME= "SystemOwnerName";
    private static final String ATTR_VALUE_USERNAME      = "OwnerName";
    private static final String ATTR_VALUE_STATENAME     = "StateName";
    private static final String ATTR_VALUE_STATEREASON   = "StateReason";
    private static final String ATTR_VALUE_STATESYSTEMNAME   = "StateSystemName";
    private static final String ATTR_VALUE_FOLDERNAME    = "FolderName";
    private static final String ATTR_VALUE_ORGSYSTENNAME = "orgSystemName";
    private static final String ATTR_VALUE_ORGNAME       = "OrgName";
    private static final String ATTR_VALUE_ORGNAMESYS    = "OrgNameSys";
    private static final String ATTR_VALUE_CURRENTUSER   = "CurrentUser";
    private static final String ATTR_VALUE_CURRENTUSERSYS   = "SysCurrentUser";

    /**
     * Number of destinations found, or 0 when reading them failed.
     */
    private int countList;


    // влияет на возвращаемое значение
    private static final int defaultReturnDest = 1;

    /**
     * Set only when the document's organisation is also its owning organisation; otherwise null.
     */
    private Date createDate;
    /**
     * Set only when the document's organisation differs from its owning organisation, the opposite
     * of createDate.
     */
    private Date registerDate;
    private Date archDate;
    private Date lastExportDate;
    private Date lastModifyDate;
    private Date lastPrintDate;
    /**
     * Send time of the first send batch found for the document; null when there is none.
     */
    private Date sendDate;
    private String systemUserName;
    private String userName;
    private String stateName;
    private String stateReason;
    private String stateSystemName;
    private String folderName;
    private String orgName;
    private String orgSystemName;
    /**
     * Holds the owning organisation's display name, which is what OrgNameSys returns.
     */
    private String orgNameSys;
    private String currentUser;
    private String currentUserSys;

    private List destList;

    /**
     * Result built up during one call; it is reset to "" at the start of each call.
     */
    private String ret_value;

    public GetAttribDoc()
    {
        super("Получение аттрибутов документа");
    }

    public String getFieldValue(final Doc doc,final DocContent dc)
    {
        // All attribute fields are overwritten below on every call, so no value survives from a
        // previous document.
        ret_value = "";

        // получить  дату создания документа
        try
        {
            {
                // дата создания документа должна быть только в локальной организации
                if (doc.getOrg().getSystemName().equalsIgnoreCase(doc.getOrgOwned().getSystemName()))
                {
                    createDate = doc.getCreateDate();
                }
                else
                {
                    createDate = null;
                }
            }
        }
        catch (Exception e)
        {
            createDate = null;
        }

        // дата регистрации документа
        try
        {
            {
                // дата регистрации документа должна быть только в удаленной организации
                if (!doc.getOrg().getSystemName().equalsIgnoreCase(doc.getOrgOwned().getSystemName()))
                {
                    registerDate = doc.getRegisterDate();
                }
                else
                {
                    registerDate = null;
                }
            }
        }
        catch (Exception e)
        {
            registerDate = null;
        }

        // дата архивирования документа
        try
        {
            {
                archDate = doc.getArchDate();
            }
        }
        catch (Exception e)
        {
            archDate = null;
        }

        // дата последнего экспорта документа
        try
        {
            {
                lastExportDate = doc.getLastExportDate();
            }
        }
        catch (Exception e)
        {
            lastExportDate = null;
        }


        // дата последнего редактирования документа
        try
        {
            {
                lastModifyDate = doc.getLastModifyDate();
            }
        }
        catch (Exception e)
        {
            lastModifyDate = null;
        }

        // дата последней печати документа
        try
        {
            {
                lastPrintDate = doc.getLastPrintDate();
            }
        }
        catch (Exception e)
        {
            lastPrintDate = null;
        }

        // имя владельца документа
        try
        {
            {
                userName = doc.getOwner().getName();
            }
        }
        catch (Exception e)
        {
            userName = "";
        }

        // дата отправки документа
        try
        {
            {
                List sb = SendBatch.getSendBatchListByDoc(doc);
                // An empty batch list throws here and is caught, leaving sendDate null.
                SendBatch tempSB = (SendBatch)sb.get(0);
                sendDate =tempSB.getSendedTime();
            }
        }
        catch (Exception e)
        {
            sendDate = null;
        }

        // системное имя владельца документа
        try
        {
            {
                systemUserName = doc.getOwner().getSystemName();
            }
        }
        catch (Exception e)
        {
            systemUserName = "";
        }

        // текущее состояние
        try
        {
            {
                stateName = doc.getState().getDescription();
            }
        }
        catch (Exception e)
        {
            stateName = "";
        }

        // причина изменения состояния документа
        try
        {
            {
                stateReason = doc.getStateReason();
            }
        }
        catch (Exception e)
        {
            stateReason = "";
        }

        // системное имя текущего состояния
        try
        {
            {
                stateSystemName = doc.getState().getName();
            }
        }
        catch (Exception e)
        {
            stateSystemName = "";
        }

        // имя папки в которой находится документ
        try
        {
            {
                folderName = doc.getFolder().getName();
            }
        }
        catch (Exception e)
        {
            folderName = "";
        }

        // текущее организация рецепиент
        try
        {
            {
                orgName = doc.getOrg().getName();
            }
        }
        catch (Exception e)
        {
            orgName = "";
        }

        // текущее организация рецепиент
        try
        {
            {
                orgSystemName = doc.getOrg().getSystemName();
            }
        }
        catch (Exception e)
        {
            orgSystemName = "";
        }

        // текущий локальный пользователь курьера (полностью)
        try
        {
            {
                currentUser = User.getCurrentUser().getName();
            }
        }
        catch (Exception e)
        {
            currentUser = "";
        }

        // текущий локальный пользователь курьера (системное имя)
        try
        {
            {
                currentUserSys = User.getCurrentUser().getSystemName();
            }
        }
        catch (Exception e)
        {
            currentUserSys = "";
        }

        // организация владелеца документа
        try
        {
            {
                LocalOrg localOrg = doc.getOrgOwned();
                orgNameSys = localOrg.getName();
            }
        }
        catch (Exception e)
        {
            orgNameSys = "";
        }

        // форматирование даты
        Object parameter = Parameter.getParameterFor(parameters, ATTR_VALUE_DATE_FORMAT);
        // Any date key below uses this pattern; an invalid pattern throws from the
        // SimpleDateFormat constructor.
        String result = (parameter == null) ? "dd.MM.yyyy" : parameter.toString();

        DateFormat df = new SimpleDateFormat(result);

        // возвращаем текстовое значение
        parameter = Parameter.getParameterFor(parameters, ATTR_VALUE_TEXT);
        // The TextValue is stored in ret_value, so the destination keys append to it, while every
        // other key replaces it.
        String s = (parameter == null) ? "" : (ret_value = parameter.toString());



        // возвращаемое значение
        parameter = Parameter.getParameterFor(parameters, ATTR_VALUE);
        result = (parameter == null) ? "" : parameter.toString();

        // Destination and DestinationBatch share one loop; isDest picks organisation names over
        // batch file names.
        if (result.equalsIgnoreCase(ATTR_VALUE_DESTINATION) || result.equalsIgnoreCase(ATTR_VALUE_DESTINATION_BATCH))
        {
            boolean isDest = result.equalsIgnoreCase(ATTR_VALUE_DESTINATION);
            try
            {
                // A failure reading destinations counts as an empty list, so nothing is appended.
                destList = doc.getDestinations();
                countList = destList.size();
            }
            catch (Exception e)
            {
                destList = new ArrayList();
                countList = 0;
            }

            // сколько единиц попадут на выходную ссылку, задается в параметрах задачи
            parameter = Parameter.getParameterFor(parameters, ATTR_VALUE_DEST_COUNT);
            int retCount = 0;
            if ( parameter == null)
            {
                // Without DestCount, one destination is listed if any exist. -1 makes the loop
                // skip when there are none.
                retCount = (countList > 0) ? defaultReturnDest : -1;
            }
            else if (parameter.toString().equalsIgnoreCase("ALL"))
            {
                // "ALL" lists every destination; e.g. 3 destinations give three lines.
                retCount = destList.size();
            }
            else
            {
                try
                {
                    // A numeric count is capped at the list size: DestCount 5 with 3 destinations
                    // lists 3. Zero or a negative number lists none.
                    retCount = Integer.parseInt(parameter.toString());
                    if (retCount > countList)
                    {
                        retCount = countList;
                    }
                }
                catch (Exception ex)
                {
                    // Text that is neither "ALL" nor a number is treated like an absent DestCount.
                    retCount = (countList > 0) ? defaultReturnDest : -1;
                }
            }

            DocDestination docDest;
            for (int _destCount = 0; _destCount < retCount; ++_destCount)
            {
                try
                {
                    // A line feed separates entries, so two organisations A and B give "A\nB"
                    // after any TextValue prefix.
                    if (_destCount > 0)
                    {
                        // перенос строки между именами получателей
                        ret_value += "\n";
                    }
                    // The separator is appended before this lookup, so an entry that throws is
                    // skipped but still leaves its line feed.
                    docDest = (DocDestination)destList.get(_destCount);
                    if (isDest)
                    {
                        ret_value += docDest.getTargetOrg().getName();
                    }
                    else
                    {
                        ret_value += docDest.getBatch().getFileName();
                    }
                }
                catch (Exception e1)
                {
                }
            } // for
        }
        if (result.equalsIgnoreCase(ATTR_VALUE_CREATEDATE))
        {
            // Date keys return "" when the date could not be read; otherwise they return the date
            // formatted with df.
            ret_value = (createDate == null) ? "" : df.format(createDate);
        }
        if (result.equalsIgnoreCase(ATTR_VALUE_REGISTERDATE))
        {
            ret_value = (registerDate == null) ? "" : df.format(registerDate);
        }
        if (result.equalsIgnoreCase(ATTR_VALUE_ARCHDATE))
        {
            ret_value = (archDate == null) ? "" : df.format(archDate);
        }
        if (result.equalsIgnoreCase(ATTR_VALUE_EXPORTDATE))
        {
            ret_value = (lastExportDate == null) ? "" : df.format(lastExportDate);
        }
        if (result.equalsIgnoreCase(ATTR_VALUE_MODIFYDATE))
        {
            ret_value = (lastModifyDate == null) ? "" : df.format(lastModifyDate);
        }
        if (result.equalsIgnoreCase(ATTR_VALUE_PRINTDATE))
        {
            ret_value = (lastPrintDate == null) ? "" : df.format(lastPrintDate);
        }
        if (result.equalsIgnoreCase(ATTR_VALUE_SENDDATE))
        {
            ret_value = (sendDate == null) ? "" : df.format(sendDate);
        }
        if (result.equalsIgnoreCase(ATTR_VALUE_SYSTEMUSERNAME))
        {
            ret_value = (systemUserName == null) ? "" : systemUserName;
        }
        if (result.equalsIgnoreCase(ATTR_VALUE_USERNAME))
        {
            ret_value = (userName == null) ? "" : userName;
        }
        if (result.equalsIgnoreCase(ATTR_VALUE_STATENAME))
        {
            ret_value = (stateName == null) ? "" : stateName;
        }
        if (result.equalsIgnoreCase(ATTR_VALUE_STATEREASON))
        {
            ret_value = (stateReason == null) ? "" : stateReason;
        }
        if (result.equalsIgnoreCase(ATTR_VALUE_STATESYSTEMNAME))
        {
            ret_value = (stateSystemName == null) ? "" : stateSystemName;
        }
        if (result.equalsIgnoreCase(ATTR_VALUE_FOLDERNAME))
        {
            ret_value = (folderName == null) ? "" : folderName;
        }
        if (result.equalsIgnoreCase(ATTR_VALUE_ORGNAME))
        {
            ret_value = (orgName == null) ? "" : orgName;
        }
        if (result.equalsIgnoreCase(ATTR_VALUE_ORGSYSTENNAME))
        {
            ret_value = (orgSystemName == null) ? "" : orgSystemName;
        }
        // OrgNameSys returns the owning organisation's name, while OrgName returns the name of
        // doc.getOrg().
        if (result.equalsIgnoreCase(ATTR_VALUE_ORGNAMESYS))
        {
            ret_value = (orgNameSys == null) ? "" : orgNameSys;
        }

        if (result.equalsIgnoreCase(ATTR_VALUE_CURRENTUSERSYS))
        {
            ret_value = (currentUserSys == null) ? "" : currentUserSys;
        }

        if (result.equalsIgnoreCase(ATTR_VALUE_CURRENTUSER))
        {
            ret_value = (currentUser == null) ? "" : currentUser;
        }


        // With no AttribValue parameter, result is "", no branch matches, and the TextValue text,
        // or "", is returned.
        return ret_value;
    }

}
