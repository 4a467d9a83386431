// Stand-in for Fabric's io.fabric.sdk.android.Kit (Fabric is shut down; nothing is reported anywhere).
package io.fabric.sdk.android;

public abstract class Kit {
}
