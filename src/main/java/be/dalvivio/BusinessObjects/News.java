/*
 * Read-only news item. Its fields keep the web service's capitalized key names, and a reply
 * without NewsId leaves it at the int default of 0.
 */
package be.dalvivio.BusinessObjects;

import java.io.Serializable;

/**
 * Serializable news item, cached in newsList and NewsListViewed.
 */
public class News implements Serializable {

	private int NewsId;
	private String Title;
	private String Description;
	private String ImageUrl;

	public int getNewsId() {
		return NewsId;
	}

	public String getTitle() {
		return Title;
	}

	public String getDescription() {
		return Description;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

}
