/*
 * Converts the loosely typed JSON option objects that arrive over the UTS bridge into typed option
 * objects for the media functions, and routes each bridge call to one of those functions by
 * numeric method id. registerUTSMethod installs a single handler under "_uni-media". For each
 * known id, the handler checks that exactly one argument was passed, builds the matching options
 * object through one of the createUTS factories, and calls the media function with it. Each
 * factory reads fields by key with casts and turns the success, fail and complete UTSCallback
 * values into Kotlin function values. No call can reach this module until registerUTSMethod has
 * run.
 */
package uts.sdk.modules.DCloudUniMedia

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

/**
 * Every member sits in the companion object, so callers use the factories and the registration
 * function through the class name and need no instance.
 */
open class UniUTSMethodRegister {

  companion object {

    /**
     * Each field is read by key with a nullable cast, so a missing or null key gives null, while a
     * present value of another type throws ClassCastException. sizeType is passed on uncast, so
     * the constructor receives whatever value the JSON holds.
     */
    fun createUTSChooseFileOptions(options: UTSJSONObject): ChooseFileOptions {
      val count = options["count"] as Number?;
      val type = options["type"] as String?;
      val extension = options["extension"] as UTSArray<String>?;
      val sizeType = options["sizeType"];
      val sourceType = options["sourceType"] as UTSArray<String>?;
      // The callback is converted only when the key is an own property whose value is not null; a
      // key holding null skips let and leaves success null. A non-null value that is not a
      // UTSCallback makes the cast throw.
      val success = (if (options.hasOwnProperty("success")) options["success"] else null)?.let {
        var fnJS = (options["success"] as UTSCallback).fnJS
        // Cache a wrapper on the callback so the same function instance is reused
        if (fnJS == null) {
          fnJS = fun(result: ChooseFileSuccess){
            ((options["success"] as UTSCallback).invoke(result))
          }
          (options["success"] as UTSCallback).fnJS = fnJS
        }
        // Function types are erased at runtime, so this cast only checks that fnJS is a
        // one-argument function. The ChooseFileSuccess parameter type is not verified until the
        // wrapper is invoked.
        @Suppress("UNCHECKED_CAST") (fnJS as (result: ChooseFileSuccess) -> Unit)
      }
      // Same conversion as success, but the wrapper takes the IMediaError passed on failure. It is
      // stored on the fail callback's own fnJS.
      val fail = (if (options.hasOwnProperty("fail")) options["fail"] else null)?.let {
        var fnJS = (options["fail"] as UTSCallback).fnJS
        if (fnJS == null) {
          fnJS = fun(result: IMediaError){
            ((options["fail"] as UTSCallback).invoke(result))
          }
          (options["fail"] as UTSCallback).fnJS = fnJS
        }
        @Suppress("UNCHECKED_CAST") (fnJS as (result: IMediaError) -> Unit)
      }
      // Takes Any? so the caller can pass any final result, including null. It reuses a wrapper
      // stored earlier on the same callback, like success and fail do.
      val complete = (if (options.hasOwnProperty("complete")) options["complete"] else null)?.let {
        var fnJS = (options["complete"] as UTSCallback).fnJS
        if (fnJS == null) {
          fnJS = fun(result: Any?){
            ((options["complete"] as UTSCallback).invoke(result))
          }
          (options["complete"] as UTSCallback).fnJS = fnJS
        }
        @Suppress("UNCHECKED_CAST") (fnJS as (result: Any?) -> Unit)
      }
      // The arguments are positional and must follow the ChooseFileOptions constructor's parameter
      // order. Swapping two values of the same type, such as extension and sourceType, would still
      // compile.
      return ChooseFileOptions(count, type, extension, sizeType, sourceType, success, fail, complete);
    }

    /**
     * width and height use non-null casts, so a missing or null key throws before the object is
     * built. quality and resize are optional and come through as null when absent.
     */
    fun createUTSChooseImageCropOptions(options: UTSJSONObject): ChooseImageCropOptions {
      val width = options["width"] as Number;
      val height = options["height"] as Number;
      val quality = options["quality"] as Number?;
      val resize = options["resize"] as Boolean?;
      return ChooseImageCropOptions(width, height, quality, resize);
    }

    /**
     * All scalar and array fields are optional here. The only nested object is crop, which has its
     * own required fields.
     */
    fun createUTSChooseImageOptions(options: UTSJSONObject): ChooseImageOptions {
      val pageOrientation = options["pageOrientation"] as String?;
      val albumMode = options["albumMode"] as String?;
      val count = options["count"] as Number?;
      val sizeType = options["sizeType"] as UTSArray<String>?;
      val sourceType = options["sourceType"] as UTSArray<String>?;
      val extension = options["extension"] as UTSArray<String>?;
      // crop is converted only when present and not null. It must then be a UTSJSONObject, and
      // createUTSChooseImageCropOptions throws if that object lacks width or height.
      val crop = (if (options.hasOwnProperty("crop")) options["crop"] else null)?.let {
        createUTSChooseImageCropOptions(options["crop"] as UTSJSONObject)
      }
      // Follows the cached-wrapper pattern described for chooseFile, typed for ChooseImageSuccess.
      // Converting the same UTSCallback twice returns the same function instance.
      val success = (if (options.hasOwnProperty("success")) options["success"] else null)?.let {
        var fnJS = (options["success"] as UTSCallback).fnJS
        if (fnJS == null) {
          fnJS = fun(result: ChooseImageSuccess){
            ((options["success"] as UTSCallback).invoke(result))
          }
          (options["success"] as UTSCallback).fnJS = fnJS
        }
        @Suppress("UNCHECKED_CAST") (fnJS as (result: ChooseImageSuccess) -> Unit)
      }
      // The failure wrapper takes IMediaError here as well, the same type used by every other
      // options type in this document.
      val fail = (if (options.hasOwnProperty("fail")) options["fail"] else null)?.let {
        var fnJS = (options["fail"] as UTSCallback).fnJS
        if (fnJS == null) {
          fnJS = fun(result: IMediaError){
            ((options["fail"] as UTSCallback).invoke(result))
          }
          (options["fail"] as UTSCallback).fnJS = fnJS
        }
        @Suppress("UNCHECKED_CAST") (fnJS as (result: IMediaError) -> Unit)
      }
      // The complete wrapper is cached in fnJS, unlike the complete wrappers built for video,
      // compression, info and save options.
      val complete = (if (options.hasOwnProperty("complete")) options["complete"] else null)?.let {
        var fnJS = (options["complete"] as UTSCallback).fnJS
        if (fnJS == null) {
          fnJS = fun(result: Any?){
            ((options["complete"] as UTSCallback).invoke(result))
          }
          (options["complete"] as UTSCallback).fnJS = fnJS
        }
        @Suppress("UNCHECKED_CAST") (fnJS as (result: Any?) -> Unit)
      }
      // crop is passed as the converted ChooseImageCropOptions, or null when the key is absent or
      // null.
      return ChooseImageOptions(pageOrientation, albumMode, count, sizeType, sourceType, extension, crop, success, fail, complete);
    }

    /**
     * sourceType and extension are string arrays, compressed is a Boolean, and maxDuration is a
     * Number. Every field is optional.
     */
    fun createUTSChooseVideoOptions(options: UTSJSONObject): ChooseVideoOptions {
      val pageOrientation = options["pageOrientation"] as String?;
      val albumMode = options["albumMode"] as String?;
      val sourceType = options["sourceType"] as UTSArray<String>?;
      val compressed = options["compressed"] as Boolean?;
      val maxDuration = options["maxDuration"] as Number?;
      val camera = options["camera"] as String?;
      val extension = options["extension"] as UTSArray<String>?;
      // Uses the fnJS caching pattern for success, typed for ChooseVideoSuccess.
      val success = (if (options.hasOwnProperty("success")) options["success"] else null)?.let {
        var fnJS = (options["success"] as UTSCallback).fnJS
        if (fnJS == null) {
          fnJS = fun(result: ChooseVideoSuccess){
            ((options["success"] as UTSCallback).invoke(result))
          }
          (options["success"] as UTSCallback).fnJS = fnJS
        }
        @Suppress("UNCHECKED_CAST") (fnJS as (result: ChooseVideoSuccess) -> Unit)
      }
      // Uses the fnJS caching pattern for fail, so repeated conversions of one callback share a
      // wrapper.
      val fail = (if (options.hasOwnProperty("fail")) options["fail"] else null)?.let {
        var fnJS = (options["fail"] as UTSCallback).fnJS
        if (fnJS == null) {
          fnJS = fun(result: IMediaError){
            ((options["fail"] as UTSCallback).invoke(result))
          }
          (options["fail"] as UTSCallback).fnJS = fnJS
        }
        @Suppress("UNCHECKED_CAST") (fnJS as (result: IMediaError) -> Unit)
      }
      // This complete conversion skips both hasOwnProperty and fnJS. A missing key reads as null,
      // and each call builds a new function, so two conversions of one callback give two distinct
      // instances.
      val complete = (options["complete"] as UTSCallback?)?.let { callback -> fun(result: Any?) { callback.invoke(result) } };
      return ChooseVideoOptions(pageOrientation, albumMode, sourceType, compressed, maxDuration, camera, extension, success, fail, complete);
    }

    /**
     * src is required and throws when missing. width and height are read as strings, while
     * compressedWidth, compressedHeight, quality and rotate are numbers.
     */
    fun createUTSCompressImageOptions(options: UTSJSONObject): CompressImageOptions {
      val src = options["src"] as String;
      val quality = options["quality"] as Number?;
      val rotate = options["rotate"] as Number?;
      val width = options["width"] as String?;
      val height = options["height"] as String?;
      val compressedHeight = options["compressedHeight"] as Number?;
      val compressedWidth = options["compressedWidth"] as Number?;
      // success is cached on fnJS and typed for CompressImageSuccess.
      val success = (if (options.hasOwnProperty("success")) options["success"] else null)?.let {
        var fnJS = (options["success"] as UTSCallback).fnJS
        if (fnJS == null) {
          fnJS = fun(result: CompressImageSuccess){
            ((options["success"] as UTSCallback).invoke(result))
          }
          (options["success"] as UTSCallback).fnJS = fnJS
        }
        @Suppress("UNCHECKED_CAST") (fnJS as (result: CompressImageSuccess) -> Unit)
      }
      // fail is cached on fnJS like the other factories.
      val fail = (if (options.hasOwnProperty("fail")) options["fail"] else null)?.let {
        var fnJS = (options["fail"] as UTSCallback).fnJS
        if (fnJS == null) {
          fnJS = fun(result: IMediaError){
            ((options["fail"] as UTSCallback).invoke(result))
          }
          (options["fail"] as UTSCallback).fnJS = fnJS
        }
        @Suppress("UNCHECKED_CAST") (fnJS as (result: IMediaError) -> Unit)
      }
      // complete is not cached and gets a new wrapper on every conversion, like the one in the
      // video options.
      val complete = (options["complete"] as UTSCallback?)?.let { callback -> fun(result: Any?) { callback.invoke(result) } };
      return CompressImageOptions(src, quality, rotate, width, height, compressedHeight, compressedWidth, success, fail, complete);
    }

    /**
     * src is required. quality is read as a String, while bitrate, fps and resolution are numbers;
     * all four are optional.
     */
    fun createUTSCompressVideoOptions(options: UTSJSONObject): CompressVideoOptions {
      val src = options["src"] as String;
      val quality = options["quality"] as String?;
      val bitrate = options["bitrate"] as Number?;
      val fps = options["fps"] as Number?;
      val resolution = options["resolution"] as Number?;
      // success is wrapped with fnJS caching and typed for CompressVideoSuccess.
      val success = (if (options.hasOwnProperty("success")) options["success"] else null)?.let {
        var fnJS = (options["success"] as UTSCallback).fnJS
        if (fnJS == null) {
          fnJS = fun(result: CompressVideoSuccess){
            ((options["success"] as UTSCallback).invoke(result))
          }
          (options["success"] as UTSCallback).fnJS = fnJS
        }
        @Suppress("UNCHECKED_CAST") (fnJS as (result: CompressVideoSuccess) -> Unit)
      }
      // fail is wrapped with fnJS caching.
      val fail = (if (options.hasOwnProperty("fail")) options["fail"] else null)?.let {
        var fnJS = (options["fail"] as UTSCallback).fnJS
        if (fnJS == null) {
          fnJS = fun(result: IMediaError){
            ((options["fail"] as UTSCallback).invoke(result))
          }
          (options["fail"] as UTSCallback).fnJS = fnJS
        }
        @Suppress("UNCHECKED_CAST") (fnJS as (result: IMediaError) -> Unit)
      }
      // complete gets a new wrapper on every conversion, with no caching.
      val complete = (options["complete"] as UTSCallback?)?.let { callback -> fun(result: Any?) { callback.invoke(result) } };
      return CompressVideoOptions(src, quality, bitrate, fps, resolution, success, fail, complete);
    }

    /**
     * The only data field is src, which must be a non-null string. The rest of the object is the
     * three callbacks.
     */
    fun createUTSGetImageInfoOptions(options: UTSJSONObject): GetImageInfoOptions {
      val src = options["src"] as String;
      // success is cached on fnJS and typed for GetImageInfoSuccess.
      val success = (if (options.hasOwnProperty("success")) options["success"] else null)?.let {
        var fnJS = (options["success"] as UTSCallback).fnJS
        if (fnJS == null) {
          fnJS = fun(result: GetImageInfoSuccess){
            ((options["success"] as UTSCallback).invoke(result))
          }
          (options["success"] as UTSCallback).fnJS = fnJS
        }
        @Suppress("UNCHECKED_CAST") (fnJS as (result: GetImageInfoSuccess) -> Unit)
      }
      val fail = (if (options.hasOwnProperty("fail")) options["fail"] else null)?.let {
        var fnJS = (options["fail"] as UTSCallback).fnJS
        if (fnJS == null) {
          fnJS = fun(result: IMediaError){
            ((options["fail"] as UTSCallback).invoke(result))
          }
          (options["fail"] as UTSCallback).fnJS = fnJS
        }
        @Suppress("UNCHECKED_CAST") (fnJS as (result: IMediaError) -> Unit)
      }
      // complete is a new wrapper each time, or null when the key is missing.
      val complete = (options["complete"] as UTSCallback?)?.let { callback -> fun(result: Any?) { callback.invoke(result) } };
      return GetImageInfoOptions(src, success, fail, complete);
    }

    /**
     * Same structure as the image-info factory, but success is typed for GetVideoInfoSuccess.
     */
    fun createUTSGetVideoInfoOptions(options: UTSJSONObject): GetVideoInfoOptions {
      val src = options["src"] as String;
      val success = (if (options.hasOwnProperty("success")) options["success"] else null)?.let {
        var fnJS = (options["success"] as UTSCallback).fnJS
        if (fnJS == null) {
          fnJS = fun(result: GetVideoInfoSuccess){
            ((options["success"] as UTSCallback).invoke(result))
          }
          (options["success"] as UTSCallback).fnJS = fnJS
        }
        @Suppress("UNCHECKED_CAST") (fnJS as (result: GetVideoInfoSuccess) -> Unit)
      }
      val fail = (if (options.hasOwnProperty("fail")) options["fail"] else null)?.let {
        var fnJS = (options["fail"] as UTSCallback).fnJS
        if (fnJS == null) {
          fnJS = fun(result: IMediaError){
            ((options["fail"] as UTSCallback).invoke(result))
          }
          (options["fail"] as UTSCallback).fnJS = fnJS
        }
        @Suppress("UNCHECKED_CAST") (fnJS as (result: IMediaError) -> Unit)
      }
      // complete gets a new wrapper on every conversion, as in the other non-cached factories.
      val complete = (options["complete"] as UTSCallback?)?.let { callback -> fun(result: Any?) { callback.invoke(result) } };
      return GetVideoInfoOptions(src, success, fail, complete);
    }

    /**
     * filePath is required and throws when missing or null. The callbacks are optional.
     */
    fun createUTSSaveImageToPhotosAlbumOptions(options: UTSJSONObject): SaveImageToPhotosAlbumOptions {
      val filePath = options["filePath"] as String;
      // success is cached on fnJS and typed for SaveImageToPhotosAlbumSuccess.
      val success = (if (options.hasOwnProperty("success")) options["success"] else null)?.let {
        var fnJS = (options["success"] as UTSCallback).fnJS
        if (fnJS == null) {
          fnJS = fun(result: SaveImageToPhotosAlbumSuccess){
            ((options["success"] as UTSCallback).invoke(result))
          }
          (options["success"] as UTSCallback).fnJS = fnJS
        }
        @Suppress("UNCHECKED_CAST") (fnJS as (result: SaveImageToPhotosAlbumSuccess) -> Unit)
      }
      val fail = (if (options.hasOwnProperty("fail")) options["fail"] else null)?.let {
        var fnJS = (options["fail"] as UTSCallback).fnJS
        if (fnJS == null) {
          fnJS = fun(result: IMediaError){
            ((options["fail"] as UTSCallback).invoke(result))
          }
          (options["fail"] as UTSCallback).fnJS = fnJS
        }
        @Suppress("UNCHECKED_CAST") (fnJS as (result: IMediaError) -> Unit)
      }
      val complete = (options["complete"] as UTSCallback?)?.let { callback -> fun(result: Any?) { callback.invoke(result) } };
      return SaveImageToPhotosAlbumOptions(filePath, success, fail, complete);
    }

    /**
     * Same structure as the image-saving factory, with success typed for
     * SaveVideoToPhotosAlbumSuccess.
     */
    fun createUTSSaveVideoToPhotosAlbumOptions(options: UTSJSONObject): SaveVideoToPhotosAlbumOptions {
      val filePath = options["filePath"] as String;
      val success = (if (options.hasOwnProperty("success")) options["success"] else null)?.let {
        var fnJS = (options["success"] as UTSCallback).fnJS
        if (fnJS == null) {
          fnJS = fun(result: SaveVideoToPhotosAlbumSuccess){
            ((options["success"] as UTSCallback).invoke(result))
          }
          (options["success"] as UTSCallback).fnJS = fnJS
        }
        @Suppress("UNCHECKED_CAST") (fnJS as (result: SaveVideoToPhotosAlbumSuccess) -> Unit)
      }
      val fail = (if (options.hasOwnProperty("fail")) options["fail"] else null)?.let {
        var fnJS = (options["fail"] as UTSCallback).fnJS
        if (fnJS == null) {
          fnJS = fun(result: IMediaError){
            ((options["fail"] as UTSCallback).invoke(result))
          }
          (options["fail"] as UTSCallback).fnJS = fnJS
        }
        @Suppress("UNCHECKED_CAST") (fnJS as (result: IMediaError) -> Unit)
      }
      // complete is not cached, so each conversion creates a new function.
      val complete = (options["complete"] as UTSCallback?)?.let { callback -> fun(result: Any?) { callback.invoke(result) } };
      return SaveVideoToPhotosAlbumOptions(filePath, success, fail, complete);
    }

    /**
     * Registers one handler for the whole module rather than one per method. The id order here
     * must match the ids the caller sends, or calls reach the wrong function.
     */
    fun registerUTSMethod(){
      // Ids map as follows: 0 chooseImage, 1 chooseFile, 2 getImageInfo, 3 saveImageToPhotosAlbum,
      // 4 compressImage, 5 chooseVideo, 6 getVideoInfo, 7 saveVideoToPhotosAlbum, 8 compressVideo.
      // The ids are checked one by one with numberEquals, and the first match runs.
      UTSBridge.registerUTSMethod("_uni-media", fun(methodId: Number, args: Array<Any?>){
        if (numberEquals(methodId, 0)) {
          // Every method takes exactly one options object. Passing zero or two arguments throws a
          // UTSError that names the method and the count, and args[0] that is not a UTSJSONObject
          // makes the cast throw.
          if (args.size != 1) {
            throw UTSError("chooseImage parameters length error, got " + args.size + " parameters")
          }
          chooseImage(createUTSChooseImageOptions(args[0] as UTSJSONObject));
          // The early return keeps a handled call from reaching the not-found error at the end.
          return
        }
        if (numberEquals(methodId, 1)) {
          if (args.size != 1) {
            throw UTSError("chooseFile parameters length error, got " + args.size + " parameters")
          }
          chooseFile(createUTSChooseFileOptions(args[0] as UTSJSONObject));
          return
        }
        // getImageInfo requires src, so an options object without it fails in the factory before
        // getImageInfo is called.
        if (numberEquals(methodId, 2)) {
          if (args.size != 1) {
            throw UTSError("getImageInfo parameters length error, got " + args.size + " parameters")
          }
          getImageInfo(createUTSGetImageInfoOptions(args[0] as UTSJSONObject));
          return
        }
        if (numberEquals(methodId, 3)) {
          if (args.size != 1) {
            throw UTSError("saveImageToPhotosAlbum parameters length error, got " + args.size + " parameters")
          }
          saveImageToPhotosAlbum(createUTSSaveImageToPhotosAlbumOptions(args[0] as UTSJSONObject));
          return
        }
        // compressImage receives its options only after every cast in the factory succeeds. A
        // failed cast throws here and never reaches the media function.
        if (numberEquals(methodId, 4)) {
          if (args.size != 1) {
            throw UTSError("compressImage parameters length error, got " + args.size + " parameters")
          }
          compressImage(createUTSCompressImageOptions(args[0] as UTSJSONObject));
          return
        }
        if (numberEquals(methodId, 5)) {
          if (args.size != 1) {
            throw UTSError("chooseVideo parameters length error, got " + args.size + " parameters")
          }
          chooseVideo(createUTSChooseVideoOptions(args[0] as UTSJSONObject));
          return
        }
        // getVideoInfo follows the same one-argument rule. Its factory throws when src is missing.
        if (numberEquals(methodId, 6)) {
          if (args.size != 1) {
            throw UTSError("getVideoInfo parameters length error, got " + args.size + " parameters")
          }
          getVideoInfo(createUTSGetVideoInfoOptions(args[0] as UTSJSONObject));
          return
        }
        if (numberEquals(methodId, 7)) {
          if (args.size != 1) {
            throw UTSError("saveVideoToPhotosAlbum parameters length error, got " + args.size + " parameters")
          }
          saveVideoToPhotosAlbum(createUTSSaveVideoToPhotosAlbumOptions(args[0] as UTSJSONObject));
          return
        }
        // compressVideo uses id 8, the highest id handled.
        if (numberEquals(methodId, 8)) {
          if (args.size != 1) {
            throw UTSError("compressVideo parameters length error, got " + args.size + " parameters")
          }
          compressVideo(createUTSCompressVideoOptions(args[0] as UTSJSONObject));
          return
        }
        // Any id that matched none of the checks above, such as 9, ends here. The id is rendered
        // in base 10 in the error message.
        throw UTSError("methodId " + methodId.toString(10) + " not found in module _uni-media")
      })
    }
  }
}
