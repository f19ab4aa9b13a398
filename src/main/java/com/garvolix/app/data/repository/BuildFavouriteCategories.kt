package com.garvolix.app.data.repository

import com.garvolix.app.data.model.Category
import com.garvolix.app.data.model.Channel

/**
 * Merges the base categories with the current favourite ids.
 */
private suspend fun buildFavouriteCategories(
    baseCategories: List<Category<Channel>>,
    favoriteIds:    Set<String>
): List<Category<Channel>> =
    ChannelRepository.buildCategoriesWithFavourites(baseCategories, favoriteIds)
