package com.pritanix.versyplus.database.delta;

/**
 * Composite key of parent id and child id; both must be non-null, because equals and hashCode
 * dereference them directly.
 */
final class ContentFeedKey {
		
		String parentId;
		String id;
		
		ContentFeedKey(String parentId, String id) {
				this.parentId = parentId;
				this.id = id;
		}
		
		/**
		 * Compares the specified object to this instance.
		 * 
		 * @param object
		 *            to compare
		 * @return true if this instance is equal to the object, otherwise false
		 */
		@Override public boolean equals(Object object) {
				if (this == object)
						return true;
				if (object == null || getClass() != object.getClass())
						return false;
				
				final ContentFeedKey type = (ContentFeedKey) object;
				
				// Equal only when both parentId and id match, consistent with hashCode below.
				return parentId.equals(type.parentId) && id.equals(type.id);
				
		}
		
		/**
		 * An overridden hashcode.
		 * 
		 * @return the int hashcode value for this object
		 * 
		 */
		@Override public int hashCode() {
				int result = parentId.hashCode();
				// Standard 31-multiplier combination, so swapping parentId and id gives a
				// different hash.
				result = 31 * result + id.hashCode();
				return result;
		}
		
		/**
		 * Overridden toString method
		 * 
		 * @return the String representation of the object
		 */
		@Override
		public String toString() {
				return "ContentFeedKey{" +
					"parentId=" + parentId + "," +
					"id=" + id + "}";
		}
}
