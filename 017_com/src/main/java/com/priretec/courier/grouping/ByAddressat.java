package com.priretec.courier.grouping;

/**
 * Организация адресата (ByOrganization с другим ID)
 */
public class ByAddressat extends ByOrganization {

    public ByAddressat() {
        // Only the system ID and display name differ from ByOrganization. The third argument is
        // passed as given.
        super("ByAddressat", "По адресату", ".....");
    }

}
