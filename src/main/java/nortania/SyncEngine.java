package nortania;

public interface SyncEngine
{
	void start(LineView view, LineModel model, long position, Runnable callback);
	void stop();
	long getPosition();
	void moveTo(double longitude, double latitude);
	void setWidth(int width);
	void setHeight(int height);
	void pause();
	void resume();
	void setSize(int width, int height);
}
