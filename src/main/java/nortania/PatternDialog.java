/*
 * Pattern prompt whose field is labelled Pattern; it accepts every input and leaves interpretation
 * to the browser's applyPattern.
 */
package nortania;

class PatternDialog extends PathParameterEditor
{
    public PatternDialog(
        String title,String barTitle,String description,String pattern,
        String okText,PanelContext context)
    {
        super(title,barTitle,description,"Pattern",pattern,okText,context);
    }

    @Override
    protected boolean isValidPath(String path) {
        // Every string passes, including an empty one.
        return true;
    }
}
