package com.syvetor.boardview.model;

import java.util.List;

public class JobListResponse {
    private List<JobItem> jobs;

    public List<JobItem> getJobs() {
        return jobs;
    }
}
