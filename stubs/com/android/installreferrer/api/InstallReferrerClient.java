// Stand-in for the Play Install Referrer library (not served here): MoreAppsData only declares
// a field of this type.
package com.android.installreferrer.api;

/**
 * Empty here, unlike the library's client.
 */
public abstract class InstallReferrerClient {
}
