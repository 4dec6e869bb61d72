// Stand-in for Google's ads initialisation status; the code reads nothing from it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
