/*
 * Pairs a username and password for an authentication request.
 */
package com.garvolix.app.data.network

data class AuthRequest(val username: String, val password: String)
