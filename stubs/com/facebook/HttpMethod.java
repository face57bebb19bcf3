// Stand-in for the social sign-in SDK's request methods (SDK not served by any registry here).
package com.facebook;

public enum HttpMethod {
	GET, POST, DELETE
}
