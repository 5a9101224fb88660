package com.aviary.android.feather.library.utils;

/**
 * Stand-in for the photo editor SDK's size holder: DecodeUtils.decode stores the original size of
 * the image it decoded here.
 */
public class ImageSizes {

    int[] realSize = new int[2];
}
