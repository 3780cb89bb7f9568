/*
 * Holds one message entry as seven strings: brand, model, sector, project id, two image URLs and a
 * date. Each has a getter, and no code here sets any of them. MsgResponse carries a list of these.
 */
package data.remote.api.model;

/** One notification of a user about a pick-up. */
public class MsgItem {
    private String brand;
    private String model;
    private String sector;
    private String projectId;
    private String thumbnailUrl;
    private String staffImageUrl;
    private String date;

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public String getSector() {
        return sector;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getStaffImageUrl() {
        return staffImageUrl;
    }

    public String getDate() {
        return date;
    }
}
