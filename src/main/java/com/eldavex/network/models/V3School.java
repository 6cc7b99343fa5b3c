/*
 * JSON:API "schools" resource holding descriptive school attributes. Grades and school type are
 * integers, isPublic is a nullable Boolean, and timestamps are unparsed strings.
 */
package com.eldavex.network.models;

import com.github.jasminb.jsonapi.annotations.Type;

@Type("schools")
public class V3School extends V3BaseModel {

    public String conference;

    public String address;

    public String division;

    public Integer minGrade;

    public Integer maxGrade;

    public String county;

    public Integer schoolType;

    public String mascot;

    public Boolean isPublic;

    public String phone;

    public String name;

    public String createdAt;

    public String updatedAt;
}
