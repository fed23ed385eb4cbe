/*
 * Keeps the app's local state encrypted on the device. Small values go as strings, mostly Gson
 * JSON, into encrypted shared preferences, while analytic events go into their own encrypted file
 * in the app's files directory. Every read and write first calls prefs or file, which build the
 * same AES256-GCM master key and open the store again, so nothing is cached between calls. Loaders
 * turn missing or unparseable data into null or an empty collection instead of throwing. migrate
 * moves values out of LegacyPersistence into these stores, guarded by a flag kept in the same
 * preferences.
 */
package com.dorvetor.petram

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.security.crypto.EncryptedFile
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorvetor.petram.models.AnalyticEvent
import com.dorvetor.petram.models.Config
import com.dorvetor.petram.models.Message
import com.dorvetor.petram.models.Token
import com.dorvetor.petram.models.User
import java.io.File
import java.io.IOException
import java.security.GeneralSecurityException
import java.util.UUID

class Persistence {

    /**
     * Round-trip check of the encrypted file path. It writes a short string to one encrypted file,
     * copies it through copyEncryptedFile into a second file, then reads the second back and logs
     * the text. Any failure is only logged.
     */
    fun test(context: Context) {
        Log.d("PETRAM", "Starting test")

        try {

            val path = "test.txt"
            // Delete test data if already present
            var file = File(context.filesDir, path)
            // An EncryptedFile will not open output over an existing file, so without this delete
            // a second run would fail at the write.
            file.delete()

            this.file(context, path)!!.openFileOutput()
                .use {
                    it.write("foo,bar,baz".toByteArray())
                    it.close()
                }

            val src = this.file(context, path)!!;
            file = File(context.filesDir, "dest.txt")
            // The destination is deleted for the same reason, since copyEncryptedFile opens it for
            // output.
            file.delete()

            val dst = this.file(context, "dest.txt")!!
            copyEncryptedFile(src, dst)


            val destFile = this.file(context, "dest.txt")!!
            val data = destFile.openFileInput().use { it.readBytes() };
            Log.d("PETRAM", "got file data " + String(data))

        } catch (e: Exception) {
            Log.d("PETRAM", "test exception " + e)
        }
    }

    /**
     * The anonymous TypeToken subclass keeps the full generic type, such as ArrayList<Message>, so
     * Gson builds Message elements rather than generic maps. The inline reified parameter is what
     * lets T reach that subclass at runtime.
     */
    private inline fun <reified T> Gson.fromJson(json: String) =
        fromJson<T>(json, object : TypeToken<T>() {}.type)

    /**
     * Opens encrypted preferences named "prefs". Keys use SIV, which is deterministic so the same
     * key always finds its entry, and values use GCM. On any failure it tracks a telemetry event
     * with an empty payload and returns plain private preferences under a different name, so
     * values written to one store are not visible through the other.
     */
    fun prefs(context: Context): SharedPreferences {
        return try {

            val masterKeyBuilder = MasterKey.Builder(context)
            masterKeyBuilder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            val key = masterKeyBuilder.build();

            EncryptedSharedPreferences.create(
                context, "prefs",
                key,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
            )
        } catch (e: Exception) {
            // Report the failure and fall back to plain private preferences
            val data = HashMap<String, Any>()
            Petram.analytics.track(AnalyticEvent.telemetry(context, "ANDROID_PREFS", data))
            context.getSharedPreferences("Enspire", Context.MODE_PRIVATE)
        }
    }

    /**
     * These names serve as preference keys and, for analytic events, as the file name under
     * filesDir. Renaming one leaves data already saved under the old name unread.
     */
    companion object {
        val messagesFileName = "messages"
        val tokenFileName = "com.enspire.token"
        val userFileName = "com.enspire.user"
        val analyticEventsFileName = "com.enspire.analytic-events"
        val messagingTokenFileName = "com.enspire.messaging-token"
        val completedActions = "com.enspire.completed-actions"
        val currentLocaleCode = "com.enspire.current-locale-code"
        val applicationVersion = "com.enspire.app-version"
        val migrated = "com.enspire.migrated-persistence"
        val config = "com.enspire.config"

        /**
         * One LegacyPersistence instance, read by migrate below.
         */
        val legacy = LegacyPersistence()
    }


    /**
     * Builds an EncryptedFile over filesDir/name with the same master key as prefs and 4 KB
     * streaming segments. Opening output on it fails when the file already exists, so writers
     * delete the plain File first.
     */
    @Throws(IOException::class, GeneralSecurityException::class)
    fun file(context: Context, name: String): EncryptedFile? {
        val masterKeyBuilder = MasterKey.Builder(context)
        masterKeyBuilder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        val key = masterKeyBuilder.build();

        val file = File(context.filesDir, name)
        return EncryptedFile
            // Use the same key for all files
            .Builder(
                context,
                file,
                key,
                EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB,
            ).build()
    }

    /**
     * Decrypts src as a stream and re-encrypts it into dst, so dst must not exist yet. Both
     * streams are closed by use, even when the copy throws.
     */
    @Throws(IOException::class, GeneralSecurityException::class)
    private fun copyEncryptedFile(src: EncryptedFile, dst: EncryptedFile) {
        src.openFileInput().use {
            dst.openFileOutput()
                .use { dstStream ->
                    it.copyTo(dstStream)
                    dstStream.flush()
                }
        }
    }

    /**
     * Returns at once when the migrated flag is set. Each value is written to the new store before
     * its legacy copy is cleared, and the flag is committed last, so an interruption midway leaves
     * the flag unset and the next call runs the whole sequence again. Messages, analytic events
     * and completed actions are copied even when empty, while the nullable values are skipped when
     * absent.
     */
    internal fun migrate(context: Context) {
        val prefs = prefs(context);
        if (prefs.getBoolean(migrated, false)) {
            return;
        }

        val legacy = Persistence.legacy;

        this.saveMessages(context, legacy.loadMessages(context))
        legacy.clearMessages(context)

        val messagingToken = legacy.loadMessagingToken(context)
        if (messagingToken != null) {
            this.saveMessagingToken(context, messagingToken)
            legacy.clearMessagingToken(context)
        }

        val token = legacy.loadToken(context)
        if (token != null) {
            this.saveToken(context, token)
            legacy.clearToken(context)
        }

        val user = legacy.loadUser(context)
        if (user != null) {
            this.saveUser(context, user)
            legacy.clearUser(context)
        }

        // An empty legacy list makes saveAnalyticEvents return without writing, so an existing
        // events file is left as it is.
        this.saveAnalyticEvents(context, legacy.loadAnalyticEvents(context))
        legacy.clearAnalyticEvents(context)

        this.saveCompletedActions(context, legacy.completedActions(context))
        legacy.clearCompletedActions(context)

        val version = legacy.applicationVersion(context)
        if (version != null) {
            this.setApplicationVersion(context, version)
            legacy.clearApplicationVersion(context)
        }

        val localeCode = legacy.currentLocaleCode(context)
        if (localeCode != null) {
            this.setLocaleCode(context, localeCode)
            legacy.clearLocaleCode(context)
        }

        // commit writes synchronously, so the flag is on disk before migrate returns.
        prefs.edit().putBoolean(migrated, true).commit()
    }

    /**
     * The commit result is returned, so false means either a null context or a failed write.
     */
    fun saveConfig(context: Context?, config: Config): Boolean {
        return if (context != null) {
            val gson = Gson()

            val raw = gson.toJson(config)
            prefs(context).edit()
                .putString(Persistence.config, raw)
                .commit()
        } else {
            false
        }
    }

    /**
     * Gives null for a null context, a missing key, or JSON that Gson cannot parse.
     */
    fun loadConfig(context: Context?): Config? {
        if (context != null) {
            // Treat null as just not there
            val raw = prefs(context)
                .getString(Persistence.config, null) ?: return null

            try {
                val gson = Gson()
                return gson.fromJson(raw, object : TypeToken<Config>() {}.type)
            } catch (exception: Exception) {
                // On failure provide none
            }
        }
        return null
    }

    fun loadMessages(context: Context): ArrayList<Message> {
        // The "[]" default makes a list that was never saved parse to an empty ArrayList.
        // Malformed JSON also gives an empty list.
        val raw = prefs(context).getString(messagesFileName, "[]") ?: return ArrayList()

        return try {
            val gson = Gson()
            gson.fromJson<ArrayList<Message>>(raw)
        } catch (exception: Exception) {
            // On failure provide none
            ArrayList()
        }
    }

    /**
     * Replaces the whole stored list with the JSON of messages. The commit result is dropped, so
     * callers cannot see whether the write succeeded.
     */
    fun saveMessages(context: Context, messages: ArrayList<Message>) {
        val gson = Gson()
        val raw = gson.toJson(messages)

        prefs(context).edit()
            .putString(LegacyPersistence.messagesFileName, raw)
            .commit()
    }

    /**
     * Stores an empty JSON array instead of removing the key, and returns true whatever the write
     * reported.
     */
    fun clearMessages(context: Context): Boolean {
        this.saveMessages(context, ArrayList<Message>())
        return true;
    }

    fun saveMessagingToken(context: Context, token: String) {
        prefs(context)
            .edit()
            .putString(messagingTokenFileName, token)
            .commit()
    }

    /**
     * null when no messaging token has been saved.
     */
    fun loadMessagingToken(context: Context): String? {
        return prefs(context).getString(messagingTokenFileName, null)

    }

    fun clearMessagingToken(context: Context): Boolean {
        return prefs(context)
            .edit()
            .remove(messagingTokenFileName)
            .commit()

    }

    /**
     * Stores the token as JSON and returns commit's success flag.
     */
    fun saveToken(context: Context, token: Token): Boolean {
        val prefs = prefs(context)
        val gson = Gson()
        val raw = gson.toJson(token)
        return prefs.edit()
            .putString(tokenFileName, raw)
            .commit()
    }

    /**
     * With the empty default, a missing key and a blank stored value both give null without
     * calling Gson. Malformed JSON also gives null.
     */
    fun loadToken(context: Context): Token? {
        val prefs = prefs(context)
        val gson = Gson()
        val raw = prefs.getString(tokenFileName, "");
        if (raw.isNullOrBlank()) {
            return null
        }

        return try {
            gson.fromJson<Token>(raw)
        } catch (exception: Exception) {
            // If could not deserialize then return null
            null
        }

    }

    fun clearToken(context: Context): Boolean {
        return prefs(context)
            .edit()
            .remove(tokenFileName)
            .commit()
    }

    fun saveUser(context: Context, user: User): Boolean {
        val raw = Gson().toJson(user)
        return prefs(context).edit()
            .putString(userFileName, raw)
            .commit()
    }

    /**
     * Returns the saved user at once. When that user has no username, it also asks the API for the
     * current user by id and observes the result on the process lifecycle, so the observer lasts
     * as long as the process. Each such call registers another observer. Any exception while
     * reading, parsing or starting the refresh gives null.
     */
    fun loadUser(context: Context): User? {
        try {
            val prefs = prefs(context)
            val raw = prefs.getString(userFileName, "") ?: return null
            val loadedUser: User = Gson().fromJson<User>(raw)
            if (loadedUser.username == null) {
                // Refresh user information in the background
                val liveData = Petram.api.currentUser(context, loadedUser.id)
                liveData.observe(ProcessLifecycleOwner.get()) {
                    if (it.error == null) {
                        // it.user is asserted non-null whenever error is null. The observer runs
                        // for every value the LiveData emits, not just the first.
                        Petram.storage.saveUser(context, it.user!!)
                        Petram.user = it.user!!
                    }
                }
            }
            return loadedUser
        } catch (exception: Exception) {
            // On failure provide no user information
            return null
        }
    }

    fun clearUser(context: Context): Boolean {
        return prefs(context).edit().remove(userFileName).commit()
    }

    /**
     * An empty list returns early, so this never clears saved events; clearAnalyticEvents does
     * that. Otherwise the JSON goes to a new UUID-named encrypted temp file, the current events
     * file is copied to a UUID-named backup, and the events file is deleted and replaced by a copy
     * of the temp file. If that copy throws and the backup has data, the backup is copied back.
     * Errors outside that inner block are only logged.
     */
    fun saveAnalyticEvents(context: Context, events: ArrayList<AnalyticEvent>) {
        if (events.size == 0) {
            Log.d("PETRAM", "Skipped persisting analytic events, none found to save")
            return
        }

        Log.d("PETRAM", "Start saving ${events.size} to disk")
        val bytes = Gson().toJson(events).toByteArray()
        var tempFile: EncryptedFile? = null

        try {

            // Write the events to a temp file first
            val tempFileName = UUID.randomUUID().toString();
            tempFile = this.file(context, tempFileName)

            // Bail out without saving analytic events
            if (tempFile == null) {
                return
            }

            tempFile
                .openFileOutput()
                .use {
                    it.write(bytes)
                    it.close()
                }

            Log.d("PETRAM", "Saved analytic events to temp file");

            // The plain File handle is used to check existence and to delete, while the
            // EncryptedFile for the same path reads and writes its contents.
            val canonicalFile = File(context.filesDir, analyticEventsFileName)
            var encryptedCanonicalFile = this.file(context, analyticEventsFileName)!!

            val backUpFileName = UUID.randomUUID().toString();
            val backUpFile = File(context.filesDir, backUpFileName)
            var encryptedBackUpFile = this.file(context, backUpFileName)!!

            // When there is no events file, nothing is backed up and the backup file is never
            // created, so its length reads 0 below.
            if (canonicalFile.exists()) {
                Log.d("PETRAM", "Backing up existing canonical file da ta")
                this.copyEncryptedFile(encryptedCanonicalFile, encryptedBackUpFile);
            }

            // Copy the temp file into the canonical file, restoring the backup on failure
            try {
                canonicalFile.delete() // EncryptedFile will not write over an existing file
                this.copyEncryptedFile(tempFile, encryptedCanonicalFile)
                File(context.filesDir, tempFileName).delete()
            } catch (e: Exception) {
                Log.d("PETRAM", "Failed to copy temp file data to canonical file")
                // A length of 0 means no backup was written. In that case the events file stays
                // deleted after a failed copy.
                if (backUpFile.length() > 0) {
                    canonicalFile.delete()
                    this.copyEncryptedFile(encryptedBackUpFile, encryptedCanonicalFile)
                }
            }
            // Runs after both success and a handled failure, so no backup file is kept.
            backUpFile.delete()
            Log.d("PETRAM", "Renamed temp file to canonical temp file")
        } catch (e: Exception) {
            Log.d("PETRAM", "Failed to save analytic events  " + e);
        }

    }

    /**
     * Reads and decrypts the whole events file into memory, then parses it as a JSON array. A
     * missing file makes openFileInput throw, and the catch turns that into an empty list, just as
     * it does for corrupt data.
     */
    fun loadAnalyticEvents(context: Context): ArrayList<AnalyticEvent> {
        Log.d("PETRAM", "Loading analytic events")

        try {
            val eventsFile = this.file(context, analyticEventsFileName) ?: return ArrayList()
            val data = eventsFile
                .openFileInput()
                .use { it.readBytes() }

            val gson = Gson()
            return gson
                .fromJson(
                    String(data),
                    object : TypeToken<ArrayList<AnalyticEvent>>() {}.type
                )
        } catch (e: Exception) {
            Log.d("PETRAM", "Failed to load analytic events  " + e);
            return ArrayList()
        }
    }

    /**
     * Deletes the plain file without decrypting it. Returns true when the file was absent or was
     * deleted, and false when delete failed or threw.
     */
    fun clearAnalyticEvents(context: Context): Boolean {
        try {
            val eventsFile = File(context.filesDir, analyticEventsFileName)

            var success = true
            if (eventsFile.exists()) {
                success = eventsFile.delete()
            }

            Log.d("PETRAM", "clearAnalyticEvents ${success}")
            return success;
        } catch (e: Exception) {
            Log.d("PETRAM", "Failed to clear analytic events  " + e);
        }
        return false;
    }

    /**
     * Loads and parses the full set on every call.
     */
    fun completedAction(context: Context, id: String): Boolean {
        return completedActions(context).contains(id);
    }

    /**
     * Reads the whole set, adds the id and writes the whole set back. A duplicate id returns
     * without writing.
     */
    fun addCompletedAction(context: Context, id: String) {
        val completed = completedActions(context)

        if (completed.contains(id)) {
           // Already marked as completed
            return;
        }

        completed.add(id)
        saveCompletedActions(context, completed)
    }

    /**
     * An id that is not present returns without writing. Otherwise the whole set is rewritten
     * without it.
     */
    fun removeCompletedAction(context: Context, id: String) {
        val completed = completedActions(context)

        if (!completed.contains(id)) {
            // Already gone, not present
            return;
        }

        completed.remove(id)
        saveCompletedActions(context, completed)
    }

    /**
     * The set is stored as a JSON array of ids. A missing key reads as "[]" and gives an empty
     * set, and a stored JSON null or any parse error gives the empty default too. Duplicates in
     * the stored JSON collapse, so ["a","a","b"] becomes {a, b}.
     */
    fun completedActions(context: Context): MutableSet<String> {
        // Null means nothing is saved, so an empty set is provided
        val defaultEmptySet = mutableSetOf<String>();
        val prefs = prefs(context)
        val gson = Gson()

        return try {
            val raw = prefs(context).getString(completedActions, "[]")
                ?: return defaultEmptySet

            val result = gson.fromJson<List<String>?>(raw) ?: return defaultEmptySet
            result.toMutableSet()

        } catch (e: Exception) {
            defaultEmptySet
        }
    }

    /**
     * Converted to a list so Gson writes a JSON array, in the set's iteration order.
     */
    fun saveCompletedActions(context: Context, completed: Set<String>): Boolean {
        val prefs = prefs(context)
        val gson = Gson()

        val raw = gson.toJson(completed.toList())
        return prefs.edit().putString(completedActions, raw).commit()
    }

    /**
     * Removes the key, which completedActions then reads as an empty set.
     */
    fun clearCompletedActions(context: Context): Boolean {
        return prefs(context)
            .edit()
            .remove(completedActions)
            .commit()
    }

    /**
     * The version and locale entries are plain strings, not JSON. A missing key reads as null, and
     * the clear methods remove the key.
     */
    fun applicationVersion(context: Context): String? {
        return prefs(context).getString(applicationVersion, null)
    }

    fun setApplicationVersion(context: Context, version: String): Boolean {
        return prefs(context).edit().putString(applicationVersion, version).commit()
    }

    fun clearApplicationVersion(context: Context): Boolean {
        return prefs(context).edit().remove(applicationVersion).commit()
    }

    fun currentLocaleCode(context: Context): String? {
        return prefs(context).getString(currentLocaleCode, null)
    }

    fun setLocaleCode(context: Context, code: String): Boolean {
        return prefs(context).edit().putString(currentLocaleCode, code).commit()
    }

    fun clearLocaleCode(context: Context): Boolean {
        return prefs(context).edit().remove(currentLocaleCode).commit()
    }
}
