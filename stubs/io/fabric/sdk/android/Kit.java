// Stand-in for Fabric's Kit: the base of the services (kits) Fabric.with starts. The crash
// reporting service is not rebuilt, so a kit does nothing.
package io.fabric.sdk.android;

public abstract class Kit {

    public abstract String getIdentifier();

    public abstract String getVersion();
}
