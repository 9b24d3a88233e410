/*
 * Name prompt for renaming a profile, rejecting every name in the action's existing-names set.
 */
package nortania;

class RenameProfileDialog extends PathParameterEditor
{
    final RenameProfileAction action;

    RenameProfileDialog(
        RenameProfileAction action,
        String title,String label,String description,String path,String defaultPath,
        String okText,PanelContext context)
    {
        super(title,label,description,path,defaultPath,okText,context);
        this.action=action;
    }

    @Override
    protected boolean isValidPath(String path)
    {
        // The set from fillProfileList holds every profile name, including this profile's own, so
        // confirming the unchanged name is rejected.
        return !action.existingNames.contains(path);
    }
}
