/*
 * Plain holder for one search: the user's unique id, the center id, the keyword typed and the
 * language. Nothing is checked, and the boxed center id is null until it is set.
 */
package be.dalvivio.BusinessObjects;

public class SearchToSend {

	private String UniqueId;
	private Integer CenterId;
	private String Keyword;
	private String Lang;

	
	
	public String getLang() {
		return Lang;
	}

	public void setLang(String lang) {
		Lang = lang;
	}

	public String getKeyword() {
		return Keyword;
	}

	public void setKeyword(String keyword) {
		Keyword = keyword;
	}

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

}
