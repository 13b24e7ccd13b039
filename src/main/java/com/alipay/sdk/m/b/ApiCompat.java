/*
 * Wraps single platform calls in static helpers: most take the target object first and either
 * build a platform object from it or set one field or property on it. No state is kept between
 * calls.
 */
package com.alipay.sdk.m.b;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.media.AudioFocusRequest;
import android.media.ExifInterface;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomappbar.BottomAppBar;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Outlined calls to platform APIs that are newer than the minimum SDK level.
 */
public final class ApiCompat {
    public static AudioFocusRequest.Builder createAudioFocusRequestBuilder(AudioFocusRequest audioFocusRequest) {
        // The builder starts from the given request's settings, so callers only need to change
        // what differs.
        return new AudioFocusRequest.Builder(audioFocusRequest);
    }

    public static ExifInterface createExifInterface(FileDescriptor fileDescriptor) throws IOException {
        // The metadata is read here, and an IOException from that read reaches the caller
        // unchanged.
        return new ExifInterface(fileDescriptor);
    }

    // Intentionally does nothing.
    public static void noOp() {
    }

    public static void setOutColorSpace(BitmapFactory.Options options, ColorSpace colorSpace) {
        // Decoding fills the out fields of BitmapFactory.Options, so a later decode with these
        // options replaces the value set here.
        options.outColorSpace = colorSpace;
    }

    public static void setOutConfig(BitmapFactory.Options options, Bitmap.Config config) {
        options.outConfig = config;
    }

    public static void setKeyboardNavigationCluster(AppBarLayout appBarLayout, boolean isCluster) {
        appBarLayout.setKeyboardNavigationCluster(isCluster);
    }

    public static void setOutlineAmbientShadowColor(BottomAppBar bottomAppBar, int color) {
        bottomAppBar.setOutlineAmbientShadowColor(color);
    }

    public static void setOutlineSpotShadowColor(BottomAppBar bottomAppBar, int color) {
        bottomAppBar.setOutlineSpotShadowColor(color);
    }
}
