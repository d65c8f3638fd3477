/* Stand-in for the hot-patch hook's result (outside code). */
package com.calvalio.cobbler.patch;

public class PatchProxyResult {
    public boolean isSupported;
    public Object result;
}
