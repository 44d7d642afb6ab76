/*
 * Plain mutable holder for one fix_info record: six strings, each with a getter and setter and no
 * checks, so a field stays null until it is set. Per the handler test, device comes from the
 * device_check element and the others from the element of like name, with entities such as &amp;
 * already decoded.
 */
package com.lanmerix.saxXML;

public class FixIAP {
	private String device;
	private String emblem_Add;
	private String num_Add;
	private String slot_Unlock;
	private String package_name;
	private String num_Count;

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getEmblem_Add() {
		return emblem_Add;
	}

	public void setEmblem_Add(String emblem_Add) {
		this.emblem_Add = emblem_Add;
	}

	public String getNum_Add() {
		return num_Add;
	}

	public void setNum_Add(String num_Add) {
		this.num_Add = num_Add;
	}

	public String getSlot_Unlock() {
		return slot_Unlock;
	}

	public void setSlot_Unlock(String slot_Unlock) {
		this.slot_Unlock = slot_Unlock;
	}

	public String getpackage_name() {
		return package_name;
	}

	public void setpackage_name(String package_name) {
		this.package_name = package_name;
	}

	public String getNum_Count() {
		return num_Count;
	}

	public void setNum_Count(String num_Count) {
		this.num_Count = num_Count;
	}
}
