/*
 * Plain holder pairing a user's unique id with a center id and a shop id, each of which stays null
 * until set.
 */
package be.dalvivio.BusinessObjects;

public class ShopStatsToSend {

	private String UniqueId;
	private Integer CenterId;
	private Integer ShopId;

	public String getUniqueId() {
		return UniqueId;
	}

	public void setUniqueId(String uniqueId) {
		UniqueId = uniqueId;
	}

	public Integer getCenterId() {
		return CenterId;
	}

	public void setCenterId(Integer centerId) {
		CenterId = centerId;
	}

	public Integer getShopId() {
		return ShopId;
	}

	public void setShopId(Integer shopId) {
		ShopId = shopId;
	}

}
