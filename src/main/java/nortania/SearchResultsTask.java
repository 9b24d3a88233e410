/*
 * UI task that refreshes the search dialog's results table from the shared result list and packs
 * the columns when the table was empty beforehand.
 */
package nortania;

import java.util.List;

class SearchResultsTask extends UiTask {
    final List results;
    final SearchDialog search;

    SearchResultsTask(SearchDialog dialog, int i,
           boolean b, ResultsTable tm, List results) {
        super(i, b, tm.getControl());
        this.search = dialog;
        this.results = results;
    }

    @Override
    protected void refresh() {
        boolean pack = search.resultsTable.getRowCount() == 0;
        // Holding the list's monitor during setItems keeps out only those writers that also
        // synchronize on this same list.
        synchronized (results) {
            search.resultsTable.setItems(results);
        }
        if (pack) {
            search.resultsTable.packColumns();
            search.resultsTable.refreshLayout();
        }
    }
}
