/*
 * Tracks a badge's notification count and a "new" flag, tied to a preferences key string. Marking
 * the badge as seen clears the flag, while setAsNewNotification can change the flag independently
 * of the seen state.
 */
package com.welratec.starchart;

public class NotifyingBadge {

	private int notifications;
	private boolean displayNewNotification;
	private String preferencesKey;
	private boolean hasBeenSeen;

	public static void setupClass(Preferences _preferences) {
	}
	
	public NotifyingBadge(String _preferencesKey) {
		preferencesKey = _preferencesKey;
		// Starts unseen, so a new badge shows as new.
		setHasBeenSeen(false);
	}

	public void setHasBeenSeen(boolean _hasBeenSeen) {
		hasBeenSeen = _hasBeenSeen;
		// New until it has been seen
		displayNewNotification = !_hasBeenSeen;
	}
	
	public boolean getHasBeenSeen() {
		return hasBeenSeen;
	}
	
	public int getNotificationsCount() {
		return notifications;
	}

	public void setNotificationsCount(int _notificationCount) {
		notifications = _notificationCount;
	}
	
	public void incrementNotificationCount() {
		// Counts have no upper bound and can also be set directly.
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
