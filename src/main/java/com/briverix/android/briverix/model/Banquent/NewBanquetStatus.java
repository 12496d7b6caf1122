/*
 * Maps banquet status strings to enum constants and back. noStatus catches null and unknown input.
 */
package com.briverix.android.briverix.model.Banquent;

import java.io.Serializable;

public enum NewBanquetStatus  implements Serializable{
    selling,
    notSelling,
    auditCanceled,
    auditNotPassed,
    auditing,
    closed,
    deleted,
    noStatus;
    /**
     * Matches the exact, case-sensitive constant names. Null, an empty string, any other spelling
     * and even "noStatus" itself all yield noStatus.
     */
    public static NewBanquetStatus fromString(String status){
        if(status == null)  return noStatus;
        switch (status){
            case "selling":     return selling;
            case "notSelling":      return notSelling;
            case "auditCanceled":   return auditCanceled;
            case "auditNotPassed":  return auditNotPassed;
            case "auditing":    return auditing;
            case "closed":      return closed;
            case "deleted":    return deleted;
            default:            return noStatus;
        }
    }
    @Override
    public String toString() {
        switch (this){
            case selling: return "selling";
            case notSelling: return "notSelling";
            case auditCanceled: return "auditCanceled";
            case auditNotPassed: return "auditNotPassed";
            case auditing: return "auditing";
            case closed: return "closed";
            case deleted: return "deleted";
            // noStatus becomes an empty string, which fromString maps back to noStatus, so every
            // constant survives a round trip.
            case noStatus: return "";
            default:    return null;
        }
    }
}
