/*
 * Declares an empty public class with no fields or methods.
 */
package com.zennetix.framework.net;

public class ImageLoader {
}
