/*
 * Serializable record of one app user and their device. It holds the center and language in use,
 * the app and OS versions, and the device make, name, firmware, hardware and total memory. It also
 * holds profile data: year of birth, postcode and gender. Every property is a plain field with a
 * getter and setter and no checks.
 */
package be.dalvivio.BusinessObjects;

import java.io.Serializable;

public class MobileUser implements Serializable {
	
	/**
	 * Primitive int, so a user whose center was never set reports 0 rather than null, unlike the
	 * boxed center ids in the stats classes.
	 */
	private int CenterId;
	private String Lang;

	private String OsName;
	private String AppVersion;

	private String UniqueId;
	/**
	 * Year of birth is held as text, not a number, so whatever format the caller sets is kept as
	 * given.
	 */
	private String YearOfBirth;
	private String Postcode;
	/**
	 * Left unset, gender is the char zero value and total memory is 0, and nothing here tells
	 * unset apart from a real value.
	 */
	private char Gender;
	private String DeviceManufacturer;
	private String DeviceName;
	private String DeviceFirmwareVersion;
	private String DeviceHardwareVersion;
	private long DeviceTotalMemory;
	private String OsVersion;
		
	public String getLang() {
		return Lang;
	}
	public void setLang(String lang) {
		this.Lang = lang;
	}
	public String getOsName() {
		return OsName;
	}
	public void setOsName(String osName) {
		this.OsName = osName;
	}
	public String getAppVersion() {
		return AppVersion;
	}
	public void setAppVersion(String appVersion) {
		this.AppVersion = appVersion;
	}
	public String getUniqueId() {
		return UniqueId;
	}
	public void setUniqueId(String uniqueId) {
		this.UniqueId = uniqueId;
	}

	public String getYearOfBirth() {
		return YearOfBirth;
	}
	public void setYearOfBirth(String yearOfBirth) {
		this.YearOfBirth = yearOfBirth;
	}
	public String getPostcode() {
		return Postcode;
	}
	public void setPostcode(String postcode) {
		this.Postcode = postcode;
	}
	public char getGender() {
		return Gender;
	}
	public void setGender(char gender) {
		this.Gender = gender;
	}
	public String getDeviceFirmwareVersion() {
		return DeviceFirmwareVersion;
	}
	public void setDeviceFirmwareVersion(String deviceFirmwareVersion) {
		DeviceFirmwareVersion = deviceFirmwareVersion;
	}
	public String getDeviceHardwareVersion() {
		return DeviceHardwareVersion;
	}
	public void setDeviceHardwareVersion(String deviceHardwareVersion) {
		DeviceHardwareVersion = deviceHardwareVersion;
	}
	public String getDeviceManufacturer() {
		return DeviceManufacturer;
	}
	public void setDeviceManufacturer(String deviceManufacturer) {
		DeviceManufacturer = deviceManufacturer;
	}
	public String getDeviceName() {
		return DeviceName;
	}
	public void setDeviceName(String deviceName) {
		DeviceName = deviceName;
	}
	public long getDeviceTotalMemory() {
		return DeviceTotalMemory;
	}
	public void setDeviceTotalMemory(long deviceTotalMemory) {
		DeviceTotalMemory = deviceTotalMemory;
	}
	public String getOsVersion() {
		return OsVersion;
	}
	public void setOsVersion(String osVersion) {
		OsVersion = osVersion;
	}
	public int getCenterId() {
		return CenterId;
	}
	public void setCenterId(int centerId) {
		this.CenterId = centerId;
	}
}
