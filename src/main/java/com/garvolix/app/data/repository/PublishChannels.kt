/*
 * Publishes merged categories by replacing the current value of the repository's channels flow.
 */
package com.garvolix.app.data.repository

import com.garvolix.app.data.model.Category
import com.garvolix.app.data.model.Channel

private suspend fun publishChannels(mergedCategories: List<Category<Channel>>) {
        ChannelRepository._channelsFlow.value = mergedCategories
    }
