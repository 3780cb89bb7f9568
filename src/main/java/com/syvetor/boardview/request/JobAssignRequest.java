package com.syvetor.boardview.request;

/** Gives a job to a person: staffId is the new owner, ownerId the one before. */
public class JobAssignRequest extends BaseRequest {
    private Integer userId;
    private String remark;
    private Integer jobId;
    private Integer repairTypeId;
    private Integer staffId;
    private Integer ownerId;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setJobId(int jobId) {
        this.jobId = jobId;
    }

    public void setRepairTypeId(int repairTypeId) {
        this.repairTypeId = repairTypeId;
    }

    public void setStaffId(int staffId) {
        this.staffId = staffId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }
}
