/*
 * Table column that shows each tool's name; getValue casts the row object to Tool and returns the
 * name, which may be null.
 */
package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ToolNameColumn extends TextColumn{
    final ToolsOptionsPage owner;

    ToolNameColumn(final ToolsOptionsPage owner, final String title){
        super(title);
        this.owner = owner;
    }
    
    @Nullable
    public String getName(@NotNull final Tool tool){
        return tool.getName();
    }

    @Override
    @Nullable
    public String getValue(@NotNull final Object item){
        return getName((Tool)item);
    }
}
