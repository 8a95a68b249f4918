// STAND-IN for Google Play services' Scope (com.google.android.gms.common.api), which is not served here.
package com.google.android.gms.common.api;

public final class Scope {
    private final String uri;

    public Scope(String uri) { this.uri = uri; }
}
