/*
 * Describes one medication: its identity, dose figures (times, total and remaining counts),
 * prescription, refill data, and the doctor, pharmacy and pharmacist involved. Fields are private,
 * and the plain setters store values as given with no checks. equals and hashCode use only four
 * fields: name, times, totalNumber and pillId. Two models that differ only in refill data,
 * remaining count or contacts therefore count as the same pill in sets and maps.
 */
package com.tortavia.clingsdk.model;

import java.util.Objects;

public class PillInfoModel {
    private int pillId;
    private float times;
    private float totalNumber;
    private float remainNumber;
    private String url;
    private String name;
    private String prescription;
    private String medNo;
    private String medBrand;
    private float takeDays;
    private int refillCount;
    private float approveCount;
    private String refillDate;
    private String advice;
    /**
     * phid, phsid and doctorId start at -1 instead of Java's default 0 and keep -1 until their
     * setters are called.
     */
    private int phid = -1;
    private int phsid = -1;
    private int doctorId = -1;
    private String pharmacyName;
    private String pharmacistName;
    private String doctorName;
    /**
     * Starts at 14 until setThreshold changes it; no range check is applied.
     */
    private int threshold = 14;

    public int getPillId() {
        return pillId;
    }

    public void setTimes(float times) {
        this.times = times;
    }

    public void setPillId(int pillId) {
        this.pillId = pillId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public float getTimes() {
        return times;
    }

    public void setTotalNumber(float totalNumber) {
        this.totalNumber = totalNumber;
    }

    public void setRefillCount(int refillCount) {
        this.refillCount = refillCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getTotalNumber() {
        return totalNumber;
    }

    public void setRemainNumber(float remainNumber) {
        this.remainNumber = remainNumber;
    }

    public void setPhid(int phid) {
        this.phid = phid;
    }

    public void setPrescription(String prescription) {
        this.prescription = prescription;
    }

    public float getRemainNumber() {
        return remainNumber;
    }

    public void setTakeDays(float takeDays) {
        this.takeDays = takeDays;
    }

    public void setPhsid(int phsid) {
        this.phsid = phsid;
    }

    public void setPharmacyName(String pharmacyName) {
        this.pharmacyName = pharmacyName;
    }

    public String getUrl() {
        return url;
    }

    public void setApproveCount(float approveCount) {
        this.approveCount = approveCount;
    }

    public void setDoctorId(int doctorId) {
        this.doctorId = doctorId;
    }

    public void setMedNo(String medNo) {
        this.medNo = medNo;
    }

    public String getName() {
        return name;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void setMedBrand(String medBrand) {
        this.medBrand = medBrand;
    }

    public String getPrescription() {
        return prescription;
    }

    public void setRefillDate(String refillDate) {
        this.refillDate = refillDate;
    }

    public String getPharmacyName() {
        return pharmacyName;
    }

    public void setAdvice(String advice) {
        this.advice = advice;
    }

    public String getMedNo() {
        return medNo;
    }

    public void setPharmacistName(String pharmacistName) {
        this.pharmacistName = pharmacistName;
    }

    public String getMedBrand() {
        return medBrand;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public float getTakeDays() {
        return takeDays;
    }

    public int getRefillCount() {
        return refillCount;
    }

    public float getApproveCount() {
        return approveCount;
    }

    public String getRefillDate() {
        return refillDate;
    }

    public String getAdvice() {
        return advice;
    }

    public int getPhid() {
        return phid;
    }

    public int getPhsid() {
        return phsid;
    }

    public int getDoctorId() {
        return doctorId;
    }

    public String getPharmacistName() {
        return pharmacistName;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public int getThreshold() {
        return threshold;
    }

    /**
     * Returns false for null or any other type, since instanceof fails for both. Names are
     * compared with Objects.equals, so two null names match. times and totalNumber are compared
     * with == on their float values.
     */
    @Override
    public boolean equals(Object o) {
        if(o instanceof PillInfoModel) {
            PillInfoModel pill = (PillInfoModel)o;
            return Objects.equals(this.getName(), pill.getName()) &&
                    this.getTimes() == pill.getTimes() &&
                    this.getTotalNumber() == pill.getTotalNumber() &&
                    this.getPillId() == pill.getPillId();
        }
        return false;
    }

    /**
     * Hashes the same four fields that equals compares, so equal objects always get equal hash
     * codes. If one of those fields changes while the object is in a HashSet or is a map key,
     * lookups no longer find it.
     */
    @Override
    public int hashCode() {
        return Objects.hash(pillId, times, totalNumber, name);
    }

    /**
     * Prints every field. Labels such as med_no and take_days differ from the field names, strings
     * appear in single quotes, and null values print as 'null'.
     */
    @Override
    public String toString() {
        return "PillinfoStructureModel{" +
                "pillID=" + pillId +
                ", times=" + times +
                ", totalNumber=" + totalNumber +
                ", remainNumber=" + remainNumber +
                ", url='" + url + '\'' +
                ", name='" + name + '\'' +
                ", prescription='" + prescription + '\'' +
                ", med_no='" + medNo + '\'' +
                ", med_brand='" + medBrand + '\'' +
                ", take_days=" + takeDays +
                ", refill_count=" + refillCount +
                ", approve_count=" + approveCount +
                ", refill_date='" + refillDate + '\'' +
                ", advice='" + advice + '\'' +
                ", phid=" + phid +
                ", phsid=" + phsid +
                ", doctorid=" + doctorId +
                ", pharmacyName='" + pharmacyName + '\'' +
                ", pharmacistName='" + pharmacistName + '\'' +
                ", doctorName='" + doctorName + '\'' +
                ", threshold=" + threshold +
                '}';
    }

}
