/*
 * The field names are used as is as the property keys of an Order event, read by reflection, and
 * any Order-targeted context properties are added after them. The amounts are boxed Floats, so an
 * amount that was never set is recorded as null rather than 0.
 */
package com.solnero.sensors.bean;

/** Analytics: an order placed. */
public class HdOrder {
    private String hd_order_id;
    private HdCurrency hd_currency;
    private Float hd_original_amount;
    private Float hd_paid_amount;
    /**
     * Unset, this is recorded as null like every other field.
     */
    private String hd_suit_id;

    public String getHd_order_id() { return hd_order_id; }
    public void setHd_order_id(String hd_order_id) { this.hd_order_id = hd_order_id; }
    public HdCurrency getHd_currency() { return hd_currency; }
    public void setHd_currency(HdCurrency hd_currency) { this.hd_currency = hd_currency; }
    public Float getHd_original_amount() { return hd_original_amount; }
    public void setHd_original_amount(Float hd_original_amount) { this.hd_original_amount = hd_original_amount; }
    public Float getHd_paid_amount() { return hd_paid_amount; }
    public void setHd_paid_amount(Float hd_paid_amount) { this.hd_paid_amount = hd_paid_amount; }
    public String getHd_suit_id() { return hd_suit_id; }
    public void setHd_suit_id(String hd_suit_id) { this.hd_suit_id = hd_suit_id; }
}
