/*
 * Read-only promotion, tied to a Shop through ShopId; the ids and the title are public fields that
 * are also exposed through getters.
 */
package be.dalvivio.BusinessObjects;

import java.io.Serializable;

/**
 * Serializable promotion of one shop. Ids are ints, so == compares their values.
 */
public class Promotion implements Serializable {

	/**
	 * No getter exists for PromotionId, so callers read this field directly.
	 */
	public int PromotionId;
	public int ShopId;
	public String Title;
	private String Description;
	private String ImageUrl;
	/**
	 * Kept as sent, "yyyy-MM-ddTHH:mm:ss"; only its first ten characters are read.
	 */
	private String ToDate;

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

	public String getToDate() {
		return ToDate;
	}

}
