/*
 * Plain stand-in for Umeng's share SDK (com.umeng.socialize.media): the app only declares a field of
 * this type, so the class is empty.
 */
package com.umeng.socialize.media;

public class UMImage {
}
