/*
 * Declares an empty final class that has no members and cannot be subclassed.
 */
package com.zennetix;

public final class Manifest {
}
