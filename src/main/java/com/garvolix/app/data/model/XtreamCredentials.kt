/*
 * Holds a username and password pair as plain strings.
 */
package com.garvolix.app.data.model

data class XtreamCredentials(
    val username: String,
    val password: String
)
