// STAND-IN for Google Play services' Api (com.google.android.gms.common.api), which is not served here.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) { this.name = name; }
}
