// Stand-in for KontactPicker's MyContacts: one picked contact, its name and phone number.
package com.deepakkumardk.kontactpickerlib.model;

import java.io.Serializable;

public class MyContacts implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String contactName;
    private final String contactNumber;

    public MyContacts(String contactName, String contactNumber) {
        this.contactName = contactName;
        this.contactNumber = contactNumber;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactNumber() {
        return contactNumber;
    }
}
