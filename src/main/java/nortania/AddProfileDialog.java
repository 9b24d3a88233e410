/*
 * Name prompt for a new profile that rejects any name already in the action's set of existing
 * profile names.
 */
package nortania;

class AddProfileDialog extends PathParameterEditor
{
    final AddProfileAction action;

    AddProfileDialog(
        AddProfileAction view,
        String title,String label,String description,String path,String defaultPath,
        String okText,PanelContext context)
    {
        super(title,label,description,path,defaultPath,okText,context);
        this.action=view;
    }

    @Override
    protected boolean isValidPath(String path)
    {
        // The names are Strings in a HashSet, so the match is exact and case-sensitive.
        return !action.existingNames.contains(path);
    }
}
