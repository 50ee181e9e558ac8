// Stand-in for Couchbase Lite 1.x com.couchbase.lite.ManagerOptions (the app passes Manager.DEFAULT_OPTIONS).
package com.couchbase.lite;

public class ManagerOptions {
}
