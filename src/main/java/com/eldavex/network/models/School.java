/*
 * Plain data holder with no behaviour; isPublic is an Integer rather than a Boolean, and the
 * address is a nested Address object.
 */
package com.eldavex.network.models;

/**
 * Maps to the School model.
 */
public class School {

    public Integer id;
    public Integer type;
    public Integer isPublic;
    public Integer minGrade;
    public Integer maxGrade;
    public Address address;
    public String createdAt;
    public String updatedAt;
    public String name;
    public String mascot;
    public String phone;
    public String conference;
    public String division;
    public String ipedsId;
    public String ncesId;
    public String county;
    public String closeIoLeadId;

}
