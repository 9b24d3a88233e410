/*
 * Table column that shows a tool's full command line, the text that getCommandLine builds from the
 * tool's command.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

class ToolCommandColumn extends TextColumn{
    final ToolsOptionsPage owner;

    ToolCommandColumn(final ToolsOptionsPage owner, final String title){
        super(title);
        this.owner = owner;
    }
    
    public String getCommand(@NotNull final Tool tool){
        return tool.getCommand().getCommandLine();
    }

    @Override
    public String getValue(@NotNull final Object item){
        return getCommand((Tool)item);
    }
}
