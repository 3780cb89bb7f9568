package com.syvetor.boardview.request;

/** Asks for the people of one staff group. */
public class JobListRequest extends BaseRequest {
    private Integer staffId;
    private String keyword;
    private Integer status;

    public void setStaffId(int staffId) {
        this.staffId = staffId;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
