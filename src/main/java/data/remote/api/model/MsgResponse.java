/*
 * Wraps a list of MsgItem entries and returns the stored list itself.
 */
package data.remote.api.model;

import java.util.List;

public class MsgResponse {
    private List<MsgItem> items;

    public List<MsgItem> getItems() {
        return items;
    }
}
