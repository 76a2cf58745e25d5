/*
 * Plain data holder for one saved card. No serialVersionUID is declared, so adding, removing or
 * renaming a field changes the computed one, and BarcodeList files written earlier can no longer
 * be read.
 */
package be.dalvivio.BusinessObjects;

import java.io.Serializable;

/**
 * Serializable loyalty card kept in the BarcodeList file. Type is the ZXing format name.
 */
public class Barcode implements Serializable {

	private String Title;
	private String Number;
	private String Type;

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getNumber() {
		return Number;
	}

	public void setNumber(String number) {
		Number = number;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

}
