package com.fenvetor

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException

// Native file helpers: word audio downloads into the cache dir ("words/"),
// database export to the Download folder, and a small persistent key-value
// store. Work that touches the network or disk runs on a single background
// thread.
class FenvetorFilesModule(
    private val reactContext: ReactApplicationContext
) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String = "FenvetorFiles"

    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    private fun wordCacheDir(): File =
        File(reactContext.cacheDir, "words").apply { if (!exists()) mkdirs() }

    // JS passes the full request URL and the User-Agent string to send.
    // Resolves the saved file's absolute path, or null if nothing was saved.
    @ReactMethod
    fun downloadWordAudio(url: String, fileName: String, userAgent: String, promise: Promise) {
        try {
            executor.execute {
                val dest = File(wordCacheDir(), fileName)
                // The body is written to a ".part" file first, so a failed or half-finished download
                // never leaves a truncated file under the final name.
                val tmp = File(wordCacheDir(), "$fileName.part")
                var connection: HttpURLConnection? = null
                try {
                    connection = (URL(url).openConnection() as HttpURLConnection).apply {
                        setRequestProperty("User-Agent", userAgent)
                        connectTimeout = CONNECT_TIMEOUT_MS
                        readTimeout = READ_TIMEOUT_MS
                        instanceFollowRedirects = true
                    }
                    // Redirects are followed first, so this checks the status of the final response.
                    if (connection.responseCode !in 200..299) {
                        // Non-2xx responses resolve null instead of rejecting.
                        promise.resolve(null)
                        return@execute
                    }
                    connection.inputStream.use { input ->
                        tmp.outputStream().use { output -> input.copyTo(output) }
                    }
                    // A 2xx response with an empty body counts as no audio: fileExists would report a
                    // zero-length file as missing anyway.
                    if (tmp.length() == 0L) {
                        tmp.delete()
                        promise.resolve(null)
                        return@execute
                    }
                    // Replace any earlier copy of the file.
                    if (dest.exists()) dest.delete()
                    // renameTo returns false rather than throwing, so a failed rename has to be
                    // checked here; the leftover part file is removed and null resolved.
                    if (!tmp.renameTo(dest)) {
                        tmp.delete()
                        promise.resolve(null)
                        return@execute
                    }
                    promise.resolve(dest.absolutePath)
                } catch (error: Exception) {
                    // Network failures resolve null as well.
                    Log.w(TAG, "download failed: $url", error)
                    // Deleting tmp here also covers an exception thrown partway through the copy,
                    // which would otherwise leave a partial file behind.
                    tmp.delete()
                    promise.resolve(null)
                } finally {
                    // Runs on every path, including the early returns for a non-2xx status or an empty
                    // body.
                    connection?.disconnect()
                }
            }
        } catch (error: RejectedExecutionException) {
            // invalidate() already shut the executor down; settle the promise the way other
            // download failures do.
            promise.resolve(null)
        }
    }

    @ReactMethod
    fun fileExists(path: String, promise: Promise) {
        val file = File(path)
        // A zero-length file counts as absent, matching downloadWordAudio, which never keeps an
        // empty file.
        promise.resolve(file.exists() && file.length() > 0L)
    }

    // Deletes the cached word files and resolves how many were removed.
    @ReactMethod
    fun clearWordCache(promise: Promise) {
        // Runs on the calling thread, not the executor, so it can overlap a running download.
        var removed = 0
        // listFiles returns null if the directory can't be read; then nothing is counted and 0 is
        // resolved. A file whose delete fails isn't counted.
        wordCacheDir().listFiles()?.forEach { if (it.delete()) removed++ }
        promise.resolve(removed)
    }

    @ReactMethod
    fun exportDatabase(promise: Promise) {
        // The IS_PENDING Downloads insert is API 29, but VACUUM INTO needs SQLite 3.27, which
        // Android ships from API 30.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            promise.reject(ERROR_UNSUPPORTED_OS, "Android 11 or newer is required.")
            return
        }
        try {
            executor.execute { runExport(promise) }
        } catch (error: RejectedExecutionException) {
            // invalidate() already shut the executor down; settle the
            // promise instead of leaving it pending.
            promise.reject(ERROR_EXPORT, "The module is shutting down.", error)
        }
    }

    // Copying the live file could produce an inconsistent copy; VACUUM INTO
    // asks SQLite itself for a consistent snapshot.
    private fun runExport(promise: Promise) {
        val source = reactContext.getDatabasePath(DATABASE_NAME)
        // The temp file is made before the existence check so the finally block can always delete
        // it, including when the database is missing.
        val snapshot = File.createTempFile("fenvetor_export_", ".db", reactContext.cacheDir)
        var db: SQLiteDatabase? = null
        try {
            // Report a missing database instead of exporting nothing.
            if (!source.exists()) {
                promise.reject(ERROR_NO_DATABASE, "The database file does not exist yet.")
                return
            }
            db = SQLiteDatabase.openDatabase(source.absolutePath, null, SQLiteDatabase.OPEN_READWRITE)
            // Wait briefly for locks held by other connections instead of
            // failing at once.
            db.rawQuery("PRAGMA busy_timeout = 3000", null).use { it.moveToFirst() }
            // Single quotes are doubled because the path is spliced into a SQL string literal; a
            // quote in the cache path would otherwise end the literal early.
            db.execSQL("VACUUM INTO '${snapshot.absolutePath.replace("'", "''")}'")
            // Example: 14:05:09 on 3 March 2024 gives "20240303_140509". Locale.US keeps the
            // digits ASCII whatever the device locale.
            val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
            // The published file stays in Downloads; only the cache copy is
            // removed below.
            promise.resolve(publishToDownloads(snapshot, "fenvetor_$stamp.db"))
        } catch (error: Exception) {
            Log.w(TAG, "database export failed", error)
            promise.reject(ERROR_EXPORT, error.message, error)
        } finally {
            db?.close()
            snapshot.delete()
        }
    }

    // Copies the snapshot into the public Download folder through MediaStore
    // and returns the display name of the new file.
    private fun publishToDownloads(snapshot: File, displayName: String): String {
        val resolver = reactContext.contentResolver
        val collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI
        val values = ContentValues().apply {
            put(MediaStore.Downloads.DISPLAY_NAME, displayName)
            put(MediaStore.Downloads.MIME_TYPE, "application/vnd.sqlite3")
            put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
            // IS_PENDING 1 hides the entry from other apps until the copy finishes and the flag is
            // cleared.
            put(MediaStore.Downloads.IS_PENDING, 1)
        }
        val uri = resolver.insert(collection, values)
            ?: throw IllegalStateException("The Download folder refused a new file.")
        try {
            resolver.openOutputStream(uri)?.use { output ->
                snapshot.inputStream().use { input -> input.copyTo(output) }
            } ?: throw IllegalStateException("The Download folder refused a write.")
            values.clear()
            values.put(MediaStore.Downloads.IS_PENDING, 0)
            resolver.update(uri, values, null, null)
            // Read back the name actually assigned, which may differ from the
            // requested one.
            resolver.query(uri, arrayOf(MediaStore.Downloads.DISPLAY_NAME), null, null, null)
                ?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }
                ?.let { return it }
            // Falls back to the requested name when the query returns no cursor or no row.
            return displayName
        } catch (error: Exception) {
            // Don't leave a pending entry behind.
            resolver.delete(uri, null, null)
            throw error
        }
    }

    // --- Persistent identity store ---------------------------------------
    private fun identityPreferences() =
        reactContext.getSharedPreferences(PREFS_IDENTITY, Context.MODE_PRIVATE)

    @ReactMethod
    fun getPersistentValue(key: String, promise: Promise) {
        try {
            // Resolves null for a key that was never set.
            promise.resolve(identityPreferences().getString(key, null))
        } catch (error: Exception) {
            promise.reject(ERROR_PERSISTENT, error.message, error)
        }
    }

    @ReactMethod
    fun setPersistentValue(key: String, value: String, promise: Promise) {
        try {
            // commit() writes synchronously, so the value is on disk before
            // the promise resolves.
            if (!identityPreferences().edit().putString(key, value).commit()) {
                // commit() returns false when the write fails; this becomes a rejection rather
                // than a silent resolve.
                throw IllegalStateException("Preferences write was not committed")
            }
            promise.resolve(null)
        } catch (error: Exception) {
            promise.reject(ERROR_PERSISTENT, error.message, error)
        }
    }

    override fun invalidate() {
        // shutdownNow interrupts a running download or export; work still queued is dropped and
        // its promises are never settled.
        executor.shutdownNow()
        super.invalidate()
    }

    private companion object {
        const val TAG = "FenvetorFiles"
        const val CONNECT_TIMEOUT_MS = 5_000
        const val READ_TIMEOUT_MS = 10_000
        const val DATABASE_NAME = "fenvetor.db"
        const val ERROR_EXPORT = "DATABASE_EXPORT"
        const val ERROR_NO_DATABASE = "DATABASE_MISSING"
        const val ERROR_PERSISTENT = "PERSISTENT_STORAGE"
        const val ERROR_UNSUPPORTED_OS = "UNSUPPORTED_OS"
        const val PREFS_IDENTITY = "fenvetor_identity"
    }
}
