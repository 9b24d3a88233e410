/*
 * Dialog for picking a file modification time, with separate date and time selectors and a link
 * that resets both to the current moment. The selectors are filled from the initial date when the
 * contents are built. On close their values are combined into the stored time, which getTime
 * returns from then on.
 */
package nortania;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Link;
import org.jetbrains.annotations.NotNull;

final class SetTimeDialog extends BugReportDialogBase {
    private Date time;
    private DateTime dateSelector;
    private DateTime timeSelector;

    SetTimeDialog(@NotNull Date time, @NotNull PanelContext panelContext) {
        super(2144, "fmSetTime", "Set File Modification Time", "Select the new file modification time.", panelContext);
        if (time == null) {
            $$$reportNull$$$0(0);
        }

        if (panelContext == null) {
            $$$reportNull$$$0(1);
        }

        // Kept as is until the dialog closes, so getTime returns this initial date when called
        // earlier.
        this.time = time;
        this.setTitle("Set Time");
    }

    @Override
    @NotNull
    protected Control createContents(@NotNull Composite parent) {
        if (parent == null) {
            $$$reportNull$$$0(2);
        }

        Composite panel = ControlFactory.createThemedPanel(parent);
        this.dateSelector = new DateTime(panel, 16388);
        this.timeSelector = new DateTime(panel, 128);
        // The link only moves the selectors; the stored time changes only when the dialog closes.
        Link nowLink = ControlFactory.createLink("<a href=\"link\">now</a>", (event) -> {
            this.setSelectedDate(new Date());
        }, panel);
        this.setSelectedDate(this.time);
        LayoutBuilder layout = LayoutBuilder.forComposite(panel);
        layout.addRow();
        // Date selector, time selector and link share one row, with a column of secondary width
        // between each pair.
        layout.addControlWithFlags(this.dateSelector, 0, layout.addColumn2(), false, true, false, true);
        layout.addColumnOfSecondaryWidth();
        layout.addControlWithFlags(this.timeSelector, 0, layout.addColumn2(), false, true, false, true);
        layout.addColumnOfSecondaryWidth();
        layout.addControlWithFlags(nowLink, 0, layout.addColumn2(), false, true, false, true);
        if (panel == null) {
            $$$reportNull$$$0(3);
        }

        return panel;
    }

    @Override
    protected void onClose() {
        Calendar calendar = Calendar.getInstance();
        // Calendar and the SWT selectors both count months from zero, so the values pass across
        // without an offset.
        calendar.set(this.dateSelector.getYear(), this.dateSelector.getMonth(), this.dateSelector.getDay(), this.timeSelector.getHours(), this.timeSelector.getMinutes(), this.timeSelector.getSeconds());
        this.time = calendar.getTime();
        super.onClose();
    }

    public Date getTime() {
        return this.time;
    }

    private void setSelectedDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Year, month and day of month go to the date selector, and hours, minutes and seconds to
        // the time selector; milliseconds are dropped.
        this.dateSelector.setDate(calendar.get(1), calendar.get(2), calendar.get(5));
        this.timeSelector.setTime(calendar.get(11), calendar.get(12), calendar.get(13));
    }

    /**
     * Index 3 reports a null return from createContents with IllegalStateException; other indexes
     * report a null argument with IllegalArgumentException, naming argument 1 for the panel
     * context and 0 otherwise.
     */
    private static void $$$reportNull$$$0(int index) {
        String format;
        switch (index) {
            case 3:
                format = "@NotNull method must not return null";
                break;
            default:
                format = "Argument %s for @NotNull parameter must not be null";
        }

        int argumentCount;
        switch (index) {
            case 3:
                argumentCount = 0;
                break;
            default:
                argumentCount = 1;
        }

        Object[] arguments = new Object[argumentCount];
        switch (index) {
            case 1:
                arguments[0] = "1";
                break;
            case 3:
                break;
            default:
                arguments[0] = "0";
        }

        String message = String.format(format, arguments);
        RuntimeException exception;
        switch (index) {
            case 3:
                exception = new IllegalStateException(message);
                break;
            default:
                exception = new IllegalArgumentException(message);
        }

        throw exception;
    }
}
