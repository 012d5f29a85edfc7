/*
 * Part of the stand-in server (StubServer) for the outside hosts the app talks to: the work one
 * outside host does beyond serving its data files.
 */
package com.oa.stubs;

import java.io.IOException;

/**
 * Answers the requests for one outside host, as that host would.
 */
public interface HostHandler {

	/**
	 * The answer to the request, or null to let the host's data files (stubs/data/&lt;host&gt;)
	 * answer it.
	 */
	StubResponse handle(StubRequest request) throws IOException;
}
