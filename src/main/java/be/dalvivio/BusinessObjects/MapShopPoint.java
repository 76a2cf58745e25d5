/*
 * Read-only outline vertex, stored at twice the contour image's pixel scale, with no setters.
 */
package be.dalvivio.BusinessObjects;

import java.io.Serializable;

/**
 * One corner of a shop outline. The map draws it at half these values.
 */
public class MapShopPoint implements Serializable {

	private float PosX;
	private float PosY;

	public float getPosX() {
		return PosX;
	}

	public float getPosY() {
		return PosY;
	}

}
