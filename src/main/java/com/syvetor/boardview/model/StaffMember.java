package com.syvetor.boardview.model;

/** A staff group (repair type) as the garage server lists it. */
public class StaffMember {
    private Integer id;
    private String name;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
