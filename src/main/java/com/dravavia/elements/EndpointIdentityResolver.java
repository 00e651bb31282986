/*
 * Declares how an identity object is derived from an EndpointContext, and the resolver's name.
 */
package com.dravavia.elements;

public interface EndpointIdentityResolver {
    Object getEndpointIdentity(final EndpointContext context);

    String getName();
}
