/*
 * The field names are used as is as the property names of a Click event, because SensorsTracker
 * reads them by reflection. Renaming a field therefore renames what gets recorded, and any field
 * left unset is recorded as null.
 */
package com.solnero.sensors.bean;

/** Analytics: a click on a control. */
public class HdClick {
    private String hd_module;
    private String hd_aname;
    private String hd_title;
    private String hd_tab_name;
    private String hd_name;
    /**
     * Stored as the enum object, so the log shows its constant name, such as Button.
     */
    private HdClickType hd_click_type;

    public String getHd_module() { return hd_module; }
    public void setHd_module(String hd_module) { this.hd_module = hd_module; }
    public String getHd_aname() { return hd_aname; }
    public void setHd_aname(String hd_aname) { this.hd_aname = hd_aname; }
    public String getHd_title() { return hd_title; }
    public void setHd_title(String hd_title) { this.hd_title = hd_title; }
    public String getHd_tab_name() { return hd_tab_name; }
    public void setHd_tab_name(String hd_tab_name) { this.hd_tab_name = hd_tab_name; }
    public String getHd_name() { return hd_name; }
    public void setHd_name(String hd_name) { this.hd_name = hd_name; }
    public HdClickType getHd_click_type() { return hd_click_type; }
    public void setHd_click_type(HdClickType hd_click_type) { this.hd_click_type = hd_click_type; }
}
