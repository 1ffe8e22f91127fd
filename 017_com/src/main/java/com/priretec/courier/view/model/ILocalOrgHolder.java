/*
 * Declares a single accessor for the LocalOrg list this holder exposes.
 */
package com.priretec.courier.view.model;

import com.priretec.courier.doc.LocalOrg;

import java.util.List;

/*** 包含本地組織的holder
 *
 */
public interface ILocalOrgHolder {
    List<LocalOrg> getOrgs();
}
