// Stand-in for a Facebook Graph API response, which can't be had here: the callers read nothing
// from it, they use the JSON object handed beside it (see GraphRequest).
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
