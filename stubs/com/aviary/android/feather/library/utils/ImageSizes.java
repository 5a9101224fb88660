package com.aviary.android.feather.library.utils;

/**
 * Stand-in for the photo editor SDK's size holder, which the caller hands to DecodeUtils.decode.
 * Nothing here reads it back.
 */
public class ImageSizes {
}
