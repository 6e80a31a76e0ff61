/*
 * Holds one healthcare contact record of a given type: name, image, phone, emails, address parts,
 * an owner flag, birth date and a list of Pharmacist entries. The map constructor reads the record
 * from a key-value map. When the "pharinacis" list has entries, it also builds the Pharmacist list
 * and stores a JSON copy made by toJson. toJson and fromJson convert between that list and a JSON
 * object with a "pharmacists" array, so the stored text can later be turned back into Pharmacist
 * objects. The rest are getters, setters and a debug toString.
 */
package com.tortavia.clingsdk.model;

import com.tortavia.clingsdk.util.GeoUtil;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Serializable, so the pharmacists it holds must be serializable too, which Pharmacist is.
 */
public class MedHealthCare implements Serializable {
    private int id;
    private int type = 0;
    private String name;
    private String imgUrl;
    private String phone;
    private String email;
    private String secondEmail;
    private int emailSwitch;
    private String zipcode;
    private String country;
    private String province;
    private String city;
    private String address;
    private int owner;
    private String birthDate;
    private ArrayList<Pharmacist> pharmacists;
    /**
     * JSON text of the pharmacists in the form written by toJson. setPharmacists does not update
     * it, so the two can differ after either setter is used.
     */
    private String pharmacistJson;
    private String fax;

    public MedHealthCare() {
    }

    public MedHealthCare(Map<String,Object> dataMap,int nType) {
        // A null map leaves every field at its default, and nType is ignored in that case, so type
        // stays 0.
        if(dataMap!=null) {
            this.type = nType;
            this.id = GeoUtil.getInt(dataMap,"id");
            this.imgUrl = GeoUtil.getString(dataMap,"img");
            this.name = GeoUtil.getString(dataMap,"name");
            this.phone = GeoUtil.getString(dataMap,"phone");
            this.zipcode = GeoUtil.getString(dataMap,"zipcode");
            this.fax = GeoUtil.getString(dataMap,"fax");
            this.email = GeoUtil.getString(dataMap,"email");
            this.secondEmail = GeoUtil.getString(dataMap,"secondemail");
            this.country = GeoUtil.getString(dataMap,"country");
            this.province = GeoUtil.getString(dataMap,"province");
            this.city = GeoUtil.getString(dataMap,"city");
            this.address = GeoUtil.getString(dataMap,"address");
            this.birthDate =GeoUtil.getString(dataMap,"birthdate");
            this.owner = GeoUtil.getInt(dataMap,"isowner");
            this.emailSwitch = GeoUtil.getInt(dataMap,"email_switch");
            // Each entry's "no" value is stored as the certificate. When getMapList gives null or
            // an empty list, both pharmacists and pharmacistJson stay null.
            ArrayList<Map<String,Object>> docArray = GeoUtil.getMapList(dataMap,"pharinacis");
            if(docArray!=null && docArray.size()>0) {
                ArrayList<Pharmacist> docList = new ArrayList<Pharmacist>();
                for(Map<String,Object> docMap:docArray) {
                    Pharmacist doc = new Pharmacist();
                    doc.setId(GeoUtil.getInt(docMap,"id"));
                    doc.setName(GeoUtil.getString(docMap,"name"));
                    doc.setCertificate(GeoUtil.getString(docMap,"no"));
                    docList.add(doc);
                }
                this.pharmacists = docList;
                this.pharmacistJson = toJson(docList);
            }
        }
    }

    /**
     * Builds {"pharmacists":[{"id":..,"name":..,"certification":..}, ...]}, one object per
     * pharmacist; e.g. one pharmacist with id 5 gives an array of one object whose "id" is 5. Key
     * order inside each object follows HashMap. Returns null, not an empty array, for a null or
     * empty list.
     */
    public static String toJson(ArrayList<Pharmacist> docList) {
        Map<String,Object> jsonMap;
        String json = null;
        if(docList!=null && docList.size()>0) {
            ArrayList<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
            for(Pharmacist doc:docList) {
                Map<String,Object> map = new HashMap<String,Object>();
                map.put("id",doc.getId());
                map.put("name",doc.getName());
                map.put("certification",doc.getCertificate());
                list.add(map);
            }
            jsonMap = new HashMap<String,Object>();
            jsonMap.put("pharmacists",list);
            com.google.gson.GsonBuilder gson = new com.google.gson.GsonBuilder();
            gson.disableHtmlEscaping();
            json = gson.create().toJson(jsonMap);
        }
        return json;
    }

    /**
     * Reverses toJson: reads the "pharmacists" array and restores name, certification and id into
     * a new Pharmacist per element. The input must be a JSON object.
     */
    public static ArrayList<Pharmacist> fromJson(String json) {
        com.google.gson.GsonBuilder gson = new com.google.gson.GsonBuilder();
        gson.disableHtmlEscaping();
        // Parsing into a HashMap gives nested maps and lists, not Pharmacist objects, so fields
        // are copied back by key. Gson maps JSON numbers in such a map to Double, so ids arrive as
        // Double before GeoUtil.getInt reads them.
        Object obj = gson.create().fromJson(json,new HashMap<String,Object>().getClass());
        ArrayList<Pharmacist> docList = new ArrayList<Pharmacist>();
        Map<String,Object> objMap = (Map<String,Object>)obj;
        ArrayList<Map<String,Object>> docArray= GeoUtil.getMapList(objMap,"pharmacists");
        for(Map<String,Object> docMap:docArray) {
            Pharmacist doc = new Pharmacist();
            doc.setName(GeoUtil.getString(docMap,"name"));
            doc.setCertificate(GeoUtil.getString(docMap,"certification"));
            doc.setId(GeoUtil.getInt(docMap,"id"));
            docList.add(doc);
        }
        return docList;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPharmacists(ArrayList<Pharmacist> pharmacists) {
        this.pharmacists = pharmacists;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getName() {
        return name;
    }

    public void setEmailSwitch(int emailSwitch) {
        this.emailSwitch = emailSwitch;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setOwner(int owner) {
        this.owner = owner;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setSecondEmail(String secondEmail) {
        this.secondEmail = secondEmail;
    }

    public String getEmail() {
        return email;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getSecondEmail() {
        return secondEmail;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public int getEmailSwitch() {
        return emailSwitch;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCountry() {
        return country;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getFax() {
        return fax;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvince() {
        return province;
    }

    public void setPharmacistJson(String pharmacistJson) {
        this.pharmacistJson = pharmacistJson;
    }

    public String getCity() {
        return city;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getAddress() {
        return address;
    }

    public ArrayList<Pharmacist> getPharmacists() {
        return pharmacists;
    }

    public String getPharmacistJson() {
        return pharmacistJson;
    }

    /**
     * Only an owner value of exactly 1 counts; 0, 2 or negative values all give false.
     */
    public boolean isOwner() {
        return owner==1;
    }

    public int getOwner() {
        return owner;
    }

    public String getBirthDate() {
        return birthDate;
    }

    @Override
    public String toString(){
        // Pharmacist strings are joined with no separator, e.g. "{nPharmacistId=1,
        // ...}{nPharmacistId=2, ...}", and the result is empty when there are none.
        String strDocList = "";
        if(pharmacists!=null && pharmacists.size()>0){
            for(Pharmacist doc : pharmacists)
                strDocList += doc.toString();
            }

        StringBuilder builder = new StringBuilder();
        builder.append("MedHealthCareModel{");
        // Labels differ from field names: zipcode prints as strPostNum, province as strState,
        // address as strDetailAddr and owner as nOwner.
        builder.append("nHealthCareId=").append(id);
        builder.append(", nType=").append(type);
        builder.append(", strName='").append(name).append('\'');
        builder.append(", strImgUrl='").append(imgUrl).append('\'');
        builder.append(", strPhoneNum='").append(phone).append('\'');
        builder.append(", strEmail='").append(email).append('\'');
        builder.append(", strSecondEmail='").append(secondEmail).append('\'');
        builder.append(", nEmailSwitch=").append(emailSwitch);
        builder.append(", strPostNum='").append(zipcode).append('\'');
        builder.append(", strCountry='").append(country).append('\'');
        builder.append(", strState='").append(province).append('\'');
        builder.append(", strCity='").append(city).append('\'');
        builder.append(", strDetailAddr='").append(address).append('\'');
        builder.append(", nOwner=").append(owner);
        builder.append(", strBirthDate='").append(birthDate).append('\'');
        builder.append(", Pharmacistlist='").append(strDocList);
        builder.append(", strPharmacistJson='").append(pharmacistJson);
        builder.append('}');
        return builder.toString();
    }
}
