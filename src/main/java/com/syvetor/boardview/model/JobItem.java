package com.syvetor.boardview.model;

/** One person of a staff group: id is the person, title the name, imageUrl the photo. */
public class JobItem {
    private Integer id;
    private String title;
    private String imageUrl;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
