/*
 * Class editor whose default package is com.priretec.courier; it wraps the inherited class filter
 * so that only classes assignable to DocProcess are offered.
 */
package com.priretec.courier.rule;

import com.priretec.beans.editors.ClassEditor;

/** Редактор процесса обработки документа */
public class ProcessClassEditor extends ClassEditor {

    /**
     * @return пакет по умолчанию.
     */
    protected String getDefaultPackage() {
        return "com.priretec.courier";
    }

    /**
     * @return вернет фильтр для классов, отображаемых в диалоге
     * Вернет фильтр, который будет выбирать только классы процессов обработки
     * документов (наследники DocProcess)
     */
    protected com.priretec.util.ClassFilter getFilter() {
        return new Filter(super.getFilter());
    }

    /**
     * Combines the parent filter with the DocProcess assignability check.
     */
    private class Filter implements com.priretec.util.ClassFilter {

        private com.priretec.util.ClassFilter parent;

        Filter(com.priretec.util.ClassFilter parent) {
            this.parent = parent;
        }

        public boolean accept(Class f) {
            // A class must be non-null and, when a parent filter exists, pass it first.
            if(f!=null && (parent!=null ? parent.accept(f) : true)) {
                // isAssignableFrom also accepts DocProcess itself; the class is looked up once and
                // cached in the static field.
                return (docProcessClass==null?(docProcessClass=ProcessClassEditor.classForName("com.priretec.courier.process.DocProcess")):docProcessClass).isAssignableFrom(f);
            }
            return false;
        }

        public String getDescription() {
            return "Процессы обработки документов";
        }
    }
    static Class docProcessClass;
    static Class classForName(String className){
         try{
              return Class.forName(className);
         }catch(ClassNotFoundException ex){
              throw (NoClassDefFoundError)(new NoClassDefFoundError().initCause(ex));
         }
    }
}
