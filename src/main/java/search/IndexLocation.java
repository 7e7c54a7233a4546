package search;

/**
 * An index directory path plus the path of its stop-word list, which stays null until set.
 */
public class IndexLocation
{
	private String path;
	private String stopWordFile;
	
	public IndexLocation(final String path)
	{
		this.path = path;
	}
	public String getPath()
	{
		return path;
	}

	public String getStopWordFile()
	{
		return stopWordFile;
	}

	public void setStopWordFile(final String stopWordFile)
	{
		this.stopWordFile = stopWordFile;
	}
}
