/*
 * Read-only group contract with display name, description, creator, avatar, creation, update and
 * expiry times, plus three comparators shaped like those of IConversation.
 */
package com.pritanix.messenger.model.group;

import java.util.Comparator;
import java.util.Date;

public interface IGroup {

	public String getId();

	public String getDisplayName();

	public String getDescription();

	public Date getCreated();
	
	public Date getUpdated();

	public String getCreatorId();

	public String getGroupAvatarUrl();

	public Date getExpires();

	/**
	 * Oldest created first, with null created dates sorted last; two nulls compare equal.
	 */
	public static Comparator<IGroup> ORDER_DATE_ASC = new Comparator<IGroup>() {

		@Override
		public int compare(IGroup o1, IGroup o2) {

			Date d1 = o1.getCreated();
			Date d2 = o2.getCreated();

			return (d1 == null && d2 != null) ? 1 : (d2 == null && d1 != null) ? -1 : ((d1 == null && d2 == null) ? 0
					: d1.compareTo(d2));
		}
	};

	/**
	 * Arguments swapped: newest created first, and null created dates sort to the front.
	 */
	public static Comparator<IGroup> ORDER_DATE_DESC = new Comparator<IGroup>() {

		@Override
		public int compare(IGroup o1, IGroup o2) {

			Date d1 = o2.getCreated();
			Date d2 = o1.getCreated();

			return (d1 == null && d2 != null) ? 1 : (d2 == null && d1 != null) ? -1 : ((d1 == null && d2 == null) ? 0
					: d1.compareTo(d2));
		}
	};

	/**
	 * Most recently updated first, with null updated dates first; the expiry date is not used by
	 * any comparator.
	 */
	public static Comparator<IGroup> ORDER_DATE_UPDATED = new Comparator<IGroup>() {

		@Override
		public int compare(IGroup o1, IGroup o2) {

			Date d1 = o2.getUpdated();
			Date d2 = o1.getUpdated();

			return (d1 == null && d2 != null) ? 1 : (d2 == null && d1 != null) ? -1 : ((d1 == null && d2 == null) ? 0
					: d1.compareTo(d2));
		}
	};
}
