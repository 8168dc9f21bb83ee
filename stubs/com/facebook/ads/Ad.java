// Stand-in for the Facebook Audience Network's Ad: the type listeners receive; it has no members the app calls.
package com.facebook.ads;

public interface Ad {
}
