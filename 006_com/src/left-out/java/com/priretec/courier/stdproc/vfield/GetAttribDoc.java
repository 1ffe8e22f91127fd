/*
 * Computes a virtual field value for a document. The "AttribValue" parameter selects which
 * attribute is returned, compared ignoring case with the constants below. The two destination
 * branches read the document's destinations from the session's destination manager and join either
 * target org names or batch file names with newlines. The "DestCount" parameter limits how many
 * are joined. The other branches return a date, owner, state, folder, org or current-user value,
 * and a parameter that matches nothing yields null. Several branches catch exceptions and return
 * null instead.
 */
package com.priretec.courier.stdproc.vfield;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.plugin.Parameter;
import com.priretec.courier.doc.vfield.AbstractVFieldProc;
import com.priretec.courier.format.SendBatch;

import java.util.ArrayList;
import java.util.List;

public class GetAttribDoc extends AbstractVFieldProc {

    /**
     * Name of the parameter that picks the attribute; its value is matched with equalsIgnoreCase,
     * so the mixed capitalization of the constants below does not matter.
     */
    public static final String ATTR_VALUE = "AttribValue";
    public static final String ATTR_VALUE_DEST_COUNT = "DestCount";
    public static final String ATTR_VALUE_DESTINATION = "Destination";
    public static final String ATTR_VALUE_DESTINATION_BATCH = "DestinationBatch";
    public static final String ATTR_VALUE_CREATEDATE = "CreateDate";
    public static final String ATTR_VALUE_REGISTERDATE = "RegisterDate";
    public static final String ATTR_VALUE_ARCHDATE = "ArchDate";
    public static final String ATTR_VALUE_EXPORTDATE = "ExportDate";
    public static final String ATTR_VALUE_MODIFYDATE = "ModifyDate";
    public static final String ATTR_VALUE_PRINTDATE = "PrintDate";
    public static final String ATTR_VALUE_SENDDATE = "SendDate";
    public static final String ATTR_VALUE_SYSTEMUSERNAME = "SystemOwnerName";
    public static final String ATTR_VALUE_USERNAME = "OwnerName";
    public static final String ATTR_VALUE_STATENAME = "StateName";
    public static final String ATTR_VALUE_STATEREASON = "StateReason";
    public static final String ATTR_VALUE_STATESYSTEMNAME = "StateSystemName";
    public static final String ATTR_VALUE_FOLDERNAME = "FolderName";
    public static final String ATTR_VALUE_ORGNAME = "OrgName";
    public static final String ATTR_VALUE_ORGSYSTEMNAME = "orgSystemName";
    public static final String ATTR_VALUE_ORGNAMESYS = "OrgNameSys";
    public static final String ATTR_VALUE_CURRENTUSER = "CurrentUser";
    public static final String ATTR_VALUE_CURRENTUSERSYS = "SysCurrentUser";

    /**
     * Number of destinations listed when "DestCount" is absent or not a number and at least one
     * destination exists.
     */
    private static final int defaultReturnDest = 1;

    public GetAttribDoc() {
	super("Получение аттрибутов документа");
    }


    public Object getFieldValue(Doc doc, DocContent dc) {
	Object ret_value = null;
	Object parameter = Parameter.getParameterFor(getParameters(), ATTR_VALUE);
	// A missing parameter becomes an empty string, which matches no branch, so the method returns
	// null.
	String paramValue = parameter == null ? "" : parameter.toString();
	if (paramValue.equalsIgnoreCase(ATTR_VALUE_DESTINATION) || paramValue.equalsIgnoreCase(ATTR_VALUE_DESTINATION_BATCH)) {
	    int countList;
	    List<DocDestination> destList;
	    try {
		destList = Session.getCoreManager().getDocDestinationManager().getDestinations(doc);
		countList = destList.size();
	    } catch (Exception ex) {
		// If the destination lookup throws, an empty list with count 0 is used, so the loop below
		// adds nothing and the result stays null.
		destList = new ArrayList<DocDestination>(defaultReturnDest);
		countList = 0;
	    }
	    parameter = Parameter.getParameterFor(getParameters(), ATTR_VALUE_DEST_COUNT);
	    int retCount;
	    if (parameter == null) {
		// With no "DestCount", only the first destination is listed; -1 when there are none makes
		// the loop skip, leaving null.
		retCount = countList > 0 ? defaultReturnDest : -1;
	    } else {
		// "ALL" in any case lists every destination.
		if (parameter.toString().equalsIgnoreCase("ALL")) {
		    retCount = destList.size();
		} else {
		    try {
			// A numeric count is capped at the number of destinations, e.g. "5" with 2
			// destinations gives 2; zero or a negative number runs no iterations, leaving null.
			retCount = Integer.parseInt(parameter.toString());
			if (retCount > countList) {
			    retCount = countList;
			}
		    } catch (Exception ex) {
			// A value that is neither "ALL" nor an integer falls back to the same default as a
			// missing parameter.
			retCount = countList > 0 ? defaultReturnDest : -1;
		    }
		}
	    }
	    boolean isDest = paramValue.equalsIgnoreCase(ATTR_VALUE_DESTINATION);
	    // The first iteration turns null into "", so the result is a String only when at least one
	    // destination is processed.
	    for (int _destCount = 0; _destCount < retCount; _destCount++) {
		if (ret_value == null) {
		    ret_value = "";
		}
		if (ret_value instanceof String) {
		    // The newline is added before the lookup, so a destination whose lookup throws leaves
		    // an empty line, e.g. three destinations where the second throws give "A\n\nC".
		    if (_destCount > 0) {
			ret_value += "\n";
		    }
		    try {
			DocDestination docDest = destList.get(_destCount);
			if (isDest) {
			    ret_value += docDest.getTargetOrg().getName();
			} else {
			    ret_value += docDest.getBatch().getFileName();
			}
		    } catch (Exception ex) {
		    }
		}
	    }
	} else if (paramValue.equalsIgnoreCase(ATTR_VALUE_CREATEDATE)) {
	    try {
		// The create date is returned only when the document's org and owning org have the same
		// system name, ignoring case; otherwise, or if either lookup throws, the result is null.
		if (doc.getOrg().getSystemName().equalsIgnoreCase(doc.getOrgOwned().getSystemName())) {
		    ret_value = doc.getCreateDate();
		}
	    } catch (Exception ex) {
		ret_value = null;
	    }
	} else if (paramValue.equalsIgnoreCase(ATTR_VALUE_REGISTERDATE)) {
	    try {
		// The complement of the create-date branch: the register date is returned only when the
		// two system names differ.
		if (!doc.getOrg().getSystemName().equalsIgnoreCase(doc.getOrgOwned().getSystemName())) {
		    ret_value = doc.getRegisterDate();
		}
	    } catch (Exception ex) {
		ret_value = null;
	    }
	} else if (paramValue.equalsIgnoreCase(ATTR_VALUE_ARCHDATE)) {
	    ret_value = doc.getArchDate();
	} else if (paramValue.equalsIgnoreCase(ATTR_VALUE_EXPORTDATE)) {
	    ret_value = doc.getLastExportDate();
	} else if (paramValue.equalsIgnoreCase(ATTR_VALUE_MODIFYDATE)) {
	    ret_value = doc.getLastModifyDate();
	} else if (paramValue.equalsIgnoreCase(ATTR_VALUE_PRINTDATE)) {
	    ret_value = doc.getLastPrintDate();
	} else if (paramValue.equalsIgnoreCase(ATTR_VALUE_SENDDATE)) {
	    try {
		// Only the first batch in the returned list is used; a null or empty list leaves the
		// result null.
		List<SendBatch> sb = Session.getCoreManager().getSendBatchManager().getSendBatchListByDoc(doc);
		if (sb != null && sb.size() > 0) {
		    ret_value = sb.get(0).getSendedTime();
		}
	    } catch (Exception ex) {
		ret_value = null;
	    }
	} else if (paramValue.equalsIgnoreCase(ATTR_VALUE_SYSTEMUSERNAME)) {
	    User owner = doc.getOwner();
	    if (owner != null)
		ret_value = owner.getSystemName();
	} else if (paramValue.equalsIgnoreCase(ATTR_VALUE_USERNAME)) {
	    User owner = doc.getOwner();
	    if (owner != null)
		ret_value = owner.getName();
	} else if (paramValue.equalsIgnoreCase(ATTR_VALUE_STATENAME)) {
	    DocState state = doc.getState();
	    if (state != null)
		ret_value = state.getDescription();
	} else if (paramValue.equalsIgnoreCase(ATTR_VALUE_STATEREASON)) {
	    ret_value = doc.getStateReason();
	} else if (paramValue.equalsIgnoreCase(ATTR_VALUE_STATESYSTEMNAME)) {
	    DocState state = doc.getState();
	    if (state != null)
		ret_value = state.getName();
	} else if (paramValue.equalsIgnoreCase(ATTR_VALUE_FOLDERNAME)) {
	    ret_value = doc.getFolder().getName();
	} else if (paramValue.equalsIgnoreCase(ATTR_VALUE_ORGNAME)) {
	    Org org = doc.getOrg();
	    if (org != null)
		ret_value = org.getName();
	} else if (paramValue.equalsIgnoreCase(ATTR_VALUE_ORGSYSTEMNAME)) {
	    Org org = doc.getOrg();
	    if (org != null)
		ret_value = org.getSystemName();
	} else if (paramValue.equalsIgnoreCase(ATTR_VALUE_ORGNAMESYS)) {
	    try {
		// A failure in the owning-org lookup yields null.
		LocalOrg localOrg = doc.getOrgOwned();
	        ret_value = localOrg.getSystemName();
	    } catch (Exception ignore) {
		ret_value = null;
	    }
	} else if (paramValue.equalsIgnoreCase(ATTR_VALUE_CURRENTUSERSYS)) {
	    try {
		// Reads the user from the current session; a failure anywhere in the chain gives null.
		ret_value = Session.getSession().getCurrentUser().getSystemName();
	    } catch (Exception ex) {
		ret_value = null;
	    }
	} else if (paramValue.equalsIgnoreCase(ATTR_VALUE_CURRENTUSER)) {
	    try {
		ret_value = Session.getSession().getCurrentUser().getName();
	    } catch (Exception ex) {
		ret_value = null;
	    }
	}
	return ret_value;
    }
}
