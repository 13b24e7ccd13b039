/*
 * Exercises the file system manager module through Bridge.call. Method 0 creates a manager whose
 * handle setUp resolves with UTSBridge.instance, and every later call passes that instance first.
 * Async methods take an options object whose success, fail and complete Recorders are gathered in
 * Ends; the matching Sync methods return values or throw FileSystemManagerFail. ok, failed and
 * thrown assert which path was taken and return its result. Relative paths resolve against the
 * app's filesDir, so tests make fixtures and check results there with java.io.File.
 */
package uts.sdk.modules.DCloudUniFileSystemManager

import org.robolectric.RuntimeEnvironment
import com.ixvanor.app.Bridge
import com.ixvanor.app.Recorder
import io.dcloud.uts.ArrayBuffer
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class FileSystemManagerTest {
    private val module = "_uni-fileSystemManager"
    /**
     * A new manager instance is made for each test; call puts it ahead of the other arguments.
     */
    private lateinit var fs: Any
    private lateinit var root: File

    /** What one async call ended in. */
    private class Ends(val success: Recorder, val fail: Recorder, val complete: Recorder)

    @Before
    fun setUp() {
        fs = UTSBridge.instance(Bridge.call(module, 0) as String)!!
        root = RuntimeEnvironment.getApplication().filesDir
    }

    /**
     * Manager methods only. Stats getters and setters are reached with Bridge.call(module, id,
     * stats), where the Stats instance takes the place of fs.
     */
    private fun call(id: Int, vararg args: Any?): Any? = Bridge.call(module, id, fs, *args)

    private fun async(id: Int, vararg fields: Pair<String, Any?>): Ends {
        val ends = Ends(Recorder(), Recorder(), Recorder())
        // The fields are spread before the callbacks, so if a field shares a callback's name, the
        // Recorder wins.
        call(id, UTSJSONObject(mapOf(*fields, "success" to ends.success, "fail" to ends.fail, "complete" to ends.complete)))
        return ends
    }

    /** Runs an async call that must succeed; its success result. */
    private fun ok(id: Int, vararg fields: Pair<String, Any?>): Any? {
        val ends = async(id, *fields)
        // The Recorders are read right after the call without awaiting, so these checks depend on
        // the callbacks having run by then.
        assertEquals(emptyList<Any?>(), ends.fail.calls)
        // assertSame: complete must receive the very object success got, not merely an equal one.
        assertSame(ends.success.last, ends.complete.last)
        return ends.success.last
    }

    /** Runs an async call that must fail; its fail object, also handed to complete. */
    private fun failed(id: Int, vararg fields: Pair<String, Any?>): FileSystemManagerFail {
        val ends = async(id, *fields)
        assertEquals(emptyList<Any?>(), ends.success.calls)
        assertSame(ends.fail.last, ends.complete.last)
        return ends.fail.last as FileSystemManagerFail
    }

    /** Runs a Sync call that must throw; what it threw. */
    private fun thrown(id: Int, vararg args: Any?): FileSystemManagerFail {
        try {
            call(id, *args)
        } catch (e: FileSystemManagerFail) {
            return e
        }
        // fail throws AssertionError, so the throw below is never reached; it exists only so the
        // function type-checks as returning FileSystemManagerFail.
        fail("no throw")
        throw AssertionError()
    }

    private fun opts(vararg fields: Pair<String, Any?>) = UTSJSONObject(mapOf(*fields))

    /**
     * Stats come back from the bridge as string handles and are resolved to instances here.
     */
    private fun stats(handle: Any?) = UTSBridge.instance(handle as String)

    @Test
    fun accessTellsWhetherAPathExists() {
        File(root, "here.txt").writeText("x")
        assertEquals("access:ok", (ok(1, "path" to "here.txt") as FileManagerSuccessResult).errMsg)
        // The sync check (id 2) also takes an absolute path and returns normally when the path
        // exists.
        call(2, File(root, "here.txt").absolutePath)
        val e = failed(1, "path" to "gone.txt")
        // A missing path gives code 1300002 through fail as well as through the sync throw.
        assertEquals(1300002, e.errCode)
        assertTrue(e.errMsg, e.errMsg.startsWith("access:fail no such file or directory"))
        assertEquals(1300002, thrown(2, "gone.txt").errCode)
    }

    @Test
    fun wholeFilesAreWrittenAppendedAndReadInEncodings() {
        // Id 42 writes with "utf8" and id 3 appends without an encoding. Reading back the joined
        // text with the spelling "utf-8" shows both spellings are accepted.
        ok(42, "filePath" to "a.txt", "encoding" to "utf8", "data" to "héllo")
        ok(3, "filePath" to "a.txt", "data" to " wörld")
        assertEquals("héllo wörld", (ok(19, "filePath" to "a.txt", "encoding" to "utf-8") as ReadFileSuccessResult).data)
        // The sync read (id 20) returns the same bytes as a base64 string and as a hex string;
        // only the first six hex characters are checked.
        assertEquals("aMOpbGxvIHfDtnJsZA==", call(20, "a.txt", "base64"))
        assertEquals("68c3a9", call(20, "a.txt", "hex").toString().substring(0, 6))
        // without an encoding the bytes come back as an ArrayBuffer
        assertArrayEquals("héllo wörld".toByteArray(), (call(20, "a.txt") as ArrayBuffer).bytes)

        // Id 43 writes an ArrayBuffer, and id 4 appends a base64 string and then a hex string. The
        // bytes 1 to 6 checked below show each append was decoded and added in order.
        call(43, "b.bin", ArrayBuffer(byteArrayOf(1, 2)))
        call(4, "b.bin", "AwQ=", "base64")
        call(4, "b.bin", "0506", "hex")
        assertArrayEquals(byteArrayOf(1, 2, 3, 4, 5, 6), File(root, "b.bin").readBytes())
        // latin1 stores the character as the single byte -1, and "binary" reads that byte back as
        // the same character.
        call(43, "b.txt", "ÿ", "latin1")
        assertArrayEquals(byteArrayOf(-1), File(root, "b.txt").readBytes())
        assertEquals("ÿ", call(20, "b.txt", "binary"))
    }

    @Test
    fun wholeFileFailuresReachFailOrThrow() {
        File(root, "dir").mkdir()
        File(root, "a.txt").writeText("a")
        // A missing file fails with its path quoted in errMsg. An unknown encoding gives 1300022,
        // and reading a directory gives 1300021.
        val missing = failed(19, "filePath" to "missing.txt", "encoding" to "utf8")
        assertEquals("readFile:fail no such file or directory, 'missing.txt'", missing.errMsg)
        assertEquals(1300022, failed(19, "filePath" to "a.txt", "encoding" to "klingon").errCode)
        assertEquals(1300021, failed(19, "filePath" to "dir").errCode)
        assertEquals(1300002, failed(3, "filePath" to "missing.txt", "data" to "x").errCode)
        // A write whose parent directory is missing fails with 1300002 and does not create the
        // directory.
        assertEquals(1300002, failed(42, "filePath" to "nodir/x.txt", "data" to "x").errCode)
        // Data that is neither a string nor a buffer gives 1300022, and the next line shows no
        // file is left behind.
        assertEquals(1300022, failed(42, "filePath" to "c.txt", "data" to 5).errCode)
        assertFalse(File(root, "c.txt").exists())
        assertEquals(1300021, thrown(43, "dir", "x").errCode)
        // An explicit null encoding still reaches the missing-file error.
        assertEquals(1300002, thrown(20, "missing.txt", null).errCode)
    }

    @Test
    fun fileDescriptorsOpenReadWriteStatTruncateAndClose() {
        // Id 18 opens synchronously and returns the fd as a string. "w+" creates the file and
        // allows both reading and writing.
        val fd = call(18, opts("filePath" to "fd.txt", "flag" to "w+")) as String
        // Id 45 writes at the current position and reports 5 bytes for "hello".
        assertEquals(5, (call(45, opts("fd" to fd, "data" to "hello")) as WriteResult).bytesWritten)
        // From "xx world!", offset 2 and length 6 take " world", which lands after "hello" to give
        // "hello world".
        val written = ok(44, "fd" to fd, "data" to ArrayBuffer("xx world!".toByteArray()), "offset" to 2, "length" to 6) as WriteResult
        assertEquals(6, written.bytesWritten)
        assertEquals("hello world", File(root, "fd.txt").readText())

        val buffer = ArrayBuffer(8)
        // Reads 5 bytes starting at file position 6 into the buffer from index 1. "world" fills
        // indexes 1 to 5, and indexes 0, 6 and 7 stay zero.
        val read = call(22, opts("arrayBuffer" to buffer, "fd" to fd, "offset" to 1, "length" to 5, "position" to 6)) as ReadResult
        assertEquals(5, read.bytesRead)
        assertEquals("\u0000world\u0000\u0000", String(buffer.bytes))
        // reading on from where the last read ended, at the end of the file, reads nothing
        assertEquals(0, (ok(21, "arrayBuffer" to ArrayBuffer(4), "fd" to fd) as ReadSuccessCallbackResult).bytesRead)

        // Id 10 (sync) returns a Stats handle whose size, read with id 48, matches the size from
        // the async id 9: 11 bytes.
        val stats = stats(call(10, opts("fd" to fd)))
        assertEquals(11L, Bridge.call(module, 48, stats))
        assertEquals(11L, ((ok(9, "fd" to fd) as FStatSuccessResult).stats.size))
        // Id 12 truncates to 5 synchronously, then id 11 truncates to 4 asynchronously, leaving
        // "hell".
        call(12, opts("fd" to fd, "length" to 5))
        ok(11, "fd" to fd, "length" to 4)
        assertEquals("hell", File(root, "fd.txt").readText())

        // Id 5 closes the fd. After that, any use of it fails with 1300009, sync and async alike.
        ok(5, "fd" to fd)
        assertEquals(1300009, thrown(6, opts("fd" to fd)).errCode)
        assertEquals(1300009, failed(21, "arrayBuffer" to ArrayBuffer(4), "fd" to fd).errCode)
    }

    @Test
    fun openFlagsDecideWhatAnFdMayDo() {
        File(root, "f.txt").writeText("abc")
        // "r" on a missing file gives 1300002, "wx" on an existing one gives 1300017, and the
        // unknown flag "rw" gives 1300022.
        assertEquals(1300002, failed(17, "filePath" to "none.txt", "flag" to "r").errCode)
        assertEquals(1300017, failed(17, "filePath" to "f.txt", "flag" to "wx").errCode)
        assertEquals(1300022, failed(17, "filePath" to "f.txt", "flag" to "rw").errCode)

        val readOnly = (ok(17, "filePath" to "f.txt", "flag" to "r") as OpenFileSuccessResult).fd
        // A read-only fd refuses both writes and truncation with 1300009.
        assertEquals(1300009, failed(44, "fd" to readOnly, "data" to "x").errCode)
        assertEquals(1300009, thrown(12, opts("fd" to readOnly, "length" to 0)).errCode)

        // "a" writes at the end whatever position is asked; "w" empties the file
        val append = call(18, opts("filePath" to "f.txt", "flag" to "a")) as String
        // The requested position 0 is ignored, so "d" lands after "abc".
        call(45, opts("fd" to append, "data" to "d", "position" to 0))
        assertEquals("abcd", File(root, "f.txt").readText())
        // An fd opened with "a" cannot be read.
        assertEquals(1300009, failed(21, "arrayBuffer" to ArrayBuffer(1), "fd" to append).errCode)
        // Opening with "w" empties the file at once, even though nothing is written.
        call(18, opts("filePath" to "f.txt", "flag" to "w"))
        assertEquals(0L, File(root, "f.txt").length())
    }

    @Test
    fun directoriesAreMadeListedAndRemoved() {
        // Without recursive, making "p/q" fails with 1300002 because "p" is missing; with
        // recursive, both levels are created.
        assertEquals(1300002, failed(15, "dirPath" to "p/q", "recursive" to false).errCode)
        ok(15, "dirPath" to "p/q", "recursive" to true)
        call(16, "p/r", false)
        File(root, "p/q/f.txt").writeText("f")
        // Making a directory that already exists fails with 1300017 even when recursive is true.
        assertEquals(1300017, thrown(16, "p/q", true).errCode)
        // Listings hold bare names relative to the listed directory, not full paths.
        assertEquals(listOf("q", "r"), (ok(23, "dirPath" to "p") as ReadDirSuccessResult).files)
        assertEquals(listOf("f.txt"), call(24, "p/q"))
        // Listing a file as if it were a directory gives 1300020.
        assertEquals(1300020, failed(23, "dirPath" to "p/q/f.txt").errCode)

        // Removing a non-empty directory without recursive gives 1300039; with recursive, the
        // whole tree goes.
        assertEquals(1300039, failed(26, "dirPath" to "p", "recursive" to false).errCode)
        call(27, "p/r", false)
        ok(26, "dirPath" to "p", "recursive" to true)
        assertFalse(File(root, "p").exists())
        // Removing the directory again, now that it is gone, throws 1300002.
        assertEquals(1300002, thrown(27, "p", true).errCode)
    }

    @Test
    fun filesAreCopiedRenamedUnlinkedAndTruncated() {
        File(root, "d").mkdir()
        File(root, "src.txt").writeText("source")
        // Id 7 copies asynchronously and id 8 synchronously, both into an existing subdirectory.
        ok(7, "srcPath" to "src.txt", "destPath" to "d/copy.txt")
        call(8, "src.txt", "d/copy2.txt")
        assertEquals("source", File(root, "d/copy2.txt").readText())
        // Copying a file onto its own absolute path leaves its content intact.
        call(8, "src.txt", File(root, "src.txt").path)
        assertEquals("source", File(root, "src.txt").readText())
        assertEquals(1300002, failed(7, "srcPath" to "none", "destPath" to "x").errCode)
        // A destination in a missing directory throws 1300002.
        assertEquals(1300002, thrown(8, "src.txt", "nodir/x").errCode)

        // Id 28 renames asynchronously and moves a file out of its directory. Id 29 renames a
        // whole directory along with its contents.
        ok(28, "oldPath" to "d/copy.txt", "newPath" to "moved.txt")
        assertEquals("source", File(root, "moved.txt").readText())
        assertFalse(File(root, "d/copy.txt").exists())
        call(29, "d", "e")
        assertTrue(File(root, "e/copy2.txt").exists())
        // "d" was renamed away above, so renaming it again fails with 1300002.
        assertEquals(1300002, failed(28, "oldPath" to "d", "newPath" to "f").errCode)

        // Id 37 truncates to 3 bytes ("sou"). Id 38 with no length empties the file.
        ok(37, "filePath" to "moved.txt", "length" to 3)
        assertEquals("sou", File(root, "moved.txt").readText())
        call(38, "moved.txt")
        assertEquals(0L, File(root, "moved.txt").length())

        // Id 39 unlinks asynchronously and id 40 synchronously. Unlinking a directory throws
        // 1300001, and unlinking a file already removed fails with 1300002.
        ok(39, "filePath" to "moved.txt")
        call(40, "e/copy2.txt")
        assertFalse(File(root, "moved.txt").exists() || File(root, "e/copy2.txt").exists())
        assertEquals(1300001, thrown(40, "e").errCode)
        assertEquals(1300002, failed(39, "filePath" to "moved.txt").errCode)
    }

    @Test
    fun statAndStatsTellFilesFromDirectories() {
        File(root, "s/t").mkdirs()
        File(root, "s/t/u.txt").writeText("four")
        // A non-recursive stat yields one Stats, cast here from the result.
        val file = (ok(35, "path" to "s/t/u.txt", "recursive" to false) as StatSuccessResult).stats as Stats
        assertEquals(4L, file.size)
        assertTrue(file.isFile() && !file.isDirectory())
        // lastModifiedTime equals java.io.File's lastModified for the same path.
        assertEquals(File(root, "s/t/u.txt").lastModified(), file.lastModifiedTime)

        @Suppress("UNCHECKED_CAST")
        val all = call(36, "s", true) as UTSArray<FileStats>
        assertEquals(listOf("/", "/t", "/t/u.txt"), all.map { it.path })
        assertEquals(listOf(true, true, false), all.map { it.stats.isDirectory() })
        // A missing path throws 1300002.
        assertEquals(1300002, thrown(36, "none", false).errCode)

        // the Stats a script holds, read and set through the bridge
        val fd = call(18, opts("filePath" to "s/t/u.txt", "flag" to "r")) as String
        // The fd is opened read-only just to obtain a Stats handle through id 10.
        val held = stats(call(10, opts("fd" to fd)))
        assertEquals(true, Bridge.call(module, 57, held))
        assertEquals(false, Bridge.call(module, 56, held))
        assertEquals(0x8000, (Bridge.call(module, 46, held) as Number).toInt() and 0xF000)
        // Setters (47, 55, 53) return true. Setting the mode with id 47 changes what id 56 reports
        // from false to true, 55 with false makes 54 read false, and 53 stores 7, which 52
        // returns.
        assertEquals(true, Bridge.call(module, 47, held, 0x41ed))
        assertEquals(true, Bridge.call(module, 56, held))
        assertEquals(true, Bridge.call(module, 55, held, false))
        assertEquals(false, Bridge.call(module, 54, held))
        assertEquals(true, Bridge.call(module, 53, held, 7))
        assertEquals(7, Bridge.call(module, 52, held))
    }

    @Test
    fun getFileInfoGivesSizeAndDigest() {
        File(root, "i.txt").writeText("digest me")
        // Computes the expected digest with MessageDigest as lowercase two-digit hex per byte, so
        // the module's digest must be formatted the same way.
        fun hex(algorithm: String) = MessageDigest.getInstance(algorithm).digest("digest me".toByteArray()).joinToString("") { "%02x".format(it) }
        // Without digestAlgorithm the digest is MD5; the size 9 is the byte length of "digest me".
        val md5 = ok(13, "filePath" to "i.txt") as GetFileInfoSuccessResult
        assertEquals(9L, md5.size)
        assertEquals(hex("MD5"), md5.digest)
        assertEquals(hex("SHA-1"), (ok(13, "filePath" to "i.txt", "digestAlgorithm" to "sha1") as GetFileInfoSuccessResult).digest)
        // An unsupported algorithm gives 1300022, and a missing file gives 1300002.
        assertEquals(1300022, failed(13, "filePath" to "i.txt", "digestAlgorithm" to "crc").errCode)
        assertEquals(1300002, failed(13, "filePath" to "none.txt").errCode)
    }

    @Test
    fun savedFilesAreSavedListedAndRemoved() {
        File(root, "tmp.png").writeText("png")
        // Id 33 moves the temp file: the saved path keeps the .png extension and the temp file no
        // longer exists.
        val saved = (ok(33, "tempFilePath" to "tmp.png") as SaveFileSuccessResult).savedFilePath
        assertTrue(saved.endsWith(".png"))
        assertFalse(File(root, "tmp.png").exists())
        assertEquals("png", File(saved).readText())
        // Id 14 lists each saved file with its path and size, here 3 bytes.
        val list = (ok(14) as GetSavedFileListResult).fileList
        assertEquals(listOf(saved), list.map { it.filePath })
        assertEquals(3L, list[0]!!.size)

        File(root, "tmp2.txt").writeText("t")
        // The sync save (id 34) with an explicit destination returns that destination's absolute
        // path under filesDir.
        assertEquals(File(root, "kept.txt").absolutePath, call(34, "tmp2.txt", "kept.txt"))
        // tmp2.txt was moved by the previous call, so saving it again throws 1300002.
        assertEquals(1300002, thrown(34, "tmp2.txt").errCode)

        // Id 30 removes the saved file. The list is then empty, and removing it a second time
        // fails with 1300002.
        ok(30, "filePath" to saved)
        assertEquals(emptyList<Any?>(), (ok(14) as GetSavedFileListResult).fileList)
        assertEquals(1300002, failed(30, "filePath" to saved).errCode)
    }

    @Test
    fun zipsAreUnzippedAndTheirEntriesRead() {
        // The archive holds a top-level file, a directory entry and a file inside that directory.
        ZipOutputStream(File(root, "z.zip").outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("a.txt")); zip.write("alpha".toByteArray())
            zip.putNextEntry(ZipEntry("sub/")); zip.putNextEntry(ZipEntry("sub/b.txt")); zip.write("beta".toByteArray())
        }
        // Id 41 extracts into "out" and creates the nested directory as well.
        ok(41, "zipFilePath" to "z.zip", "targetPath" to "out")
        assertEquals("beta", File(root, "out/sub/b.txt").readText())
        assertEquals("alpha", File(root, "out/a.txt").readText())

        // Entries may each carry their own encoding, which overrides the call's utf8, may start
        // with a slash, or may not exist. Results are keyed by the path exactly as asked, and a
        // missing entry gets an errMsg instead of failing the whole call.
        val entries = UTSArray<Any?>(opts("path" to "sub/b.txt", "encoding" to "hex"), opts("path" to "/a.txt"), opts("path" to "none"))
        val some = (ok(25, "filePath" to "z.zip", "encoding" to "utf8", "entries" to entries) as EntriesResult).entries
        assertEquals("62657461", (some["sub/b.txt"] as ZipFileItem).data)
        assertEquals("alpha", (some["/a.txt"] as ZipFileItem).data)
        assertEquals("readZipEntry:fail no such file or directory, 'none'", (some["none"] as ZipFileItem).errMsg)
        // With no entries listed, every file entry comes back in archive order, while the
        // directory entry does not. With no encoding, each file's data is an ArrayBuffer.
        val all = (ok(25, "filePath" to "z.zip") as EntriesResult).entries
        assertEquals(listOf("a.txt", "sub/b.txt"), all.toMap().keys.toList())
        assertArrayEquals("alpha".toByteArray(), ((all["a.txt"] as ZipFileItem).data as ArrayBuffer).bytes)

        // Extracting a file that is not a zip gives 1300005; a missing archive gives 1300002.
        assertEquals(1300005, failed(41, "zipFilePath" to "out/a.txt", "targetPath" to "x").errCode)
        assertEquals(1300002, failed(25, "filePath" to "none.zip").errCode)
    }

    @Test
    fun compressedFilesAreReadAsBrotli() {
        // a brotli stream of one uncompressed meta-block, then the empty last one
        val text = "compressed text".toByteArray()
        // n is the text length minus one, spread over three header bytes by shifts; a final byte
        // follows the text. For these 15 bytes n is 14, so the header bytes are (224).toByte() =
        // -32, then 0, then 0x10.
        val n = text.size - 1
        File(root, "c.br").writeBytes(byteArrayOf((n shl 4).toByte(), (n shr 4).toByte(), ((n shr 12) or 0x10).toByte()) + text + 3.toByte())
        // Id 31 (async, with "br") and id 32 (sync) both return the raw bytes as an ArrayBuffer.
        assertArrayEquals(text, (ok(31, "filePath" to "c.br", "compressionAlgorithm" to "br") as ReadCompressedFileResult).data.bytes)
        assertArrayEquals(text, (call(32, "c.br", "br") as ArrayBuffer).bytes)
        // An unknown algorithm gives 1300022, and content that is not brotli throws 1300005.
        assertEquals(1300022, failed(31, "filePath" to "c.br", "compressionAlgorithm" to "zip").errCode)
        File(root, "bad.br").writeText("not brotli")
        assertEquals(1300005, thrown(32, "bad.br", "br").errCode)
    }

    @Test
    fun theRegisterRefusesUnknownIdsAndWrongArgumentCounts() {
        try {
            // 58 is not a registered id, and the error names both the id and the module.
            call(58)
            fail("no throw")
        } catch (e: UTSError) {
            assertEquals("methodId 58 not found in module _uni-fileSystemManager", e.message)
        }
        try {
            // Bridge receives fs plus one string, but the message reports 1 parameter, so the
            // count leaves out the instance.
            call(8, "only one")
            fail("no throw")
        } catch (e: UTSError) {
            assertEquals("FileSystemManager.copyFileSync parameters length error, got 1 parameters", e.message)
        }
    }
}
