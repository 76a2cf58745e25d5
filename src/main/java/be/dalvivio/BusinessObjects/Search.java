/*
 * Groups the matched words under one shop. Unlike the other business objects it is not
 * Serializable, so it cannot be written into the serialized cache files.
 */
package be.dalvivio.BusinessObjects;

import java.util.ArrayList;
import java.util.List;

/**
 * Search hits of one shop. Words starts empty, so a local title match carries no words.
 */
public class Search {

	private int ShopId;
	private List<Word> Words = new ArrayList<Word>();

	public int getShopId() {
		return ShopId;
	}

	public void setShopId(int shopId) {
		ShopId = shopId;
	}

	public List<Word> getWords() {
		return Words;
	}

}
