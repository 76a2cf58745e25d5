/*
 * Plain holder pairing a user's unique id with a center id and a promotion id; the ids are boxed
 * Integers, so each stays null until set.
 */
package be.dalvivio.BusinessObjects;

public class PromotionStatsToSend {

	private String UniqueId;
	private Integer CenterId;
	private Integer PromotionId;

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

	public Integer getPromotionId() {
		return PromotionId;
	}

	public void setPromotionId(Integer promotionId) {
		PromotionId = promotionId;
	}

}
