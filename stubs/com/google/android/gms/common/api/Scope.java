/* Stand-in for Google Play Games services: signing in always succeeds locally; nothing leaves the device. */
package com.google.android.gms.common.api;

public final class Scope {
}
