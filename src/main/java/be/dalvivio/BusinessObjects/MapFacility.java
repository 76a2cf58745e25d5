/*
 * Read-only facility marker with a title, an icon file name and a position in the contour image's
 * pixels. It has no setters, so its values are filled in by deserialization.
 */
package be.dalvivio.BusinessObjects;

import java.io.Serializable;

/**
 * Facility (POI) on a floor. Url is the icon's file name, e.g. "tag_blue.png".
 */
public class MapFacility implements Serializable {

	private String Title;
	private String Url;
	private float PosX;
	private float PosY;

	public String getTitle() {
		return Title;
	}

	public String getUrl() {
		return Url;
	}

	public float getPosX() {
		return PosX;
	}

	public float getPosY() {
		return PosY;
	}

}
