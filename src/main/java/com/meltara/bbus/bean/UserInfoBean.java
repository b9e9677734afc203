/*
 * Carries one user's account and bandwidth data as a serializable bean of mostly String fields
 * with getters and setters. Most setters store only their own field, but two also overwrite a
 * second one: setLanId copies its value into broadbandAccount and setVipFlag copies into
 * bindStatus. The order of calls therefore decides what those two fields end up holding. toString
 * prints every field except uid.
 */
package com.meltara.bbus.bean;

import java.io.Serializable;

public class UserInfoBean implements Serializable {

    /**
     * Fixed stream version id. Changing it makes instances serialized under the old id fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -7504335090945061711L;

    private String uid;
    private String username;
    private String mobile;
    private String mobileValidated;
    private String password;
    private String district;
    private String districtCode;
    private String urlFromField;
    private String lanId;
    /**
     * Also written by setVipFlag, so it holds whichever of setBindStatus and setVipFlag ran last.
     */
    private String bindStatus;
    private String bindType;
    private String lanAuthType;
    /**
     * Stays 0 until setPoint runs, and the long rate fields below likewise start at 0.
     */
    private int point;
    private String vipFlag;
    /**
     * Also written by setLanId, so it may hold the LAN id instead of a value given to
     * setBroadbandAccount.
     */
    private String broadbandAccount;
    private String broadbandAccountCode;
    private long realRate;
    private long upRealRate;
    private long tisuRateDesc;
    private String pc_client_userName;
    private String pc_client_password;
    private String respURL;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobileValidated() {
        return mobileValidated;
    }

    public void setMobileValidated(String mobileValidated) {
        this.mobileValidated = mobileValidated;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getDistrictCode() {
        return districtCode;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    public String getUrlFromField() {
        return urlFromField;
    }

    public void setUrlFromField(String urlFromField) {
        this.urlFromField = urlFromField;
    }

    public String getLanId() {
        return lanId;
    }

    /**
     * Mirrors the LAN id into broadbandAccount. For example, setBroadbandAccount("a") followed by
     * setLanId("b") leaves broadbandAccount as "b", while the reverse order leaves it as "a".
     */
    public void setLanId(String lanId) {
        this.lanId = lanId;
        this.broadbandAccount = lanId;
    }

    public String getBindStatus() {
        return bindStatus;
    }

    /**
     * Writes only bindStatus and leaves vipFlag unchanged, so after this call the two can differ.
     */
    public void setBindStatus(String bindStatus) {
        this.bindStatus = bindStatus;
    }

    public String getBindType() {
        return bindType;
    }

    public void setBindType(String bindType) {
        this.bindType = bindType;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public String getVipFlag() {
        return vipFlag;
    }

    public void setVipFlag(String vipFlag) {
        this.vipFlag = vipFlag;
        // Copies the flag into bindStatus, replacing any value set earlier through setBindStatus.
        // A later setBindStatus call overrides it again.
        this.bindStatus = vipFlag;
    }

    public String getBroadbandAccount() {
        return broadbandAccount;
    }

    /**
     * Writes only broadbandAccount and leaves lanId as it is.
     */
    public void setBroadbandAccount(String broadbandAccount) {
        this.broadbandAccount = broadbandAccount;
    }

    public String getBroadbandAccountCode() {
        return broadbandAccountCode;
    }

    public void setBroadbandAccountCode(String broadbandAccountCode) {
        this.broadbandAccountCode = broadbandAccountCode;
    }

    public long getRealRate() {
        return realRate;
    }

    public void setRealRate(long realRate) {
        this.realRate = realRate;
    }

    public long getUpRealRate() {
        return upRealRate;
    }

    public void setUpRealRate(long upRealRate) {
        this.upRealRate = upRealRate;
    }

    public long getTisuRateDesc() {
        return tisuRateDesc;
    }

    public void setTisuRateDesc(long tisuRateDesc) {
        this.tisuRateDesc = tisuRateDesc;
    }

    public String getPc_client_userName() {
        return pc_client_userName;
    }

    public void setPc_client_userName(String pc_client_userName) {
        this.pc_client_userName = pc_client_userName;
    }

    public String getPc_client_password() {
        return pc_client_password;
    }

    public void setPc_client_password(String pc_client_password) {
        this.pc_client_password = pc_client_password;
    }

    public String getLanAuthType() {
        return lanAuthType;
    }

    public void setLanAuthType(String lanAuthType) {
        this.lanAuthType = lanAuthType;
    }

    public String getRespURL() {
        return respURL;
    }

    public void setRespURL(String respURL) {
        this.respURL = respURL;
    }

    @Override
    public String toString() {
        // Built by string concatenation, so null fields print as the text null, and point and the
        // three rates print as decimal numbers.
        return "UserInfoBean [username=" + username + ", mobile=" + mobile + ", mobileValidated="
                + mobileValidated + ", password=" + password + ", district=" + district + ", districtCode=" + districtCode
                + ", urlFromField=" + urlFromField + ", lanId=" + lanId + ", bindStatus=" + bindStatus + ", bindType="
                + bindType + ", lanAuthType=" + lanAuthType + ", point=" + point + ", vipFlag=" + vipFlag + ", broadbandAccount="
                + broadbandAccount + ", broadbandAccountCode=" + broadbandAccountCode + ", realRate=" + realRate + ", upRealRate="
                + upRealRate + ", tisuRateDesc=" + tisuRateDesc + ", pc_client_userName=" + pc_client_userName + ", pc_client_password="
                + pc_client_password + ", respURL=" + respURL + "]";
    }


}
