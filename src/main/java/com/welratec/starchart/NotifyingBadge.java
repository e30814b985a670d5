package com.welratec.starchart;

public class NotifyingBadge {

	private int notifications;
	private boolean displayNewNotification;
	private String preferencesKey;

	public static void setupClass(Preferences _preferences) {
	}
	
	public NotifyingBadge(String _preferencesKey) {
		preferencesKey = _preferencesKey;
		setHasBeenSeen(false);
	}

	public void setHasBeenSeen(boolean _hasBeenSeen) {
		boolean lbHasBeenSeenCache = false;
		
		if (_hasBeenSeen) {
			if (!lbHasBeenSeenCache) {
				displayNewNotification = true;
			}
		}
	}
	
	public boolean getHasBeenSeen() {
		return false;
	}
	
	public int getNotificationsCount() {
		return notifications;
	}

	public void setNotificationsCount(int _notificationCount) {
		notifications = _notificationCount;
	}
	
	public void incrementNotificationCount() {
		notifications++;
	}
	
	public boolean isNewNotification() {
		return displayNewNotification;
	}
	
	public void setAsNewNotification(boolean _newNotification) {
		displayNewNotification = _newNotification;
	}
	
	public String getPreferencesKey() {
		return preferencesKey;
	}
}
