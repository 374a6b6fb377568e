/*
 * The field names are used as is as the property keys of a Share event, read by reflection, and
 * unset fields are recorded as null.
 */
package com.solnero.sensors.bean;

/** Analytics: a share of a work or template. */
public class HdShare {
    private String hd_aname;
    private String hd_channel;
    private String hd_shared_name;
    /**
     * The result enum has only a Success value.
     */
    private HdShareResult hd_result;

    public String getHd_aname() { return hd_aname; }
    public void setHd_aname(String hd_aname) { this.hd_aname = hd_aname; }
    public String getHd_channel() { return hd_channel; }
    public void setHd_channel(String hd_channel) { this.hd_channel = hd_channel; }
    public String getHd_shared_name() { return hd_shared_name; }
    public void setHd_shared_name(String hd_shared_name) { this.hd_shared_name = hd_shared_name; }
    public HdShareResult getHd_result() { return hd_result; }
    public void setHd_result(HdShareResult hd_result) { this.hd_result = hd_result; }
}
