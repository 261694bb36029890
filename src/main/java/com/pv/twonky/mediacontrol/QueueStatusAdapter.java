/*
 * Gives empty bodies to the QueueStatusListener callbacks so that a subclass overrides only the
 * queue events it needs. Each method ignores the RendererContext and index arguments and returns
 * at once, so any event a subclass leaves alone is dropped without effect.
 */
package com.pv.twonky.mediacontrol;

/**
 * A convenience base class for implementing {@link QueueStatusListener}.
 * All methods have an empty implementation and need not be overridden by the subclass.
 */
public abstract class QueueStatusAdapter implements QueueStatusListener {

	/**
	 * Range callbacks like this one pass a start index and an item count. A subclass that mirrors
	 * the queue contents must override each range callback it relies on.
	 */
	@Override
	public void onQueueItemAdded(RendererContext context, int startIndex, int count) {}

	@Override
	public void onQueueItemMoved(RendererContext context, int fromIndex, int toIndex) {}

	@Override
	public void onQueueItemRemoved(RendererContext context, int startIndex, int count) {}

	@Override
	public void onQueueStopped(RendererContext context) {}

	@Override
	public void onQueueThirdPartyStop(RendererContext context, int fromIndex, int toIndex) {}

	@Override
	public void onQueuePlaying(RendererContext context, int startIndex, int count) {}

	/**
	 * Unlike the range callbacks, this one passes a single index and no count.
	 */
	@Override
	public void onQueueOutOfSync(RendererContext context, int first) {}
	
	@Override
	public void onQueueItemNotSupported(RendererContext context, int startIndex, int count) {}
	
	@Override
	public void onQueueCleared(RendererContext context) {}
	
	@Override
	public void onQueueItemPreloadFailed(RendererContext context, int startIndex, int count) {}
	
	@Override
	public void onQueueItemPreloadFinished(RendererContext context, int startIndex, int count) {}
	
	@Override
	public void onQueueItemPreloadStarted(RendererContext context, int startIndex, int count) {}
	
	@Override
	public void onQueueItemPlaybackFailed(RendererContext context, int startIndex, int count) {}
	
	@Override
	public void onQueueShuffled(RendererContext context, int first) {}

}
