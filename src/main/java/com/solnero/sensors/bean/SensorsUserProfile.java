/*
 * The field names, in their mixed styles, become keys of the Login event, read by reflection and
 * placed after the login properties. None of them starts with hd_, so they do not overwrite those
 * properties. Every field is a boxed or reference type, so unset values are recorded as null.
 */
package com.solnero.sensors.bean;

/** Analytics: the signed-in user sent with a login event. */
public class SensorsUserProfile {
    private String bindEmail;
    private String bindMobile;
    /**
     * The time fields are plain Integers, and no unit is applied here.
     */
    private Integer createTime;
    private String head_portrait;
    private String lastLoginIp;
    private Integer lastLoginTime;
    private String nickname;
    private Integer nowTime;
    private String uid;
    private Integer user_type;
    private String username;
    /**
     * Null when unset, so the recorded value is true, false or null.
     */
    private Boolean vip;

    public String getBindEmail() { return bindEmail; }
    public void setBindEmail(String bindEmail) { this.bindEmail = bindEmail; }
    public String getBindMobile() { return bindMobile; }
    public void setBindMobile(String bindMobile) { this.bindMobile = bindMobile; }
    public Integer getCreateTime() { return createTime; }
    public void setCreateTime(Integer createTime) { this.createTime = createTime; }
    public String getHead_portrait() { return head_portrait; }
    public void setHead_portrait(String head_portrait) { this.head_portrait = head_portrait; }
    public String getLastLoginIp() { return lastLoginIp; }
    public void setLastLoginIp(String lastLoginIp) { this.lastLoginIp = lastLoginIp; }
    public Integer getLastLoginTime() { return lastLoginTime; }
    public void setLastLoginTime(Integer lastLoginTime) { this.lastLoginTime = lastLoginTime; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public Integer getNowTime() { return nowTime; }
    public void setNowTime(Integer nowTime) { this.nowTime = nowTime; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public Integer getUser_type() { return user_type; }
    public void setUser_type(Integer user_type) { this.user_type = user_type; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public Boolean getVip() { return vip; }
    public void setVip(Boolean vip) { this.vip = vip; }
    /**
     * Writes the same field as setVip, so either spelling sets the value.
     */
    public void setVIP(Boolean vip) { this.vip = vip; }
}
