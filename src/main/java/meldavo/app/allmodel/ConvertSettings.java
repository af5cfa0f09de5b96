package meldavo.app.allmodel;

/**
 * Holds the values for a conversion. The values are seconds, and each starts at 0 until it is set.
 */
public class ConvertSettings {
	private int startSeconds = 0;
	private int endSeconds = 0;
	private int offset = 0;
	private String name;
	
	public void setStartSeconds(int startSeconds) {
		this.startSeconds = startSeconds;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public void setEndSeconds(int endSeconds) {
		this.endSeconds = endSeconds;
	}
}
