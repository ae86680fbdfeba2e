// Stand-ins for the platform's org.apache.http types (Android's org.apache.http.legacy), absent from Robolectric's
// android-all: Volley's BaseHttpStack names them on its legacy path, and the JVM's verifier must load them.
// Never used at run time here (Volley takes HurlStack's own responses).
package org.apache.http;

public interface HttpResponse {}

interface StatusLine {}

interface Header {}

interface HttpEntity {}
