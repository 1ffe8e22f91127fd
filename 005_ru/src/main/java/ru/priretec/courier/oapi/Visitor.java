package ru.priretec.courier.oapi;

/**
 * Посетитель репозитория или папки
 * 
 */
public interface Visitor {
   // возвращаемое visit значение означает, прекратить обход или нет
   public boolean visit(Folder folder, Document document, Object [] args);
}
