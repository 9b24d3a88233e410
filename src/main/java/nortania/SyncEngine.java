/*
 * Interface for an engine started on a view and model at a position, then moved, resized, paused,
 * resumed and stopped.
 */
package nortania;

public interface SyncEngine
{
	void start(ScrollState view, TextViewer model, long position, Runnable callback);
	void stop();
	long getPosition();
	void moveTo(double longitude, double latitude);
	void setWidth(int width);
	void setHeight(int height);
	void pause();
	void resume();
	void setSize(int width, int height);
}
