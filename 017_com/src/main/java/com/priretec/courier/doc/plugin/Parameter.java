/*
 * Models a named value that can also carry a list of child entries, forming a tree of settings
 * looked up by name. Instance lookups check this node first and then search its children depth
 * first. The static helpers scan a plain list and skip entries that are not Parameter objects.
 * setValue(String, Object) and getValue(String) give a name-keyed way to fill and read a node: a
 * null name addresses the node's own value, and other names append children.
 */
package com.priretec.courier.doc.plugin;

import java.util.ArrayList;
import java.util.Iterator;

public class Parameter{

    protected String paramName;
    protected Object paramVal;
    protected ArrayList params;

    public Parameter(String name,Object val){
        params = new ArrayList();
        setName(name);
        setValue(val);
    }

    public Parameter(String name){
        this(name,null);
    }

    public Parameter(){this(null,null);}

    public String getName(){return paramName;}

    /**
     * Trimming means a name given as " desc " later matches "desc" in every lookup.
     */
    public void setName(String name){
        if (name!=null){
            name = name.trim();
        }
        paramName = name;
    }

    public Object getValue(){return paramVal;}

    public void setValue(Object val){paramVal = val;}

    public ArrayList getParametres(){
        return params;
    }
    /**
     * Replaces the child list by reference. toString tolerates null, but the add and lookup
     * methods iterate or append to params, so after a null here they throw NullPointerException.
     */
    public void setParametres(ArrayList parametres){
        params = parametres;
    }

    public ArrayList getParameters(String parName){
        return getParameters(params,parName);
    }

    public boolean addParameter(String name,Object val){
        return params.add(new Parameter(name,val));
    }
    public boolean addParameter(Parameter par){
        return params.add(par);
    }

    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append("PAR ");
        sb.append(paramName);
        sb.append('=');
        sb.append(paramVal);
        if (params!=null && params.size()>0){
            sb.append(" [");
            Iterator it = params.iterator();
            while(it.hasNext()){
                sb.append(it.next().toString());
            }
            sb.append("]");
        }

        return sb.toString();
    }

    /**
     * A name match on this node returns its value, even if null. Otherwise children are searched
     * in order and the first non-null result wins. For example, with children x=null then x=5,
     * getParameter("x") skips the first child and returns 5.
     */
    public Object getParameter(String parName) {
        Object res = null;
        if (parName!=null && parName.length()!=0){
            if (!parName.equals(paramName)){
                Iterator it = params.iterator();
                while(it.hasNext()){
                    res = ((Parameter)it.next()).getParameter(parName);
                    if (res!=null)break;
                }
            }else{
                res = paramVal;
            }
        }
        return res;
    }

    /**
     * This variant scans entries recursively like the instance method. A null or empty name
     * returns null without touching params; any other name requires params to be non-null.
     */
    public static Object getParameter(ArrayList params,String parName) {
        Object res = null;
        if (parName!=null && parName.length()!=0){

            Iterator it = params.iterator();
            while(it.hasNext()){
                Object obj = it.next();
                if (obj instanceof Parameter){
                    res = ((Parameter)obj).getParameter(parName);
                    if (res!=null)break;
                }
            }
        }
        return res;
    }

    /**
     * Only direct entries are compared, with no recursion. Non-Parameter entries are skipped
     * through the caught ClassCastException, and an entry with a null name never matches.
     */
    public static ArrayList getParameters(ArrayList params,
                                 String parName) {
        ArrayList res = new ArrayList();
        if (parName!=null && parName.length()!=0){
            Parameter par;
            Iterator it = params.iterator();
            while(it.hasNext()){
                try {
                    par = (Parameter)it.next();
                    String name = par.getName();
                    if (parName.equals(name)){
                        res.add(par);
                    }
                }catch(ClassCastException e){}
            }
        }
        return res;
    }

    /**
     * Unlike getParameter, this returns the value of the first top-level entry whose name matches,
     * even when that value is null. For x=null then x=5 the result is null.
     */
    public static Object getParameterFor(ArrayList params,String parName) {
        Object res = null;
        if (parName!=null && parName.length()!=0){

            Iterator it = params.iterator();
            while(it.hasNext()){
                Object obj = it.next();
                if (obj instanceof Parameter &&
                    parName.equals(((Parameter)obj).getName())){
                    res = ((Parameter)obj).getValue();
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Collects the non-null values of all top-level entries with this name, in list order. An
     * empty name gives an empty list.
     */
    public static ArrayList getParametersFor(ArrayList params,
                                 String parName) {
        ArrayList res = new ArrayList();
        if (parName!=null && parName.length()!=0){
            Parameter par;
            Iterator it = params.iterator();
            while(it.hasNext()){
                try {
                    par = (Parameter)it.next();
                    String name = par.getName();
                    if (parName.equals(name)){
                        Object obj = par.getValue();
                        if (obj!=null){
                            res.add(obj);
                        }
                    }
                }catch(ClassCastException e){}
            }
        }
        return res;
    }

    /**
     * A null name sets this node's own value, but only when the value's text is non-empty. A
     * Parameter value is appended as a child and takes the given name if it has none, unless that
     * name is "parameter". Any other value is wrapped in a new child Parameter.
     */
    public void setValue(String name, Object val) {
        if (name==null){
            if (val!=null && !"".equals(val.toString())){
                setValue(val);
            }
        }else{
            if (val instanceof Parameter){
                Parameter pval = (Parameter)val;
                if (!"parameter".equals(name) && name!=null && name.length()>=1){
                    String parName = pval.getName();
                    if (parName==null || parName.length()<1){
                        pval.setName(name);
                    }
                }
                params.add(val);
            }else{
                addParameter(new Parameter(name,val));
            }
        }
    }

    /**
     * A null or empty name returns this node's own value. "parameter" returns an iterator over the
     * children, and any other name returns null.
     */
    public Object getValue(String xname) {
        Object res = null;
        if (xname!=null && xname.length()!=0){
            if ("parameter".equals(xname)){
                res = params.iterator();
            }
        }else{
            res = getValue();
        }
        return res;
    }
}
