// Stand-in for the platform's org.apache.http.client.HttpClient (Android's org.apache.http.legacy), absent from
// Robolectric's android-all: Volley.newRequestQueue names it on its pre-API-9 branch, and the JVM's verifier must
// load it. Never used at run time here (Volley takes HurlStack).
package org.apache.http.client;

public interface HttpClient {}
