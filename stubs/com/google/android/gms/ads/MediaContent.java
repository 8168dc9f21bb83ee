// Stand-in for the Google Mobile Ads SDK's MediaContent: the type a native ad's media has; no ad ever supplies one here.
package com.google.android.gms.ads;

public interface MediaContent {
}
