package com.priretec.courier.ext.oapi;

import com.priretec.courier.ext.oapi.search.SearchCondition;

/**
 * Extension object model: Repository, as 029's implementation and its callers use it.
 */
public interface Repository {

    RepositoryDoc getDocs();
    RepositoryFolder getFolders();
    SearchCondition getSearch();
    User getCurrentUser();
    String getOrg();
    void close();
}
