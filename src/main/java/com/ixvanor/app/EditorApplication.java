/*
 * Registers native module methods when the application process starts. onCreate first runs the
 * base application setup, then calls registerUTSMethod on each module's registrar companion, the
 * ixvanor modules first and the DCloudUni modules after. The calls run one after another on the
 * thread running onCreate. The class holds no other state, so this list of calls is all it does at
 * startup.
 */
package com.ixvanor.app;

import io.dcloud.uniappxv.UniApplication;

import uts.sdk.modules.ixvanorAccessibility.UniUTSMethodRegister;

/**
 * Takes effect only when the manifest names it as the application class; the calls in onCreate
 * then run once per process, before any activity starts.
 */
public class EditorApplication extends UniApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate(), so base application setup finishes before the app's modules
        // and the bundled API modules register their methods.
        UniUTSMethodRegister.Companion.registerUTSMethod();
        // Every registrar has the same simple name, UniUTSMethodRegister, so only the imported one
        // can be written unqualified and the rest need full package names to avoid a clash.
        uts.sdk.modules.ixvanorNativePay.UniUTSMethodRegister.Companion.registerUTSMethod();
        // Each registrar is reached through its Kotlin Companion object, so these calls need no
        // instance of the module.
        uts.sdk.modules.ixvanorOriginalMedia.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.ixvanorSecureSession.UniUTSMethodRegister.Companion.registerUTSMethod();
        // The DCloudUni registrars follow in the written order; each call takes no arguments, so
        // adding a module means adding one line in the same form.
        uts.sdk.modules.DCloudUniGetAccessibilityInfo.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.DCloudUniGetAppAuthorizeSetting.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.DCloudUniGetAppBaseInfo.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.DCloudUniGetDeviceInfo.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.DCloudUniGetNetworkType.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.DCloudUniGetProvider.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.DCloudUniGetSystemInfo.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.DCloudUniGetSystemSetting.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.DCloudUniScreenBrightness.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.DCloudUniKeyboard.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.DCloudUniTheme.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.DCloudUniFileSystemManager.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.DCloudUniStorage.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.DCloudUniEvent.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.DCloudUniArrayBufferToBase64.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.DCloudUniBase64ToArrayBuffer.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.DCloudUniRpx2px.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.DCloudUniClipboard.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.DCloudUniCrash.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.DCloudUniExit.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.DCloudUniPrivacy.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.DCloudUniNetwork.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.DCloudUniWebsocket.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.DCloudUniSecureNetwork.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.DCloudUniModal.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.DCloudUniPrompt.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.DCloudUniShowLoading.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.DCloudUniPreviewImage.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.DCloudUniDialogPage.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.DCloudUniPullDownRefresh.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.DCloudUniCanvasDom2.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.DCloudUniRequestSystemPermission.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.DCloudUniCreateRequestPermissionListener.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.DCloudUniOpenAppAuthorizeSetting.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.DCloudUniOauth.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.DCloudUniPayment.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.DCloudUniChooseMedia.UniUTSMethodRegister.Companion.registerUTSMethod();
        // The last call; the calls run in sequence with no try block, so an exception from any
        // earlier registrar leaves this one and any others after it unregistered and propagates
        // out of onCreate.
        uts.sdk.modules.DCloudUniMedia.UniUTSMethodRegister.Companion.registerUTSMethod();
    }
}
