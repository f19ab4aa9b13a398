/*
 * Picks the channel source from one access flag, passing forceRefresh through and returning that
 * call's Result unchanged.
 */
package com.garvolix.app.data.repository

import com.garvolix.app.data.model.Category
import com.garvolix.app.data.model.Channel

/**
 * Routes to [getChannels] or [getAuChannels] based on [hasPtvAccess].
 */
suspend fun ChannelRepository.getFilteredChannels(
    hasPtvAccess: Boolean,
    forceRefresh: Boolean = false
): Result<List<Category<Channel>>> {
    return if (hasPtvAccess) getChannels(forceRefresh) else getAuChannels(forceRefresh)
}
