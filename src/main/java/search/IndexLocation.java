package search;

/**
 * An index directory path plus an optional label, which stays null until set.
 */
public class IndexLocation
{
	private String path;
	private String label;
	
	public IndexLocation(final String path)
	{
		this.path = path;
	}
	public String getPath()
	{
		return path;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(final String label)
	{
		this.label = label;
	}
}
