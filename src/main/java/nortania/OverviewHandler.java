package nortania;

/**
 * Told when the user clicks a change in the overview ruler.
 */
interface OverviewHandler {
    void changeSelected(Object change);
}
