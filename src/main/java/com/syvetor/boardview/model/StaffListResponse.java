package com.syvetor.boardview.model;

import java.util.List;

public class StaffListResponse {
    private List<StaffMember> data;

    public List<StaffMember> getData() {
        return data;
    }
}
