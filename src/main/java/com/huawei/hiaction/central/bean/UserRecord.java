/*
 * Mutable holder for one agreement decision: a time string, the agreement string and whether it
 * was accepted, all of which can be changed after construction.
 */
package com.huawei.hiaction.central.bean;

public class UserRecord {
    private String mTime;
    private boolean mIsAgree;
    private String mAgreement;

    private UserRecord() {
    }

    public UserRecord(String time, String agreement, boolean isAgree) {
        this.mTime = time;
        this.mAgreement = agreement;
        this.mIsAgree = isAgree;
    }

    public boolean getAgree() {
        return mIsAgree;
    }

    public String getAgreement() {
        return mAgreement;
    }

    public String getTime() {
        return mTime;
    }

    public void setAgree(boolean isAgree) {
        this.mIsAgree = isAgree;
    }

    public void setAgreement(String agreement) {
        this.mAgreement = agreement;
    }

    public void setTime(String time) {
        this.mTime = time;
    }

    @Override
    public String toString() {
        // The buffer starts at 4096 chars and grows if the text is longer.
        final int stringLength = 4096;
        StringBuffer bufferString = new StringBuffer(stringLength);
        // Fields are appended one after another, so time "t", agreement "a" and true print as
        // UserRecord{recordTime='t'agreement='a'isAgree='true'}; a null field prints as null.
        bufferString.append("UserRecord{")
                .append("recordTime=")
                .append("'")
                .append(mTime)
                .append('\'')
                .append("agreement=")
                .append("'")
                .append(mAgreement)
                .append('\'')
                .append("isAgree=")
                .append("'")
                .append(mIsAgree)
                .append('\'')
                .append('}');
        return bufferString.toString();
    }
}
