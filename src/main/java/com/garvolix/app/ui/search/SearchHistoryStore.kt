/*
 * Declares the search history store type, which has no members of its own.
 */
package com.garvolix.app.ui.search

interface SearchHistoryStore
