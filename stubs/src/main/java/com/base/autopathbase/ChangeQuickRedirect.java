/* Stand-in for the hot-patch hook's redirect (outside code): a patch that replaces methods by number. */
package com.base.autopathbase;

public interface ChangeQuickRedirect {
    boolean isSupport(int methodNumber, Object[] args);

    Object accessDispatch(int methodNumber, Object target, Object[] args);
}
