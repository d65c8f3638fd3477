/*
 * Stand-in for the hot-patch hook (outside code): a call is supported only when a redirect is set and
 * says it supports that method number; then the redirect's result is returned.
 */
package com.calvalio.cobbler.patch;

import com.base.autopathbase.ChangeQuickRedirect;

public class PatchProxy {
    public static PatchProxyResult proxy(Object[] args, Object target, ChangeQuickRedirect redirect, boolean isStatic,
                                         int methodNumber, Class[] paramTypes, Class returnType) {
        PatchProxyResult result = new PatchProxyResult();
        if (redirect != null && redirect.isSupport(methodNumber, args)) {
            result.isSupported = true;
            result.result = redirect.accessDispatch(methodNumber, isStatic ? null : target, args);
        }
        return result;
    }
}
