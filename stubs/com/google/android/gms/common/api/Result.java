// STAND-IN for Google Play services' Result (com.google.android.gms.common.api), which is not served here.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
