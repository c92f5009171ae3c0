/*
 * Wraps an IUser with a ranking for a list, inheriting paging values from ListItemWrapper that
 * stay at their -1 defaults here. Equality and hashing use the paging values, the user id and the
 * ranking.
 */
package com.pritanix.versyplus.common.model;

import io.swagger.client.model.IUser;

public final class IUserWrapper extends ListItemWrapper {
	
	private IUser iUser;
	private int ranking;

    public IUserWrapper(IUser iUser) {
        // Ranking defaults to 0.
        this(iUser, 0);
    }

    public IUserWrapper(IUser iUser, int ranking) {
        this.iUser = iUser;
        this.ranking = ranking;
    }

	public IUser getIUser() {
		return iUser;
	}

	public void setIUser(IUser iUser) {
		this.iUser = iUser;
	}

    public int getRanking() {
        return ranking;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    /**
     * Two wrappers are equal when their paging values, user ids and rankings match, and two null
     * ids count as equal. Both wrappers need a non-null iUser.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        IUserWrapper that = (IUserWrapper) o;
        if ((iUser.getId() != null) ? !iUser.getId().equals(that.iUser.getId()) : (that.iUser.getId() != null)) return false;
        if (ranking != that.ranking) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A null user or a null id adds 0 to the hash.
        result = 31 * result + ((iUser != null && iUser.getId() != null) ? iUser.getId().hashCode() : 0);
        result = 31 * result + ranking;
        return result;
    }

    @Override
    public String toString() {
        // Expects a non-null iUser.
        StringBuilder buffy = new StringBuilder().append("IUserWrapper{")
                .append(super.toString())
                .append("iUser.getId()=").append(iUser.getId()).append(",")
                .append("ranking=").append(ranking).append("}");
        return buffy.toString();
    }
}
