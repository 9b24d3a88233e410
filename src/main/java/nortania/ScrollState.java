package nortania;

public interface ScrollState {
    int getPosition();

    void setPosition(int position);

    void update(boolean visibilityOnly, int position, int minPos, int maxPos, int pageSize);

    boolean isEnabled();
}
