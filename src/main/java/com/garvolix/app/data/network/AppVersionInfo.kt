/*
 * Holds version details for an app update. forceUpdate defaults to false.
 */
package com.garvolix.app.data.network

data class AppVersionInfo(
    val versionCode: Int,
    val versionName: String,
    val downloadUrl: String,
    val releaseNotes: String,
    val forceUpdate: Boolean = false,
    val minSupportedVersion: Int
)
