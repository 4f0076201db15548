/*
 * Plain data holder for one customer, read through getters.
 */
package com.ralvatec.lays.models;

/**
 * One customer as the server sends it and the customers file stores it.
 */
public class Customer {
    /**
     * Only status has a setter, so the other fields keep the values the object was filled with and
     * are only read here.
     */
    private long id;
    private String customer_name;
    private String customer_number;
    private String city;
    private String zone;
    private String day;
    private String sequence;
    /**
     * Kept as an int, while day and sequence stay strings even when they hold numbers.
     */
    private int status;

    public long getId() {
        return id;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public String getCustomer_number() {
        return customer_number;
    }

    public String getCity() {
        return city;
    }

    public String getZone() {
        return zone;
    }

    public String getDay() {
        return day;
    }

    public String getSequence() {
        return sequence;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
