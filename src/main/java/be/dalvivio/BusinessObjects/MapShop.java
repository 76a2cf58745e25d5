/*
 * Ties one outline to a Shop through ShopId. The point list starts empty, and its getter hands out
 * the live list rather than a copy, so changes made through it change this shop.
 */
package be.dalvivio.BusinessObjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Outline of one shop on a floor, linked to its Shop by ShopId.
 */
public class MapShop implements Serializable {

	private int ShopId;

	private List<MapShopPoint> MapShopPoints = new ArrayList<MapShopPoint>();

	public int getShopId() {
		return ShopId;
	}

	public List<MapShopPoint> getMapShopPoints() {
		return MapShopPoints;
	}

}
