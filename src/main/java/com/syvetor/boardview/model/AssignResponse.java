package com.syvetor.boardview.model;

public class AssignResponse {
    private boolean success;
    private String imageUrl;

    public boolean isSuccess() {
        return success;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
