/*
 * Carries unread counts and show flags for bulletins and for messages, in two classes that have
 * identical fields but are kept as separate types.
 */
package com.fendabex.android.invest.model;

public class ReminderModel extends BaseModel<ReminderModel.Data> {

	public static class Data {
		public Bulletin bulletin;
        public Message message;
	}

	public static class Bulletin {
		public boolean showReminder;
        public int unreadCount;
	}

	public static class Message {
		public boolean showReminder;
        public int unreadCount;
	}

}
