package meldavo.app.allmodel;

/**
 * Holds the values for a conversion. The values are milliseconds, and each starts at 0 until it is
 * set.
 */
public class ConvertSettings {
	private int startMs = 0;
	private int endMs = 0;
	private int offset = 0;
	private String name;
	
	public void setStartMs(int startMs) {
		this.startMs = startMs;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public void setEndMs(int endMs) {
		this.endMs = endMs;
	}
}
