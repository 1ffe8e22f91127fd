package com.priretec.courier.search.tools;

import com.priretec.courier.filter.IBoolOperation;
import com.priretec.courier.filter.IComparator;
import com.priretec.courier.filter.IFilter;

import java.util.List;

/**
 * Base filter whose filter-tree methods are no-ops. Getters return null, and compatibleWith
 * returns false for every folder. Subclasses override only what they use.
 */
public abstract class SearchDocFilter implements ISearchDocFilter {
    
    // устанавливает компаратор
    public void setComparator(IComparator comparator) {
    };
    
    // возвращает компаратор
    public IComparator getComparator() {
        return null;
    }
    
    // возвращает подфильтр
    public IFilter getFilter(boolean left) {
        return null;
    }
    
    // устанавливает подфильтр
    public void setFilter(boolean left, IFilter filter) {
    };
    
    // устанавливает оператор
    public void setTrueOperation(IBoolOperation oper) {
    };
    
    // возвращает оператор
    public IBoolOperation getOperation(boolean left) {
        return null;
    }
    
    // устанавливает оператор
    public void setFalseOperation(IBoolOperation oper) {
    };
    
    // возвращает список совместимых папок
    public List<String> getCompatibleFolders() {
        return null;
    }
    
    // устанавливает список совместимых папок
    public void setCompatibleFolders(List<String> folders) {
    };
    
    // возвращает true, если данный фильтр совместим с папкой folderName
    public boolean compatibleWith(String folderName) {
        return false;
    }
    
    // возвращает имя фильтра
    public String getName() {
        return null;
    }
    
    // устанавливает имя фильтра
    public void setName(String name) {
    };
    
    // чтение фильтра
    public void read() throws Exception {
    };
    
    // запись фильтра
    public void write() throws Exception {
    };
    
    // удаление фильтра
    public void deleteFilter(boolean wantirq) {
    };
    
    /**
     * Shallow copy through Object.clone. It throws CloneNotSupportedException unless the runtime
     * class implements Cloneable.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    
}
