/*
 * Builds an SQL fragment that restricts documents to the given document types. Each type is taken
 * either as a whole or only in the states its archive info lists. Types with no state list go into
 * one Doc.DocType IN list. Types with states each get an OR clause that pairs the type with a
 * Doc.State IN list. The fragment is built once in the constructor and appended as-is by
 * getSelectQuery. Since nothing is bound, setWhereValues returns the index unchanged.
 */
package com.priretec.courier.arch;

import com.priretec.courier.doc.DocType;
import com.priretec.courier.grouping.IDocSelectCondition;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Класс, формирующий условие выборки документов, относящихся к архивным типам
 * документов и находящихся в соответствующих их состояниях.
 */
public class ArchiveableTypesSelectCondition implements IDocSelectCondition {
  private String selectConditionString;
  private static final char COMMA_SEPARATOR = ',';
  private static final String RIGHT_ROUND_BRACKET = ")";
  private static final String DOUBLE_RIGHT_ROUND_BRACKET = "))";

  public ArchiveableTypesSelectCondition(List docTypes) {
    selectConditionString = getSelectConditionString(docTypes);
  }

  /**
   * Example: types 1 and 2 without states, plus type 3 with states 4 and 5, give " AND (
   * Doc.DocType IN (1,2) OR ( Doc.DocType=3 AND Doc.State IN (4,5)))". An empty type list gives an
   * empty string, so no type restriction applies.
   */
  private String getSelectConditionString(List docTypes) {
    StringBuffer onlyDocTypesSb = new StringBuffer(10);
    String docTypesWithStates = "";
    if (!docTypes.isEmpty()) {
      Map dtWithStatesMap = new HashMap();
      onlyDocTypesSb.append(" Doc.DocType IN (");
      boolean firstType = true;
      for (Iterator it = docTypes.iterator(); it.hasNext(); ) {
        DocType docType = (DocType) it.next();
        int[] st = docType.getArchInfo().getStates();
        if (st != null) {
          addStates(st, docType, dtWithStatesMap);
        }
        else {
          // Разделитель ставится перед каждым типом, кроме первого
          if (!firstType) {
            onlyDocTypesSb.append(COMMA_SEPARATOR);
          }
          onlyDocTypesSb.append(docType.getDBID());
          firstType = false;
        }
      }
      // When every type has states, the IN list would be empty. It is therefore replaced by the
      // always-false " 1=0", and only the OR clauses can match.
      if (firstType) {
        onlyDocTypesSb.setLength(0);
        onlyDocTypesSb.append(" 1=0");
      } else {
        onlyDocTypesSb.append(RIGHT_ROUND_BRACKET);
      }
      docTypesWithStates = appendDocTypeWithStates(dtWithStatesMap);
    }

    StringBuffer result = new StringBuffer(onlyDocTypesSb.length());
    if (!docTypes.isEmpty()) {
      result.append(" AND");
      // Parentheses are added only when OR clauses exist. This keeps the ORs inside the AND, so
      // they cannot widen the rest of the query's WHERE clause.
      result.append(docTypesWithStates.length() != 0 ? " (" : " ");
      result.append(onlyDocTypesSb.toString());
      result.append(docTypesWithStates.length() != 0 ? docTypesWithStates : "");
      result.append(docTypesWithStates.length() != 0 ? RIGHT_ROUND_BRACKET : "");
    }
    return result.toString();
  }

  private String appendDocTypeWithStates(Map docTypesWithStates) {
    StringBuffer docTypesWithStatesSb = new StringBuffer(10);
    if (!docTypesWithStates.isEmpty()) {
      // The HashMap's iteration order decides the order of the OR clauses, which does not change
      // which documents match.
      for (Iterator it = docTypesWithStates.entrySet().iterator(); it.hasNext(); ) {
        Map.Entry entry = (Map.Entry) it.next();
        Integer key = (Integer) entry.getKey();
        List states = (List) entry.getValue();
        docTypesWithStatesSb.append(" OR ( Doc.DocType=").append(key.intValue());
        docTypesWithStatesSb.append(" AND Doc.State IN (");
        appendStates(states, docTypesWithStatesSb);
        docTypesWithStatesSb.append(DOUBLE_RIGHT_ROUND_BRACKET);
      }
    }
    return docTypesWithStatesSb.toString();
  }

  private void appendStates(List states, StringBuffer docTypesWithStatesSb) {
    for (Iterator iter = states.iterator(); iter.hasNext(); ) {
      Integer stateID = (Integer) iter.next();
      docTypesWithStatesSb.append(stateID.intValue());
      if (iter.hasNext()) {
        docTypesWithStatesSb.append(COMMA_SEPARATOR);
      }
    }
  }

  /**
   * States of types that share one DBID are merged into a single list under that id.
   */
  private void addStates(int[] st, DocType docType,
                         Map docTypesWithStates) {
    Integer key = new Integer(docType.getDBID());
    List states = (List) docTypesWithStates.get(key);
    if (states == null) {
      states = new ArrayList();
      docTypesWithStates.put(key, states);
    }
    for (int j = 0; j < st.length; j++) {
      Integer stateID = new Integer(st[j]);
      states.add(stateID);
    }
  }

  public String getSelectQuery(String query) {
    StringBuffer result = new StringBuffer(query);
    result.append(selectConditionString);
    return result.toString();
  }

  public int setWhereValues(PreparedStatement stmt, int index) throws
      SQLException {
    return index;
  }
}
