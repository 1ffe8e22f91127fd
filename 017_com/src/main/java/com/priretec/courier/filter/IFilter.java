package com.priretec.courier.filter;

import com.priretec.courier.doc.Doc;

import java.util.List;
import java.util.Vector;

/**
 * Filter works as follows: 
 *     if Filter (
 *          if Comparator ( value or route
 *              is assigned
 *          ) -> Operation1 (
 *              if operation == true show doc
 *              else check Filter and show if Filter allow 
 *                         show
 *          )
 *        )-> Operation2 (
 *              is the same as Operation1
 *           ) -> return result of Operation2
 *
 *                      Comparator      Filter1     Filter2      
 *                        /  \           /   \       /   \  
 *                     C1p4 C1p5      F1p4 F1p5   F2p4 F2p5 
 *
 *  where Comp = Comparator, Oper = Operation, p = port, Fi = Filter i
 */
public interface IFilter extends Cloneable{
    String getName();

    void setName(String name);

    /**
     * Returns whether the document passes. ENotCompare signals that the comparator could not
     * evaluate it.
     */
    boolean isShow(Doc aDoc) throws ENotCompare;

    boolean compatibleWith(String folderName);

    void setCompatibleFolders(List folders);

    /**
     * The boolean selects the branch: true configures the case where the comparator matches, false
     * the case where it does not.
     */
    void setOperation(boolean true_false, IBoolOperation aBoolOperation);

    IBoolOperation getOperation(boolean true_false);

    void setFilter(boolean true_false, IFilter aFilter);

    /**
     * In Filter this stores null, unlike setFilter with null, which installs AdmitAllFilter.
     */
    void deleteFilter(boolean true_false);

    IFilter getFilter(boolean true_false);

    void setComparator(IComparator aComparator);

    IComparator getComparator();

    Vector getCompatibleFolders();

    void write() throws Exception;

    void read() throws Exception;

    Object clone();
}
