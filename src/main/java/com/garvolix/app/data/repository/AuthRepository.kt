/*
 * Logs in through the API and keeps the credentials in SecureStorage. login runs on the IO
 * dispatcher and saves credentials only when the response reports success. isLoggedIn and
 * getStoredCredentials then reflect that saved login until logout clears it.
 */
package com.garvolix.app.data.repository

import com.garvolix.app.data.network.ApiService
import credentials.StoredCredentials
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import storage.SecureStorage

class AuthRepository(
    private val apiService: ApiService,
    private val secureStorage: SecureStorage
) {
    
    /**
     * Errors from the API call or the save come back as Result.failure instead of being thrown to
     * the caller.
     */
    suspend fun login(username: String, password: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // Make API call
            val response = apiService.login(username, password)
            
            if (response.success) {
                // Store user-entered credentials after successful login
                secureStorage.saveCredentials(
                    username = username,
                    password = password,
                    baseUrl = "https://app-server.example/player_dev/api/apiplayer",
                    domainUrl = "http://links.example:8080" // Set manually
                )
                Result.success(Unit)
            } else {
                // A null server message is replaced with the generic "Login failed" text.
                Result.failure(Exception(response.message ?: "Login failed"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    fun isLoggedIn(): Boolean {
        return secureStorage.hasCredentials()
    }
    
    fun logout() {
        secureStorage.clearCredentials()
    }
    
    fun getStoredCredentials(): StoredCredentials? {
        return secureStorage.getCredentials()
    }
}
