/*
 * Read-only shop record. ShopId and Title are public and are read directly, for example .Title in
 * the tests. Promotions and map outlines point back to a shop through ShopId.
 */
package be.dalvivio.BusinessObjects;

import java.io.Serializable;

/**
 * Serializable shop. Phone is a dialer URI such as "tel:...".
 */
public class Shop implements Serializable {

	public int ShopId;
	public String Title;
	private String Description;
	private String ImageUrl;
	private String Phone;

	public int getShopId() {
		return ShopId;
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

	public String getPhone() {
		return Phone;
	}

}
