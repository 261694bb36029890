/*
 * Callbacks for queue changes of a renderer context, each naming the context and the affected
 * positions: most pass a start index and a count, moves and third-party stops pass a from and a to
 * index, out-of-sync and shuffle pass one index, and stop and clear pass only the context.
 */
package com.pv.twonky.mediacontrol;

/**
 * Receives the queue events of a {@link RendererContext}.
 */
public interface QueueStatusListener {

	void onQueueItemAdded(RendererContext context, int startIndex, int count);

	void onQueueItemMoved(RendererContext context, int fromIndex, int toIndex);

	void onQueueItemRemoved(RendererContext context, int startIndex, int count);

	void onQueueStopped(RendererContext context);

	void onQueueThirdPartyStop(RendererContext context, int fromIndex, int toIndex);

	void onQueuePlaying(RendererContext context, int startIndex, int count);

	void onQueueOutOfSync(RendererContext context, int first);

	void onQueueItemNotSupported(RendererContext context, int startIndex, int count);

	void onQueueCleared(RendererContext context);

	void onQueueItemPreloadFailed(RendererContext context, int startIndex, int count);

	void onQueueItemPreloadFinished(RendererContext context, int startIndex, int count);

	void onQueueItemPreloadStarted(RendererContext context, int startIndex, int count);

	void onQueueItemPlaybackFailed(RendererContext context, int startIndex, int count);

	void onQueueShuffled(RendererContext context, int first);
}
