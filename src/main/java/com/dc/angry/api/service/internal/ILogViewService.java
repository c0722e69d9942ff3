package com.dc.angry.api.service.internal;

import com.dc.angry.base.arch.func.Func0;

/**
 * Debug log view. LogViewHandler shows the name of an intercepted call here and then its result
 * or error. The text is passed as a Func0 so it is built only if the view actually shows it.
 */
public interface ILogViewService {
    void showLogView(Func0<String> content);
}
