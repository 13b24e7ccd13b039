/*
 * Declares the option, result and error types that the file system manager takes and returns.
 * Async options carry success, fail and complete callbacks typed by the aliases below, while Sync
 * options hold only the arguments. Most results extend FileManagerSuccessResult for its errMsg,
 * beside plain holders such as ReadResult, WriteResult and FileStats. Failures are
 * FileSystemManagerFail, and Stats wraps a file's mode, size and times.
 */
package uts.sdk.modules.DCloudUniFileSystemManager

import android.system.OsConstants
import io.dcloud.uniapp.IUniError
import io.dcloud.uniapp.UniError
import io.dcloud.uts.ArrayBuffer
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject

// The option, result and error types of the file system manager. Constructor parameters keep the
// order the register's factories pass them in (several are called positionally).

typealias Success<T> = ((res: T) -> Unit)?
typealias Fail = ((res: IFileSystemManagerFail) -> Unit)?
typealias Complete = ((res: Any) -> Unit)?

class AccessOptions(val path: String, val success: Success<FileManagerSuccessResult>, val fail: Fail, val complete: Complete)
/**
 * data must be a String or an ArrayBuffer; encoding applies only to strings and is utf8 when null.
 */
class AppendFileOptions(val filePath: String, val encoding: String?, val data: Any, val success: Success<FileManagerSuccessResult>, val fail: Fail, val complete: Complete)
class CloseOptions(val fd: String, val success: Success<FileManagerSuccessResult>, val fail: Fail, val complete: Complete)
class CloseSyncOptions(val fd: String)
class CopyFileOptions(val srcPath: String, val destPath: String, val success: Success<FileManagerSuccessResult>, val fail: Fail, val complete: Complete)
/**
 * A null encoding falls back to the ReadZipEntryOptions encoding; when both are null the entry
 * comes back as an ArrayBuffer.
 */
class EntryItem(val path: String, val encoding: String?)
class FStatOptions(val fd: String, val success: Success<FStatSuccessResult>, val fail: Fail, val complete: Complete)
class FStatSyncOptions(val fd: String)
/**
 * length is the new size in bytes; a larger value extends the file.
 */
class FTruncateFileOptions(val fd: String, val length: Number, val success: Success<FileManagerSuccessResult>, val fail: Fail, val complete: Complete)
class FTruncateFileSyncOptions(val fd: String, val length: Number)
/**
 * digestAlgorithm is "md5" or "sha1" in any case, and MD5 when null.
 */
class GetFileInfoOptions(val filePath: String, val digestAlgorithm: String?, val success: Success<GetFileInfoSuccessResult>, val fail: Fail, val complete: Complete)
class GetSavedFileListOptions(val success: Success<GetSavedFileListResult>, val fail: Fail, val complete: Complete)
/**
 * recursive allows missing ancestors to be created; an existing dirPath fails either way.
 */
class MkDirOptions(val dirPath: String, val recursive: Boolean, val success: Success<FileManagerSuccessResult>, val fail: Fail, val complete: Complete)
/**
 * flag must be one of the manager's OPEN_FLAGS, e.g. "r+".
 */
class OpenFileOptions(val filePath: String, val flag: String, val success: Success<OpenFileSuccessResult>, val fail: Fail, val complete: Complete)
class OpenFileSyncOptions(val filePath: String, val flag: String)
class ReadCompressedFileOptions(val filePath: String, val compressionAlgorithm: String, val success: Success<ReadCompressedFileResult>, val fail: Fail, val complete: Complete)
class ReadDirOptions(val dirPath: String, val success: Success<ReadDirSuccessResult>, val fail: Fail, val complete: Complete)
/**
 * A null encoding returns data as an ArrayBuffer, otherwise as a String.
 */
class ReadFileOptions(val encoding: String?, val filePath: String, val success: Success<ReadFileSuccessResult>, val fail: Fail, val complete: Complete)
/**
 * offset is where in arrayBuffer the bytes land and position is where in the file reading starts;
 * when null they mean 0 and the current file pointer, and a null length means the rest of the
 * buffer.
 */
class ReadOption(val arrayBuffer: ArrayBuffer, val fd: String, val length: Number?, val offset: Number?, val position: Number?, val complete: Complete, val fail: Fail, val success: Success<ReadSuccessCallbackResult>)
class ReadSyncOption(val arrayBuffer: ArrayBuffer, val fd: String, val length: Number?, val offset: Number?, val position: Number?)
/**
 * A null entries reads every non-directory entry in the archive.
 */
class ReadZipEntryOptions(val filePath: String, val encoding: String?, val entries: UTSArray<EntryItem>?, val success: Success<EntriesResult>, val fail: Fail, val complete: Complete)
/**
 * A null filePath saves under the saved-files directory with a generated name.
 */
class SaveFileOptions(val tempFilePath: String, val filePath: String?, val success: Success<SaveFileSuccessResult>, val fail: Fail, val complete: Complete)
class RemoveSavedFileOptions(val filePath: String, val success: Success<FileManagerSuccessResult>, val fail: Fail, val complete: Complete)
/**
 * With recursive false, a directory that is not empty fails with ENOTEMPTY.
 */
class RmDirOptions(val dirPath: String, val recursive: Boolean, val success: Success<FileManagerSuccessResult>, val fail: Fail, val complete: Complete)
class RenameOptions(val oldPath: String, val newPath: String, val success: Success<FileManagerSuccessResult>, val fail: Fail, val complete: Complete)
/**
 * With recursive true the result is an array of FileStats for the whole tree.
 */
class StatOptions(val path: String, val recursive: Boolean, val success: Success<StatSuccessResult>, val fail: Fail, val complete: Complete)
class TruncateFileOptions(val filePath: String, val length: Number, val success: Success<FileManagerSuccessResult>, val fail: Fail, val complete: Complete)
class UnLinkOptions(val filePath: String, val success: Success<FileManagerSuccessResult>, val fail: Fail, val complete: Complete)
class UnzipFileOptions(val zipFilePath: String, val targetPath: String, val success: Success<FileManagerSuccessResult>, val fail: Fail, val complete: Complete)
class WriteFileOptions(val filePath: String, val encoding: String?, val data: Any, val success: Success<FileManagerSuccessResult>, val fail: Fail, val complete: Complete)
/**
 * position is ignored for an fd opened in append mode.
 */
class WriteOptions(val fd: String, val data: Any, val offset: Number?, val length: Number?, val position: Number?, val encoding: String?, val success: Success<WriteResult>, val fail: Fail, val complete: Complete)
class WriteSyncOptions(val fd: String, val data: Any, val encoding: String?, val length: Number?, val offset: Number?, val position: Number?)

// What success hands back; errMsg is "<api>:ok".
open class FileManagerSuccessResult(val errMsg: String)
class FStatSuccessResult(errMsg: String, val stats: Stats) : FileManagerSuccessResult(errMsg)
class GetFileInfoSuccessResult(errMsg: String, val size: Number, val digest: String) : FileManagerSuccessResult(errMsg)
/**
 * createTime holds the file's last-modified time in milliseconds.
 */
class SavedFileItem(val filePath: String, val size: Number, val createTime: Number)
class GetSavedFileListResult(errMsg: String, val fileList: UTSArray<SavedFileItem>) : FileManagerSuccessResult(errMsg)
class OpenFileSuccessResult(errMsg: String, val fd: String) : FileManagerSuccessResult(errMsg)
class ReadCompressedFileResult(errMsg: String, val data: ArrayBuffer) : FileManagerSuccessResult(errMsg)
class ReadDirSuccessResult(errMsg: String, val files: UTSArray<String>) : FileManagerSuccessResult(errMsg)
class ReadFileSuccessResult(errMsg: String, val data: Any) : FileManagerSuccessResult(errMsg)
/**
 * arrayBuffer is the same buffer the caller passed in, now holding the bytes read.
 */
class ReadSuccessCallbackResult(errMsg: String, val bytesRead: Number, val arrayBuffer: ArrayBuffer) : FileManagerSuccessResult(errMsg)
class ReadResult(val bytesRead: Number, val arrayBuffer: ArrayBuffer)
/** One zip entry read: its data, or only an errMsg when it could not be read. */
class ZipFileItem(val data: Any?, val errMsg: String)
/**
 * entries maps each path, as the caller gave it, to a ZipFileItem.
 */
class EntriesResult(errMsg: String, val entries: UTSJSONObject) : FileManagerSuccessResult(errMsg)
class SaveFileSuccessResult(errMsg: String, val savedFilePath: String) : FileManagerSuccessResult(errMsg)
/**
 * path is relative to the stat root and starts with "/".
 */
class FileStats(val path: String, val stats: Stats)
/** stats is a Stats, or for a recursive stat an array of FileStats. */
class StatSuccessResult(errMsg: String, val stats: Any) : FileManagerSuccessResult(errMsg)
/**
 * bytesWritten is the requested length.
 */
class WriteResult(val bytesWritten: Number, val errMsg: String)

/** The fail payload. */
interface IFileSystemManagerFail : IUniError

/** A failed call: errCode is 1300000 plus the POSIX error number of the cause. */
class FileSystemManagerFail(errCode: Number, errMsg: String) :
    UniError("uni-fileSystemManager", errCode, errMsg), IFileSystemManagerFail

/** A file's or directory's status; the file-type bits of [mode] tell a directory. */
class Stats(var mode: Number, var size: Number, var lastAccessedTime: Number, var lastModifiedTime: Number, var mIsFile: Boolean) {
    /**
     * S_IFMT masks mode down to its file-type bits, so the permission bits do not affect the
     * result.
     */
    fun isDirectory(): Boolean = (mode.toInt() and OsConstants.S_IFMT) == OsConstants.S_IFDIR

    /**
     * Set from the same mode for regular files only, so a socket or device is neither a file nor a
     * directory.
     */
    fun isFile(): Boolean = mIsFile
}
