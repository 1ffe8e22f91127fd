package com.priretec.courier.basic;

/**
 * Child indices are positions in the child list, from 0 to getChildCount() - 1.
 */
public interface IFolder {
    
    /**
     * In AbstractFolder this name is also the text returned by toString.
     */
    public String getName();
    
    public String getDescription();
    
    /**
     * Null when the folder has no parent, for example after removeFolder in AbstractFolder.
     */
    public IFolder getParentFolder();
    
    /**
     * Возвращает число дочерних элементов папки.
     * 
     * @return Число дочерних элементов папки.
     */
    public int getChildCount();
    
    /**
     * Возвращает структурный индекс дочерней папки.
     * 
     * @param   childFolder дочерняя сткрутрная папка, индекс которой надо получить.
     * 
     * @return  индекс искомой папки или <code>-1</code>, если такая папка не 
     *          является дочерней текущей дочерней папки.
     */
    public int getIndex( IFolder childFolder );
     
    /**
     * Возвращает дочернюю папку по заданному индексу.
     * 
     * @param   index искомый индекс папки, >= 0 && < getChildCount(). 
     * 
     * @return  дочерняя папка по заданному индексу или <code>null</code>.
     */     
    public IFolder getChildAt( int index ); 
    
    /**
     * Добавление структурной папки после указанной.
     * Если <code>after</code> не является дочерней, то добавляет папку в конец списка.
     * 
     * @param folder добавляемая папка.
     * @param after  папка, после которой добавляется новая папка.
     */
    public void addFolderAfter( IFolder folder, IFolder after );
    
    /**
     * Добавление структурной папки по указанному индексу.
     * Если <code>index</code> больше последнего индекса дочерних элементов, 
     * то добавляет папку в конец списка.
     * 
     * @param index  индекс добавляемой папки.
     * @param folder добавляемая папка.
     */
    public void addFolder( int index, IFolder folder );
    
    /**
     * Удаляет из дочерней папки заданную.
     * 
     * @param folder - удаляемая папка.
     */
    public void removeFolder( IFolder folder );
    
    /**
     * Возвращает флаг того, что в структуре дочерних папок этой существует хотя бы одна
     * системная папка.
     * 
     * @return  <code>true</code>: данная папка, или хотя бы одна дочерняя папка, является
     *          системной; <code>false</code> - в противном случае.
     */
    public boolean containsSystem();
}
