/*
 * Exposes delta tracking and hidden-content flags through a lazily created singleton that keeps no
 * state of its own. Every method forwards straight to the DeltaDbManager singleton and returns its
 * result unchanged, so storage and any thrown exceptions are decided there.
 */
package com.pritanix.versyplus.service.delta;

import com.pritanix.versyplus.common.delta.DeltaManager;
import com.pritanix.versyplus.database.delta.DeltaDbManager;

import io.swagger.client.model.ICategory;
import io.swagger.client.model.IFeedEntry;
import io.swagger.client.model.IFeedUser;
import io.swagger.client.model.IUserFeedContent;

public class DeltaManagerImpl implements DeltaManager {

	private static DeltaManagerImpl instance;

	private DeltaManagerImpl() {
		
	}
	
	@Override
	public void setContentHidden(String contentId) {
		DeltaDbManager.getInstance().setContentHidden(contentId);
	}

	@Override
	public boolean isContentHidden(String contentId) {
		return DeltaDbManager.getInstance().isContentHidden(contentId);
	}
	
	@Override
	public void addDelta(IUserFeedContent iUserFeedContent) {
		DeltaDbManager.getInstance().addDelta(iUserFeedContent);
	}
	
	@Override
	public void addDelta(IFeedUser iFeedUser) {
		DeltaDbManager.getInstance().addDelta(iFeedUser);
	}
	
	@Override
	public void addDelta(ICategory iCategory) {
		DeltaDbManager.getInstance().addDelta(iCategory);
	}
	
	@Override
	public void addNotificationDelta(IFeedEntry iFeedEntry) {
		DeltaDbManager.getInstance().addNotificationDelta(iFeedEntry);
	}
	
	@Override
	public boolean reset() {
		return DeltaDbManager.getInstance().reset();
	}
	
	/**
	 * Synchronized so that concurrent first calls cannot build two instances, and the private
	 * constructor leaves this as the only way to get one.
	 */
	public static synchronized DeltaManager getInstance() {
        if (instance == null) {
            instance = new DeltaManagerImpl();
        }
        return instance;
    }
}
