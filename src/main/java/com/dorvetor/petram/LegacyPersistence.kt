/*
 * Persists SDK state in three kinds of storage: a JSON message list in the default
 * SharedPreferences, and JSON or raw-text files in the app's private files directory for the
 * messaging token, app token, user and analytic events. Plain values go in a SharedPreferences
 * file named "Enspire" for completed action ids, application version and locale code. Each data
 * kind has its own save, load and clear methods, keyed by the companion constants. The file and
 * message loaders catch read or parse failures and return null or an empty list. Every
 * SharedPreferences write uses commit, so it finishes on the calling thread before returning.
 */
package com.dorvetor.petram

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorvetor.petram.models.AnalyticEvent
import com.dorvetor.petram.models.Message
import com.dorvetor.petram.models.Token
import com.dorvetor.petram.models.User
import java.io.File
import kotlin.io.use

class LegacyPersistence {
    /**
     * Depending on the section that uses them, these keys serve either as SharedPreferences keys
     * or as file names under filesDir.
     */
    companion object {
        val messagesFileName = "messages"
        val tokenFileName = "com.dorvetor.token"
        val userFileName = "com.dorvetor.user"
        val analyticEventsFileName = "com.dorvetor.analytic-events"
        val messagingTokenFileName = "com.dorvetor.messaging-token"
        val completedActions = "com.dorvetor.completed-actions"
        val currentLocaleCode = "com.dorvetor.current-locale-code"
        val applicationVersion = "com.dorvetor.app-version"
    }

    /**
     * Reified T lets the anonymous TypeToken subclass record the concrete generic type, which Gson
     * needs to rebuild typed collections.
     */
    private inline fun <reified T> fromJson(gson: Gson, json: String): T {
        return gson.fromJson(json, object: TypeToken<T>() {}.type)
    }


    /**
     * Messages
     */

    fun loadMessages(context: Context): ArrayList<Message> {
        val gson = Gson()
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // A missing key falls back to an empty JSON array and parse errors below are caught, so a
        // missing key and unreadable JSON both yield an empty list.
        val saved = sharedPreferences.getString(messagesFileName, "[]") ?: "[]"
        return try {
            gson.fromJson(saved, object : TypeToken<ArrayList<Message>>() {}.type)
        } catch (e: Exception) {
            arrayListOf()
        }
    }

    fun saveMessages(context: Context, messages: ArrayList<Message>) {
        val json = Gson().toJson(messages)
        // commit writes synchronously on the calling thread, so a following loadMessages sees the
        // new list.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(messagesFileName, json).commit()
    }

    fun clearMessages(context: Context): Boolean {
        // Instead of deleting the key simply reset to an empty list
        val messages = arrayListOf<Message>()
        // Writing an empty list keeps the key present, so loadMessages parses it to an empty list;
        // the method reports true without checking the write.
        saveMessages(context, messages)
        return true
    }

    /**
     * Messaging Service Token
     */
    fun saveMessagingToken(context: Context, token: String) {
        // MODE_PRIVATE replaces any previous contents, and use closes the stream even if write
        // throws.
        context.openFileOutput(messagingTokenFileName, Context.MODE_PRIVATE).use {
            it.write(token.toByteArray())
        }
    }

    fun loadMessagingToken(context: Context): String? {
        return try {
            val dir = context.filesDir
            // openFileOutput writes into filesDir, so this is the same file saveMessagingToken
            // produced; readText throws when it is missing, which maps to null.
            val file = File(dir, messagingTokenFileName)
            file.readText()
        } catch (e: Exception) {
            null
        }
    }

    fun clearMessagingToken(context: Context): Boolean {
        val dir = context.filesDir
        val file = File(dir, messagingTokenFileName)
        // delete returns false when the file does not exist, for example when no token was ever
        // saved.
        return file.delete()
    }

    /**
     * App Token
     */

     fun saveToken(context: Context, token: Token) {
        val json = Gson().toJson(token)
        context.openFileOutput(tokenFileName, Context.MODE_PRIVATE).use {
            it.write(json.toByteArray())
        }
    }

    fun loadToken(context: Context): Token? {
        return try {
            val dir = context.filesDir
            val file = File(dir, tokenFileName)
            val saved = file.readText()
            // A missing file or malformed JSON is caught and yields null.
            Gson().fromJson(saved, object : TypeToken<Token>() {}.type)
        } catch (e: Exception) {
            null
        }
    }

    fun clearToken(context: Context): Boolean {
        val dir = context.filesDir
        val file = File(dir, tokenFileName)
        return file.delete()
    }


    /**
     * App User
     */
    fun saveUser(context: Context, user: User) {
        val json = Gson().toJson(user)
        context.openFileOutput(userFileName, Context.MODE_PRIVATE).use {
            it.write(json.toByteArray())
        }
    }

    fun loadUser(context: Context): User? {
        return try {
            val dir = context.filesDir
            val file = File(dir, userFileName)
            val saved = file.readText()
            val foundUser = Gson().fromJson<User>(saved, object : TypeToken<User>() {}.type)

            // A stored user without a username triggers a background refresh by id. The stale user
            // is still returned now, and the callback replaces both the stored copy and
            // Petram.user once a response without error arrives.
            if (foundUser.username == null) {
                val userRequest = Petram.api.currentUser(context, foundUser.id)
                userRequest.observe(ProcessLifecycleOwner.get()) { response ->
                    if (response.error == null) {
                        // The non-null assertion relies on the API setting user whenever error is
                        // null.
                        val refreshUser = response.user!!
                        Petram.storage.saveUser(context, refreshUser)
                        Petram.user = refreshUser
                    }
                }
            }
            foundUser
        } catch (e: Exception) {
            null
        }
    }

    fun clearUser(context: Context): Boolean {
        val dir = context.filesDir
        val file = File(dir, userFileName)
        return file.delete()
    }

    /**
     * Analytics
     */
    fun saveAnalyticEvents(context: Context, events: ArrayList<AnalyticEvent>) {
        val json = Gson().toJson(events)
        context.openFileOutput(analyticEventsFileName, Context.MODE_PRIVATE).use {
            it.write(json.toByteArray())
        }
    }

    fun loadAnalyticEvents(context: Context): ArrayList<AnalyticEvent> {
        return try {
            val dir = context.filesDir
            val file = File(dir, analyticEventsFileName)
            val saved = file.readText()
            // Any failure returns an empty list, so a first run with no saved file yields no
            // events.
            Gson().fromJson<ArrayList<AnalyticEvent>>(saved, object : TypeToken<ArrayList<AnalyticEvent>>() {}.type)
        } catch (e: Exception) {
            arrayListOf()
        }
    }

    fun clearAnalyticEvents(context: Context): Boolean {
        val dir = context.filesDir
        val file = File(dir, analyticEventsFileName)
        return file.delete()
    }

    /**
     * CompletedActions
     */
    fun completedAction(context: Context, id: String): Boolean {
        return if (completedActions(context).contains(id)) true else false
    }

    fun addCompletedAction(context: Context, id: String) {
        val ca = completedActions(context)
        // Ids that are already present return early, so a repeated add causes no write.
        if (ca.contains(id)) {
            return
        }

        ca.add(id)
        saveCompletedActions(context, ca)
    }

    fun removeCompletedAction(context: Context, id: String) {
        val ca = completedActions(context)
        // Absent ids return early; only an actual removal is written back.
        if (ca.contains(id) == false) {
            return
        }

        ca.remove(id)
        saveCompletedActions(context, ca)
    }

    fun completedActions(context: Context): MutableSet<String> {
        val preferences: SharedPreferences = context.getSharedPreferences("Enspire", Context.MODE_PRIVATE)
        // This preference file is separate from the default one used for messages; a missing key
        // yields an empty set.
        val saved = preferences.getStringSet(completedActions, LinkedHashSet()) ?: LinkedHashSet()
        // Copy, since the set held by SharedPreferences must not be modified in place
        return LinkedHashSet(saved)
    }

    fun saveCompletedActions(context: Context, completed: Set<String>) {
        val preferences: SharedPreferences = context.getSharedPreferences("Enspire", Context.MODE_PRIVATE)
        val editor = preferences.edit()
        // The set is stored as given; completedActions hands out a copy on every read.
        editor.putStringSet(completedActions, completed)
        editor.commit()
    }

    fun clearCompletedActions(context: Context) {
        val preferences = context.getSharedPreferences("Enspire", Context.MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putStringSet(completedActions, LinkedHashSet())
        editor.commit()
    }

    /**
     * ApplicationVersion
     */

    fun applicationVersion(context: Context): String? {
        val preferences = context.getSharedPreferences("Enspire", Context.MODE_PRIVATE)
        // Null until setApplicationVersion has run, or after clearApplicationVersion.
        return preferences.getString(applicationVersion, null)
    }

    fun setApplicationVersion(context: Context, version: String) {
        val preferences = context.getSharedPreferences("Enspire", Context.MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putString(applicationVersion, version)
        editor.commit()
    }

    fun clearApplicationVersion(context: Context) {
        val preferences = context.getSharedPreferences("Enspire", Context.MODE_PRIVATE)
        val editor = preferences.edit()
        // Passing null to a SharedPreferences editor put method removes the key, so
        // applicationVersion reads null afterwards.
        editor.putStringSet(applicationVersion, null)
        editor.commit()
    }

    /**
     * Locale Code
     */

    fun currentLocaleCode(context: Context): String? {
        val preferences = context.getSharedPreferences("Enspire", Context.MODE_PRIVATE)
        return preferences.getString(currentLocaleCode, null)
    }

    fun setLocaleCode(context: Context, code: String) {
        val preferences = context.getSharedPreferences("Enspire", Context.MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putString(currentLocaleCode, code)
        editor.commit()
    }

    fun clearLocaleCode(context: Context) {
        val preferences = context.getSharedPreferences("Enspire", Context.MODE_PRIVATE)
        val editor = preferences.edit()
        // This is the same removal as in clearApplicationVersion: a null value deletes the key, so
        // currentLocaleCode returns null.
        editor.putStringSet(currentLocaleCode, null)
        editor.commit()
    }
}
