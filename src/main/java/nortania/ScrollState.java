package nortania;

public interface ScrollState {
    int getPosition();

    void setPosition(int position);

    /**
     * Sets the position, range and page size in one call instead of through several setters.
     */
    void update(boolean visibilityOnly, int position, int minPos, int maxPos, int pageSize);

    boolean isEnabled();

    /** Sets position, total and page size at once (the pager's scroll bar). */
    void setScroll(int position, int total, int pageSize);

    /** Sets the page size and the total; keeps the position in range. */
    void setLength(int pageSize, int total);

    /** Scrolls by the given amount; returns whether the position changed. */
    boolean scrollBy(int delta);

    void scrollToStart();

    void scrollToEnd();

    int getPageSize();

    int getTotal();

    /** Adds a listener run after each change. */
    void addChangeListener(Runnable listener);
}
