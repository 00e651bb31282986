/*
 * Extends identity resolution with matching rules: whether a message context fits a connection
 * context, whether a response relates to a request, and a state text.
 */
package com.dravavia.elements;

public interface EndpointContextMatcher extends EndpointIdentityResolver {
    boolean isToBeSent(final EndpointContext messageContext, final EndpointContext connectionContext);

    boolean isResponseRelatedToRequest(final EndpointContext requestContext, final EndpointContext responseContext);

    String toRelevantState(final EndpointContext context);

    @Override
    String getName();
}
