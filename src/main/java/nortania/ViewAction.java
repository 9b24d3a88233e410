/*
 * View command for the selected search result. It is enabled only while a path is selected and
 * opens that path in an editor. After a search, it also passes the last search text together with
 * the case-sensitive and whole-word flags.
 */
package nortania;

import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

class ViewAction extends Action {
    
    @Nullable
    private Path selectedPath;
    final SearchPanel panel;
    
    public ViewAction(SearchPanel searchPanel, KeyFilter keyFilter) {
        super("View");
        this.panel = searchPanel;
        setKeyFilter(keyFilter);
        // The action starts disabled because no path has been selected yet.
        updateEnabledState();
    }

    @Override
    protected boolean canExecute() {
        return selectedPath != null;
    }

    @Override
    protected void execute() {
        SearchOptions2 searchOptions = panel.lastSearch != null 
                ? new SearchOptions2(
                        panel.lastSearch, panel.searchOptions.caseSensitive, panel.searchOptions.wholeWordsOnly) 
                : null;
        panel.options.openEditor(
                panel.renamer.wrapPath(Assertions.assertNotNull(selectedPath)), searchOptions);
    }

    public void setSelectedPath(@Nullable Path selectedPath) {
        this.selectedPath = selectedPath;
        updateEnabledState();
    }
}
