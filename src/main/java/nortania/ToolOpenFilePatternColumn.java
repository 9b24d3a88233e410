/*
 * Table column that shows each tool's file name pattern, read directly from the Tool after the row
 * object is cast.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

class ToolOpenFilePatternColumn extends TextColumn{
    final ToolsOptionsPage owner;

    ToolOpenFilePatternColumn(final ToolsOptionsPage owner, final String title){
        super(title);
        this.owner = owner;
    }
    
    public String getOpenFilePattern(@NotNull final Tool tool){
        return tool.getFilePattern();
    }

    @Override
    public String getValue(@NotNull final Object item){
        return getOpenFilePattern((Tool)item);
    }
}
