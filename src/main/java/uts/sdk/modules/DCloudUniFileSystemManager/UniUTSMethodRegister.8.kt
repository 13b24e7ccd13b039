package uts.sdk.modules.DCloudUniFileSystemManager

import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

// Registers the "_uni-fileSystemManager" method table, which dispatches method ids 0 to 57
// to FileSystemManager and Stats instances. For instance methods params[0] is the receiver.
open class UniUTSMethodRegister {
    companion object {
        fun registerUTSMethod() {
            // methodId is compared with numberEquals instead of ==, because == between boxed
            // numbers of different types (an Int and a Double) is false in Kotlin. Ids are matched
            // by number alone, so adding, removing or reordering branches changes which call each
            // id reaches.
            UTSBridge.registerUTSMethod("_uni-fileSystemManager") r0@{ methodId, params ->
                if (numberEquals(methodId, 0)) {
                    // Id 0 is the only entry without a receiver, so params must be empty here,
                    // while every other id reads params[0].
                    if (params.size != 0) {
                        throw UTSError("getFileSystemManager parameters length error, got " + params.size + " parameters")
                    }
                    // The manager is returned through registerJavaScriptClassInstance rather than
                    // directly, so the instance methods below can receive it as params[0].
                    return@r0 UTSBridge.registerJavaScriptClassInstance(getFileSystemManager())
                } else if (numberEquals(methodId, 1)) {
                    // Async methods take exactly the receiver and one options object, which is
                    // converted by the matching createUTS function before the call. A wrong
                    // argument type fails at the cast as a ClassCastException, not as a UTSError.
                    if (params.size != 2) {
                        // The reported count leaves out the receiver in params[0]. For example, a
                        // receiver plus two arguments gives params.size 3 and the message says
                        // "got 2".
                        throw UTSError("FileSystemManager.access parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).access(createUTSAccessOptions(params[1] as UTSJSONObject))
                    // Async methods return Unit to the bridge, so any result they produce does not
                    // come back through this return value.
                    return@r0 Unit
                } else if (numberEquals(methodId, 2)) {
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.accessSync parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).accessSync(params[1] as String)
                    return@r0 Unit
                } else if (numberEquals(methodId, 3)) {
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.appendFile parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).appendFile(createUTSAppendFileOptions(params[1] as UTSJSONObject))
                    return@r0 Unit
                } else if (numberEquals(methodId, 4)) {
                    // The encoding argument is optional. With 3 entries it is passed as null. With
                    // 4 entries params[3] is passed, and it may itself be null since it is cast to
                    // String?.
                    when (params.size) {
                        3 -> {
                            (params[0] as FileSystemManager).appendFileSync(params[1] as String, params[2] as Any, null)
                            return@r0 Unit
                        }
                        4 -> {
                            (params[0] as FileSystemManager).appendFileSync(params[1] as String, params[2] as Any, params[3] as String?)
                            return@r0 Unit
                        }
                        else -> throw UTSError("FileSystemManager.appendFileSync parameters length error, got " + (params.size - 1) + " parameters")
                    }
                } else if (numberEquals(methodId, 5)) {
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.close parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).close(createUTSCloseOptions(params[1] as UTSJSONObject))
                    return@r0 Unit
                } else if (numberEquals(methodId, 6)) {
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.closeSync parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).closeSync(createUTSCloseSyncOptions(params[1] as UTSJSONObject))
                    return@r0 Unit
                } else if (numberEquals(methodId, 7)) {
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.copyFile parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).copyFile(createUTSCopyFileOptions(params[1] as UTSJSONObject))
                    return@r0 Unit
                } else if (numberEquals(methodId, 8)) {
                    if (params.size != 3) {
                        throw UTSError("FileSystemManager.copyFileSync parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).copyFileSync(params[1] as String, params[2] as String)
                    return@r0 Unit
                } else if (numberEquals(methodId, 9)) {
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.fstat parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).fstat(createUTSFStatOptions(params[1] as UTSJSONObject))
                    return@r0 Unit
                } else if (numberEquals(methodId, 10)) {
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.fstatSync parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    // The Stats result is wrapped with registerJavaScriptClassInstance, as the
                    // manager is for id 0, so that ids 46 to 57 can receive it back as params[0].
                    return@r0 UTSBridge.registerJavaScriptClassInstance((params[0] as FileSystemManager).fstatSync(createUTSFStatSyncOptions(params[1] as UTSJSONObject)))
                } else if (numberEquals(methodId, 11)) {
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.ftruncate parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).ftruncate(createUTSFTruncateFileOptions(params[1] as UTSJSONObject))
                    return@r0 Unit
                } else if (numberEquals(methodId, 12)) {
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.ftruncateSync parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).ftruncateSync(createUTSFTruncateFileSyncOptions(params[1] as UTSJSONObject))
                    return@r0 Unit
                } else if (numberEquals(methodId, 13)) {
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.getFileInfo parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).getFileInfo(createUTSGetFileInfoOptions(params[1] as UTSJSONObject))
                    return@r0 Unit
                } else if (numberEquals(methodId, 14)) {
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.getSavedFileList parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).getSavedFileList(createUTSGetSavedFileListOptions(params[1] as UTSJSONObject))
                    return@r0 Unit
                } else if (numberEquals(methodId, 15)) {
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.mkdir parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).mkdir(createUTSMkDirOptions(params[1] as UTSJSONObject))
                    return@r0 Unit
                } else if (numberEquals(methodId, 16)) {
                    if (params.size != 3) {
                        throw UTSError("FileSystemManager.mkdirSync parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).mkdirSync(params[1] as String, params[2] as Boolean)
                    return@r0 Unit
                } else if (numberEquals(methodId, 17)) {
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.open parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).open(createUTSOpenFileOptions(params[1] as UTSJSONObject))
                    return@r0 Unit
                } else if (numberEquals(methodId, 18)) {
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.openSync parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    // Unlike the async open, openSync's value is returned to the bridge as is.
                    return@r0 (params[0] as FileSystemManager).openSync(createUTSOpenFileSyncOptions(params[1] as UTSJSONObject))
                } else if (numberEquals(methodId, 19)) {
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.readFile parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).readFile(createUTSReadFileOptions(params[1] as UTSJSONObject))
                    return@r0 Unit
                } else if (numberEquals(methodId, 20)) {
                    // The encoding is optional, as with appendFileSync. With 2 entries it is
                    // passed as null, and with 3 entries params[2] may be null. Either way the
                    // readFileSync value is returned to the bridge.
                    when (params.size) {
                        2 -> {
                            return@r0 (params[0] as FileSystemManager).readFileSync(params[1] as String, null)
                        }
                        3 -> {
                            return@r0 (params[0] as FileSystemManager).readFileSync(params[1] as String, params[2] as String?)
                        }
                        else -> throw UTSError("FileSystemManager.readFileSync parameters length error, got " + (params.size - 1) + " parameters")
                    }
                } else if (numberEquals(methodId, 21)) {
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.read parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).read(createUTSReadOption(params[1] as UTSJSONObject))
                    return@r0 Unit
                } else if (numberEquals(methodId, 22)) {
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.readSync parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    // The readSync value is returned to the bridge as is, without wrapping.
                    return@r0 (params[0] as FileSystemManager).readSync(createUTSReadSyncOption(params[1] as UTSJSONObject))
                } else if (numberEquals(methodId, 23)) {
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.readdir parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).readdir(createUTSReadDirOptions(params[1] as UTSJSONObject))
                    return@r0 Unit
                } else if (numberEquals(methodId, 24)) {
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.readdirSync parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    // The path is the only argument, and the readdirSync value is returned as is.
                    return@r0 (params[0] as FileSystemManager).readdirSync(params[1] as String)
                } else if (numberEquals(methodId, 25)) {
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.readZipEntry parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).readZipEntry(createUTSReadZipEntryOptions(params[1] as UTSJSONObject))
                    return@r0 Unit
                } else if (numberEquals(methodId, 26)) {
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.rmdir parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).rmdir(createUTSRmDirOptions(params[1] as UTSJSONObject))
                    return@r0 Unit
                } else if (numberEquals(methodId, 27)) {
                    if (params.size != 3) {
                        throw UTSError("FileSystemManager.rmdirSync parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).rmdirSync(params[1] as String, params[2] as Boolean)
                    return@r0 Unit
                } else if (numberEquals(methodId, 28)) {
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.rename parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).rename(createUTSRenameOptions(params[1] as UTSJSONObject))
                    return@r0 Unit
                } else if (numberEquals(methodId, 29)) {
                    if (params.size != 3) {
                        throw UTSError("FileSystemManager.renameSync parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).renameSync(params[1] as String, params[2] as String)
                    return@r0 Unit
                } else if (numberEquals(methodId, 30)) {
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.removeSavedFile parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).removeSavedFile(createUTSRemoveSavedFileOptions(params[1] as UTSJSONObject))
                    return@r0 Unit
                } else if (numberEquals(methodId, 31)) {
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.readCompressedFile parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).readCompressedFile(createUTSReadCompressedFileOptions(params[1] as UTSJSONObject))
                    return@r0 Unit
                } else if (numberEquals(methodId, 32)) {
                    // Both strings are required, and this method has no shorter form.
                    if (params.size != 3) {
                        throw UTSError("FileSystemManager.readCompressedFileSync parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    return@r0 (params[0] as FileSystemManager).readCompressedFileSync(params[1] as String, params[2] as String)
                } else if (numberEquals(methodId, 33)) {
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.saveFile parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).saveFile(createUTSSaveFileOptions(params[1] as UTSJSONObject))
                    return@r0 Unit
                } else if (numberEquals(methodId, 34)) {
                    // The second argument is optional. With 2 entries null is passed, and with 3
                    // entries params[2] may be null.
                    when (params.size) {
                        2 -> {
                            return@r0 (params[0] as FileSystemManager).saveFileSync(params[1] as String, null)
                        }
                        3 -> {
                            return@r0 (params[0] as FileSystemManager).saveFileSync(params[1] as String, params[2] as String?)
                        }
                        else -> throw UTSError("FileSystemManager.saveFileSync parameters length error, got " + (params.size - 1) + " parameters")
                    }
                } else if (numberEquals(methodId, 35)) {
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.stat parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).stat(createUTSStatOptions(params[1] as UTSJSONObject))
                    return@r0 Unit
                } else if (numberEquals(methodId, 36)) {
                    if (params.size != 3) {
                        throw UTSError("FileSystemManager.statSync parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    // The statSync result is returned as is, without the
                    // registerJavaScriptClassInstance wrapping that fstatSync gets for id 10.
                    return@r0 (params[0] as FileSystemManager).statSync(params[1] as String, params[2] as Boolean)
                } else if (numberEquals(methodId, 37)) {
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.truncate parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).truncate(createUTSTruncateFileOptions(params[1] as UTSJSONObject))
                    return@r0 Unit
                } else if (numberEquals(methodId, 38)) {
                    // The length is optional. With 2 entries null is passed, and with 3 entries
                    // params[2] is cast to Number?, so it may also be null.
                    when (params.size) {
                        2 -> {
                            (params[0] as FileSystemManager).truncateSync(params[1] as String, null)
                            return@r0 Unit
                        }
                        3 -> {
                            (params[0] as FileSystemManager).truncateSync(params[1] as String, params[2] as Number?)
                            return@r0 Unit
                        }
                        else -> throw UTSError("FileSystemManager.truncateSync parameters length error, got " + (params.size - 1) + " parameters")
                    }
                } else if (numberEquals(methodId, 39)) {
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.unlink parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).unlink(createUTSUnLinkOptions(params[1] as UTSJSONObject))
                    return@r0 Unit
                } else if (numberEquals(methodId, 40)) {
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.unlinkSync parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).unlinkSync(params[1] as String)
                    return@r0 Unit
                } else if (numberEquals(methodId, 41)) {
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.unzip parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).unzip(createUTSUnzipFileOptions(params[1] as UTSJSONObject))
                    return@r0 Unit
                } else if (numberEquals(methodId, 42)) {
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.writeFile parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).writeFile(createUTSWriteFileOptions(params[1] as UTSJSONObject))
                    return@r0 Unit
                } else if (numberEquals(methodId, 43)) {
                    // The encoding is optional, as with appendFileSync, and data is cast to
                    // non-null Any, so null data throws at the cast.
                    when (params.size) {
                        3 -> {
                            (params[0] as FileSystemManager).writeFileSync(params[1] as String, params[2] as Any, null)
                            return@r0 Unit
                        }
                        4 -> {
                            (params[0] as FileSystemManager).writeFileSync(params[1] as String, params[2] as Any, params[3] as String?)
                            return@r0 Unit
                        }
                        else -> throw UTSError("FileSystemManager.writeFileSync parameters length error, got " + (params.size - 1) + " parameters")
                    }
                } else if (numberEquals(methodId, 44)) {
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.write parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    (params[0] as FileSystemManager).write(createUTSWriteOptions(params[1] as UTSJSONObject))
                    return@r0 Unit
                } else if (numberEquals(methodId, 45)) {
                    if (params.size != 2) {
                        throw UTSError("FileSystemManager.writeSync parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    return@r0 (params[0] as FileSystemManager).writeSync(createUTSWriteSyncOptions(params[1] as UTSJSONObject))
                } else if (numberEquals(methodId, 46)) {
                    // Ids 46 to 55 are property accessors in pairs: even ids read the property,
                    // odd ids write it. These pairs check no count. A getter reads only params[0],
                    // and a setter also reads params[1].
                    return@r0 (params[0] as Stats).mode
                } else if (numberEquals(methodId, 47)) {
                    (params[0] as Stats).mode = params[1] as Number
                    // A setter returns true to the bridge instead of Unit.
                    return@r0 true
                } else if (numberEquals(methodId, 48)) {
                    return@r0 (params[0] as Stats).size
                } else if (numberEquals(methodId, 49)) {
                    (params[0] as Stats).size = params[1] as Number
                    return@r0 true
                } else if (numberEquals(methodId, 50)) {
                    return@r0 (params[0] as Stats).lastAccessedTime
                } else if (numberEquals(methodId, 51)) {
                    (params[0] as Stats).lastAccessedTime = params[1] as Number
                    return@r0 true
                } else if (numberEquals(methodId, 52)) {
                    return@r0 (params[0] as Stats).lastModifiedTime
                } else if (numberEquals(methodId, 53)) {
                    (params[0] as Stats).lastModifiedTime = params[1] as Number
                    return@r0 true
                } else if (numberEquals(methodId, 54)) {
                    return@r0 (params[0] as Stats).mIsFile
                } else if (numberEquals(methodId, 55)) {
                    (params[0] as Stats).mIsFile = params[1] as Boolean
                    return@r0 true
                } else if (numberEquals(methodId, 56)) {
                    // isDirectory takes only the receiver, so params.size must be exactly 1.
                    if (params.size != 1) {
                        throw UTSError("Stats.isDirectory parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    return@r0 (params[0] as Stats).isDirectory()
                } else if (numberEquals(methodId, 57)) {
                    // isFile takes only the receiver, the same as isDirectory.
                    if (params.size != 1) {
                        throw UTSError("Stats.isFile parameters length error, got " + (params.size - 1) + " parameters")
                    }
                    return@r0 (params[0] as Stats).isFile()
                } else {
                    // Any id outside 0 to 57 ends here. The id is formatted in radix 10 inside the
                    // message.
                    throw UTSError("methodId " + methodId.toString(10) + " not found in module _uni-fileSystemManager")
                }
            }
        }
    }
}
