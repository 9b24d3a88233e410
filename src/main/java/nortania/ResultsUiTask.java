/*
 * UI task that pushes the search job's shared result list into its results table on each refresh.
 */
package nortania;

import java.util.List;

class ResultsUiTask extends UiTask {

    final List results;
    final SearchJob search;
        
    ResultsUiTask(SearchJob job, int i, boolean b, ResultsTable tm, List results) {
        super(i, b, tm.getControl());
        search = job;
        this.results = results;
    }

    @Override
    protected void refresh() {
        // Columns are packed and the layout refreshed only when the table was empty before this
        // refresh, which means on the first batch of results.
        boolean pack = search.resultsTable.getRowCount() == 0;
        search.resultsTable.setItems(results);
        if (pack) {
            search.resultsTable.packColumns();
            search.resultsTable.refreshLayout();
        }
    }
}
