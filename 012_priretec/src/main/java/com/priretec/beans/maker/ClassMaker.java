package com.priretec.beans.maker;

/**
 *
 * Класс создания JavaBeans.
 * <br> Класс создаваемого бина хранится в отдельной оболочке {@link Shell}.
 */
public class ClassMaker {
    // оболочка создаваемого объекта
    private Shell shell = new Shell();

    /**
     * Keeps the given shell itself; getCore and setCore read and write through it.
     */
    public ClassMaker(Shell shell) {
        this.shell = shell;
    }

    public Class getCore() {
        return shell.getCore();
    }

    public void setCore(Class core) {
        shell.setCore(core);
    }
} // class ClassMaker
