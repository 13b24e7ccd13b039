/*
 * Implements a file system API over the app's storage: whole-file reads and writes, directory
 * operations, stats, digests, zip and Brotli reading, and numbered descriptors for positioned
 * reads and writes. Each API method wraps its work in call, which turns a result into success then
 * complete and an exception into fail then complete, or in sync, which returns the result or
 * rethrows it as a FileSystemManagerFail. Paths pass through file() and then checked helpers that
 * raise ENOENT, EISDIR or ENOTDIR. Open descriptors live in one map on the manager and are touched
 * only inside @Synchronized methods, and an fd from open holds its RandomAccessFile until close is
 * called with it.
 */
package uts.sdk.modules.DCloudUniFileSystemManager

import android.content.Context
import android.system.Os
import android.system.OsConstants
import android.util.Base64
import io.dcloud.uts.ArrayBuffer
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import org.brotli.dec.BrotliInputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.zip.ZipFile

/**
 * Created on first use; the lazy delegate is synchronized by default, so concurrent first callers
 * still share one instance.
 */
private val manager by lazy { FileSystemManager() }

/** The app's one file system manager: open fds are shared by every caller. */
fun getFileSystemManager(): FileSystemManager = manager

/** A failure inside the manager: [errno] is the POSIX error number. */
private class FsException(val errno: Int, reason: String, path: String? = null) :
    Exception(if (path == null) reason else "$reason, '$path'")

/**
 * Error numbers carried by FsException; failOf adds each to 1300000, so ENOENT becomes errCode
 * 1300002.
 */
private const val EPERM = 1
private const val ENOENT = 2
private const val EIO = 5
private const val EBADF = 9
private const val EEXIST = 17
private const val ENOTDIR = 20
private const val EISDIR = 21
private const val EINVAL = 22
private const val ENOTEMPTY = 39

/**
 * The first letter picks read, write or append, an x requires the file not to exist, and a
 * trailing + adds the other access direction; any other string fails with EINVAL.
 */
private val OPEN_FLAGS = setOf("a", "ax", "a+", "ax+", "r", "r+", "w", "wx", "w+", "wx+")

/**
 * The file system API over the app's files. A relative path is taken from the app's files
 * directory; "file://" is dropped. Async methods call success or fail, then complete, before
 * they return; Sync methods return their result or throw a [FileSystemManagerFail].
 */
class FileSystemManager internal constructor() {
    // append makes every write seek to the end first, and readable and writable are checked by
    // read, write and ftruncate before raf is touched.
    private class OpenFile(val file: File, val raf: RandomAccessFile, val append: Boolean, val readable: Boolean, val writable: Boolean)

    // Keyed by the fd's decimal string; nextFd only grows, so a closed fd's number is not handed
    // out again.
    private val fds = HashMap<String, OpenFile>()
    private var nextFd = 1

    // Throws NullPointerException when no app context is available; inside call or sync that
    // surfaces as an EINVAL fail.
    private val context: Context get() = UTSAndroid.getAppContext()!!

    // getDir creates the directory when it is missing, so saveFile and getSavedFileList can rely
    // on it existing.
    private val savedDir: File get() = context.getDir("savedFiles", Context.MODE_PRIVATE)

    // ---- the API ----

    fun access(options: AccessOptions) = call("access", options.success, options.fail, options.complete) { exists(options.path); ok("access") }

    fun accessSync(path: String) = sync("accessSync") { exists(path); Unit }

    fun appendFile(options: AppendFileOptions) = call("appendFile", options.success, options.fail, options.complete) {
        append(options.filePath, options.data, options.encoding); ok("appendFile")
    }

    fun appendFileSync(filePath: String, data: Any, encoding: String?) = sync("appendFileSync") { append(filePath, data, encoding) }

    fun writeFile(options: WriteFileOptions) = call("writeFile", options.success, options.fail, options.complete) {
        write(options.filePath, options.data, options.encoding); ok("writeFile")
    }

    fun writeFileSync(filePath: String, data: Any, encoding: String?) = sync("writeFileSync") { write(filePath, data, encoding) }

    fun readFile(options: ReadFileOptions) = call("readFile", options.success, options.fail, options.complete) {
        ReadFileSuccessResult("readFile:ok", read(options.filePath, options.encoding))
    }

    fun readFileSync(filePath: String, encoding: String?): Any = sync("readFileSync") { read(filePath, encoding) }

    fun copyFile(options: CopyFileOptions) = call("copyFile", options.success, options.fail, options.complete) {
        copy(options.srcPath, options.destPath); ok("copyFile")
    }

    fun copyFileSync(srcPath: String, destPath: String) = sync("copyFileSync") { copy(srcPath, destPath) }

    fun rename(options: RenameOptions) = call("rename", options.success, options.fail, options.complete) {
        move(options.oldPath, options.newPath); ok("rename")
    }

    fun renameSync(oldPath: String, newPath: String) = sync("renameSync") { move(oldPath, newPath) }

    fun unlink(options: UnLinkOptions) = call("unlink", options.success, options.fail, options.complete) { unlink(options.filePath); ok("unlink") }

    fun unlinkSync(filePath: String) = sync("unlinkSync") { unlink(filePath) }

    fun truncate(options: TruncateFileOptions) = call("truncate", options.success, options.fail, options.complete) {
        truncate(options.filePath, options.length); ok("truncate")
    }

    // A null length truncates the file to zero bytes.
    fun truncateSync(filePath: String, length: Number?) = sync("truncateSync") { truncate(filePath, length ?: 0) }

    fun mkdir(options: MkDirOptions) = call("mkdir", options.success, options.fail, options.complete) {
        mkdir(options.dirPath, options.recursive); ok("mkdir")
    }

    fun mkdirSync(dirPath: String, recursive: Boolean) = sync("mkdirSync") { mkdir(dirPath, recursive) }

    fun readdir(options: ReadDirOptions) = call("readdir", options.success, options.fail, options.complete) {
        ReadDirSuccessResult("readdir:ok", readdir(options.dirPath))
    }

    fun readdirSync(dirPath: String): UTSArray<String> = sync("readdirSync") { readdir(dirPath) }

    fun rmdir(options: RmDirOptions) = call("rmdir", options.success, options.fail, options.complete) {
        rmdir(options.dirPath, options.recursive); ok("rmdir")
    }

    fun rmdirSync(dirPath: String, recursive: Boolean) = sync("rmdirSync") { rmdir(dirPath, recursive) }

    fun stat(options: StatOptions) = call("stat", options.success, options.fail, options.complete) {
        StatSuccessResult("stat:ok", stat(options.path, options.recursive))
    }

    fun statSync(path: String, recursive: Boolean): Any = sync("statSync") { stat(path, recursive) }

    fun getFileInfo(options: GetFileInfoOptions) = call("getFileInfo", options.success, options.fail, options.complete) {
        val file = regularFile(options.filePath)
        // Matched case-insensitively and MD5 when null; e.g. "SHA1" maps to "SHA-1", while
        // "sha256" fails with EINVAL.
        val algorithm = when (options.digestAlgorithm?.lowercase() ?: "md5") {
            "md5" -> "MD5"
            "sha1" -> "SHA-1"
            else -> throw FsException(EINVAL, "invalid digestAlgorithm ${options.digestAlgorithm}")
        }
        val md = MessageDigest.getInstance(algorithm)
        // Hashed in DEFAULT_BUFFER_SIZE chunks so a large file is never held in memory whole.
        file.inputStream().use { input ->
            val buf = ByteArray(DEFAULT_BUFFER_SIZE)
            while (true) {
                val n = input.read(buf)
                if (n < 0) break
                md.update(buf, 0, n)
            }
        }
        // size is read after hashing, and the digest is lower-case hex.
        GetFileInfoSuccessResult("getFileInfo:ok", file.length(), toHex(md.digest()))
    }

    fun saveFile(options: SaveFileOptions) = call("saveFile", options.success, options.fail, options.complete) {
        SaveFileSuccessResult("saveFile:ok", save(options.tempFilePath, options.filePath))
    }

    fun saveFileSync(tempFilePath: String, filePath: String?): String = sync("saveFileSync") { save(tempFilePath, filePath) }

    fun getSavedFileList(options: GetSavedFileListOptions) = call("getSavedFileList", options.success, options.fail, options.complete) {
        val list = UTSArray<SavedFileItem>()
        // listFiles gives null when the directory cannot be listed, which leaves the list empty;
        // entries are sorted by name and report lastModified as their createTime.
        savedDir.listFiles()?.sortedBy { it.name }?.forEach { list.add(SavedFileItem(it.absolutePath, it.length(), it.lastModified())) }
        GetSavedFileListResult("getSavedFileList:ok", list)
    }

    fun removeSavedFile(options: RemoveSavedFileOptions) = call("removeSavedFile", options.success, options.fail, options.complete) {
        // regularFile makes a missing path or a directory fail before the delete.
        regularFile(options.filePath).delete()
        ok("removeSavedFile")
    }

    fun unzip(options: UnzipFileOptions) = call("unzip", options.success, options.fail, options.complete) {
        // target need not exist: each entry's parent is created with mkdirs as it is written, and
        // a file already at an entry's path is overwritten.
        val target = file(options.targetPath)
        ZipFile(regularFile(options.zipFilePath)).use { zip ->
            for (entry in zip.entries()) {
                val out = File(target, entry.name)
                if (entry.isDirectory) {
                    out.mkdirs()
                } else {
                    out.parentFile?.mkdirs()
                    zip.getInputStream(entry).use { input -> out.outputStream().use { input.copyTo(it) } }
                }
            }
        }
        ok("unzip")
    }

    /** Reads the listed entries (all files when none are listed), each with its own or the common encoding. */
    fun readZipEntry(options: ReadZipEntryOptions) = call("readZipEntry", options.success, options.fail, options.complete) {
        val result = UTSJSONObject()
        ZipFile(regularFile(options.filePath)).use { zip ->
            val wanted = options.entries?.map { it.path to (it.encoding ?: options.encoding) }
                ?: zip.entries().asSequence().filter { !it.isDirectory }.map { it.name to options.encoding }.toList()
            for ((path, encoding) in wanted) {
                // A leading "/" is dropped for the lookup, but the result key keeps the path as
                // given; e.g. "/a.txt" reads entry "a.txt" and is stored under "/a.txt".
                val entry = zip.getEntry(path.removePrefix("/"))
                // Each entry fails on its own: a missing, directory or undecodable entry gets an
                // item with only an errMsg, while the call as a whole still succeeds.
                result[path] = try {
                    if (entry == null || entry.isDirectory) throw FsException(ENOENT, "no such file or directory", path)
                    ZipFileItem(decode(zip.getInputStream(entry).use { it.readBytes() }, encoding), "readZipEntry:ok")
                } catch (e: Exception) {
                    // failOf is used only for its message here, e.g. "readZipEntry:fail no such
                    // file or directory, 'x.txt'".
                    ZipFileItem(null, failOf("readZipEntry", e).errMsg)
                }
            }
        }
        EntriesResult("readZipEntry:ok", result)
    }

    fun readCompressedFile(options: ReadCompressedFileOptions) = call("readCompressedFile", options.success, options.fail, options.complete) {
        ReadCompressedFileResult("readCompressedFile:ok", decompress(options.filePath, options.compressionAlgorithm))
    }

    fun readCompressedFileSync(filePath: String, compressionAlgorithm: String): ArrayBuffer =
        sync("readCompressedFileSync") { decompress(filePath, compressionAlgorithm) }

    fun open(options: OpenFileOptions) = call("open", options.success, options.fail, options.complete) {
        OpenFileSuccessResult("open:ok", open(options.filePath, options.flag))
    }

    fun openSync(options: OpenFileSyncOptions): String = sync("openSync") { open(options.filePath, options.flag) }

    fun read(options: ReadOption) = call("read", options.success, options.fail, options.complete) {
        val bytesRead = read(options.fd, options.arrayBuffer, options.offset, options.length, options.position)
        ReadSuccessCallbackResult("read:ok", bytesRead, options.arrayBuffer)
    }

    fun readSync(options: ReadSyncOption): ReadResult = sync("readSync") {
        ReadResult(read(options.fd, options.arrayBuffer, options.offset, options.length, options.position), options.arrayBuffer)
    }

    fun write(options: WriteOptions) = call("write", options.success, options.fail, options.complete) {
        WriteResult(write(options.fd, options.data, options.encoding, options.offset, options.length, options.position), "write:ok")
    }

    fun writeSync(options: WriteSyncOptions): WriteResult = sync("writeSync") {
        WriteResult(write(options.fd, options.data, options.encoding, options.offset, options.length, options.position), "writeSync:ok")
    }

    fun fstat(options: FStatOptions) = call("fstat", options.success, options.fail, options.complete) {
        FStatSuccessResult("fstat:ok", statsOf(openFile(options.fd).file))
    }

    fun fstatSync(options: FStatSyncOptions): Stats = sync("fstatSync") { statsOf(openFile(options.fd).file) }

    fun ftruncate(options: FTruncateFileOptions) = call("ftruncate", options.success, options.fail, options.complete) {
        ftruncate(options.fd, options.length); ok("ftruncate")
    }

    fun ftruncateSync(options: FTruncateFileSyncOptions) = sync("ftruncateSync") { ftruncate(options.fd, options.length) }

    fun close(options: CloseOptions) = call("close", options.success, options.fail, options.complete) { close(options.fd); ok("close") }

    fun closeSync(options: CloseSyncOptions) = sync("closeSync") { close(options.fd) }

    // ---- how the calls end ----

    private fun ok(api: String) = FileManagerSuccessResult("$api:ok")

    // Only exceptions from block are routed to fail; an exception thrown by a success, fail or
    // complete callback propagates to the caller. complete receives the same object that success
    // or fail got.
    private fun <T : Any> call(api: String, success: ((T) -> Unit)?, fail: Fail, complete: Complete, block: () -> T) {
        val result = try {
            block()
        } catch (e: Exception) {
            val error = failOf(api, e)
            fail?.invoke(error)
            complete?.invoke(error)
            return
        }
        success?.invoke(result)
        complete?.invoke(result)
    }

    // Every Exception is rewrapped, so a sync caller only ever sees FileSystemManagerFail with the
    // api name in its message.
    private fun <T> sync(api: String, block: () -> T): T = try {
        block()
    } catch (e: Exception) {
        throw failOf(api, e)
    }

    private fun failOf(api: String, e: Exception): FileSystemManagerFail {
        // FileNotFoundException must be tested before IOException, its superclass; anything else,
        // such as a NumberFormatException from bad hex data, maps to EINVAL.
        val errno = when (e) {
            is FsException -> e.errno
            is FileNotFoundException -> ENOENT
            is IOException -> EIO
            else -> EINVAL
        }
        // e.g. ENOENT in readFile gives errCode 1300002 and errMsg "readFile:fail no such file or
        // directory, 'a.txt'".
        return FileSystemManagerFail(1300000 + errno, "$api:fail ${e.message ?: e.javaClass.simpleName}")
    }

    // ---- paths ----

    private fun file(path: String): File {
        val withoutScheme = path.removePrefix("file://")
        return if (withoutScheme.startsWith("/")) File(withoutScheme) else File(context.filesDir, withoutScheme)
    }

    // Checks existence only; regularFile and directory add the type check.
    private fun exists(path: String): File = file(path).also { if (!it.exists()) throw FsException(ENOENT, "no such file or directory", path) }

    private fun regularFile(path: String): File =
        exists(path).also { if (it.isDirectory) throw FsException(EISDIR, "illegal operation on a directory", path) }

    private fun directory(path: String): File = exists(path).also { if (!it.isDirectory) throw FsException(ENOTDIR, "not a directory", path) }

    /** A file that may be made: not a directory, in a directory that exists. */
    private fun writable(path: String): File = file(path).also {
        if (it.isDirectory) throw FsException(EISDIR, "illegal operation on a directory", path)
        // A missing parent fails with ENOENT rather than being created, so writes never make
        // directories.
        if (it.parentFile?.isDirectory != true) throw FsException(ENOENT, "no such file or directory", path)
    }

    // ---- whole files and directories ----

    private fun append(filePath: String, data: Any, encoding: String?) = regularFile(filePath).appendBytes(encode(data, encoding))

    private fun write(filePath: String, data: Any, encoding: String?) {
        // Encoding runs before the path checks, so bad data fails with EINVAL even when the path
        // is also bad; writeBytes then creates or replaces the file.
        val bytes = encode(data, encoding)
        writable(filePath).writeBytes(bytes)
    }

    private fun read(filePath: String, encoding: String?): Any {
        return decode(regularFile(filePath).readBytes(), encoding)
    }

    private fun copy(srcPath: String, destPath: String) {
        val src = regularFile(srcPath)
        val dest = writable(destPath)
        // A file copied onto itself is left as it is (copyTo would delete it first).
        if (src.canonicalFile != dest.canonicalFile) src.copyTo(dest, overwrite = true)
    }

    // Unlike copy, the source may be a directory; renameTo only returns false on failure, with no
    // cause, so every failure becomes EPERM.
    private fun move(oldPath: String, newPath: String) {
        val src = exists(oldPath)
        val dest = file(newPath)
        if (dest.parentFile?.isDirectory != true) throw FsException(ENOENT, "no such file or directory", newPath)
        if (!src.renameTo(dest)) throw FsException(EPERM, "operation not permitted", newPath)
    }

    private fun unlink(filePath: String) {
        val file = exists(filePath)
        // Directories are refused with EPERM; rmdir is the way to remove them.
        if (file.isDirectory) throw FsException(EPERM, "operation not permitted", filePath)
        file.delete()
    }

    // "rw" would create a missing file, but regularFile has already required it to exist;
    // setLength grows the file or cuts its tail.
    private fun truncate(filePath: String, length: Number) = RandomAccessFile(regularFile(filePath), "rw").use { it.setLength(length.toLong()) }

    private fun mkdir(dirPath: String, recursive: Boolean) {
        val dir = file(dirPath)
        // An existing path fails with EEXIST even when recursive is true.
        if (dir.exists()) throw FsException(EEXIST, "file already exists", dirPath)
        if (!recursive && dir.parentFile?.isDirectory != true) throw FsException(ENOENT, "no such file or directory", dirPath)
        // mkdirs creates every missing ancestor, so recursive only decides whether missing
        // ancestors are allowed at all.
        if (!dir.mkdirs()) throw FsException(EPERM, "operation not permitted", dirPath)
    }

    // Names only, sorted; an unlistable directory gives an empty array.
    private fun readdir(dirPath: String): UTSArray<String> = UTSArray<String>().also { names ->
        directory(dirPath).list()?.sorted()?.let { names.addAll(it) }
    }

    private fun rmdir(dirPath: String, recursive: Boolean) {
        val dir = directory(dirPath)
        // Without recursive only an empty directory may be removed.
        if (!recursive && !dir.list().isNullOrEmpty()) throw FsException(ENOTEMPTY, "directory not empty", dirPath)
        // deleteRecursively returns false when any part could not be deleted, and the tree may
        // then be left partly removed.
        if (!dir.deleteRecursively()) throw FsException(EPERM, "operation not permitted", dirPath)
    }

    /** A Stats, or for a recursive stat an array of FileStats with paths under [path] ("/" is [path] itself). */
    private fun stat(path: String, recursive: Boolean): Any {
        val root = exists(path)
        if (!recursive) return statsOf(root)
        val all = UTSArray<FileStats>()
        // Sorted by full path and named relative to root with a leading slash; e.g. root "docs"
        // with "docs/a/b.txt" gives "/a/b.txt", and root itself gives "/".
        root.walkTopDown().sortedBy { it.path }.forEach { all.add(FileStats("/" + it.relativeTo(root).path, statsOf(it))) }
        return all
    }

    private fun statsOf(file: File): Stats {
        // Os.stat follows symlinks; st_atime is in seconds and is scaled to milliseconds, while
        // File.lastModified is already in milliseconds, and mIsFile is set only for regular files.
        val stat = Os.stat(file.path)
        return Stats(stat.st_mode, stat.st_size, stat.st_atime * 1000, file.lastModified(), (stat.st_mode and OsConstants.S_IFMT) == OsConstants.S_IFREG)
    }

    private fun save(tempFilePath: String, filePath: String?): String {
        val src = regularFile(tempFilePath)
        // Without filePath the file gets a unique name in savedDir that keeps the source
        // extension, e.g. "a.png" becomes "saved<random>.png"; createTempFile makes the empty
        // target that renameTo then replaces.
        val dest = if (filePath != null) writable(filePath) else {
            File.createTempFile("saved", if (src.extension.isEmpty()) "" else ".${src.extension}", savedDir)
        }
        // The temp file is moved, not copied, so tempFilePath no longer exists after a successful
        // save.
        if (!src.renameTo(dest)) throw FsException(EPERM, "operation not permitted", tempFilePath)
        return dest.absolutePath
    }

    private fun decompress(filePath: String, compressionAlgorithm: String): ArrayBuffer {
        val file = regularFile(filePath)
        // Checked after the file, so a missing file reports ENOENT before a bad algorithm reports
        // EINVAL; only "br" is accepted.
        if (compressionAlgorithm != "br") throw FsException(EINVAL, "invalid compressionAlgorithm $compressionAlgorithm")
        // The whole decompressed output is held in memory.
        return ArrayBuffer(BrotliInputStream(file.inputStream()).use { it.readBytes() })
    }

    // ---- file descriptors ----

    @Synchronized
    private fun openFile(fd: String): OpenFile = fds[fd] ?: throw FsException(EBADF, "bad file descriptor $fd")

    @Synchronized
    private fun open(filePath: String, flag: String): String {
        if (flag !in OPEN_FLAGS) throw FsException(EINVAL, "invalid flag $flag")
        // e.g. "a+" gives mode 'a' and plus, so the fd is append, readable and writable; "r" gives
        // a read-only fd that refuses writes with EBADF.
        val mode = flag[0]
        val plus = flag.endsWith("+")
        val file = if (mode == 'r') regularFile(filePath) else writable(filePath)
        if ('x' in flag && file.exists()) throw FsException(EEXIST, "file already exists", filePath)
        // "rw" creates a missing file, so the w and a flags can open a new file here.
        val raf = RandomAccessFile(file, if (mode == 'r' && !plus) "r" else "rw")
        // Only w truncates; a keeps the content and instead moves to the end on each write.
        if (mode == 'w') raf.setLength(0)
        // fds are handed out as "1", "2" and so on.
        val fd = (nextFd++).toString()
        fds[fd] = OpenFile(file, raf, mode == 'a', mode == 'r' || plus, mode != 'r' || plus)
        return fd
    }

    @Synchronized
    private fun read(fd: String, buffer: ArrayBuffer, offset: Number?, length: Number?, position: Number?): Number {
        val opened = openFile(fd)
        if (!opened.readable) throw FsException(EBADF, "bad file descriptor $fd")
        val off = offset?.toInt() ?: 0
        // Without length the read fills the buffer from off to its end; e.g. a 1024-byte buffer
        // with offset 24 takes up to 1000 bytes.
        val len = length?.toInt() ?: (buffer.bytes.size - off)
        // Without position reading starts at the current file pointer, which earlier reads and
        // writes on the same fd have moved.
        if (position != null) opened.raf.seek(position.toLong())
        // RandomAccessFile.read returns -1 at end of file, which is reported as 0 bytes read.
        return maxOf(opened.raf.read(buffer.bytes, off, len), 0)
    }

    @Synchronized
    private fun write(fd: String, data: Any, encoding: String?, offset: Number?, length: Number?, position: Number?): Number {
        val opened = openFile(fd)
        if (!opened.writable) throw FsException(EBADF, "bad file descriptor $fd")
        val bytes = encode(data, encoding)
        val off = offset?.toInt() ?: 0
        val len = length?.toInt() ?: (bytes.size - off)
        // Append mode ignores position and always writes at the current end.
        if (opened.append) opened.raf.seek(opened.raf.length()) else if (position != null) opened.raf.seek(position.toLong())
        opened.raf.write(bytes, off, len)
        // Returns the requested length, since raf.write writes all of it or throws.
        return len
    }

    @Synchronized
    private fun ftruncate(fd: String, length: Number) {
        val opened = openFile(fd)
        if (!opened.writable) throw FsException(EBADF, "bad file descriptor $fd")
        opened.raf.setLength(length.toLong())
    }

    @Synchronized
    private fun close(fd: String) {
        (fds.remove(fd) ?: throw FsException(EBADF, "bad file descriptor $fd")).raf.close()
    }

    // ---- encodings ----

    /** The charset of a text encoding; null for base64, hex and no encoding (bytes). */
    private fun charsetOf(encoding: String?): Charset? = when (encoding?.lowercase()) {
        // Names are compared lower-cased, so "UTF-8" works; base64 and hex give null because
        // encode and decode handle them before a charset is needed.
        null, "base64", "hex" -> null
        "utf8", "utf-8" -> Charsets.UTF_8
        "ascii" -> Charsets.US_ASCII
        "latin1", "binary" -> Charsets.ISO_8859_1
        "ucs2", "ucs-2", "utf16le", "utf-16le" -> Charsets.UTF_16LE
        else -> throw FsException(EINVAL, "invalid encoding $encoding")
    }

    /** The bytes of written data: an ArrayBuffer as is, a String in [encoding] (utf8 when none). */
    private fun encode(data: Any, encoding: String?): ByteArray = when (data) {
        is ArrayBuffer -> data.bytes
        is String -> when (encoding?.lowercase()) {
            "base64" -> Base64.decode(data, Base64.DEFAULT)
            "hex" -> ByteArray(data.length / 2) { data.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
            else -> data.toByteArray(charsetOf(encoding ?: "utf8")!!)
        }
        else -> throw FsException(EINVAL, "data must be a string or an ArrayBuffer")
    }

    /** Read bytes as the script gets them: a String in [encoding], or an ArrayBuffer with none. */
    private fun decode(bytes: ByteArray, encoding: String?): Any = when (encoding?.lowercase()) {
        // No encoding returns the raw bytes as an ArrayBuffer; base64 output has no line breaks.
        null -> ArrayBuffer(bytes)
        "base64" -> Base64.encodeToString(bytes, Base64.NO_WRAP)
        "hex" -> toHex(bytes)
        else -> String(bytes, charsetOf(encoding)!!)
    }

    // Two lower-case digits per byte; a negative Byte formats as its unsigned value, e.g. -1 as
    // "ff".
    private fun toHex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }
}
