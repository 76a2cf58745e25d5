/*
 * Serializable data holder for one map floor: an id, a title, a floor number, and the shops and
 * facilities placed on it. Both lists start empty, and the getters return the stored list itself,
 * so changes made through them show up in the floor.
 */
package be.dalvivio.BusinessObjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MapFloor implements Serializable {

	private int Id;
	private String Title;
	private int FloorNumber;

	private List<MapShop> MapShops = new ArrayList<MapShop>();

	private List<MapFacility> MapFacilities = new ArrayList<MapFacility>();

	

	public List<MapShop> getMapShops() {
		return MapShops;
	}

	public void setMapShops(List<MapShop> mapShops) {
		this.MapShops = mapShops;
	}

	public int getId() {
		return Id;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public void setId(int id) {
		Id = id;
	}

	public List<MapFacility> getMapFacilities() {
		return MapFacilities;
	}

	public void setMapFacilities(List<MapFacility> mapFacilities) {
		MapFacilities = mapFacilities;
	}

	public int getFloorNumber() {
		return FloorNumber;
	}

	public void setFloorNumber(int floorNumber) {
		this.FloorNumber = floorNumber;
	}

}
