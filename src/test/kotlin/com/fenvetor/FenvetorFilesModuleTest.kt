/*
 * Exercises FenvetorFilesModule under Robolectric by calling its methods directly with a
 * RecordingPromise and blocking until each promise settles. Every test gets a fresh bridge
 * context, a module taken from FenvetorFilesPackage, and a local HTTP server with three routes: a
 * body, a 404, and an empty 200. Teardown invalidates the module and stops the server. The tests
 * cover downloads, fileExists, clearWordCache, persistent values across module instances, and
 * exportDatabase's rejection codes and its publication to MediaStore Downloads.
 */
package com.fenvetor

import android.content.ContentUris
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.provider.MediaStore
import com.facebook.react.bridge.BridgeReactContext
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class FenvetorFilesModuleTest {

    private lateinit var context: BridgeReactContext
    private lateinit var module: FenvetorFilesModule
    private lateinit var server: HttpServer
    /**
     * Written by the /ok handler on the server's thread and read only after the download's promise
     * has settled.
     */
    private var userAgent: String? = null

    @Before
    fun setUp() {
        context = BridgeReactContext(RuntimeEnvironment.getApplication())
        module = newModule()
        // Port 0 lets the system pick a free port, which url() reads back, so no fixed port can
        // clash.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/ok") { exchange ->
            userAgent = exchange.requestHeaders.getFirst("User-Agent")
            exchange.sendResponseHeaders(200, AUDIO.size.toLong())
            exchange.responseBody.use { it.write(AUDIO) }
        }
        // A length of -1 sends headers with no body, so /empty is a 200 that carries zero bytes.
        server.createContext("/missing") { it.sendResponseHeaders(404, -1); it.close() }
        server.createContext("/empty") { it.sendResponseHeaders(200, -1); it.close() }
        server.start()
    }

    @After
    fun tearDown() {
        module.invalidate()
        server.stop(0)
    }

    /**
     * single() also asserts the package creates exactly one native module.
     */
    private fun newModule() = FenvetorFilesPackage().createNativeModules(context).single() as FenvetorFilesModule

    /**
     * Runs the method with a fresh promise, then waits up to 30 seconds for it to settle and
     * returns that promise.
     */
    private fun call(method: (RecordingPromise) -> Unit) = RecordingPromise().also(method).await()

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    private fun download(url: String) = call { module.downloadWordAudio(url, "ahoj.mp3", "Fenvetor/1.0", it) }.value

    private fun words() = File(context.cacheDir, "words")

    @Test
    fun downloadWordAudioSavesTheBodyAndSendsTheUserAgent() {
        val path = download(url("/ok")) as String
        assertArrayEquals(AUDIO, File(path).readBytes())
        assertEquals("Fenvetor/1.0", userAgent)
    }

    @Test
    fun downloadWordAudioResolvesNullAndKeepsNoFileOnFailure() {
        // The port was free and is closed again at once, so connecting to it is expected to be
        // refused.
        val closedPort = ServerSocket(0, 0, InetAddress.getByName("127.0.0.1")).use { it.localPort }
        for (url in listOf(url("/missing"), url("/empty"), "http://127.0.0.1:$closedPort/ahoj.mp3")) {
            assertNull(url, download(url))
            // The !! requires the words directory to exist, and the empty list requires that a
            // failed download leaves no partial file behind.
            assertEquals(url, emptyList<String>(), words().list()!!.toList())
        }
    }

    @Test
    fun fileExistsOnlyForANonEmptyFile() {
        val path = download(url("/ok")) as String
        // A zero-byte file is present on disk but must still count as not existing.
        val empty = File(words(), "empty.mp3").apply { createNewFile() }
        assertEquals(true, call { module.fileExists(path, it) }.value)
        assertEquals(false, call { module.fileExists(empty.path, it) }.value)
        assertEquals(false, call { module.fileExists(File(words(), "none.mp3").path, it) }.value)
    }

    @Test
    fun clearWordCacheRemovesAndCountsTheFiles() {
        words().mkdirs()
        File(words(), "a.mp3").writeText("a")
        File(words(), "b.mp3").writeText("b")
        assertEquals(2, call { module.clearWordCache(it) }.value)
        assertEquals(emptyList<String>(), words().list()!!.toList())
    }

    @Test
    fun persistentValuesOutliveTheModule() {
        assertNull(call { module.setPersistentValue("device", "f3a9", it) }.code)
        // A second module instance reads the value, so it must be stored outside any one instance.
        assertEquals("f3a9", call { newModule().getPersistentValue("device", it) }.value)
        assertNull(call { module.getPersistentValue("never-set", it) }.value)
    }

    @Test
    fun exportDatabaseRejectsAfterInvalidate() {
        module.invalidate()
        // After teardown, an export is expected to reject with this code.
        assertEquals("DATABASE_EXPORT", call { module.exportDatabase(it) }.code)
    }

    @Test
    fun exportDatabasePublishesASnapshotToDownloads() {
        // The database is created at the path the module exports from, and the parent directory is
        // made first because a fresh test app may not have it.
        val source = context.getDatabasePath("fenvetor.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(source, null).use { db ->
            db.execSQL("CREATE TABLE words (word TEXT)")
            for (word in WORDS) db.execSQL("INSERT INTO words VALUES (?)", arrayOf(word))
        }
        val export = call { module.exportDatabase(it) }
        val name = export.value.toString()
        assertTrue(export.toString(), name.startsWith("fenvetor_"))

        val resolver = context.contentResolver
        val downloads = MediaStore.Downloads.EXTERNAL_CONTENT_URI
        val columns = arrayOf(MediaStore.Downloads._ID, MediaStore.Downloads.IS_PENDING)
        val id = resolver.query(downloads, columns, "${MediaStore.Downloads.DISPLAY_NAME} = ?", arrayOf(name), null)!!
            .use { cursor ->
                assertTrue(cursor.moveToFirst())
                // IS_PENDING of 0 means the entry was finalized and not left half-written.
                assertEquals(0, cursor.getInt(1))
                cursor.getLong(0)
            }
        val copy = File(context.filesDir, "copy.db")
        resolver.openInputStream(ContentUris.withAppendedId(downloads, id))!!.use { input ->
            copy.outputStream().use { input.copyTo(it) }
        }
        // Opening the copied bytes as SQLite and reading every row proves the export is a usable
        // snapshot.
        SQLiteDatabase.openDatabase(copy.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT word FROM words", null).use { cursor ->
                assertEquals(WORDS, List(cursor.count) { cursor.moveToNext(); cursor.getString(0) })
            }
        }
        // The export must remove its temporary cache files.
        assertEquals(emptyList<String>(), context.cacheDir.list()!!.filter { it.startsWith("fenvetor_export_") })
    }

    @Test
    fun exportDatabaseRejectsWithoutADatabaseOrBelowAndroid11() {
        // Still no database exists here, yet at API 29 the code is UNSUPPORTED_OS, so the version
        // check must come before the missing-database check.
        assertEquals("DATABASE_MISSING", call { module.exportDatabase(it) }.code)
        val sdk = Build.VERSION.SDK_INT
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.Q)
        try {
            assertEquals("UNSUPPORTED_OS", call { module.exportDatabase(it) }.code)
        } finally {
            // The static field is restored so that later tests see the real SDK level.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    private companion object {
        /**
         * A small fixed body, compared byte for byte with the saved file.
         */
        val AUDIO = byteArrayOf(0x49, 0x44, 0x33, 4, 0, 0, 0x7f)
        /**
         * One word holds a non-ASCII letter, so the round trip also covers text beyond ASCII.
         */
        val WORDS = listOf("ahoj", "dobrý den", "na shledanou")
    }
}
