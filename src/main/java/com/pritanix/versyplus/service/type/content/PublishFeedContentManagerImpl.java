/*
 * Turns each publish request into a newly built network task, starts it, and returns the
 * AsyncTaskId that the task's execute() yields. Three targets are covered: broadcast content with
 * no parent, content under a parentId, and direct content addressed by userId. Each target has a
 * pair of overloads that differ only by a trailing IMedia argument. Nothing is checked or stored
 * between calls: the listener and every argument go straight to the task, and any
 * AsyncTaskException or NetworkException from execute() reaches the caller. One shared instance is
 * created lazily by getInstance.
 */
package com.pritanix.versyplus.service.type.content;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.service.type.TypeGenericManager;
import com.pritanix.versyplus.common.type.content.publish.PublishFeedContentListener;
import com.pritanix.versyplus.common.type.content.publish.PublishFeedContentManager;
import com.pritanix.versyplus.network.task.content.publish.PublishDMContentTask;
import com.pritanix.versyplus.network.task.content.publish.PublishFeedContentTask;
import com.pritanix.versyplus.network.task.content.publish.PublishMyBroadcastContentTask;

import io.swagger.client.model.Geometry;
import io.swagger.client.model.IMedia;
import io.swagger.client.model.IMention;
import io.swagger.client.model.Place;

import java.util.List;

public final class PublishFeedContentManagerImpl extends TypeGenericManager implements PublishFeedContentManager {

	/**
	 * The manager has no instance fields, so this reference is the only state the class keeps.
	 */
	private static PublishFeedContentManagerImpl instance;

	/**
	 * Private, so instances come only from getInstance.
	 */
	private PublishFeedContentManagerImpl() {

	}

	@Override
	public AsyncTaskId publishMyBroadcastFeed(final PublishFeedContentListener listener, String name, String body, List<String> tags, Geometry location,
			List<IMention> mentions, Place place) throws AsyncTaskException, NetworkException {
		
		return new PublishMyBroadcastContentTask(listener, name, body, tags, location, mentions, place).execute();
		
	}
	
	@Override
	public AsyncTaskId publishMyBroadcastFeed(final PublishFeedContentListener listener, String name, String body, List<String> tags, Geometry location,
			List<IMention> mentions, Place place, IMedia media) throws AsyncTaskException, NetworkException {
		
		// Same as the overload without media, except that media is also handed to the task; the
		// caller picks the overload.
		return new PublishMyBroadcastContentTask(listener, name, body, tags, location, mentions, place, media).execute();
		
	}

	@Override
	public AsyncTaskId publishContentFeed(final PublishFeedContentListener listener, String parentId, String name, String body, List<String> tags,
			Geometry location, List<IMention> mentions, Place place) throws AsyncTaskException, NetworkException {

		return new PublishFeedContentTask(listener, parentId, name, body, tags, location, mentions, place).execute();

	}

	@Override
	public AsyncTaskId publishContentFeed(final PublishFeedContentListener listener, String parentId, String name, String body, List<String> tags,
			Geometry location, List<IMention> mentions, Place place, IMedia media) throws AsyncTaskException, NetworkException {

		return new PublishFeedContentTask(listener, parentId, name, body, tags, location, mentions, place, media).execute();

	}

	@Override
	public AsyncTaskId publishDMFeed(final PublishFeedContentListener listener, String userId, String messageHeader, String messageBody,
			Geometry locationFilter, List<IMention> mentions, Place place) throws AsyncTaskException, NetworkException {
		
		// Takes a recipient userId, a header, a body and a locationFilter in place of name, body
		// and tags, so no tags reach the direct-content task.
		return new PublishDMContentTask(listener, userId, messageHeader, messageBody, locationFilter, mentions, place).execute();
		
	}
	
	@Override
	public AsyncTaskId publishDMFeed(final PublishFeedContentListener listener, String userId, String messageHeader, String messageBody,
			Geometry locationFilter, List<IMention> mentions, Place place, IMedia media) throws AsyncTaskException, NetworkException {
		
		return new PublishDMContentTask(listener, userId, messageHeader, messageBody, locationFilter, mentions, place, media).execute();
		
	}

	/**
	 * Synchronized so that two threads making the first call cannot both see null and build
	 * separate instances; every later call returns the same object.
	 */
	public static synchronized PublishFeedContentManager getInstance() {
		if (instance == null) {
			instance = new PublishFeedContentManagerImpl();
		}
		return instance;
	}

}
