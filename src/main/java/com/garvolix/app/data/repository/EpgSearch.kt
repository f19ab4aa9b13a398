package com.garvolix.app.data.repository

import com.garvolix.app.data.model.EpgProgram

/**
 * Internal search function for EPG programs.
 * Searches across all channels for programs matching the query.
 */
internal suspend fun searchProgramsInternal(
    query: String,
    repository: EpgRepository,
    hasPtvAccess: Boolean
): Result<List<Pair<String, EpgProgram>>> {
    // Queries under three characters return an empty success without loading EPG data, so short
    // input never scans every channel.
    if (query.length < 3) return Result.success(emptyList())

    // A failure from getEpgData passes through unchanged; only a successful map is searched.
    return repository.getEpgData(hasPtvAccess).map { epgMap ->
        val results = mutableListOf<Pair<String, EpgProgram>>()

        epgMap.forEach { (channelKey, programs) ->
            programs.filter { program ->
                val searchText = "${program.title} ${program.description ?: ""}".lowercase()
                searchText.contains(query.lowercase())
            }.forEach { program ->
                results.add(channelKey to program)
            }
        }

        // Airing or upcoming programs first, then by start time
        results.sortedWith(compareBy({ !it.second.isAiringNow() && !it.second.isUpcoming() }, { it.second.startDate?.time ?: Long.MAX_VALUE }))
    }
}
