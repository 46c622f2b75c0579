/*
 * Holds one switch whose name is fixed when it is built. Only value changes, through setValue, and
 * NotificationAdapter reads it on every bind.
 */
package com.rensarex.android.data;

/**
 * One notification switch of a sport: the label shown in the settings list and whether it is on.
 */
public class NotificationData {
	private String name;
	private boolean value;

	public NotificationData(String name, boolean value) {
		super();
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public boolean isValue() {
		return value;
	}
	public void setValue(boolean value) {
		this.value = value;
	}
}
