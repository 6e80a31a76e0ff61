/*
 * A serializable pharmacist entry with an id, a name and a certificate text, filled and read by
 * MedHealthCare's map constructor, toJson and fromJson.
 */
package com.tortavia.clingsdk.model;

import java.io.Serializable;

public class Pharmacist implements Serializable{

    private int id; // pharmacist id
    private String name;  // pharmacist name
    private String certificate;  // pharmacist certificate

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
        }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public String getCertificate() {
        return certificate;
    }

    @Override
    public String toString() {
        // MedHealthCare.toString joins these strings for all its pharmacists with no separator.
        return "{nPharmacistId=" + id +
                ", strName=" + name +
                ", strCertificate=" + certificate +
                '}';
    }

}
