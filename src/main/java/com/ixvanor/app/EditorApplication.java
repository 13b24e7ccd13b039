package com.ixvanor.app;

import io.dcloud.uniappxv.UniApplication;

import uts.sdk.modules.ixvanorAccessibility.UniUTSMethodRegister;

public class EditorApplication extends UniApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate(), so base application setup finishes before the app's modules
        // and the bundled API modules register their methods.
        UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.ixvanorNativePay.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.ixvanorOriginalMedia.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.ixvanorSecureSession.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.DCloudUniFileSystemManager.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.DCloudUniModal.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.DCloudUniPrompt.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.DCloudUniShowLoading.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.DCloudUniPreviewImage.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.DCloudUniDialogPage.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.DCloudUniPullDownRefresh.UniUTSMethodRegister.Companion.registerUTSMethod();
        uts.sdk.modules.DCloudUniCanvasDom2.UniUTSMethodRegister.Companion.registerUTSMethod();
    }
}
