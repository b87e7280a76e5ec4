/* Stand-in for the Facebook SDK (the client of a sign-in service that is not reached here): the methods of a Graph request. */
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
