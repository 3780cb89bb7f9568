/*
 * Forwards each change of the dialog's search text to the filter of the adapter's current
 * JobSearchAdapter; submit is left to SearchView's default handling.
 */
package com.syvetor.boardview;

import android.widget.SearchView;

class StaffSearchQueryListener implements SearchView.OnQueryTextListener {

    final StaffPickClickListener pickListener;

    StaffSearchQueryListener(StaffPickClickListener pickListener) {
        this.pickListener = pickListener;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Needs a job list load with results to have finished first, because searchAdapter is
        // assigned only there.
        this.pickListener.adapter.searchAdapter.getFilter().filter(s);
        return false;
    }
}
