// Stand-in for Google Mobile Ads' InitializationStatus: the outcome of initializing; it carries
// nothing here.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
