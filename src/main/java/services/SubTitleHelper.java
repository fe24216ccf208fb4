/*
 * Loads a Subtitles object saved on the SD card, using the directory of a given path and a file
 * name built from the pass id.
 */
package services;

public class SubTitleHelper
{
	private Subtitles subtitles = null;
	private int mPassId = 0;
	private String path = "";

	public SubTitleHelper(String path, int mPassId)
	{
		super();
		this.mPassId = mPassId;
		this.path = getPath(path);
	}

	public String getPath(String path)
	{
		// Keeps everything up to and including the last slash: "a/b/c.mp4" gives "a/b/", and a
		// path with no slash gives "".
		return path.substring(0,path.lastIndexOf("/")+1);
	}
	public Subtitles getSubTitlesFromLocal()
	{
		path += "subtitles_"+mPassId+".txt";
		subtitles = (Subtitles) SaveDataHelper.loadDataFromSdCard(path);
		return subtitles;
	}
}
