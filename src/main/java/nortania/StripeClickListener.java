package nortania;

/**
 * Told when the user clicks a change in a stripe beside a view.
 */
interface StripeClickListener {
    void changeStripeClicked(Object change);
}
