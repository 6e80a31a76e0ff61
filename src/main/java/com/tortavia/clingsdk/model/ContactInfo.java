package com.tortavia.clingsdk.model;

/**
 * An emergency contact kept on the band; index 1 to 4 is its slot.
 */
public class ContactInfo {
    public int index;
    public String avatarUrl;
    public String phone;
    public String relation;
    public String myName;
    public String name;
    public boolean enabled;
    /** Set while the contact is being created and not yet saved. */
    public boolean newContact;

    /** The contact as the server takes it. */
    public java.util.Map<String, Object> toMap() {
        java.util.Map<String, Object> map = new java.util.HashMap<String, Object>();
        map.put("id", index);
        map.put("avatar", avatarUrl);
        map.put("phone", phone);
        map.put("relation", relation);
        map.put("myname", myName);
        map.put("contact", name);
        map.put("onoff", enabled ? 1 : 0);
        return map;
    }

    public boolean isValid() {
        return index > 0 && index <= 4 && phone != null && phone.length() > 0;
    }
}
